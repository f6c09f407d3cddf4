/*
 * Builds a form for creating or editing a message template, then saves or deletes it through a web
 * service. setupView binds every view and fills the form from a JSON "template" extra when one is
 * passed; without one it starts a new template whose imageid comes from the "pos" extra. It ends
 * with navigate, which picks one of two layouts. One is a plain subject, message and photo layout;
 * the other is an image preview whose two overlay text fields are mirrored into subject and
 * message. Saving runs AttemptSaveTemplate, and only a "0" reply combined with a newly picked
 * photo chains into SaveImage, which uploads the bitmap and closes the screen. The static date and
 * time fields are shared with the two picker fragments, which write into them directly.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTemplateActivity extends Activity {
	/**
	 * Stays true until a template from the extras has loaded far enough to clear it. navigate
	 * reads it to choose between the start path and showing the stored template text in the
	 * preview.
	 */
	Boolean start=true;
	Menu menu;
	DatabaseHandler db;
	EditText title;
	EditText subject;
	EditText message;
	EditText buttontitle;
	EditText reactiontitle;
	RadioButton small,middle,large;
	
	EditText pos1;
	EditText pos2;
	EditText pos3;
	EditText neg1;
	EditText neg2;
	EditText neg3;
	
	Switch company;
	Switch gender;
	Switch address;
	Switch stay;
	Switch birth;
	Switch name;
	Switch number;
	Switch phone;
	Switch email;
	Switch reactionmail;
	
	/**
	 * Static so that DatePickerFragment1 and TimePickerFragment1, which are static nested classes
	 * with no reference to the activity, can write the chosen values straight into these fields.
	 */
	static EditText datestart;
	static EditText timestart;
	TextView tdatestart;
	TextView ttimestart;
	
	ProgressDialog pDialog;
	/**
	 * Server id of the template, "0" for a new one. It is taken from the template's "Id", replaced
	 * by the "ItemId" that a save returns, and sent as itemid by save, delete and the image
	 * upload.
	 */
	String mesid="0";
	Spinner spinner;
	/**
	 * Last bitmap decoded by decodeUri; SaveImage uploads exactly this object when changephoto is
	 * set.
	 */
	Bitmap image;
	/**
	 * File URI handed to the camera as its output target. onActivityResult falls back to it when
	 * the result intent is null or carries no data.
	 */
	Uri mMakePhotoUri;
	/**
	 * Value sent as the "image" parameter on save. It is loaded from the template's "Image" and
	 * set to an empty string when the picture is removed.
	 */
	String photostring;
	ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * Set only after a picture has been picked in onActivityResult and cleared by the
	 * delete-picture button. After a successful save it decides whether the image upload runs.
	 */
	boolean changephoto;
	/**
	 * Upload endpoint for SaveImage, resolved once when the activity object is constructed.
	 */
	String IMAGE_URL=UserFunctions.getWebserviceUrl("PostTemplate");
	static ImageView pic;
	static TextView textnoimage;
	/**
	 * Spinner labels in the order never, daily, weekly, monthly, yearly, so a spinner position
	 * equals its repeat code.
	 */
	ArrayList<String> cats;
	/**
	 * Holds one map from each repeat label to its code "0" to "4". AttemptSaveTemplate looks up
	 * the selected label here to get the repeat value it sends.
	 */
	ArrayList<HashMap<String,String>> categories=new ArrayList<HashMap<String,String>>();
	public ImageLoader imageLoader;
	/**
	 * Whether the reaction section is shown. setInteraction keeps this in step with the section's
	 * visibility, and checkFields then demands a button title.
	 */
	boolean interaction=false;
	/**
	 * 0 selects the plain subject/message layout. A value n of 1 or more selects entry n-1 of the
	 * stored message-image arrays in navigate; e.g. imageid 3 reads index 2. The value is also
	 * sent on save.
	 */
	int imageid;
	Bundle extras;
	LinearLayout back;
	JSONObject obj;
	/**
	 * MessageType of a loaded template and 0 otherwise. navigate uses it as the loaded template's
	 * layout type and to choose which stored field fills the headline.
	 */
	int typemes;
	SharedPreferences settings;
	/**
	 * Top padding in pixels when the header is hidden: the screen height divided by the stored
	 * "heightheader" setting.
	 */
	int h;
	/**
	 * Read from the "showheader" setting in setGeneral. When false, the action bar overlays the
	 * content and the scroll view gets top padding instead.
	 */
	Boolean showHeader=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // All view building lives in setupView, so onCreate only forwards to it after the framework
       // call.
       setupView();
    }
    public void setupView()
    {
    	// setGeneral must run before setContentView because it may call requestFeature for the
    	// action-bar overlay, which only works before content is set. It also creates db and loads
    	// settings, both of which setBackground and the save task rely on.
    	setGeneral();
    	setContentView(R.layout.activity_messagetemplate);
    	setBackground();
    	extras = getIntent().getExtras();
    	
    	message =(EditText)findViewById(R.id.message);
    	subject =(EditText)findViewById(R.id.subject);
    	small =(RadioButton)findViewById(R.id.small);
    	middle =(RadioButton)findViewById(R.id.middle);
    	large =(RadioButton)findViewById(R.id.large);
    	title =(EditText)findViewById(R.id.title);
    	buttontitle =(EditText)findViewById(R.id.titlebutton);
    	reactiontitle =(EditText)findViewById(R.id.titlereaction);
    	pos1 =(EditText)findViewById(R.id.pos1);
    	pos2 =(EditText)findViewById(R.id.pos2);
    	pos3 =(EditText)findViewById(R.id.pos3);
    	neg1 =(EditText)findViewById(R.id.neg1);
    	neg2 =(EditText)findViewById(R.id.neg2);
    	neg3 =(EditText)findViewById(R.id.neg3);
    	
    	company =(Switch)findViewById(R.id.compsw);
    	name =(Switch)findViewById(R.id.namesw);
    	gender =(Switch)findViewById(R.id.gendersw);
    	address =(Switch)findViewById(R.id.addresssw);
    	number =(Switch)findViewById(R.id.numbersw);
    	stay =(Switch)findViewById(R.id.staysw);
    	birth =(Switch)findViewById(R.id.birthsw);
    	email =(Switch)findViewById(R.id.emailsw);
    	phone =(Switch)findViewById(R.id.phonesw);
    	reactionmail =(Switch)findViewById(R.id.reactionsw);
    	final Switch interactionbox =(Switch)findViewById(R.id.reactionyesno);
    	
			// getThumbDrawable only exists from API 16, so older devices keep the default thumb
			// color on every switch.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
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
				interactionbox.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(this), PorterDuff.Mode.MULTIPLY);
			}
			// The label list and the label-to-code map must use identical strings. A label missing
			// from the map would make the save send repeat "0".
			cats = new ArrayList<String>();
			cats.add(getApplicationContext().getResources().getString(R.string.never));
			cats.add(getApplicationContext().getResources().getString(R.string.daily));
			cats.add(getApplicationContext().getResources().getString(R.string.weekly));
			cats.add(getApplicationContext().getResources().getString(R.string.monthly));
			cats.add(getApplicationContext().getResources().getString(R.string.yearly));
			 HashMap<String, String> hashmap = new HashMap<String, String>();
			 
			hashmap.put(getApplicationContext().getResources().getString(R.string.never),"0");
			hashmap.put(getApplicationContext().getResources().getString(R.string.daily),"1");
			hashmap.put(getApplicationContext().getResources().getString(R.string.weekly),"2");
			hashmap.put(getApplicationContext().getResources().getString(R.string.monthly),"3");
			hashmap.put(getApplicationContext().getResources().getString(R.string.yearly),"4");
			categories.add(hashmap);
			spinner = (Spinner) findViewById(R.id.spinner);
			// Adapter that restyles each row every time a view is produced, using the font file,
			// font size and text color read from the "SETTINGS" preferences.
			spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, cats) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
					View v = super.getView(position, convertView, parent);
					// A custom font is applied only if four things hold: the setting is non-empty,
					// the file exists, the name is longer than four characters, and
					// UserFunctions.readFilePermission returns true.
					if(settings.contains("textfont")){
						 if(!settings.getString("textfont", null).equals("")){
							 Typeface font = null;
							 File f = new File("/sdcard/Fonts/"+settings.getString("textfont",null)); 
						 if(f.exists() && settings.getString("textfont", null).length()>4){
							 if(UserFunctions.readFilePermission(getApplicationContext())){
							  font = Typeface.createFromFile(f);
							  ((TextView) v).setTypeface(font);
							 }
						 }	 
						 }
					 }
					// The size is stored as a string and parsed here; 0 or less keeps the layout's
					// own size.
					if(settings.contains("textfontsize")){
						 if(Integer.parseInt(settings.getString("textfontsize", null))>0){
							 ((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
						 }
					 }
					((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
					return v;
				}

				// Dropdown rows get the same font and size as the closed spinner, but no text
				// color is set here, so the dropdown layout's own color stays.
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					final SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
					View v = super.getDropDownView(position, convertView, parent);
					if(settings.contains("textfont")){
						 if(!settings.getString("textfont", null).equals("")){
							 Typeface font = null;
							 File f = new File("/sdcard/Fonts/"+settings.getString("textfont",null)); 
						 if(f.exists() && settings.getString("textfont", null).length()>4){
							 if(UserFunctions.readFilePermission(getApplicationContext())){
							  font = Typeface.createFromFile(f);
							  ((TextView) v).setTypeface(font);
							 }
						 }	 
						 }
					 }
					if(settings.contains("textfontsize")){
						 if(Integer.parseInt(settings.getString("textfontsize", null))>0){
							 ((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
						 }
					 }
					return v;
				}
			};
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
			spinner.setAdapter(spinnerArrayAdapter);
			 datestart = (EditText) findViewById(R.id.editText1a);
			 timestart = (EditText) findViewById(R.id.editText2a);
			 tdatestart = (TextView) findViewById(R.id.textView1a);
			 ttimestart = (TextView) findViewById(R.id.textView2a);
			 // Position 0 is "never", so the start date and time stay hidden until a repeating
			 // option is chosen. The listener below keeps the visibility in step with later
			 // selections.
			 if(spinner.getSelectedItemPosition()==0){
			 datestart.setVisibility(View.GONE);
			 timestart.setVisibility(View.GONE);
			 tdatestart.setVisibility(View.GONE);
			 ttimestart.setVisibility(View.GONE);
			 }
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			    	if(spinner.getSelectedItemPosition()==0){
			 			 datestart.setVisibility(View.GONE);
			 			 timestart.setVisibility(View.GONE);
			 			tdatestart.setVisibility(View.GONE);
			 			ttimestart.setVisibility(View.GONE);
			 			 }else{
			 			 datestart.setVisibility(View.VISIBLE);
			 			 timestart.setVisibility(View.VISIBLE);
			 			tdatestart.setVisibility(View.VISIBLE);
			 			ttimestart.setVisibility(View.VISIBLE);
			 			 }
			    	
			        }

			    @Override
			    public void onNothingSelected(AdapterView<?> parentView) {
			    }

			});
			 // The picker opens only on ACTION_DOWN, so one tap shows one dialog. Returning false
			 // lets the EditText still process the touch itself.
			 datestart.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View arg0, MotionEvent arg1) {
		                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
		                	 DialogFragment newFragment = new DatePickerFragment1();
		         		    newFragment.show(getFragmentManager(), "datePicker");
		                }
		                return false;
		            }
		        });
			 
				 // The default start date is today in the form day-month-year followed by the
				 // weekday in parentheses. The save step later drops everything from "(" on.
				 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy (EEE)");
				 Calendar c = Calendar.getInstance();
				 datestart.setText(sdf.format(c.getTime()));
		
			 timestart.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View arg0, MotionEvent arg1) {
		                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
		                	 DialogFragment newFragment = new TimePickerFragment1();
		                	    newFragment.show(getFragmentManager(), "timepicker");
		                }
		                return false;
		            }
		        });
			 
			   interactionbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) { 
						setInteraction(isChecked);
					}
				});
			 
			 // The default start time is the next full hour, so at 14:37 the field shows "15:00".
			 SimpleDateFormat sdf1 = new SimpleDateFormat("HH:00");
			 Calendar c1 = Calendar.getInstance();
			 c1.add(Calendar.HOUR_OF_DAY, 1);
			 timestart.setText(sdf1.format(c1.getTime()));

			 pic=(ImageView) findViewById(R.id.pic);
			 textnoimage =(TextView) findViewById(R.id.textnoimage);
			 
			 // With a template extra present, its JSON fills every field. A missing key throws
			 // JSONException, which skips all remaining loading, including clearing start.
			 try {
				 if(extras!=null){
					 if(extras.containsKey("template") ){
				obj = new JSONObject(extras.get("template").toString());
				
				mesid=obj.getString("Id");
				
				
				 setTitle(obj.getString("Text"));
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
				
				// An empty Image keeps the "no image" hint visible; otherwise the image loader
				// fetches the URL into pic.
				if(!obj.getString("Image").equals(""))
				{
					 imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(obj.getString("Image"), pic);
					textnoimage.setVisibility(View.GONE);
				}

				// Flags arrive as the strings "true" or "false". Any enabled flag, like a
				// non-empty button title below, turns the reaction section on.
				if(obj.getString("Company").equals("true")){
					company.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Gender").equals("true")){
					gender.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Adress").equals("true")){
					address.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Number").equals("true")){
					number.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Stay").equals("true")){
					stay.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Name").equals("true")){
					name.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Phone").equals("true")){
					phone.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Email").equals("true")){
					email.setChecked(true);
					interaction=true;
				}
				if(obj.getString("Birth").equals("true")){
					birth.setChecked(true);
					interaction=true;
				}
				if(obj.getString("ReactionMail").equals("true")){
					reactionmail.setChecked(true);
					interaction=true;
				}
				// ReactionSize values "0", "1" and "2" check small, middle and large; any other
				// value leaves all three unchecked.
				if(obj.getString("ReactionSize").equals("0")){
					small.setChecked(true);
				}
				if(obj.getString("ReactionSize").equals("1")){
					middle.setChecked(true);
				}
				if(obj.getString("ReactionSize").equals("2")){
					large.setChecked(true);
				}
				buttontitle.getText().toString();
				if(!buttontitle.getText().toString().equals("")){
					interaction=true;
				}
				
				// setInteraction runs before the switch is checked; the switch's listener then
				// calls it again with true, which changes nothing.
				if(interaction){
					setInteraction(true);
					interactionbox.setChecked(true);
				}else{
					setInteraction(false);
				}
				
				// Marks the template as loaded, so navigate shows its stored text rather than the
				// start-path text.
				start=false;
				
				typemes = Integer.parseInt(obj.get("MessageType").toString());
				imageid= Integer.parseInt(obj.get("ImageId").toString());

				// Repeat is used directly as a spinner position, relying on codes 0 to 4 matching
				// the order of cats. StartTime and StartRepeat then overwrite the default time and
				// date set earlier.
				spinner.setSelection(Integer.parseInt(obj.get("Repeat").toString()));
				timestart.setText(obj.get("StartTime").toString());
				datestart.setText(obj.get("StartRepeat").toString());
				
					 }else{
							// New template: the reaction section is hidden and imageid comes from
							// the "pos" extra, where getInt yields 0 if the key is absent.
							setInteraction(false);
						 setTitle(getResources().getString(R.string.newtemplate));
						 imageid=0;
							if(extras!=null){
								 imageid = extras.getInt("pos");
							}

					 }
				 }else{
						// Same defaults when there are no extras at all; imageid stays 0 because
						// extras is null.
						setInteraction(false);
					 setTitle(getResources().getString(R.string.newtemplate));
					 imageid=0;
						if(extras!=null){
							 imageid = extras.getInt("pos");
						}

				 }

				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			Button button = (Button) findViewById(R.id.editpic);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent galleryIntent = new Intent();
					galleryIntent.setType("image/*");
					galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				    // The URI is kept in mMakePhotoUri because a camera capture that writes to a
				    // given output may return no data in its result intent.
				    File newfile = UserFunctions.createImageFile();
					mMakePhotoUri = Uri.fromFile(newfile);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);

					Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.selectpic));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });

					startActivityForResult(chooserIntent, 1);
				}
			});
			 ((TextView)findViewById(R.id.treactionyesno)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.tsizereaction)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.textView)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.textView1a)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.textView2a)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.mail)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.sta)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.emai)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.bir)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.num)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.com)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.gen)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.add)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.phon)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((TextView)findViewById(R.id.nam)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			 ((RadioButton)findViewById(R.id.small)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((RadioButton)findViewById(R.id.middle)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			 ((RadioButton)findViewById(R.id.large)).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				UserFunctions.styleButton(button, getApplicationContext());
				new AttemptButtonBackground(button,getApplicationContext()).execute();
			 
			 
				Button button1 = (Button) findViewById(R.id.delpic);
				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the picture clears photostring, so the next save sends an empty
						// image. Resetting changephoto ensures no upload follows that save.
						pic.setImageDrawable(null);
						textnoimage.setVisibility(View.VISIBLE);
						photostring="";
						changephoto=false;
						
					}
				});
				UserFunctions.styleButton(button1, getApplicationContext());
				new AttemptButtonBackground(button1,getApplicationContext()).execute();
			 
			ScrollView sc = (ScrollView) findViewById(R.id.scroll);
			// Applies the same top padding as setBackground, from the same screen-height ratio.
			if(!showHeader){
			       WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			       Display display = wm.getDefaultDisplay();
			       Point size = new Point();
			       display.getSize(size);
					sc.setPadding(0, size.y/settings.getInt("heightheader", 0) , 0, 0);
				}
			Button buttonSave = (Button) findViewById(R.id.buttonsave);
			UserFunctions.styleButton(buttonSave, getApplicationContext());
			new AttemptButtonBackground(buttonSave,getApplicationContext()).execute();
		
			message.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	title.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	subject .setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	

	    	reactiontitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	
	    	pos1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	pos2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	pos3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	neg1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	neg2.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	neg3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    
	    	datestart.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	timestart.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	    	
			buttonSave.setBackgroundColor(UserFunctions.getButtonColor(getApplicationContext()));
			buttonSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The save only starts once checkFields passes; checkFields shows its own
					// toast when a field is missing.
					if(checkFields()){
						AttemptSaveTemplate b= new AttemptSaveTemplate();
						b.execute();
					
					}
				}
			});
			// navigate reads imageid, typemes, obj, start and extras, all set above, so it has to
			// stay the last step.
			navigate();
    }
    /**
     * Loads the "SETTINGS" preferences into settings and showHeader. It then either colors the
     * header or switches to an overlaid action bar with transparent backgrounds, enables up
     * navigation and creates the database handler.
     */
    public void setGeneral(){
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader){
		UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}else{
		    // The overlay feature must be requested while the window has no content yet, which is
		    // why setupView calls this method first.
		    getTheme().applyStyle(R.style.ConOver, true);
	       getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	       getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	     
	       getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	       
		}
		// Up navigation arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		 db = new DatabaseHandler(getApplicationContext());
		 UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
			UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());

	}
    
	/**
	 * Applies the background color, adds top padding when the header is hidden, and starts loading
	 * a remote background image when one is configured.
	 */
	public void setBackground(){
		ScrollView sc = (ScrollView) findViewById(R.id.scroll);
		sc.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		if(!showHeader){
	       WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	       Display display = wm.getDefaultDisplay();
	       Point size = new Point();
	       display.getSize(size);
	       // Integer division: a 1920-pixel-high screen with heightheader 12 gives h = 160.
	       h = size.y/settings.getInt("heightheader", 0);
			sc.setPadding(0, h , 0, 0);
		}
		back=(LinearLayout) findViewById(R.id.back);
	    // The load only starts when the setting is non-empty. It runs on the thread pool so it
	    // does not queue behind the button background tasks started with plain execute, which
	    // share the serial executor.
	    if(!settings.getString("generalbackgroundimage", null).equals("")){
	    	new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }  
}
    /**
     * Shows or hides the interaction layout and records the state in interaction, which
     * checkFields reads before saving.
     */
    public void setInteraction(boolean set){
    	int s =View.GONE;
		if(set){
			s=View.VISIBLE;
		}
		interaction=set;
		((LinearLayout)findViewById(R.id.interaction)).setVisibility(s);
    }
    /**
     * Lays out the form according to imageid. With 0 it shows the plain subject, message and photo
     * sections. With n of 1 or more it shows the n-th stored message image as a square preview
     * with two overlay text fields. Those fields are styled from parallel preference arrays or
     * from the loaded template, and their edits are copied into subject and message, which are
     * what the save sends.
     */
    public void navigate(){
    	RelativeLayout post = (RelativeLayout) findViewById(R.id.post);
    	RelativeLayout photo = (RelativeLayout) findViewById(R.id.phot);

    	final SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    	final EditText imgtext = (EditText) findViewById(R.id.imgtext);
    	final EditText imgtext2 = (EditText) findViewById(R.id.imgtext2);

    

    	// This watcher and the one on message below have empty callbacks and change nothing.
    	subject.addTextChangedListener(new TextWatcher() {  
			public void afterTextChanged(Editable paramEditable) {  
			}  
			public void beforeTextChanged(CharSequence s, int start,  
			        int count, int after) {  
			}  
			public void onTextChanged(CharSequence s, int start,  
			        int before, int count) {  
			}  
    });
    	if(imageid==0){
    	post.setVisibility(View.GONE);
    	subject.setVisibility(View.VISIBLE);

    	message.setVisibility(View.VISIBLE);
    	photo.setVisibility(View.VISIBLE);
    	message.addTextChangedListener(new TextWatcher() {  
			public void afterTextChanged(Editable paramEditable) {  
			}  
			public void beforeTextChanged(CharSequence s, int start,  
			        int count, int after) {  
			}  
			public void onTextChanged(CharSequence s, int start,  
			        int before, int count) {  
			}  
    });
    			}
    	// Image layout: the photo section and subject are hidden, and the preview and overlay text
    	// take their place.
    	if(imageid>=1){
    		photo.setVisibility(View.GONE);
    		subject.setVisibility(View.GONE);

		    	List<String> items = new ArrayList<String>();
		    	List<String> itemsfonts = new ArrayList<String>();
		    	List<String> itemsfontsize = new ArrayList<String>();
		    	List<String> itemsfontcolor = new ArrayList<String>();
		    	 List<String> itemsubtextfontsize = new ArrayList<String>();
		    	 List<String> itemstype = new ArrayList<String>();
		    	 List<String> itemsubtextfontcolor = new ArrayList<String>();
		    	 try {
		 		    // Seven JSON arrays are read from preferences; index i of each describes the
		 		    // same message image. If any preference is missing, the JSONArray constructor
		 		    // fails and the outer catch leaves the lists as far as they got.
		 		    JSONArray jsonArray = new JSONArray(settings.getString("messageimages", null));
		 		   JSONArray jsonArrayfonts = new JSONArray(settings.getString("messageimagesfont", null));
		 		   JSONArray jsonArrayfontsize = new JSONArray(settings.getString("messageimagesfontsize", null));
		 		   JSONArray jsonArrayfontcolor = new JSONArray(settings.getString("messageimagesfontcolor", null));
		 		   JSONArray jsonArraysubtextfontsize = new JSONArray(settings.getString("messagesubtextimagesfontsize", null));
		 		   JSONArray jsonArraytypes = new JSONArray(settings.getString("messageimagestype", null));
		 		   JSONArray jsonArraysubtextfontcolor = new JSONArray(settings.getString("messagesubtextimagesfontcolor", null));
		 		  for(int i = 0; i < jsonArray.length(); i++) {
		       // Each element is first tried as a JSONObject and added through toString. When it
		       // is not an object, getJSONObject throws and the catch adds the plain string values
		       // of all seven arrays instead.
		       try {
		    // try to parse it as JSONObject   
		    JSONObject jsonObject = jsonArray.getJSONObject(i);
		    if(jsonObject!=null){
		    	items.add(jsonArray.get(i).toString());
		    	itemsfonts.add(jsonArrayfonts.get(i).toString());
		    	 itemsfontsize.add(jsonArrayfontsize.get(i).toString());
		    	 itemsfontcolor.add(jsonArrayfontcolor.get(i).toString());
		    	  
		    	 itemsubtextfontsize.add(jsonArraysubtextfontsize.get(i).toString());
		    	 itemstype.add(jsonArraytypes.get(i).toString());
		    	 itemsubtextfontcolor.add(jsonArraysubtextfontcolor.get(i).toString());
		    }
		} catch (JSONException e) {
		    // cannot be parsed as JSON so it must be a string
			items.add(jsonArray.getString(i));
			itemsfonts.add(jsonArrayfonts.getString(i));
			itemsfontsize.add(jsonArrayfontsize.getString(i));
			itemsfontcolor.add(jsonArrayfontcolor.getString(i));
			itemsubtextfontsize.add(jsonArraysubtextfontsize.getString(i));
			 itemstype.add(jsonArraytypes.getString(i));
			 itemsubtextfontcolor.add(jsonArraysubtextfontcolor.getString(i));
		}
		
		}
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
		
	    	// Every lookup below uses index imageid-1, so each list needs at least imageid
	    	// entries.
	    	post.setVisibility(View.VISIBLE);
	    	message.setVisibility(View.GONE);
	    	imgtext.setTextColor(UserFunctions.getColor(itemsfontcolor.get(imageid-1)));
	    	imgtext2.setTextColor(UserFunctions.getColor(itemsubtextfontcolor.get(imageid-1)));
	    	imgtext.setTextSize(Integer.parseInt(itemsfontsize.get(imageid-1)));
	    	imgtext2.setTextSize(Integer.parseInt(itemsubtextfontsize.get(imageid-1)));
	    	String url=items.get(imageid-1);
	    	// The stored font applies only if the file exists and its name is longer than four
	    	// characters. The headline gets it in bold, the subtext in its normal style.
	    	File f = new File("/sdcard/Fonts/"+itemsfonts.get(imageid-1)); 
			 if(f.exists() && itemsfonts.get(imageid-1).toString().length()>4){
			  Typeface font = Typeface.createFromFile(f);
			  imgtext.setTypeface(font, Typeface.BOLD);
			  imgtext2.setTypeface(font);
			 }
			 // type selects the layout variant: the loaded template's MessageType, or the stored
			 // type of the chosen image for a new template.
			 int type=0;
	    	 if(extras!=null){
					 if(extras.containsKey("template") ){
						 type=typemes;
						  // For a loaded template, its own colors, sizes, image URL and font
						  // replace the values taken from the stored arrays above.
						  try {
			 		    	imgtext.setTextColor(UserFunctions.getColor(obj.get("MessageFontColor").toString()));
				 			imgtext2.setTextColor(UserFunctions.getColor(obj.get("MessageSubTextFontColor").toString()));
				 			imgtext.setTextSize(Integer.parseInt(obj.get("MessageFontSize").toString()));
				 			imgtext2.setTextSize(Integer.parseInt(obj.get("MessageSubTextFontSize").toString()));
				 			url=obj.get("MessageImage").toString();
				 			File f2 = new File("/sdcard/Fonts/"+obj.get("MessageFont").toString()); 
				 			 if(f2.exists() && obj.get("MessageFont").toString().length()>4){
				 			  Typeface font = Typeface.createFromFile(f2);
				 			  imgtext.setTypeface(font, Typeface.BOLD);
				 			  imgtext2.setTypeface(font);
				 			 }
						 
			 		    } catch (JSONException e) {
							e.printStackTrace();
						} 
					 }else{
						 type=Integer.parseInt(itemstype.get(imageid-1));
					 }
	    	}else{
	    		 type=Integer.parseInt(itemstype.get(imageid-1));
	    	}
	    	
	    	// All sizes below are fractions of the screen width. The preview is a square 90
	    	// percent of that width.
	    	Display display = ((WindowManager) getApplicationContext().
	    		        getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    		    Point size = new Point();
	    		    display.getSize(size);
	    		    
	    	ImageView iv = (ImageView) findViewById(R.id.postit);
	    	ViewGroup.LayoutParams params2 = iv.getLayoutParams();
	    	 params2.width=(int) (size.x*0.9);
    	       params2.height= (int) (size.x*0.9);
    	    	iv.setLayoutParams(params2);
    	    	imageLoader = new ImageLoader(getApplicationContext());
				imageLoader.DisplayImage(url, iv);
					
		    	// Worked example for a 1080-pixel-wide screen. Both text fields are 702 wide. The
		    	// headline top padding is 270, or 378 for type 2. The subtext padding is 432 by
		    	// default, 108 for type 1, 432 for type 2 and 810 for type 3.
		    	ViewGroup.LayoutParams params = imgtext.getLayoutParams();
		    	params.width=(int) (size.x*0.65);
		    	int p=(int) (size.x*0.25);
		    	if(type==2){ 
		    		p=(int) (size.x*0.35);
		    	}
		    	// Type 3 has no headline on the image, so the subject field is shown for direct
		    	// input instead.
		    	if(type==3){
		    		subject.setVisibility(View.VISIBLE);
		    	}
		    	imgtext.setPadding(0, p, 0, 0);
		    	imgtext.setLayoutParams(params);
		    	
		    	ViewGroup.LayoutParams params1 = imgtext2.getLayoutParams();
		    	params1.width=(int) (size.x*0.65);
		    	int i=(int) (size.x*0.4);
		    	if(type==1){
		    		i=(int) (size.x*0.1);
		    	}
		       if(type==2){
			    	i=(int) (size.x*0.4);
			    }
		       if(type==3){
			    	i=(int) (size.x*0.75);
			    }
		    	imgtext2.setPadding(0, i, 0, 0);
		    	imgtext2.setLayoutParams(params1);
	    	
			 // The anonymous watchers need a final copy of the chosen type.
			 final int typ=type;
		 	// For types 1 and 2, headline edits are copied into subject, so the save sends what
		 	// the preview shows.
		 	imgtext.addTextChangedListener(new TextWatcher() {  
		  		public void afterTextChanged(Editable paramEditable) {  
		  			if(imageid>0){
		  				if(typ==1){
				  			subject.setText(paramEditable);
				  			}
		  				if(typ==2){
				  			subject.setText(paramEditable);
				  			}
		  			}
		  		}  
		  		public void beforeTextChanged(CharSequence s, int start,  
		  		        int count, int after) {  
		  		}  
		  		public void onTextChanged(CharSequence s, int start,  
		  		        int before, int count) {  
		  			
		  		}  
		      });
		 	// For types 1 to 3, subtext edits are copied into message; any other type leaves
		 	// message untouched.
		 	imgtext2.addTextChangedListener(new TextWatcher() {  
		  		public void afterTextChanged(Editable paramEditable) {  
		  			if(imageid>0){
		  				if(typ==1){
				  			message.setText(paramEditable);
				  			}
		  				if(typ==2){
				  			message.setText(paramEditable);
				  			}
		  				if(typ==3){
					  			message.setText(paramEditable);
					  			}
		  			}
		  		}  
		  		public void beforeTextChanged(CharSequence s, int start,  
		  		        int count, int after) {  
		  		}  
		  		public void onTextChanged(CharSequence s, int start,  
		  		        int before, int count) {  
		  			
		  		}  
		      });
		// On the start path, the overlay may receive default strings by type. Whatever the
		// fields then hold is copied into subject and message, so the form starts out matching the
		// preview.
		if(start){
			if(typ==1){
				imgtext.setText(getResources().getString(R.string.message));
				imgtext2.setText(getResources().getString(R.string.textmessage1));
				}
			if(typ==2){
				imgtext.setText(getResources().getString(R.string.textmessage2));
				imgtext2.setText(getResources().getString(R.string.textmessage1));
				}
			if(typ==3){
				imgtext.setVisibility(View.GONE);
				imgtext2.setText(getResources().getString(R.string.textmessage1));
				}
			subject.setText(imgtext.getText());
			message.setText(imgtext2.getText());
		}else{
			// For a loaded template, the stored Message fills the subtext and, by type, Subject or
			// Discount fills the headline; type 3 hides the headline. These setText calls trigger
			// the watchers above, which write the values back into subject and message.
			if(extras!=null){
				 if(extras.containsKey("template") ){
					 
					 
	    	try {
	    		imgtext2.setText(obj.get("Message").toString());
	    		if(typemes==1){
	    			imgtext.setText(obj.get("Subject").toString());
   				}
   				if(typemes==2){
   					imgtext.setText(obj.get("Discount").toString());
   				}
   				if(typemes==3){
					imgtext.setVisibility(View.GONE);
   				}
	    		
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
	    	}else{
	 			imgtext2.setText(message.getText());
	 		}
		}else{
			imgtext2.setText(message.getText());
		}
	}	
	}
}
    
    /**
     * Handles only the picker request code 1 with RESULT_OK; cancelled picks and other codes leave
     * the picture unchanged.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			Uri selectedImage = null;

			// Gallery picks carry the URI in the intent's data. When there is no intent or it
			// carries no data, the camera output URI stored earlier is used.
			if (imageReturnedIntent != null && imageReturnedIntent.getData() != null)
			{
				selectedImage = imageReturnedIntent.getData();
			}
			else
			{
				selectedImage = mMakePhotoUri;
			}

			if (selectedImage != null)
			{
				try
				{
					// The decoded bitmap is also kept in image by decodeUri, and changephoto makes
					// a successful save upload it.
					changephoto=true;
					pic.setImageBitmap(decodeUri(selectedImage));
					textnoimage.setVisibility(View.GONE);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Opens the stream twice. The first pass reads only the dimensions; the second decodes with a
     * power-of-two inSampleSize that halves until another halving would drop a side below 100
     * pixels.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
	{
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
		// no bitmap.
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		UserFunctions.closeStream(in);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 100;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// Worked example: 1600x1200 halves to 800x600, then 400x300, then 200x150. A further
		// halving would make the height 75, so scale ends at 8 and the bitmap decodes at about
		// 200x150. An image under 200 pixels on either side keeps scale 1.
		int scale = 1;
		while (true)
		{
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		image= BitmapFactory.decodeStream(in, null, o2);
		UserFunctions.closeStream(in);
		return image;
}
    /**
     * Title and subject are always required; the button title is required only while the reaction
     * section is on. The first failing check shows its toast and returns false.
     */
    public boolean checkFields(){

		if (title.getText().toString().equals(""))
		{
			Toast toast = Toast
					.makeText(getApplicationContext(), getResources().getString(R.string.no_title), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
			toast.show();
			return false;
		}
		if (subject.getText().toString().equals(""))
		{
			Toast toast = Toast
					.makeText(getApplicationContext(), getResources().getString(R.string.no_subject), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
			toast.show();
			return false;
		}
		if (buttontitle.getText().toString().equals("")&& interaction)
		{
			Toast toast = Toast
					.makeText(getApplicationContext(), getResources().getString(R.string.no_button), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
			toast.show();
			return false;
		}
    	return true;
    }
    @Override
	protected void onResume()
	{
		super.onResume();
	}
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (datestart != null && datestart.getContext() == this)
		{
			datestart = null;
			timestart = null;
			pic = null;
			textnoimage = null;
		}
	}
    /**
     * The delete action is inflated only when editing an existing template. The colorizer runs in
     * both cases, including on an empty menu.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	
		if(extras!=null){
			 if(extras.containsKey("template") ){
		getMenuInflater().inflate(R.menu.deleteonly, menu);
			 }
		}
		MenuColorizer.colorMenu(this, menu,UserFunctions.getHeaderIconColor(getApplicationContext()),204);
		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
	
		    // Going back this way finishes without saving.
		    setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
			return true;  
			
		case R.id.delete:

			 // After the confirmation dialog opens, control falls through to the superclass call;
			 // the deletion itself waits for the dialog's positive button.
			 showAlert(getResources().getString(R.string.suredelete));
				
		}
		return super.onOptionsItemSelected(item);
	}
    /**
     * Cancel only closes the dialog. The delete button starts AttemptDeleteTemplate for the
     * current mesid.
     */
    public void showAlert(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.info));
		builder.setMessage(mess);
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
					}
				});

		builder.setPositiveButton(getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						AttemptDeleteTemplate b = new AttemptDeleteTemplate();
						b.execute();
					}
				});

		builder.show();
	}
    /**
     * Downloads the drawable named by "generalbackgroundimage" off the main thread and sets it on
     * back. An IOException yields null, which clears that background.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Drawable doInBackground(String... args) {
			final String backgroundImageUrl = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);
			
			try {
				return UserFunctions.drawableFromUrl(backgroundImageUrl);
			} catch (IOException e) {
				return null;
			}
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Drawable draw) {

			// setBackground(Drawable) only exists from API 16; older versions use the deprecated
			// setter.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
		}
	}
    /**
     * Collects every form value and sends it to the "GetAddTemplate" service. It returns the
     * reply's ErrorCode, or null when no JSON came back or a key was missing.
     */
    class AttemptSaveTemplate extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageTemplateActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String saveUrl = UserFunctions.getWebserviceUrl("GetAddTemplate");
			String success = null;
			try {
				// db.getUserDetails must contain username and companyid; both are sent with every
				// request.
				HashMap<String, String> user = db.getUserDetails();
				JSONParser jsonParser = new JSONParser();
				 String comp = company.isChecked() ? "1" : "0";
				 String n = name.isChecked() ? "1" : "0";
				 String g = gender.isChecked() ? "1" : "0";
				 String e = email.isChecked() ? "1" : "0";
				 String ad = address.isChecked() ? "1" : "0";
				 String p = phone.isChecked() ? "1" : "0";
				 String b = birth.isChecked() ? "1" : "0";
				 String num = number.isChecked() ? "1" : "0";
				 String s = stay.isChecked() ? "1" : "0";
				 String rv = reactionmail.isChecked() ? "1" : "0";
				 // The reaction size starts as "0", and middle or large override it. Large is
				 // applied last, so it would win if both were checked.
				 String size = small.isChecked() ? "0" : "0";
				 size = middle.isChecked() ? "1" : size;
				 size = large.isChecked() ? "2" : size;
				 // The selected label is looked up in every map in categories; the last map
				 // containing it wins, and an unknown label keeps "0".
				 String repeat =spinner.getSelectedItem().toString();
					String repeatCode="0";
			 String alltime ="";
					 for(int i=0; i<categories.size();i++){
							String code=	categories.get(i).get(repeat);
							if(code!=null){
								repeatCode=code;
							}
							 }
					 // A start moment is sent only for repeating templates. The date text is cut
					 // before "(" and trimmed, so "dd-MM-yyyy (EEE)" becomes "dd-MM-yyyy". A space
					 // and the time follow, and an empty time field becomes "00:00".
					 if(!repeatCode.equals("0")){
					
						 String date= datestart.getText().toString().split("\\(")[0].trim();
						 String time= timestart.getText().toString().equals("") ? "00:00" : timestart.getText().toString();
						  alltime = date+" "+time; 
					 }
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
				params.add(new BasicNameValuePair("itemid", mesid));
				params.add(new BasicNameValuePair("messagename", title.getText().toString()));
				params.add(new BasicNameValuePair("subject", subject.getText().toString()));
				params.add(new BasicNameValuePair("message", message.getText().toString()));
				params.add(new BasicNameValuePair("reactiontitle", reactiontitle.getText().toString()));
				params.add(new BasicNameValuePair("reactionsize", size));
				params.add(new BasicNameValuePair("buttontitle", buttontitle.getText().toString()));
				params.add(new BasicNameValuePair("company", comp));
				params.add(new BasicNameValuePair("gender", g));
				params.add(new BasicNameValuePair("name", n));
				params.add(new BasicNameValuePair("address", ad));
				params.add(new BasicNameValuePair("phone", p));
				params.add(new BasicNameValuePair("email", e));
				params.add(new BasicNameValuePair("birth", b));
				params.add(new BasicNameValuePair("stay", s));
				params.add(new BasicNameValuePair("number", num));
				params.add(new BasicNameValuePair("reactionmail", rv));
				params.add(new BasicNameValuePair("pos1", pos1.getText().toString()));
				params.add(new BasicNameValuePair("pos2", pos2.getText().toString()));
				params.add(new BasicNameValuePair("pos3", pos3.getText().toString()));
				params.add(new BasicNameValuePair("neg1", neg1.getText().toString()));
				params.add(new BasicNameValuePair("neg2", neg2.getText().toString()));
				params.add(new BasicNameValuePair("neg3", neg3.getText().toString()));
				params.add(new BasicNameValuePair("image", photostring));
				params.add(new BasicNameValuePair("repeat", repeatCode));
				params.add(new BasicNameValuePair("start", alltime));
				params.add(new BasicNameValuePair("imageid", ""+imageid));
				// The reply's ItemId replaces mesid, so the image upload that may follow and any
				// later save or delete refer to the stored template.
				JSONObject json = jsonParser.makeHttpRequest(saveUrl, "GET",params);
				if (json != null) {
						success = json.getString("ErrorCode");
						mesid = json.getString("ItemId");
						SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
		        		// NotificationOwnType from the reply is stored in the shared settings.
		        		editor.putString("notificationowntype", json.getString("NotificationOwnType"));
		        		editor.apply();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return success;

		}


		@Override
		protected void onPostExecute(final String errorCode) {
			pDialog.dismiss();
			// "0" means success. Only then, and only with a newly picked photo, does the upload
			// start; that upload task closes the screen. A successful save without a new photo
			// leaves the screen open. Known error codes show their own toast, and null shows the
			// connection message.
			if (errorCode != null){
				if (errorCode.equals("0")) {
					if(changephoto){
						sendMes();
					}
				}
				else{
						if (errorCode.equals("ERR200")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR200), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
						if (errorCode.equals("ERR201")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR201), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
						if (errorCode.equals("ERR202")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR202), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
					}
				}
			else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Geen internetverbinding", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
					toast.show();
				}
		}
	}


	/**
	 * Same request pattern as the save, but with only user, company and mesid, sent to
	 * "GetDelTemplate". On "0" the activity finishes without a transition animation.
	 */
	class AttemptDeleteTemplate extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageTemplateActivity.this);
			pDialog.setMessage(getResources().getString(R.string.delete));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String deleteUrl = UserFunctions.getWebserviceUrl("GetDelTemplate");
			String success = null;
			try {
				HashMap<String, String> user = db.getUserDetails();
				JSONParser jsonParser = new JSONParser();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
				params.add(new BasicNameValuePair("itemid", mesid));
				JSONObject json = jsonParser.makeHttpRequest(deleteUrl, "GET",params);
				if (json != null) {
						success = json.getString("ErrorCode");
						SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
		        		editor.putString("notificationowntype", json.getString("NotificationOwnType"));
		        		editor.apply();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return success;

		}


		@Override
		protected void onPostExecute(final String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){
				// Error codes other than ERR200 to ERR202 close the dialog and show nothing.
				if (errorCode.equals("0")) {
						finish();
						overridePendingTransition(0, 0);
				}
				else{
						if (errorCode.equals("ERR200")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR200), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
						if (errorCode.equals("ERR201")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR201), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
						if (errorCode.equals("ERR202")) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources()
									.getString(R.string.ERR202), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
							toast.show();
						}
					}
				}
			else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Geen internetverbinding", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
					toast.show();
				}
		}
	}

	/**
	 * changephoto is checked again here, so calling this without a new picture starts no upload.
	 */
	public void sendMes() {
		if (changephoto) {
			new SaveImage().execute(image);
		}
	}

	/**
	 * Uploads the bitmap as a multipart POST to IMAGE_URL, together with itemid set to the mesid
	 * returned by the save. The screen is always finished afterwards.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {

			// A null bitmap means nothing is sent, but onPostExecute still finishes the activity.
			if (params[0] == null) {
				// There is nothing to load
				return null;
			}

	
			
			Bitmap itemImage = params[0];
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value 50 does not shrink the output.
             itemImage.compress(Bitmap.CompressFormat.PNG, 50, bos);
             InputStream in = new ByteArrayInputStream(bos.toByteArray());
             DefaultHttpClient httpClient = new DefaultHttpClient();

             HttpPost postRequest = new HttpPost(IMAGE_URL);

             MultipartEntity reqEntity = new MultipartEntity();
             // The item id and the image as "image.png" form the two parts of the request.
             reqEntity.addPart("itemid",mesid);
       
             reqEntity.addPart("file", "image.png", in);// image
             postRequest.setEntity(reqEntity);

             Log.i( "DEBUG","request " + postRequest.getRequestLine());
             HttpResponse response = null;
             // Network and protocol errors are only logged. The task returns null either way, so
             // the screen closes even if the upload failed.
             try {
                     response = httpClient.execute(postRequest);
             } catch (ClientProtocolException e) {
                     e.printStackTrace();
             } catch (IOException e) {
                     e.printStackTrace();
             }
             if (response != null) {
                     Log.i("DEBUG", "response " + response.getStatusLine().toString());
             }
             httpClient.getConnectionManager().shutdown();

             try {
            	 in.close();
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

		/**
		 * Runs for every outcome of the upload and closes the form without animation.
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
				finish();
				overridePendingTransition(0, 0);

		}

	}
	/**
	 * Time picker that opens at the next full hour in 24-hour mode and writes the chosen time into
	 * the shared timestart field.
	 */
	public static class TimePickerFragment1 extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {
@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
// Default to the next full hour
Calendar c = Calendar.getInstance();
c.add(Calendar.HOUR_OF_DAY, 1);
int hour = c.get(Calendar.HOUR_OF_DAY);
int minute = 0;
// Create a new instance of TimePickerDialog and return it
return new TimePickerDialog(getActivity(), this, hour, minute,true);
}
/**
 * Minutes are zero-padded but hours are not, so 9:05 becomes "9:05" and 14:30 becomes "14:30".
 */
public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	String pt="";
	if(minute<10){
		pt = hourOfDay+":0"+minute;
	}else{
		pt = hourOfDay+":"+minute;
	}
	timestart.setText(pt);
}
}
	  /********* DatePicker Fragment Class ********/
    public static class DatePickerFragment1 extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Date picker that opens at today and writes the chosen date into the shared datestart
         * field.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this,year, month, day);
            // The minimum is the current moment, so days before today cannot be picked.
            dpd.getDatePicker().setMinDate(c.getTimeInMillis());
            // Create a new instance of DatePickerDialog and return it
            return dpd;
        }

       

		/**
		 * The picker's month is zero-based and is incremented first. The date is built as unpadded
		 * text, parsed, and reformatted with padding and the weekday; e.g. day 5 of month index 0
		 * becomes "5-1-" plus the year, then "05-01-" plus the year and "(EEE)".
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            monthOfYear++;
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

            Date date;
			try {
				date = dateFormat2.parse(dayOfMonth+"-"+(monthOfYear)+"-"+year);
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy (EEE)");
				datestart.setText(sdf.format(date)); 
	            System.out.println(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }

       
    }
}
