/*
 * Shows a list of messages fetched from a web service, styled from the "SETTINGS" preferences, and
 * opens MessageActivity for the row that is tapped. onCreate builds the screen in one pass: action
 * bar and header, background, header logo, an optional draggable add button, and the list with its
 * click handler. onResume clears the rows and starts AttemptLoadList, which downloads, filters and
 * flags the messages off the UI thread and then swaps them into itemsList for ListMessageAdapter
 * on the UI thread. The received mode taken from the intent decides which messages pass the filter
 * and which flags are sent to MessageActivity.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListMessageAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so the activity itself handles dragging and tapping the floating add
 * button built in showButton.
 */
public class ListMessageActivity extends Activity implements OnTouchListener {

	private ProgressDialog pDialog;

	JSONParser jsonParser = new JSONParser();
	ListView list;
	ListMessageAdapter adapter;
	/**
	 * Rows backing the adapter. The list is changed only on the UI thread, in onResume and
	 * onPostExecute, while the background task fills its own list.
	 */
	ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Resolved once, when the class loads, and shared by every instance.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetMessages");

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where the adapter may be notified.
	 */
	final Handler myHandler = new Handler();
	/**
	 * Set once the message named by the intent's "messageid" extra has been opened, so the reload
	 * that follows each return from MessageActivity does not open it again.
	 */
	boolean first = false;

	/**
	 * Filter mode from 0 to 3, assigned only in setupView. Non-admins always keep 0, which means
	 * no filtering. For admins, 1 hides Type "1" messages, 2 keeps only messages flagged Received,
	 * and 3 keeps only Type "1" messages.
	 */
	int received;
	Bundle extras;
	SharedPreferences settings;
	DatabaseHandler db;
	LinearLayout scroll;

	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	ViewGroup _root;
	ImageView _view;
	/**
	 * Screen size in pixels, set by showHeaderLogo and showButton and used by onTouch to keep the
	 * button on screen.
	 */
	int height, width;
	/**
	 * Top padding added only when the header is hidden; otherwise it stays 0. onTouch subtracts it
	 * from the lowest allowed button position.
	 */
	int headerHeight;
	String title = "";
	/**
	 * Distance between the finger and the button's margins at ACTION_DOWN, so the button keeps its
	 * grip point while dragged. _xOld and _yOld hold the press point, which is used to tell a tap
	 * from a drag.
	 */
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;
	/**
	 * Button kind passed to showButton; onTouch opens the compose flow only when it is 1.
	 */
	int choi;

	HashMap<String, String> user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	/**
	 * Order matters here. setGeneral requests window features, which must happen before
	 * setContentView. setBackground, showHeaderLogo and showButton look up views that exist only
	 * once the layout is set.
	 */
	public void setupView() {
		setGeneral();
		setContentView(R.layout.activity_list);
		setBackground();

		// The title goes either in the action bar or, when enabled, in the titlebelow view filled
		// at the end by showTitleBelow. Setting "" keeps it from showing twice.
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		title = getResources().getString(R.string.messages);
		if(!showTitleBelow)
			setTitle(title);
		else
			setTitle("");
		adapter = new ListMessageAdapter(this, itemsList);
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(adapter);
		// Both margins are stored as strings. The list margin is used raw as the divider height in
		// pixels, and again, converted from dp, as the top margin.
		int listMargin = Integer.parseInt(settings.getString("listmargin", null));
		int listMarginLeftRight = Integer.parseInt(settings.getString("listmarginleftright", null));
		// The divider takes the list background colour, so the gaps between rows read as spacing.
		list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
		list.setDividerHeight(listMargin);
		LinearLayout.LayoutParams listp = new LinearLayout.LayoutParams(list.getLayoutParams());
		listp.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), (int) UserFunctions.dipToPixels(getApplicationContext(), listMargin), (int) UserFunctions.dipToPixels(getApplicationContext(), listMarginLeftRight), 0);
		list.setLayoutParams(listp);

		user = db.getUserDetails();
		// The add button is shown only when the stored user's "sendmessage" is "true". It is added
		// to the same root as the header logo, after it, so it draws on top.
		if (user.get("sendmessage").equals("true")) {
			showButton(1);
		}
		// Without extras, received keeps its default of 0. With extras, non-admins are set to 0
		// explicitly, so only admins get a filtered view.
		if ((extras = getIntent().getExtras()) != null) {
			if (user.get("isadmin").toString().equals("true")) {
				received = extras.getInt("received");
			} else {
				received = 0;
			}

		}
		// Copies the tapped row's fields into extras for MessageActivity and starts it with
		// request code 1, whose result comes back to onActivityResult.
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
				// raw: putMessages stores the reply switches (Company, Address...) as Booleans
				HashMap o = itemsList.get(position);
				Intent i = new Intent(getApplicationContext(), MessageActivity.class);
				i.putExtra("desc", o.get("Desc").toString());
				i.putExtra("title", o.get("Title").toString());
				i.putExtra("id", o.get("Id").toString());
				i.putExtra("image", o.get("Image").toString());
				i.putExtra("reac", o.get("Reac").toString());
				i.putExtra("data", o.get("Data").toString());
				i.putExtra("titlepos", o.get("TitlePos").toString());
				i.putExtra("titleneg", o.get("TitleNeg").toString());
				i.putExtra("pos1", o.get("Pos1").toString());
				i.putExtra("pos2", o.get("Pos2").toString());
				i.putExtra("pos3", o.get("Pos3").toString());
				i.putExtra("pos4", o.get("Pos4").toString());
				i.putExtra("pos5", o.get("Pos5").toString());
				i.putExtra("neg1", o.get("Neg1").toString());
				i.putExtra("neg2", o.get("Neg2").toString());
				i.putExtra("neg3", o.get("Neg3").toString());
				i.putExtra("neg4", o.get("Neg4").toString());
				i.putExtra("neg5", o.get("Neg5").toString());
				i.putExtra("reactiontitle", o.get("ReactionTitle").toString());
				i.putExtra("reactionsize", o.get("ReactionSize").toString());
				i.putExtra("buttontitle", o.get("ButtonTitle").toString());
				i.putExtra("company", o.get("Company").toString());
				i.putExtra("address", o.get("Address").toString());
				i.putExtra("name", o.get("Name").toString());
				i.putExtra("gender", o.get("Gender").toString());
				i.putExtra("birth", o.get("Birth").toString());
				i.putExtra("number", o.get("Number").toString());
				i.putExtra("stay", o.get("Stay").toString());
				i.putExtra("start", o.get("Start").toString());
				i.putExtra("email", o.get("Email").toString());
				i.putExtra("phone", o.get("Phone").toString());
				i.putExtra("type", o.get("Type").toString());
				i.putExtra("otherid", o.get("OtherId").toString());
				i.putExtra("reactionmail", o.get("ReactionMail").toString());
				i.putExtra("messageimage", o.get("MessageImage").toString());
				i.putExtra("messagefont", o.get("MessageFont").toString());
				i.putExtra("messagefontsize", o.get("MessageFontSize").toString());
				i.putExtra("messagefontcolor", o.get("MessageFontColor").toString());
				i.putExtra("messagetype", o.get("MessageType").toString());
				i.putExtra("imageid", o.get("ImageId").toString());
				i.putExtra("messagesubtextfontsize", o.get("MessageSubTextFontSize").toString());
				i.putExtra("messagesubtextfontcolor", o.get("MessageSubTextFontColor").toString());
				
				i.putExtra("discount", o.get("Discount").toString());
				// Both flags default to "false". Mode 2 sets recmes and mode 3 sets sendmes.
				i.putExtra("sendmes", "false");
				i.putExtra("recmes", "false");

				if (received == 2) {
					i.putExtra("recmes", "true");
				}
				if (received == 3) {
					i.putExtra("sendmes", "true");
				}
				// Changes only the in-memory row. The reload in onResume rebuilds every row from
				// the server response and the "Messages" preference.
				o.put("Read", "true");
				i.putExtra("reservationname", o.get("ReservationName").toString());
				startActivityForResult(i, 1);
				// Passing 0 for both animations makes the screen switch without a transition.
				overridePendingTransition(0, 0);
			}
		});
		// Runs last because it needs title and showTitleBelow, both set above.
		showTitleBelow();
	}

	/**
	 * Reads the settings object that every later step uses, so it has to run first.
	 */
	public void setGeneral() {
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		if (showHeader == true) {
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		} else {
			// Without a header, the style and the overlay feature make the action bar float over
			// the content with a transparent background. requestFeature is accepted only before
			// setContentView.
			this.getTheme().applyStyle(R.style.ConOver, true);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The database is opened here because setupView reads the user from it and AttemptLoadList
		// reads the company record.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(), this);
		UserFunctions.setHeader(getApplicationContext(), getWindow().getDecorView().findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), getWindow().getDecorView().findViewById(android.R.id.content).getRootView());
	}
	public void setBackground() {

		scroll = (LinearLayout) findViewById(R.id.vi);
		scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// With an overlaid action bar, the content is pushed down by a fraction of the screen
		// height. For example, a height of 1920 and a "heightheader" of 8 give 240 px of top
		// padding. onTouch reuses this value.
		if (showHeader == false) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			android.graphics.Point size = new android.graphics.Point();
			display.getSize(size);
			headerHeight = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}

		list = (ListView) findViewById(R.id.listView);
		list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
		// When a background image is set, the list and its container turn transparent so the image
		// can show through. LoadBackground runs asynchronously, so the transparent state shows
		// until the download finishes.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			list.setBackgroundColor(getResources().getColor(R.color.trans));
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();

		}
		// Called here so the logo is added to the root before showButton adds the button.
		showHeaderLogo();
	}

	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		// All four paddings are percentages of the screen width, top and bottom included. For
		// example, a width of 1080 and a "headerpaddingleft" of 5 give 54 px on the home icon.
		int paddingLeft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int paddingTop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int paddingRight = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int paddingBottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
		imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		// _root and _view are fields shared with showButton, which reassigns them later. Both
		// views end up as children of the same root.
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		String imageUrlLogo = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpView.leftMargin = 0;
		// Unlike the padding above, this uses the raw "headerpaddingtop" value, minus 14 px.
		lpView.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(imageUrlLogo, _view);
		_view.setLayoutParams(lpView);
		_root.addView(_view);

	}
	public void showTitleBelow() {
		TextView titlebelow = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow == true) {
			// A custom font is applied only when the name is set, the file exists under
			// /sdcard/Fonts/, the name is longer than 4 characters and read permission is granted.
			// Otherwise the default typeface stays.
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File f = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (f.exists()) {
					if (settings.getString("showtitlebelowfont", null).length() > 4) {
						if (UserFunctions.readFilePermission(getApplicationContext()) == true) {
							Typeface typeface = Typeface.createFromFile(f);
							titlebelow.setTypeface(typeface);
						}
					}
				}
			}
			// A size of 0 or less hides the title. The view is made visible again at the end only
			// for a positive size.
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titlebelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				titlebelow.setVisibility(View.GONE);
			}
			titlebelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
			GradientDrawable.Orientation orientationTitleBelow;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientationTitleBelow = GradientDrawable.Orientation.LEFT_RIGHT;
			} else {
				orientationTitleBelow = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			// Colours are stored as hex without alpha, and adding 0xff000000 makes them opaque, so
			// "FF0000" becomes 0xFFFF0000. The two colours form a gradient that runs left to right
			// when "showtitlebelowgradient" is "1" and top to bottom otherwise.
			GradientDrawable titleBackground = new GradientDrawable(orientationTitleBelow, new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null), 16) + 0xff000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) + 0xff000000 });
			if (settings.getString("showtitlebelowback", null) != null) {
				// The exact value "00000000" replaces the gradient with a fully transparent one.
				if(settings.getString("showtitlebelowback", null).equals("00000000")) {
					 titleBackground = new GradientDrawable(orientationTitleBelow, new int[] { 0, 0 });
				} 
			}
			
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				titleBackground.setCornerRadius(10);
			}
			// The border width is a plain number, and its colour follows the same opaque hex rule.
			titleBackground.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) + 0xff000000);
			// Alignment codes are 0 for left, 1 for centre and 2 for right. Any other value leaves
			// the gravity unchanged.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				titlebelow.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				titlebelow.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				titlebelow.setGravity(Gravity.RIGHT);
			}
			// Side margins are 10 dp plus "submenumarginleftright", so a setting of 5 gives 15 dp.
			// Top and bottom are fixed at 20 dp. All are converted to pixels.
			int leftRight = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (10) + settings.getInt("submenumarginleftright", 0)));
			int leftRight1 = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (10) + settings.getInt("submenumarginleftright", 0)));
			int topBottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (1*20)));
			LinearLayout.LayoutParams lpView2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpView2.setMargins(leftRight, topBottom, leftRight1, topBottom);
			titlebelow.setLayoutParams(lpView2);
			UserFunctions.setBg(titlebelow, titleBackground);
			titlebelow.setText(title);
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titlebelow.setVisibility(View.VISIBLE);
			}
		} else {
			titlebelow.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a repaint, whatever the request code. The data reload itself
		// comes from onResume when this screen returns to the front.
		if (resultCode == RESULT_OK) {
			refreshItems();
		}
	}

	/**
	 * Posts through myHandler, so notifyDataSetChanged runs on the UI thread's queue after the
	 * current callback returns.
	 */
	public void refreshItems() {
		// on get result display items in listview again
		myHandler.post(myRunnable);
	}

	final Runnable myRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Empties the visible list right away, so old rows are not shown while AttemptLoadList
		// fetches new ones.
		itemsList.clear();
		refreshItems();
		new AttemptLoadList().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu icons are tinted only for users who may send messages. Returning true lets the
		// menu show.
		if (user.get("sendmessage").equals("true")) {
			MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Up and home close this screen without an animation. The item still passes to the
			// superclass.
			finish();
			overridePendingTransition(0, 0);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the rows in its own loaded list in doInBackground and copies them into itemsList only
	 * in onPostExecute, so the adapter's data changes only on the UI thread.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean failure = false;
		ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user. It is dismissed first thing in
			// onPostExecute, whatever the result.
			pDialog = new ProgressDialog(ListMessageActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Looks up the company record by the user's companyid; its id is sent as "parcid".
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", user.get("id").toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				params.add(new BasicNameValuePair("language", user.get("lang").toString()));
				params.add(new BasicNameValuePair("reservations", "false"));
				params.add(new BasicNameValuePair("orders", "false"));
				Log.d("TEST", "7");

				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);

				// A null response skips to return null, which onPostExecute reports as "no server"
				// or "no internet" depending on isOnline.
				if (json != null) {
					String errorcode = json.getString("ErrorCode");
					// Cleared before the error check, so a non-zero code leaves loaded empty.
					loaded.clear();
					if (errorcode.equals("0")) {
						
						JSONArray newsJson = json.getJSONArray("MessageList");
						// Ids of messages counted as read are kept as one comma-separated string
						// in the "Messages" preferences. With nothing stored, the array stays
						// empty and every message counts as unread.
						SharedPreferences messagesread = getSharedPreferences("Messages", 0);
						String[] messages = new String[0];
						String messagesconc = messagesread.getString("Messages", null);
						if (messagesconc != null) {
							messages = messagesconc.split(",");
						}
						for (int i = 0; i < newsJson.length(); i++) {
							JSONObject news = newsJson.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// The three nested checks apply the received mode: 1 drops Type "1", 2
							// drops messages whose Received is false, and 3 drops everything
							// except Type "1".
							if (!(received == 1 && news.getString("Type").equals("1"))) {
								if (!(received == 2 && news.getBoolean("Received") == false)) {
									if (!(received == 3 && news.getString("Type").equals("1") == false)) {
										map = UserFunctions.putMessages(map, news);
										// Read defaults to "true"; only modes 1 and 2 compare the
										// id against the stored list.
										map.put("Read", "true");
										// For admins, mode 1 keeps only unread messages and mode 2
										// only read ones. With stored ids "5,9", mode 1 skips Id 9
										// and keeps Id 7 marked "false", while mode 2 keeps Id 9
										// and skips Id 7.
										if (received == 1 || received == 2) {
											if (Arrays.asList(messages).contains(map.get("Id").toString())) {
												map.put("Read", "true");
												if (user.get("isadmin").toString().equals("true") && received != 2) {
													continue;
												}
											} else {
												map.put("Read", "false");
												if (user.get("isadmin").toString().equals("true") && received != 1) {
													continue;
												}
											}
										}
										loaded.add(map);
									}
								}
							}
						}

					}
					// Returns the server's code even when it is non-zero. A JSON error returns
					// "ERR1000" instead, keeping whatever rows loaded already holds.
					return errorcode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				 return "ERR1000";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// Any non-null code replaces the rows, so a server error shows an empty list instead
			// of the previous rows.
			if (errorCode != null) {
				itemsList.clear();
				itemsList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			if (errorCode != null) {
				// Non-zero codes are turned into text by Errors.getError and shown near the top of
				// the screen, 150 px down.
				if (!errorCode.equals("0")) {
					Context context = getApplicationContext();
					Toast n = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
					n.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					n.show();
				} else {
					if(errorCode.equals("ERR1000"))
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					}
					else
					{
					if (itemsList.size() == 0) {
						// An empty result tells the user no messages exist since the user's stored
						// "arrive" value.
						Toast n = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items_since) + " " + user.get("arrive").toString(), Toast.LENGTH_LONG);
						n.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
						n.show();
					} else {
						refreshItems();
					}
					
					// When the intent carries "messageid", the matching row is opened
					// automatically. If no row matches, first stays false and later reloads try
					// again. If several rows match, only the first opens.
					Bundle extras = getIntent().getExtras();
						if (extras != null) {
							if (extras.containsKey("messageid")) {
								for (int i = 0; i < itemsList.size(); i++) {
									if (itemsList.get(i).get("Id").equals(extras.getString("messageid"))) {
										if (first == false) {
											HashMap<String, String> o = itemsList.get(i);
											Intent i2 = new Intent(getApplicationContext(), MessageActivity.class);
											i2.putExtra("desc", o.get("Desc").toString());
											i2.putExtra("id", o.get("Id").toString());
											i2.putExtra("image", o.get("Image").toString());
											i2.putExtra("title", o.get("Title").toString());
											i2.putExtra("reac", o.get("Reac").toString());
											i2.putExtra("data", o.get("Data").toString());
											i2.putExtra("titlepos", o.get("TitlePos").toString());
											i2.putExtra("titleneg", o.get("TitleNeg").toString());
											i2.putExtra("pos1", o.get("Pos1").toString());
											i2.putExtra("pos2", o.get("Pos2").toString());
											i2.putExtra("pos3", o.get("Pos3").toString());
											i2.putExtra("pos4", o.get("Pos4").toString());
											i2.putExtra("pos5", o.get("Pos5").toString());
											i2.putExtra("neg1", o.get("Neg1").toString());
											i2.putExtra("neg2", o.get("Neg2").toString());
											i2.putExtra("neg3", o.get("Neg3").toString());
											i2.putExtra("neg4", o.get("Neg4").toString());
											i2.putExtra("neg5", o.get("Neg5").toString());
											i2.putExtra("phone", o.get("Phone").toString());
											i2.putExtra("reactionmail", o.get("ReactionMail").toString());
											i2.putExtra("address", o.get("Address").toString());
											i2.putExtra("company", o.get("Company").toString());
											i2.putExtra("email", o.get("Email").toString());
											i2.putExtra("companyname", o.get("Companyname").toString());
											i2.putExtra("stay", o.get("Stay").toString());
											i2.putExtra("start", o.get("Start").toString());
											i2.putExtra("reac", o.get("Reac").toString());
											i2.putExtra("name", o.get("Name").toString());
											i2.putExtra("number", o.get("Number").toString());
											i2.putExtra("birth", o.get("Birth").toString());
											i2.putExtra("reactionsize", o.get("ReactionSize").toString());
											i2.putExtra("gender", o.get("Gender").toString());
											i2.putExtra("reactiontitle", o.get("ReactionTitle").toString());
											i2.putExtra("buttontitle", o.get("ButtonTitle").toString());
											i2.putExtra("otherid", o.get("OtherId").toString());
											i2.putExtra("type", o.get("Type").toString());
											i2.putExtra("otherid", o.get("OtherId").toString());
											i2.putExtra("reactionmail", o.get("ReactionMail").toString());
											i2.putExtra("messageimage", o.get("MessageImage").toString());
											i2.putExtra("messagefont", o.get("MessageFont").toString());
											i2.putExtra("messagefontsize", o.get("MessageFontSize").toString());
											i2.putExtra("messagefontcolor", o.get("MessageFontColor").toString());
											i2.putExtra("messagetype", o.get("MessageType").toString());
											i2.putExtra("imageid", o.get("ImageId").toString());
											i2.putExtra("messagesubtextfontsize", o.get("MessageSubTextFontSize").toString());
											i2.putExtra("messagesubtextfontcolor", o.get("MessageSubTextFontColor").toString());
											i2.putExtra("discount", o.get("Discount").toString());
											i2.putExtra("sendmes", "false");
											i2.putExtra("recmes", "false");
											if (received == 2) {
												i2.putExtra("recmes", "true");
											}
											if (received == 3) {
												i2.putExtra("sendmes", "true");
											}
											i2.putExtra("ReservationName", o.get("ReservationName").toString());
											o.put("Read", "true");
											startActivityForResult(i2, 1);
											overridePendingTransition(0, 0);
											// Keeps first true for the activity's lifetime, so
											// returning from MessageActivity and reloading does
											// not reopen the message.
											first = true;
										}
									}
								}
							}
						}
					}
				}
			} else {
				// Tells a reachable network without a server answer apart from no connection at
				// all.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast n = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					n.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					n.show();
				} else {
					Toast n = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					n.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
					n.show();
				}
			}		
		}
	}

	/**
	 * Builds the floating add button as a square one fifth of the screen width. For example, a
	 * width of 1080 gives 216 px, placed 849 px from the left (1080 − 216 − 15), with its top at
	 * getFlyButtonHeight percent of the screen height.
	 */
	public void showButton(int type) {
		_root = (ViewGroup) findViewById(R.id.list);
		_view = new ImageView(this);
		choi = type;

		// This local shadows the field but reads the same "SETTINGS" file.
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		String buttonImage = settings.getString("flybuttonimageplus", null);
		boolean hasImage = false;
		// A non-empty "flybuttonimageplus" shows a downloaded image, tinted with
		// "flybuttoncoloricon" when that is set. Otherwise a rounded background is drawn with a
		// tinted ic_add icon.
		if (!buttonImage.equals("")) {

			hasImage = true;
		}

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(width / 5, width / 5);
		_view.setPadding(15, 15, 15, 15);
		lpView.leftMargin = (width) - (width / 5) - 15;
		lpView.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
		// Negative right and bottom margins, set again on every move in onTouch, leave the
		// position to the left and top margins alone.
		lpView.bottomMargin = -250;
		lpView.rightMargin = -width / 5;
		if (hasImage == true) {
			_view.setBackgroundColor(UserFunctions.getColor(null));

			String buttonImageUrl = UserFunctions.getUrl(buttonImage);

			ImageLoaderColor buttonImageLoader = new ImageLoaderColor(getApplicationContext());
			if (!settings.getString("flybuttoncoloricon", null).equals("")) {
				buttonImageLoader.DisplayImage(buttonImageUrl, _view, settings.getString("flybuttoncoloricon", null));
			} else {
				buttonImageLoader.DisplayImage(buttonImageUrl, _view, null);
			}
		} else {
			GradientDrawable backgroundButton = new GradientDrawable();
			backgroundButton.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
			backgroundButton.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
			backgroundButton.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, backgroundButton);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
			drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);

			_view.setImageDrawable(drawable);

		}
		_view.setLayoutParams(lpView);
		// The activity handles this view's touches in onTouch, where taps and drags are told
		// apart.
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// The mask removes the pointer-index bits, so multi-touch actions still match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			// Records where the finger sits relative to the button's margins, so a move can place
			// the button by subtracting these values.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld = Y;
			break;
		case MotionEvent.ACTION_UP:

			// A release within width/80 of the press point on both axes counts as a tap. On a 1080
			// px wide screen, width/80 is 13, so the finger may move up to 12 px either way.
			int moveX = _xOld - X;
			int moveY = _yOld - Y;

			if (moveX < width / 80 && moveY < width / 80 && moveX > -width / 80 && moveY > -(width / 80)) {
				if (choi == 1) {
					Intent i2 = new Intent(getApplicationContext(), MessageChooseTypeActivity.class);
					i2.putExtra("type", 0);
					startActivity(i2);
					overridePendingTransition(0, 0);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// The cast requires _root to be laid out inside a FrameLayout. Its margins shift the
			// limits so the button stays within the screen.
			FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int x = X - _xDelta;
			// x is kept between minus the root's left margin and the width minus one button. With
			// a width of 1080 and a root margin of 0, that is 0 to 864.
			if (x < -layoutParams2.leftMargin) {
				x = -layoutParams2.leftMargin;
			}
			if (x > ((width) - (width / 5) - layoutParams2.leftMargin)) {
				x = (width) - (width / 5) - layoutParams2.leftMargin;
			}
			int y = Y - _yDelta;
			if (y < -layoutParams2.topMargin) {
				y = -layoutParams2.topMargin;
			}
			// The lowest y subtracts the button size, twice the root's bottom margin, headerHeight
			// and a further 40 px.
			if (y > height - (width / 5) - (layoutParams2.bottomMargin * 2) - headerHeight-40) {
				y = height - (width / 5) - (layoutParams2.bottomMargin * 2) - headerHeight-40;
			}
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);

			break;
		}
		_root.invalidate();
		// Returning true consumes the gesture from ACTION_DOWN on, which is what lets this
		// listener receive the later MOVE and UP events.
		return true;
	}

	/**
	 * Downloads the list background image off the UI thread and applies it to the container when
	 * done.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String imageUrl, imageName;
		public LoadBackground(String url, String imageNames) {

			this.imageUrl = url;
			this.imageName = imageNames;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Drawable doInBackground(String... args) {

			try {

				// The URL's content object is cast to an InputStream. The stream is closed in
				// finally, whether or not decoding succeeds.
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

			// A malformed address or an I/O failure is logged and yields null.
			return null;

		}

		private Object fetch(String address) throws MalformedURLException, IOException {

			URL url = new URL(address);

			return url.getContent();

		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);

			if (scroll != null) {
				// A null result clears the container's background drawable, so a failed download
				// leaves it without an image.
				scroll.setBackgroundDrawable(result);
			}

			if (list != null) {
				list.setBackgroundColor(UserFunctions.getColor(""));
			}

		}

	}
}
