/*
 * Shows a web page in a WebView under a header that is styled from the "SETTINGS" shared
 * preferences, with an optional title strip below the header. onCreate sets the language, then
 * setupView styles the action bar, inflates the layout, sets the background and logo, and draws
 * the title. Before loading the URL from the intent's "link" extra, setupView checks the Wi-Fi
 * requirements given in the intent. If a check fails, an alert is shown and the activity finishes.
 * Otherwise the page loads with JavaScript enabled, and MyCustomWebViewClient keeps links inside
 * the view.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.UserFunctions;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {

	Boolean showTitleBelow = true;

	SharedPreferences settings;
	/**
	 * Created in setGeneral.
	 */
	DatabaseHandler db;
	LinearLayout back;
	WebView view;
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

		// The locale is applied before any views or strings are loaded; onStop applies it again.
		UserFunctions.setLanguage(getBaseContext());

		setupView();
	}

	public void setupView() {
		// setGeneral may call requestFeature, which Android only accepts before setContentView; it
		// also fills settings, which the later steps use.
		setGeneral();
		setContentView(R.layout.activity_web);

		setBackground();
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		if (!showTitleBelow){
			setTitle(title);
		} else {
			// With the title shown below the header, the action bar title is blanked so it does
			// not appear twice.
			setTitle("");
		}

		showTitleBelow();

		// Repeats the header and back-button setup from setGeneral, this time after setContentView
		// has run.
		View rootView = findViewById(android.R.id.content).getRootView();
	    UserFunctions.setHeader(getApplicationContext(), rootView);
	    UserFunctions.setBackButton(getApplicationContext(), rootView);

		// The page is refused when "linkpagewifi" is "true" and Wi-Fi is not connected. It is also
		// refused when "wifissid" is non-empty and differs from the current SSID. Both extras must
		// be present, because toString is called on them.
		if ((!UserFunctions.isWifiConnected(getApplicationContext())) && (bundle.get("linkpagewifi").toString().equals("true"))){
	    	showAlert();
		} else {
			String ssid = UserFunctions.getSSID(getApplicationContext());
			if ((!bundle.get("wifissid").toString().equals("")) && (!bundle.get("wifissid").toString().equals(ssid))){
				showAlert();
			} else {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getResources().getString(R.string.load_status));
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);

				UserFunctions.setLanguage(getBaseContext());

				WebView myWebView = (WebView) findViewById(R.id.webView);
				myWebView.getSettings().setJavaScriptEnabled(true);
				myWebView.setWebViewClient(new MyCustomWebViewClient());
				myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				if (bundle.containsKey("link")){
					if (bundle.get("link").toString().contains("http")){
						myWebView.loadUrl(bundle.get("link").toString());
					} else {
						myWebView.loadUrl("http://" + bundle.get("link").toString());
					}
				}
			}
		}
	}

	public void showAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.info));
		alertDialogBuilder.setMessage(getResources().getString(R.string.no_wifi));

		alertDialogBuilder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons close this activity; the Settings button also opens the system
				// Wi-Fi settings, so the user returns to the previous screen afterwards.
				finish();
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});

		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);					

		alertDialogBuilder.show();
	}

	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		// With the header shown, UserFunctions colours the action bar. Otherwise the overlay style
		// and feature are applied and both bar backgrounds become fully transparent, so the
		// content is padded in setBackground to clear the bar.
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
		UserFunctions.ShowBanner(getApplicationContext(), this);

		View rootView = findViewById(android.R.id.content).getRootView();
	    UserFunctions.setHeader(getApplicationContext(), rootView);
	    UserFunctions.setBackButton(getApplicationContext(), rootView);
	}

	public void setBackground() {
		back = (LinearLayout) findViewById(R.id.back);

		// A non-empty "generalbackgroundimage" URL starts AttemptBackground, which later sets the
		// downloaded image on back.
		if (!settings.getString("generalbackgroundimage",null).equals("")){
			new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (!showHeader) {
			WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;

			// heightheader divides the screen height, so 1920 / 12 gives 160 px of top padding on
			// list2.
			headerHeight = height / settings.getInt("heightheader", 0);

			LinearLayout scroll = (LinearLayout) findViewById(R.id.list2);
			scroll.setPadding(0, headerHeight, 0, 0);
		}

		view = (WebView) findViewById(R.id.webView);

		showHeaderLogo();

	}
	
	public void showHeaderLogo(){
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = window.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
		// Each header padding setting is a percentage of the screen width, even for top and
		// bottom; on a 720 px wide screen a value of 10 gives 72 px.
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
        // R.id.list layout.
        imageLoader.DisplayImage(logo, logoView);
		
		logoView.setLayoutParams(params);
		rootLayout.addView(logoView);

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

			// The value "00000000" swaps in transparent stops (0, 0). The hex parse above would
			// give 0 - 16777216 = 0xFF000000, which is opaque black.
			if (settings.getString("showtitlebelowback",null) != null){
				if (settings.getString("showtitlebelowback",null).equals("00000000")){
					if (settings.getString("showtitlebelowgradient",null).equals("1")){
						g = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0, 0});
					} else {
						g = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0, 0});
					}
				}
			}
			// The corner radius of 10 is in pixels, and so is the stroke width from
			// "showtitlebelowborder"; the border colour is converted the same way as the fill
			// colours.
			if (settings.getString("showtitlebelowcorner",null).equals("1")){
				g.setCornerRadius(10);
			}

			int number = Integer.parseInt(settings.getString("showtitlebelowborder",null));
			String color = settings.getString("showtitlebelowbordercolor",null);
			g.setStroke(number, Integer.parseInt(color,16)-16777216);

			// Alignment 0, 1 and 2 map to left, centre and right; any other value keeps the
			// layout's gravity.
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
			// bottom are 20 dp; a setting of 0 gives 10 dp on each side.
			int leftMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			int topBottomMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20f));

			int rightMargin = Math.round(UserFunctions.dipToPixels(getApplicationContext(), settings.getInt("submenumarginleftright", 0) + 10));
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams (
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT
			);
			textParams.setMargins( leftMargin, topBottomMargin, rightMargin, topBottomMargin );  
			titleBelow.setLayoutParams(textParams);

			UserFunctions.setBg(titleBelow, g);

			titleBelow.setText(title);
			// Makes the strip visible whenever the size is positive, whatever visibility the
			// layout gave it; a size of zero or less stays hidden.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleBelow.setVisibility(View.VISIBLE);
		} else {
			titleBelow.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Applies the app language again when the screen stops, after the web content may have
		// changed the locale.
		UserFunctions.setLanguage(getBaseContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show; it is not tinted.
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
	 * Downloads the background image on a pool thread and applies it to back on the UI thread.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {

			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("generalbackgroundimage",null);

			try {
				// An IOException is swallowed and null is returned, which leaves back with a null
				// background.
				return UserFunctions.drawableFromUrl(url);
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

	private class MyCustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
			// Loads every link in this same WebView and returns true, so navigation is not handed
			// to another app.
			view.loadUrl(weburl);
			return true;
		}
	}


}
