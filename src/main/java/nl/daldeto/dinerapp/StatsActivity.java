/*
 * Shows usage statistics from a web service on a screen styled by the "SETTINGS" shared
 * preferences. onCreate calls setupView, which first runs setGeneral to load the preferences, the
 * action bar and the database handler, and only then sets the content view, styles the background,
 * binds and tints the label and number views, sizes the dividers and sets margins. setupView then
 * starts AttemptUpdate, which shows a progress dialog, fetches the statistics for the locally
 * stored user on a background thread, keeps each value in a String field, and copies those fields
 * into the number views on the UI thread. When a background image name is set, AttemptBackground
 * loads it from a URL and puts it on the back layout. settings must be assigned in setGeneral
 * before any other method here reads it.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with one label view and one number view per statistic, plus three views for the
 * best-viewed entries.
 */
public class StatsActivity extends Activity{

	 /**
	  * Resolved once, when the activity object is constructed, by passing the "GetStats" key to
	  * UserFunctions.getWebserviceUrl. AttemptUpdate requests it with GET.
	  */
	 String STATE_URL =  UserFunctions.getWebserviceUrl("GetStats");
	
	/**
	 * Assigned in setGeneral; setupView, setBackground, showTitleBelow and showHeaderLogo all read
	 * it afterwards, so setGeneral has to run first.
	 */
	SharedPreferences settings;
    /**
     * Created in AttemptUpdate.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pDialog;
	/**
	 * Found in setBackground before AttemptBackground starts, so it is set by the time that task's
	 * onPostExecute puts the image on it.
	 */
	RelativeLayout back;
	ViewGroup _root;
	ImageView _view;
	
	/**
	 * Written only by AttemptUpdate.doInBackground from the JSON reply and read in its
	 * onPostExecute. If the request returns null they keep their earlier values, which are null on
	 * the first run.
	 */
	String views,downloads,downloadsthisweek,active,roomservice,roomservicethisweek,reservations,reservationsthisweek,push,pushthisweek,viewsthisweek
	,bestview1,bestview2,bestview3;
	
	/**
	 * Label views, paired by index with the number views below; they are only tinted.
	 */
	TextView ttext1,ttext2,ttext3,ttext4,ttext5,ttext6,ttext7,ttext8,ttext9,ttext10,ttext11,ttext13;
	/**
	 * Number views that receive the fetched values; text13 to text15 show the three best-view
	 * entries.
	 */
	TextView text1,text2,text3,text4,text5,text6,text7,text8,text9,text10,text11,text13,text14,text15;
	String title;
	LinearLayout scroll;
	/**
	 * Replaced in setupView by the "showlisttitlebelow" preference, which defaults to false there.
	 */
	Boolean showTitleBelow = true;
	Boolean showHeader = true;
		
	int width = 0;
	int height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Created in setGeneral and read by AttemptUpdate to get the stored user's details.
	 */
	DatabaseHandler db;
	public void setupView(){
		// Must come before setContentView because setGeneral may call requestFeature, which
		// Android only accepts before content is set.
		setGeneral();
		setContentView(R.layout.activity_stats); // our activity		
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);

		title = getResources().getString(R.string.stats);
		// When the styled title below is shown, the action bar title is cleared so the title does
		// not appear twice.
		if(showTitleBelow == false){
			setTitle(title);	
		}else{
			setTitle("");
		}
		
		

		// Each ttextN holds a label and textN holds its value, for example ttext1 is downloads and
		// text1 is downloadsnum.
		ttext1 = (TextView) findViewById(R.id.downloads);ttext2 = (TextView) findViewById(R.id.downloadsthisweek);
	    ttext3 = (TextView) findViewById(R.id.activethisweek);ttext4 = (TextView) findViewById(R.id.views);
	    ttext5 = (TextView) findViewById(R.id.viewsthisweek);ttext6 = (TextView) findViewById(R.id.reservation);
	    ttext7 = (TextView) findViewById(R.id.reservationsthisweek);ttext8 = (TextView) findViewById(R.id.roomservice);
	    ttext9 = (TextView) findViewById(R.id.roomservicethisweek);ttext10 = (TextView) findViewById(R.id.push);
	    ttext11 = (TextView) findViewById(R.id.pushthisweek);ttext13 = (TextView) findViewById(R.id.bestview);
	    text1 = (TextView) findViewById(R.id.downloadsnum);text2 = (TextView) findViewById(R.id.downloadsthisweeknum);
	    text3 = (TextView) findViewById(R.id.activethisweeknum);text4 = (TextView) findViewById(R.id.viewsnum);
	    text5 = (TextView) findViewById(R.id.viewsthisweeknum);text6 = (TextView) findViewById(R.id.reservationsnum);
	    text7 = (TextView) findViewById(R.id.reservationsthisweeknum);text8 = (TextView) findViewById(R.id.roomservicenum);
	    text9 = (TextView) findViewById(R.id.roomservicethisweeknum);text10 = (TextView) findViewById(R.id.pushnum);
	    text11 = (TextView) findViewById(R.id.pushthisweeknum);text13 = (TextView) findViewById(R.id.bestview1);
	    text14 = (TextView) findViewById(R.id.bestview2);text15 = (TextView) findViewById(R.id.bestview3);
		
	    // Every number and label view gets the same tint colour from UserFunctions.getTintColor.
	    text1.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text2.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text3.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text4.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text5.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text6.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text7.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text8.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text9.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text10.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text11.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text13.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    text14.setTextColor(UserFunctions.getTintColor(getApplicationContext()));text15.setTextColor(UserFunctions.getTintColor(getApplicationContext()));	    
	    
	    ttext1.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext2.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    ttext3.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext4.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    ttext5.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext6.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    ttext7.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext8.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    ttext9.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext10.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	    ttext11.setTextColor(UserFunctions.getTintColor(getApplicationContext()));ttext13.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
	   
	    View div1 = findViewById(R.id.divider1);
	    View div2 = findViewById(R.id.divider2);
	    View div3 = findViewById(R.id.divider3);
	    View div4 = findViewById(R.id.divider4);
	    View div5 = findViewById(R.id.divider5);
	    View div6 = findViewById(R.id.divider6);

	    // Divider colour and thickness come from static values on ListMenuSubItemsActivity, which
	    // keeps the lines the same as on that screen.
	    div1.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	    div2.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	    div3.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	    div4.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	    div5.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	    div6.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
	   
	    int lineheight = ListMenuSubItemsActivity.line;
	    
	    // The cast requires each divider to sit inside a LinearLayout in activity_stats; the
	    // height is set in pixels from the shared line value.
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) div1.getLayoutParams();
	    params.height = lineheight;
	    div1.setLayoutParams(params);
	    
	    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) div2.getLayoutParams();
	    params2.height = lineheight;
	    div2.setLayoutParams(params2);
	    
	    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) div3.getLayoutParams();
	    params3.height = lineheight;
	    div3.setLayoutParams(params3);
	    
	    LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) div4.getLayoutParams();
	    params4.height = lineheight;
	    div4.setLayoutParams(params4);
	    
	    LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) div5.getLayoutParams();
	    params5.height = lineheight;
	    div5.setLayoutParams(params5);
	    
	    LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) div6.getLayoutParams();
	    params6.height = lineheight;
	    div6.setLayoutParams(params6);
	    
	    
	    
	    final LinearLayout subscreen = (LinearLayout) findViewById(R.id.subscreen);
        // Both margin preferences hold dp values as strings and must parse as integers.
        int marginTop = Integer.parseInt(settings.getString("listmargin", null)); 
		int marginLeftRight = Integer.parseInt(settings.getString("listmarginleftright", null)); 
        // The new params copy subscreen's width and height, set left, top and right margins
        // converted from dp to pixels, and leave the bottom margin at 0.
        final FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(subscreen.getLayoutParams());
        params7.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(),(float)marginLeftRight), (int) UserFunctions.dipToPixels(getApplicationContext(),(float)marginTop), (int) UserFunctions.dipToPixels(getApplicationContext(),(float)marginLeftRight), 0);                 
        subscreen.setLayoutParams(params7);
        
        
        // Started only after every text view is bound, because its onPostExecute writes into them.
        AttemptUpdate med = new AttemptUpdate();
		med.execute();

		// Runs on the UI thread before the task's onPostExecute can run, since that callback is
		// posted to the same thread.
		showTitleBelow();
		
	}

	public void setGeneral(){
		// All styling for this screen comes from this one private preferences file.
		settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
		
		
		// With the header on, UserFunctions colours the action bar. With it off, the ConOver style
		// and an overlay action bar let the content draw under the bar, and setBackground then
		// adds top padding to make room.
		if(showHeader == true){
			UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		}else{
			getTheme().applyStyle(R.style.ConOver, true);			
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			// The same header background colour goes on both the main and the stacked action bar
			// areas.
			getActionBar().setBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(UserFunctions.getColor(settings.getString("headerback", null))));
		}
		
		// The up arrow that this enables is handled in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());		
		UserFunctions.ShowBanner(getApplicationContext(),this);
		
		// Check for Layoutoptions of the Header
        View myView = findViewById(android.R.id.content);
		// The window's root view is passed to the UserFunctions helpers that lay out the header
		// and the back button.
		View rootView = myView.getRootView();
		UserFunctions.setHeader(getApplicationContext(),rootView);		
		UserFunctions.setBackButton(getApplicationContext(), rootView);
				
	}
	
	public void setBackground(){
		// Gets the general background colour; this is replaced with a transparent colour below
		// when a background image is configured.
		scroll = (LinearLayout)findViewById(R.id.vi);//Background layout
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
	     
		int headerheight = 0;
		// Padding is only needed when the action bar overlays the content. It is the screen height
		// divided by the stored "heightheader" value, using integer division: for example, 1920 px
		// divided by 12 gives 160 px of top padding.
		if(showHeader == false){
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			headerheight = settings.getInt("heightheader", 0);
			headerheight = (size.y/headerheight);
			
			scroll.setPadding(0, headerheight, 0, 0);
		}
		
        // Set background image
		back = (RelativeLayout)findViewById(R.id.back);
		// A non-empty image name makes this layout transparent so the image on back shows through.
		// The image loads on the thread pool executor, so it runs alongside AttemptUpdate rather
		// than waiting behind it on the serial executor that execute uses.
		if(settings.getString("generalbackgroundimage", null).equals("")==false){
    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
    		AttemptBackground med = new AttemptBackground();
    		med.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   
        }
		
		// A non-empty colour string gives the statistics panel its own background colour.
		if(settings.getString("textbackgroundcolor", null).equals("")==false){
			LinearLayout subBh = (LinearLayout)findViewById(R.id.subscreen);
			subBh.setBackgroundColor(UserFunctions.getColor((settings.getString("textbackgroundcolor", null))));
		}
		// Runs last, after the background, so the logo view is added to back on top of it.
		showHeaderLogo() ;
	}
		
	public void showTitleBelow(){
		
		TextView textedit = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow == true){
				
			// The font is a file name under /sdcard/Fonts. It is applied only if the file exists,
			// the name is longer than 4 characters and UserFunctions.readFilePermission returns
			// true.
			if(settings.getString("showtitlebelowfont", null).equals("")==false){
				File file = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null)); // Font is located on the SD card under /sdcard/Fonts/
				if(file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())){
					Typeface tf = Typeface.createFromFile(file); // Create the font
					textedit.setTypeface(tf);
				}
			}
		
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0 ){
				textedit.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}else{
				textedit.setVisibility(View.GONE);
			}
			textedit.setTextColor(UserFunctions.getColor((settings.getString("showtitlebelowcolor", null))));
			
			GradientDrawable.Orientation gradient;
			// "1" selects a left-to-right gradient; any other value gives top-to-bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1")){
				gradient = GradientDrawable.Orientation.LEFT_RIGHT;
			}else{
				gradient = GradientDrawable.Orientation.TOP_BOTTOM;
			}			
			
	        // Both colours are six-digit base-16 strings; adding 0xFF000000 gives them full alpha.
	        // For example, "B71C1C" becomes 0xFFB71C1C.
	        GradientDrawable drawable = new GradientDrawable(gradient,
		            new int[] {
			               Integer.parseInt(settings.getString("showtitlebelowback", null),16)+0xFF000000,
		            		Integer.parseInt(settings.getString("showtitlebelowback1", null),16)+0xFF000000,         
		                    });
	        
	        // The value "00000000" replaces the parsed gradient with a fully transparent one.
	        if((settings.getString("showtitlebelowback", null)!=null) && settings.getString("showtitlebelowback", null).equals("00000000")){
	        	drawable = new GradientDrawable(gradient,
		            new int[] {
	          		Color.TRANSPARENT,
	          		Color.TRANSPARENT,        
		                    });
	        }
	        	        
			
			// "1" rounds the corners with a 10 px radius; any other value keeps them square.
			if(settings.getString("showtitlebelowcorner", null).equals("1")){
				drawable.setCornerRadius(10);
			}
			// The border width is an integer in pixels. The border colour uses the same base-16
			// parse and full alpha as the gradient colours.
			drawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)+0xFF000000);
			
			
			// Alignment 0 is left, 1 is centre and 2 is right. Any other value leaves the view's
			// existing gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0){
				textedit.setGravity(Gravity.LEFT);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1){
				textedit.setGravity(Gravity.CENTER);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2){
				textedit.setGravity(Gravity.RIGHT);		
			}
			
			
			// Left and right margins are the "submenumarginleftright" value plus 10 dp; a stored
			// value of 5 gives 15 dp on each side, converted and rounded to pixels. Top and bottom
			// are 20 dp each.
			int marginleft = Math.round(UserFunctions.dipToPixels(getApplicationContext(),(settings.getInt("submenumarginleftright", 0)+10)));	
			int marginright = Math.round(UserFunctions.dipToPixels(getApplicationContext(),(settings.getInt("submenumarginleftright", 0)+10)));	
			int margintopbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(),20));	
			
		    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		    params1.setMargins(marginleft, margintopbottom, marginright, margintopbottom);
		    textedit.setLayoutParams(params1);
		
			
			// The finished gradient, corners and border become the title's background through
			// UserFunctions.setBg.
			UserFunctions.setBg(textedit,drawable);
			
			textedit.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) textedit.setVisibility(View.VISIBLE);
		}else{
			
			// Title below switched off, so only the action bar title from setupView remains.
			textedit.setVisibility(View.GONE);
		}
	}
		
	
	/**
	 * Pads the action bar home icon and adds a full-width logo image to the back layout.
	 */
	public void showHeaderLogo(){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
				
		// All four paddings are percentages of the screen width, top and bottom included: on a
		// 1080 px wide screen, "headerpaddingleft" 5 gives 54 px.
		int paddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
		int paddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;
		int paddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
		int paddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
    	imageView.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
		
		// The same layout as back, so the logo sits in the same container as the background image.
		_root = (ViewGroup) findViewById(R.id.back);
		_view = new ImageView(this);
		
		String imagefile = settings.getString("logoheader", null);
        width = size.x;
        height = size.y;
        
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = 0;
        // Unlike the icon padding, the raw "headerpaddingtop" number is used here minus 14 px, so
        // a stored 20 gives a 6 px top margin.
        params1.topMargin = settings.getInt("headerpaddingtop", 0)-14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    _view.setBackgroundColor(UserFunctions.getColor(null));
	           
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		// ImageLoader loads the "logoheader" image into the view; the view is then sized to full
		// width and added to the container.
		imgLoader.DisplayImage(imagefile, _view);
        _view.setLayoutParams(params1);
        _root.addView(_view);
        

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fetches the statistics off the UI thread and shows them once the request ends.
	 */
	class AttemptUpdate extends AsyncTask<String, String, String> {

	 	boolean failure = false;
	 	
	 	/**
	  * Before starting background thread Show Progress Dialog
	  * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it, even when the fetch has failed.
            pDialog = new ProgressDialog(StatsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
     
        @Override
        protected String doInBackground(String... args) {
        	 FirebaseInstanceId FirebaseInstanceId = com.google.firebase.iid.FirebaseInstanceId.getInstance();
        	 String token = FirebaseInstanceId.getToken();
        	 try {
    		 	// getPackageInfo for this app's own package can throw NameNotFoundException, which
    		 	// the second catch below handles.
    		 	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		 	String app_ver = pInfo.versionName;

        		// The username and company id of the user stored in the local database are sent as
        		// the request's GET parameters.
        		HashMap<String,String> user = db.getUserDetails();        		
        		List<NameValuePair> params1 = new ArrayList<NameValuePair>();					
        		params1.add(new BasicNameValuePair("username", user.get("username").toString()));
        		params1.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));
				
        		
        		JSONParser jParser = new JSONParser();
			JSONObject json = jParser.makeHttpRequest(STATE_URL, "GET", params1);
			

			
			// With a null reply, no field is assigned and onPostExecute shows whatever the fields
			// held before.
			if(json != null){ 
				
				// json.get throws JSONException on a missing key. Fields read before that key keep
				// their new values and the rest stay unchanged, because the catch below ends the
				// whole block.
				views = json.get("ViewItems").toString();
				downloads = json.get("Downloads").toString();
				downloadsthisweek = json.get("DownloadsThisWeek").toString();
				active = json.get("ActiveThisWeek").toString();
				roomservice = json.get("Roomservice").toString();
				roomservicethisweek = json.get("RoomserviceThisWeek").toString();
				reservations = json.get("Reservations").toString();
				reservationsthisweek = json.get("ReservationsThisWeek").toString();
				push = json.get("Push").toString();
				pushthisweek = json.get("PushThisWeek").toString();
				viewsthisweek = json.get("ViewItemsThisWeek").toString();
				bestview1 = json.get("BestView1").toString();
				bestview2 = json.get("BestView2").toString();
				bestview3 = json.get("BestView3").toString();
				
			}
        	 }catch (JSONException e) {
 	        	// Both failures are only printed; doInBackground returns null in every case, and
 	        	// that result is not used.
 	        	e.printStackTrace();
 	        }catch (PackageManager.NameNotFoundException e) {
 	        	e.printStackTrace();
 	        }
        	return null;
        }
	 
        
        /**
         * Runs on the UI thread after doInBackground. Each value is the string form of its JSON
         * value, so a number 42 in the reply is shown as "42".
         */
        protected void onPostExecute(String unused) {
            pDialog.dismiss(); 
            
	        text1.setText(downloads);text2.setText(downloadsthisweek);
	        text3.setText(active);text4.setText(views);
	        text5.setText(viewsthisweek);text6.setText(reservations);
	        text7.setText(reservationsthisweek);text8.setText(roomservice);
	        text9.setText(roomservicethisweek);	text10.setText(push);
	        text11.setText(pushthisweek);text13.setText(bestview1);
	        text14.setText(bestview2); text15.setText(bestview3);
        }
        
    }
	
	
	
	/**
	 * Loads the "generalbackgroundimage" URL into a Drawable off the UI thread and puts it on
	 * back.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		 	
		 	boolean failure = false;
	 	
	        @SuppressWarnings("deprecation")
			@Override
			protected Drawable doInBackground(String... args) {
	     
	        	// Reads the preference again here rather than using the activity's field.
	        	SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	   		 	String imagefile = settings.getString("generalbackgroundimage", null);
	
	   		 	
	   		 Drawable draw = null;
				try {
					// On IOException draw stays null, so onPostExecute sets a null background on
					// back.
					draw = UserFunctions.drawableFromUrl(imagefile);
				} catch (IOException e) {
					// no background image on failure
				}
	    		
	        	return draw;
	        }
	        
		 	@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
		 
	        @SuppressWarnings("deprecation")
			protected void onPostExecute(Drawable draw) {
	            
	        	// setBackground only exists from API 16 (Jelly Bean), so older devices use the
	        	// deprecated setBackgroundDrawable.
	        	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
	        	    back.setBackgroundDrawable(draw);
	        	}else{
	        	    back.setBackground(draw);
	        	}
	        	
	        }
	 
	 
	 }//end async Background
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home/up item closes the screen with no exit animation; other items go to the default
	    // handling.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // app icon in action bar clicked; close this screen
	        this.finish();
	        overridePendingTransition(0, 0);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items means the options menu is enabled but empty.
		return true;
	}
}
