/*
 * Shows a screen where the user enters a discount code once and sends it to a web service, with
 * the screen's look driven by the "SETTINGS" shared preferences. onCreate calls setupView, which
 * runs setGeneral (window features, action bar, preferences, database) before setContentView, then
 * styles the background, header logo and title. When no code is stored, the send button runs
 * checkFields and then AttemptSend, which sends the code with the user's name and company id in
 * the background and shows a toast for the returned error code. On code "0" the code is stored and
 * the screen closes, so the next visit shows it in a disabled field with the button hidden.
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
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountcodeActivity extends Activity {
	String catid = "";
	/**
	 * Screen size in pixels, filled in by showHeaderLogo from the default display.
	 */
	int width, height;
	/**
	 * The logo ImageView and the layout it is added to, both set up in showHeaderLogo.
	 */
	ImageView _view;
	ViewGroup _root;
	/**
	 * Replaced in setGeneral by the "showheader" preference, which defaults to false.
	 */
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	String title;
	EditText tit;
	// Progress Dialog
	   ProgressDialog pDialog;
	   JSONParser jsonParser = new JSONParser();
	    HashMap<String, Object> item;
	    
	    /**
	     * Resolved once when the activity object is built, so every AttemptSend in this instance
	     * uses the same URL.
	     */
	    String MODIFY_URL = UserFunctions.getWebserviceUrl("GetAddDiscountcode");
	    /**
	     * Created in setGeneral and read by AttemptSend to get the stored user details.
	     */
	    DatabaseHandler db;
	    /**
	     * Assigned in setGeneral, which setupView runs first, so every later method can read it.
	     */
	    SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();		
	}
	
	public void setupView(){
		// setGeneral must come before setContentView because it calls requestFeature, which
		// Android accepts only before content is added, and because it assigns settings and
		// showHeader for the steps below.
		setGeneral();
		setContentView(R.layout.activity_discountcode);
		setBackground();
		// With the preference off, the title goes in the action bar; with it on, the action bar
		// title is blanked and showTitleBelow draws the title inside the layout.
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		title = getResources().getString(R.string.makediscountcode);
		if (!showTitleBelow){
			setTitle(title);
		}else{setTitle("");}
		TextView t = (TextView) findViewById(R.id.tittext);
		tit = (EditText) findViewById(R.id.tit);
		t.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		if (settings.contains("textfont")){
		    if (!settings.getString("textfont", null).equals("")){
		    	// A custom font is used only if the named file exists under /sdcard/Fonts, the
		    	// name is longer than four characters and UserFunctions.readFilePermission allows
		    	// the read; otherwise the default typeface stays.
		    	File fontFile = new File("/sdcard/Fonts/"+settings.getString("textfont", null));
			     if (fontFile.exists() && settings.getString("textfont", null).length() > 4) {
		    	   if (UserFunctions.readFilePermission(getApplicationContext())){
			          Typeface myTypeface = Typeface.createFromFile(fontFile);
			          tit.setTypeface(myTypeface);
			          }
			     }
		    }
		}
		Button sendButton = (Button) findViewById(R.id.send);

		 // An empty stored code means none has been sent yet, so the button is wired up; once
		 // AttemptSend stores a code, this branch shows it read-only instead.
		 if (settings.getString("discountcode", null).equals("")) {
			 sendButton.setOnClickListener(new View.OnClickListener() {

					
					@Override
					public void onClick(View arg0) {
						// Nothing is sent when the field is empty; checkFields has already shown
						// the toast.
						if (checkFields() == true) {
							
							new AttemptSend().execute();
						}
					}
				});
			 UserFunctions.styleButton(sendButton, getApplicationContext());
			 new AttemptButtonBackground(sendButton, getApplicationContext()).execute();
		 }else{
			 sendButton.setVisibility(View.GONE);
			 tit.setText(settings.getString("discountcode", null));
			 tit.setEnabled(false);
		 }
		 
			showTitleBelow();
	}
	
	public void setGeneral(){
		 // Keeps the soft keyboard closed when the screen opens, even though the field is
		 // editable.
		 getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 // Mode 0 is Context.MODE_PRIVATE; every preference this screen reads comes from this
		 // "SETTINGS" file.
		 settings = getSharedPreferences("SETTINGS", 0);
		 showHeader = settings.getBoolean("showheader", false);
		 
		    	if (showHeader){
		    	UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		    	}else{
		    	  // Without a visible header, the ConOver style and the overlay feature let the
		    	  // content draw under a fully transparent action bar.
		    	  getTheme().applyStyle(R.style.ConOver, true);
		    	  getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		    	  getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		    	  getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		    	  
		    }
		 // The up arrow is handled in onOptionsItemSelected as android.R.id.home, which closes the
		 // screen.
		 getActionBar().setDisplayHomeAsUpEnabled(true);
				db = new DatabaseHandler(getApplicationContext());
				UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
				 UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());

	}
	
	 public void setBackground(){
			ScrollView s = (ScrollView) findViewById(R.id.scroll);
			s.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
			// Stored in a field so AttemptBackground can set the downloaded image on this layout
			// once it arrives.
			back = (LinearLayout) findViewById(R.id.back);
			 // When a background image is configured, the scroll view is made transparent so the
			 // image set on the layout can show through.
			 if (!settings.getString("generalbackgroundimage", null).equals("")){
				 s.setBackgroundColor(getResources().getColor(R.color.trans));
				 // Runs on the thread pool so it can load alongside other AsyncTasks, such as the
				 // button background, rather than queuing behind them on the default serial
				 // executor.
				 new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}		
			 
			 // Padding only matters when the content draws under the transparent overlay action
			 // bar.
			 if (!showHeader){
				 Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				  Point size = new Point();
				    display.getSize(size);
					int pad = settings.getInt("heightheader", 0);
					int h = size.y;
				 // Top padding is the screen height divided by the "heightheader" setting, e.g. a
				 // height of 1920 with a setting of 8 gives 240 px; a setting of 0 gives none.
				 s.setPadding(0, pad != 0 ? h/pad : 0, 0, 0);
			 }
			showHeaderLogo();				  
		 }
	
	public void showTitleBelow(){
		TextView title = (TextView) findViewById(R.id.titlebelow);
		 
		 if (showTitleBelow){
			 // Same font rule as the input field: the file must exist, the name must exceed four
			 // characters and read permission must be granted.
			 if (!settings.getString("showtitlebelowfont", null).equals("")){
				 File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
				     if (fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4) {
				    	 if (UserFunctions.readFilePermission(getApplicationContext())){
					 Typeface myTypeface = Typeface.createFromFile(fontFile);
					 title.setTypeface(myTypeface);
					 }
				}
			 }  
			 
			 // A size of zero or less hides the title; the same check at the end decides whether
			 // to show it again.
			 if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
				 title.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			 }else{
				 title.setVisibility(View.GONE);
			 }
			 title.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			GradientDrawable.Orientation go = GradientDrawable.Orientation.TOP_BOTTOM;
			 if (settings.getString("showtitlebelowgradient", null).equals("1")){
			    	go= GradientDrawable.Orientation.LEFT_RIGHT;
			    }
			 
			 // Each hex string is parsed and 16777216 subtracted; for a six-digit value the int
			 // becomes negative with FF in its top byte, so the color is opaque, e.g. "000000"
			 // gives -16777216, that is 0xFF000000.
			 int[] colors = {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)-16777216, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)-16777216}; // Set colors to desired if gradient
	        	GradientDrawable g = new GradientDrawable(go, colors);
	        	if (settings.getString("showtitlebelowback", null) != null){
			    	 // An eight-zero value would otherwise come out opaque by the subtraction
			    	 // above, so it is replaced with two fully transparent colors.
			    	 if (settings.getString("showtitlebelowback", null).equals("00000000")){
			    		 g = new GradientDrawable(go, new int[] {0,0});
			    	 }
			    }
	        	if (settings.getString("showtitlebelowcorner", null).equals("1")){
					 g.setCornerRadius(10.0f);
				 }
				
				// Border width comes straight from the setting; its color uses the same
				// hex-minus-16777216 conversion as the background.
				g.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)-16777216); //width and color
				 // Alignment 0, 1 and 2 map to left, center and right; any other value keeps the
				 // view's existing gravity.
				 if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0){
					 title.setGravity(Gravity.LEFT);
				 }
				 if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1){
					 title.setGravity(Gravity.CENTER);
				 }
				 if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2){
					 title.setGravity(Gravity.RIGHT);
				 }
				 // Side margins are 10 dp plus the "submenumarginleftright" setting, converted by
				 // dipToPixels and rounded, so a setting of 5 gives 15 dp on each side.
				 int pad = (Math.round(UserFunctions.dipToPixels(getApplicationContext(),  (10+settings.getInt("submenumarginleftright", 0)))));
				 int pad2 = (Math.round(UserFunctions.dipToPixels(getApplicationContext(),  (10+settings.getInt("submenumarginleftright", 0)))));
				 int padtopbottom = (Math.round(UserFunctions.dipToPixels(getApplicationContext(),  20)));
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(pad, padtopbottom, pad2, padtopbottom);
					title.setLayoutParams(params);
					UserFunctions.setBg(title, g);
					title.setText(this.title);
					if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
						title.setVisibility(View.VISIBLE);
		}else{
			title.setVisibility(View.GONE);
		}
	}
	
	public void showHeaderLogo(){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// header paddings are percentages of the screen width
		int padleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		// Top padding is also scaled by width, not height, so a setting of 5 on a 1080 px wide
		// screen gives 54 px.
		int padtop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int padright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int padbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView home = (ImageView) findViewById(android.R.id.home);
		home.setPadding(padleft, padtop, padright, padbottom);
		_root = (ViewGroup) findViewById(R.id.root);
		_view = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		// Unlike the paddings above, this uses the raw setting in pixels minus 14, so a setting of
		// 0 gives a margin of -14.
		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		// The "logoheader" preference value is handed to ImageLoader together with the new view,
		// which is then appended to the root layout.
		new ImageLoader(getApplicationContext()).DisplayImage(logo, _view);
		_view.setLayoutParams(layoutParams);
		_root.addView(_view);
	}
	
		
		
		@Override
		protected void onResume() {
		 super.onResume();
		
		}
		
		/**
		 * Downloads the image named by "generalbackgroundimage" and sets it on the back layout; it
		 * rereads the preference itself instead of using the activity's field.
		 */
		class AttemptBackground extends AsyncTask<String, String, Drawable> {
			boolean failure = false;
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        
		    }
		    
		    @Override
	        protected Drawable doInBackground(String... args) {
				SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
				 String strurl = settings.getString("generalbackgroundimage", null);
	            try {
					return UserFunctions.drawableFromUrl(strurl);
	            }catch (IOException e) {
	    
					// An IOException yields null, and setting a null background removes the
					// layout's background.
					return null;
				}
	        }
			
		    @SuppressWarnings("deprecation")
			@Override
	        protected void onPostExecute(final Drawable background) {
			    	// setBackground exists only from Jelly Bean on, so older versions use the
			    	// deprecated setBackgroundDrawable.
			    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			    	{
				        back.setBackgroundDrawable(background);
				    } else {
			        back.setBackground(background);
				    }
		}
		} 
		LinearLayout back;
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			 // Tints the menu icons with the configured header icon color; returning true lets the
			 // menu be shown.
			 MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 204);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		            // app icon in action bar clicked; goto parent activity.
		        	finish();
					        // Passing 0 for both animations closes the screen without a
					        // transition.
					        overridePendingTransition(0,0);
					        return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}

		
		  //Check if all fields are filled.  
	    public boolean checkFields(){
	    	boolean valid = true;
	    	// Only an exactly empty string fails; text made only of spaces passes and is sent as
	    	// it is.
	    	if (tit.getText().toString().equals("")){
	    			  Context context = getApplicationContext();
	    			  CharSequence text = getResources().getString(R.string.empty_fields);
	    			  int duration = Toast.LENGTH_LONG;

	    			  Toast toast = Toast.makeText(context, text, duration);
	    			  toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
	    			  toast.show();
	    			  return false;
	    		 }
	    			
	    	
	    	
	    	return valid;
	    }
	    

	    	/**
	    	 * Background Async Task Save changes
	    	 * */
	    	 class AttemptSend extends AsyncTask<String, String, String> {

	    	    @Override
	    	    protected void onPreExecute() {
	    	        super.onPreExecute();
	    	        // A new dialog per run; it is cancelable, but cancelling only closes it, and
	    	        // the request still runs and onPostExecute still handles its result.
	    	        pDialog = new ProgressDialog(DiscountcodeActivity.this);
	    	        pDialog.setMessage(getResources().getString(R.string.save_status));
	    	        pDialog.setIndeterminate(false);
	    	        pDialog.setCancelable(true);
	    	        pDialog.show();
	    	    }

	    	    protected String doInBackground(String... args) {

	    	    	try {
	    	    		// Building Parameters
	    	    		 HashMap user = new HashMap();
	    	        	// Username and company id come from the local database's user record and
	    	        	// are sent along with the entered code.
	    	        	user = db.getUserDetails(); 
	    	        	
	    	        	String tableid = "";
	    	        	if (!(item == null)) tableid= item.get("Id").toString();
	    	        	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	        	params.add(new BasicNameValuePair("username", user.get("username").toString()));
	    	        	params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
	    				params.add(new BasicNameValuePair("discountcode", tit.getText().toString()));
	    				
	    	        	JSONParser jsonParser = new JSONParser();
	    	        	
	    	        	// Parameters go in a GET request to the web service URL built when the
	    	        	// activity was created.
	    	        	JSONObject json = jsonParser.makeHttpRequest(MODIFY_URL, "GET", params);
	    	        	String success = null;
	    	            if (json != null) {
	    	            	// If the response has no "ErrorCode" key, getString throws and the
	    	            	// catch below returns an empty string.
	    	            	success = json.getString("ErrorCode");
	    	            
	    	            	
	    	            	
	    	            }
	    					
	    					// Null here means no JSON came back; onPostExecute treats it as having
	    					// no connection.
	    					return success;
	    	            
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    					return "";
	    				}
	    					
	    				
					
	    	    		
	    	    	    
	    	    }

	    	    /**
	    	     * After completing background task Dismiss the progress dialog
	    	     * **/
	    	    protected void onPostExecute(String errorCode) {
	    	        // dismiss the dialog once done
	    	        pDialog.dismiss();
	    	        // "0" means saved, ERR101 and ERRAPP103 get their own messages, null gets a
	    	        // no-connection toast, and any other code, including the empty one from a JSON
	    	        // error, shows nothing.
	    	        if (errorCode != null){
		    	        if (errorCode.equals("0")){ 
		    	   
		    	        	 Context context = getApplicationContext();
				    		  CharSequence text = getResources().getString(R.string.editsaved);
				    		  int duration = Toast.LENGTH_LONG;

				    		  Toast toast = Toast.makeText(context, text, duration);
				    		  toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
				    		  toast.show();
				    		  // apply writes the preference asynchronously, and setupView reads it
				    		  // on the next visit to show the code read-only.
				    		  settings.edit().putString("discountcode", tit.getText().toString()).apply();
				    		  finish();
							   overridePendingTransition(0,0);
							   
		    	        	
	    	        	}else{
	    	        		
	    	        		 if (errorCode.equals("ERR101")){ 
	    		    	        	Context context = getApplicationContext();
	    		    	        	CharSequence text = getResources().getString(R.string.ERR101);
	    		    	        	int duration = Toast.LENGTH_LONG;

	    		    	        	Toast toast = Toast.makeText(context, text, duration);
	    		    	        	toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
	    		    	        	toast.show();
	    		    		}
	    	        		 
	    	        		 if (errorCode.equals("ERRAPP103")){ 
	    		    	        	Context context = getApplicationContext();
	    		    	        	CharSequence text = getResources().getString(R.string.ERRAPP103);
	    		    	        	int duration = Toast.LENGTH_LONG;

	    		    	        	Toast toast = Toast.makeText(context, text, duration);
	    		    	        	toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
	    		    	        	toast.show();
	    		    		}
	    	        		 
	    		    	
	    	        		
	    	        	}
		        
	    	        }else{
		    	    	Context context = getApplicationContext();
	  					 // Fixed message for a null result, shown briefly and a little higher than
	  					 // the other toasts.
	  					 CharSequence text = "Geen internetverbinding";
	  					 int duration = Toast.LENGTH_SHORT;
	  					 Toast toast = Toast.makeText(context, text, duration);
	  					 toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 100);
	  					 toast.show(); 
		    	    }
	    	    	
	    	       
	    	        
	    	        
	    	        
	    	    }

	    	
	    	}

}
