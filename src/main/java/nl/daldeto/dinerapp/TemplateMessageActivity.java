/*
 * Edits one message template on a web service. When the intent carries a JSON "template" extra,
 * the form is filled from it; otherwise it starts empty and creates a new template. Saving
 * validates three fields and sends every field as request parameters through JSONParser. If that
 * save succeeds and the user picked a new picture, the picture is then uploaded in a separate
 * multipart POST. The template can also be deleted through a confirmation dialog. Shared state
 * ties the steps together: mesid is set from the extra and replaced by the save response, and the
 * save, delete and upload requests all send it. changephoto and image carry the picked picture
 * from onActivityResult to the upload. Static view fields let the static picker fragments write
 * into the form.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessageActivity extends Activity {      
	/**
	 * Loaded in setGeneral and read again in setBackground, so setGeneral must run first.
	 */
	SharedPreferences settings;
	
	/**
	 * Spinner entries in display order: never, daily, weekly, monthly, yearly.
	 */
	ArrayList<String> repeatLabels;
	/**
	 * Holds a single map from each localized repeat label to its code, "0" to "4". The save task
	 * looks up the spinner's selected text here, so the labels must stay distinct; two equal texts
	 * would share one key.
	 */
	ArrayList<HashMap<String, String>> repeatCodes = new ArrayList<HashMap<String, String>>();
	
	/**
	 * The "0" value marks a template not yet stored. It is replaced by the "Id" of an edited
	 * template and by the "ItemId" returned on save. The save, delete and image upload requests
	 * all send it as itemid.
	 */
	String mesid = "0";
	
	/**
	 * These fields are static so the static picker fragments and callbacks can reach the views.
	 * They point at the most recently created activity until it is destroyed.
	 */
	static ImageView pic;
	static TextView textnoimage;
	
	/**
	 * Image URL of the existing template, sent back unchanged as the "image" parameter. The delete
	 * button sets it to "". Picking a new picture leaves it alone, because the new bitmap goes
	 * through SaveImage instead.
	 */
	String photostring;	
	/**
	 * Resolved once, when the activity object is built. Only SaveImage uses it, as the target of
	 * the multipart upload.
	 */
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostTemplate");
	
	EditText message;
	EditText subject;
	
	EditText title;
	EditText buttontitle;
	EditText reactiontitle;
	RadioButton small;
	RadioButton middle;
	RadioButton large;
	
	EditText pos1;
	EditText pos2;
	EditText pos3;
	EditText neg1;
	EditText neg2;
	EditText neg3;
	
	Switch company;
	Switch name;
	Switch gender;
	Switch address;
	Switch number;
	Switch stay;
	Switch birth;
	Switch email;
	Switch phone;
	Switch reactionmail;
	
	/**
	 * Static so that DatePickerFragment1 and TimePickerFragment1 can write the chosen values.
	 * onDestroy clears them only when they belong to the activity being destroyed.
	 */
	static EditText datestart;
	static EditText timestart;

	Spinner spinner;
	ArrayAdapter<String> spinnerArrayAdapter;
	
	
	/**
	 * This default is overwritten by setGeneral, which reads the stored flag with false as its
	 * fallback.
	 */
	Boolean showHeader = true;
	
	//Progressdialog
    ProgressDialog pDialog;
    
    /**
     * Created only when the loaded template has a non-empty image URL.
     */
    public ImageLoader imageLoader; 
   
    JSONObject obj;
    
    LinearLayout back;
    
    DatabaseHandler db;
    
    /**
     * Null for a new template, which is what makes setupView take the empty-form path.
     */
    Bundle extras;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupView builds the whole screen on every creation; no state is restored from
        // savedInstanceState.
        setupView();
        
    }
    
    /**
     * Builds the screen in a fixed order. setGeneral runs before setContentView because it may
     * request a window feature. setBackground runs after setContentView because it looks views up
     * by id. Then the form is filled from the template extra and the listeners are wired.
     */
    public void setupView() {

		// requestFeature is only accepted before content is added, so this call has to stay ahead
		// of setContentView.
		setGeneral();
		setContentView(R.layout.activity_messagetemplate);
		setBackground();
        
        extras = getIntent().getExtras();
        
        message = (EditText) findViewById(R.id.message);
        subject = (EditText) findViewById(R.id.subject);
        small = (RadioButton)findViewById(R.id.small);
        middle = (RadioButton)findViewById(R.id.middle);
        large = (RadioButton)findViewById(R.id.large);
        
        title = (EditText) findViewById(R.id.title);        
        buttontitle = (EditText) findViewById(R.id.titlebutton);
        reactiontitle = (EditText) findViewById(R.id.titlereaction);
        
        pos1 = (EditText) findViewById(R.id.pos1);    
        pos2 = (EditText) findViewById(R.id.pos2);
        pos3 = (EditText) findViewById(R.id.pos3);
        neg1 = (EditText) findViewById(R.id.neg1);
        neg2 = (EditText) findViewById(R.id.neg2);
        neg3 = (EditText) findViewById(R.id.neg3);
        
        company = (Switch) findViewById(R.id.compsw);
        name = (Switch) findViewById(R.id.namesw);
        gender = (Switch) findViewById(R.id.gendersw);
        address = (Switch) findViewById(R.id.addresssw);
        number = (Switch) findViewById(R.id.numbersw);
        stay = (Switch) findViewById(R.id.staysw);
        birth = (Switch) findViewById(R.id.birthsw);
        email = (Switch) findViewById(R.id.emailsw);
        phone = (Switch) findViewById(R.id.phonesw);
        reactionmail = (Switch) findViewById(R.id.reactionsw);
        
      //For Switch Color
  		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

  				// MULTIPLY tints the thumb with the configured slide color. getThumbDrawable only
  				// exists from Jelly Bean on, so older devices keep the default thumb.
  				company.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  				name.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        gender.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        address.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        number.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        stay.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        birth.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        email.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        phone.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
  		        reactionmail.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);

  		}
        
		
        // Each label's position here is its spinner position. The save task does not use
        // positions, though; it matches on the label text through repeatCodes.
        repeatLabels = new ArrayList<String>();
        repeatLabels.add(getApplicationContext().getResources().getString(R.string.never));
        repeatLabels.add(getApplicationContext().getResources().getString(R.string.daily));
        repeatLabels.add(getApplicationContext().getResources().getString(R.string.weekly));
        repeatLabels.add(getApplicationContext().getResources().getString(R.string.monthly));
        repeatLabels.add(getApplicationContext().getResources().getString(R.string.yearly));
        
        // Keyed by the same localized strings as repeatLabels, so the selected spinner text maps
        // straight to a code. For example, the weekly label gives "2".
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put(getApplicationContext().getResources().getString(R.string.never), "0");
        hashmap.put(getApplicationContext().getResources().getString(R.string.daily), "1");
        hashmap.put(getApplicationContext().getResources().getString(R.string.weekly), "2");
        hashmap.put(getApplicationContext().getResources().getString(R.string.monthly), "3");
        hashmap.put(getApplicationContext().getResources().getString(R.string.yearly), "4");
    	repeatCodes.add(hashmap);
    	
     // Spinner
    	spinner = (Spinner) findViewById(R.id.spinner);
    	// getView and getDropDownView are overridden so that every drawn row, whether closed or in
    	// the dropdown, applies the user's font settings from SETTINGS.
    	spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, repeatLabels) {
    	    public View getView(int position, View convertView, ViewGroup parent) {
    	        View view = super.getView(position, convertView, parent);
    	        
    			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
    			// The font file is loaded from assets under "fonts/" and only applied when the
    			// stored name is non-empty.
    			if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
    				Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/" + settings.getString("textfont", null));
        			((TextView) view).setTypeface(myfont);
    			}
    			
    			// The stored size is a string parsed as an integer and applied only when above
    			// zero. setTextSize treats the value as sp units.
    			if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
    				((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    			}

    	        ((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
    	        
    	        // Only the closed spinner view gets the configured text color; dropdown rows keep
    	        // the color of the dropdown layout.
    	        return view;
    	    }
    	    
    	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	        View view = super.getDropDownView(position, convertView, parent);

    			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
    			if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
    				Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/" + settings.getString("textfont", null));
        			((TextView) view).setTypeface(myfont);
    			}
    			
    			if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
    				((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
    			}

    	        return view;
    	    }
    	};
     	spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
     	spinner.setAdapter(spinnerArrayAdapter);
     	
     	datestart = (EditText) findViewById(R.id.editText1a);
     	timestart = (EditText) findViewById(R.id.editText2a);
      
     	// Opens the date picker when a finger goes down. Returning false lets the EditText handle
     	// the touch as usual.
     	datestart.setOnTouchListener(new View.OnTouchListener() {
     	    @Override
     	    public boolean onTouch(View v, MotionEvent event) {
     	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
     	        	DialogFragment newFragment = new DatePickerFragment1();
     	        	newFragment.show(getFragmentManager(), "datePicker");
     	        }
     	        return false;
     	    }
     	});
        
     	 // The start date defaults to today as a two-digit day, a two-digit month and a four-digit
     	 // year, separated by dashes.
     	 DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
     	 Calendar calendar = Calendar.getInstance();
     	 
     	 datestart.setText(format.format(calendar.getTime()));
     	 
     	 // Works the same way as the date field, but opens the time picker fragment.
     	 timestart.setOnTouchListener(new View.OnTouchListener() {
     	    @Override
     	    public boolean onTouch(View v, MotionEvent event) {
     	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
     	        	DialogFragment newFragment = new TimePickerFragment1();
     	        	newFragment.show(getFragmentManager(), "timepicker");
     	        }
     	        return false;
     	    }
     	});

     	// Shows the current hour with the minutes fixed at zero; at 14:37, for example, the field
     	// reads "14:00".
     	DateFormat format2 = new SimpleDateFormat("HH:00");
    	Calendar calendar2 = Calendar.getInstance();
    	 
     	timestart.setText(format2.format(calendar2.getTime()));
	    	
     	// Pictures
     	pic = (ImageView) findViewById(R.id.pic); 
     	textnoimage = (TextView) findViewById(R.id.textnoimage); 
     	
     	
     	// Every value is read with getString, which throws when a key is missing. In that case the
     	// fields after the missing key stay unfilled, and the exception is only printed.
     	try {
     		  if (extras != null) {
     			 obj = new JSONObject(extras.get("template").toString());
     			 
     			// Keeping the loaded Id makes the next save update this template instead of
     			// creating a new one.
     			mesid = obj.getString("Id");
     			 
     			 this.setTitle(obj.getString("Text"));
     			 
     			title.setText(obj.getString("Text"));
     			subject.setText(obj.getString("Subject"));
     			message.setText(obj.getString("Message"));
     			photostring = obj.getString("Image");
     			buttontitle.setText(obj.getString("ButtonTitle"));
    			reactiontitle.setText(obj.getString("ReactionTitle"));

    			pos1.setText(obj.getString("Pos1"));
    			pos2.setText(obj.getString("Pos2"));
    			pos3.setText(obj.getString("Pos3"));
    			neg1.setText(obj.getString("Neg1"));
    			neg2.setText(obj.getString("Neg2"));
    			neg3.setText(obj.getString("Neg3"));
    			
    			// An empty image string leaves the picture empty and the no-image text visible.
    			if(!obj.getString("Image").equals("")) {

    				imageLoader = new ImageLoader(getApplicationContext());
     				imageLoader.DisplayImage(obj.getString("Image"), pic);      					
					textnoimage.setVisibility(View.GONE);

     			}
     			
    			// Each flag counts as on only when it is the exact string "true"; any other value
    			// leaves the switch in its layout default.
    			if(obj.getString("Company").equals("true")) {
    				company.setChecked(true);
    			}
    			
    			if(obj.getString("Gender").equals("true")) {
    				gender.setChecked(true);
    			}	
    			
    			if(obj.getString("Adress").equals("true")) {
    				address.setChecked(true);
    			}	
    			
    			if(obj.getString("Number").equals("true")) {
    				number.setChecked(true);
    			}	

    			if(obj.getString("Stay").equals("true")) {
    				stay.setChecked(true);
    			}	
    			
    			if(obj.getString("Name").equals("true")) {
    				name.setChecked(true);
    			}	
    			
    			if(obj.getString("Phone").equals("true")) {
    				phone.setChecked(true);
    			}
    			
    			if(obj.getString("Email").equals("true")) {
    				email.setChecked(true);
    			}	
    			
    			if(obj.getString("Birth").equals("true")) {
    				birth.setChecked(true);
    			}		
    			
    			if(obj.getString("ReactionMail").equals("true")) {
    				reactionmail.setChecked(true);
    			}  
    			
    		    // ReactionSize "0", "1" or "2" checks the small, middle or large button. Any other
    		    // value checks none of them here.
    		    if(obj.getString("ReactionSize").equals("0")) {
    				small.setChecked(true);
    			}
    			
    		    if(obj.getString("ReactionSize").equals("1")) {
    				middle.setChecked(true);
    			}
    			
    		    if(obj.getString("ReactionSize").equals("2")) {
    				large.setChecked(true);
    			}
     		  
     		  } else {
     			  this.setTitle(getResources().getString(R.string.newtemplate));
     		  }
     		} catch (JSONException e) {
     		  e.printStackTrace();
     		} 
     	
     	// Choose a picture from the gallery or take a new photo
     	Button editpic = (Button) findViewById(R.id.editpic);
     	// Offers one chooser: the gallery through GET_CONTENT, plus the camera as an extra initial
     	// option. Request code 1 is the one onActivityResult handles.
     	editpic.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			Intent pickIntent = new Intent();
     			pickIntent.setType("image/*");
     			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
     			
     			Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
     			// A target file is created on every click, even if the user then picks from the
     			// gallery. Its URI is kept in mMakePhotoUri as the fallback when the result
     			// carries no data.
     			File photoFile = UserFunctions.createImageFile();
     			mMakePhotoUri = Uri.fromFile(photoFile);
     			// "output" is the extra the capture intent reads for the file it should write to.
     			takePhotoIntent.putExtra("output", mMakePhotoUri);
     			
     			Intent chooserIntent = Intent.createChooser(pickIntent, getResources().getString(R.string.selectpic));
     			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });
     			startActivityForResult(chooserIntent, 1);
     		}
     	});
     	UserFunctions.styleButton(editpic, getApplicationContext());
     	new AttemptButtonBackground(editpic, getApplicationContext()).execute();
     	
     	// Remove the picture
     	((Button) findViewById(R.id.delpic)).setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			// Clearing photostring makes the next save send an empty image. Resetting
     			// changephoto stops any pending upload of a previously picked picture.
     			pic.setImageDrawable(null);
     			textnoimage.setVisibility(View.VISIBLE);
     			photostring = "";
     			changephoto = false;
     		}
     	});
     	// Style the delete button and load its background.
     	UserFunctions.styleButton((Button) findViewById(R.id.delpic), getApplicationContext());
     	new AttemptButtonBackground((Button) findViewById(R.id.delpic), getApplicationContext()).execute();
     	
     	// Save
     	Button save = (Button) findViewById(R.id.buttonsave);
     	UserFunctions.styleButton(save, getApplicationContext());
     	new AttemptButtonBackground(save, getApplicationContext()).execute();
     	
     	message.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
     	title.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
     	save.setBackgroundColor(UserFunctions.getButtonColor(getApplicationContext()));
     	
     	save.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			// The save task starts only when checkFields passes. The task itself reads the
     			// views again on its background thread.
     			if(checkFields()) {
     				new AttemptSaveTemplate().execute();
     			}
     		}
     	});

    }
    
	/**
	 * Loads the settings and styles the action bar. With the header hidden, the action bar is made
	 * a transparent overlay above the content, and setBackground then pads the scroll view down to
	 * make room. It also opens the database used by the save and delete tasks.
	 */
	public void setGeneral() {
		
		//Load general settings
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		if(showHeader) {
			
			//Set header colors
	  		UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
	  		
			
		} else {

			
			// The style and overlay feature have to be applied before any content is set;
			// setupView's call order guarantees this.
			getTheme().applyStyle(R.style.ConOver, true); 
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// A fully transparent ARGB color, so only the overlay position of the bar remains.
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			
		}

		
		//Set back button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		
		// Kept in a field so the background tasks can read the logged-in user's details.
		db = new DatabaseHandler(getApplicationContext());

		View rootView = findViewById(android.R.id.content).getRootView();
		
		//Set header
		UserFunctions.setHeader(getApplicationContext(), rootView);		
		
		//Set back button
		UserFunctions.setBackButton(getApplicationContext(), rootView);
		

		
	}
		
	/**
	 * Colors the scroll view and, when the header is hidden, pads it below the overlaid action
	 * bar. When a background image URL is set, the scroll view is made transparent and the image
	 * is loaded into the back layout.
	 */
	public void setBackground() {

		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);

		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		

		if(!showHeader) {
			
			
	        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();

	        Point size = new Point();
	        
	        display.getSize(size);

	        // The top padding is the screen height divided by the stored header divisor. A 1920 px
	        // screen with a divisor of 8, for example, gives 240 px.
	        scroll.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
			

		}
		
        back = (LinearLayout) findViewById(R.id.back);
        
        
        
		// Only a non-empty URL starts the download; the scroll view becomes transparent so the
		// image in the back layout behind it shows through.
		if(!settings.getString("generalbackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground attemptBackground = new AttemptBackground();
			// Runs on the shared thread pool instead of the default serial executor, so it does
			// not wait behind tasks started with execute().
			attemptBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
    
    //Background
	class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Drawable doInBackground(String... args) {
			
			// The URL is read again on the worker thread instead of being passed in as an
			// argument.
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String generalbackgroundimage = settings.getString("generalbackgroundimage", null);
			 
			try {
				return UserFunctions.drawableFromUrl(generalbackgroundimage);
			} catch (IOException e) {
				// When the download fails, null is returned, and onPostExecute sets a null
				// background on the back layout.
				return null;
			}

		}       

		@Override
		protected void onPostExecute(Drawable draw) {
			
			// setBackground was added in Jelly Bean; older versions need the older setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
				
		}

	}
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
     
        switch(requestCode) { 
	    	// Only the chooser's request code 1 is handled, and only when the result is OK;
	    	// cancelled picks change nothing.
	    	case 1: 
	    	    if(resultCode == RESULT_OK) {  

	    	    		Uri selectedImage = null;

	    	    		// Gallery picks return the URI in the intent; a camera capture into
	    	    		// EXTRA_OUTPUT may return none or one without data, so the stored camera URI is used.
	    	    		if(imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
	    	    			selectedImage = imageReturnedIntent.getData();
	    	    		} else {
	    	    			selectedImage = mMakePhotoUri;
	    	    		}
	    	    	 	    	            
	    	    		if(selectedImage != null){ 
	    	    	    	try {

	    	    				// The flag is set after decoding, so a failed decode leaves it false.
	    	    				pic.setImageBitmap(decodeUri(selectedImage));
	    	    				changephoto = image != null;

	    	    				// The no-image text is hidden even when decoding returned null.
	    	    				textnoimage.setVisibility(View.GONE);
	    	    				
	    	    		    	
	    	    		    } catch (FileNotFoundException e) {
	    	    		        e.printStackTrace();
	    	    		    }
	    	    		}
	    	    }
     	}
    } 
    /**
     * True only after a picked picture decodes to a bitmap. The delete button clears it. The save
     * task reads it to choose between closing right away and uploading first.
     */
    boolean changephoto;
    
    /**
     * Decodes in two passes. The first reads only the bounds, and the second decodes with a
     * power-of-two sample size. The scale keeps doubling while both halved sides stay at least
     * 100. For 1600x1200 it goes 2, 4, 8 and stops, because 75 would be below 100, so the bitmap
     * comes out near 200x150. An image with either side under 200 keeps scale 1.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
        // building a bitmap. That decode consumes the stream, so the second pass opens it again.
        InputStream in = getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            UserFunctions.closeStream(in);
        }
 
        // The new size we want to scale to
        final int REQUIRED_SIZE = 100;
 
        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
               || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
 
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = getContentResolver().openInputStream(selectedImage);
        try {
            // The result is stored in the image field for the later upload as well as returned; it
            // is null when the data cannot be decoded.
            image = BitmapFactory.decodeStream(in, null, o2);
        } finally {
            UserFunctions.closeStream(in);
        }
        return image;
    }


    /**
     * Set on each click of the picture button, and read when the result intent carries no URI.
     */
    Uri mMakePhotoUri;
    
    /**
     * Checks title, subject and button title in that order. The first empty one shows its own
     * toast and returns false. Text made only of spaces passes, because nothing is trimmed.
     */
    public boolean checkFields() {
		
		if(title.getText().toString().equals("")) {
				//No title
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_title), Toast.LENGTH_LONG);
				// Every toast here is placed centered near the top, offset 150 px down.
				toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
				toast.show();
				
				return false;
		}  else if(subject.getText().toString().equals("")) {
			//No subject
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_subject), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
			toast.show();
			
			return false;
		}  else if(buttontitle.getText().toString().equals("")) {
			//No button title
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_button), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
			toast.show();
			
			return false;
		}  
		
		return true;
		
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// An older instance destroyed after a newer one was created would otherwise clear the
    	// newer instance's views, because the fields are static. The context check keeps each
    	// instance from touching views it does not own.
    	if (pic != null && pic.getContext() == this) {
    		pic = null;
    		textnoimage = null;
    	}
    	if (datestart != null && datestart.getContext() == this) {
    		datestart = null;
    		timestart = null;
    	}
    	super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu holds the delete action. Its icons are tinted with the header icon color.
		getMenuInflater().inflate(R.menu.deleteonly, menu);

		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 0xCC);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Up navigation returns RESULT_OK without saving and closes with no transition
			// animation.
			case android.R.id.home:
				
				//Back to main menu
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0,0);
	
				return true;
				
			case R.id.delete:
				
				// Only asks for confirmation here; the actual delete runs from the dialog's
				// positive button.
				showAlert(getResources().getString(R.string.suredelete));
				

				break;
				
			default:
				break;
		
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The negative button only closes the dialog. The positive button starts
	 * AttemptDeleteTemplate, which sends whatever mesid holds at that moment.
	 */
	public void showAlert(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	
		dialog.setTitle(getResources().getString(R.string.info));
		dialog.setMessage(message);
		
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
        	        
			        }
			    });	
		dialog.setPositiveButton(getResources().getString(R.string.delete),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	
			        	//Delete template
		    			new AttemptDeleteTemplate().execute();        	
			        	
			        }
			    });
		
		dialog.show();	
	}
    
	/**
	 * Called only after a successful save, when mesid already holds the server's ItemId, so the
	 * upload is linked to the saved template. SaveImage then closes the activity.
	 */
	public void sendMes() {

		if(changephoto) {
			new SaveImage().execute(image);	
		}
		
	}
    
    /**
     * Sends the whole form to the save service. The resulting ErrorCode decides in onPostExecute
     * whether to close, upload or show an error.
     */
    class AttemptSaveTemplate extends AsyncTask<String, String, String> {

    	@Override
    	protected void onPreExecute() {
    	    super.onPreExecute();

    	    //Start progressdialog
    	    pDialog = new ProgressDialog(TemplateMessageActivity.this);
    	    pDialog.setMessage(getResources().getString(R.string.save_status));
    	    pDialog.setIndeterminate(false);
    	    pDialog.setCancelable(true);
    	    pDialog.show();

    	}

    	@Override
    	protected String doInBackground(String... args) {

    		String ERR = null;
    		
    	    //Get url save template
    		String url = UserFunctions.getWebserviceUrl("GetAddTemplate");
    		
    		try {

    			//Get personal details
				HashMap<String,String> details = db.getUserDetails();

				
				// Each flag is sent as "0" or "1", the opposite direction of the "true" strings
				// read when loading.
				String sendcompany = "0";
				String sendname = "0";
				String sendgender = "0";
				String sendemail = "0";
				String sendadress = "0";
				String sendphone = "0";
				String sendbirth = "0";
				String sendstay = "0";
				String sendnumber = "0";
				String sendreactionmail = "0";
				String sendsmall = "0";
				String sendmiddle = "0";
				String sendlarge = "0";
				
				if(company.isChecked()) {
					sendcompany = "1";
				} 
								
				if(name.isChecked()) {
					sendname = "1";
				} 
				
				if(gender.isChecked()) {
					sendgender = "1";
				} 
				
				if(email.isChecked()) {
					sendemail = "1";
				} 
				
				if(address.isChecked()) {
					sendadress = "1";
				} 
				
				if(phone.isChecked()) {
					sendphone = "1";
				} 
				
				if(birth.isChecked()) {
					sendbirth = "1";
				} 
				
				if(stay.isChecked()) {
					sendstay = "1";
				} 
				
				if(number.isChecked()) {
					sendnumber = "1";
				} 
				
				if(reactionmail.isChecked()) {
					sendreactionmail = "1";
				} 
				
				// Small keeps its value "0", so only middle ("1") and large ("2") can change the
				// size. The checks below let large win over middle, and middle over small. With
				// large checked the size is "2"; with none checked it is "0".
				if(small.isChecked()) {
					sendsmall = "0";
				} 
				
				if(middle.isChecked()) {
					sendmiddle = "1";
				} 
				
				if(large.isChecked()) {
					sendlarge = "2";
				} 
				
				
				String sendreactionsize = sendsmall;
	    		
	    		if(sendmiddle.equals("1")) {
	    			sendreactionsize = sendmiddle;
	    		} 
	    		
	    		if(sendlarge.equals("2")) {
	    			sendreactionsize = sendlarge;
	    		} 
	    		
	    		// Read again below; only the combined time string is sent.
	    		String starttime = timestart.getText().toString();
	    		String time = "";
	    		String date = "";
	    		String repeat = "0";
	    		
	    		String repeatLabel = spinner.getSelectedItem().toString();
	    		
	    	 	// Looks the label up in every map, and the last match wins. A label with no match
	    	 	// leaves repeat at "0".
	    	 	for(int i = 0; i < repeatCodes.size(); i++){
		
	    	 		String rep = repeatCodes.get(i).get(repeatLabel);
	            	
	            	if(rep != null) {
	            		repeat = rep;
	            	}
	            	
	        	}
	    	 	
	    	 	// A start value is sent only for repeating templates. It is the date text, a space
	    	 	// and the time, for example "05-03-" plus the year, then " 14:00". An empty time
	    	 	// becomes "00:00". For "never", start stays "".
	    	 	if(!repeat.equals("0")) {

					date = datestart.getText().toString();
					
					if(timestart.getText().toString().equals("")) {
						starttime = "00:00";
					} else {
						starttime = timestart.getText().toString();
					}
					
					time = date + " " + starttime;
					
	    	 	}



	    	    // Building Parameters
	    		List<NameValuePair> params = new ArrayList<NameValuePair>();

	    		// The logged-in user's name and company id, read from the local database, are sent
	    		// with every save.
	    		params.add(new BasicNameValuePair("username", details.get("username").toString()));
	    		params.add(new BasicNameValuePair("companyid", details.get("companyid").toString()));
	    		
	    		params.add(new BasicNameValuePair("itemid", mesid));
	    		
	    		params.add(new BasicNameValuePair("messagename", title.getText().toString()));
	    		params.add(new BasicNameValuePair("subject", subject.getText().toString()));
	    		params.add(new BasicNameValuePair("message", message.getText().toString()) );
	    		params.add(new BasicNameValuePair("reactiontitle", reactiontitle.getText().toString()));
	    		params.add(new BasicNameValuePair("reactionsize", sendreactionsize));
	    		params.add(new BasicNameValuePair("buttontitle", buttontitle.getText().toString()));
	    		params.add(new BasicNameValuePair("company", sendcompany));
	    		params.add(new BasicNameValuePair("gender", sendgender));
	    		params.add(new BasicNameValuePair("name", sendname));
	    		params.add(new BasicNameValuePair("address", sendadress));
	    		params.add(new BasicNameValuePair("phone", sendphone));
	    		params.add(new BasicNameValuePair("email", sendemail));
	    		params.add(new BasicNameValuePair("birth", sendbirth));
	    		params.add(new BasicNameValuePair("stay", sendstay));
	    		params.add(new BasicNameValuePair("number", sendnumber));
	    		params.add(new BasicNameValuePair("reactionmail", sendreactionmail));
	    		params.add(new BasicNameValuePair("pos1", pos1.getText().toString()));
	    		params.add(new BasicNameValuePair("pos2", pos2.getText().toString()));
	    		params.add(new BasicNameValuePair("pos3", pos3.getText().toString()));
	    		params.add(new BasicNameValuePair("neg1", neg1.getText().toString()));
	    		params.add(new BasicNameValuePair("neg2", neg2.getText().toString()));
	    		params.add(new BasicNameValuePair("neg3", neg3.getText().toString()));
	    		params.add(new BasicNameValuePair("image", photostring));

	    		params.add(new BasicNameValuePair("repeat", repeat));
	    		params.add(new BasicNameValuePair("start", time));
	    		
	    		// Save template
				JSONObject json = new JSONParser().makeHttpRequest(url, "GET", params);

		 		if (json != null ) {
				   
		 			// ErrorCode becomes the task result. ItemId replaces mesid, so a repeated save
		 			// updates the same template and the image upload targets it.
		 			ERR = json.getString("ErrorCode");
		 					
		 			mesid = json.getString("ItemId");	
		 			
		 			// Set own type
					SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
					
					SharedPreferences.Editor editor = settings.edit();
					
					// The server's NotificationOwnType is stored in SETTINGS; apply writes it in
					// the background.
					editor.putString("notificationowntype", json.getString("NotificationOwnType"));
					
					editor.apply();
		 			
	    		}
		 		
	    		return ERR;
	    		
    		} catch (JSONException e) {
			    e.printStackTrace();
			}
    		
    		// Reached only after a JSONException. Its null result shows the same no-connection
    		// toast as a missing response.
    		return null;
    			
    	}

    	@Override
    	protected void onPostExecute(String status){
    	    // dismiss the dialog once done
    		pDialog.dismiss();

    		// "0" means saved. ERR200, ERR201 and ERR202 show their own messages. Any other code
    		// shows nothing, and the screen stays open.
    		if(status != null) {
    			
    			// On success with a new photo, the upload runs and its onPostExecute closes the
    			// activity. Without a new photo the activity closes here after saving.
    			if (status.equals("0")) {
    				
	    			// Without a new picture the activity closes now. With one, closing waits for
	    			// SaveImage to finish.
	    			if(!changephoto) {
	    				finish();
	    				overridePendingTransition(0,0);
	    			} else {
	    				//send with photo
	    				sendMes();	    
	    			}

    			}
    			
    			
    			if(status.equals("ERR200")) {
	    			//Saving failed
	    			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
	    			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	    			toast.show();
	    		} 
	    		
	    		if(status.equals("ERR201")) {
	    			//Saving failed
	    			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
	    			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	    			toast.show();
	    		} 		
	    		
	    		if(status.equals("ERR202")) {
	    			//Saving failed
	    			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
	    			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
	    			toast.show();
	    		} 
	    		
    		} else {
				//If no network
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 100);
				toast.show();
				
			}

    	}

    }
    
	/**
	 * Deletes the template with id mesid, sending the same user name and company id as the save
	 * task. It also stores the returned NotificationOwnType, and it closes the activity only on
	 * ErrorCode "0".
	 */
	class AttemptDeleteTemplate extends AsyncTask<String, String, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Start progressdialog
    		pDialog = new ProgressDialog(TemplateMessageActivity.this);
            pDialog.setMessage(getResources().getString(R.string.delete));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
        	
        	String ERR = null;
        	
    	    //Get url delete template
    		String url = UserFunctions.getWebserviceUrl("GetDelTemplate");
    		
    		try {
    			
    			//Get personal details
				HashMap<String,String> details = db.getUserDetails();
		    	
    		    // Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			
    			params.add(new BasicNameValuePair("username", details.get("username").toString()));
    			params.add(new BasicNameValuePair("companyid", details.get("companyid").toString()));
    			
    			params.add(new BasicNameValuePair("itemid", mesid));

    			// Delete template
    			JSONObject json = new JSONParser().makeHttpRequest(url, "GET", params);

    			if (json != null) {
    				
    				// Unlike saving, mesid is left unchanged here.
    				ERR = json.getString("ErrorCode");

    				// Set own type
					SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
					
					SharedPreferences.Editor editor = settings.edit();
					
					editor.putString("notificationowntype", json.getString("NotificationOwnType"));
					
					editor.apply();
					
    			}
    			
    			return ERR;
    		
    		} catch (JSONException e) {
    			
    		    e.printStackTrace();
    		}

        	return null;
        	
        }
        
        protected void onPostExecute(String status){
            // dismiss the dialog once done
            pDialog.dismiss();

            if(status != null) {
    			if (status.equals("0")) {
    				
    				// A successful delete closes the screen with no transition animation.
    				finish();
    				overridePendingTransition(0,0);        				
    				
        		} 
        		
        		if(status.equals("ERR200")) {
        			//Deleting failed
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
        			toast.show();
        		} 
        		
        		if(status.equals("ERR201")) {
        			//Deleting failed
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
        			toast.show();
        		} 		
        		
        		if(status.equals("ERR202")) {
        			//Deleting failed
        			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 150);
        			toast.show();
        		} 


    			
    		} else {
    			//If no network
    			Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 100);
    			toast.show();
    			
    		}
            
            
        }
   	
    }
    

    
    

    /**
     * Static so the framework can recreate it. It reaches the form only through the static
     * timestart field.
     */
    public static class TimePickerFragment1 extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the next full hour as the default value for the picker
        	Calendar c = Calendar.getInstance();
            // The default is the next full hour; at 23:40, for example, the hour rolls over to 0.
            // Minutes start at 0 on a 24-hour clock.
            c.add(Calendar.HOUR_OF_DAY, 1);
            
            int hour = c.get(Calendar.HOUR_OF_DAY);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, 0, true);
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            
        	// Minutes are padded to two digits, but hours are not: 9 and 5 give "9:05", while 14
        	// and 30 give "14:30".
        	String time = hour + ":" + minute;
        	
        	if(minute < 10) {
        		time = hour + ":0" + minute;
        	}
        	
        	timestart.setText(time);
        	
        }
        
    }
    
    /**
     * Static like the time picker. It writes the picked date into the static datestart field.
     */
    public static class DatePickerFragment1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum date is the current moment, so days before today cannot be picked.
            dialog.getDatePicker().setMinDate(c.getTimeInMillis());           
            
            return dialog;

        }


        public void onDateSet(DatePicker view, int year, int month, int day) {

        	// The picker's month is zero-based, hence the plus one. Unlike the default text, day
        	// and month are not zero-padded; day 5 in month index 2 gives "5-3-" followed by the
        	// year.
        	String date = day + "-" + (month+1) + "-" + year;
        	
        	datestart.setText(date);
        	
        }
 
        
    }
    
    /**
     * Uploads the picked bitmap as a multipart POST, then closes the activity unless the request
     * threw. It always returns null; all the feedback goes through the failed flag.
     */
    private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		
		/**
		 * Set only when the HTTP request throws.
		 */
		boolean failed = false;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
		
		@Override
		protected Bitmap doInBackground(Bitmap... params) {

		// A null bitmap skips the upload with failed still false, so onPostExecute closes the
		// activity.
		if (params[0]==null)
		return null;

		Bitmap bitmap = params[0];

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value of 50 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);

		byte[] data = bos.toByteArray();

		ByteArrayInputStream bs = new ByteArrayInputStream(data);
		DefaultHttpClient client = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(IMAGE_URL);
		MultipartEntity mpEntity = new MultipartEntity();
		// The itemid part links the upload to the template saved just before.
		mpEntity.addPart("itemid", mesid);
		mpEntity.addPart("file", "image.png", bs);

		httppost.setEntity(mpEntity);

		Log.i("DEBUG", "request " + httppost.getRequestLine());

		HttpResponse response = null;

		try {

		// Network failures are logged and reported in onPostExecute, which then keeps the
		// activity open.
		response = client.execute(httppost);

		} catch (ClientProtocolException e) {
		e.printStackTrace();
		failed = true;
		} catch (IOException e) {
		e.printStackTrace();
		failed = true;
		}

		// The response status is only logged. Any response that arrives, whatever its status,
		// counts as success.
		if (response != null)
		Log.i("DEBUG", "response " + response.getStatusLine().toString());

		try {

			bs.close();

		} catch (IOException e) {
		e.printStackTrace();

		}

		try {

			bos.close();

		} catch (IOException e) {
		e.printStackTrace();
		}

		return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		// On a failed request the activity stays open, and the template, already saved, keeps its
		// old image.
		if (failed) {
			Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.TOP, 0, 100);
			toast.show();
			return;
		}

		finish();
		overridePendingTransition(0, 0);

		}

	}
    
    /**
     * The last bitmap decoded by decodeUri. sendMes hands it to SaveImage.
     */
    Bitmap image;
    
}
