/*
 * Screen for submitting a new company entry: it loads a category list from a web service into a
 * spinner, collects address and contact fields plus an optional picture, and sends them to a
 * second service. onCreate runs setGeneral before setContentView so the window feature and the
 * SETTINGS preferences are ready, then starts AttemptCategories, whose title lists and title-to-id
 * maps feed the spinner through setCategories. On send, checkFields gates AttemptSend, which reads
 * the form on the UI thread, resolves the chosen title to its id, and stores the returned item id
 * in the itemid field. When a picture was decoded (changephoto), SaveImage uploads it as a
 * multipart PNG under that id; either way the flow ends by bringing MainActivity forward.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry the hand-off between tasks: AttemptCategories fills cats and categories,
 * AttemptSend writes itemid, and onActivityResult sets image and changephoto, which sendMes and
 * SaveImage then read.
 */
public class AddCompanyItemActivity extends Activity {
	
	public ImageLoader imageLoader;
	EditText cityView, nameView, streetView, zipView, phoneView, mobileView, emailView, websiteView, infoView, priceView;
	/**
	 * One progress dialog slot shared by AttemptCategories and AttemptSend; each onPreExecute
	 * replaces it and the matching onPostExecute dismisses it.
	 */
	ProgressDialog pDialog;
	DatabaseHandler db;
	/**
	 * catid and catname come from the launching intent and stay empty without extras; catid is
	 * sent to the category service. itemid is written by AttemptSend from the server reply and
	 * read by SaveImage, so the upload can only start after a successful send.
	 */
	String catid = "", catname = "", itemid;
	
    /**
     * Resolved once when the activity instance is constructed, before onCreate runs.
     */
    String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddCompanyItem");
    String CATEGORY_URL = UserFunctions.getWebserviceUrl("GetCategoryNewItem");
    String IMAGE_URL = UserFunctions.getWebserviceUrl("PostEdit");
    
	Spinner spinner;
	/**
	 * Spinner titles in server order; AttemptCategories replaces this list with a new instance
	 * before setCategories wraps it in the adapter.
	 */
	ArrayList<String> cats;
 	/**
 	 * Each entry is a one-key map from a category title to its id, appended per category by
 	 * AttemptCategories and scanned by AttemptSend to turn the selected title back into an id.
 	 */
 	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
	ArrayAdapter<String> spinnerArrayAdapter;
	
	SharedPreferences settings;
	Boolean showHeader = true;
	LinearLayout back;
	TextView texttitle;
	ImageView pic;
	TextView textnoimage;
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; used as the picture source when the result
	 * intent carries no data URI.
	 */
	Uri mMakePhotoUri;
	Bitmap image;
	/**
	 * True only after a picture decodes to a non-null bitmap; the delete button resets it, and the
	 * upload runs only when it is set.
	 */
	boolean changephoto;
	String photo;
	String photostring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	public void setupView(){
		// setGeneral must come first: it loads settings, which the rest of this method reads, and
		// calls requestFeature, which Android only accepts before content is set.
		setGeneral();
		setContentView(R.layout.activity_addcompanyitem);
		// setBackground looks up views from the layout, so it has to follow setContentView.
		setBackground();
		setTitle(getResources().getString(R.string.addeventtitle));
		
		spinner = (Spinner) findViewById(R.id.spinner1);
		cats = new ArrayList<String>();
		
		Bundle extras = getIntent().getExtras();
		// With extras present, both catid and catname keys must exist, since toString is called on
		// each value.
		if(extras != null){
			catid = extras.get("catid").toString();
			catname = extras.get("catname").toString();
		}

		// Started before the form views are looked up; the spinner stays empty until the task
		// reports error code 0 in onPostExecute, after this method has returned.
		new AttemptCategories().execute();
		
		infoView = (EditText) findViewById(R.id.remark);
		streetView = (EditText) findViewById(R.id.street);
		nameView = (EditText) findViewById(R.id.name);
		cityView = (EditText) findViewById(R.id.city);
		zipView = (EditText) findViewById(R.id.zip);
		
		texttitle = (TextView) findViewById(R.id.textaddevent);
		texttitle.setText(getResources().getString(R.string.addeventtext));
		
		phoneView = (EditText) findViewById(R.id.phone);
		mobileView = (EditText) findViewById(R.id.mobile);
		
		emailView = (EditText) findViewById(R.id.email);
		websiteView = (EditText) findViewById(R.id.website);
		priceView = (EditText) findViewById(R.id.pr);
		
		Button but1 = (Button) findViewById(R.id.send);
		UserFunctions.styleButton(but1, getApplicationContext());
		new AttemptButtonBackground(but1, getApplicationContext()).execute();
		but1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// AttemptSend starts only when the four required fields are non-empty; checkFields
				// shows the toast otherwise.
				if(checkFields())
					new AttemptSend().execute();
			}
		});
		
		pic = (ImageView) findViewById(R.id.pic);
		textnoimage = (TextView) findViewById(R.id.textnoimage);
		
		photostring = "true";
		
		Button editpic = (Button) findViewById(R.id.editpic);
		editpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a chooser whose main option is any app returning image content, with a
				// camera capture added as an extra initial intent; both kinds of result arrive in
				// onActivityResult under request code 1.
				final Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh target file is created on each tap, so mMakePhotoUri points at the
				// latest camera target.
				File image = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(image);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
				final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpic, getApplicationContext());
		new AttemptButtonBackground(editpic, getApplicationContext()).execute();
		
		Button delpic = (Button) findViewById(R.id.delpic);
		delpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the preview and the flags; the image bitmap stays in the field but
				// is not uploaded because changephoto is false.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
			}
		});
		UserFunctions.styleButton(delpic, getApplicationContext());
		new AttemptButtonBackground(delpic, getApplicationContext()).execute();
		
		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		streetView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		nameView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		cityView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		zipView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		texttitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		phoneView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		mobileView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		emailView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		websiteView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		priceView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
		// A custom font is applied only when the name is non-empty, the file exists under
		// /sdcard/Fonts, the name is longer than four characters and readFilePermission allows it;
		// any failed check leaves the default typeface.
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
			File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if(fontFile.exists()){
				if(settings.getString("textfont", null).length() > 4){
					if(UserFunctions.readFilePermission(getApplicationContext())){
						Typeface CF = Typeface.createFromFile(fontFile);
						infoView.setTypeface(CF);
						streetView.setTypeface(CF);
						nameView.setTypeface(CF);
						cityView.setTypeface(CF);
						zipView.setTypeface(CF);
						texttitle.setTypeface(CF);
						phoneView.setTypeface(CF);
						mobileView.setTypeface(CF);
						emailView.setTypeface(CF);
						websiteView.setTypeface(CF);
						priceView.setTypeface(CF);
					}
				}
			}
		}
		
		// The stored size is parsed with Integer.parseInt, so it must be an integer string; zero
		// or negative leaves default sizes. Example: "18" sets every field to 18 scaled pixels.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
			infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			streetView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			nameView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			cityView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			zipView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			texttitle.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			phoneView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			mobileView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			emailView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			websiteView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			priceView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
	}
	
	public void setGeneral(){
		// Keeps the soft keyboard hidden when the screen opens, even if an edit field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		// A missing showheader key counts as false, which selects the overlay branch below.
		showHeader = settings.getBoolean("showheader", false);
		
		if (showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			// Without a header the action bar overlays the content and is made fully transparent;
			// setBackground then pads the scroll view so the form starts below it.
			getTheme().applyStyle(R.style.ConOver, true);

            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Local database handle; both network tasks read the logged-in user's details from it.
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }
	
	public void setBackground(){
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		// Theme colour first; replaced by transparency when a background image is configured, so
		// the image drawn on back shows through.
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		back = (LinearLayout) findViewById(R.id.back);
		
		// Requires generalbackgroundimage to be present in settings, since getString would return
		// the null default and equals is called on the result.
		if(!(settings.getString("generalbackgroundimage", null).equals(""))){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			// Uses the thread-pool executor so the image download runs alongside the serially
			// queued category and button tasks instead of waiting behind them.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if(showHeader == false){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Top padding is the screen height divided by heightheader. Example: a 1920-pixel-tall
			// display with heightheader 10 gives 192 pixels of padding.
			scroll.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0);
		}
	}
	
	/**
	 * Downloads the configured background image off the UI thread and applies it to the back
	 * layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
    	boolean failure = false;
    	
    	@Override
    	protected void onPreExecute() {}
    	
        /**
         * Loads the general background image in a background thread
         * */
        @Override
		protected Drawable doInBackground(String... args) {
	        String imageUrl = getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("generalbackgroundimage", null);
	        
	        try {
	        	// An IOException yields null, which onPostExecute sets as the background, leaving
	        	// back without one.
	        	return UserFunctions.drawableFromUrl(imageUrl);
	        } catch (IOException e) {}
	        
	        return null;
        }
 
        /**
         * After completing background task
         * **/
        @SuppressWarnings("deprecation")
        @Override
		protected void onPostExecute(Drawable d) {
        	// setBackground needs API 16; older devices use the deprecated setBackgroundDrawable,
        	// which has the same effect.
        	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        		back.setBackgroundDrawable(d);
			} else {
				back.setBackground(d);
			}
        }
    }
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the picture chooser, is handled; other codes and cancelled results
        // change nothing.
        switch(requestCode) {
            // picture chosen from the gallery or taken with the camera
            case 1:
                if (resultCode == RESULT_OK) {
                    final Uri imageUri;
                    // Gallery picks return the image URI in the data intent; a camera capture
                    // written to EXTRA_OUTPUT may return no intent or no URI, so the file URI
                    // prepared before launch is used instead.
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                    } else {
                        imageUri = mMakePhotoUri;
                    }
                    if(imageUri != null) {
                        try {
                        	// Set only after decoding, so a failed decode leaves changephoto
                        	// false and sendMes skips the upload.
	                    	image = decodeUri(imageUri);
	                    	changephoto = image != null;
	                    	pic.setImageBitmap(image);
	                    	textnoimage.setVisibility(changephoto ? View.GONE : View.VISIBLE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
	
	/**
	 * Two-pass decode: the first pass reads only dimensions, the second decodes with a
	 * power-of-two subsample. The result is also stored in the image field, and is null if the
	 * stream is not a decodable image.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
	    // allocating pixels; that stream is consumed, so a second one is opened for the real
	    // decode.
	    o.inJustDecodeBounds = true;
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
	    // Halves while both halves stay at least 100 pixels. Example: 1000x800 goes to 500x400,
	    // 250x200, 125x100 with scale 8; halving again would give 62, so the loop stops and the
	    // bitmap decodes near 125x100.
	    while (true) {
	        if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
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
	        image = BitmapFactory.decodeStream(in, null, o2);
	    } finally {
	        UserFunctions.closeStream(in);
	    }
	    return image;
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The up arrow in the action bar finishes this screen with no transition animation.
	        case android.R.id.home:
	            this.finish();
	            overridePendingTransition(0, 0);
	            
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Checks city, name, street and zip in that order and stops at the first empty one; each
	 * failure shows the same empty_fields toast. Whitespace-only text counts as filled, and every
	 * other field is optional.
	 */
	public boolean checkFields(){
		if(cityView.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		} else if(nameView.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		} else if(streetView.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		} else if(zipView.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Fetches the category list for catid and builds both the spinner titles and the title-to-id
	 * maps.
	 */
	class AttemptCategories extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddCompanyItemActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            // Cancelling only dismisses the dialog; no cancel listener is set, so the task keeps
            // running and onPostExecute still fires.
            pDialog.setCancelable(true);
            pDialog.show();
        }
 
        /**
         * Loading the categories
         * */
        @Override
		protected String doInBackground(String... args) {
        	HashMap<String, String> user = db.getUserDetails();
        	
        	try {
        		// Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                
                params.add(new BasicNameValuePair("catid", catid));
                // Sends catid with the user's id and lang as GET parameters.
                params.add(new BasicNameValuePair("userid", user.get("id")));
                params.add(new BasicNameValuePair("lang", user.get("lang")));
 
	    		//getting JSON Object
	            JSONParser jsonParser = new JSONParser();
	            JSONObject json = jsonParser.makeHttpRequest(CATEGORY_URL, "GET", params);
	            
	            if (json != null){
	            	// Cats is read as a string and parsed into an array; a missing key or
	            	// malformed entry throws JSONException, which ends as a null result.
	            	JSONArray arr = new JSONArray(json.getString("Cats"));
	            	cats.clear();
	            	cats = new ArrayList<String>();
	            	
	            	for(int x = 0; x < arr.length(); x++){
	            		HashMap<String, String> category = new HashMap<String, String>();
	            		JSONObject cat = arr.getJSONObject(x);
	            		
	            		// Each category gets its own single-entry map keyed by title; categories
	            		// is only appended to here, never cleared.
	            		category.put(cat.getString("Title"), cat.getString("Catid"));
	            		categories.add(category);
	            		cats.add(cat.get("Title").toString());
	            	}
	            	
		            // ErrorCode is returned only after both lists are filled, so onPostExecute can
		            // build the adapter from them.
		            return json.getString("ErrorCode");
	            }
			} catch(JSONException e){
				e.printStackTrace();
			}
            // Null covers both a null response and a JSON parsing error; onPostExecute reports
            // either as no connection.
            return null;
			
        }
        
        @Override
		protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            // Code 0 fills the spinner, ERR101 only shows a message, ERR601 shows a message and
            // closes the screen, and any other code is ignored.
            if (errorCode != null){
            	if(errorCode.equals("0")){
            		setCategories();
            	} else {
            		if(errorCode.equals("ERR101")){
	            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		    			toast.show();
            		}
            		if(errorCode.equals("ERR601")){
	            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR601), Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		    			toast.show();
		    			AddCompanyItemActivity.this.finish();
            		}
            	}
            } else {
    			Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
    			toast.show();
            }
        }
	}
	
	/**
	 * Wraps cats in an adapter whose rows re-read SETTINGS on each call and apply the same font,
	 * size and colour rules as the form fields.
	 */
	private void setCategories(){
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, cats){
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View view = super.getView(position, convertView, parent);
		        SharedPreferences settings;
		        settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		        
		        if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if(fontFile.exists()){
						if(settings.getString("textfont", null).length() > 4){
							if(UserFunctions.readFilePermission(getApplicationContext())){
								Typeface CF = Typeface.createFromFile(fontFile);
					            ((TextView) view).setTypeface(CF);
							}
						}
					}
		        }
		        
		        // The collapsed view gets a size only for a positive integer, but always gets the
		        // text colour.
		        if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0)
		            ((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
	            
		        ((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		        
		        return view;
		    }
		    
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		         View view = super.getDropDownView(position, convertView, parent);
		         SharedPreferences settings;
			     settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
			     
		         if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if(fontFile.exists()){
						if(settings.getString("textfont", null).length() > 4){
							if(UserFunctions.readFilePermission(getApplicationContext())){
								Typeface CF = Typeface.createFromFile(fontFile);
					            ((TextView) view).setTypeface(CF);
							}
						}
					}
		        }
		        
		        // In drop-down rows the text colour is set only inside this size check, so without
		        // a positive size they keep the layout's colour.
		        if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
		            ((TextView) view).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		            ((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		        }
		        
		         return view;
		    }
		};
	    
	    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
	    spinner.setAdapter(spinnerArrayAdapter);
	}
	
	/**
	 * Submits the form; values are copied in onPreExecute because views may only be read on the UI
	 * thread, not in doInBackground.
	 */
	class AttemptSend extends AsyncTask<String, String, String> {
		String categ, company, street, zip, city, remark, price, mobile, phone, website, email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddCompanyItemActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            // The form is read here on the UI thread. getSelectedItem returns null when the
            // spinner is empty (categories failed to load); the lookup then finds no match.
            Object selected = spinner.getSelectedItem();
            categ = selected != null ? selected.toString() : "";
            company = nameView.getText().toString();
            street = streetView.getText().toString();
            zip = zipView.getText().toString();
            city = cityView.getText().toString();
            remark = infoView.getText().toString();
            price = priceView.getText().toString();
            mobile = mobileView.getText().toString();
            phone = phoneView.getText().toString();
            website = websiteView.getText().toString();
            email = emailView.getText().toString();
        }
 
        /**
         * Sending the new company item
         * */
        @Override
		protected String doInBackground(String... args) {
        	try {
        		HashMap<String, String> user = db.getUserDetails();
        		// Id 0 is sent when no title matches; with duplicate titles the last matching map
        		// wins, since the loop never stops early.
        		String catid = "0";
        		for(int x = 0 ; x < categories.size(); x++){
        			if(categories.get(x).get(categ) != null){
        				catid = categories.get(x).get(categ);
        			}
        		}

        		// Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // username must exist in the user details, as toString is called on it.
                params.add(new BasicNameValuePair("username", user.get("username").toString()));
                params.add(new BasicNameValuePair("company", company));
                params.add(new BasicNameValuePair("street", street));
                params.add(new BasicNameValuePair("zip", zip));
                params.add(new BasicNameValuePair("city", city));
                params.add(new BasicNameValuePair("catid", catid));
                params.add(new BasicNameValuePair("remark", remark));
                params.add(new BasicNameValuePair("price", price));
                params.add(new BasicNameValuePair("mobile", mobile));
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("website", website));
                params.add(new BasicNameValuePair("email", email));
                
                //getting JSON Object
	            JSONParser jsonParser = new JSONParser();
	            // Every field travels as a GET parameter to the add service.
	            JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);

	            if(json != null){
	            	String errorCode = json.getString("ErrorCode");
	            	// ItemId must be in any non-null reply; without it getString throws and the
	            	// task returns null, reported as no connection. The id is kept for SaveImage.
	            	itemid = json.getString("ItemId");
		            return errorCode;
	            }
			} catch(JSONException e){
				e.printStackTrace();
			}
            return null;
        }
        
        @Override
		protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null){
            	// On success with a decoded picture, navigation is left to SaveImage; otherwise
            	// the success toast shows and MainActivity is brought forward with CLEAR_TOP,
            	// removing the screens above it.
            	if(errorCode.equals("0")){
            		if(changephoto){
            			sendMes();
            		} else {
	            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		    			toast.show();
		    			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(intent);
		    			overridePendingTransition(0, 0);
            		}
            	} else if(errorCode.equals("ERR101")){
            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
	    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	    			toast.show();
            	}
            } else {
    			Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
    			toast.show();
            }
        }
	}
	
	/**
	 * Re-checks changephoto and passes the current bitmap; SaveImage returns to MainActivity when
	 * it finishes.
	 */
	public void sendMes(){
		if(changephoto)
			new SaveImage().execute(image);
	}
	
	/**
	 * Uploads the picture under itemid, then navigates to MainActivity whatever the outcome.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
	    boolean failure = false;

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Bitmap doInBackground(Bitmap... b) {
	        if (b[0] == null) return null;
	        Bitmap bitmap = b[0];
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value 50 has no effect; the whole encoding is
	        // buffered in memory before the request is built.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
	        ByteArrayInputStream bs = new ByteArrayInputStream(bos.toByteArray());

	    	HttpClient client = new DefaultHttpClient();
	        HttpPost post = new HttpPost(IMAGE_URL);

	        // Two parts: the item id as a text field and the PNG bytes as a file named image.png.
	        MultipartEntity multi = new MultipartEntity();
	        multi.addPart("itemid", itemid);
	        multi.addPart("file", "image.png", bs);

	        post.setEntity(multi);

	        Log.i("DEBUG", "request " + post.getRequestLine());

	        HttpResponse r = null;
			try {
				// Network failures and error status codes mark the upload as failed.
				r = client.execute(post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A new client is built for each upload, so its connection manager is shut down
				// after every attempt to release its connections.
				client.getConnectionManager().shutdown();
			}
	        if (r != null) Log.i("DEBUG", "response " + r.getStatusLine().toString());
	        failure = r == null || r.getStatusLine().getStatusCode() >= 400;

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
	        
	        // The return value is not used; the outcome travels in failure.
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(final Bitmap bitmap) {
	        super.onPostExecute(bitmap);
	        
	        // Only the message depends on failure; both paths clear back to MainActivity, so after
	        // a failed upload the form is not shown again.
	        Toast toast = Toast.makeText(getApplicationContext(), failure ? "Geen internetverbinding" : getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an empty options menu; the up arrow is
		// still handled in onOptionsItemSelected.
		return true;
	}
}
