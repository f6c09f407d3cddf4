/*
 * Shows a disclaimer screen whose text, fonts, colours, header and title row all come from the
 * "SETTINGS" shared preferences. onCreate calls setupView, which runs setGeneral to load the
 * preferences and set up the action bar before the layout is inflated. Next comes setBackground,
 * which binds infoView and adds the header logo through showHeaderLogo, and only then are
 * infoView, the divider and the title row styled. The settings and infoView fields are filled by
 * earlier steps and read by later ones, so this order must hold. A configured background image is
 * fetched off the main thread by AttemptBackground and applied to the back layout when it arrives.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

public class DisclaimerActivity extends Activity  {

	/**
	 * Assigned in setGeneral and read by every later step, so it is null until setGeneral has run.
	 */
	SharedPreferences settings;
	DatabaseHandler db;
	/**
	 * Decides both how setGeneral styles the action bar and whether setBackground pads the scroll
	 * view down by headerHeight.
	 */
	Boolean showHeader = true;
	HashMap<String, String> user;
	String catid;
	/**
	 * width and height are filled from the display size in showHeaderLogo, while headerHeight is
	 * set only when the header is hidden.
	 */
	int height, width, headerHeight;
	/**
	 * Bound in setBackground, which must therefore run before setupView styles the text.
	 */
	TextView infoView;
	String info = "";

	ViewGroup root;
	ImageView logoView;
	String title;
	/**
	 * Holds the preference value; the method of the same name reads it to render or hide the title
	 * row.
	 */
	Boolean showTitleBelow = true;
	/**
	 * Target of AttemptBackground's result; it is assigned in setBackground before the task is
	 * started.
	 */
	LinearLayout back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	public void setupView(){
		// setGeneral can request Window.FEATURE_ACTION_BAR_OVERLAY, and Android accepts window
		// features only before setContentView.
		setGeneral();
		setContentView(R.layout.activity_info);
		setBackground();
		
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		Bundle extras = getIntent().getExtras();
		title = getResources().getString(R.string.disclaimer);
		
		// When the title is drawn below, the action bar title is blanked so it does not appear
		// twice.
		if(!showTitleBelow)setTitle(title);else setTitle("");

		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
		// The custom font is applied only when the name is non-empty, the file exists under
		// /sdcard/Fonts, the name is longer than 4 characters and read permission is granted;
		// otherwise the layout's typeface stays.
		if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
			File font = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
	        	if(font.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
				Typeface myTypeface = Typeface.createFromFile(font);
				infoView.setTypeface(myTypeface);
			}
		}
		// The size is stored as a decimal string and is applied only when positive, so 0 keeps the
		// layout's size.
		if(settings.contains("textfontsize") && Integer.parseInt(settings.getString("textfontsize", null)) > 0){
			infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
		}
		String disclaimer = settings.getString("disclaimertext", null);
        // The stored disclaimer is treated as HTML markup, so tags in it format the text.
        infoView.setText(Html.fromHtml(disclaimer));
        
        View divider = findViewById(R.id.divider5);
		divider.setBackgroundColor(UserFunctions.getColor(settings.getString("linecolor", null)));
		// linesize is a raw pixel height for the divider, while its top and bottom margins are
		// 10dp each.
		int lineSize = Integer.parseInt(settings.getString("linesize", null));				
		LinearLayout.LayoutParams parms;
		parms = (LinearLayout.LayoutParams) divider.getLayoutParams();
		parms.height = lineSize;
		parms.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
		divider.setLayoutParams(parms);
		
		// Runs last, after title has been set above.
		showTitleBelow();
	}
	
	public void setGeneral() {

		// Mode 0 is MODE_PRIVATE.
		settings = getSharedPreferences("SETTINGS", 0);		

		showHeader = settings.getBoolean("showheader", false);
		// With the header hidden, the ConOver style and overlay mode let content draw beneath an
		// action bar made fully transparent by zero-alpha colours.
		if(showHeader)UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());

		else{
	        this.getTheme().applyStyle(R.style.ConOver, true);                    
	        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	        getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), this);

		// setHeader and setBackButton work on the window's root view rather than on the inflated
		// layout.
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}

	public void setBackground(){
		
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		this.back = (LinearLayout)findViewById(R.id.back);
		
		// A non-empty image URL switches the scroll view to the trans colour and loads the image
		// onto back in the background.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
		
		if(!showHeader){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			// heightheader is a divisor, not a pixel size, and it must be nonzero: a 1920 px
			// display with heightheader 8 gives 240 px of top padding, keeping content below the
			// overlaid bar.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		
		// A textverticalsize of "0" hides both side views; otherwise info1 is 30dp wide and info2
		// becomes a coloured bar that is textverticalsize dp wide with 10dp margins.
		if(!settings.getString("textverticalsize", null).equals("0")){
			
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			info1.setLayoutParams(new LinearLayout.LayoutParams((int) UserFunctions.dipToPixels(getApplicationContext(), 30), LayoutParams.MATCH_PARENT));
			info2.setBackgroundColor(UserFunctions.getColor(settings.getString("textverticalcolor", null)));
			int size = Integer.parseInt(settings.getString("textverticalsize", null));				
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) UserFunctions.dipToPixels(getApplicationContext(), size), LayoutParams.MATCH_PARENT);
			parms.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10), (int) UserFunctions.dipToPixels(getApplicationContext(), 10));
			info2.setLayoutParams(parms);
		}
		else{
			TextView info1 = (TextView)findViewById(R.id.info1);
			TextView info2 = (TextView)findViewById(R.id.info2);
			info1.setVisibility(View.GONE);
			info2.setVisibility(View.GONE);		
		}
		
		infoView = (TextView)findViewById(R.id.info3);
		
		// A non-empty textbackgroundcolor tints the subscreen and pads the text by 15dp on every
		// side.
		if(!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout sub = (LinearLayout)findViewById(R.id.subscreen);
			sub.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
			infoView.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15), (int) UserFunctions.dipToPixels(getApplicationContext(), 15));
		}
		
		showHeaderLogo();
	}
	
	
	public void showHeaderLogo(){

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// All four paddings are percentages of the screen width, top and bottom included: a 1080
		// px width with headerpaddingtop 5 gives 54 px.
		int left = (size.x * settings.getInt("headerpaddingleft", 0)) / 100;
		int top = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int right = (size.x * settings.getInt("headerpaddingright", 0)) / 100;
		int bottom = (size.x * settings.getInt("headerpaddingbottom", 0)) / 100;
		
		// android.R.id.home is the action bar's home icon view.
		ImageView header = (ImageView)findViewById(android.R.id.home);
		header.setPadding(left, top, right, bottom);

		root = (ViewGroup)findViewById(R.id.list);
		logoView = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lRel = new RelativeLayout. LayoutParams( 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
		lRel.leftMargin = 0;
		// This margin uses headerpaddingtop as a raw value, not a percentage, so a setting of 10
		// gives -4.
		lRel.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		
		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		logoView.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		// ImageLoader fills logoView from the logo URL, and the view is then appended to the list
		// container.
		imageLoader.DisplayImage(logo, logoView); 

		logoView.setLayoutParams(lRel);
		root.addView(logoView);
	}
	
	/**
	 * Styles the title row from the showtitlebelow* preferences when the showTitleBelow field is
	 * true, and hides it otherwise.
	 */
	public void showTitleBelow(){
		TextView under = (TextView)findViewById(R.id.titlebelow);
		
		if(showTitleBelow){
			if(!settings.getString("showtitlebelowfont", null).equals("")){
				File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
		        if(font.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())){
					Typeface myTypeface = Typeface.createFromFile(font);
					under.setTypeface(myTypeface);
				}
			}
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0){
				under.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			}else{
				// A size of 0 or less hides the title.
				under.setVisibility(View.GONE);
			}
			under.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

			GradientDrawable.Orientation orientation;
			// "1" selects a horizontal gradient; any other value gives a vertical one.
			if(settings.getString("showtitlebelowgradient", null).equals("1"))orientation = Orientation.LEFT_RIGHT;else orientation = Orientation.TOP_BOTTOM;
			// Stored colours are six-digit hex strings; adding 0xFF000000 gives them full alpha.
			// For example, "336699" becomes 0xFF336699.
			GradientDrawable g = new GradientDrawable(orientation, new int[] {
					Integer.parseInt(settings.getString("showtitlebelowback", null), 16)+0xFF000000,
					Integer.parseInt(settings.getString("showtitlebelowback1", null), 16)+0xFF000000});
			// The exact string "00000000" replaces the parsed gradient with two zero, fully
			// transparent colours.
			if(settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")){
				g = new GradientDrawable(orientation, new int[] {0, 0});
			}
			// The corner radius is 10 px.
			if(settings.getString("showtitlebelowcorner", null).equals("1"))g.setCornerRadius(10);				
			// The border colour goes through the same hex parse and full alpha as the gradient
			// colours, and the border width must be a decimal integer string.
			g.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16)+0xFF000000);			

			// Alignment 0, 1 and 2 map to left, centre and right; any other value leaves the
			// layout's gravity.
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0)under.setGravity(Gravity.LEFT);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1)under.setGravity(Gravity.CENTER);
			if(Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2)under.setGravity(Gravity.RIGHT);
			
			// The side margins are submenumarginleftright plus 10dp, so 5 gives 15dp converted to
			// pixels; the top and bottom margins are 20dp.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int mar = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    params.setMargins(left, mar, right, mar);
		    under.setLayoutParams(params);
		    
			UserFunctions.setBg(under, g);
			under.setText(title);

			// This restores visibility only for a positive size, so a non-positive size leaves the
			// row hidden from the branch above.
			if(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0)under.setVisibility(View.VISIBLE);
		}
		else{
			under.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the image URL from the preferences inside the background thread and returns null when
	 * the download throws IOException.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected Drawable doInBackground(String... args) {

			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				return null;
			}
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(Drawable d) {
			// setBackground exists from API 16; older devices use setBackgroundDrawable. A null
			// drawable clears the background.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)back.setBackground(d);else back.setBackgroundDrawable(d);
		}
	}

	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tints the menu icons with the configured header icon colour.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// overridePendingTransition must follow finish to suppress the exit animation.
	        	finish();
	        	overridePendingTransition(0, 0);
	        	return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
