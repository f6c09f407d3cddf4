/*
 * Shows a list of chat groups or receivers fetched from a web service, reloads it every 12 seconds
 * while the screen is visible, and on a tap opens either another list of this kind or a chat
 * screen. onCreate builds the view from the "SETTINGS" preferences (header, background, title
 * below, list margins) and, for admins with sending enabled, adds a draggable floating button.
 * onResume schedules updateTask, which runs AttemptLoadList; that task collects rows off the UI
 * thread, then copies them into itemsList, which the adapter displays, and either wires up the
 * click handling through setupMenu or jumps straight into a single chat. The static activelistchat
 * flag, true between onStart and onStop, lets CheckChat report whether a chat screen is up.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChatActivity extends Activity implements View.OnTouchListener {


	ListView list;
	LinearLayout scroll;
	ListCustomAdapter adapter;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Rows shown by the adapter; each map holds "Title" and "Id", plus "Km" with the count in
	 * brackets when the count is above zero. It is only changed on the UI thread, in
	 * onPostExecute.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Resolved once, when the class is loaded, and used for every list request.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetChatList");	
	SharedPreferences settings;
	/**
	 * Static, so one flag is shared by every instance of this screen; onStart sets it and onStop
	 * clears it.
	 */
	public static boolean activelistchat = false;	
	final Handler myHandler = new Handler();
	DatabaseHandler db;
	HashMap<String, String> user;
	HashMap<String, String> item = new HashMap<String, String>();
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	
	/**
	 * Drives the periodic reload; onResume posts updateTask on it and onStop removes it.
	 */
	private Handler mHandler = new Handler();	
	/**
	 * Stays true until the first load result has been handled; it decides whether the progress
	 * dialog and the empty-list toast are shown.
	 */
	boolean first = true;
	
	int width;
	int height;
	/**
	 * Set in setBackground only when the header is hidden, and also subtracted from the lower drag
	 * limit in onTouch.
	 */
	int headerHeight;
	ViewGroup _root;
	ImageView _view;	
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;	
	String value;
	/**
	 * Taken from the "SubGroups" flag of each response; it switches the click handling in
	 * setupMenu and the branch taken in onPostExecute.
	 */
	boolean subgroups = false;
	boolean subgroupsavailable = false;
	/**
	 * Read from the intent extras, sent with every request, and changed by taps and by
	 * onPostExecute.
	 */
	int groupid;
	String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
					
		super.onCreate(savedInstanceState);
		setupView();

	}		
	
	/**
	 * The order matters: setGeneral requests a window feature, which Android only allows before
	 * setContentView, and setBackground needs the inflated layout and assigns list before the
	 * divider and margins are applied.
	 */
	public void setupView()
	{
		setGeneral();
		setContentView(R.layout.activity_list);	
		setBackground();	
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		Bundle extras = getIntent().getExtras();		
		title = extras.getString("title");
		groupid = extras.getInt("groupid");
		
		if (!showTitleBelow)
		{
			setTitle(title);	
		}
		else
		{
			setTitle("");	
		}		
					
		SharedPreferences.Editor SaveSettings = settings.edit();		
		SaveSettings.putBoolean("showlistblock", false);
		SaveSettings.apply();		
		
		// Both margins are stored as strings; if either key is missing, getString returns null and
		// parseInt throws, so these settings must be saved before this screen opens.
		int listmargin = Integer.parseInt(settings.getString("listmargin", null));		
		int listmarginleftright = Integer.parseInt(settings.getString("listmarginleftright", null));
		
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));			
		// The divider height uses the stored number directly as pixels, while the outer margins
		// below convert the same number from dips.
		list.setDividerHeight(listmargin);		
		
		LinearLayout.LayoutParams params;								
		params = new LinearLayout.LayoutParams(list.getLayoutParams());
		params.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), (int)UserFunctions.dipToPixels(getApplicationContext(), listmargin), (int)UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), 0);
		list.setLayoutParams(params);
		
		// Kept in a field because the admin check below and the single-row shortcut in
		// onPostExecute both read it; the map must contain an "admin" entry.
		user = db.getUserDetails();
		
		showTitleBelow();
			
		// The adapter is handed the itemsList object itself, so the clear and addAll in
		// onPostExecute become visible after notifyDataSetChanged.
		adapter = new ListCustomAdapter(this, itemsList, getApplicationContext(), settings.getString("messageiconurl", null));						
		list = (ListView)findViewById(R.id.listView);	
		
		if (user.get("admin").equals("true"))
		{
			if (settings.getBoolean("sendchat", false))
			{
				showButton();
			}
		}				
	}
	
	/**
	 * Runs after each successful load; the adapter is attached only once, and each call replaces
	 * the click listener with a fresh one.
	 */
	public void setupMenu()
	{				
		// updating listview
		if (list.getAdapter() != adapter)
		{
			list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) 
            {		     
           	      	                
        		if (subgroups)
        		{
        			// In subgroup mode the tapped row's Id becomes the group id, so Id must be
        			// numeric or parseInt throws.
        			groupid = Integer.parseInt((itemsList.get(position).get("Id")));
        			
        			// Group id 100 opens another instance of this list for that group; any other
        			// id opens the chat itself. In both branches groupid is then reset to 0, so
        			// this screen's next poll asks for group 0.
        			if (groupid == 100)
        			{
        				Intent i = new Intent(getApplicationContext(), ListChatActivity.class);
    	     		    i.putExtra("title", itemsList.get(position).get("Title"));
    	     		    i.putExtra("groupid", groupid);
    	     		    startActivity(i);
    	    			overridePendingTransition(0, 0);
    	     		    groupid = 0;
        			}
        			else
        			{
        				Intent i = new Intent(getApplicationContext(), ChatActivity.class);
           	     		i.putExtra("title", itemsList.get(position).get("Title"));
           	     		i.putExtra("receiver", itemsList.get(position).get("Id"));
           	     		i.putExtra("groupid", groupid);
           	     		startActivity(i);
           	     		overridePendingTransition(0, 0);
           	     		groupid = 0;           	     		
        			}   
        		}
        		else
        		{                    
            	     // Without subgroups the current groupid is passed on unchanged and the row Id
            	     // is the chat receiver.
            	     Intent i = new Intent(getApplicationContext(), ChatActivity.class);
            	     i.putExtra("title", itemsList.get(position).get("Title"));
            	     i.putExtra("receiver", itemsList.get(position).get("Id"));
            	     i.putExtra("groupid", groupid);
            	     startActivity(i);
            	     overridePendingTransition(0, 0);
        		}
            }

        });
	}
	
	/**
	 * Loads the settings first because every other setup step reads them, then styles or hides the
	 * action bar and creates the database handler used by setupView and AttemptLoadList.
	 */
	public void setGeneral()
	{
		// Get device settings
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader)
		{
			// show header		
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else
		{			
			// hide header		
			this.getTheme().applyStyle(R.style.ConOver, true);	
			// Requesting a window feature is only allowed before content is set, which is why
			// setupView calls this method before setContentView.
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);			
			this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			this.getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
	
		// enable back button
    	this.getActionBar().setDisplayHomeAsUpEnabled(true);    	
    	
		db = new DatabaseHandler(getApplicationContext());	
		UserFunctions.ShowBanner(getApplicationContext(), ListChatActivity.this);		
				
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());  		
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());  
	}
	
	public void setBackground()
	{		
		scroll = (LinearLayout)findViewById(R.id.vi);	 	 
		
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
    	if (!showHeader)
    	{
    		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);
    		
    		// The header height is a fraction of the screen height given by heightheader: a 1920
    		// px tall screen with heightheader 12 gives 160 px of top padding. heightheader must
    		// be nonzero when the header is hidden, or this integer division throws.
    		headerHeight = size.y / settings.getInt("heightheader", 0);
    		
     		scroll.setPadding(0, (headerHeight), 0, 0);   		
    	}    	    	
    	    	    	
    	list = (ListView)findViewById(R.id.listView);	    	
    	list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
   	
    	// A non-empty background image URL makes the list and its container transparent so the
    	// downloaded image, set later on scroll by LoadBackground, shows through; the key must be
    	// stored, because equals is called on its value.
    	if (!settings.getString("listbackgroundimage", null).equals(""))
    	{
    		list.setBackgroundColor(getResources().getColor(R.color.trans));
    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
    		    		   
    		// show bg
    		new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();         	
        }        
    	    	
    	// show headerlogo
        showHeaderLogo();        
	}
	
	public void showTitleBelow()       
	{		
	   	// This local TextView shadows the title field; the text itself is taken from this.title
	   	// further down.
	   	TextView title = (TextView)findViewById(R.id.titlebelow);
	   	
	   	if (showTitleBelow)
		{	  		
		   	if (!settings.getString("showtitlebelowfont", null).equals(""))
		   	{			   		
		   		// A custom font is used only when the file exists in the Fonts folder on external
		   		// storage, its name is longer than four characters and read permission is granted;
		   		// otherwise the default typeface stays.
		   		File fontfile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));		   				   	
		   		
				if (fontfile.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
				{			
					Typeface fontface = Typeface.createFromFile(fontfile);		
					title.setTypeface(fontface);			
				}		   					   		
		   	}
		   	
		   	// A font size of 0 or less hides the title, and it stays hidden when the visibility
		   	// is set at the end.
		   	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)
		   	{		   		
		   		title.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));		   		
		   	}
		   	else
		   	{
		   		title.setVisibility(View.GONE);
		   	}
		   	
		   	title.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));	  	
	   			   			   	
		   	GradientDrawable.Orientation gradientdirection;
			// A value of "1" gives a left-to-right gradient; any other value gives top-to-bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1"))
			{
				gradientdirection = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			else
			{
				gradientdirection = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			
	    	GradientDrawable bg;    
	        // Each colour is a hex string parsed as a number with 0xFF000000 added to make it
	        // opaque, for example "FF8800" becomes 0xFF8800 + 0xFF000000 = 0xFFFF8800. Both keys
	        // must be set, because they are parsed before the null check below.
	        bg = new GradientDrawable(gradientdirection, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xFF000000,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xFF000000});
	        
	        if(settings.getString("showtitlebelowback", null) != null)
	    	{
	    		// Exactly the value "00000000" replaces the gradient with one whose two colours
	    		// are both 0.
	    		if(settings.getString("showtitlebelowback", null).equals("00000000"))
	    		bg = new GradientDrawable(gradientdirection, new int[] { 0, 0 });
	    	}	   	
		   	 
		if(settings.getString("showtitlebelowcorner", null).equals("1")){
				bg.setCornerRadius(10);
			}
		
		// The border width is used as pixels, and the border colour is made opaque in the same way
		// as the gradient colours.
		bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xFF000000);
		
			// Alignment 0 gives left, 1 centre and 2 right; any other value leaves the gravity as
			// it was.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)
			{
				title.setGravity(Gravity.LEFT);
			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)
			{
				title.setGravity(Gravity.CENTER);
			}
			
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)
			{
				title.setGravity(Gravity.RIGHT);
			}
			
    	   	
			// Side margins are submenumarginleftright dips plus 10, converted to pixels; the top
			// and bottom margins are a fixed 20 dips.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0)+10));
			int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);	    	    	
	    	params.setMargins(left, top, right, top);
	    	title.setLayoutParams(params);
	    	UserFunctions.setBg(title, bg);
	       
	        title.setText((this.title)); 
	    	
	    		   		
		   	title.setVisibility(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0 ? View.VISIBLE : View.GONE);
	        
		}	        
        else
        {
        	title.setVisibility(View.GONE);
        }	  	    
	}
	
	/**
	 * Pads the action bar home icon and adds an image view for the header logo on top of the list
	 * layout. It also sets the width and height fields that onTouch uses.
	 */
	public void showHeaderLogo()
    {        
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		ImageView header;
		header = (ImageView) findViewById(android.R.id.home);		
		
		// All four paddings are percentages of the screen width, even top and bottom: a width of
		// 1080 with headerpaddingleft 5 gives 54 px.
		header.setPadding(
    		(size.x * settings.getInt("headerpaddingleft", 0) / 100),
    		(size.x * settings.getInt("headerpaddingtop", 0) / 100),
    		(size.x * settings.getInt("headerpaddingright", 0) / 100),
    		(size.x * settings.getInt("headerpaddingbottom", 0) / 100));    	    			
  	    
  	    // _root and _view are fields, and showButton later overwrites both, so after that they
  	    // refer to the floating button that onTouch drags.
  	    _root = (ViewGroup) findViewById(R.id.list);               
  	    _view = new ImageView(this);  	 
  	    
  	    String headerlogo = settings.getString("logoheader", null);
  		
  	    width = size.x;
  	    height = size.y;
  		
  		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
  		layoutParams.leftMargin = 0;
  		// The logo's top margin is the raw headerpaddingtop value minus 14, not the percentage
  		// used for the padding above.
  		layoutParams.topMargin = settings.getInt("headerpaddingtop", 0)-14;  		
  		_view.setAdjustViewBounds(true);  		
  		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);  		  		
  		_view.setBackgroundColor(UserFunctions.getColor(null));
				    	  		
  		// logoheader must be stored, because equals is called on it; an empty value still adds the
  		// view, just without an image.
  		if (!headerlogo.equals(""))
  		{  		  			  	   
  	        // show image         
  			new ImageLoader(getApplicationContext()).DisplayImage(headerlogo, _view);
  	             
  		}  			
  				
		 _view.setLayoutParams(layoutParams); 		    
		 _root.addView(_view);		
               
    }
	
	/**
	 * Builds a square button one fifth of the screen width, placed 15 px from the right edge, and
	 * adds it to the list layout with this activity as its touch listener.
	 */
	public void showButton()
    {            	
  	    _root = (ViewGroup) findViewById(R.id.list);               
  	    _view = new ImageView(this);  	 
  	    
  	    SharedPreferences settings;  	    
  	    settings = getSharedPreferences("SETTINGS", 0);

  	    String imagebuttonurl = settings.getString("flybuttonimageplus", null);  	  
  	    boolean imageButton = true;  		
  		// An empty flybuttonimageplus selects the drawn button with the tinted ic_add icon;
  		// otherwise the remote image is loaded, tinted only when flybuttoncoloricon is non-empty.
  		if (imagebuttonurl.equals("")) 
  		{  			  			
  			imageButton = false;
  		}
  		
  	    WindowManager wm = getWindowManager();
  		Display display = wm.getDefaultDisplay();
  		Point size = new Point();
  		display.getSize(size);
  		
  	    width = size.x;
  	    height = size.y;
  		
  		// For a 1080 px wide screen the button is 216 px square with leftMargin 1080 - 216 - 15 =
  		// 849; the top margin is the flybutton height percentage of the screen height.
  		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/5, width/5);		
  		_view.setPadding(15, 15, 15, 15);
  		layoutParams.leftMargin = width-(width/5)-15;
  		layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) /100;  		
  		layoutParams.bottomMargin = -250;
  		layoutParams.rightMargin = -width/5;  		
  		
  		if (imageButton)
  		{
  			_view.setBackgroundColor(UserFunctions.getColor(null));
  			
  			String imageurl = UserFunctions.getUrl(imagebuttonurl);
  			
  		    ImageLoaderColor imgLoader = new ImageLoaderColor(getApplicationContext());
  		   	    		
  			if (!(settings.getString("flybuttoncoloricon", null).equals("")))
  			{
  				imgLoader.DisplayImage(imageurl, _view, settings.getString("flybuttoncoloricon", null));
  			}
  			else
  			{
  	  			// show image 
  				imgLoader.DisplayImage(imageurl, _view, null);
  			}  		
  		}
  		else
  		{
	  		GradientDrawable bgbutton = new GradientDrawable();
	  		
	  		// Corner radius and border width are stored as strings and parsed here, so both keys
	  		// must hold integers.
	  		bgbutton.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
	        bgbutton.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
	        
	        bgbutton.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
	        
	  		UserFunctions.setBg(_view, bgbutton);
	
	  		Drawable btnimage = getResources().getDrawable(R.drawable.ic_add);
	  		
	  		btnimage.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
	  		
	  		_view.setImageDrawable(btnimage);
	  		
  		}

		 _view.setLayoutParams(layoutParams); 
		 // onTouch handles both dragging and tapping, so the button needs no separate click
		 // listener.
		 _view.setOnTouchListener(this);		 		
		 _root.addView(_view);
    }
	
	/**
	 * Drags the floating button and treats a release close to the press point as a tap. It returns
	 * true for every event so that the gesture is consumed.
	 */
	@Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Stores the offset between the finger and the button's margins, so moving keeps that
            // same offset, and stores the press point for the tap test on release.
            _xDelta = X - lParams1.leftMargin;            
            _yDelta = Y - lParams1.topMargin;
            _xOld = X;
            _yOld = Y;
            break;        
        case MotionEvent.ACTION_MOVE:
        	// Assumes the parent of _root uses FrameLayout layout params; any other type throws a
        	// ClassCastException on the first move.
        	FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams) _root.getLayoutParams();            
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();

            int x = X - _xDelta;
            
            // With root margins of 0 on a 1080 px wide screen, x is clamped to the range 0 to 864
            // so the button stays on screen horizontally.
            int minleft = -layoutParams.leftMargin;
            if (x < minleft) {
            	x = minleft;
            }
            
            int maxleft = width-(width/5) - layoutParams.leftMargin;
            if (x > maxleft) {
            	x = maxleft;
            }            
            
            int y = Y - _yDelta;
            
            int mintop = -layoutParams.topMargin;
            if (y < mintop) {
            	y = mintop;
            }
            
            // The lower limit subtracts the button size, twice the root bottom margin, the
            // hidden-header padding and another 40 px from the screen height.
            int maxtop = height - (width/5) - (layoutParams.bottomMargin*2) - headerHeight - 40;
            if (y > maxtop) {
            	y = maxtop;
            }
            
            layoutParams1.leftMargin = x;            
            layoutParams1.topMargin = y;
            layoutParams1.rightMargin = -250;
            layoutParams1.bottomMargin = -250;
            view.setLayoutParams(layoutParams1);
            
            break;
        case MotionEvent.ACTION_UP:
        	int differenceX = _xOld - X;
        	int differenceY = _yOld - Y;
        	// click        	
        	if (differenceX < width/80 && differenceY < width/80 && differenceX > -(width/80) && differenceY > -(width/80)) {// Click event has occurred
        	
	        	// action button click        	
	         	Intent i = new Intent(getApplicationContext(), ListChooseChatActivity.class);
	   		    startActivity(i);
	   		 
	   		    overridePendingTransition(0, 0);
	         	
        	}
            
            break;
        }
        _root.invalidate();
        return true;
    }
	
	//ON ACTIVITY START
    @Override
    public void onStart() {
        super.onStart();          
        activelistchat = true;     
      
    }
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// Stops the polling so nothing reloads while the screen is not visible.
    	mHandler.removeCallbacks(updateTask);
    	activelistchat = false;	
    }
    
    @Override
    protected void onResume() {                
    	// Removing first keeps a repeated onResume from scheduling two chains of reloads; the
    	// first load starts after 100 ms.
    	mHandler.removeCallbacks(updateTask);
    	mHandler.postDelayed(updateTask, 100);
        super.onResume();           
    }
    
    /**
     * Each run starts a new AttemptLoadList and schedules the next run 12 seconds later, whether
     * or not the previous request has finished.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() 
        {    	        	
           new AttemptLoadList().execute();

          // Reload the list again in 12 seconds.
          mHandler.postDelayed(this, 12000);
        }
      };    

    // True while the chat list or a chat screen is active
    public static boolean CheckChat()
    {
    	// Also true while ChatActivity reports its own chat as active.
    	if(activelistchat || ChatActivity.activechat)
		{
    		return true;
		}
    	else
    	{
    		return false;
    	}
    }
	
	/**
	 * Background Async Task to load the chat list by making an HTTP request
	 * */
	class AttemptLoadList extends AsyncTask<String, String, String> {

		/**
		 * Rows are gathered here, per task, so the adapter's list is never modified from the
		 * background thread.
		 */
		ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();

		boolean failure = false;		

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created on every run but only shown on the first load; onPostExecute
			// dismisses it every time.
			pDialog = new ProgressDialog(ListChatActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// Show dialog only on the first load
			if (first)
			{
				pDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... args) {

			// The stored user must contain username, companyid, lang and isadmin, because each is
			// dereferenced with toString.
			HashMap<String, String> user = db.getUserDetails();		
			String email = user.get("username");
			
			try {				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", email.toString()));
				params.add(new BasicNameValuePair("companyid", user.get("companyid").toString()));						
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));						
				params.add(new BasicNameValuePair("admin", user.get("isadmin").toString()));
				params.add(new BasicNameValuePair("groupid", groupid+""));
				
				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
				
				if (json != null)
				{				
					// check for success tag
					String resp = json.getString("ErrorCode");
					
					// Only ErrorCode "0" fills the rows; any other code is returned as it is, and
					// onPostExecute handles just "0" and "ERR1000".
					if (resp.equals("0"))
						{
							// The rows are collected in a task-local list here and copied into
							// the shared list on the UI thread in onPostExecute.
							loadedItems.clear();
								
								// This field is written on the background thread and later read on
								// the UI thread in onPostExecute and in the click listener.
								subgroups = json.getBoolean("SubGroups");
								
								if (subgroups)
								{
									subgroupsavailable = true;
								}
							
								JSONArray jsonarray = json.getJSONArray("ChatList");
						
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									
									HashMap<String,String> item_map = new HashMap<String,String>(); 
									item_map.put("Title",jsonobject.getString("Name"));
									int questions = jsonobject.getInt("Count");
									// A count of 3 shows as "(3)"; rows with count 0 get no "Km"
									// entry.
									if (questions > 0)
									{
										item_map.put("Km","("+jsonobject.getString("Count")+")");
									}
									item_map.put("Id",jsonobject.getString("Id"));
									loadedItems.add(item_map);
								}												
						}
					return resp;
					
				
				}
				else 
				{
					// A null response leads to the no-server or no-internet toast, depending on
					// connectivity.
					return null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Any JSON error, such as a missing key, is reported as the code ERR1000.
				return "ERR1000";
    		}			
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog once the list is loaded
			pDialog.dismiss();
			if (errorCode != null)
			{			
				if (errorCode.equals("0")) // List retrieved
				{															
					// The rows are replaced on the UI thread and then the adapter is told, so it
					// never sees a half-filled list.
					itemsList.clear();
					itemsList.addAll(loadedItems);
					adapter.notifyDataSetChanged();
					// The empty-list toast appears only on the first load; later empty results go
					// to the else branch.
					if (itemsList.size() == 0 && first) // No list items, only show on load
					{
						first = false;
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG).show();
						setupMenu();
					}
					else
					{										
						// subgroups
						if(subgroups)
						{
							setupMenu();
						}
						else
						{
							// Outside subgroup mode a group id of 0 becomes 100 before it is
							// passed to a chat.
							if (groupid == 0)
							{
								groupid = 100;
							}
							
							// A non-admin user with exactly one row goes straight into that chat,
							// and this screen finishes, so Back skips this list.
							if (itemsList.size() == 1 && !user.get("admin").equals("true"))
							{
								Intent i = new Intent(getApplicationContext(), ChatActivity.class);
							    i.putExtra("title", itemsList.get(0).get("Title"));
							    i.putExtra("receiver", itemsList.get(0).get("Id"));
							    i.putExtra("groupid", groupid);
							    startActivity(i);
								
							    finish();
							    overridePendingTransition(0, 0);
							}
							else
							{
								setupMenu();
							}
						}					
					}
				}
				else if (errorCode.equals("ERR1000"))
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					// This return skips the reset of first at the end, so an ERR1000 on the first
					// load leaves first true and the next poll shows the dialog again.
					return;
				}
						
			}
			else
			{
				if (UserFunctions.isOnline(getApplicationContext()))
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();					
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);										
					
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					
					toast.show();	
				}
			}				
			
			// Reached after success, after a null result and after any unhandled code, so later
			// reloads run without the dialog.
			first = false;
		}
	}
	
	/**
	 * Downloads an image from a URL on a background thread and sets it as the background of the
	 * scroll container.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		
		private String imageUrl , imageName;

	    public LoadBackground(String url , String file_name) {
	    	
	       this.imageUrl = url;
	       this.imageName = file_name;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Drawable doInBackground(String... args) {
	        try {
	        	// get server image
	            InputStream is = (InputStream) this.fetch(this.imageUrl);	            
		            
	            Drawable d;
	            try {
	            	d = Drawable.createFromStream(is, this.imageName);
	            } finally {
	            	// The stream is closed even when decoding throws.
	            	if (is != null) is.close();
	            }

	            return d;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        // On a malformed URL or an I/O error the result is null, and onPostExecute passes that
	        // null on as the background.
	        return null;
	    }

	    private Object fetch(String address) throws MalformedURLException,IOException {
	        URL url = new URL(address);
	        return url.getContent();
	       
	    }

	    @Override
	    protected void onPostExecute(Drawable result) {
	        super.onPostExecute(result);       
	        	        	               	        
	        if (scroll != null)
	        {
	        	scroll.setBackgroundDrawable(result);
	        }       	        	
			if(list != null)
	        {        			        	
	        	// The list colour is reset to whatever getColor returns for an empty string, after
	        	// the image has been applied.
	        	list.setBackgroundColor(UserFunctions.getColor(""));        	        	
	        }       
	    }
	}    
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {            
            // Returns true without adding items, so the options menu is created with no entries.
            return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
        	// Home closes this screen without an animation, then returns the superclass result.
        	case android.R.id.home:
        	
	        	finish();
	   		    overridePendingTransition(0, 0);
	   		    // falls through to the default handling
        	
            default:
                    return super.onOptionsItemSelected(item);
        }
    }	
}
