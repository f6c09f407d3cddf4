/*
 * Shows the user's saldo entries that wait for confirmation and lets the user confirm or reject
 * one. onCreate builds and styles the screen from the "SETTINGS" preferences, and each onResume
 * starts AttemptLoadList, which fetches the list for the stored user and parc on a background
 * thread and swaps the rows into itemsList, the list behind the adapter. The adapter calls back
 * into showAlert, whose dialogs set the fields saldoid and choice before AttemptConfirm sends them
 * and replaces itemsList with the list the server returns. Tapping a row, or a matching "saldoid"
 * extra, puts the row into the static obj and opens SaldoDetailActivity, and a draggable floating
 * button opens the silver confirm list.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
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
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListSaldoConfirmAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callback so a row can open the confirm dialog, and OnTouchListener so the
 * floating button can be dragged and tapped.
 */
public class ListSaldoConfirmActivity extends Activity implements ListSaldoConfirmAdapter.ListSaldoConfirmAdapterCallback, View.OnTouchListener {
	/**
	 * Service address for fetching the saldo list; userid, parcid and language are added as
	 * parameters on each request.
	 */
	private static String LIST_URL = UserFunctions
			.getWebserviceUrl("GetSaldoConfirm");
	/**
	 * Service address for sending a confirm or reject answer; the reply carries a fresh SaldoList
	 * that replaces the rows on screen.
	 */
	private static String LIST_URL2 = UserFunctions
			.getWebserviceUrl("GetSaldoConfirmSure");

	ListView list;
	private ProgressDialog pDialog;

	JSONParser jsonParser = new JSONParser();

	int width;
	int height;
	/**
	 * Value passed to showButton; onTouch opens the silver confirm list on a tap only when it is
	 * 1.
	 */
	int choi;
	/**
	 * Top padding in pixels that keeps content below the transparent action bar; it stays 0 when
	 * the header is shown, and the drag limit in onTouch subtracts it.
	 */
	int headerHeight;
	Boolean showHeader;

	/**
	 * Row picked for the detail screen. It is static and is set just before SaldoDetailActivity
	 * starts; no row data is put in the Intent.
	 */
	static HashMap obj;

	String title;
	// Database

	DatabaseHandler db;

	SharedPreferences settings;

	LinearLayout scroll;

	// Hashmap for ListView
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();

	ListSaldoConfirmAdapter adapter;

	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the
	 * main thread.
	 */
	final Handler myHandler = new Handler();
	/**
	 * Answer code sent by AttemptConfirm: 1 confirms, and 2, 3 and 4 are the three reasons offered
	 * in showAlert2. It must be set before the task starts, since doInBackground reads it.
	 */
	int choice = 0;
	Boolean showTitleBelow = false;

	// Runnable to refresh the list
	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * showTitleBelow is first set to true, then replaced inside setupView by the
	 * "showlisttitlebelow" preference.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTitleBelow = true;
		setupView();
	}

	/**
	 * Order matters here: setGeneral requests a window feature, which Android allows only before
	 * setContentView, and it loads settings and showHeader, which setBackground needs;
	 * setBackground finds the ListView that the rest of this method uses.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list_saldoconfirm);
		setBackground();
		// The title goes either in the action bar or in the titlebelow view laid out by
		// showTitleBelow, never in both.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.confirm_saldo);
		if (!showTitleBelow) {
			setTitle(title);
		} else {
			setTitle("");
		}
		// The adapter gets itemsList, and both tasks change that same list in place with clear and
		// addAll before notifying the adapter.
		adapter = new ListSaldoConfirmAdapter(this, itemsList);
		adapter.setCallback(this);

		list.setAdapter(adapter);

		// listmargin is used twice: as the divider height in raw pixels, and through
		// UserFunctions.dipToPixels as the list's top margin; listmarginleftright gives the side
		// margins. Both preferences must hold integer text.
		int listMargin = Integer.parseInt(settings.getString("listmargin", null));
		int listMarginLeftRight = Integer.parseInt(settings.getString(
				"listmarginleftright", null));

		// Dividers take the list background color, so the gaps between rows read as spacing rather
		// than lines.
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listMargin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				list.getLayoutParams());
		params.setMargins(
				(int) UserFunctions.dipToPixels(getApplicationContext(),
						listMarginLeftRight),
				(int) UserFunctions.dipToPixels(getApplicationContext(),
						listMargin),
				(int) UserFunctions.dipToPixels(getApplicationContext(),
						listMarginLeftRight), 0);

		list.setLayoutParams(params);

		// A row tap opens the detail screen with request code 1; onActivityResult refreshes when
		// that screen returns RESULT_OK.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				obj = itemsList.get(position);

				Intent testIntent = new Intent(getApplicationContext(),
						SaldoDetailActivity.class);
				startActivityForResult(testIntent, 1);
				overridePendingTransition(0, 0);
			}
		});
		TextView date = (TextView) findViewById(R.id.date);
		date.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView userl = (TextView) findViewById(R.id.user);
		userl.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		final TextView saldo = (TextView) findViewById(R.id.amount);
		saldo.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView perc = (TextView) findViewById(R.id.perc);
		perc.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		// A custom font is read from /sdcard/Fonts/ plus the stored name, and it is used only when
		// the file exists, the name is longer than four characters and
		// UserFunctions.readFilePermission allows it; otherwise the header labels keep their
		// default font.
		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			String typefaceDir = "/sdcard/Fonts/"
					+ settings.getString("textfont", null);
			File typefaceFile = new File(typefaceDir);
			if (typefaceFile.exists()
					&& settings.getString("textfont", null).length() > 4
					&& UserFunctions.readFilePermission(getApplicationContext())) {
				Typeface tf = Typeface.createFromFile(typefaceFile);
				date.setTypeface(tf);
				userl.setTypeface(tf);
				perc.setTypeface(tf);
				saldo.setTypeface(tf);
				confirm.setTypeface(tf);
			}
		}
		// The same size, stored as integer text, goes to all five header labels; a value of 0 or
		// less keeps the sizes from the layout.
		if (settings.contains("textfontsize")
				&& Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
			date.setTextSize(Integer.parseInt(settings.getString("textfontsize",
					null)));
			userl.setTextSize(Integer.parseInt(settings.getString("textfontsize",
					null)));
			perc.setTextSize(Integer.parseInt(settings.getString("textfontsize",
					null)));
			saldo.setTextSize(Integer.parseInt(settings.getString("textfontsize",
					null)));
			confirm.setTextSize(Integer.parseInt(settings.getString("textfontsize",
					null)));
		}
		// With the title shown below, the header labels switch from the tint color to the title
		// color and the header row takes the title background color.
		if (showTitleBelow) {
			LinearLayout l = (LinearLayout) findViewById(R.id.header);
			date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",
					null)));
			userl.setTextColor(UserFunctions.getColor(settings
					.getString("showtitlebelowcolor", null)));
			perc.setTextColor(UserFunctions.getColor(settings
					.getString("showtitlebelowcolor", null)));
			saldo.setTextColor(UserFunctions.getColor(settings
					.getString("showtitlebelowcolor", null)));
			confirm.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
			l.setBackgroundColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowback", null)));
		}
		
		// Both divider lines take their color and pixel height from the static linecolor and line
		// fields of ListMenuSubItemsActivity, so they match that screen.
		View view= findViewById(R.id.divider1);
		View view2= findViewById(R.id.divider2);
		view.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		view2.setBackgroundColor(UserFunctions.getColor(ListMenuSubItemsActivity.linecolor));
		int s= ListMenuSubItemsActivity.line;
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) 
		        view.getLayoutParams();
		params2.height = s;
		view.setLayoutParams(params2);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) 
		        view2.getLayoutParams();
		params1.height = s;
		view2.setLayoutParams(params1);

		// Loaded here because AttemptLoadList, started in onResume after onCreate, reads user for
		// its request parameters.
		user = db.getUserDetails();
		showTitleBelow();
	}

	/**
	 * Reads the preferences into settings and sets showHeader, both used by the later setup steps.
	 * With the header shown, the action bar gets the header colors; otherwise an overlay action
	 * bar with fully transparent backgrounds lies over the content.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			// requestFeature fails once content has been set, which is why setupView calls this
			// method before setContentView.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), ((ViewGroup) this
				.findViewById(android.R.id.content)).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), ((ViewGroup) this
				.findViewById(android.R.id.content)).getRootView());
	}

	/**
	 * Paints the list, its container and the outer layout with the list background color, or makes
	 * all three transparent when a background image URL is set and loads that image with
	 * LoadBackground.
	 */
	public void setBackground() {
		scroll = (LinearLayout) findViewById(R.id.li);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);

			Display display = wm.getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);

			// The "heightheader" value divides the screen height; for example 1920 / 10 gives 192
			// pixels of top padding, which keeps the first row visible under the overlay action
			// bar.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}

		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.list);
		layout.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// A non-empty URL makes the three layers transparent so that the image LoadBackground sets
		// on scroll shows through.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			layout.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null),
					"").execute();
		}
		showHeaderLogo();
	}

	/**
	 * Styles the titlebelow view from the showtitlebelow preferences: font, size, text color, a
	 * two-color gradient background with optional rounded corners and a border, alignment and
	 * margins. When the title is not shown below, the view is hidden.
	 */
	public void showTitleBelow() {
		TextView title1 = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {

			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				String typefaceDir = "/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null);
				File typefaceFile = new File(typefaceDir);
				if (typefaceFile.exists()
						&& settings.getString("showtitlebelowfont", null)
								.length() > 4
						&& UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(typefaceFile);
					title1.setTypeface(tf);
				}
			}
			// A font size of 0 or less hides the title. It stays hidden, as
			// setVisibility(View.VISIBLE) further down is skipped for it.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize",
					null)) > 0) {
				title1.setTextSize(Integer.parseInt(settings.getString(
						"showtitlebelowfontsize", null)));
			} else {
				title1.setVisibility(View.GONE);
			}
			title1.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor",
					null)));
			GradientDrawable gradientDrawable;
			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			// The gradient runs top to bottom unless "showtitlebelowgradient" is "1", which makes
			// it run left to right.
			if (settings.getString("showtitlebelowgradient", null).equals("1"))
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			// The colors are stored as six-digit hex without alpha; adding 0xFF000000 makes them
			// opaque, so "336699" parses to 0x336699 and becomes 0xFF336699.
			gradientDrawable = new GradientDrawable(orientation, new int[] {
					Integer.parseInt(
							settings.getString("showtitlebelowback", null), 16) + 0xFF000000,
					Integer.parseInt(
							settings.getString("showtitlebelowback1", null),
							16) + 0xFF000000 });
			// The stored value "00000000" is treated as no background: both gradient colors become
			// 0, which is fully transparent.
			if (settings.getString("showtitlebelowback", null) != null
					&& settings.getString("showtitlebelowback", null).equals(
							"00000000"))
				gradientDrawable = new GradientDrawable(orientation,
						new int[] { 0, 0, });

			// Corner radius is 10 pixels when "showtitlebelowcorner" is "1"; otherwise the corners
			// stay square.
			if (settings.getString("showtitlebelowcorner", null).equals("1"))
				gradientDrawable.setCornerRadius(10);
			// Border width in pixels comes from "showtitlebelowborder"; its color is made opaque
			// the same way as the gradient colors.
			gradientDrawable.setStroke(
					Integer.parseInt(settings.getString("showtitlebelowborder",
							null)),
					Integer.parseInt(settings.getString(
							"showtitlebelowbordercolor", null), 16) + 0xFF000000);
			// Alignment values 0, 1 and 2 give left, center and right; any other value keeps the
			// gravity from the layout.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 0) {
				title1.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 1) {
				title1.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment",
					null)) == 2) {
				title1.setGravity(Gravity.RIGHT);
			}
			// Side margins are 10 dp plus "submenumarginleftright", and top and bottom margins are
			// 20 dp, all converted to pixels.
			int marginLeft = Math
					.round(UserFunctions.dipToPixels(getApplicationContext(),
							10 + settings.getInt("submenumarginleftright", 0)));
			int marginRight = Math
					.round(UserFunctions.dipToPixels(getApplicationContext(),
							10 + settings.getInt("submenumarginleftright", 0)));
			int marginTop = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginLeft, marginTop, marginRight, marginTop);

			title1.setLayoutParams(params);
			UserFunctions.setBg(title1, gradientDrawable);

			title1.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize",
					null)) > 0)
				title1.setVisibility(View.VISIBLE);
		} else {
			title1.setVisibility(View.GONE);
		}
	}

	/**
	 * Pads the action bar home icon by percentages of the screen width and adds a full-width
	 * ImageView over the list container, which shows the "logoheader" image through ImageLoader.
	 * It also stores the screen size in width and height, which onTouch uses.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		// Each padding is a percentage of the screen width, top and bottom included: with width
		// 1080 and a setting of 5, 1080 * 5 / 100 = 54 pixels. Multiplying before dividing keeps
		// the integer result from rounding down to 0.
		int paddingLeft = (size.x) * settings.getInt("headerpaddingleft", 0) / 100;
		int paddingTop = (size.x) * settings.getInt("headerpaddingtop", 0) / 100;
		int paddingRight = (size.x) * settings.getInt("headerpaddingright", 0) / 100;
		int paddingBottom = (size.x) * settings.getInt("headerpaddingbottom", 0) / 100;
		
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);

		String path = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.leftMargin = 0;
		// Unlike the icon padding, this margin uses the raw preference value minus 14, not a
		// percentage.
		layoutParams1.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(path, _view);
		_view.setLayoutParams(layoutParams1);
		_root.addView(_view);
	}

	/**
	 * Only RESULT_OK triggers refreshItems; onResume loads the list again anyway when this
	 * activity comes back to the front.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			refreshItems();
		}
	};

	// Notify the adapter that the items changed
	public void refreshItems() {
		// Posting through the handler runs notifyDataSetChanged on the main thread. The list is
		// changed in the tasks' onPostExecute.
		myHandler.post(myRunnable);
	}

	/**
	 * Runs on every return to the foreground, so the list is fetched again each time, not only on
	 * first start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new AttemptLoadList().execute();
	}

	/**
	 * Tints the items of the given menu with the header icon color at alpha 0xcc and returns true
	 * so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 0xcc);
		
		return true;
	}

	/**
	 * Home closes this screen and action_silver opens the silver confirm list; both switch without
	 * a transition animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.action_silver:
			Intent testIntent = new Intent(getApplicationContext(),
					ListSaldoSilverConfirmActivity.class);
			startActivity(testIntent);
			overridePendingTransition(0, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds a floating square button to the list container, one fifth of the screen width on each
	 * side. It shows the "flybuttonimageeuro" image when that preference is non-empty, otherwise a
	 * euro icon on a rounded, bordered shape. The argument is kept in choi for onTouch.
	 */
	public void showButton(int i) {
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		choi = i;
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

		String myURL = settings.getString("flybuttonimageeuro", null);
		Boolean b = myURL.equals("");
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		width = size.x;
		height = size.y;
		// A screen width of 1080 gives a button of 216 by 216 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width / 5, width / 5);
		_view.setPadding(15, 15, 15, 15);
		// Starts near the right edge: 1080 - 216 - 15 = 849 pixels from the left, leaving 15
		// pixels of space.
		layoutParams.leftMargin = width / 1 - width / 5 - 15;
		// The starting height is a percentage of the screen height; for example 1920 * 80 / 100 =
		// 1536.
		layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext())
				/ 100;

		layoutParams.bottomMargin = -250;

		layoutParams.rightMargin = (-width / 5);
		// The image is loaded by URL through UserFunctions.getUrl, tinted with
		// "flybuttoncoloricon" when that is set and shown untinted when it is empty.
		if (!b) {
			_view.setBackgroundColor(UserFunctions.getColor(null));
			String myURL1 = UserFunctions.getUrl(myURL);
			ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
			if (!settings.getString("flybuttoncoloricon", null).equals(""))
				imageLoader.DisplayImage(myURL1, _view,
						settings.getString("flybuttoncoloricon", null));
			else
				imageLoader.DisplayImage(myURL1, _view, null);
		} else {
			// Corner radius and border width come from integer preference strings; SRC_ATOP below
			// tints only the opaque pixels of the euro icon.
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(Integer.parseInt(settings
					.getString("flybuttoncorner", null)));
			gradientDrawable
					.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));

			gradientDrawable.setStroke(
					Integer.parseInt(settings
							.getString("flybuttonborder", null)),
							UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

			UserFunctions.setBg(_view, gradientDrawable);

			Drawable image = getResources().getDrawable(R.drawable.ic_euro);
			image.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)),
					PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(image);
		}
		_view.setLayoutParams(layoutParams);
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}

	/**
	 * Downloads the list background image on a background thread and sets it on scroll; a fetch or
	 * stream error yields null.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String imageUrl, imageName;

		public LoadBackground(String url, String file_name) {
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
				// The stream is closed in finally, even when decoding throws.
				InputStream is = (InputStream) this.fetch(this.imageUrl);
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
			return null;
		}

		private Object fetch(String address)
				throws MalformedURLException, IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		/**
		 * The null checks cover views that were not found; a null result clears the scroll
		 * background.
		 */
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);

			if (scroll != null)
				scroll.setBackgroundDrawable(result);
			if (list != null)
				list.setBackgroundColor(UserFunctions.getColor(""));

		}
	}

	/**
	 * Drags the floating button and treats a press and release less than width / 80 apart as a
	 * tap. Returning true claims every touch, so the view gets no click events and the tap is
	 * handled here.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		RelativeLayout.LayoutParams layoutParams;
		FrameLayout.LayoutParams params;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Records the finger's offset from the button's left and top margins, so a move keeps the
		// same point of the button under the finger, and stores the press position for the tap
		// test.
		case MotionEvent.ACTION_DOWN:
			layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			_xDelta = X - layoutParams.leftMargin;
			_yDelta = Y - layoutParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		// With width 1080 the tap limit is 1080 / 80 = 13 pixels, so both offsets must stay
		// strictly between -13 and 13.
		case MotionEvent.ACTION_UP:
			int diffX = _xOld - X;
			int diffY = _yOld - Y;
			// a release close to the press position counts as a tap
			if (diffX < width / 80 && diffY < width / 80
					&& diffX > -(width / 80) && diffY > -(width / 80)) {
				if (choi == 1) {
					Intent testIntent = new Intent(getApplicationContext(),
							ListSaldoSilverConfirmActivity.class);
					startActivity(testIntent);
					overridePendingTransition(0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast needs the list container to sit in a FrameLayout; its margins set the
			// bounds of the drag area.
			params = (FrameLayout.LayoutParams) _root.getLayoutParams();
			layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// x is kept between -leftMargin and width - width / 5 - leftMargin; with width 1080
			// and margin 0 that is 0 to 864, so the button stays fully on screen.
			int x = X - _xDelta;
			if (x < -params.leftMargin)
				x = -params.leftMargin;
			if (x > width - width / 5 - params.leftMargin)
				x = width - width / 5 - params.leftMargin;

			int y = Y - _yDelta;
			if (y < -params.topMargin)
				y = -params.topMargin;
			// The bottom limit also leaves out the header padding and 40 more pixels: height 1920,
			// width 1080, bottom margin 0 and headerHeight 192 give 1920 - 216 - 0 - 192 - 40 =
			// 1472.
			if (y > height - width / 5 - params.bottomMargin * 2 - headerHeight
					- 40)
				y = height - width / 5 - params.bottomMargin * 2 - headerHeight
						- 40;
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		// Redraws the container after each event so the moved button appears in its new place at
		// once.
		_root.invalidate();
		return true;
	}

	/**
	 * showHeaderLogo and showButton both set these to a new ImageView and the list container;
	 * onTouch uses _root for its drag bounds.
	 */
	private ImageView _view;
	private ViewGroup _root;

	/**
	 * Set on ACTION_DOWN and read by the move and up events of the same gesture.
	 */
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;

	/**
	 * Stored user details from the local database; the tasks read "id", "companyid" and "lang"
	 * from it.
	 */
	HashMap<String, String> user;
	/**
	 * Id of the row picked in showAlert, which AttemptConfirm sends.
	 */
	String saldoid;

	/**
	 * Loads the saldos to confirm. doInBackground returns the server's ErrorCode, null when no
	 * JSON came back, or "ERR1000" on a JSON error, and onPostExecute shows the rows or a matching
	 * message.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {

		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListSaldoConfirmActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Keeps its own reference so this task closes the dialog it opened, even if another
			// task has since put a new one in pDialog.
			dialog = pDialog;
		}

		/**
		 * The parc is looked up by the user's company id, and its id goes out as parcid.
		 */
		@Override
		protected String doInBackground(String... args) {
			// Get stored parc details from db
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id")
						.toString()));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));
				String returnString = null;
				Log.d("TEST", "7");
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET",
						params);
				if (json != null) {
					returnString = json.getString("ErrorCode");
					// loaded is set only when a JSON answer arrived; for a non-zero ErrorCode it
					// stays empty so the list is cleared, while a null answer leaves the rows on
					// screen untouched.
					loaded = new ArrayList<HashMap<String, String>>();
					if (returnString.equals("0")) {
						// Each SaldoList element is turned into a string map by
						// UserFunctions.putSaldos.
						JSONArray itemsJson = json.getJSONArray("SaldoList");
						for (int j = 0; j < itemsJson.length(); j++) {
							JSONObject itemJson = itemsJson.getJSONObject(j);
							HashMap<String, String> saldo = new HashMap<String, String>();
							saldo = UserFunctions.putSaldos(saldo, itemJson);

							// adding saldo to the list

							loaded.add(saldo);
						}
					}
				}
				return returnString;
			} catch (JSONException ex) {
				ex.printStackTrace();

				return "ERR1000";
			}
		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 **/
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog
			dialog.dismiss();
			// Replaces the contents of the adapter's list in place; this runs on the main thread.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			// A null code means no answer came back; "ERR1000" from a JSON error is a non-zero
			// code and goes to Errors.getError like any server code.
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					if (errorCode.equals("ERR1000"))
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG).show();
					else {
						refreshItems();
						if (itemsList.size() == 0) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(R.string.no_items),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
									150);
							toast.show();
						} else {
							// A "saldoid" extra in the starting Intent opens that saldo's details
							// directly once the list has loaded.
							Bundle b = getIntent().getExtras();

							// Check for required data input
							if (b != null && b.containsKey("saldoid")) {
								HashMap<String, String> saldoOb = new HashMap<String, String>();
								String sId = b.get("saldoid").toString();
								

								// search the list for the requested saldo
								// and open its details
								boolean found = false;
								// The loop runs over all rows, so with duplicate ids the last
								// match ends up in obj.
								for (int j = 0; j < itemsList.size(); j++) {
									saldoOb = itemsList.get(j);
									if (saldoOb.get("id").toString()
											.equals(sId)) {
										obj = saldoOb;
										found = true;
									}// compare values
								}

								if (found) {
									Intent testIntent = new Intent(
											getApplicationContext(),
											SaldoDetailActivity.class);
									startActivityForResult(testIntent, 1);
									overridePendingTransition(0, 0);
									// This screen finishes right after starting the detail screen,
									// so leaving the detail screen does not return here.
									finish();
								}
							}
						}
					}
				} else {
					Context context = getApplicationContext();
					String message = Errors.getError(errorCode, context);
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();

				}
			} else {
				// Without an answer, UserFunctions.isOnline decides between the no-server and the
				// no-internet message.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}

			}

		}

	}

	/**
	 * Sends the user's answer for one saldo using the current saldoid and choice. The SaldoList in
	 * the reply replaces the rows on screen, and errors are shown the same way as in
	 * AttemptLoadList.
	 */
	class AttemptConfirm extends AsyncTask<String, String, String> {

		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListSaldoConfirmActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Get stored parc details from db
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id")
						.toString()));
				params.add(new BasicNameValuePair("saldoid", saldoid));
				// choice is sent as its decimal text, for example "4".
				params.add(new BasicNameValuePair("choice", "" + choice));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));

				String returnString = null;
				Log.d("TEST", "7");
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL2, "GET",
						params);

				if (json != null) {
					returnString = json.getString("ErrorCode");
					loaded = new ArrayList<HashMap<String, String>>();
					if (returnString.equals("0")) {
						JSONArray itemsJson = json.getJSONArray("SaldoList");
						for (int j = 0; j < itemsJson.length(); j++) {
							JSONObject itemJson = itemsJson.getJSONObject(j);
							HashMap<String, String> saldo = new HashMap<String, String>();
							saldo = UserFunctions.putSaldos(saldo, itemJson);

							// adding saldo to the list

							loaded.add(saldo);
						}
					}
				}
				return returnString;
			} catch (JSONException ex) {
				ex.printStackTrace();

				return "ERR1000";
			}
		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 **/
		protected void onPostExecute(String errorCode) {
			// dismiss the dialog
			pDialog.dismiss();
			// As in AttemptLoadList, a JSON answer replaces the rows, and an empty list brings up
			// the no-items toast.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					if (errorCode.equals("ERR1000"))
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG).show();
					else {
						refreshItems();
						if (itemsList.size() == 0) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(R.string.no_items),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
									150);
							toast.show();
							refreshItems();
						}
					}
				} else {
					Context context = getApplicationContext();
					String message = Errors.getError(errorCode, context);
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();

				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					toast.show();
				}

			}

		}

	}

	/**
	 * Called by the adapter with a row position. Cancel does nothing, the yes button confirms at
	 * once with choice 1, and the no button stores the row id and asks for a reason in showAlert2.
	 */
	@Override
	public void showAlert(int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final int pos = position;
		alert.setTitle(getResources().getString(R.string.saldo));
		alert.setMessage(getResources().getString(R.string.confirm_saldo_sure));

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.

					}

				});

		alert.setNeutralButton(
				getResources().getString(R.string.saldo_no_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The row is read from itemsList when the button is clicked, not when the
						// dialog opens.
						HashMap<String, String> item = itemsList.get(pos);
						saldoid = item.get("id").toString();
						showAlert2();
					}
				});

		alert.setPositiveButton(
				getResources().getString(R.string.saldo_yes_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> item = itemsList.get(pos);
						saldoid = item.get("id").toString();
						choice = 1;
						new AttemptConfirm().execute();

					}

				});

		alert.show();
	}

	/**
	 * Asks for the reason of a rejection, with saldoid already set by showAlert. Each button sets
	 * choice to 2, 3 or 4 before starting AttemptConfirm.
	 */
	public void showAlert2() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.saldo));
		alert.setMessage(getResources().getString(R.string.confirm_reason));
		alert.setNegativeButton(
				getResources().getString(R.string.saldo_reason1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						choice = 2;
						new AttemptConfirm().execute();

					}

				});

		alert.setPositiveButton(
				getResources().getString(R.string.saldo_reason2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						choice = 4;
						new AttemptConfirm().execute();

					}

				});

		alert.setNeutralButton(
				getResources().getString(R.string.saldo_reason3),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						choice = 3;
						new AttemptConfirm().execute();
					}
				});
		alert.show();
	}

}
