/*
 * Lets a signed-in user create an event item with a title, a subtitle, a description, opening
 * times, a price, a category chosen from a server-supplied list, and an optional picture. onCreate
 * runs setGeneral, which reads the SETTINGS preferences and styles the action bar before the
 * layout is set, then setBackground, then AttemptCategories, whose results setCategories binds to
 * the spinner. On send, checkFields gates AttemptSend. AttemptSend maps the spinner title back to
 * a category id, submits the fields and stores the returned itemid. If a new picture was picked,
 * sendMes then starts SaveImage to upload it under that id before returning to MainActivity. Both
 * network tasks reuse the pDialog field, each creating and dismissing its own dialog.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventFacActivity extends Activity{

	/**
	 * Values of these inputs are sent by AttemptSend; checkFields requires only titlename and
	 * subtitle to be non-empty.
	 */
	EditText desc, open, price, titlename, subtitle;
	TextView texttitle;
	Spinner spinner;
	ProgressDialog pDialog;
	DatabaseHandler db;
	ArrayAdapter<String> spinnerArrayAdapter;
	ArrayList<String> cats;
	/**
	 * Filled from the intent extras and sent only with the category request; AttemptSend works
	 * with local variables of the same names instead.
	 */
	String catid = "";
	String catname = "";
	/**
	 * Set from the "ItemId" of a successful add response; SaveImage sends it as the "itemid" part,
	 * so an upload is only meaningful after AttemptSend has succeeded.
	 */
	String itemid;
	
	SharedPreferences settings;
	
	/**
	 * Output file Uri handed to the camera intent, kept here because the camera result may carry
	 * no data Uri.
	 */
	Uri mMakePhotoUri;
	String photostring;
	/**
	 * Last bitmap produced by decodeUri; sendMes uploads it. The delete button leaves it set and
	 * relies on changephoto to stop the upload.
	 */
	Bitmap image;
	ImageView pic;
	TextView textnoimage;
	/**
	 * True only after a picked picture decoded successfully; the delete button resets it.
	 * AttemptSend reads it to choose between uploading and finishing straight away.
	 */
	boolean changephoto;
	String photo;
	
	LinearLayout back;
	public ImageLoader imageLoader; 
	
	/**
	 * Endpoints from UserFunctions: MODIFY_URL takes the add request, CATEGORY_URL lists
	 * categories, and IMAGE_URL receives the multipart picture upload.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddEventItem");
	String CATEGORY_URL = UserFunctions.getWebserviceUrl("GetCategoryNewItem");
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostEdit");
	
	/**
	 * One single-entry map per category, from title to id, appended by AttemptCategories.
	 * AttemptSend scans every map and keeps the last match, so two categories both titled "Lunch"
	 * with ids 3 and 7 resolve to 7.
	 */
	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Read from the "showheader" preference, defaulting to false; it chooses between a coloured
	 * header and a transparent overlay action bar with top padding.
	 */
	Boolean showHeader = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All view setup happens here, after the superclass has initialised the activity.
		setupView();
	}
	
	public void setupView(){
		
		// Must run before setContentView: it calls requestFeature, which Android rejects once
		// content is set, and it assigns settings, which setBackground and the font code below
		// read.
		this.setGeneral();
		setContentView(R.layout.activity_addeventitem);
		this.setBackground();
		setTitle(getResources().getString(R.string.addeventtitle));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//database handler
		db = new DatabaseHandler(getApplicationContext());
		
		spinner = (Spinner) findViewById(R.id.spinner1);
		cats = new ArrayList<String>();
		
		//get extras
		Bundle localBundle = getIntent().getExtras();
		// When extras exist, both keys must be present, because get returns null for a missing key
		// and toString would then throw.
		if(localBundle != null)
		{
			catid = localBundle.get("catid").toString();
			catname = localBundle.get("catname").toString();
		}
		
		// The category list loads asynchronously. The spinner stays empty until it finishes, and
		// pressing send before then sends no category (catid "0") in AttemptSend.
		AttemptCategories categoriesTask = new AttemptCategories();
		categoriesTask.execute();
		
		//find edittexts
		desc = (EditText) findViewById(R.id.desc);
		open = (EditText) findViewById(R.id.open);
		price = (EditText) findViewById(R.id.price);
		titlename = (EditText) findViewById(R.id.title);
		subtitle = (EditText) findViewById(R.id.subtitle);
		texttitle = (TextView) findViewById(R.id.textaddevent);
		texttitle.setText(getResources().getString(R.string.addeventtext));
		
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// checkFields shows its own toast on failure, so an invalid form starts no
				// request.
				if(checkFields())
					new AttemptSend().execute();
			}
		});
		UserFunctions.styleButton(send, getApplicationContext());
		
		new AttemptButtonBackground(send, getApplicationContext()).execute();
		
		pic = (ImageView) findViewById(R.id.pic);
		textnoimage = (TextView) findViewById(R.id.textnoimage);
		photostring = "true";
		
		Button editpic = (Button) findViewById(R.id.editpic);
		editpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The gallery picker is the main chooser entry and the camera is added as an extra
				// initial intent; both report back under request code 1.
				Intent intent1 = new Intent();    
				intent1.setType("image/*");
				intent1.setAction(Intent.ACTION_GET_CONTENT);
		
				Intent i2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				File f = UserFunctions.createImageFile();
		
				// The camera writes its photo to this file; onActivityResult falls back to this
				// Uri when the result intent has no data.
				mMakePhotoUri = Uri.fromFile(f);
				i2.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);

				Intent chooserIntent = Intent.createChooser(intent1, getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { i2 });

				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpic, getApplicationContext());
		
		new AttemptButtonBackground(editpic, getApplicationContext()).execute();
		
		Button delpic = (Button) findViewById(R.id.delpic);
		delpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing changephoto is what keeps AttemptSend from uploading; the old bitmap
				// stays in image.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
			}
		});
		UserFunctions.styleButton(delpic, getApplicationContext());
		
		new AttemptButtonBackground(delpic, getApplicationContext()).execute();
		
		//text fromatting
		desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		open.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		price.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		texttitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		//text size & font
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
			File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			if(fontFile.exists() && settings.getString("textfont", null).length()>4)
				if(UserFunctions.readFilePermission(getApplicationContext())){
				Typeface font = Typeface.createFromFile( fontFile );
				desc.setTypeface(font);
				open.setTypeface(font);
				price.setTypeface(font);
				titlename.setTypeface(font);
				subtitle.setTypeface(font);
				texttitle.setTypeface(font);
			}
		}
		// The size is stored as a string and parsed on each use, so a non-numeric value throws
		// NumberFormatException; only positive values are applied, in scaled pixels.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
			desc.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			open.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			price.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			titlename.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			subtitle.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			texttitle.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
	}
	
	public void setGeneral(){
		// Keeps the soft keyboard closed when the screen opens, even though the first field could
		// take focus.
		this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		// Mode 0 is MODE_PRIVATE; every SETTINGS lookup in this class uses the same preferences.
		settings = getSharedPreferences("SETTINGS",0);
		showHeader = settings.getBoolean("showheader", false);
		
		if(showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else{
		    // Without a header, the overlay style and feature let the content extend under a fully
		    // transparent action bar; setBackground then pads the content down.
		    getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//database handler
		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	public void setBackground(){
		//set color background
		ScrollView scrollview = (ScrollView) findViewById(R.id.scroll);
		// The theme background colour is set first and replaced with R.color.trans when a
		// background image is configured, so the image on the back layout shows through.
		scrollview.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		//download and set background image
		back = (LinearLayout)findViewById( R.id.back);
		// The "generalbackgroundimage" key must exist, or getString returns null and equals
		// throws; an empty string means no image. The thread-pool executor lets the download run
		// alongside the other tasks instead of queuing behind them.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			scrollview.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if(!showHeader){
			 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			 Display display = wm.getDefaultDisplay();
			 Point size = new Point();
			 display.getSize(size);
			 int height = size.y;
		
			// Top padding is screen height divided by "heightheader": for example 1920 / 10 gives
			// 192 pixels. The preference must be non-zero, since integer division by 0 throws
			// ArithmeticException.
			scrollview.setPadding(0,height/settings.getInt("heightheader", 0),0,0);
		}
	}
	
	/**
	 * Downloads the configured background image on a worker thread and sets it on the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;
        
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Drawable doInBackground(String... params) {
			String URL = getSharedPreferences("SETTINGS",0).getString("generalbackgroundimage", null);
		      Drawable d = null;
			try {
				d = UserFunctions.drawableFromUrl(URL);
			} catch (IOException e) {
				// On a download error the result is null, and onPostExecute then sets a null
				// background, which leaves the layout without an image.
				return null;
			}
			return d;
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	            back.setBackgroundDrawable(result);
	        } else {
	            back.setBackground(result);
	        }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar shows only the home arrow, which
		// onOptionsItemSelected handles.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// Request code 1 matches the chooser started by the edit-picture button; cancelled picks
		// are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) 
		{
			Uri uri;

			// A gallery pick returns its content Uri in the intent data. The camera writes to
			// mMakePhotoUri and may return no intent or one without data, so that Uri is used instead.
			if (returnedIntent != null && returnedIntent.getData() != null) 
			{
				uri = returnedIntent.getData();
			}
			else
			{
				uri =  mMakePhotoUri;
			}

			if (uri != null) {
				try {
					// Set after decoding, so a FileNotFoundException leaves changephoto as it was
					// while the old picture stays shown.
					pic.setImageBitmap(decodeUri(uri));
					changephoto = true;
					textnoimage.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes a picture in two passes: a bounds-only pass reads its size, then a full decode uses
	 * a power-of-two sample size. Halving continues while both halves stay at least 100 pixels;
	 * for 1000x800 the steps go 500x400, 250x200 and 125x100, giving scale 8. Unknown sizes (-1)
	 * stop the loop at scale 1.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds pass consumes it; openInputStream throws
		// FileNotFoundException to the caller.
		InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(boundsStream, null, o);
		UserFunctions.closeStream(boundsStream);

		// The new size we want to scale to
		final int REQUIRED_DIMENSION = 100;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true) {
			if (width_tmp/2 < REQUIRED_DIMENSION || height_tmp/2 < REQUIRED_DIMENSION) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream imageStream = getContentResolver().openInputStream(selectedImage);
		// Stored in the field as well as returned, so the uploaded bitmap is exactly the one
		// shown. BitmapFactory returns null for undecodable data, and SaveImage then returns
		// without a request.
		image = BitmapFactory.decodeStream(imageStream, null, o2);
		UserFunctions.closeStream(imageStream);

		return image;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow closes this screen without a transition animation.
				this.finish();
				this.overridePendingTransition(0, 0);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public boolean checkFields()
	{
		// Only emptiness is checked, so whitespace passes; both required fields share the same
		// message.
		if(titlename.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		}
		else if(subtitle.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Fetches the category list for the current user and language, fills cats and categories on
	 * the worker thread, and binds the spinner only on success.
	 */
	class AttemptCategories extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddEventFacActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> userdetails = db.getUserDetails();
			String error = null;
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("userid", userdetails.get("id")));
				// userdetails must contain "id" and "lang"; a missing "lang" makes toString throw
				// outside the JSONException handler.
				params.add(new BasicNameValuePair("lang", userdetails.get("lang").toString()));
				
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(CATEGORY_URL, "GET", params);
				if(json!=null){
					// "Cats" is read as a string and reparsed as an array; any JSON error makes
					// the task return null, which shows the connection-error toast.
					JSONArray cateslist = new JSONArray(json.getString("Cats"));
					
					cats.clear();
					// cats is rebuilt here and bound to an adapter only in onPostExecute on the UI
					// thread, so the spinner never sees a half-filled list.
					cats = new ArrayList<String>();
					
					for(int i = 0; i < cateslist.length(); i++){
						HashMap<String, String> maps = new HashMap<String, String>();
						
						JSONObject c = cateslist.getJSONObject(i);
						
						//add to spinner
						maps.put(c.getString("Title"), c.getString("Catid"));
						categories.add(maps);
						cats.add(c.get("Title").toString());
					}
					
					// Read after the list, so an error response must still carry "Cats" or parsing
					// throws and the result becomes null.
					error = json.getString("ErrorCode");
				}
				return error;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			
			// "0" binds the spinner, ERR101 only warns, ERR601 warns and closes the screen, other
			// codes are ignored, and a null result means no usable response.
			if(result != null)
			{
				if(result.equals("0")){
					setCategories();
				}else{
					if(result.equals("ERR101")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
					if(result.equals("ERR601")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR601), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
						AddEventFacActivity.this.finish();
					}
				}
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}
	
	private void setCategories()
	{
		// Both views restyle each item from SETTINGS on every call: font and size as in setupView,
		// plus text colour in the closed spinner view.
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, cats) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				SharedPreferences settings = getSharedPreferences("SETTINGS",0);
				
				//text font
				if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if(fontFile.exists() && settings.getString("textfont", null).length()>4)
						if(UserFunctions.readFilePermission(getApplicationContext())){
						Typeface font = Typeface.createFromFile( fontFile );
						((TextView) v).setTypeface(font);
					}
				}
				
				//text font size
				if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
					((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				
				((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				
				return v;

			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);

				SharedPreferences settings = getSharedPreferences("SETTINGS",0);
				
				//text font
				if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
					File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
					if(fontFile.exists() && settings.getString("textfont", null).length()>4)
						if(UserFunctions.readFilePermission(getApplicationContext())){
						Typeface font = Typeface.createFromFile( fontFile );
						((TextView) v).setTypeface(font);
					}
				}

				//text font size
				if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
					((TextView) v).setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
				}
				
				return v;

			}
		};
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown); // The drop down vieww
		spinner.setAdapter(spinnerArrayAdapter);
	}
	
	class AttemptSend extends AsyncTask<String, String, String> {
		
		/**
		 * Captured in onPreExecute on the UI thread; it stays empty when the spinner has no items,
		 * and doInBackground then sends catid "0".
		 */
		String selectedCat = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Object selected = spinner.getSelectedItem();
			if (selected != null)
				selectedCat = selected.toString();
			pDialog = new ProgressDialog(AddEventFacActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String error = null;
			
			try {
				HashMap<String, String> userdetails = db.getUserDetails();
				
				// The spinner selection is read in onPreExecute. When the spinner has no items,
				// it stays empty.
				String catname = selectedCat;
				String catid = "0";
				// Lookup is by title text, so the id depends on titles matching the server's
				// "Title" values exactly.
				for(int i = 0; i<categories.size();i++){
					String id = categories.get(i).get(catname);
					if(id!=null){
						catid = id;
					}
				}
				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// userdetails must contain "username"; its absence throws outside the
				// JSONException handler.
				params.add(new BasicNameValuePair("username", userdetails.get("username").toString()));
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("title", titlename.getText().toString()));
				params.add(new BasicNameValuePair("subtitle", subtitle.getText().toString()));
				params.add(new BasicNameValuePair("desc", desc.getText().toString()));			
				params.add(new BasicNameValuePair("open", open.getText().toString()));			
				params.add(new BasicNameValuePair("price", price.getText().toString()));			

				JSONParser jsonParser = new JSONParser();
				// All form fields go as parameters of a GET request.
				JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
				
				if(json!=null){
					error = json.getString("ErrorCode");
					// A parsed response must contain "ItemId" as well as "ErrorCode", or the
					// JSONException path returns null.
					itemid = json.getString("ItemId");
				}
				return error;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			
			if(result != null)
			{
				// On "0", a picked picture is uploaded first; otherwise the success toast shows
				// and MainActivity is brought forward with CLEAR_TOP, finishing the activities
				// above it. Codes other than ERR101 show nothing.
				if(result.equals("0"))
				{
					if(changephoto){
						sendMes();
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
						
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
						overridePendingTransition(0,0);
					}
				}else if(result.equals("ERR101"))
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
		}
	}
	
	// ASYNC TASKS ---------------------------------------------------------------//
	
	// Uploads the selected image for the newly added item
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... param) {

			// A null bitmap skips the request; failed stays false, so onPostExecute shows the
			// success message.
			if(param[0] == null){
				return null;
			}

			Bitmap bitmapImage = param[0];

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 50.
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
			InputStream in = new ByteArrayInputStream(stream.toByteArray());

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(IMAGE_URL);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("itemid", itemid);
			// The picture goes as a "file" part named image.png next to the item id in one
			// multipart POST.
			entity.addPart("file", "image.png",in);
			post.setEntity(entity);
			Log.i("DEBUG", "request " + post.getRequestLine());
			HttpResponse response = null;
			try {
				response = httpClient.execute(post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An upload failure is told in onPostExecute instead of the success message; the item
			// itself is saved already.
			if (response != null) {
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			}
			// No response or any status other than 200 counts as a failure.
			failed = response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK;
			// Shutting down the connection manager releases this one-off client's connections.
			httpClient.getConnectionManager().shutdown();

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The returned value is unused; onPostExecute reads only failed.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// Whether the upload fails or succeeds, the screen returns to MainActivity; only the
			// message differs.
			Toast toast = Toast.makeText(getApplicationContext(), failed ? "Geen internetverbinding" : getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
			overridePendingTransition(0,0);
		}
	}
	
	public void sendMes(){
		// Rechecks changephoto so a deleted picture is not uploaded even though image still holds
		// it.
		if(changephoto)
			new SaveImage().execute(image);
	}
}
