/*
 * Lets a user send a free-text change request for a company to the "GetEditCompany" web service.
 * setupView first loads preferences and styles the action bar in setGeneral, then sets the layout
 * and applies the backgrounds and header logo. After that it applies optional fonts and the styled
 * title below the header. The send button runs AttemptSend, which combines the username from
 * DatabaseHandler, the "compid" and "type" intent extras and the typed remark, sends them as a GET
 * request, and maps the returned "ErrorCode" to a toast. On success the screen closes; the
 * background image loads separately on the thread pool.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModificationActivity  extends Activity {
	String title;
	/**
	 * Filled from the text field inside AttemptSend just before the request is built.
	 */
	String info = "";
	ImageView _view;
	ViewGroup _root;
	/**
	 * Resolved once, when the activity object is constructed, before onCreate runs.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetEditCompany");
	EditText infoView;
	SharedPreferences settings;
	ProgressDialog pDialog;
	DatabaseHandler db;
	LinearLayout back;
	int width;
	int height;
	Boolean showHeader = true;
	/**
	 * Both flags start as true but are overwritten from preferences before use, with false as the
	 * default when a key is missing.
	 */
	Boolean showTitleBelow = true;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setupView();
	 }
	 
	public void setupView() {
		// Called before setContentView because the overlay feature must be requested before any
		// content is added.
		setGeneral();
	    setContentView(R.layout.activity_modification);
        setBackground();
        title = getResources().getString(R.string.edit);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        infoView = (EditText) findViewById(R.id.info);
        
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
        // When the title is shown below, the action bar title is blanked so the text does not
        // appear twice.
        if (!showTitleBelow) setTitle(title); else setTitle("");
        
        // A custom font is applied only when four things hold: the name is non-empty, it is longer
        // than four characters, the file exists under /sdcard/Fonts/, and read permission is
        // granted. Otherwise the default typeface stays.
        if (settings.contains("textfont")) {
			if (!settings.getString("textfont",null).equals("")) {
				File ff = new File("/sdcard/Fonts/" + settings.getString("textfont",null));
				if (ff.exists()) {
					if (settings.getString("textfont",null).length() > 4) {
						if (UserFunctions.readFilePermission(getApplicationContext())) {
							Typeface tf = Typeface.createFromFile(ff);
							titleView.setTypeface(tf);
							infoView.setTypeface(tf);
						}
					}
				}	
			}
		}
        
        LinearLayout changeActive = (LinearLayout) findViewById(R.id.changeactive);
        // The active-state section of this layout is hidden on this screen.
        changeActive.setVisibility(View.GONE);
        
        Button sendView = (Button) findViewById(R.id.send);
        UserFunctions.styleButton(sendView, getApplicationContext());
        AttemptButtonBackground button = new AttemptButtonBackground(sendView, getApplicationContext());
        button.execute();
        
        sendView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View arg0) {
				// A new task is built for each tap because an AsyncTask instance can only be
				// executed once. Repeated taps can therefore send several requests.
				new AttemptSend().execute();
			}
        });
        
        // Runs last and reads the title field set at the start of setupView.
        showTitleBelow();
	}
	
	public void setGeneral() {
		// Load settings and apply the header preference
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	public void setBackground() {
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		if (!showHeader) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	          .getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenHeight = size.y;
			int headerheight = settings.getInt("heightheader", 0);
			// Without a header, the scroll view is pushed down by screen height divided by
			// "heightheader". For example, 1280 / 8 gives 160 px, and a stored 0 skips the
			// division.
			int paddingpx = headerheight > 0 ? screenHeight / headerheight : 0;
			scroll.setPadding(0, paddingpx, 0, 0);
		}
		back = (LinearLayout) findViewById(R.id.back);
		if(!settings.getString("generalbackgroundimage", "").equals("")) {
			// The scroll view is made see-through so the downloaded image set on the back layout
			// shows behind it.
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground task = new AttemptBackground();
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		showHeaderLogo();
	}
	
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	          .getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Each header padding is that percentage of screen width, for example 720 * 10 / 100 = 72
		// px.
		int headerleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int headertop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int headerright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int headerbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView img = (ImageView) findViewById(android.R.id.home);
		img.setPadding(headerleft, headertop, headerright, headerbottom);
		
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		String logoheader = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		// Uses the stored top value minus 14 directly, not the width-scaled value.
		lp.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader il = new ImageLoader(getApplicationContext());
		il.DisplayImage(logoheader, _view);
		_view.setLayoutParams(lp);
		_root.addView(_view);
	}
	
	public void showTitleBelow() {
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
		
		if (showTitleBelow) {
			// Every preference read in this branch uses a null default. So when showTitleBelow is
			// on, all the "showtitlebelow..." keys must be present, and the numeric ones must
			// parse, or the calls here throw.
			if (!settings.getString("showtitlebelowfont",null).equals("")) {
				File ff = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont",null));
				if (ff.exists()) {
					if (settings.getString("showtitlebelowfont",null).length() > 4) {
						if (UserFunctions.readFilePermission(getApplicationContext())) {
							Typeface tf = Typeface.createFromFile(ff);
							titlebelow.setTypeface(tf);
						}
					}
				}	
			}
			// A font size of 0 or less hides the title. A positive size goes to setTextSize, which
			// treats it as scaled pixels.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			else titlebelow.setVisibility(View.GONE);
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			GradientDrawable.Orientation o = GradientDrawable.Orientation.TOP_BOTTOM;
			// Gradient "1" runs left to right; any other value keeps top to bottom.
			if (settings.getString("showtitlebelowgradient", null).equals("1")) o = GradientDrawable.Orientation.LEFT_RIGHT;
			// subtracting 0x1000000 sets a full alpha channel on a six-digit hex color
			GradientDrawable shape = new GradientDrawable(
					o,
					new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216, 
							Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216});
			// A six-digit colour such as "FF0000" gives 16711680 - 16777216 = -65536, which is
			// 0xFFFF0000, opaque red. "00000000" would become opaque black the same way, so it is
			// replaced by a fully transparent two-stop gradient. Only the first colour key is
			// checked for this.
			if (settings.getString("showtitlebelowback", null) != null) {
				if (settings.getString("showtitlebelowback", null).equals("00000000")) {
					shape = new GradientDrawable(
						o,
						new int[]{0, 
								0});
				}
			}
			// Corner "1" rounds the box with a radius of 10. The border colour uses the same
			// hex-to-opaque conversion as the fill.
			if (settings.getString("showtitlebelowcorner", null).equals("1")) shape.setCornerRadius(10f);
			shape.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), 
					  Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);
			// Alignment values 0, 1 and 2 map to left, centre and right. Any other value keeps the
			// gravity from the layout.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) titlebelow.setGravity(Gravity.LEFT);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) titlebelow.setGravity(Gravity.CENTER);
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) titlebelow.setGravity(Gravity.RIGHT);
			// Each side margin is 10 plus "submenumarginleftright", passed through dipToPixels and
			// rounded; a stored 5 passes 15. Top and bottom both use 20.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
			itemLayout.setMargins(left, top, right, top);
			titlebelow.setLayoutParams(itemLayout);
			UserFunctions.setBg(titlebelow, shape);
			titlebelow.setText(title);
			// Repeats the size test, so the final visibility matches it after all the other
			// styling is applied.
			titlebelow.setVisibility(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0 ? View.VISIBLE : View.GONE);
		} else {
			// With this feature off, the view is hidden and none of its preferences are read.
			titlebelow.setVisibility(View.GONE);
		}
	}
	
	 protected void onResume() {
	        super.onResume();
	        
	    }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home/up closes the form without sending and without a transition animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0,0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows an empty options menu; only the home item is handled.
		return true;
	}
	 
	class AttemptBackground extends AsyncTask<String, String, Drawable> {

	    	boolean failure = false;
	 
	        @Override
	        protected void onPreExecute() {
	        }
	        
	        @Override
	        protected Drawable doInBackground(String... args) {
	        	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
	        	String linkdata = settings.getString("generalbackgroundimage", null);
	            Drawable drawable = null;
				try {
					// The URL is read again here on the worker thread. An IOException leaves the
					// result null.
					drawable = UserFunctions.drawableFromUrl(linkdata);
				} catch (IOException e) {
					// leave drawable null on failure
				}
	            return drawable;
	        }
	 
	        /**
	         * After completing background task
	         * **/
	        @Override
	        protected void onPostExecute(Drawable background) {
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		        	// setBackground only exists from API 16 on. A null drawable from a failed
		        	// download clears the back layout's background.
		        	back.setBackgroundDrawable(background);
		        } else {
		        	back.setBackground(background);
		        }
	        }
	 }
	    
	 class AttemptSend extends AsyncTask<String, String, String> {
	 	/**
	      * Before starting background thread
	      * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog is stored on the activity so onPostExecute can dismiss it. It can be
	        // cancelled, but no cancel handler is set, so cancelling does not stop the request.
	        pDialog = new ProgressDialog(ModificationActivity.this);
	        pDialog.setMessage(getResources().getString(R.string.save_status));
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(true);
	        pDialog.show();
	 
	    }
	    
	    @Override
	    protected String doInBackground(String... args) {
	        try {
	            // Building Parameters
	        	HashMap<String, String> user = new HashMap<String, String>();
	 		    // The returned map must hold "username", and the intent must carry "compid" and
	 		    // "type" extras, because each value is read with toString.
	 		    user = db.getUserDetails();
	 		    
	 		    Bundle extras = getIntent().getExtras();
	 		    info = infoView.getText().toString();
	 		    
	 		    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
	 		    params2.add(new BasicNameValuePair("username", user.get("username").toString()));
	 		    params2.add(new BasicNameValuePair("companyid", extras.get("compid").toString()));
	 		    params2.add(new BasicNameValuePair("type", extras.get("type").toString()));
	 		    params2.add(new BasicNameValuePair("remark", info.toString()));
	            JSONParser jsonParser = new JSONParser();
	            // The parameters are sent as a GET request. A null result falls through to return
	            // null.
	            JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params2);
	            
	            if (json != null) {
	            	// Only the "ErrorCode" field is used. If it is missing, a JSONException is
	            	// printed and the method also returns null.
	            	return json.getString("ErrorCode");
	            }
	        } catch (JSONException e) {
	        	
	        	e.printStackTrace();
	        	
	        } 
	 
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String errorCode) {
	    	pDialog.dismiss();
	    	
	    	// Null covers both a failed request and a JSON error, and it shows the hard-coded
	    	// connection message.
	    	if(errorCode != null) {
	    		// "0" means success: a toast is shown and the form closes.
	    		if(errorCode.equals("0")) {
		    		
		    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.modificationsuccess), Toast.LENGTH_LONG);
		          	toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
		          	toast.show();
		        
		        	finish();
		 			overridePendingTransition(0, 0);
		    	} else if(errorCode.equals("ERR104")) {
		    	    
		    		// ERR104 shows its own message and leaves the form open for another try. Any
		    		// other code is ignored without a message.
		    		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
		    		toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
		    		toast.show();
		    	    
		    	}
	    	} else {
	    		Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 100);
	            toast.show();
	    	}
	    }
	 }
	  
}
