/*
 * Builds a screen listing chat topics the user may pick, styled from values in the "SETTINGS"
 * shared preferences. onCreate calls setupView, which runs setGeneral (action bar, database,
 * banner), inflates the layout, then setBackground, the below-list title and finally setupMenu.
 * setupMenu fills itemsList, which the ListCustomAdapter and the click listener share. A tapped
 * row opens AddChatActivity with that row's "Typ" code. An optional background image is downloaded
 * off the UI thread by LoadBackground and applied to the outer layout when it arrives.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

public class ListChooseChatActivity extends Activity {
	
    DatabaseHandler db;
    // JSON parser class
    JSONParser jsonParser = new JSONParser();

    /**
     * Rows for the list, each a map with "Typ" (topic code) and "Title"; the adapter is built on
     * this same list, so rows added later appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    
    final Handler myHandler = new Handler();
	
	LinearLayout scroll;
	SharedPreferences settings;
	String title;
	
	HashMap<String, String> item = new HashMap<String, String>();
	
	ListCustomAdapter adapter;
	HashMap<String, String> user;
	ListView list;
	
	String value;
	
	/**
	 * Read in setGeneral and reused by setBackground to decide whether the layout needs top
	 * padding under an overlaid action bar.
	 */
	Boolean showHeader = true;
	
	 Boolean showTitleBelow = true;
	
	int height;
	int width;
	int headerHeight;
	boolean first = true;
	
	// Progress Dialog
    private ProgressDialog pDialog;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    
    /**
     * Order matters: setGeneral must come first because it loads settings and may request a window
     * feature, which Android only allows before setContentView; title must be set before
     * showTitleBelow reads it.
     */
    public void setupView() {
     	setGeneral();
        setContentView(R.layout.activity_list);
        setBackground();
        
        // With the below-list title on, the action bar title is blanked so the text is not shown
        // twice.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
        title = getResources().getString(R.string.selectonly);                  
        if(showTitleBelow == false) {	
        	setTitle(title);
        } else {  
        	setTitle("");
        }
        
        Editor editor = settings.edit();
        
        // Clears the "showlistblock" flag in the shared preferences; apply writes it
        // asynchronously.
        editor.putBoolean("showlistblock", false);
        editor.apply();
        
	    // Both keys must hold integer strings: Integer.parseInt throws on null or non-numeric
	    // values.
	    int margin = Integer.parseInt(settings.getString("listmargin", null));
	    int marginleftright = Integer.parseInt(settings.getString("listmarginleftright", null));
        
	    // The divider uses the list background color, so the gaps between rows look like plain
	    // spacing of margin pixels.
	    list.setDivider(new  ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
        list.setDividerHeight(margin);
        
        LayoutParams layoutParams = new LinearLayout.LayoutParams(list.getLayoutParams());
		// The same values are treated as dp here and converted, so the margins scale with screen
		// density while the divider height does not.
		layoutParams.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), marginleftright), (int)UserFunctions.dipToPixels(getApplicationContext(), margin), (int)UserFunctions.dipToPixels(getApplicationContext(), marginleftright), 0);
		list.setLayoutParams(layoutParams);
        
 		user = db.getUserDetails();

 		showTitleBelow();
		
 		// The adapter receives the icon URL stored under "messageiconurl" and holds the itemsList
 		// reference that setupMenu fills next.
 		adapter = new ListCustomAdapter(this, itemsList, getApplicationContext(), settings.getString("messageiconurl", null));
        
        list = (ListView)findViewById(R.id.listView);
        
        setupMenu();
    }
  
    /**
     * The "General" row (Typ 0) is always first; rows 1, 2 and 3 follow in that order, each only
     * if its preference flag is true, so with all flags off the list has one row.
     */
    public void setupMenu() {
        
	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("Typ", "0");
	    map.put("Title", getResources().getString(R.string.general));
	    itemsList.add(map);
	    
        if(settings.getBoolean("sendchattable", false) == true) {
    	    HashMap<String, String> map1 = new HashMap<String, String>();
    	    map1.put("Typ", "1");
    	    map1.put("Title", getResources().getString(R.string.tablereservation_yes));
    	    itemsList.add(map1);
	    }
        if(settings.getBoolean("sendchatdiscount", false) == true) {
    	    HashMap<String, String> map1 = new HashMap<String, String>();
    	    map1.put("Typ", "2");
    	    map1.put("Title", getResources().getString(R.string.discountorder));
    	    itemsList.add(map1);
	    }

        if(settings.getBoolean("sendchatorder", false) == true) {
    	    HashMap<String, String> map1 = new HashMap<String, String>();
    	    map1.put("Typ", "3");
    	    map1.put("Title", getResources().getString(R.string.ordertable));
    	    itemsList.add(map1);
	    }
        
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
          
        list.setOnItemClickListener(new OnItemClickListener()
		{
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		      {
			      // position indexes itemsList directly, so a tap on the second visible row sends
			      // the Typ of the second added map, e.g. "2" when table chat is off and discount
			      // chat is on.
			      Intent next = new Intent(getApplicationContext(), AddChatActivity.class);
			    	
			      next.putExtra("typ", itemsList.get(position).get("Typ"));
			      startActivity(next);
				  overridePendingTransition(0, 0);
		    }
		});
        
    }
        
    /**
     * Also creates the DatabaseHandler that setupView later queries for user details.
     */
    public void setGeneral() {
    	settings = getSharedPreferences("SETTINGS", 0);
    	showHeader = settings.getBoolean("showheader", false);
        
    	if(showHeader == true) {
    		UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());	
    	} else {
    		// Without a header the overlay style and feature let content draw under the action
    		// bar, whose backgrounds are then made fully transparent.
    		this.getTheme().applyStyle(R.style.ConOver, true);
    		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    		getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    	}
    	
    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);
		
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());

		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }
    
    public void setBackground() {
    	scroll = (LinearLayout)findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext())); 
		
    	// Pushes the content down by a fraction of the screen height: with a 1920-pixel screen and
    	// heightheader 8, headerHeight is 1920 / 8 = 240 pixels.
    	if(showHeader == false) {
	    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	Point size = new Point();
	    	display.getSize(size);
	    	headerHeight = size.y / settings.getInt("heightheader", 0);

	    	scroll.setPadding(0, headerHeight, 0, 0);
    	}
	    
		list = (ListView)findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext())); 

    	// A non-empty image setting makes both backgrounds transparent and starts the download;
    	// getString with a null default means the key must exist or equals throws.
    	if(!settings.getString("listbackgroundimage", null).equals("")) {
    		list.setBackgroundColor(getResources().getColor(R.color.trans));
    		scroll.setBackgroundColor(getResources().getColor(R.color.trans));
    		new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
    	}
    	
    	showHeaderLogo();
    }

    /**
     * Styles the TextView below the action bar entirely from preferences when showTitleBelow is
     * true, otherwise hides it.
     */
    public void showTitleBelow() {	    
    	TextView title1 = (TextView)findViewById(R.id.titlebelow);
		
        if(showTitleBelow == true) {			
			if(!settings.getString("showtitlebelowfont", null).equals("")) {
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				boolean exists = fontFile.exists();
				if(exists) {
					// The font is loaded only when the file exists, its name is longer than four
					// characters and UserFunctions reports read permission.
					if(settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					    Typeface typeFace1 = Typeface.createFromFile(fontFile);
					    title1.setTypeface(typeFace1);
					}
				}
			}
	        
			// A size of zero or less hides the title; the check is repeated below to make it
			// visible again after styling.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				title1.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				title1.setVisibility(View.GONE);
			}
			
			title1.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			GradientDrawable.Orientation orientation = Orientation.TOP_BOTTOM;
			
			// "1" gives a left-to-right gradient; any other value keeps top-to-bottom.
			if(settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientation = Orientation.LEFT_RIGHT;
			}
			
			// Colors are stored as hex strings without alpha; adding 0xFF000000 makes them opaque,
			// e.g. "FF0000" gives 0xFFFF0000.
			GradientDrawable background = new GradientDrawable(orientation,
					new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xFF000000,
					 Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xFF000000
			 });
			
			// The exact value "00000000" replaces the gradient with a fully transparent one, since
			// the addition above would otherwise make it opaque black.
			if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
				 background = new GradientDrawable(orientation,
						 new int[] { 0,0});
			}		
					
			if(settings.getString("showtitlebelowcorner", null).equals("1")) {
				background.setCornerRadius((float) 10);
			}
			
			background.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xFF000000);
			
			// Only alignments 0, 1 and 2 set a gravity; any other value leaves the view's default.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				title1.setGravity(Gravity.LEFT);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				title1.setGravity(Gravity.CENTER);
			}
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				title1.setGravity(Gravity.RIGHT);
			}
			
		 	// Horizontal margins are 10 dp plus the submenu margin setting, vertical margins a
		 	// fixed 20 dp.
		 	int marginl = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
		 	int marginr = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
		 	int marginv = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(marginl, marginv, marginr, marginv);
	        title1.setLayoutParams(layoutParams);
	        
	        UserFunctions.setBg(title1, background);
			
			title1.setText(title);
			
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				title1.setVisibility(View.VISIBLE);
			}
		} else {
		    title1.setVisibility(View.GONE);
		}
    }
    
   /**
    * Header paddings are percentages of the screen width, top and bottom included: with a
    * 1080-pixel width and 5, the padding is 5 * 1080 / 100 = 54 pixels.
    */
   public void showHeaderLogo() {
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
    	
    	int paddingleft = Integer.valueOf(settings.getInt("headerpaddingleft", 0)) * (size.x) / 100;
    	int paddingtop = Integer.valueOf(settings.getInt("headerpaddingtop", 0)) * (size.x)   / 100;
    	int paddingright = Integer.valueOf(settings.getInt("headerpaddingright", 0)) * (size.x)   / 100;
    	int paddingbottom = Integer.valueOf(settings.getInt("headerpaddingbottom", 0)) * (size.x) / 100;
    	
    	((ImageView)findViewById(android.R.id.home)).setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
    	
		// The logo ImageView is appended to the R.id.list container, spanning its width and
		// keeping the image's aspect ratio.
		_root = (ViewGroup)findViewById(R.id.list);
		_view = new ImageView(this); // create an empty ImageView object
		
		String image = settings.getString("logoheader", null);
		
		width = size.x;
		height = size.y;
		
		RelativeLayout.LayoutParams attrs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		attrs.leftMargin = 0;
		// Uses the raw padding setting minus 14, unlike the percentage-based paddings above.
		attrs.topMargin = settings.getInt("headerpaddingtop", 0) - (14);
		
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		
		_view.setBackgroundColor(UserFunctions.getColor(null));

    	// ImageLoader fetches and displays the logo only when a URL is configured.
    	if(!image.equals("")) {
			new ImageLoader(getApplicationContext()).DisplayImage(image, _view);
    	}

		_view.setLayoutParams(attrs);

		_root.addView(_view);
    }
    
    ImageView _view;
	ViewGroup _root;
     
  	  /**
  	   * Downloads one image from a URL on a worker thread and sets it as the outer layout's
  	   * background on the UI thread.
  	   */
  	  private class LoadBackground extends AsyncTask<String, Void, Drawable> {
  		     
  		    private String imageUrl;
  		    private String imageName;
  	        public LoadBackground(String url, String file_name) {
  	            this.imageUrl = url;
  	            this.imageName = file_name;
  	        }
  		     
  		    protected void onPreExecute() {
  		        super.onPreExecute();
  		    }
  		 
  		    @Override
  		    protected Drawable doInBackground(String... args) {
  		        try {
  		        	// URL.getContent returns the body as a stream; the finally block closes it
  		        	// whether or not decoding succeeds.
  		        	InputStream is = (InputStream) this.fetch(imageUrl);
  		        	try {
  		        		return Drawable.createFromStream(is, imageName);
  		        	} finally {
  		        		if(is != null) {
  		        			is.close();
  		        		}
  		        	}
  		        } catch (MalformedURLException e) {
  		            // Any URL or IO failure yields null, which onPostExecute still passes to
  		            // setBackgroundDrawable.
  		            e.printStackTrace();
  		            return null;
  		        } catch (IOException e) {
  		            e.printStackTrace();
  		            return null;
  		        }
  		    }
  		 
  	        private Object fetch(String address) throws MalformedURLException,IOException {
  		            URL url = new URL(address);
  		            return url.getContent();
  		    }
  		 
  		    protected void onPostExecute(Drawable result) {
  		        super.onPostExecute(result);
  		        
  		    	// The null checks guard against the views not having been looked up when the task
  		    	// finishes.
  		    	if(scroll != null) {
  		    		scroll.setBackgroundDrawable(result);
  		    	}
  		    	
  		    	if(list != null) {
  		    		list.setBackgroundColor(UserFunctions.getColor(""));
  		    	}
  		    }
  		}
  	  
	@Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
   	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The home (up) button closes the screen without a transition animation, then the call still
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }
    
   	/**
   	 * Returning true with no items inflated keeps the options menu empty.
   	 */
   	@Override
   	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }
    
}
