/*
 * Lets the user create an event with a title, subtitle, description, start and end date and time,
 * repeat choice, category and optional picture, and sends it to a web service. On creation,
 * AttemptCategories fetches the categories for the passed catid and setCategories fills the
 * category spinner. The static picker fragments write into the activity's date and time fields and
 * adjust the other end of the range. The send button runs checkFields and then AttemptSend. When
 * the server answers with ErrorCode "0" and a picture was chosen, SaveImage uploads it under the
 * returned itemid before the user is offered a message about the event. The async tasks share
 * pDialog, cats, categories, itemid, image and changephoto.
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
import android.graphics.Bitmap.CompressFormat;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import nl.daldeto.dinerapp.library.MultipartEntity;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventActivity extends Activity{

	// Progress Dialog
	ProgressDialog pDialog;

	public ImageLoader imageLoader; 
	ImageView pic;
	TextView textnoimage;
	/**
	 * Bitmap last produced by decodeUri; SaveImage uploads this one when changephoto is true.
	 */
	Bitmap image;
	EditText desc, titlename, subtitle;
	LinearLayout back;
	/**
	 * The static picker fragments reach these fields through their activity.
	 */
	EditText datestart, timestart, dateend, timeend;
	DatabaseHandler db;
	/**
	 * Filled in setGeneral, so setGeneral has to run before setBackground, which reads it.
	 */
	SharedPreferences settings;;

	/**
	 * First holds the repeat-choice adapter set on spinner2, then setCategories replaces it with
	 * the category adapter for spinner; spinner2 keeps the adapter it was given.
	 */
	ArrayAdapter<String> spinnerArrayAdapter;
	Spinner spinner, spinner2;

	/**
	 * Category titles in server order, filled on the background thread by AttemptCategories and
	 * shown through setCategories.
	 */
	ArrayList<String> cats;
	/**
	 * catid and catname come from the intent extras and stay empty strings when there are none;
	 * catid is sent to the category service, and itemid is set by AttemptSend from the server
	 * reply.
	 */
	String catid = "", catname = "", itemid;

	/**
	 * All three endpoints are resolved through UserFunctions.getWebserviceUrl when the activity
	 * instance is built.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddEvent");
	String CATEGORY_URL = UserFunctions.getWebserviceUrl("GetCategoryNewItem");
	String IMAGE_URL = UserFunctions.getWebserviceUrl("PostEdit");

	String photo, photostring;
	/**
	 * File Uri handed to the camera intent; onActivityResult falls back to it when the result
	 * carries no data.
	 */
	Uri mMakePhotoUri;
	/**
	 * True only after a picked image decoded into the preview; the delete button clears it.
	 * AttemptSend checks it to decide whether SaveImage runs.
	 */
	boolean changephoto;
	TextView texttitle;
	
	/**
	 * Position chosen in the repeat spinner, sent to the server as the "repeat" value.
	 */
	int weekid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup happens here, after super.onCreate, including the requestFeature call
		// inside setGeneral.
		setupView();
	}

	/**
	 * One single-entry map per category, from title to Catid. AttemptSend looks up the selected
	 * title in every map, and the last match wins. Each AttemptCategories run appends to this
	 * list.
	 */
	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();

	public void setupView(){

		// setGeneral runs before setContentView because Window.requestFeature must be called
		// before content is set.
		setGeneral();

		setContentView(R.layout.activity_addevent);
		// setBackground looks up views, so it has to follow setContentView.
		setBackground();

		setTitle(getResources().getString(R.string.addeventtitle));

		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);

		// The repeat spinner lists R.array.weeks, and each row gets the user's font settings from
		// the SETTINGS preferences.
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner, getResources().getStringArray(R.array.weeks)){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Call super class
				View view = super.getView(position, convertView, parent);

				// A custom typeface is applied only when "textfont" is non-empty, the file exists
				// under /sdcard/Fonts, the name is longer than four characters and UserFunctions
				// grants read permission.
				SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
				if (prefs.contains("textfont")){
					if (!prefs.getString("textfont", null).equals("")){
						File fontfile = new File("/sdcard/Fonts/"+ prefs.getString("textfont", null));
						if(fontfile.exists())
						{
							if (prefs.getString("textfont", null).length()>4 &&
									UserFunctions.readFilePermission(getApplicationContext())){
								Typeface font = Typeface.createFromFile(fontfile);
								TextView v = (TextView) view;
								v.setTypeface(font);
							}
						}
					}
				}
				if (prefs.contains("textfontsize")){
					// "textfontsize" is parsed as an integer and only positive values are used.
					// setTextSize(float) reads them as scaled pixels, so "18" gives 18sp.
					if (Integer.parseInt(prefs.getString("textfontsize", null)) > 0){
						((TextView) view).setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
					}
				}
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));				

				return view;
			}

			// Drop-down rows get the same font and size as the closed view, but not the text
			// colour.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
				if (prefs.contains("textfont")){
					if (!prefs.getString("textfont", null).equals("")){
						File fontfile = new File("/sdcard/Fonts/"+ prefs.getString("textfont", null));
						if(fontfile.exists())
						{
							if (prefs.getString("textfont", null).length()>4 &&
									UserFunctions.readFilePermission(getApplicationContext())){
								Typeface font = Typeface.createFromFile(fontfile);
								TextView v = (TextView) view;
								v.setTypeface(font);
							}
						}
					}
				}
				if (prefs.contains("textfontsize")){
					if (Integer.parseInt(prefs.getString("textfontsize", null)) > 0){
						((TextView) view).setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
					}
				}
				return view;
			}
		};
		// Drop-down rows use R.layout.spinner_dropdown, while the closed spinner uses
		// R.layout.spinner.
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner2.setAdapter(spinnerArrayAdapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				// The index in R.array.weeks is stored as is, so the first entry sends repeat "0".
				weekid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		cats = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When extras exist, both "catid" and "catname" must be present, because toString is
			// called on each value.
			catid = extras.get("catid").toString();
			catname = extras.get("catname").toString();
		}

		// The category request starts before the rest of the form is built; its progress dialog
		// covers the screen while it runs.
		AttemptCategories lc = new AttemptCategories();
		lc.execute();

		desc = (EditText) findViewById(R.id.desc);
		titlename = (EditText) findViewById(R.id.title);
		subtitle = (EditText) findViewById(R.id.subtitle);
		datestart = (EditText) findViewById(R.id.editText1a);
		timestart = (EditText) findViewById(R.id.editText2a);
		dateend = (EditText) findViewById(R.id.editText1b);
		timeend = (EditText) findViewById(R.id.editText2b);
		texttitle = (TextView) findViewById(R.id.textaddevent);
		texttitle.setText(getResources().getString(R.string.addeventtext));


		TextView text;
		text = (TextView) findViewById(R.id.textView1a);
		TextView text1b = (TextView) findViewById(R.id.textView1b);
		TextView text2a = (TextView) findViewById(R.id.textView2a);
		TextView text2b = (TextView) findViewById(R.id.textView2b);
		TextView text3 = (TextView) findViewById(R.id.repeat);

		desc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		titlename.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		datestart.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		timestart.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		dateend.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		timeend.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		texttitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text1b.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text2a.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text2b.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		text3.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		Button bt = (Button)findViewById(R.id.send);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless the title and subtitle are filled in.
				if(checkFields()){
					AttemptSend ct = new AttemptSend();
					ct.execute();
				}

			}
		});
		
		UserFunctions.styleButton(bt, getApplicationContext());
		// The button background is loaded asynchronously by AttemptButtonBackground after the
		// button has been styled.
		new AttemptButtonBackground(bt, getApplicationContext()).execute();

		datestart.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The picker opens on the press itself. Returning false lets the EditText still
				// receive the touch.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DialogFragment newFragment = new DatePickerFragment1();
					newFragment.show(getFragmentManager(), "datePicker");				
					return false;
				}
				return false;
			}
		});

		dateend.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DialogFragment newFragment = new DatePickerFragment2();
					newFragment.show(getFragmentManager(), "datePicker");				
					return false;
				}
				return false;
			}
		});
		
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy"); 
		final Calendar c = Calendar.getInstance(); 
		// Both dates start as today in dd-MM-yyyy, the same pattern the picker fragments parse
		// when they compare the two dates.
		datestart.setText(df.format(c.getTime())); 
		dateend.setText(df.format(c.getTime())); 

		timestart.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DialogFragment newFragment = new TimePickerFragment1();
					newFragment.show(getFragmentManager(), "timepicker");				
					return false;
				}
				return false;
			}
		});
		
		
		timeend.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DialogFragment newFragment = new TimePickerFragment2();
					newFragment.show(getFragmentManager(), "timepicker");				
					return false;
				}
				return false;
			}
		});
		
		// Times start at the current hour with the minutes zeroed, so at 14:37 both fields read
		// "14:00".
		DateFormat df2 = new SimpleDateFormat("HH:00"); 
		Calendar c2 = Calendar.getInstance(); 
		timestart.setText(df2.format(c2.getTime())); 
		timeend.setText(df2.format(c2.getTime())); 

		pic = (ImageView)findViewById(R.id.pic);
		textnoimage = (TextView)findViewById(R.id.textnoimage);

		photostring = "true";
		// The picture button offers a chooser. Its main intent picks any image and its extra
		// initial intent is a camera capture into a new file from UserFunctions.createImageFile.
		// Request code 1 is matched in onActivityResult.
		Button editpic = (Button)findViewById(R.id.editpic);
		editpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				
				Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = UserFunctions.createImageFile();
				mMakePhotoUri = Uri.fromFile(photoFile);
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
				
				Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.selectpic));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intentPhoto });
				
				startActivityForResult(chooserIntent, 1);
			}
		});
		UserFunctions.styleButton(editpic, getApplicationContext());
		new AttemptButtonBackground(editpic, getApplicationContext()).execute();

		Button delpic = (Button)findViewById(R.id.delpic);
		delpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the picture clears the preview and changephoto, so a later send skips
				// the upload. The image field keeps its last bitmap but is no longer sent.
				pic.setImageDrawable(null);
				textnoimage.setVisibility(View.VISIBLE);
				photostring = "false";
				changephoto = false;
			}
		});
		
		UserFunctions.styleButton(delpic, getApplicationContext());
		new AttemptButtonBackground(delpic, getApplicationContext()).execute();

	}


	/**
	 * Hides the soft keyboard, applies header colours or a transparent overlay action bar
	 * depending on "showheader", and creates the DatabaseHandler that the tasks read user details
	 * from.
	 */
	public void setGeneral(){
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		settings = getSharedPreferences("SETTINGS", 0);

		showHeader = settings.getBoolean("showheader", false);
		if (showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}else{
			getTheme().applyStyle(R.style.ConOver, true);
			
			// The overlay feature must be requested before setContentView, which is why setupView
			// calls this first.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}		
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());

	}

	public void setBackground(){
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

		back = (LinearLayout)findViewById(R.id.back);

		// Expects "generalbackgroundimage" to be stored. A non-empty value makes the scroll view
		// transparent and loads the image into the back layout.
		if (!settings.getString("generalbackgroundimage", null).equals("")){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));

			// Uses the thread pool executor so the download can run alongside the category request
			// instead of waiting behind it on the default serial executor.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		
		if (!showHeader){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			int heightheader = settings.getInt("heightheader", 0);

			// The stored "heightheader" divides the screen height. For example, a 1920 px tall
			// display with heightheader 10 gets 192 px of top padding to clear the overlaid action
			// bar.
			scroll.setPadding(0, size.y/heightheader, 0, 0);	
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chooser started by the picture button uses request code 1. A cancelled pick
		// leaves the preview and changephoto as they were.
		if (requestCode == 1){
			if(resultCode == RESULT_OK){  
				Uri selectedImage = null;
				// A gallery pick returns its Uri in data. A camera capture with EXTRA_OUTPUT may
				// return no data, so the Uri prepared before launch is used instead.
				if (data != null && data.getData() != null){
					selectedImage = data.getData();
				} else{
					selectedImage = mMakePhotoUri;
				}
				// A Uri that cannot be opened throws FileNotFoundException. That case is only
				// logged, and the preview stays unchanged.
				if (selectedImage != null){
					try {
						pic.setImageBitmap(decodeUri(selectedImage));
						changephoto = true;
						textnoimage.setVisibility(View.GONE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Reads the image twice, because the first stream is used up by the bounds-only pass. The
	 * sample size doubles while both halved sides stay at least 100 px. A 1600x1200 image goes to
	 * 800x600, 400x300 and then 200x150; halving again would give 75, so the scale is 8.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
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
		InputStream in2 = getContentResolver().openInputStream(selectedImage);
		try {
			// The decoded bitmap is also stored in the image field, so SaveImage uploads exactly
			// what the preview shows.
			image = BitmapFactory.decodeStream(in2, null, o2);
		} finally {
			UserFunctions.closeStream(in2);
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
		// The home arrow closes the screen with no transition animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the action bar shows no menu entries.
		return true;
	}


	/**
	 * Picker for the end time. It opens on the hour two hours from now, with minute 0 in 24-hour
	 * mode, and then keeps the range consistent with the start.
	 */
	public static class TimePickerFragment2 extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Default to two hours from now
			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 2);
			int hour = c.get(Calendar.HOUR_OF_DAY);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, 0, true);
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			AddEventActivity a = (AddEventActivity) getActivity();
			// Do something with the time chosen by the user
			String timeText;
			// Minutes are zero-padded but hours are not, so hour 9 and minute 5 become "9:05".
			if (minute < 10){
				timeText = hourOfDay + ":0" + minute;
			}else{
				timeText = hourOfDay + ":" + minute;
			}
				
			a.timeend.setText(timeText);
			
			String[] tistart = a.timestart.getText().toString().split(":");
			String[] tiend = a.timeend.getText().toString().split(":");

			// Only the hour parts are compared, so 10:15 and 10:45 count as the same hour.
			Integer hstart = Integer.parseInt(tistart[0]);		
			Integer hend = Integer.parseInt(tiend[0]);

			// When the end date is not after the start date, keeps the end after the start,
			// comparing whole hours only. An end at hour 0 is read
			// as midnight of the next day, so the end date moves forward one day. Otherwise the
			// start is pulled back to one hour before the end, for example an end of 10 gives a
			// start of "9:00".
			if (hstart >= hend && endNotAfterStartDate()){
				if (hend == 0){
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
					Date convertedDate;
					try {
						convertedDate = format.parse(a.dateend.getText().toString());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(convertedDate);
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						a.dateend.setText(format.format(calendar.getTime()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else{
					a.timestart.setText((hend-1)+":00");
				}
			}
		}

		/**
		 * Returns true when the end date is the same as or earlier than the start date. It also
		 * returns true when either date fails to parse, so the hour adjustment still applies.
		 */
		private boolean endNotAfterStartDate() {
			AddEventActivity a = (AddEventActivity) getActivity();
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			try {
				return !format.parse(a.dateend.getText().toString()).after(format.parse(a.datestart.getText().toString()));
			} catch (ParseException e) {
				return true;
			}
		}
	}


	/**
	 * Picker for the start time, opening one hour from now. It only writes timestart and does not
	 * adjust the end.
	 */
	public static class TimePickerFragment1 extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Default to one hour from now
			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 1);
			int hour = c.get(Calendar.HOUR_OF_DAY);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, 0, true);
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			AddEventActivity a = (AddEventActivity) getActivity();
			// Do something with the time chosen by the user
			String timeText;
			if (minute < 10){
				timeText = hourOfDay + ":0" + minute;
			}else{
				timeText = hourOfDay + ":" + minute;
			}

			a.timestart.setText(timeText);
			
			String[] tistart = a.timestart.getText().toString().split(":");
			String[] tiend = a.timeend.getText().toString().split(":");
		}
	}

	/**
	 * Picker for the end date. It opens on today, but its minimum is the parsed start date, so an
	 * end before the start cannot be chosen. When the start does not parse, no minimum is set.
	 */
	public static class DatePickerFragment2 extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datedialog = new DatePickerDialog(getActivity(), this, year, month, day);
			DatePicker datePicker = datedialog.getDatePicker();
			AddEventActivity a = (AddEventActivity) getActivity();
			
			Date mindate;
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			try {
				mindate = format.parse(a.datestart.getText().toString());
				c.setTime(mindate);
				datePicker.setMinDate(c.getTimeInMillis());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			return datedialog;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			AddEventActivity a = (AddEventActivity) getActivity();
			// Do something with the date chosen by the user
			String inDate = day + "-" + (month+1) + "-" + year;

			a.dateend.setText(inDate);			
		}
	}

	/**
	 * Picker for the start date. The minimum is the current moment, so days before today cannot be
	 * chosen.
	 */
	public static class DatePickerFragment1 extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datedialog = new DatePickerDialog(getActivity(), this, year, month, day);
			datedialog.getDatePicker().setMinDate(c.getTimeInMillis());
			
			return datedialog;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			AddEventActivity a = (AddEventActivity) getActivity();
			// Do something with the date chosen by the user
			String inDate = day + "-" + (month+1) + "-" + year;

			a.datestart.setText(inDate);
			
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			Date convertedDate, convertedDate2;
			try {
				convertedDate = format.parse(a.dateend.getText().toString());
				convertedDate2 = format.parse(a.datestart.getText().toString());
				// When the new start is on or after the end, the end is set to the start date and
				// rewritten in padded dd-MM-yyyy form.
				if (convertedDate2.compareTo(convertedDate) >= 0){
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(convertedDate2);
					a.dateend.setText(format.format(calendar.getTime()));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwritten from preferences in setGeneral before setBackground reads it.
	 */
	Boolean showHeader = true;

	/**
	 * Loads the categories. It sends catid, userid and lang as a GET request, expects "Cats" to
	 * hold a JSON array string whose entries have Title and Catid, and returns ErrorCode, or null
	 * when there is no reply or the JSON does not parse.
	 */
	class AttemptCategories extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares pDialog with AttemptSend; each task creates its own dialog before showing it.
			pDialog = new ProgressDialog(AddEventActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			HashMap<String, String> user = db.getUserDetails();
			String success = null;
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("userid", user.get("id")));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
				// fetching the categories by making HTTP request
				JSONObject json = new JSONParser().makeHttpRequest(
						CATEGORY_URL, "GET", params);

				if (json != null){
					JSONArray jsoncats = new JSONArray(json.getString("Cats"));

					cats.clear();
					cats = new ArrayList<String>();

					for (int j = 0; j < jsoncats.length(); j++){
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject c = jsoncats.getJSONObject(j);
						// Each category adds a title-to-id map for the later lookup and its title
						// to the spinner list, in the same order.
						map.put(c.getString("Title"), c.getString("Catid"));
						categories.add(map);

						cats.add(c.get("Title").toString());
					}

					// ErrorCode is read after the loop, so a malformed entry ends the task with
					// null instead.
					success = json.getString("ErrorCode");
				}

				return success;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){
				if (errorCode.equals("0")){
					setCategories();
				}else{
					if (errorCode.equals("ERR101")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}

					if (errorCode.equals("ERR601")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR601), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
						finish();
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
	 * Builds the category adapter over cats and applies the same font rules as the repeat spinner.
	 * It must run on the UI thread after AttemptCategories has filled cats.
	 */
	private void setCategories(){
		spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner, cats) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Call super class
				View view = super.getView(position, convertView, parent);

				SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
				if (prefs.contains("textfont")){
					if (!prefs.getString("textfont", null).equals("")){
						File fontfile = new File("/sdcard/Fonts/"+ prefs.getString("textfont", null));
						if(fontfile.exists())
						{
							if (prefs.getString("textfont", null).length()>4 &&
									UserFunctions.readFilePermission(getApplicationContext())){
								Typeface font = Typeface.createFromFile(fontfile);
								TextView v = (TextView) view;
								v.setTypeface(font);
							}
						}
					}
				}
				if (prefs.contains("textfontsize")){
					if (Integer.parseInt(prefs.getString("textfontsize", null)) > 0){
						((TextView) view).setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
					}
				}
				((TextView) view).setTextColor(UserFunctions.getTextColor(getApplicationContext()));				

				return view;
			}

			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);

				SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
				if (prefs.contains("textfont")){
					if (!prefs.getString("textfont", null).equals("")){
						File fontfile = new File("/sdcard/Fonts/"+ prefs.getString("textfont", null));
						if(fontfile.exists())
						{
							if (prefs.getString("textfont", null).length()>4 &&
									UserFunctions.readFilePermission(getApplicationContext())){
								Typeface font = Typeface.createFromFile(fontfile);
								TextView v = (TextView) view;
								v.setTypeface(font);
							}
						}
					}
				}
				if (prefs.contains("textfontsize")){
					if (Integer.parseInt(prefs.getString("textfontsize", null)) > 0){
						((TextView) view).setTextSize(Integer.parseInt(prefs.getString("textfontsize", null)));
					}
				}
				
				return view;
			}
		};
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Downloads the general background image named in preferences. An IOException yields null,
	 * which removes the back layout's background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable>{


		boolean failure = false;

		protected Drawable doInBackground(String... params) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String backgroundurl = settings.getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(backgroundurl);
			} catch (IOException e) {
				return null;
			}
		}
		protected void onPostExecute(Drawable image) {
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				back.setBackgroundDrawable(image);    
			}else{
				back.setBackground(image); 
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}


	/**
	 * Background Async Task to Send data Attempt
	 * */
	class AttemptSend extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddEventActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending data
		 * */

		protected String doInBackground(String... args) {

			try {

				String success = null;
				HashMap<String, String> user = db.getUserDetails();
				String datestarttext = datestart.getText().toString();
				String dateTimeStart;
				// An empty time field falls back to midnight, so a start date with no time is sent
				// with " 00:00" appended.
				if (timestart.getText().toString().equals("")){
					dateTimeStart = datestarttext + " 00:00"; 
				}else{
					dateTimeStart = datestarttext + " " +timestart.getText().toString(); 
				}
				String datetextend = dateend.getText().toString();
				String dateTimeEnd;
				if (timeend.getText().toString().equals("")){
					dateTimeEnd = datetextend + " 00:00"; 
				}else{
					dateTimeEnd = datetextend + " " +timeend.getText().toString(); 
				}				

				// Before the categories have loaded nothing is selected, and no category matches.
				Object selected = spinner.getSelectedItem();
				String catspin = selected != null ? selected.toString() : "";

				// Stays "0" when no category title matches the selected spinner item.
				String catidstring = "0";
				for (int j = 0; j < categories.size(); j++){					
					String catidfind = categories.get(j).get(catspin);
					if (catidfind != null){
						catidstring = catidfind;
					}
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("catid", catidstring));
				params.add(new BasicNameValuePair("title", titlename.getText().toString()));
				params.add(new BasicNameValuePair("subtitle", subtitle.getText().toString()));
				params.add(new BasicNameValuePair("start", dateTimeStart));
				params.add(new BasicNameValuePair("end", dateTimeEnd));
				params.add(new BasicNameValuePair("desc", desc.getText().toString()));
				// The repeat value is the spinner index turned into text, such as "2".
				params.add(new BasicNameValuePair("repeat", "" + weekid));

				// sending the event by making HTTP request
				JSONObject json = new JSONParser().makeHttpRequest(
						MODIFY_URL, "GET", params);

				if (json != null ){

					success = json.getString("ErrorCode");
					// itemid is what SaveImage attaches the picture to. A reply without "ItemId"
					// throws here, and the task returns null.
					itemid = json.getString("ItemId");

				}

				return success;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/

		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			if (errorCode != null){
				if (errorCode.equals("0")){
					HashMap<String, String> user = db.getUserDetails();
					
					ListActivity.add = true;
					ListCalendarActivity.add = true;

					if (changephoto){
						sendMes();
					}else{
						// The user's "sendmessage" detail decides between offering a message and a
						// plain success toast. The detail must be present, because equals is
						// called on it.
						if (user.get("sendmessage").equals("true")){
							AlertDialog.Builder Builder = new AlertDialog.Builder(AddEventActivity.this);
							Builder.setTitle(getResources().getString(R.string.info));
							Builder.setMessage(getResources().getString(R.string.addeventsucces) + ".\n\n" + getResources().getString(R.string.sendmessagenow));
							Builder.setPositiveButton(R.string.sendmes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									Intent message = new Intent(getApplicationContext(), MessageSendActivity.class);
									message.putExtra("pos", 0);
									message.putExtra("type", 0);
									message.putExtra("subject", titlename.getText().toString() + ", " + subtitle.getText().toString());
									// The message body depends on the range: one date and one time
									// give a single starting time, one date gives a time span, two
									// dates with equal times give a date span at one time, and
									// otherwise both spans are given. The description follows
									// after a blank line.
									if (datestart.getText().toString().equals(dateend.getText().toString())){
										if (timestart.getText().toString().equals(timeend.getText().toString())){
											message.putExtra("message", "Vanaf " + timestart.getText().toString() + "\n\n" + desc.getText().toString());
										}else{
											message.putExtra("message", "Van " + timestart.getText().toString() + " tot " + timeend.getText().toString() + "\n\n" + desc.getText().toString());
										}
									}else{
										if (timestart.getText().toString().equals(timeend.getText().toString())){
											message.putExtra("message", "Van " + datestart.getText().toString() + " tot " + dateend.getText().toString() + " om " + timestart.getText().toString() + "\n\n" + desc.getText().toString());
										}else{
											message.putExtra("message", "Van " + datestart.getText().toString() + " tot " + dateend.getText().toString() + " tussen " + timestart.getText().toString() + " en " + timeend.getText().toString() + "\n\n" + desc.getText().toString());
										}
									}
									// The activity finishes before starting MessageSendActivity,
									// so going back from there does not return to this form.
									finish();
									startActivity(message);
									overridePendingTransition(0, 0);
								}
							});
							Builder.setIcon(android.R.drawable.ic_dialog_alert);
							Builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent main = new Intent(getApplicationContext(), MainActivity.class);
									// CLEAR_TOP returns to an existing MainActivity and closes the
									// activities above it, including this one.
									main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
									overridePendingTransition(0, 0);
								}
							});
							Builder.show();
						}else{
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
							finish();
							overridePendingTransition(0, 0);
						}
					}
				} else{
					if (errorCode.equals("ERR101")){
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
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
	 * Only the title and subtitle are required; both failures show the same empty-fields toast.
	 * The description, dates and times are not checked.
	 */
	public boolean checkFields(){
		if (titlename.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}else if (subtitle.getText().toString().equals("")){
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Called after the event is saved, because the upload needs the itemid from that reply.
	 */
	public void sendMes(){
		if (changephoto){
			new SaveImage().execute(image);
		}
	}

	/**
	 * Uploads the chosen picture as a multipart POST with the itemid and a PNG file part. It
	 * records failure when no response arrives or the status is not 200, and then shows the same
	 * follow-up as AttemptSend.
	 */
	private class SaveImage extends AsyncTask<Bitmap, Void, Bitmap> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 

		}

		@Override
		protected Bitmap doInBackground(Bitmap... args) {        
			// With no bitmap the upload is skipped and failed stays false, so the follow-up runs
			// as after a success.
			if (args[0] == null){
				return null;
			}
			Bitmap bitmapFinal = args[0];

			// convert bitmap to InputStream
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 50 has no effect on the bytes sent.
			bitmapFinal.compress(CompressFormat.PNG, 50, bos);
			final ByteArrayInputStream bs = new ByteArrayInputStream(bos.toByteArray());

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(IMAGE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("itemid", itemid);
			reqEntity.addPart("file", "image.png", bs);
			httppost.setEntity(reqEntity);

			Log.i("DEBUG", "request " + httppost.getRequestLine());
			HttpResponse response = null;
			try {
				// An upload failure is told in onPostExecute; the event itself is saved already.
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (response != null){
				Log.i("DEBUG", "response " + response.getStatusLine().toString());
			}
			// Computed before the connection manager shuts down; onPostExecute reads it on the UI
			// thread.
			failed = response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK;
			httpclient.getConnectionManager().shutdown();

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

			// The result is always null; onPostExecute works from failed and the activity's fields
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			HashMap<String, String> user = db.getUserDetails();
			// An upload failure shows the short fixed toast, but the event is kept and the message
			// offer below still follows.
			if (failed){
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
			}
			if (user.get("sendmessage").equals("true")){
				AlertDialog.Builder Builder = new AlertDialog.Builder(AddEventActivity.this);
				Builder.setTitle(getResources().getString(R.string.info));
				Builder.setMessage(getResources().getString(R.string.addeventsucces) + ".\n\n" + getResources().getString(R.string.sendmessagenow));
				Builder.setPositiveButton(R.string.sendmes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent message = new Intent(getApplicationContext(), MessageSendActivity.class);
						message.putExtra("pos", 0);
						message.putExtra("type", 0);
						message.putExtra("subject", titlename.getText().toString() + ", " + subtitle.getText().toString());
						if (datestart.getText().toString().equals(dateend.getText().toString())){
							if (timestart.getText().toString().equals(timeend.getText().toString())){
								message.putExtra("message", "Vanaf " + timestart.getText().toString() + "\n\n" + desc.getText().toString());
							}else{
								message.putExtra("message", "Van " + timestart.getText().toString() + " tot " + timeend.getText().toString() + "\n\n" + desc.getText().toString());
							}
						}else{
							if (timestart.getText().toString().equals(timeend.getText().toString())){
								message.putExtra("message", "Van " + datestart.getText().toString() + " tot " + dateend.getText().toString() + " om " + timestart.getText().toString() + "\n\n" + desc.getText().toString());
							}else{
								message.putExtra("message", "Van " + datestart.getText().toString() + " tot " + dateend.getText().toString() + " tussen " + timestart.getText().toString() + " en " + timeend.getText().toString() + "\n\n" + desc.getText().toString());
							}
						}
						finish();
						startActivity(message);
						overridePendingTransition(0, 0);
					}
				});
				Builder.setIcon(android.R.drawable.ic_dialog_alert);
				Builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						Intent main = new Intent(getApplicationContext(), MainActivity.class);
						main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(main);
						overridePendingTransition(0, 0);
					}
				});
				Builder.show();
			}else{
				// When the upload failed, the success toast is left out, since the failure toast
				// is already showing, and the screen closes either way.
				if (!failed){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.addeventsucces), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}	

}
