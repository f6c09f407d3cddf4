/*
 * Shows a form for writing a chat message, styles it from values in the "SETTINGS" preferences,
 * and posts it to a webservice. onCreate runs setupView, which first configures the window and
 * action bar, then inflates the layout and applies the background, fonts, padding, a header logo,
 * a draggable floating send button and an optional title below the header. The Send button (after
 * a confirmation dialog) and a tap on the floating button both run checkFields and then
 * AttemptSend, which sends the fields and reports the returned error code with a toast. The
 * preferences, root layout, last added image view and screen size are fields shared by these
 * steps.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.view.MotionEvent;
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
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so the floating button added in showButton can pass its touch events
 * to onTouch.
 */
public class AddChatActivity extends Activity implements View.OnTouchListener{
	EditText disc;
	TextView tit;
	EditText message;
	ProgressDialog pDialog;
	/**
	 * Loaded in setGeneral; every later styling step reads from it, so setGeneral must run before
	 * any of them.
	 */
	SharedPreferences settings;
	String title;
	LinearLayout back;
	/**
	 * Endpoint resolved once when the instance is created; AttemptSend sends every message to it.
	 */
	String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddChatAdmin");
	DatabaseHandler db;
	/**
	 * Holds the "typ" intent extra: "2" reveals the disc field group, and the value is always sent
	 * as reftype.
	 */
	String typ;
	/**
	 * These defaults are replaced from preferences in setupView and setGeneral before they are
	 * read.
	 */
	Boolean showTitleBelow = true;
	Boolean showHeader = true;
	/**
	 * Fixed group id sent as the groupid parameter with every message.
	 */
	int groupid=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setupView();		
	} 
	
	public void setupView() {
		// setGeneral must come before setContentView because it may call requestFeature, which the
		// platform rejects once content has been set.
		setGeneral();
		setContentView(R.layout.activity_addchat);
		// setBackground looks up views from the inflated layout, so it must follow setContentView.
		setBackground();
		showTitleBelow  = settings.getBoolean("showgeneraltitlebelow", false);
		title = this.getResources().getString(R.string.newchat);
		// When showTitleBelow draws the title under the header, the action bar title is blanked so
		// it does not appear twice.
		if (!showTitleBelow){
			this.setTitle(title);
		}else{
			this.setTitle("");
		}		
		// The launching intent must carry a "typ" extra; the extras bundle and the string are used
		// without a null check.
		typ = getIntent().getExtras().getString("typ");
		LinearLayout discgroup =  (LinearLayout) findViewById(R.id.discgroup);
		if (typ.equals("2")){
			discgroup.setVisibility(View.VISIBLE);
		}else{
			discgroup.setVisibility(View.GONE);
		}
		disc = (EditText) findViewById(R.id.disc);
		tit = (TextView) findViewById(R.id.title);
		message = (EditText) findViewById(R.id.message);
		tit.setText(getResources().getString(R.string.titlechat));
	
		Button send = (Button) findViewById(R.id.send);
		 send.setOnClickListener(
				 new View.OnClickListener(){
				 public void onClick(View arg0) {
					 // Validation runs before the confirmation dialog, so an empty message never
					 // reaches the prompt.
					 if(checkFields() == true){
						 DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        // positive button was clicked
							    	 new AttemptSend().execute();
							    }
							};
							// The cancel listener does nothing; the dialog closes on either button
							// and the typed text stays in the form.
							DialogInterface.OnClickListener editListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							    }
							};
							new AlertDialog.Builder(AddChatActivity.this)
							    .setTitle(getResources().getString(R.string.info))
							    .setMessage(getResources().getString(R.string.sendsure))
							    .setNegativeButton(android.R.string.cancel, editListener)
							    .setPositiveButton(android.R.string.ok, sendListener)
							    .setIcon(android.R.drawable.ic_dialog_alert)
							     .show();				    	 
					 }				    						     		 
				 }
				 }
		         );
		 UserFunctions.styleButton(send, getApplicationContext());
		 new AttemptButtonBackground(send,getApplicationContext()).execute();	
		 disc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		 tit.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		 message.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		 // A custom font applies only when the name is non-empty, the file exists under
		 // /sdcard/Fonts, the name is longer than four characters and read permission is granted;
		 // otherwise the layout's typeface stays.
		 if(settings.contains("textfont")&&!settings.getString("textfont", null).equals("")){    		 
    	    	File customfont = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
    	    	if(customfont.exists()&&settings.getString("textfont", null).length()>4&&UserFunctions.readFilePermission(getApplicationContext())){
    				Typeface myTypeface = Typeface.createFromFile(customfont);
    	    		disc.setTypeface(myTypeface);
        	        tit.setTypeface(myTypeface);
        	        message.setTypeface(myTypeface);
    			}
    	 }
		 // The size is stored as a decimal string; setTextSize treats it as scaled pixels, and
		 // zero or less keeps the layout's size.
		 if(settings.contains("textfontsize")&&Integer.parseInt(settings.getString("textfontsize", null))>0){    		 
			 disc.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			 tit.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			 message.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		 }
		 // With a text background colour (applied to subscreen in setBackground) the message gets
		 // 15dp padding on all sides, disc drops its top padding and the title keeps only side
		 // padding.
		 if(!settings.getString("textbackgroundcolor", null).equals("")){
			 message.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15));
			 disc.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				0,
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15));
			 tit.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				0,
	    				(int)UserFunctions.dipToPixels(getApplicationContext(), 15),
	    				0);
		 }
		 // showButton runs after setBackground, whose showHeaderLogo also assigned _view, so _view
		 // ends up holding the floating button that onTouch drags.
		 showButton();
		 showTitleBelow();	
		}
	 
	 public void setGeneral(){
		 // Keeps the soft keyboard hidden when the form opens.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 settings = getSharedPreferences("SETTINGS", 0);
			showHeader  = settings.getBoolean("showheader", false);
			// With the header shown, the action bar gets the configured colours; otherwise an
			// overlay style and overlay feature let content draw under a fully transparent action
			// bar, and setBackground pads the content by headerHeight.
			if(showHeader){
				UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
			}else{
				getTheme().applyStyle(R.style.ConOver, true);
				getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);			
				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
				getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			}
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// AttemptSend reads the logged-in user's details through this handler.
			db = new DatabaseHandler(getApplicationContext());
			UserFunctions.setHeader(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
			UserFunctions.setBackButton(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
	 }
	 
	 public void setBackground(){
		 ScrollView background = (ScrollView)  findViewById(R.id.scroll);
			background.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
			back = (LinearLayout)  findViewById(R.id.back);
			// With a background image set, the scroll view turns transparent so the image
			// AttemptBackground puts on back shows through; the thread pool executor keeps it from
			// waiting behind tasks started with execute().
			if(!settings.getString("generalbackgroundimage", null).equals("")){
				background.setBackgroundColor(this.getResources().getColor(R.color.trans));
				new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}		 
		 // Header height is the screen height divided by the stored "heightheader", e.g. 1920 / 8
		 // = 240 px of top padding; that value must be nonzero on this path. onTouch reuses
		 // headerHeight to limit dragging.
		 if(!showHeader){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			headerHeight=(size.y/settings.getInt("heightheader", 0));
			background.setPadding(0, headerHeight, 0, 0);
		 }
		 if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout subscreen = (LinearLayout) findViewById(R.id.subscreen);
			subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
		 }
		 showHeaderLogo();		
	 }
	 
	 public void showTitleBelow(){
			TextView titleBelow = (TextView) findViewById(R.id.titlebelow);
			if(showTitleBelow){
				// Same custom font rules as the form fields in setupView.
				if(!settings.getString("showtitlebelowfont", null).equals("")){    		 
		    	    	File customfont = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
		    	    	if(customfont.exists()&&settings.getString("showtitlebelowfont", null).length()>4&&UserFunctions.readFilePermission(getApplicationContext())){
		    				Typeface myTypeface = Typeface.createFromFile(customfont);
		    	    		titleBelow.setTypeface(myTypeface);
		    			}
		    	}
			 	// A font size of zero or less hides the title; the final visibility line repeats
			 	// this test, so it has the last word.
			 	if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0){    		 
	    		 titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
	    		}else{
	    		 titleBelow.setVisibility(TextView.GONE);
	    		}
	    	    titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	    	    Orientation gradientStyle;
	    	    if(settings.getString("showtitlebelowgradient", null).equals("1")){
	    	    	gradientStyle=Orientation.LEFT_RIGHT;
		    	}else{
		    		gradientStyle=Orientation.TOP_BOTTOM;
		    	}
	    	    // Each colour is a hex string; adding 0xFF000000 gives a six-digit value full
	    	    // alpha, e.g. "3366CC" becomes 0xFF3366CC. Both strings must parse even when the
	    	    // next check replaces the gradient.
	    	    GradientDrawable gd = new GradientDrawable(gradientStyle,new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)+0xFF000000,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)+0xFF000000});
	    	    // The stored value "00000000" selects a fully transparent background instead of
	    	    // the gradient.
	    	    if(settings.getString("showtitlebelowback", null)!=null&&settings.getString("showtitlebelowback", null).equals("00000000")){
	    	    	gd = new GradientDrawable(gradientStyle,new int[] {0,0});	
	    	    }
	    	    if(settings.getString("showtitlebelowcorner", null).equals("1")){
	    	    	gd.setCornerRadius(10);
		    	}
	    	    // Border width in pixels; its colour follows the same hex-plus-alpha rule as the
	    	    // gradient.
	    	    gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)+0xFF000000);
	    	    // Alignment 0, 1 and 2 map to left, center and right; any other value keeps the
	    	    // layout's gravity.
	    	    if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) ==0){titleBelow.setGravity(Gravity.LEFT);}
	  		    if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) ==1){titleBelow.setGravity(Gravity.CENTER);}
	  		    if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) ==2){titleBelow.setGravity(Gravity.RIGHT);}
	    	    // Side margins are 10dp plus the stored submenu margin, e.g. a stored 5 gives
	    	    // 15dp; top and bottom are a fixed 20dp.
	    	    int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
	    	    int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
	    	    int marginheight = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
	    	    LinearLayout.LayoutParams params = 
	    	    		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	    params.setMargins(marginleft,marginheight,marginright,marginheight);  
	    	    titleBelow.setLayoutParams(params);
	    	    UserFunctions.setBg(titleBelow,gd);
	    	    titleBelow.setText(title);
	    	    titleBelow.setVisibility(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0 ? TextView.VISIBLE : TextView.GONE);
			}else{
				titleBelow.setVisibility(TextView.GONE);
			}
	 }
	 
	 public void showHeaderLogo(){
		 // Home icon padding is a percentage of the screen width on all four sides, top and bottom
		 // included: width 1080 and a stored 5 give 1080*5/100 = 54 px, with integer division
		 // dropping fractions.
		 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int paddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
			int paddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;
			int paddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
			int paddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
			ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
			homeIcon.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			// The logo becomes a full-width image view added to the root layout; _view, width and
			// height are overwritten again by showButton.
			_root = (ViewGroup)findViewById(R.id.root);			
			_view = new ImageView(this);
			String url = settings.getString("logoheader", null);
			width=size.x;
			height=size.y;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 0;
			// The top margin uses the raw stored top padding value minus 14 px, not the percentage
			// computed above.
			lp.topMargin = settings.getInt("headerpaddingtop", 0)-14;
			_view.setAdjustViewBounds(true);
			_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_view.setBackgroundColor(UserFunctions.getColor(null));		
			ImageLoader imgLogo = new ImageLoader(getApplicationContext());
			imgLogo.DisplayImage(url,_view);
			_view.setLayoutParams(lp);		
			_root.addView(_view);	
	 }
	/**
	 * Loads the general background image off the UI thread and places it on back once done.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;
        protected void onPreExecute() {
        }
		@Override
		protected Drawable doInBackground(String... arg0) {			
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("generalbackgroundimage", null);	
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				// A failed download returns null, which clears back's background in onPostExecute.
				return null;
			}
		}
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Drawable result) {
			// setBackground exists only from Jelly Bean on, so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(result);
			} else {
				back.setBackground(result);
			}
		} 
    }
	class AttemptSend extends AsyncTask<String, String, String> {
		/**
		 * Copied from the views in onPreExecute, on the UI thread, so doInBackground never touches
		 * the views.
		 */
		String messageText, discText;
		
        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddChatActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            // Cancelling only hides the dialog; the request keeps running and onPostExecute still
            // dismisses and reports.
            pDialog.setCancelable(true);
            pDialog.show();
            messageText = message.getText().toString();
            discText = disc.getText().toString();
        }

        /**
         * Sends the chat message to the webservice and returns its error code
         * */
        protected String doInBackground(String... args) {
        	try {
			// The stored user details must contain username and lang, which are sent along with
			// the message.
			HashMap<String, String> user = db.getUserDetails();
			 db.getParcWithId(user.get("companyid"));
			 List<NameValuePair> params = new ArrayList<NameValuePair>();  
			 params.add(new BasicNameValuePair("username", user.get("username").toString()));
			 params.add(new BasicNameValuePair("message", messageText));
			 params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
			 // reftext and refid go out empty and reftype carries the typ extra; disc is sent even
			 // when its group is hidden, where it stays empty.
			 params.add(new BasicNameValuePair("reftext", ""));
			 params.add(new BasicNameValuePair("refid", ""));
			 params.add(new BasicNameValuePair("reftype", typ));
			 params.add(new BasicNameValuePair("disc", discText));
			 params.add(new BasicNameValuePair("groupid", groupid+""));
			JSONParser jsonParser = new JSONParser();
			// A null response returns null, and a response without ErrorCode throws JSONException,
			// which also returns null.
			JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
            
            if (json != null){
            return json.getString("ErrorCode");
            }else{
            	return null;
            }
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
        }
        protected void onPostExecute(String errorCode) {
        	// Dismissed before any branch, so the dialog never outlives the task.
        	pDialog.dismiss();
            if (errorCode != null){
            	// Code "0" shows a success toast and closes the form; "ERR101" shows its mapped
            	// message; any other code shows nothing and leaves the form open.
            	if(errorCode.equals("0")){
                    Toast success =Toast.makeText(getApplicationContext(),
                			getResources().getString(R.string.sendmes),
                			Toast.LENGTH_LONG); 
                    success.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    success.show();					
                    finish();
				}else if(errorCode.equals("ERR101")){
					Toast errPass =Toast.makeText(getApplicationContext(),
            			getResources().getString(R.string.ERR101),
            			Toast.LENGTH_LONG); 
                    errPass.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                    errPass.show();
           
				}
            }else{
            	// A null code, from no response or a JSON error, shows a short fixed-text toast.
            	Toast nodata = Toast.makeText(getApplicationContext(),
            			"Geen internetverbinding",
            			Toast.LENGTH_SHORT); 
                nodata.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                nodata.show();
            }
        }
    }
	/**
	 * Drag state set on ACTION_DOWN: the finger's offset from the view's margins (_xDelta,
	 * _yDelta) and the press position (_xOld, _yOld).
	 */
	private int _xDelta;
	private int _yDelta;
	private int _yOld;
	private int _xOld;
	ViewGroup _root;
	ImageView _view;
	/**
	 * Screen size in pixels, set by showHeaderLogo and showButton; onTouch uses it for the tap
	 * tolerance and drag limits.
	 */
	int width;
	int height;
	/**
	 * Top padding added only when the header is hidden; stays 0 otherwise.
	 */
	int headerHeight;
	public void showButton(){
		_root = (ViewGroup)findViewById(R.id.root);		
		_view = new ImageView(this);
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("flybuttonimagemail", null);		
			// A non-empty image URL switches from the drawn mail button to a loaded image; the
			// stored value must be non-null.
			Boolean img = !url.equals("");			
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width=size.x;
			height=size.y;
			// The button is a square one fifth of the screen width, 15 px from the right edge: at
			// 1080 px wide it is 216 px with left margin 1080-216-15 = 849. The top margin is a
			// percentage of the screen height.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
			_view.setPadding (15, 15, 15, 15);
			lp.leftMargin = width-width/5-15;
			lp.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
			// Negative bottom and right margins keep the RelativeLayout from shrinking the button
			// when it sits near an edge.
			lp.bottomMargin = -250;
			lp.rightMargin = -width/5;
			if(img){
				_view.setBackgroundColor(UserFunctions.getColor(null));
				url=UserFunctions.getUrl(url);
				ImageLoaderColor imgLogo = new ImageLoaderColor(getApplicationContext());
				// A non-empty icon colour tints the loaded image; otherwise it is shown untinted.
				if(!settings.getString("flybuttoncoloricon", null).equals("")){
        			imgLogo.DisplayImage(url,_view,settings.getString("flybuttoncoloricon", null));
					}else{
					imgLogo.DisplayImage(url,_view,null);
					}
			}else{
				// Without an image, a rounded rectangle with the configured radius, fill and
				// border forms the button, and SRC_ATOP tints only the mail icon's drawn pixels.
				GradientDrawable sd = new GradientDrawable();
				sd.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
				sd.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
				sd.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
				UserFunctions.setBg(_view,sd);
				Drawable d=getResources().getDrawable(R.drawable.ic_mail);
				d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)),  PorterDuff.Mode.SRC_ATOP);
				_view.setImageDrawable(d);
			}
			_view.setLayoutParams(lp);		
			// onTouch handles both dragging and tapping this button.
			_view.setOnTouchListener(this);
			_root.addView(_view);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        LinearLayout.LayoutParams mainparams;
        RelativeLayout.LayoutParams lParams;
		// ACTION_MASK strips the pointer index so the multi-touch forms of an action match the
		// plain cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();			
				// Keeping the finger's offset from the margins leaves the grab point under the
				// finger while moving.
				_xDelta = X - lParams.leftMargin;
	            _yDelta = Y - lParams.topMargin;
				_xOld = X;
		        _yOld = Y;
				break;
			case MotionEvent.ACTION_UP:
				// a release close to the press position counts as a tap
				int xDiff = _xOld-X;
				int yDiff = _yOld-Y;
		        // Tolerance is width/80 each way: on a 1080 px screen a release within 13 px of
		        // the press is a tap. A tap sends right after validation, without the Send
		        // button's confirmation dialog.
		        if (xDiff <width/80&&yDiff<width/80&&xDiff >-(width/80)&&yDiff >-(width/80)){
		        	if(checkFields() == true){
			        	 new AttemptSend().execute();
					 }	
		        }
		        break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// This cast needs the root's parent to be a LinearLayout; the root's own margins
				// widen the allowed range so the button can reach the screen edges.
				mainparams = (LinearLayout.LayoutParams) _root.getLayoutParams();	
				lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();		
				int leftDist = X - _xDelta;
				int topDist = Y - _yDelta;
				// Left is clamped to [-leftMargin, width - width/5 - leftMargin]; top to at least
				// -topMargin and at most height minus button size, twice the bottom margin,
				// headerHeight and 40. E.g. 1080x1920 with zero margins and header: left 0..864,
				// top 0..1664.
				if (leftDist < -mainparams.leftMargin) leftDist=0-mainparams.leftMargin;
				if (leftDist > width-width/5-mainparams.leftMargin) leftDist = width-width/5-mainparams.leftMargin;	
				if (topDist < -mainparams.topMargin) topDist=0-mainparams.topMargin;
				if (topDist > height-width/5-mainparams.bottomMargin*2-headerHeight-40) topDist = height-width/5-mainparams.bottomMargin*2-headerHeight-40;	
				lParams.leftMargin = leftDist;
				lParams.topMargin = topDist;
				// Negative right and bottom margins again keep the button from being squeezed at
				// the edges.
				lParams.rightMargin = -250;
				lParams.bottomMargin = -250;
				view.setLayoutParams(lParams);
				break;
		}
		_root.invalidate();
		// Returning true consumes every event, which keeps MOVE and UP events arriving after DOWN.
		return true;
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // No items are added; returning true still lets the options menu be shown.
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case android.R.id.home:
	    	// This is called when the Home (Up) button is pressed
	    	// in the Action Bar.
	    	finish();
	    	 // Zero animation ids close the screen without a transition.
	    	 overridePendingTransition( 0, 0);
	    	return true;
	  }
	  return super.onOptionsItemSelected(item);
	 }
	public boolean checkFields(){
		// Only the message is required; disc is not checked even when visible. An empty message
		// shows a toast and blocks both send paths.
		if( message.getText().toString().equals( "" ) ) {
			Toast err =Toast.makeText( getApplicationContext(),
	        		getResources().getString(R.string.empty_fields),
	        		Toast.LENGTH_LONG ); 
			err.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			err.show();
			return false;
		}else{
			return true;
		}
	}
	
}
