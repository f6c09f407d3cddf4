/*
 * Shows a list of balance entries with a total, styled from values in the "SETTINGS" shared
 * preferences. onCreate runs setupView, which does the following in order: calls setGeneral for
 * preferences, the action bar and the database; inflates the layout; calls setBackground, which
 * also adds a header logo; fills itemsList from the launching Intent; binds ListSaldoAdapter; and
 * styles the header row and the optional title below. AttemptLoadList fetches entries from a web
 * service off the main thread and swaps them into the same itemsList the adapter holds. It also
 * stores total, perc and pass, which the menu and touch handlers forward when they start the add
 * and silver screens.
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
import nl.daldeto.dinerapp.library.ListSaldoAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnTouchListener so the activity itself can be the listener for the draggable
 * button built in showButton.
 */
public class ListSaldoActivity extends Activity implements View.OnTouchListener {
	/**
	 * _root is the container with id list; _view holds whichever ImageView showHeaderLogo or
	 * showButton added last.
	 */
	ViewGroup _root;
	ImageView _view;
	/**
	 * Offset between the raw touch point and the view's margins at ACTION_DOWN, so a drag keeps
	 * the finger on the same spot of the view.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int _xOld;
	private int _yOld;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	SharedPreferences settings;
	String title;
	/**
	 * total comes from the "amount" extra or the web response; perc and pass are only assigned by
	 * a successful AttemptLoadList response, so until then the extras forwarded by the menu and
	 * touch handlers are null.
	 */
	String total;
	String perc;
	String pass;
	/**
	 * The single list instance the adapter is built on; it is changed in place (clear, addAll) so
	 * the adapter keeps seeing the same object.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * The Handler is created with the activity on the main thread, so posting myRunnable runs
	 * notifyDataSetChanged on the UI thread after the current work finishes.
	 */
	final Handler myHandler = new Handler();
	final Runnable myRunnable = new Runnable() {

		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	HashMap<String, String> user;
	DatabaseHandler db;
	/**
	 * Screen size in pixels, set by showHeaderLogo and showButton and used for the button size and
	 * the drag limits in onTouch.
	 */
	int width;
	int height;
	/**
	 * Top padding added when the action bar overlays the content; it stays 0 when the header is
	 * shown.
	 */
	int headerHeight;
	LinearLayout scroll;
	ListSaldoAdapter adapter;
	ListView list;
	TextView titleBelowView;
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetSaldo");
	Boolean showTitleBelow = true;
	/**
	 * first is cleared by the first onResume; every later resume sets onresume. AttemptLoadList
	 * uses onresume to choose between a toast and a dialog for an empty list.
	 */
	boolean first = true;
	Boolean onresume = false;
	Boolean showHeader = true;
	Boolean buttonshown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Order matters: setGeneral loads settings and requests the overlay feature, which must happen
	 * before setContentView. setBackground needs the inflated layout and assigns list, which the
	 * adapter binding below uses.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list_saldo);
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = "0,00";
		// The "amount" extra becomes the total, and "list" is a JSON array whose objects are each
		// turned into a map by UserFunctions.putSaldos.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			total = extras.get("amount").toString();
			try {
				JSONArray saldoList = new JSONArray(extras.get("list")
						.toString());
				// Entries parsed before a JSONException stay in itemsList, so a bad element
				// shortens the list rather than emptying it.
				for (int i = 0; i < saldoList.length(); i++) {
					JSONObject c = saldoList.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map = UserFunctions.putSaldos(map, c);
					itemsList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		title = total;
		// On this first pass titleBelowView is still null, because it is only assigned inside
		// showTitleBelow (called at the end). The text below the action bar is then set there from
		// title.
		if (!showTitleBelow) {
			setTitle(title);
		} else {
			if (titleBelowView != null) {
				titleBelowView.setText(title);
			}
			setTitle("");
		}
		adapter = new ListSaldoAdapter(this, itemsList);
		list.setAdapter(adapter);
		// The user's id, language and company id are read from this map by AttemptLoadList.
		user = db.getUserDetails();

		// The four header labels get the tint color first; when the title is shown below, this is
		// overridden further down.
		TextView datetxt = (TextView) findViewById(R.id.date);
		datetxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView amounttxt = (TextView) findViewById(R.id.amount);
		amounttxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView perctxt = (TextView) findViewById(R.id.perc);
		perctxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		TextView approvetxt = (TextView) findViewById(R.id.confirm);
		approvetxt.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
		// A custom font is used only if the preference names an existing file in the Fonts folder
		// on external storage, the name is longer than four characters, and file read permission
		// is granted; otherwise the default typeface stays.
		if (settings.contains("textfont")
				&& !settings.getString("textfont", null).equals("")) {
			File fontFile = new File("/sdcard/Fonts/"
					+ settings.getString("textfont", null));
			if (fontFile.exists()) {
				if (settings.getString("textfont", null).length() > 4) {
					if (UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						datetxt.setTypeface(myTypeface);
						amounttxt.setTypeface(myTypeface);
						perctxt.setTypeface(myTypeface);
						approvetxt.setTypeface(myTypeface);
					}
				}
			}
		}
		// The size is stored as a string and parsed each time; a non-numeric value throws
		// NumberFormatException, and zero or less keeps the layout's size.
		if (settings.contains("textfontsize")) {
			if (Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
				datetxt.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				amounttxt.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				perctxt.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
				approvetxt.setTextSize(Integer.parseInt(settings.getString(
						"textfontsize", null)));
			}
		}
		// With the title shown below, the header row takes the title's background and text colors
		// instead of the tint set above.
		if (showTitleBelow) {
			LinearLayout head = (LinearLayout) findViewById(R.id.head);
			head.setBackgroundColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowback", null)));
			datetxt.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
			amounttxt.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
			perctxt.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
			approvetxt.setTextColor(UserFunctions.getColor(settings.getString(
					"showtitlebelowcolor", null)));
		}
		// Runs after title has its final value, because showTitleBelow copies title into the view.
		showTitleBelow();
		refreshItems();
	}

	/**
	 * settings must be loaded first because every later step reads it.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(),
					getActionBar());
		}else{
			// Without the header, the action bar is laid over the content and made fully
			// transparent; setBackground then pads the content down by headerHeight.
			getTheme().applyStyle(R.style.ConOver, true);
	        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	        getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		// Eneable back button on actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The database handler is needed by setupView for the user details and by AttemptLoadList
		// for the company lookup.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	/**
	 * Applies the list background color to three nested layers, or makes them transparent and
	 * loads a background image into the outer layer.
	 */
	public void setBackground() {
		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions
				.getListBackgroundColor(getApplicationContext()));
		if (!showHeader) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Example: a 1920 px tall screen with heightheader 10 gives 192 px of top padding. If
			// the preference is missing, its default of 0 makes this division throw
			// ArithmeticException.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		RelativeLayout listback = (RelativeLayout) findViewById(R.id.list);
		listback.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// A non-empty image preference switches all three layers to transparent and starts
		// LoadBackground, which later draws the image on scroll.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			listback.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null),
					"").execute();
		}
		// The logo is added on top of the list container, so the container must be found first
		// (done at 229).
		showHeaderLogo();
	}

	public void showTitleBelow() {
		titleBelowView = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			// The font file rules match those used for the header labels in setupView.
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File fontFile = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (fontFile.exists()
						&& settings.getString("showtitlebelowfont", null)
								.length() > 4) {
					if (UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface myTypeface = Typeface.createFromFile(fontFile);
						titleBelowView.setTypeface(myTypeface);
					}
				}
			}
			// A font size of zero or less hides the title view here, and it stays hidden at the
			// end of this block.
			if (Integer
					.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleBelowView.setTextSize(Integer.parseInt(settings.getString(
						"showtitlebelowfontsize", null)));
			} else {
				titleBelowView.setVisibility(View.GONE);
			}
			titleBelowView.setTextColor(UserFunctions.getColor(settings
					.getString("showtitlebelowcolor", null)));
			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			// "1" selects a left-to-right gradient; any other value keeps top-to-bottom.
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			// subtracting 0x1000000 from a six digit hex value makes it fully opaque
			int[] colors1 = {
					Integer.parseInt(settings.getString(
							"showtitlebelowback", null), 16) - 0x1000000,
					Integer.parseInt(settings.getString(
							"showtitlebelowback1", null), 16) - 0x1000000 };
			// Example: "336699" parses to 0x336699, and subtracting 0x1000000 yields the signed
			// int 0xFF336699.
			GradientDrawable gradientDrawable = new GradientDrawable(
					orientation, colors1);
			// "00000000" would parse to 0 and become opaque black (0xFF000000), so this value is
			// treated as fully transparent instead.
			if (settings.getString("showtitlebelowback", null) != null
					&& settings.getString("showtitlebelowback", null).equals(
							"00000000")) {
				int[] colors = { 0, 0 };
				gradientDrawable = new GradientDrawable(orientation, colors);
			}
			// "1" rounds the corners by 10 px; other values keep square corners.
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				gradientDrawable.setCornerRadius(10.0f);
			}
			// The border width is a raw pixel count and the border color uses the same opaque
			// trick; for example "000000" gives 0xFF000000.
			gradientDrawable.setStroke(Integer.parseInt(settings.getString(
					"showtitlebelowborder", null)), Integer.parseInt(settings
					.getString("showtitlebelowbordercolor", null), 16)
					- 0x1000000);
			// 0, 1 and 2 map to left, center and right; any other number keeps the layout's
			// gravity.
			if (Integer.parseInt(settings
					.getString("showtitlebelowalignment", null)) == 0) {
				titleBelowView.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings
					.getString("showtitlebelowalignment", null)) == 1) {
				titleBelowView.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings
					.getString("showtitlebelowalignment", null)) == 2) {
				titleBelowView.setGravity(Gravity.RIGHT);
			}
			// Both side margins are the submenu margin preference plus 10 dp, converted to pixels;
			// top and bottom are a fixed 20 dp.
			int marginLeft = Math
					.round(UserFunctions.dipToPixels(
							getApplicationContext(),
							settings.getInt("submenumarginleftright", 0) + 10));
			int marginRight = Math
					.round(UserFunctions.dipToPixels(
							getApplicationContext(),
							settings.getInt("submenumarginleftright", 0) + 10));
			int marginTopBottom = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.setMargins(marginLeft, marginTopBottom,
					marginRight, marginTopBottom);
			titleBelowView.setLayoutParams(layoutparams);
			UserFunctions.setBg(titleBelowView, gradientDrawable);
			titleBelowView.setText(title);
			// Pairs with the GONE set above: the view is only made visible again when the font
			// size is positive.
			if (Integer
					.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleBelowView.setVisibility(View.VISIBLE);
			}
		} else {
			titleBelowView.setVisibility(View.GONE);
		}
	}

	/**
	 * Pads the action bar icon by percentages of the screen width, then adds a full-width logo
	 * image to the list container.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// All four paddings, including the vertical ones, scale with size.x. For example, width
		// 1080 with headerpaddingtop 5 gives 54 px.
		int imageMarginLeft = size.x * settings.getInt("headerpaddingleft", 0)
				/ 100;
		int imageMarginTop = size.x * settings.getInt("headerpaddingtop", 0)
				/ 100;
		int imageMarginRight = size.x * settings.getInt("headerpaddingright", 0)
				/ 100;
		int imageMarginBottom = size.x
				* settings.getInt("headerpaddingbottom", 0) / 100;
		// get icon view
		ImageView logoView = (ImageView) findViewById(android.R.id.home);
		logoView.setPadding(imageMarginLeft, imageMarginTop, imageMarginRight,
				imageMarginBottom);
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		String imgLogo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.leftMargin = 0;
		// This uses the raw preference value in pixels, not the percentage used above; the default
		// 0 gives -14.
		layoutparams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		// ImageLoader fills _view asynchronously from the logoheader value.
		imgLoader.DisplayImage(imgLogo, _view);
		_view.setLayoutParams(layoutparams);
		_root.addView(_view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers refreshItems, and that only re-notifies the adapter without
		// reloading from the server.
		if (resultCode == RESULT_OK) {
			// Refresh the list
			refreshItems();
		}
	}

	/**
	 * Posting instead of calling notifyDataSetChanged directly defers the redraw until after the
	 * current UI work and keeps it on the main thread.
	 */
	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	@Override
	public void onResume() {
		// The first resume follows onCreate, so only later resumes count as a return to this
		// screen.
		if (first) {
			first = false;
		} else {
			onresume = true;
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tints the menu icons with the configured header icon color. Returning true lets the menu
		// be shown.
		MenuColorizer.colorMenu(ListSaldoActivity.this, menu,
				UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to super, whose result is returned; each start uses
		// overridePendingTransition(0, 0) to suppress the animation.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.action_message:
			Intent i = new Intent(getApplicationContext(),
					AddSaldoActivity.class);
			// Both targets receive perc and pass, which are null until a successful server load.
			i.putExtra("perc", perc);
			i.putExtra("pass", pass);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		case R.id.action_silver:
			Intent t = new Intent(getApplicationContext(),
					ListSaldoSilverActivity.class);
			t.putExtra("perc", perc);
			t.putExtra("pass", pass);
			startActivity(t);
			overridePendingTransition(0, 0);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Background Async Task to load the saldo list by making HTTP Request
	 * */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		/**
		 * Stays null when there is no response or JSON parsing fails; otherwise it holds the
		 * parsed entries, and it is empty when ErrorCode is not "0".
		 */
		ArrayList<HashMap<String, String>> loaded = null;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and is only dismissed in onPostExecute, so the screen
			// is blocked for the whole request.
			pDialog = new ProgressDialog(ListSaldoActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the saldo list from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			HashMap<String, String> item = db.getParcWithId(user
					.get("companyid"));
			try {

				// The request sends the user id, the id of the parc looked up locally for the
				// user's company, and the user's language.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", item.get("id")
						.toString()));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));
				Log.d("TEST", "7");
				// getting JSON string from URL
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET",
						params);
				// Return values: null means no response, "ERR1000" means a JSON parse failure, and
				// anything else is the server's ErrorCode.
				if (json != null) {
					String errorcode = json.getString("ErrorCode");
					// Because loaded is created before the code check, a non-zero ErrorCode still
					// leads onPostExecute to clear itemsList.
					loaded = new ArrayList<HashMap<String, String>>();
					if (errorcode.equals("0")) {
						JSONArray saldoList = json.getJSONArray("SaldoList");
						for (int i = 0; i < saldoList.length(); i++) {
							JSONObject c = saldoList.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map = UserFunctions.putSaldos(map, c);
							loaded.add(map);
						}
						// These fields are written on the background thread and read on the UI
						// thread in onPostExecute and in later handlers.
						total = json.getString("SaldoTotal");
						perc = json.getString("SaldoPerc");
						pass = json.getString("SaldoPassword");
						// This local settings hides the field; the password is saved
						// asynchronously with apply().
						SharedPreferences settings = getSharedPreferences(
								"SETTINGS", 0);
						final SharedPreferences.Editor editor = settings.edit();
						editor.putString("pass", pass).apply();
					}
					return errorcode;
				} else {
					// connectionerror
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String errorcode) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// The swap happens on the UI thread, so the adapter never sees a half-filled list.
			if (loaded != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (errorcode != null) {
				// Server error codes are turned into messages by Errors.getError and shown 150 px
				// below the top of the screen.
				if (!errorcode.equals("0")) {
					Context context = getApplicationContext();
					Toast toast1 = Toast.makeText(context,
							Errors.getError(errorcode, context),
							Toast.LENGTH_LONG);
					toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast1.show();
				} else {
					if (errorcode.equals("ERR1000")) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.ERR1000),
								Toast.LENGTH_LONG).show();
					} else {
						// Success path: the title is refreshed from the new total as in setupView.
						// An empty list gives a toast after a later resume, or an information
						// dialog on the first load.
						refreshItems();
						if (itemsList.size() == 0 && onresume) {
							Toast toast1 = Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(R.string.no_items),
									Toast.LENGTH_LONG);
							toast1.setGravity(
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
									150);
							toast1.show();
						}
						title = total;
						if (!showTitleBelow) {
							setTitle(title);
						} else {
							if (titleBelowView != null) {
								titleBelowView.setText(title);
							}
							setTitle("");
						}
						if (!total.replace(',', '.').equals("0.00") && buttonshown) {
						}
						if (itemsList.size() == 0 && onresume == false) {
							AlertDialog alert = new AlertDialog.Builder(
									ListSaldoActivity.this)
									.setTitle(
											getResources().getString(
													R.string.info))
									.setMessage(
											getResources().getString(
													R.string.no_saldoitems))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												// Left empty, because the dialog closes itself when
												// the button is pressed.
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
						}
					}

				}
			} else {
				// A null result is split into "server unreachable" when the device is online and
				// "no internet" otherwise.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast1 = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast1.show();
				} else {
					Toast toast1 = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast1.show();
				}
			}

		}

	}

	/**
	 * Downloads an image from a URL and uses it as the outer layout's background.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {
		private String imageName;
		private String urlString;

		public LoadBackground(String url, String file_name) {
			this.urlString = url;
			this.imageName = file_name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			try {
				// URL.getContent opens the connection and returns its content object, which is
				// read here as a stream.
				InputStream is = (InputStream) this.fetch(this.urlString);
				try {
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					// Closing in finally releases the stream even if decoding throws.
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when the URL is malformed or the download fails; onPostExecute then receives
			// null.
			return null;
		}

		private Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (scroll != null) {
				// A null result removes scroll's background, leaving the layers that setBackground
				// made transparent.
				scroll.setBackgroundDrawable(result);
			}
			if (list != null) {
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
		}
	}

	/**
	 * Adds a square button with a side of one fifth of the screen width near the right edge;
	 * onTouch moves it on drag and opens a screen on tap.
	 */
	public void showButton() {
		buttonshown = true;
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		String imgButton = settings.getString("flybuttonimageeuro", null);
		Boolean defaultImg = true;
		// An empty flybuttonimageeuro preference selects the built-in euro icon on a drawn
		// background; otherwise the image is loaded from the URL built by UserFunctions.getUrl.
		if (!imgButton.equals("")) {
			defaultImg = false;
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				width / 5, width / 5);
		_view.setPadding(15, 15, 15, 15);
		// Example with width 1080: the side is 216 and leftMargin is 1080 - 216 - 15 = 849. With a
		// 1920 px screen and a fly button height of 50, topMargin is 960 + 216 + 15 = 1191.
		layoutparams.leftMargin = width - width / 5 - 15;
		layoutparams.topMargin = size.y
				* UserFunctions.getFlyButtonHeight(getApplicationContext())
				/ 100 + width / 5 + 15;
		layoutparams.bottomMargin = -250;
		// -250 - width / 5 + 250 reduces to -width / 5, which is -216 for width 1080.
		layoutparams.rightMargin = -250 - width / 5 + 250;
		if (!defaultImg) {
			_view.setBackgroundColor(UserFunctions.getColor(null));
			String imageUrl = UserFunctions.getUrl(imgButton);
			ImageLoaderColor imgLoader = new ImageLoaderColor(
					getApplicationContext());
			// A non-empty icon color is passed to ImageLoaderColor; otherwise null is passed.
			if (!settings.getString("flybuttoncoloricon", null).equals("")) {
				imgLoader.DisplayImage(imageUrl, _view,
						settings.getString("flybuttoncoloricon", null));
			} else {
				imgLoader.DisplayImage(imageUrl, _view, null);
			}
		} else {
			GradientDrawable gradientDrawable = new GradientDrawable();
			// Corner radius and border width are parsed from string preferences as pixel counts.
			gradientDrawable.setCornerRadius(Integer.parseInt(settings
					.getString("flybuttoncorner", null)));
			gradientDrawable.setColor(UserFunctions.getColor(settings
					.getString("flybuttoncolor", null)));
			gradientDrawable.setStroke(Integer.parseInt(settings.getString(
					"flybuttonborder", null)), UserFunctions.getColor(settings
					.getString("flybuttonbordercolor", null)));

			UserFunctions.setBg(_view, gradientDrawable);
			Drawable d = getResources().getDrawable(R.drawable.ic_euro);
			d.setColorFilter(UserFunctions.getColor(settings.getString(
					"flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(d);
		}
		// The tag selects the target in onTouch: "1" opens ListSaldoSilverActivity.
		_view.setTag("1");
		_view.setLayoutParams(layoutparams);
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates are used so the values stay stable while the view itself moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// ACTION_MASK strips the pointer index, so pointer events match the plain constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:
			int xDiff = _xOld - X;
			int yDiff = _yOld - Y;
			// A tap is an up event within width / 80 of the down point on both axes; for width
			// 1080 that is under 13 px.
			if (xDiff < width / 80 && yDiff < width / 80
					&& xDiff > -(width / 80) && yDiff > -(width / 80)) {
				if (view.getTag().toString().equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							ListSaldoSilverActivity.class);
					i.putExtra("perc", perc);
					i.putExtra("pass", pass);
					startActivity(i);
					overridePendingTransition(0, 0);
				}
				// Tag "2" opens AddSaldoActivity; the button built in showButton carries "1".
				if (view.getTag().toString().equals("2")) {
					Intent i = new Intent(getApplicationContext(),
							AddSaldoActivity.class);
					i.putExtra("perc", perc);
					i.putExtra("pass", pass);
					startActivity(i);
					overridePendingTransition(0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast requires the list container to have FrameLayout.LayoutParams; its margins
			// offset the limits so the button stays on screen.
			FrameLayout.LayoutParams rparams = (FrameLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Example limits with width 1080, height 1920, zero container margins and headerHeight
			// 192: x stays between 0 and 864, and y between 0 and 1920 - 216 - 192 - 40 = 1472.
			int movex = X - _xDelta;
			// left
			if (movex < -rparams.leftMargin) {
				movex = -rparams.leftMargin;
			}
			// right
			if (movex > width - (width / 5) - rparams.leftMargin) {
				movex = width - (width / 5) - rparams.leftMargin;
			}
			int movey = Y - _yDelta;
			// top
			if (movey < -rparams.topMargin) {
				movey = -rparams.topMargin;
			}
			// bottom
			if (movey > height - (width / 5) - (rparams.bottomMargin * 2)
					- headerHeight - 40) {
				movey = height - (width / 5) - (rparams.bottomMargin * 2)
						- headerHeight - 40;
			}
			layoutParams.leftMargin = movex;
			layoutParams.topMargin = movey;
			// Right and bottom margins are reset on every move to the same -250 that showButton
			// sets for the bottom.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		// Returning true consumes every event, so the button gets the whole gesture, including the
		// up event that makes a tap.
		return true;
	}
}
