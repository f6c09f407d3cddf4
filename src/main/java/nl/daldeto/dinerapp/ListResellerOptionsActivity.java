/*
 * Shows a settings-styled list with two reseller choices, customers and table orders, each of
 * which opens ResellerActivity with a different "type" extra. onCreate runs setupView, which calls
 * setGeneral (preferences, action bar, database) before setContentView, then setBackground
 * (colors, optional downloaded background, header logo), then list divider and margins, and
 * finally showTitleBelow. onResume rebuilds the two list rows through setupMenu. Nearly all
 * appearance comes from the "SETTINGS" preferences, and many keys are read as strings with a null
 * default and parsed as ints, so those keys must be present and hold numeric text.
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

public class ListResellerOptionsActivity extends Activity {
	JSONParser jsonParser = new JSONParser();
	
	ViewGroup rootLayout;
	ImageView logoView;
	LinearLayout scroll;
	ListCustomAdapter adapter;
	private ProgressDialog pDialog;
	ListView list;

	/**
	 * Row data shared with the adapter; each row map holds only a "Title" entry, and setupMenu
	 * empties and refills it.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	
	final Handler myHandler = new Handler();

	HashMap<String, String> item = new HashMap<String, String>();
	DatabaseHandler db;
	
	SharedPreferences settings;
	
	String value;
	HashMap<String, String> user;
	/**
	 * Read in setGeneral and used later by setBackground, so setGeneral must run first.
	 */
	Boolean showHeader=true;
	
	String title;
	Boolean showTitleBelow=true;
	
	int screenHeight;
	int screenWidth;
	int headerHeight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setupView();
	}
	
    public void setupView() {
		// setGeneral may call requestFeature, which Android only accepts before setContentView, so
		// this call must come first.
		setGeneral();
		setContentView(R.layout.activity_list);
		
		setBackground();
		
		title = getResources().getString(R.string.reseller);
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		
		// The title is shown either on the action bar or in the titlebelow view, never in both
		// places.
		if (!showTitleBelow) {
			setTitle(title);
		}
		else {
			setTitle("");
		}
		
		Editor editor = settings.edit();
		// Persists false for "showlistblock"; apply writes asynchronously, so later reads in this
		// process already see the new value.
		editor.putBoolean("showlistblock", false);
		editor.apply();
	
		// The same "listmargin" value is used twice, as the divider height in pixels and, after
		// dipToPixels, as the list's top margin.
		int divider = Integer.parseInt(settings.getString("listmargin",null));
		int listMarginLeftRight = Integer.parseInt(settings.getString("listmarginleftright",null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(divider);
		
		// Copies the list's current width and height, then adds margins; list was assigned in
		// setBackground, which runs earlier.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(list.getLayoutParams());
		lp.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), (int)UserFunctions.dipToPixels(getApplicationContext(), divider), (int)UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), 0);
		
		list.setLayoutParams(lp);
		
		user = db.getUserDetails();
		
		showTitleBelow();
	}

	
	public void setupMenu() {
		UserFunctions.getNewMessages(getApplicationContext(), 1);
		UserFunctions.getNewMessages(getApplicationContext(), 2);
			
		// Clearing first keeps rows from doubling, since onResume calls this each time the screen
		// returns.
		itemsList.clear();
		
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("Title", getResources().getString(R.string.customers));
		itemsList.add(hMap);
		HashMap<String, String> hMap1 = new HashMap<String, String>();
		hMap1.put("Title", getResources().getString(R.string.tableorders));
		itemsList.add(hMap1);

		adapter = new ListCustomAdapter(ListResellerOptionsActivity.this, itemsList, getApplicationContext(), settings.getString("messageiconurl", null));
		list=(ListView)findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    		Intent nextScreen = new Intent(getApplicationContext(), ResellerActivity.class);
		
		    		// Row 0 (customers) sends type 1 and row 1 (table orders) sends type 2; the
		    		// list only ever has these two rows.
		    		if (position==0) {
		    			nextScreen.putExtra("type", 1);
		    		}
					if (position==1) {
						nextScreen.putExtra("type", 2);
					}
		    		
		    		startActivity(nextScreen);
		    		// Passing 0 for both animations switches off the transition.
		    		overridePendingTransition(0, 0);
		    }
		});
	}
	
	public void setGeneral() {
		// Mode 0 is MODE_PRIVATE; the same preferences object is used by every other method here.
		settings= getSharedPreferences("SETTINGS",0);	
		showHeader = settings.getBoolean("showheader",false);
		
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else {
			// With the header hidden, the action bar overlays the content and is made fully
			// transparent, so the content shows beneath it.
			this.getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			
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
		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			// The top padding keeps the list clear of the overlaid bar. For example, a 1920 px
			// high screen with "heightheader" 8 gives 240 px. A stored 0 would divide by zero.
			headerHeight = (size.y / settings.getInt("heightheader", 0));
			scroll.setPadding(0, headerHeight, 0, 0);
		}			

		list=(ListView)findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		
		// A non-empty image URL turns the list and its container transparent so the downloaded
		// image can show through; the key must exist, because equals is called on the result.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
		
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}		
		
		showHeaderLogo();
		
	}
	
	public void showTitleBelow() {
		TextView titleBelow = (TextView) findViewById(R.id.titlebelow);
		
		if (showTitleBelow) {
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
			   	// The font is looked up by file name under /sdcard/Fonts and used only if the file
			   	// exists, the name is longer than four characters and read permission is granted.
			   	File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
			   	if (font.exists() && settings.getString("showtitlebelowfont",null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
			   		Typeface tf = Typeface.createFromFile(font);
			   		titleBelow.setTypeface(tf);
			   	}
				
			}
			
			// A size of 0 or less hides the title, and it then stays hidden further down.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}
			else {
				titleBelow.setVisibility(View.GONE);
			}
			
			titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
	 		Orientation orientation;
			
	 		if (settings.getString("showtitlebelowgradient",null).equals("1")) {
	 			orientation = Orientation.LEFT_RIGHT;
	 		}
	 		else {
	 			orientation = Orientation.TOP_BOTTOM;
	 		}

	 		// hex RGB values from the settings, made opaque by adding the alpha byte
	 		GradientDrawable bgShape = new GradientDrawable(orientation, new int[]{ 
        			Integer.parseInt(settings.getString("showtitlebelowback",null), 16) + 0xFF000000, 
        			Integer.parseInt(settings.getString("showtitlebelowback1",null), 16) + 0xFF000000}); 

	 		// The marker "00000000" parses to 0, and adding the alpha byte would turn it into
	 		// opaque black 0xFF000000, so the gradient is replaced with two zero, fully
	 		// transparent colors.
	 		if (settings.getString("showtitlebelowback",null) != null && settings.getString("showtitlebelowback",null).equals("00000000")) {
	 			bgShape = new GradientDrawable(orientation, new int[]{ 
	 					0, 0});
	 		}	
	 		
	 		if (settings.getString("showtitlebelowcorner",null).equals("1")) {
	 			bgShape.setCornerRadius(10);
	 		}	 		
	 		
	 		// Border width is the raw number from the settings, and its hex color is made opaque
	 		// the same way as the gradient colors.
	 		bgShape.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder",null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor",null), 16) + 0xFF000000);
	
	 		// Alignment 0 is left, 1 is center and 2 is right; any other value keeps the layout's
	 		// own gravity.
	 		if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 0) {
	 			titleBelow.setGravity(Gravity.LEFT);
	 		}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 1) {
				titleBelow.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 2) {
				titleBelow.setGravity(Gravity.RIGHT);
			}
	 		
			int paddingl=10;
			int paddingr=10;
			int paddingtb=20;
			// Side margins are 10 dp plus "submenumarginleftright", for example 10 + 5 = 15 dp,
			// while the top and bottom margins stay a fixed 20 dp.
			int pixell=Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) paddingl+settings.getInt("submenumarginleftright", 0)));
			int pixelr=Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) paddingr+settings.getInt("submenumarginleftright", 0)));
			int pixeltb=Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) paddingtb));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(pixell, pixeltb, pixelr, pixeltb);
	 		titleBelow.setLayoutParams(params);
			UserFunctions.setBg(titleBelow, bgShape);
			
			titleBelow.setText(title);
			
			// The view is made visible only for a positive font size, which matches the earlier
			// branch that hides it.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleBelow.setVisibility(View.VISIBLE);
			}
		}
		else {
			titleBelow.setVisibility(View.GONE);
		}
	}
	
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// All four paddings are percentages of screen width, including top and bottom. For
		// example, on a 1080 px wide screen a value of 5 gives 54 px.
		int marginleft = (size.x*settings.getInt("headerpaddingleft", 0)) / 100;
		int margintop = (size.x*settings.getInt("headerpaddingtop", 0)) / 100;
		int marginright = (size.x*settings.getInt("headerpaddingright", 0)) / 100;
		int marginbottom = (size.x*settings.getInt("headerpaddingbottom", 0)) / 100;
		
	    // The padding goes on the action bar's home icon view, not on the logo created below.
	    ImageView imageView = (ImageView) findViewById(android.R.id.home);
	    imageView.setPadding(marginleft, margintop, marginright, marginbottom);
	    
   	  	rootLayout = (ViewGroup) findViewById(R.id.list);
   	  	logoView = new ImageView(this);

   	  	String url = settings.getString("logoheader", null);
   	  		
   	  	screenWidth = size.x;
   	  	screenHeight = size.y;
   	 	
   	  	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    	params.leftMargin = 0;
   		// Unlike the padding above, this uses the raw "headerpaddingtop" value: 20 gives a 6 px
   		// top margin, and values under 14 give a negative one.
   		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
        
		logoView.setAdjustViewBounds(true); 
		logoView.setScaleType(ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));
	   	
		// "logoheader" must be present. When it is empty, the logo view is still added but has no
		// image loaded.
		if (!url.equals("")) {
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(url, logoView);
		}

		logoView.setLayoutParams(params);		
		rootLayout.addView(logoView);
	}
	
    /**
     * Downloads the background image off the UI thread; onPostExecute then runs on the UI thread,
     * where it is allowed to change views.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		private String imageUrl, imageName;

		public LoadBackground(String url, String file) {
			this.imageUrl = url;
			this.imageName = file;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
        	
		}

		@Override
        protected Drawable doInBackground(String... arg0) {
        	try {
	            // The URL content is cast to an InputStream, and the finally block closes it even
	            // when decoding throws.
	            InputStream is = (InputStream)this.fetch(this.imageUrl);
	            try {
	                return Drawable.createFromStream(is, this.imageName);
	            } finally {
	                is.close();
	            }
        	} catch (MalformedURLException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} 
        	// On a bad URL or an I/O error the result is null, and onPostExecute then passes null
        	// to setBackgroundDrawable, which removes the container's background.
        	return null;
		}
        
        private Object fetch(String address) throws MalformedURLException,IOException {
            URL url = new URL(address);
            return url.getContent();
        }

		@Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);

        	// Both views are checked because the task can finish after they were last assigned.
        	if (scroll != null) {
        		scroll.setBackgroundDrawable(result);
        	}
        	
        	if (list != null) {
            	list.setBackgroundColor(UserFunctions.getColor(""));
        	}

		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    setupMenu();
	}
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
		      // The up button closes this screen without an animation, and the item is still
		      // passed on to the superclass.
		      case android.R.id.home:
		    	  finish();
				  overridePendingTransition(0, 0);
		      	  break;
	      }
	      return super.onOptionsItemSelected(item);
	  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the options menu stays empty.
		return true;
	}
	
}
