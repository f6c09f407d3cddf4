/*
 * Shows a searchable list of members fetched from a web service, styled by values in the
 * "SETTINGS" shared preferences, and lets the user pick one to add to the static lists of
 * ListMembersActivity. onCreate calls setupView, which does window and header setup before the
 * content view is set, then styles the background, list and title, and finally starts
 * AttemptLoadList. That task fills itemsList and searchList, which share the same map objects. The
 * adapter displays searchList, and onQueryTextChange rebuilds searchList from itemsList as the
 * user types. A header logo image is added to the layout, onTouch moves the view it receives and
 * treats a short tap as a request to open AdminSubscribeActivity, and LoadBackground can fetch a
 * background image from a URL.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomAdminsAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSubscribeActivity extends Activity implements SearchView.OnQueryTextListener, View.OnTouchListener {

	/**
	 * Created in AttemptLoadList.onPreExecute and dismissed in its onPostExecute, so it covers the
	 * whole network load.
	 */
	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	ListView list;
	/**
	 * Logged-in user details read from the local database in setupView.
	 */
	HashMap<String, String> user;
	HashMap<String, String> userdelete;
	DatabaseHandler db;
	private SearchView mSearchView;
	SharedPreferences settings;
	LinearLayout scroll;
	RelativeLayout back;
	/**
	 * width and height are the display size in pixels, set in showHeaderLogo and used by onTouch
	 * for its limits; headerHeight is only set when the header is hidden.
	 */
	int height, width, headerHeight;
	String title;
	/**
	 * first lets onResume tell the initial resume apart from later ones.
	 */
	Boolean first = true, showHeader = true, showTitleBelow = true;

	/**
	 * itemsList keeps every loaded member; searchList is the filtered subset the adapter shows.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();

	/**
	 * Resolved once, when the class is first loaded.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetMembers");

	ListCustomAdminsAdapter adapter;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler myHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	@SuppressWarnings("deprecation")
	public void setupView() {
		// Must come before setContentView, because setGeneral calls requestFeature, which Android
		// only accepts before content is set; it also initializes settings and db, which the lines
		// below use.
		setGeneral();
		setContentView(R.layout.activity_membersearchlist);
		// setBackground assigns the list field, so it has to run before the adapter and layout
		// params are applied to list.
		setBackground();
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.playerlist);
		if (!showTitleBelow) {
			setTitle(title);
		} else {
			setTitle("");
		}
		// The adapter is bound to searchList rather than itemsList, so filtering changes what is
		// displayed.
		adapter = new ListCustomAdminsAdapter(this, searchList, getApplicationContext(), 3);
		list.setAdapter(adapter);
		// spacer is used both as the divider height in pixels and, below, as the top margin in dp;
		// margin sets the left and right margins in dp.
		int spacer = Integer.parseInt(settings.getString("listmargin", null));
		int margin = Integer.parseInt(settings.getString("listmarginleftright", null));
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(spacer);

		// Copying the current params keeps the list's width and height while only the margins
		// change.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(list.getLayoutParams());
		lp.setMargins(
				(int) UserFunctions.dipToPixels(getApplicationContext(), (float) margin),
				(int) UserFunctions.dipToPixels(getApplicationContext(), (float) spacer),
				(int) UserFunctions.dipToPixels(getApplicationContext(), (float) margin), 0);
		list.setLayoutParams(lp);
		userdelete = new HashMap<String, String>();
		user = db.getUserDetails();
		((SearchView) findViewById(R.id.search)).setOnQueryTextListener(this);
		showTitleBelow();
		// Started after the adapter is attached, so the loaded rows show up as soon as the task
		// finishes.
		new AttemptLoadList().execute();
	}

	/**
	 * Styles the title TextView shown under the header from preferences when that option is on,
	 * and hides the view otherwise.
	 */
	public void showTitleBelow() {
		TextView text = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			// A custom font is applied only when the name is non-empty, the file exists under
			// /sdcard/Fonts, the name is longer than four characters and read permission is
			// granted.
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File file = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (file.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface font = Typeface.createFromFile(file);
					text.setTypeface(font);
				}
			}
			// A size of zero or less hides the title, and the visibility step at the end of the
			// branch shows it again only for positive sizes.
			if (Integer
					.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				text.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				text.setVisibility(View.GONE);
			}
			text.setTextColor(UserFunctions.getColor(settings
					.getString("showtitlebelowcolor", null)));

			GradientDrawable.Orientation or = GradientDrawable.Orientation.TOP_BOTTOM;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				or = GradientDrawable.Orientation.LEFT_RIGHT;
			}
			// Colors are stored as hex strings without alpha; subtracting 0x1000000 makes them
			// opaque. For example, "FF0000" parses to 16711680, and minus 16777216 gives -65536,
			// which is 0xFFFF0000, opaque red.
			int[] colors = { Integer.parseInt(
					settings.getString("showtitlebelowback", null), 16) - 16777216,
					Integer.parseInt(
							settings.getString("showtitlebelowback1", null), 16) - 16777216 };
			GradientDrawable gd = new GradientDrawable(or, colors);
			// "00000000" would become -16777216, which is opaque black, so this case is replaced
			// with a fully transparent gradient.
			if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
				int[] colorsnull = { 0, 0 };
				gd = new GradientDrawable(or, colorsnull);
			}
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				gd.setCornerRadius(10);
			}
			// The border width comes straight from the preference, and the border color uses the
			// same opaque hex conversion as the fill.
			gd.setStroke(Integer.parseInt(
					settings.getString("showtitlebelowborder", null)),
					Integer.parseInt(
							settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);
			// Alignment 0 is left, 1 is center and 2 is right; any other value leaves the current
			// gravity.
			if (Integer
					.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				text.setGravity(Gravity.LEFT);
			}
			if (Integer
					.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				text.setGravity(Gravity.CENTER);
			}
			if (Integer
					.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				text.setGravity(Gravity.RIGHT);
			}
			// Both side margins are 10 dp plus submenumarginleftright, and the top and bottom
			// margins are a fixed 20 dp.
			int lmargin = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int rmargin = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
			int margin = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(lmargin, margin, rmargin, margin);
			text.setLayoutParams(lp);
			UserFunctions.setBg(text, gd);
			text.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void setGeneral() {
		// Mode 0 is MODE_PRIVATE; every style lookup in this activity reads from this preferences
		// file.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader) {
			UserFunctions
					.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			// With the header hidden, the action bar overlays the content and is made transparent;
			// setBackground then pads the content by headerHeight to make room for it.
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The database handler is created here because setupView reads user details from it right
		// after.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.setHeader(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(
				android.R.id.content).getRootView());
	}

	@SuppressWarnings("deprecation")
	public void setBackground() {
		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions
				.getListBackgroundColor(getApplicationContext()));
		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The header height is a fraction of the screen height; for example, a height of 1920
			// px with heightheader 10 gives 192 px of top padding.
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions
				.getListBackgroundColor(getApplicationContext()));
		// When a background image URL is set, the list and its container are made transparent so
		// the image loaded by LoadBackground shows through.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString(
					"listbackgroundimage", null), "")
					.execute();
		}
		showHeaderLogo();
	}

	/**
	 * Pads the action bar home icon and adds a logo image, loaded from the logoheader URL, to the
	 * list container.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Every padding, including top and bottom, is a percentage of the screen width; for
		// example, 1080 px with headerpaddingleft 5 gives 54 px.
		int left = (size.x * settings.getInt("headerpaddingleft", 0)) / 100;
		int top = (size.x * settings.getInt("headerpaddingtop", 0)) / 100;
		int right = (size.x * settings.getInt("headerpaddingright", 0)) / 100;
		int bottom = (size.x * settings.getInt("headerpaddingbottom", 0)) / 100;
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
		imageView.setPadding(left, top, right, bottom);

		// _root is also the container whose margins onTouch uses to limit dragging.
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		String url = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		// Unlike the icon paddings, this margin is the raw preference value minus 14 px, not a
		// percentage.
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(url, _view);
		_view.setLayoutParams(params);
		_root.addView(_view);
	}

	/**
	 * Posting the refresh through myHandler runs notifyDataSetChanged later on the UI thread,
	 * after the current callback returns.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	/**
	 * Becomes true on any resume after the first one, and decides whether an empty result is
	 * reported by toast or by a dialog.
	 */
	Boolean onresume = false;

	@Override
	public void onResume() {
		super.onResume();
		if (first) {
			first = false;
		} else {
			onresume = true;
		}
	}

	/**
	 * The deltas hold the offset between the finger and the view's margins at touch-down; the old
	 * values hold the touch-down point, used to tell a tap from a drag.
	 */
	private int _xDelta, _yDelta, _xOld, _yOld;
	ViewGroup _root;
	ImageView _view;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates are used so the values do not shift as the view moves under the
		// finger.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld =Y;
			break;
		case MotionEvent.ACTION_UP:
			int x = _xOld - X;
			int y = _yOld - Y;
			// A release within width/80 pixels of the touch-down point in both axes counts as a
			// tap; for example, at a width of 1080 that is under 13 px.
			if (x < width/80 && y < width/80 && x > -(width/80) && y > -(width/80)) {			
				Intent i = new Intent(getApplicationContext(), AdminSubscribeActivity.class);
				startActivity(i);
				overridePendingTransition(0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// The left margin is kept between -params.leftMargin and width - width/5 -
			// params.leftMargin; for example, with a width of 1080 and a zero root margin, the
			// range is 0 to 864.
			int leftmargin = X - _xDelta;
			if(leftmargin < -params.leftMargin) {
				leftmargin = -params.leftMargin;
			}
			if(leftmargin > width-(width/5)-params.leftMargin) {
				leftmargin = width-(width/5)-params.leftMargin;
			}
			int topmargin = Y - _yDelta;
			if(topmargin < -params.topMargin) {
				topmargin = -params.topMargin;
			}
			// The lower limit leaves room for twice the root's bottom margin, the header height
			// and 40 more pixels.
			if(topmargin > height-(width/5)-(params.bottomMargin*2)-headerHeight-40) {
				topmargin = height-(width/5)-(params.bottomMargin*2)-headerHeight-40;
			}
			layoutParams.leftMargin = leftmargin;
			layoutParams.topMargin = topmargin;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		// Returning true consumes the event, so later MOVE and UP events for this gesture keep
		// arriving here.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.findItem(R.id.search);
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204 );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.add:
			Intent i = new Intent(getApplicationContext(), AdminSubscribeActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupSearchView(MenuItem searchItem) {
		// When not always expanded, the search item collapses into an action view and is shown
		// only if the bar has room.
		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		} 
		mSearchView.setOnQueryTextListener(this);
		getActionBar()
				.setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchList.clear();
		if (newText.length() > 1) {
			for (int i = 0; i < itemsList.size(); i++) {
				String email = itemsList.get(i).get("Email").toLowerCase();
				String companyName = itemsList.get(i).get("Companyname").toLowerCase();
				if (email.contains(newText.toLowerCase()) || companyName.contains(newText.toLowerCase())) {
					searchList.add(itemsList.get(i));
				}
			}
		} else {
			for (int i = 0; i < itemsList.size(); i++) {
				searchList.add(itemsList.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		// Returning false leaves the SearchView to do its default handling of the change.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering has already been done as the text changed, so submitting only refreshes the
		// list.
		adapter.notifyDataSetChanged();
		return true;
	}

	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * Called from a button inside a row; because the adapter shows searchList, the row position
	 * indexes searchList directly.
	 */
	public void addAdmin(View v) {
		int position = list.getPositionForView((RelativeLayout) v.getParent());
		// The same map object is added to both static lists of ListMembersActivity before this
		// screen closes.
		ListMembersActivity.itemsList.add(searchList.get(position));
		ListMembersActivity.searchList.add(searchList.get(position));
		finish();
		overridePendingTransition(0, 0);
	}



	/**
	 * Builds the result in its own loaded list in the background and only copies it into the
	 * shared lists in onPostExecute, on the UI thread.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {

		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MemberSubscribeActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until the load ends.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user1 = db.getUserDetails();
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request is scoped to the logged-in user's id from the local database.
				params.add(new BasicNameValuePair("userid", user1.get("id").toString()));
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL,
						"GET", params);
				// Checking for a response
				if (json != null) {
					final String errorcode = json.getString("ErrorCode");
					// loaded is created for any parsed response, so an error response still clears
					// the displayed lists in onPostExecute.
					loaded = new ArrayList<HashMap<String, String>>();
					if (errorcode.equals("0")) {
						// members found
						// Getting Array of Members
						JSONArray members = json.getJSONArray("Members");
						// looping through All Members
						for (int i = 0; i < members.length(); i++) {
							JSONObject c = members.getJSONObject(i);
							// Storing each json item in variable
							// creating new HashMap
							HashMap<String, String> item = new HashMap<String, String>();
							// adding each child node to HashMap key =>
							// value
							item = UserFunctions.putAdmin(item,
									c);
							// adding HashList to ArrayList
							loaded.add(item);
						}
					}
					// Returns the server's error code, null when no response arrived, or "ERR1000"
					// after a JSON parsing failure.
					return errorcode;
				} else {
					// return json not received
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "ERR1000";
		}

		@Override
		protected void onPostExecute(final String errorCode) {
			pDialog.dismiss();
			// loaded stays null when no response arrived or parsing failed before it was created,
			// and in that case the lists already shown are kept.
			if (loaded != null) {
				itemsList.clear();
				searchList.clear();
				itemsList.addAll(loaded);
				searchList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (errorCode != null) {
				// Any code other than "0" is turned into a message by Errors.getError and shown
				// near the top of the screen.
				if (!errorCode.equals("0")) {
					final Context context = getApplicationContext();
					Toast toast = Toast.makeText(
							context,
							Errors.getError(errorCode, context), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				} else {
					if (errorCode.equals("ERR1000")) {
						Toast
						.makeText(
								getApplicationContext(),
								getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG)
								.show();
					} else {
						// An empty list gives a toast after a later resume, and an alert dialog on
						// the first load.
						if (itemsList.size() == 0 && onresume == true) {
							Toast toast = Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.no_items_admin),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
									150);
							toast.show();
						}
						if (itemsList.size() == 0 && onresume == false) {
							new AlertDialog.Builder(
									MemberSubscribeActivity.this).setTitle(getResources().getString(R.string.info))
									.setMessage(
											getResources().getString(
													R.string.no_items_admin))
													.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
														}
													})
													.setIcon(android.R.drawable.ic_dialog_alert)
													.show();
						}
						refreshItems();
					}
				}
			} else {
				// A null result means no response; isOnline separates an unreachable server from
				// having no connection.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							150);
					toast.show();
				}
			}
		}
	}

	/**
	 * Opens the URL with URL.getContent, decodes the stream into a Drawable in the background, and
	 * sets it as the container's background on the UI thread.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String bmpUrl, imageName;

		public LoadBackground(String bmpUrl, String imageName) {
			this.bmpUrl = bmpUrl;
			this.imageName = imageName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			try {
				InputStream is = (InputStream) fetch(this.bmpUrl);
				try {
					// Closing in the finally block releases the stream even when decoding throws.
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					UserFunctions.closeStream(is);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returned on URL or IO failure; onPostExecute then sets a null drawable, which leaves
			// the container with no background.
			return null;

		}

		private Object fetch(String address)
				throws MalformedURLException, IOException {
			URL url = new URL(address);
			return url.getContent();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (scroll != null) {
				scroll.setBackgroundDrawable(result);
			}
			if (list != null) {
				list.setBackgroundColor(UserFunctions.getColor(""));
			}
		}

	}
}
