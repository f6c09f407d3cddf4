/*
 * Shows a screen where an admin views and edits four discount values labelled for order levels of
 * 10, 25, 50 and 100, styled from the "SETTINGS" shared preferences. onCreate runs setupView,
 * which applies window and header settings, inflates the layout, styles the views, wires the send
 * button and starts AttemptGet to fill the fields from the web service. AttemptSend posts the
 * edited values back and closes the screen on success. The activity and both network tasks share
 * the user details from DatabaseHandler, the progress dialog field and the four value fields,
 * which AttemptGet fills off the UI thread and copies into the EditTexts afterwards.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountcodeAdminActivity extends Activity {
	
	/**
	 * Container that receives the general background image once AttemptBackground finishes.
	 */
	LinearLayout back;
	
	String catid = "";
	// Progress Dialog
	ProgressDialog pDialog;
	
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * Both endpoint URLs are resolved once, when the activity instance is created.
	 */
	String GET_URL =  UserFunctions.getWebserviceUrl("GetDiscountcode");
	String MODIFY_URL =  UserFunctions.getWebserviceUrl("GetEditDiscountcode");
	
	
	int width;
	int height;

	/**
	 * These start as true, but setGeneral and setupView overwrite them from settings with a
	 * default of false.
	 */
	Boolean showHeader = true;
	Boolean showTitleBelow = true;

	ImageView logoView;
	ViewGroup rootView;
	/**
	 * Read by both network tasks to pick an Id, but it is never assigned in this class, so those
	 * ids stay empty.
	 */
	HashMap<String,Object> item;

	SharedPreferences settings;
	
	DatabaseHandler db;
	
	EditText m10;
	EditText m25;
	EditText m50;
	EditText m100;
	
	/**
	 * Filled by AttemptGet on its worker thread and copied into the EditTexts only in its
	 * onPostExecute.
	 */
	String m10value;
	String m25value;
	String m50value;
	String m100value;
	
	String title;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupView();
        
    }
	
    public void setupView() {
    	
    	// Must come first: it loads settings, which every later step reads, and it may call
    	// requestFeature, which Android only accepts before setContentView.
    	setGeneral();

    	setContentView(R.layout.activity_discountcodeadmin);

    	setBackground();

    	showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
    	title = getResources().getString(R.string.discountcodeadmin);

    	if(!showTitleBelow) {
    		this.setTitle(title);
    	} else {
    		this.setTitle("");
    	}

    	TextView more10 = (TextView)findViewById(R.id.more10);
    	m10 = (EditText)findViewById(R.id.m10);
    	
    	TextView more25 = (TextView)findViewById(R.id.more25);
    	m25 = (EditText)findViewById(R.id.m25);
    	
    	TextView more50 = (TextView)findViewById(R.id.more50);
    	m50 = (EditText)findViewById(R.id.m50);
    	
    	TextView more100 = (TextView)findViewById(R.id.more100);
    	m100 = (EditText)findViewById(R.id.m100);
    	
    	more10.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

    	more25.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

    	more50.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

    	more100.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

    	// A custom font is applied only if the name is non-empty, the file exists under
    	// /sdcard/Fonts, the name is longer than 4 characters and read permission is granted; for
    	// example "a.ttf" (5 characters) passes the length check.
    	if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
    		File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
    		if(fontFile.exists()) {
    			if(settings.getString("textfont", null).length() > 4) {
    				if(UserFunctions.readFilePermission(getApplicationContext())) {
    					Typeface font = Typeface.createFromFile(fontFile);
    					more10.setTypeface(font);
    					more25.setTypeface(font);
    					more50.setTypeface(font);
    					more100.setTypeface(font);
    				}
    			}
    		}
    	}

    	Button send = (Button)findViewById(R.id.send);
    	send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkFields only tests that each box is non-empty, so any non-empty text is sent
				// to the server.
				if(checkFields()) {
					new AttemptSend().execute();
				}
			}
		    	
    	});	

    	UserFunctions.styleButton(send, getApplicationContext());

    	new AttemptButtonBackground(send, getApplicationContext()).execute();	

    	showTitleBelow();

    	// Loading starts only after the EditTexts are bound, because AttemptGet writes into m10 to
    	// m100 when it finishes.
    	new AttemptGet().execute();

    }

    public void setGeneral() {

    	// Keeps the keyboard hidden when the screen opens even though it has editable fields.
    	this.getWindow().setSoftInputMode(
    			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	settings = getSharedPreferences("SETTINGS", 0);
    	showHeader = settings.getBoolean("showheader", false);

    	// With the header hidden, the action bar is overlaid on the content and given fully
    	// transparent backgrounds, so setBackground later pads the content down.
    	if(showHeader) {
    		UserFunctions.setHeaderColors(getApplicationContext(), getActionBar()); 
    	} else {
    		getTheme().applyStyle(R.style.ConOver, true);
    		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00000000"));
    		getActionBar().setBackgroundDrawable(colorDrawable);
    		getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    	}

    	getActionBar().setDisplayHomeAsUpEnabled(true);

    	db = new DatabaseHandler(getApplicationContext());

    	UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    	UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());

    }

    public void setBackground() {

    	ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
    	// The solid colour is replaced by a transparent one when a background image is configured,
    	// so the image set on the inner container shows through.
    	scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));

    	back = (LinearLayout)findViewById(R.id.back);

    	if(!settings.getString("generalbackgroundimage", "").equals("")) {
    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
    		// The image download runs on the thread pool so it does not wait behind AttemptGet on
    		// the default serial executor.
    		new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}

    	if(!showHeader) {
    		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);

    		int heightheader = settings.getInt("heightheader", 0);
    		// heightheader is a divisor of the screen height, not a pixel value: with a 1920 px
    		// tall screen and heightheader 12, the top padding is 160 px; 0 means no padding and
    		// avoids division by zero.
    		int actionBarHeight = heightheader != 0 ? size.y / heightheader : 0;
    		scroll.setPadding(0, actionBarHeight, 0, 0);	
    	}

    	showHeaderLogo();

    }

    public void showTitleBelow() {
    	TextView titleBelow = (TextView) findViewById(R.id.titlebelow);

    	// Every style value is read from settings as a string and parsed here, so each key must
    	// hold a parseable number or hex text.
    	if(showTitleBelow) {
    		if(!settings.getString("showtitlebelowfont", null).equals("")) {
    			File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
    			if(fontFile.exists()) {
    				if(settings.getString("showtitlebelowfont", null).length() > 4) {
    					if(UserFunctions.readFilePermission(getApplicationContext())) {
    						Typeface font = Typeface.createFromFile(fontFile);
    						titleBelow.setTypeface(font);
    					}
    				}
    			}
    		}

    		//Hoeveel pixels?
    		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    			titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		} else {
    			titleBelow.setVisibility(View.GONE);
    		}

    		//Kleur tekst
    		titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

    		Orientation orientation;
    		//Gradient?
    		if(settings.getString("showtitlebelowgradient", null).equals("1")) {
    			orientation = Orientation.LEFT_RIGHT;
    		} else {
    			orientation = Orientation.TOP_BOTTOM;
    		}
    		
    		// Adding 0xFF000000 to the parsed hex forces full opacity: "FF0000" becomes
    		// 0xFFFF0000, opaque red.
    		GradientDrawable gd = new GradientDrawable(orientation,
    				new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null), 16)  + 0xFF000000,
    				Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)  + 0xFF000000});
    		if(settings.getString("showtitlebelowback", null) != null) {
    			// The value "00000000" replaces the gradient with two fully transparent colours,
    			// but both colours are still parsed first.
    			if(settings.getString("showtitlebelowback", null).equals("00000000")) {
    				gd = new GradientDrawable(orientation, new int[] { 0,0});
    			}
    		}


    		//Wel of niet afgeronde hoeken?
    		if(settings.getString("showtitlebelowcorner", null).equals("1")) {
    			gd.setCornerRadius(10f);		
    		}

    		//Kleur en dikte van rand??
    		gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) + 0xFF000000);

    		//Links, rechts of gecentreerd
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) titleBelow.setGravity(Gravity.LEFT);
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) titleBelow.setGravity(Gravity.CENTER);
    		if(Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) titleBelow.setGravity(Gravity.RIGHT);

    		//Links en rechts marge
    		int dps = 10 + settings.getInt("submenumarginleftright",0);
    		int pixelsleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), dps));
    		int pixelsright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), dps));
    		int pixels = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT
    				);
    		params.setMargins(pixelsleft, pixels, pixelsright, pixels);
    		titleBelow.setLayoutParams(params);


    		UserFunctions.setBg(titleBelow,gd);
    		titleBelow.setText(title);
    		if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    			titleBelow.setVisibility(View.VISIBLE);
    		}
    	} else {
    		titleBelow.setVisibility(View.GONE);
    	}

    }

    public void showHeaderLogo() {

    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);

    	// All four paddings are percentages of the screen width, including top and bottom: on a
    	// 1080 px wide screen, headerpaddingleft 5 gives 54 px.
    	int left = (size.x * settings.getInt("headerpaddingleft", 0)) / 100;
    	int top = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
    	int right = (size.x * settings.getInt("headerpaddingright", 0)) / 100;
    	int bottom = (size.x * settings.getInt("headerpaddingbottom", 0)) / 100;

    	ImageView actionbar = (ImageView) findViewById(android.R.id.home);
    	actionbar.setPadding(left, top, right, bottom);

    	rootView = (ViewGroup) this.findViewById(R.id.root);
    	logoView = new ImageView(this);
    	String url;

    	url = settings.getString("logoheader", null);

    	width = size.x;
    	height = size.y;

    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    	params.leftMargin = 0;
    	// Unlike the home icon padding above, the logo's top margin uses the raw setting minus 14,
    	// not a percentage.
    	params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
    	logoView.setAdjustViewBounds(true);
    	logoView.setScaleType(ScaleType.CENTER_CROP);

    	logoView.setBackgroundColor(UserFunctions.getColor(null)); //default background color

    	ImageLoader loader = new ImageLoader(getApplicationContext());
    	loader.DisplayImage(url, logoView);

    	logoView.setLayoutParams(params);
    	// The logo is added on top of the inflated layout in the root view, after the image load
    	// was started.
    	rootView.addView(logoView);


    }	

    @Override
    protected void onResume() {
    	super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// Only tints the menu; no items are inflated, so the up arrow is the only action handled
    	// below.
    	MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 204);

    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		// Closes the screen without a transition animation, the same way a successful save
    		// does.
    		finish();
    		overridePendingTransition(0, 0);
    		return true;	
    	}
    	return super.onOptionsItemSelected(item);
    }

    class AttemptBackground extends AsyncTask<String, String, Drawable> {

    	boolean failure = false;

    	@Override
    	protected void onPreExecute() {

    	}

    	/**
    	* Loads the general background image
    	* */
    	protected Drawable doInBackground(String... args) {

    		// Reads the preference again on the worker thread, using the same "SETTINGS" file as
    		// setGeneral.
    		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    		String url = settings.getString("generalbackgroundimage", null);

    		try {
    			return UserFunctions.drawableFromUrl(url);
    		} catch (IOException e) {
    			// A failed download yields null, which onPostExecute passes on and so clears the
    			// container's background.
    			return null;
    		}
    	}

    	/**
    	* After completing background task update screen
    	* **/
    	protected void onPostExecute(Drawable draw) {
    		int sdk = android.os.Build.VERSION.SDK_INT;
    		// setBackground only exists from Jelly Bean on, so older versions use the deprecated
    		// setBackgroundDrawable.
    		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
    			back.setBackgroundDrawable(draw);
    		} else {
    			back.setBackground(draw);
    		}
    	}
    }

    public boolean checkFields() {
    	// Returns true only when all four boxes contain text; otherwise a long toast is shown near
    	// the top of the screen.
    	if(!m10.getText().toString().equals("") && !m25.getText().toString().equals("") && !m50.getText().toString().equals("") && !m100.getText().toString().equals("")) {
    		return true;
    	} else {

    		// Creating Toast
    		Toast toast = Toast.makeText(getApplicationContext(),
    				getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);

    		// Setting the position
    		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);

    		// Displaying Toast
    		toast.show();

    		return false;
    	}
    }

    class AttemptGet extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The dialog is stored in the shared pDialog field, which AttemptSend also replaces,
    		// so each task dismisses whatever dialog that field holds when it finishes.
    		pDialog = new ProgressDialog(DiscountcodeAdminActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.load_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(true);
    		pDialog.show();
    	}

    	/**
    	* Checking for success
    	* */
    	protected String doInBackground(String... args) {
    		String errorcode = null;
    		try {

    			// Building Parameters
    			HashMap<String,String> user = new HashMap<String,String>();
    			// Username and companyid from the local user record identify the request; a
    			// missing entry would fail on toString, which only JSONException is caught for.
    			user = db.getUserDetails();
    			String id = "";
    			if(item != null) {
    				id = item.get("Id").toString();
    			}
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
    			// getting JSON Object
    			JSONParser jsonParser = new JSONParser();
    			// A null result is treated as no connection: errorcode stays null and
    			// onPostExecute shows the offline toast.
    			JSONObject json = jsonParser.makeHttpRequest(GET_URL, "GET", params);

    			if(json!=null) {
    				errorcode = json.getString("ErrorCode");

    				// The four values are stored only for ErrorCode "0"; for other codes the
    				// fields keep their earlier contents.
    				if (errorcode.equals("0")) {    
    					m10value = json.getString("More10").toString();
    					m25value = json.getString("More25").toString();
    					m50value = json.getString("More50").toString();
    					m100value = json.getString("More100").toString();
    				}

    			}

    		} catch (JSONException e) {
    			e.printStackTrace();
    			// A malformed response is returned as ERR1000, not as a missing connection.
    			return "ERR1000";
    		}

    		return errorcode;

    	}

    	/**
    	* After completing background task Dismiss the progress dialog
    	* **/
    	protected void onPostExecute(String errorCode) {
    		// dismiss the dialog once done
    		pDialog.dismiss();

    		// The code "ERR1000" from a parse failure is neither "0" nor "ERR101", so it dismisses
    		// the dialog without showing any message.
    		if(errorCode != null) {

    			if (errorCode.equals("0")) {
    				// The EditTexts are set here rather than in doInBackground because views may
    				// only be changed on the UI thread.
    				m10.setText(m10value);
    				m25.setText(m25value);
    				m50.setText(m50value);
    				m100.setText(m100value);
    			} else {

    				if(errorCode.equals("ERR101")) {

    					// Creating Toast
    					Toast toast = Toast.makeText(getApplicationContext(),
    							getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);

    					// Setting the position                   
    					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);

    					// Displaying Toast
    					toast.show();
    				} 

    			}

    		} else {
    			// Creating Toast
    			Toast toast = Toast.makeText(getApplicationContext(),
    					"Geen internetverbinding", Toast.LENGTH_SHORT);

    			// Setting the position
    			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);

    			// Displaying Toast
    			toast.show();
    		}

    	}

    }

    class AttemptSend extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(DiscountcodeAdminActivity.this);
    		pDialog.setMessage(getResources().getString(R.string.save_status));
    		pDialog.setIndeterminate(false);
    		pDialog.setCancelable(true);
    		pDialog.show();
    	}

    	/**
    	* Checking for success
    	* */
    	protected String doInBackground(String... args) {
    		String errorcode = null;
    		try {

    			// Building Parameters
    			HashMap<String,String> user = new HashMap<String,String>();
    			// The request carries the same user identification as AttemptGet plus the four
    			// current EditText values.
    			user = db.getUserDetails();
    			String discountid = "";
    			if(item != null) {
    				discountid = item.get("Id").toString();
    			}
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
    			params.add(new BasicNameValuePair("more10", m10.getText().toString()));
    			params.add(new BasicNameValuePair("more25", m25.getText().toString()));
    			params.add(new BasicNameValuePair("more50", m50.getText().toString()));
    			params.add(new BasicNameValuePair("more100", m100.getText().toString()));

    			// getting JSON Object
    			JSONParser jsonParser = new JSONParser();
    			// Saving also uses an HTTP GET, so the values travel as request parameters.
    			JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);

    			if(json!=null) {
    				errorcode = json.getString("ErrorCode");

    			}

    		} catch (JSONException e) {
    			// As in AttemptGet, a malformed response is returned as ERR1000.
    			e.printStackTrace();
    			return "ERR1000";
    		}

    		return errorcode;

    	}

    	/**
    	* After completing background task Dismiss the progress dialog
    	* **/
    	protected void onPostExecute(String errorCode) {
    		// dismiss the dialog once done
    		pDialog.dismiss();

    		if(errorCode != null) {

    			// On success the activity finishes right after the toast; the toast uses the
    			// application context, so it stays visible after the screen closes.
    			if (errorCode.equals("0")) {
    				String text = getResources().getString(R.string.editsaved);

    				// Creating Toast
    				Toast toast = Toast.makeText(getApplicationContext(),
    						text, Toast.LENGTH_LONG);

    				// Setting the position                   
    				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);

    				// Displaying Toast
    				toast.show();

    				finish();
    				overridePendingTransition(0, 0);
    			} else {

    				// Only "ERR101" and "ERRAPP104" have messages; any other code, including
    				// "ERR1000", dismisses the dialog silently and leaves the screen open for
    				// another try.
    				if(errorCode.equals("ERR101")) {

    					// Creating Toast
    					Toast toast = Toast.makeText(getApplicationContext(),
    							getResources().getString(R.string.ERR101), Toast.LENGTH_LONG);

    					// Setting the position                   
    					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);

    					// Displaying Toast
    					toast.show();
    				} 

    				if(errorCode.equals("ERRAPP104")) {

    					// Creating Toast
    					Toast toast = Toast.makeText(getApplicationContext(),
    							getResources().getString(R.string.ERRAPP104), Toast.LENGTH_LONG);

    					// Setting the position                   
    					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);

    					// Displaying Toast
    					toast.show();
    				} 
    			}

    		} else {
    			// Creating Toast
    			Toast toast = Toast.makeText(getApplicationContext(),
    					"Geen internetverbinding", Toast.LENGTH_SHORT);

    			// Setting the position
    			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);

    			// Displaying Toast
    			toast.show();
    		}

    	}

    }

}
