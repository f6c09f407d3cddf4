/*
 * Builds a settings-driven about screen that shows the app's version name and build date, styled
 * from the "SETTINGS" shared preferences. onCreate runs setupView, which calls setGeneral to load
 * the preferences and configure the action bar, inflates the layout, and then calls setBackground
 * to apply colours, spacing and the header logo. After that it fills in the text, styles the
 * divider and, through showTitleBelow, optionally draws the title as a gradient box in the
 * content. A background image named in the preferences is downloaded on a pool thread and set on
 * the root layout when it arrives.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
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
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

/**
 * Holds the preferences and views shared by the setup methods, which must run in setupView's order
 * because each reads fields that an earlier one assigns.
 */
public class AboutActivity extends Activity {
	/**
	 * headerHeight is the top padding used when the action bar overlays the content.
	 */
	int 			height, width, headerHeight;
	SharedPreferences settings;
	DatabaseHandler db;
	Boolean			showHeader=true;
	ViewGroup 		_root;
	ImageView		_view;
	HashMap<String, String> user;
	TextView 		infoView;
	LinearLayout	back;
	/**
	 * title defaults to the aboutmenu string and is replaced by a "title" extra when the intent
	 * carries extras.
	 */
	String 			title, catid, info = "";
	Boolean 		showTitleBelow = true;
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setupView();
	}
	
	@SuppressWarnings("deprecation")
	public void setupView()
	{
		// setGeneral must come first: it assigns settings, and it requests the overlay action bar
		// feature, which Android only accepts before setContentView adds content.
		setGeneral();
	    setContentView(R.layout.activity_info);
	    // setBackground assigns infoView, so it must run before the text colour, font and text are
	    // set on it below.
	    setBackground();
	    showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
	    Bundle b = getIntent().getExtras();
	    title = getResources().getString(R.string.aboutmenu); 
		if (b!=null){title = b.getString("title");}
		// When the title is drawn below in the content, the window title is blanked so it does not
		// appear twice.
		if (!showTitleBelow) { setTitle(title); } else { setTitle(""); } 
		
		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		if (settings.contains("textfont") && !settings.getString("textfont", null).equals("")) {
			File file = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
			// A custom font is loaded only if the file exists, its name is longer than four
			// characters and read permission is granted; otherwise the default typeface stays.
			if (file.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface myFont = Typeface.createFromFile(file);
				infoView.setTypeface(myFont);
			}
		}
		
		// The size is stored as a string and applied only when it parses to a positive number, in
		// the default text size unit.
		if (settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null))>0) { infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null))); }
		
		// Starting with an empty PackageInfo means that if the lookup fails, versionName is null
		// and the text shows "null" instead of a crash.
		PackageInfo pinfo = new PackageInfo();
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pinfo.versionName;
		// The build time in milliseconds, shown as dd-MM-yyyy after the version.
		long build = BuildConfig.TIMESTAMP;
		Date bpd = new Date(build);
		SimpleDateFormat form = new SimpleDateFormat("dd-MM-yyyy");
		String bp = form.format(bpd);
		// The text reads as the about string, a space, the version name, a comma and the build
		// date in day-month-year order.
		infoView.setText(getResources().getString(R.string.about)+" "+version+", "+bp);
		
		View view = findViewById(R.id.divider5);
		view.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		
		// linesize is a raw pixel height for the divider; the margins above and below it are 10 dp
		// converted to pixels.
		int lineheight = Integer.parseInt(settings.getString("linesize", null));
		LayoutParams params = view.getLayoutParams();
		params.height = lineheight;
		((LinearLayout.LayoutParams)params).setMargins (0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		view.setLayoutParams(params);
		
		showTitleBelow();
	}
	
	@SuppressWarnings("deprecation")
	public void setGeneral()
	{
		// Every later preference read in this activity goes through this private "SETTINGS" store.
		settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);

		showHeader = settings.getBoolean("showheader", false);
		
		// With the header shown, its colours come from the preferences; otherwise the action bar
		// is made fully transparent and overlays the content.
		if (showHeader) { UserFunctions.setHeaderColors(getApplicationContext(), getActionBar()); }
	    else { 
	    	getTheme().applyStyle(R.style.ConOver, true);
	    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); 
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    }
		// Enables the home arrow that onOptionsItemSelected handles by closing the screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		
		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	public void setBackground()
	{
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		back = (LinearLayout)findViewById(R.id.back);
		
		// When a background image is configured, the scroll view becomes transparent so the image
		// set later on the back layout shows through.
		if (!settings.getString("generalbackgroundimage", null).equals("")) 
		{ 
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		}
		
		if (!showHeader)
		{
			WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display screen = winManager.getDefaultDisplay();
			Point size = new Point();
			screen.getSize(size);
			
			// The stored value is a divisor of the screen height: on a 1920 px tall screen with
			// heightheader 8, the content is pushed down 240 px to clear the overlaid bar.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		
		// A value of "0" hides the vertical bar; any other value is its width in dp.
		if (!settings.getString("textverticalsize", null).equals("0"))
		{
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			
			// info1 becomes a 30 dp spacer and info2 the coloured bar, with 10 dp margins on every
			// side.
			info1.setLayoutParams(new LinearLayout.LayoutParams((int)UserFunctions.dipToPixels(getApplicationContext(), 30), LinearLayout.LayoutParams.MATCH_PARENT));
			
			info2.setBackgroundColor(UserFunctions.getColor(settings.getString("textverticalcolor", null)));		
			int size = Integer.parseInt(settings.getString("textverticalsize", null));
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)UserFunctions.dipToPixels(getApplicationContext(), size), LinearLayout.LayoutParams.MATCH_PARENT);
			params1.setMargins((int)UserFunctions.dipToPixels(getApplicationContext(), 10), (int)UserFunctions.dipToPixels(getApplicationContext(), 10), 
				(int)UserFunctions.dipToPixels(getApplicationContext(), 10), (int)UserFunctions.dipToPixels(getApplicationContext(), 10));
			info2.setLayoutParams(params1);
		}
		else 
		{ 
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			info1.setVisibility(View.GONE); info2.setVisibility(View.GONE);  
		}
		
		infoView = (TextView)findViewById(R.id.info3);
		
		// A non-empty text background colour tints the whole subscreen and gives the text 15 dp of
		// padding so it does not touch the coloured edge.
		if (!settings.getString("textbackgroundcolor", null).equals("")) 
		{
			LinearLayout subscreen = (LinearLayout)findViewById(R.id.subscreen);
			subscreen.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
			infoView.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 15), (int)UserFunctions.dipToPixels(getApplicationContext(), 15), 
					(int)UserFunctions.dipToPixels(getApplicationContext(), 15), (int)UserFunctions.dipToPixels(getApplicationContext(), 15));
		}
		
		showHeaderLogo();
	}
	
	public void showHeaderLogo()
	{
		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display screen = winManager.getDefaultDisplay();
		Point size = new Point();
		screen.getSize(size);
		
		// All four paddings are percentages of the screen width, including top and bottom: at 1080
		// px wide, a value of 5 gives 54 px.
		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
		homeIcon.setPadding(left, top, right, bottom);
		
		_root  = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
			
		String theUrl = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin takes the raw headerpaddingtop value minus 14, in pixels and not as a
		// percentage.
		params.leftMargin = 0; params.topMargin = settings.getInt("headerpaddingtop", 0)-14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		// ImageLoader fills the view from the logoheader URL; the view is added to the list
		// container straight away.
		new ImageLoader(getApplicationContext()).DisplayImage(theUrl, _view);		
		_view.setLayoutParams(params);
		
		_root.addView(_view);
	}
	
	@SuppressWarnings("deprecation")
	public void showTitleBelow()
	{
		TextView titlebelow = (TextView)findViewById(R.id.titlebelow);
		
		if (showTitleBelow)
		{
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File file = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
				if (file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface font = Typeface.createFromFile(file); titlebelow.setTypeface(font); 
				}
			}
			// A positive font size is applied; zero or less hides the title, and the check at the
			// end shows it again only in the positive case.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0)  { titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null))); }
			else { titlebelow.setVisibility(View.GONE); }
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			
			GradientDrawable gd;
			Orientation orientation;
			
			if (settings.getString("showtitlebelowgradient", null).equals("1")) { orientation = Orientation.LEFT_RIGHT; }
			else { orientation = Orientation.TOP_BOTTOM; }
			
			// Each colour is a six-digit hex RGB string; subtracting 2^24 sets the top byte to FF,
			// so "FF0000" gives 0xFFFF0000, opaque red. Gradient mode "1" runs left to right, any
			// other value top to bottom.
			gd = new GradientDrawable(orientation, new int[]{Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
			// The value "00000000" replaces the gradient with a fully transparent one.
			if (settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")) { gd = new GradientDrawable(orientation, new int[]{0,0}); }
			if (settings.getString("showtitlebelowcorner", null).equals("1")) { gd.setCornerRadius(10.0f); }
			// The border width comes in pixels, and its colour is made opaque in the same way as
			// the fill colours.
			gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
			
			// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the view's
			// current gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) { titlebelow.setGravity(Gravity.LEFT); }
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) { titlebelow.setGravity(Gravity.CENTER); }
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) { titlebelow.setGravity(Gravity.RIGHT); }
			
			// The side margins are 10 dp plus the submenu margin setting, so a setting of 6 gives
			// 16 dp on each side.
			int marginLeft = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int marginRight = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int marginTopBottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
		
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)params).setMargins (marginLeft, marginTopBottom, marginRight, marginTopBottom);
			titlebelow.setLayoutParams(params);
			
			UserFunctions.setBg(titlebelow, gd);
			
			titlebelow.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) { titlebelow.setVisibility(View.VISIBLE); }
		}
		else
		{
			titlebelow.setVisibility(View.GONE);
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId(); 
		// Closes the screen with no exit animation.
		if (id == android.R.id.home) { this.finish(); overridePendingTransition(0, 0); return true; } 
		return super.onOptionsItemSelected(item); 
	}
	
	/**
	 * Loads the background image off the UI thread and sets it on the back layout.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) 
		{
			// The preference is read again here rather than through the activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);	
			String theUrl = settings.getString("generalbackgroundimage", null);
			
			try {
				return UserFunctions.drawableFromUrl(theUrl);
			} catch (IOException e) {
				// A failed download returns null, so onPostExecute sets a null background on the
				// back layout.
				return null;
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable draw) {	
			// setBackground only exists from Jelly Bean on, so older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { back.setBackgroundDrawable(draw); }
			else { back.setBackground(draw); }
		}
	}
}
