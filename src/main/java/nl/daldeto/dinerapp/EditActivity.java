/*
 * Shows an edit screen where the user changes a message and sends it to a web service, with all
 * styling read from the "SETTINGS" shared preferences. onCreate calls setupView, which runs
 * setGeneral before setContentView, then setBackground (which ends in showHeaderLogo), fills the
 * text field from the intent extras, wires the send button and finally calls showTitleBelow. The
 * settings, title, showHeader and showTitleBelow fields are set in that order and read by the
 * later steps. Pressing send copies the text into mes and starts AttemptSend, which sends compid,
 * catid, username and mes and reacts to the returned ErrorCode.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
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
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends Activity {

	ProgressDialog pDialog;
	Bundle extras;
	String title;
	String mes;
	String compid;
	String catid;
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetEditInfo");
	DatabaseHandler db;
	HashMap<String, String> user;
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	TextView message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "";
		setupView();
	}

	/**
	 * Assigned in setGeneral. setBackground, setupView, showTitleBelow and showHeaderLogo all read
	 * it, so setGeneral must run before any of them.
	 */
	SharedPreferences settings;
	@SuppressLint("NewApi")
	public void setupView(){

		// Must come before setContentView, because setGeneral may call requestFeature, and Android
		// only accepts that before content is added.
		setGeneral();
		
		setContentView(R.layout.activity_edit);
		
		setBackground();
		
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		title = getResources().getString(R.string.edit);
		

		// With the title below turned off, the title goes in the action bar. Otherwise the bar
		// title is blank and showTitleBelow puts the same text in the titlebelow view.
		if (!showTitleBelow) //only titlebar on top
			setTitle(title);
		else
			setTitle("");
		
		message = (TextView) findViewById(R.id.message);
		
		extras = getIntent().getExtras();
		// When extras exist, all three keys must be present, because toString on a missing key's
		// null result throws. Without extras, compid and catid stay null and are sent that way.
		if (extras != null) {
			message.setText(extras.get("message").toString());
			compid = extras.get("compid").toString();
			catid = extras.get("catid").toString();
		}

		Button sendbutton = (Button) findViewById(R.id.send);
        sendbutton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The text is copied on the UI thread because doInBackground reads the mes field,
				// not the view.
				mes = message.getText().toString();
				new AttemptSend().execute();
			}
		});
        UserFunctions.styleButton(sendbutton, getApplicationContext());

        AttemptButtonBackground async= new AttemptButtonBackground(sendbutton, getApplicationContext());
		async.execute();
		
		// This is the same R.id.message view as the field, cast to EditText. The local name
		// shadows the field.
		EditText message = (EditText) findViewById(R.id.message);
		message.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		
		// A custom font is loaded from /sdcard/Fonts/ plus the stored file name, but only when
		// that name is longer than four characters, the file exists and
		// UserFunctions.readFilePermission allows reading.
		if (settings.contains("textfont"))
			if (!settings.getString("textfont", null).equals("")) {
			File file = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
			if(file.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
				Typeface myTypeface = Typeface.createFromFile(file);
				message.setTypeface(myTypeface);
			}}
		
		// The size is stored as a string, so a non-numeric value throws NumberFormatException. A
		// value of 0 or less keeps the layout's size; "18", for example, gives setTextSize(18),
		// which is in sp.
		if (settings.contains("textfontsize"))
			if (Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
			message.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			}
        showTitleBelow();
	}
	
	@SuppressLint("NewApi")
	public void setGeneral() {
			
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		// Without a header, the action bar overlays the content with fully transparent
		// backgrounds. This is why setBackground pushes the scroll view down.
		if (showHeader) {
        UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());			
		}
		else
		{
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));	
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// AttemptSend reads the logged-in user's details from this handler.
		db = new DatabaseHandler(getApplicationContext());
        
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	
	}
	
	LinearLayout back;
	@SuppressLint("NewApi")
	public void setBackground() {
		
        ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
        scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
        back = (LinearLayout)findViewById(R.id.back);
		
		// The key must exist, because equals is called on the getString result, whose default is
		// null. A non-empty value makes the scroll view transparent so that the image loaded onto
		// back shows through.
		if (!settings.getString("generalbackgroundimage", null).equals("")){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			// The thread pool executor lets this download run in parallel with other AsyncTasks,
			// such as the button background task, instead of queuing behind them.
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if (!showHeader)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The top padding is the screen height divided by heightheader; for example, 1920 / 8
			// = 240 px. When the header is hidden, heightheader must be nonzero, because the
			// default of 0 causes a division by zero.
			scroll.setPadding(0, size.y/settings.getInt("heightheader", 0), 0, 0); 
		}
		
		if (!settings.getString("textbackgroundcolor", null).equals("")) {
		LinearLayout subscreen = (LinearLayout)findViewById(R.id.subscreen);
		subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		}
		
		//Header logo
		showHeaderLogo();
	}
	
	public void showTitleBelow() {

	      TextView titlebelow = (TextView)findViewById(R.id.titlebelow); 
	      if (showTitleBelow)
	      {
	    	  	// Uses the same font loading rule as the message text, with the showtitlebelowfont
	    	  	// key.
	    	  	if (!settings.getString("showtitlebelowfont", null).equals("")) {
		    		File file = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
		    		if(file.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
		    			Typeface myTypeface = Typeface.createFromFile(file);
		    			titlebelow.setTypeface(myTypeface);
		    		}}
		      
		      	// A size of 0 or less hides the title; the branch still runs to the end, where
		      	// setVisibility(View.VISIBLE) is applied only for a positive size.
		      	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
		    	  	titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
		    	  	} else titlebelow.setVisibility(View.GONE);
	
				titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	    	  	
	  	      	GradientDrawable gd;
			
	  	      	Orientation orientation =  Orientation.TOP_BOTTOM;
	  	      	if (settings.getString("showtitlebelowgradient", null).equals("1"))
					orientation = Orientation.LEFT_RIGHT;
	
				// Colours are stored as six-digit hex strings. Subtracting 16777216 (0x1000000)
				// sets the alpha byte to FF, so "FF0000" gives 16711680 − 16777216 = −65536, which
				// is 0xFFFF0000, opaque red.
				gd = new GradientDrawable(orientation,
						new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
			
				// "00000000" would become 0xFF000000, opaque black, under the conversion above, so
				// this value is mapped to a fully transparent gradient instead.
				if ((settings.getString("showtitlebelowback", null) != null) && (settings.getString("showtitlebelowback", null).equals("00000000")))
					gd = new GradientDrawable(orientation,
							new int[] {0,0});
	
				if (settings.getString("showtitlebelowcorner", null).equals("1"))
					gd.setCornerRadius(10);
				
				// The border width is taken as a raw pixel count, and its colour uses the same
				// hex-to-opaque conversion.
				gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216); 
	
				// Alignment codes 0, 1 and 2 mean left, centre and right. Any other value leaves
				// the layout's gravity unchanged.
				if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
				titlebelow.setGravity(Gravity.LEFT);
	            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)					
				titlebelow.setGravity(Gravity.CENTER);
	            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
				titlebelow.setGravity(Gravity.RIGHT);
	            
	          	// The side margins are 10 dp plus submenumarginleftright, and the top and bottom
	          	// margins are 20 dp. A setting of 5 gives 15 dp, which is 30 px at density 2.
	          	int marginleftright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0))); 
				int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
				int margintopbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20)); 
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(marginleftright, margintopbottom, marginright, margintopbottom);
				titlebelow.setLayoutParams(params);
				UserFunctions.setBg(titlebelow, gd);
	
	
				// title was set in setupView before this method is called.
				titlebelow.setText(title);
	          	  	
				if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
					titlebelow.setVisibility(View.VISIBLE); 
	      } 
			else {
				titlebelow.setVisibility(View.GONE); 
	      }
		}
	
	//For background image
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		/**
		 * Reads the preferences again on the worker thread. An IOException returns null, and
		 * onPostExecute then clears back's background.
		 */
		protected Drawable doInBackground(String... args) {

			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String generalbackgroundimage = settings.getString("generalbackgroundimage", null);
			
			try {
				return UserFunctions.drawableFromUrl(generalbackgroundimage);
				} catch (IOException e) {
					return null;
				}
		}
		@SuppressLint("NewApi")
		protected void onPostExecute(Drawable drawable) {
			// setBackground only exists from Jelly Bean on, so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
				back.setBackgroundDrawable(drawable);
			else 
				back.setBackground(drawable);
		}
		protected void onPreExecute() { }
    }
  
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Called when the user selects an action
        switch (item.getItemId()) {
        // The up arrow enabled in setGeneral lands here. The activity closes with no transition
        // animation.
        case android.R.id.home:
        	EditActivity.this.finish(); 
			overridePendingTransition(0, 0); 
        return true;
	    default:
        return super.onOptionsItemSelected(item);
        }
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu has no entries.
		return true;
	}
	
	ImageView _view;
	ViewGroup _root;
	int width;
	int height;
	
	public void showHeaderLogo() {
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		//set header padding
		int headerpaddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
		int headerpaddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;
		int headerpaddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
		int headerpaddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
		
		ImageView logo = (ImageView) findViewById(android.R.id.home);
		logo.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);

        _root = (ViewGroup) findViewById(R.id.root);
        _view = new ImageView(this);

        String logoheader = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		lp1.leftMargin = 0;
		// Unlike the logo padding, this uses the raw headerpaddingtop value minus 14, as pixels,
		// not as a percentage.
		lp1.topMargin =  settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));        
		ImageLoader loader = new ImageLoader(getApplicationContext());
		// ImageLoader fills the image view from the logoheader value. The view is then added on
		// top of the root layout.
		loader.DisplayImage(logoheader, _view);
		
        _view.setLayoutParams(lp1);
		_root.addView(_view);
	}
	
	class AttemptSend extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the outer field so that onPostExecute can dismiss it.
			pDialog = new ProgressDialog(EditActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			try {			
				// The stored user details must contain "username", because toString is called on
				// that value.
				HashMap<String, String> userdetails = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("compid", compid));
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("username", userdetails.get("username").toString()));
				params.add(new BasicNameValuePair("desc", mes));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);

				// A null response from the parser gives a null result, which onPostExecute reports
				// as a missing internet connection.
				if (json != null) {
					return json.getString("ErrorCode");
				}
				else return null;
			} catch (JSONException e) {
				e.printStackTrace();
				// "ERR1000" matches none of the codes handled in onPostExecute, so a JSON failure
				// only closes the dialog and shows no message.
				return "ERR1000"; 
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result != null) {
			// "0" means success. FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and
			// removes this activity and any others above it.
			if (result.equals("0")) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 
				overridePendingTransition(0, 0);
			} else {
				// Only ERR200, ERR201 and ERR202 have messages. Any other non-zero code closes the
				// dialog silently.
				if (result.equals("ERR200")){
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR200), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
				toast.show();
				}
				if (result.equals("ERR201")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR201), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
					}
				if (result.equals("ERR202")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR202), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
					}
			}} else {
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
				toast.show();
			}
		}
	}
}
