/*
 * Builds a screen that shows a titled block of text, styled entirely from the "SETTINGS" shared
 * preferences. onCreate calls setupView, which runs setGeneral for the action bar and banner, then
 * inflates the layout, then runs setBackground for the colours, padding, side strips and header
 * logo, and finally styles the text and the optional title strip below the header. Most methods
 * read the settings field that setGeneral fills, so setGeneral has to run first. A background
 * image URL, if one is set, is downloaded by AttemptBackground on a pool thread and applied to the
 * back layout when the download finishes.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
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

import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

public class TextActivity extends Activity {

	/**
	 * Set from "showgeneraltitlebelow" in setupView; it decides whether the title goes in the
	 * action bar or in the titlebelow strip.
	 */
	Boolean showTitleBelow = true;
	TextView infoView;
	SharedPreferences settings;
	LinearLayout back;
	String title;
	Boolean showHeader = true;
	/**
	 * headerHeight is the top padding used when the action bar overlays the content; height and
	 * width hold the screen size recorded in showHeaderLogo.
	 */
	int headerHeight, height, width;
	ImageView logoView;
	ViewGroup rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupView();
	}

	public void setupView() {
		// Must come before setContentView, because setGeneral may call requestFeature, which
		// Android only accepts before content is added; it also loads settings, which every later
		// step reads.
		setGeneral();
		setContentView(R.layout.activity_info);
		// setBackground assigns infoView, so it has to run before the infoView calls below.
		setBackground();
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		if (!showTitleBelow){
			setTitle(title);
		} else {
			setTitle("");
		}

		infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		// A custom font is loaded from /sdcard/Fonts only when the name is non-empty and longer
		// than 4 characters, the file exists, and read permission is granted; otherwise the
		// default typeface stays.
		if (settings.contains("textfont")){
			if (!settings.getString("textfont", null).equals("")){
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
				if (fontFile.exists()){
					if (settings.getString("textfont", null).length() > 4){
						if (UserFunctions.readFilePermission(getApplicationContext())){
							Typeface myFont = Typeface.createFromFile(fontFile);
							infoView.setTypeface(myFont);
						}
					}
				}
			}
		}

		// The size is stored as a string and parsed; only values above zero are applied, so "0"
		// keeps the layout's size.
		if (settings.contains("textfontsize")){
			if (Integer.parseInt(settings.getString("textfontsize", null)) > 0){
				infoView.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
			}
		}

		 // The body text comes from the "text" extra of the launching intent, just as the title
		 // comes from "title".
		 infoView.setText(bundle.getString("text"));
		 infoView.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

		 // Runs last because it needs both title and settings to be set.
		 showTitleBelow();
	}

	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		// With the header shown, UserFunctions colours the action bar. Otherwise the overlay style
		// and feature are applied and both bar backgrounds are set to fully transparent, so
		// content draws underneath it, which is why setBackground pads the scroll view.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Done here so the banner and header views get set up on every entry through setupView.
		UserFunctions.ShowBanner(getApplicationContext(), this);

		View rootView = findViewById(android.R.id.content).getRootView();
	    UserFunctions.setHeader(getApplicationContext(), rootView);
	    UserFunctions.setBackButton(getApplicationContext(), rootView);
	}

	public void setBackground() {
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		// The base colour comes from UserFunctions; it is replaced below when a background image
		// is configured.
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		back = (LinearLayout) findViewById(R.id.back);

		// A non-empty "generalbackgroundimage" URL switches the scroll view to the trans colour
		// resource and starts the download; the image lands on back, not on the scroll view.
		if (!settings.getString("generalbackgroundimage",null).equals("")){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (!showHeader) {
			WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;

			// heightheader is a divisor of the screen height, e.g. 1920 / 12 = 160 px of top
			// padding to clear the overlaid action bar; a stored value of 0 gives no padding.
			int heightDivisor = settings.getInt("heightheader", 0);
			headerHeight = heightDivisor != 0 ? height / heightDivisor : 0;
			scroll.setPadding(0, headerHeight, 0, 0);
		}

		// A "textverticalsize" of "0" hides both info1 and info2. Any other value gives info1 a
		// width of 30 dp and info2 a width of that many dp, with 10 dp margins and the
		// "textverticalcolor" fill; for example "4" makes info2 4 dp wide.
		if (!settings.getString("textverticalsize",null).equals("0")){
			TextView info1 = (TextView) findViewById(R.id.info1);
			TextView info2 = (TextView) findViewById(R.id.info2);

			info1.setLayoutParams(new LinearLayout.LayoutParams ((int) UserFunctions.dipToPixels(getApplicationContext(), 30), LayoutParams.MATCH_PARENT));
			info2.setBackgroundColor(UserFunctions.getColor(settings.getString("textverticalcolor",null)));

			int value = Integer.parseInt(settings.getString("textverticalsize",null));
			int lrSize = (int) UserFunctions.dipToPixels(getApplicationContext(), value);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams (lrSize, LayoutParams.MATCH_PARENT);
			textParams.setMargins( 
						(int) UserFunctions.dipToPixels(getApplicationContext(), 10), 
						(int) UserFunctions.dipToPixels(getApplicationContext(), 10), 
						(int) UserFunctions.dipToPixels(getApplicationContext(), 10),
						(int) UserFunctions.dipToPixels(getApplicationContext(), 10));  
			info2.setLayoutParams(textParams);
		} else {
			TextView info1 = (TextView) findViewById(R.id.info1);
			TextView info2 = (TextView) findViewById(R.id.info2);

			info1.setVisibility(View.GONE);
			info2.setVisibility(View.GONE);
		}
		// infoView is only assigned here, so setupView depends on setBackground having run.
		infoView = (TextView) findViewById(R.id.info3);

		// A text background colour also adds 15 dp of padding around the text, so it does not sit
		// flush against the coloured subscreen.
		if (!settings.getString("textbackgroundcolor",null).equals("")){
			LinearLayout layout = (LinearLayout) findViewById(R.id.subscreen);
			layout.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor",null)));
			int padding = (int) UserFunctions.dipToPixels(getApplicationContext(), 15);
			infoView.setPadding(padding, padding, padding, padding);
		}
		showHeaderLogo();
	}

	public void showTitleBelow() {
		TextView titleBelow = (TextView) findViewById(R.id.titlebelow);

		int color1 = 0; int color2 = 0;

		// Every step in this branch parses its setting with Integer.parseInt or calls equals on
		// it, so each showtitlebelow key must hold a value.
		if (showTitleBelow) {
			if (!settings.getString("showtitlebelowfont",null).equals("")){
				File fontFile = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (fontFile.exists()){
					if (settings.getString("showtitlebelowfont", null).length() > 4){
						if (UserFunctions.readFilePermission(getApplicationContext())){
							Typeface myFont = Typeface.createFromFile(fontFile);
							titleBelow.setTypeface(myFont);
						}
					}
				}
			}

			// A size of 0 or less hides the strip.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize",null)) > 0){
				titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
			} else {
				titleBelow.setVisibility(View.GONE);
			}
			titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",null)));

			// Hex RGB values; subtracting 0x1000000 yields an opaque ARGB color
			color1 = Integer.parseInt(settings.getString("showtitlebelowback",null), 16) - 16777216;
			color2 = Integer.parseInt(settings.getString("showtitlebelowback1",null), 16) - 16777216;

			GradientDrawable g = null;
			if (settings.getString("showtitlebelowgradient",null).equals("1")){
				g = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] {
				        color1,
				        color2});
			} else {
				g = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
					        color1,
					        color2});
			}

			// The value "00000000" swaps the gradient for transparent stops (0, 0). The parse
			// above would otherwise give 0 - 16777216 = 0xFF000000, which is opaque black.
			if (settings.getString("showtitlebelowback",null) != null){
				if (settings.getString("showtitlebelowback",null).equals("00000000")){
					if (settings.getString("showtitlebelowgradient",null).equals("1")){
						g = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0, 0});
					} else {
						g = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0, 0});
					}
				}
			}
			// The corner radius of 10 is in pixels, and the stroke width from
			// "showtitlebelowborder" is in pixels too; the border colour gets the same
			// hex-minus-0x1000000 treatment as the fill.
			if (settings.getString("showtitlebelowcorner",null).equals("1")){
				g.setCornerRadius(10);
			}

			int number = Integer.parseInt(settings.getString("showtitlebelowborder",null));
			String color = settings.getString("showtitlebelowbordercolor",null);
			g.setStroke(number, Integer.parseInt(color,16)-16777216);

			// Alignment 0, 1 and 2 map to left, centre and right; any other value leaves the
			// layout's gravity unchanged.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 0){
				titleBelow.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 1){
				titleBelow.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",null)) == 2){
				titleBelow.setGravity(Gravity.RIGHT);
			}

			// The left and right margins are both "submenumarginleftright" plus 10 dp, and top and
			// bottom are 20 dp; a setting of 5 gives 15 dp on each side.
			int i1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int i2 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20f));

			int lrSize = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams (
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT
			);
			textParams.setMargins( i1, i2, lrSize, i2 );  
			titleBelow.setLayoutParams(textParams);

			UserFunctions.setBg(titleBelow, g);

			titleBelow.setText(title);
			// Makes the strip visible whenever the size is positive, whatever visibility the
			// layout gave it; a size of zero or less stays hidden from the earlier branch.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleBelow.setVisibility(View.VISIBLE);
		} else {
			titleBelow.setVisibility(View.GONE);
		}
	}

	public void showHeaderLogo(){
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = window.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
		// Each header padding setting is a percentage of the screen width, even for top and
		// bottom; on a 1080 px wide screen a value of 5 gives 54 px.
		int lp = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int tp = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int rp = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bp = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView home = (ImageView) findViewById(android.R.id.home);
		home.setPadding(lp, tp, rp, bp);

		rootLayout = (ViewGroup) findViewById(R.id.list);
		logoView = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		
		width = size.x;
		height = size.y;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        
        params.leftMargin = 0;
        // The logo's top margin is the raw "headerpaddingtop" value minus 14, in pixels, not the
        // percentage used above.
        params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));
		
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        // ImageLoader puts the "logoheader" image into logoView, which is then added to the
        // R.id.list layout with RelativeLayout parameters.
        imageLoader.DisplayImage(logo, logoView);
		
		logoView.setLayoutParams(params);
		rootLayout.addView(logoView);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show; its items are first tinted with the header icon
		// colour through MenuColorizer.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Passing 0, 0 closes the screen with no transition animation.
			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Downloads the configured background image off the UI thread and applies it to back once the
	 * download is done.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			// Reads settings again inside the task rather than using the activity's field; the URL
			// is the same one that setBackground checked.
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String imageUrl = settings.getString("generalbackgroundimage",null);

			try {
				Drawable d = UserFunctions.drawableFromUrl(imageUrl);
				return d;
			} catch (IOException e) {
			}

			return null;
		}

		boolean failure = false;

		@Override
		protected void onPostExecute(Drawable result) {
			// setBackground only exists from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
				back.setBackgroundDrawable(result);
			} else  {
				back.setBackground(result);
			}
		}

	}
}
