/*
 * Shows one level of the category tree as a grid of tiles read from the local database, styled
 * entirely from the "SETTINGS" preferences, and routes each tile tap to another screen chosen by
 * the tile's id, parent and flags. The tile list, adapter, category id and title are static, so a
 * child grid opened from a tile overwrites them for its parent; checkSubCat puts them back one
 * level up before the child finishes. Background tasks handle check-in and check-out, door opening
 * through the lock manager, and a full refresh of the user and category tables. On the order
 * screen 7406, open orders are polled every ten seconds and handed to the printer code. An
 * optional photo slider cross-fades pictures, and admins can get a draggable add button.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvobex.smartphone_key.LockManager;
import com.ixvobex.smartphone_key.OpenResult;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.CustomGridSub;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.GPSTracker;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;
import nl.daldeto.dinerapp.slidingmenu.adapter.NavDrawerListAdapter;
import nl.daldeto.dinerapp.slidingmenu.model.NavDrawerItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubMainActivity extends Activity implements View.OnTouchListener {

	/**
	 * Shared by every instance of this activity. refreshItems replaces it, together with the
	 * grid's list, each time it runs, and that includes every resume and every successful order
	 * poll.
	 */
	static CustomGridSub adapter;
	/**
	 * Static tile list for the grid, one map per category with keys such as "id", "parent",
	 * "first", "reserve", "children", "number" and the language keys nl, en, du, fr, sp. A child
	 * screen overwrites it, and checkSubCat refills it for the parent level before finishing.
	 */
	static ArrayList<HashMap<String, Object>> catNames;
	/**
	 * Category id whose children this screen shows, copied from the "pos" extra. It is static, so
	 * a child screen changes it for its parent too; checkSubCat moves it back up one level on back
	 * navigation.
	 */
	static String pos;
	/**
	 * Request type for AttemptUpdate: "1" when the drawer's admin entry starts it, which shows the
	 * progress dialog and sends the inverted admin flag, "2" otherwise.
	 * AttemptUpdate.onPostExecute resets it to "2".
	 */
	String type = "2";

	/**
	 * Filled from the "Abroad" field of the AttemptUpdate answer and written into the user record
	 * with the other returned flags.
	 */
	String abroad = "false";
	ImageView _view;
	/**
	 * Screen size in pixels, set by showHeaderLogo or showButton. onTouch uses width for the
	 * button size, the tap threshold and the drag bounds, and height for the lower drag bound.
	 */
	int width, height;
	ViewGroup _root;
	/**
	 * Distance between the finger and the button's left and top margins at ACTION_DOWN, so the
	 * button keeps the point where it was grabbed while it is dragged.
	 */
	private int _xDelta;
	private int _yDelta;
	private CharSequence mTitle;
	ProgressDialog pDialog;
	DrawerLayout back;
	/**
	 * Top padding in pixels when the action bar overlays the content: screen height divided by the
	 * "heightheader" setting. It stays 0 when the header is shown normally, and onTouch also
	 * subtracts it from the lowest drag position.
	 */
	int headerHeight;
	public ImageLoader imageLoader;
	/**
	 * Whether the photo slider is wanted, parsed from the "startfotoslider" string setting;
	 * Boolean.parseBoolean gives false for null and for anything other than "true" in any case.
	 */
	boolean fotoslider;
	/**
	 * Door data from the last AttemptDoorOpen answer; its onPostExecute reads them to decide
	 * whether openDoor runs.
	 */
	String doorkey, doornumber, specialarea;
	/**
	 * Passed on to every screen opened from here. For categories 195 and 196 it also decides
	 * whether the add button may appear in onCreateOptionsMenu.
	 */
	Boolean additem;
	String CHECKIN_URL = UserFunctions.getWebserviceUrl("GetCheckInout");
	/**
	 * checkin is the "true" or "false" string sent to the check-in service; checkinouttext is the
	 * confirmation shown after a successful answer.
	 */
	String checkin, checkinouttext;
	/**
	 * "true" only when this screen was opened from another grid tile; then back navigation
	 * restores the parent's static state and tile taps pass the parent's headcatid on.
	 */
	String subsub = "false";
	/**
	 * Stays true only while every tile reports children "true". refreshItems clears it on the
	 * first tile that does not, and an empty list clears it too. While it is true, no add button
	 * is offered.
	 */
	Boolean hassubsub = false;
	String STATE_URL = UserFunctions.getWebserviceUrl("GetUpdate");
	String DOOR_URL = UserFunctions.getWebserviceUrl("GetOpenDoor");
	/**
	 * companyname is the parent's title, restored by checkSubCat. first holds the "first" value of
	 * a tile that was skipped because it had a single sub-category; tile 6404 falls back to it.
	 */
	String companyname, mainid, headcatid, first;
	static String title;
	/**
	 * Unread-message task started by setupDrawer and cancelled by the logout entry of the drawer.
	 */
	private AsyncTask<String, String, String> mTask;
	SharedPreferences settings;
	DatabaseHandler db;
	private LockManager lockManager;
	/**
	 * Carries every slider step after the first; onPause and onBackPressed remove pending slider
	 * runs from it.
	 */
	final Handler handler = new Handler();
	/**
	 * Two-slot crossfade source for the slider: slot 0 holds the outgoing image and slot 1 the
	 * incoming one.
	 */
	final Drawable[] backgrounds = new Drawable[2];
	ImageView pic;
	/**
	 * Preference key of the notice that showMessage and showMessageContinue display; it is set
	 * just before either of them is called.
	 */
	String opentext;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Posts only the first slider step, 100 ms after the slider starts; each later step is posted
	 * on handler, which is why onPause clears both.
	 */
	Handler timerHandler = new Handler();
    int listmenutype;
    HashMap<String, String> user;

	Boolean showHeader;
	private CharSequence mDrawerTitle;
	ArrayList<String> picas;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
    /**
     * Defaults to true until onCreate reads "showsubmenutitlebelow"; while it is true, setTitle
     * blanks the action-bar title and the title goes into the view below the grid instead.
     */
    Boolean showTitleBelow = true;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Set once the slider has fixed the picture view's measured size, so images of other
	 * proportions do not resize it afterwards.
	 */
	Boolean setHeight;
	private NavDrawerListAdapter adapterNav;
	TextView titleBelowView;
	TextView viewState;
	/**
	 * sliding prevents the slider from being started twice; sliderStarted and init track the
	 * filling of the two crossfade slots on the first images.
	 */
	Boolean sliding, sliderStarted, init;
	GridView grid;
	Bundle extras;
	GPSTracker gps;
	public ImageLoaderGet imageLoaderGet;
	JSONParser jsonParser = new JSONParser();
	boolean landscape;
	/**
	 * Order-screen poll. On tablets showing 7406 it refreshes the printer status in the title when
	 * MainActivity.Zjiang is set, then loads the open orders and reposts itself 10 s (1000 × 10
	 * ms) later. checkOpenOrders starts the chain and onStop removes it.
	 */
	private Runnable updateTask = new Runnable() {
		public void run() {
			if (UserFunctions.getTabletType(getApplicationContext(),
					SubMainActivity.this)) {
				if (pos.equals("7406")) {
					if (MainActivity.Zjiang) {
						updateTitleBT();
					}
				}
			}
			new AttemptLoadOpenOrderList().execute();
			mHandler.postDelayed(updateTask, 1000 * 10);
		}
	};
	/**
	 * Declared after updateTask; that works because the runnable reads mHandler only when it runs,
	 * after the activity has been constructed.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras drive all routing: "pos", "mainid" and "headcatid" are dereferenced below,
		// and Intent.getExtras returns null when no extras were sent, so every caller must supply
		// them.
		extras = getIntent().getExtras();
		pos = extras.getString("pos");
        title = extras.getString("title");
		additem = extras.getBoolean("additem");
		// On tablets the screens 7406 and 7427, and any start carrying a "landscape" extra, are
		// locked to landscape. The landscape flag set here is read by setGeneral for a black
		// action bar and by setBackground to skip the header logo, so it must be set before both.
		if (UserFunctions.getTabletType(getApplicationContext(),
				SubMainActivity.this)) {
			if (pos.equals("7406") || pos.equals("7427")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if (UserFunctions.getTabletType(getApplicationContext(),
				SubMainActivity.this)) {
			if (extras.containsKey("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscape = true;
			}

		}
		// setGeneral must come before setContentView because it calls Window.requestFeature, which
		// the platform only accepts before content is set. It also creates settings and db, which
		// every later step reads.
		setGeneral();
		setContentView(R.layout.activity_submain);
		// Runs after setContentView because the header logo is added as a child of the layout's
		// list view.
		setBackground();
        showTitleBelow = settings.getBoolean("showsubmenutitlebelow", false);

		sliding = false;
		sliderStarted = false;
		init = true;
		// Set to true before refreshItems, which can only clear it.
		hassubsub = true;
		setHeight = false;
		fotoslider = false;
		ImageView logo = findViewById(R.id.logo);
		logo.setVisibility(View.GONE);
		fotoslider = Boolean.parseBoolean(settings.getString("startfotoslider",
				null));
		// Category 200 extends its title with an end date 28 days after today, formatted
		// dd-MM-yyyy, so the title reads "<title> t/m <day-month-year>".
		if (pos.equals("200")) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 28);
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			String newDate = df.format(c.getTime());
			title = extras.getString("title") + " t/m " + newDate;
		}
		setTitle(title);
		// The lock manager is created here because openDoor needs it for tile 7415.
		lockManager = new LockManager(this);
		// Fills catNames and the adapter and looks up the grid, so it must run before the tile
		// listener and the grid height calculation below.
		refreshItems();
		// An empty list means there is nothing to open; on category 3358 an info dialog with the
		// addfavitem text is shown as well.
		if (catNames.size() == 0) {
			hassubsub = false;
			if (extras.getString("pos").equals("3358")) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.info))
						.setMessage(
								getResources()
										.getString(R.string.addfavitem))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		}
		mainid = extras.get("mainid").toString();
		headcatid = extras.get("headcatid").toString();
		// Only child screens carry "subsub"; they also carry "companyname", which checkSubCat
		// restores as the title on back.
		if (extras.containsKey("subsub")) {
			subsub = extras.getString("subsub");
			companyname = extras.get("companyname").toString();
		}
		// A screen whose only tile has parent 171 is skipped: the company screen for that tile is
		// started straight away with the tile's first, id, reserve and localized title, and this
		// screen finishes.
		if (catNames.size() == 1) {
			if (catNames.get(0).get("parent").equals("171")) {
				String lang = db.getUserDetails().get("lang").toString();
				if (lang.equals("de"))
					lang = "du";
				if (lang.equals("es"))
					lang = "sp";
				HashMap<String, Object> subitem = catNames.get(0);
				Intent apps = new Intent(getApplicationContext(),
						CompanyActivity.class);
				apps.putExtra("companyid", subitem.get("first").toString());
				apps.putExtra("pos", "1");
				apps.putExtra("catid", subitem.get("id").toString());
				apps.putExtra("reserve", subitem.get("reserve").toString());
				apps.putExtra("title", subitem.get(lang).toString());
				apps.putExtra("headcatid", "57");
				apps.putExtra("mainid", mainid);
				apps.putExtra("additem", additem);
				finish();
				startActivity(apps);
				overridePendingTransition(0, 0);
			}
		}
		viewState = findViewById(R.id.textView);
		if (UserFunctions.getTabletType(getApplicationContext(),
				SubMainActivity.this)) {
			if (pos.equals("7406")) {
				if (MainActivity.Zjiang) {
					updateTitleBT();
				}
			}
		}
		// listmenutype is parsed only when the extra is present and not null; a value that is not
		// a number makes Integer.parseInt throw.
		if (extras.containsKey("listmenutype")) {
			if (extras.getString("listmenutype") != null)
				listmenutype = Integer
						.parseInt(extras.getString("listmenutype"));
		}
		// Tile tap dispatch. The first if/else chain picks a default target for every tile; the
		// independent if blocks after it replace that choice for specific ids and parents, so the
		// last matching block wins. Some branches return early with a dialog, a door action or a
		// checkout instead of starting a screen. Shared extras are added near the end, and parent
		// 7425 is checked after them.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i;
				HashMap<String, Object> Item = catNames.get(position);
				Intent numberParc = new Intent();
				numberParc.putExtra("subsub", "false");
				// User details and the parc record are read on every tap, so admin status and
				// language follow the latest database state.
				HashMap<String, String> user = db.getUserDetails();
				HashMap<String, String> parc = db.getParcWithId(user
						.get("companyid"));
				String lang = user.get("lang").toString();
				// German category texts are stored under the key "du" and Spanish under "sp", so
				// the language code is mapped before looking up item titles.
				if (lang.equals("de"))
					lang = "du";
				if (lang.equals("es"))
					lang = "sp";

				ArrayList<HashMap<String, Object>> subCatNames;
				// The sub-categories of the tapped tile decide whether one grid level can be
				// skipped.
				subCatNames = db.getSubCategories(Item.get("id").toString());
				// With exactly one sub-category and a tile id other than "0", the tile is replaced
				// by that sub-category and this screen finishes further down, so the user lands
				// one level deeper without an extra grid. The skipped tile's "first" is kept for
				// tile 6404.
				if (subCatNames.size() == 1) {
					if (!Item.get("id").equals("0")) {
						first = Item.get("first").toString();
						Item = subCatNames.get(0);
					}
				}

				// Reserve tiles open the company screen with pos "1"; tile 1305 instead opens a
				// child grid of this activity with its own id as pos.
				if (Item.get("reserve").toString().equals("true")) {
					i = new Intent(getApplicationContext(),
							CompanyActivity.class);
					if (Item.get("id").toString().equals("1305")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("subsub", "true");
						i.putExtra("companyname", title);
						if (user.get("isadmin").equals("true")) {

						}
					} else {
						i.putExtra("pos", "1");
					}
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", Item.get("parent").toString());
				} else if (Item.get("id").toString().equals("92")) {
					i = new Intent(getApplicationContext(), InfoActivity.class);
					i.putExtra("text", parc.get("info").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("compid", user.get("companyid"));
					i.putExtra("catid", Item.get("id").toString());
				} else if (Item.get("id").toString().equals("93")) {
					i = new Intent(getApplicationContext(), InfoActivity.class);
					i.putExtra("text", parc.get("open").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("compid", user.get("companyid"));
					i.putExtra("catid", Item.get("id").toString());
				} else if (Item.get("id").toString().equals("91")) {
					i = new Intent(getApplicationContext(), MapActivity.class);
					i.putExtra("map", parc.get("map").toString());
					// Children of 116 open a slider with typ "2" and the admin flag. The title is
					// picked by hand from the raw user language, so a language other than nl, de,
					// fr, es or en sends no title extra.
					i.putExtra("title", Item.get(lang).toString());
				} else if (Item.get("parent").toString().equals("116")) {
					// admins get the photos to reorder, add and delete
					if (user.get("isadmin").toString().equals("true")) {
						i = new Intent(getApplicationContext(),
								SliderActivity.class);
						i.putExtra("picascat", Item.get("id").toString());
						i.putExtra("typ", "2");
						if (user.get("lang").toString().equals("nl")) {
							i.putExtra("title", Item.get("nl").toString());
						}
						if (user.get("lang").toString().equals("de")) {
							i.putExtra("title", Item.get("du").toString());
						}
						if (user.get("lang").toString().equals("fr")) {
							i.putExtra("title", Item.get("fr").toString());
						}
						if (user.get("lang").toString().equals("es")) {
							i.putExtra("title", Item.get("sp").toString());
						}
						if (user.get("lang").toString().equals("en")) {
							i.putExtra("title", Item.get("en").toString());
						}
						i.putExtra("admin", true);
					} else {
						i = new Intent(getApplicationContext(),
								Slider2Activity.class);
						i.putExtra("picascat", Item.get("id").toString());
						i.putExtra("typ", "2");
						if (user.get("lang").toString().equals("nl")) {
							i.putExtra("title", Item.get("nl").toString());
						}
						if (user.get("lang").toString().equals("de")) {
							i.putExtra("title", Item.get("du").toString());
						}
						if (user.get("lang").toString().equals("fr")) {
							i.putExtra("title", Item.get("fr").toString());
						}
						if (user.get("lang").toString().equals("es")) {
							i.putExtra("title", Item.get("sp").toString());
						}
						if (user.get("lang").toString().equals("en")) {
							i.putExtra("title", Item.get("en").toString());
						}
						i.putExtra("admin", false);
					}
				} else if (Item.get("id").toString().equals("159")) {
					i = new Intent(getApplicationContext(), WhereActivity.class);
					i.putExtra("title", Item.get(lang).toString());
				} else if (Item.get("id").toString().equals("167")) {
					i = new Intent(getApplicationContext(), InfoActivity.class);
					i.putExtra("text", parc.get("note").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("compid", user.get("companyid"));
					i.putExtra("catid", Item.get("id").toString());
				} else if (Item.get("id").toString().equals("1330")) {
					i = new Intent(getApplicationContext(), InfoActivity.class);
					i.putExtra("text", parc.get("prices").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("compid", user.get("companyid"));
					i.putExtra("catid", Item.get("id").toString());
				} else if (Item.get("id").toString().equals("164")) {
					i = new Intent(getApplicationContext(),
							AddComplaintActivity.class);
					if (user.get("lang").toString().equals("nl"))
						i.putExtra("title", Item.get("nl").toString());
					if (user.get("lang").toString().equals("de"))
						i.putExtra("title", Item.get("du").toString());
					if (user.get("lang").toString().equals("fr"))
						i.putExtra("title", Item.get("fr").toString());
					if (user.get("lang").toString().equals("es"))
						i.putExtra("title", Item.get("sp").toString());
					if (user.get("lang").toString().equals("en"))
						i.putExtra("title", Item.get("en").toString());
				} else if (Item.get("id").toString().equals("169")) {
					// Tile 169 reads the separate "Selectparc" preferences: "true" opens park
					// selection with the two filter flags from SETTINGS; any other value,
					// including the default "0", opens ChangeActivity.
					SharedPreferences settings123 = getSharedPreferences(
							"Selectparc", 0);
					String select = settings123.getString("select", "0");
					if (select.equals("true")) {
						i = new Intent(getApplicationContext(),
								SelectParcActivity.class);
						i.putExtra("filter",
								settings.getBoolean("filter", false));
						i.putExtra("filterparczip",
								settings.getBoolean("filterparczip", false));
					} else {
						i = new Intent(getApplicationContext(),
								ChangeActivity.class);
						i.putExtra("title", Item.get(lang).toString());
					}
				} else if (Item.containsKey("children")
						&& Item.get("children").toString().equals("true")) {
					i = new Intent(getApplicationContext(),
							SubMainActivity.class);
					i.putExtra("pos", Item.get("id").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("subsub", "true");
					i.putExtra("headcatid", pos);
					i.putExtra("companyname", title);
				} else if (pos.equals("203")) {
					i = new Intent(getApplicationContext(),
							SubMainActivity.class);
					i.putExtra("pos", Item.get("id").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("subsub", "true");
					i.putExtra("headcatid", pos);
					i.putExtra("companyname", title);
				} else if ((Item.get("number").equals("1")
						|| Item.get("number").equals("-1"))
						&& !pos.equals("200")
						&& !Item.get("id").equals("3359")
						&& !pos.equals("10000")) {

					i = new Intent(getApplicationContext(),
							CompanyActivity.class);
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("title", Item.get(lang).toString());
					i = new Intent(getApplicationContext(), ListActivity.class);
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("listmenutype", Item.get("listtype").toString());
					if (Item.containsKey("reserve")) {
						i.putExtra("reserve", Item.get("reserve").toString());
					}
				} else {
					// The remaining tiles open a list, and the "listblock" setting is copied to
					// "showlistblock" for that screen. Under 200 or 10000, or for tile 3359, a
					// calendar list opens instead, marked own "true" under 10000 or when a level
					// was skipped.
					if (!pos.equals("200") && !Item.get("id").equals("3359")
							&& !pos.equals("10000")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("catid", Item.get("id").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("listmenutype",
								Item.get("listtype").toString());
						// This local settings shadows the field but names the same "SETTINGS"
						// file, so it reads and writes the same values.
						SharedPreferences settings = getApplication()
								.getSharedPreferences("SETTINGS", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("showlistblock",
								SubMainActivity.this.settings.getBoolean(
										"listblock", false));
						editor.apply();
					} else {
						i = new Intent(getApplicationContext(),
								ListCalendarActivity.class);
						i.putExtra("catid", Item.get("id").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						if (pos.equals("10000") || subCatNames.size() == 1) {
							i.putExtra("own", "true");
						} else {
							i.putExtra("own", "false");
						}
					}
				}
				// Tiles 6390 and 6399 start a table order. For non-admins, and for everyone on
				// 6399, the attempt is logged with code "11". If "locationvalid" is set, a
				// non-empty notice is shown and the order continues from its OK button. If it is
				// not set and "locationoutsideopen" is false, only the notice appears and nothing
				// opens. If outside ordering is allowed it behaves like the valid case. An empty
				// notice opens ListTableOrderActivity directly. Admins tapping 6390 get a list
				// instead.
				if (Item.get("id").toString().equals("6390")
						|| Item.get("id").toString().equals("6399")) {

					if (!user.get("isadmin").toString().equals("true")
							|| Item.get("id").toString().equals("6399")) {
						new UserFunctions.AttemptLog().execute("", user.get("companyid"),
								"Location Order", user.get("username"), "11");
						if (settings.getBoolean("locationvalid", false)) {
							opentext = "kitchenlocationopentext";
							// The notice key must exist in SETTINGS, because the null default is
							// dereferenced by equals.
							if (!settings.getString(opentext, null).equals("")) {
								showMessageContinue(1, Item, lang);
								return;
							}
						} else {
							if (!settings.getBoolean("locationoutsideopen",
									false)) {
								opentext = "kitchenlocationopentext";
								showMessage();
								return;
							} else {
								opentext = "kitchenlocationopentext";
								if (!settings.getString(opentext, null)
										.equals("")) {
									showMessageContinue(1, Item, lang);
									return;
								}
							}

						}
						i = new Intent(getApplicationContext(),
								ListTableOrderActivity.class);
					} else {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
					}
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", "57");
					// The landscape extra is passed on so the order screen keeps the orientation
					// of this one.
					if (extras.containsKey("landscape"))
						i.putExtra("landscape", "true");
					// Order screens always open with the list block turned off.
					SharedPreferences settings = getApplication()
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();
				}
				// Admin overrides for 6390: the tile itself opens a child grid of its
				// sub-categories, and its children open the list of 6390 with the child's "pos" as
				// list type. The same pattern repeats below for 7418, 6391, 6392 and 7421. Each
				// admin block writes "showlistblock" false whatever the tile id.
				if (user.get("isadmin").toString().equals("true")) {
					if (Item.get("id").toString().equals("6390")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("subsub", "true");
						i.putExtra("headcatid", pos);
						i.putExtra("companyname", title);
					}
					if (Item.get("parent").toString().equals("6390")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
						i.putExtra("companyid", Item.get("first").toString());
						i.putExtra("pos", "1");
						i.putExtra("catid", Item.get("parent").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("headcatid", "57");
						i.putExtra("listtype", Item.get("pos").toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();
				}

				if (user.get("isadmin").equals("true")) {
					if (Item.get("id").toString().equals("7418")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("catid", Item.get("id").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				// For 7418 this block is the later one, so admins get a child grid for the tile
				// and a list of 7418 for its children, with the child's "pos" as list type.
				if (user.get("isadmin").toString().equals("true")) {
					if (Item.get("id").toString().equals("7418")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("subsub", "true");
						i.putExtra("headcatid", pos);
						i.putExtra("companyname", title);
					}
					if (Item.get("parent").toString().equals("7418")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("catid", Item.get("parent").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("listtype", Item.get("pos").toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				// Tile 6391 works like 6390 with the pickup keys, log code "12" and num 2 for
				// showMessageContinue; its direct path opens CompanyActivity and sets
				// MainActivity.pickup. Admins get a list of the tile's category.
				if (Item.get("id").toString().equals("6391")) {
					if (!user.get("isadmin").toString().equals("true")) {
						new UserFunctions.AttemptLog().execute("", user.get("companyid"),
								"Pickup Order", user.get("username"), "12");
						if (settings.getBoolean("pickupvalid", false)) {
							opentext = "kitchenpickupopentext";
							if (!settings.getString(opentext, null).equals("")) {
								showMessageContinue(2, Item, lang);
								return;
							}
						} else {
							if (!settings
									.getBoolean("pickupoutsideopen", false)) {
								opentext = "kitchenpickupopentext";
								showMessage();
								return;
							} else {
								opentext = "kitchenpickupopentext";
								if (!settings.getString(opentext, null)
										.equals("")) {
									showMessageContinue(2, Item, lang);
									return;
								}
							}

						}
						i = new Intent(getApplicationContext(),
								CompanyActivity.class);
					} else {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
					}
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", "57");
					SharedPreferences settings = getApplication()
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();
					MainActivity.pickup = true;
				}

				if (user.get("isadmin").toString().equals("true")) {
					if (Item.get("id").toString().equals("6391")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("subsub", "true");
						i.putExtra("headcatid", pos);
						i.putExtra("companyname", title);
						if (extras.containsKey("landscape"))
							i.putExtra("landscape", "true");
					}
					if (Item.get("parent").toString().equals("6391")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
						i.putExtra("companyid", Item.get("first").toString());
						i.putExtra("pos", "1");
						i.putExtra("catid", Item.get("parent").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("headcatid", "57");
						i.putExtra("listtype", Item.get("pos").toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				// Tile 6392 works the same with the deliver keys, log code "13" and num 3; the
				// local settings here is read once for the whole block.
				if (Item.get("id").toString().equals("6392")) {
					SharedPreferences settings = SubMainActivity.this
							.getApplication().getSharedPreferences("SETTINGS",
									0);
					if (!user.get("isadmin").toString().equals("true")) {
						new UserFunctions.AttemptLog().execute("", user.get("companyid"),
								"Deliver Order", user.get("username"), "13");
						if (settings.getBoolean("delivervalid", false)) {
							opentext = "kitchendeliveropentext";
							if (!settings.getString(opentext, null).equals("")) {
								showMessageContinue(3, Item, lang);
								return;
							}
						} else {
							if (!settings.getBoolean("deliveroutsideopen",
									false)) {
								opentext = "kitchendeliveropentext";
								showMessage();
								return;
							} else {
								opentext = "kitchendeliveropentext";
								if (!settings.getString(opentext, null)
										.equals("")) {
									showMessageContinue(3, Item, lang);
									return;
								}
							}

						}
						i = new Intent(getApplicationContext(),
								CompanyActivity.class);
					} else {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
					}
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", "57");
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				if (user.get("isadmin").toString().equals("true")) {
					if (Item.get("id").toString().equals("6392")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("subsub", "true");
						i.putExtra("headcatid", pos);
						i.putExtra("companyname", title);
					}
					if (Item.get("parent").toString().equals("6392")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("headcatid", Item.get("parent").toString());
						i.putExtra("companyid", Item.get("first").toString());
						i.putExtra("pos", "1");
						i.putExtra("catid", Item.get("parent").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("headcatid", "57");
						i.putExtra("listtype", Item.get("pos").toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				if (user.get("isadmin").toString().equals("true")) {
					if (Item.get("id").toString().equals("7421")) {
						i = new Intent(getApplicationContext(),
								SubMainActivity.class);
						i.putExtra("pos", Item.get("id").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("subsub", "true");
						i.putExtra("headcatid", pos);
						i.putExtra("companyname", title);
					}
					if (Item.get("parent").toString().equals("7421")) {
						i = new Intent(getApplicationContext(),
								ListActivity.class);
						i.putExtra("catid", Item.get("parent").toString());
						i.putExtra("reserve", Item.get("reserve").toString());
						i.putExtra("title", Item.get(lang).toString());
						i.putExtra("listtype", Item.get("pos").toString());
					}
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();

				}

				// Tile 6400 opens the list of its own id; it is one of the tiles that keep this
				// screen open when a level was skipped.
				if (Item.get("id").toString().equals("6400")) {
					i = new Intent(getApplicationContext(), ListActivity.class);
					i.putExtra("headcatid", Item.get("parent").toString());
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					SharedPreferences settings = getApplication()
							.getSharedPreferences("SETTINGS", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("showlistblock", false);
					editor.apply();
				}
				// Tile 6393 passes the "saldoperc" and "pass" settings on to AddSaldoActivity.
				if (Item.get("id").toString().equals("6393")) {
					i = new Intent(getApplicationContext(),
							AddSaldoActivity.class);
					SharedPreferences settings = SubMainActivity.this
							.getSharedPreferences("SETTINGS", 0);
					i.putExtra("perc", settings.getString("saldoperc", null));
					i.putExtra("pass", settings.getString("pass", null));
				}
				if (Item.get("id").toString().equals("6401"))
					i = new Intent(getApplicationContext(),
							ListSaldoConfirmActivity.class);
				if (Item.get("id").toString().equals("6394"))
					i = new Intent(getApplicationContext(),
							ListSaldoSilverActivity.class);
				// Tile 6404 uses the "companyid" extra when present, otherwise the "first" value
				// saved when a level was skipped; it always lists catid 1305 as reserved under
				// headcatid 57.
				if (Item.get("id").toString().equals("6404")) {
					i = new Intent(getApplicationContext(),
							ListTableChooseActivity.class);
					if (extras.containsKey("companyid")) {
						i.putExtra("companyid",
								extras.get("companyid").toString());
					} else {
						i.putExtra("companyid", first);
					}
					i.putExtra("pos", "1");
					i.putExtra("catid", "1305");
					i.putExtra("reserve", "true");
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", "57");
				}

                if (Item.get("id").toString().equals("6403"))
                    i = new Intent(getApplicationContext(),
                            ListTableConfirmActivity.class);

                // Tiles 7419 and 7422 are handled after the admin blocks, so their copy of
                // "listblock" into "showlistblock" is the last write for these tiles, for admins
                // too.
                if (Item.get("id").toString().equals("7419")) {
                    i = new Intent(getApplicationContext(),
                            ListActivity.class);
                    i.putExtra("catid", Item.get("id").toString());
                    i.putExtra("reserve", Item.get("reserve").toString());
                    i.putExtra("title", Item.get(lang).toString());
                    SharedPreferences settings = SubMainActivity.this
                            .getSharedPreferences("SETTINGS", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("showlistblock",
                            SubMainActivity.this.settings.getBoolean(
                                    "listblock", false));
                    editor.apply();
                }

                if (Item.get("id").toString().equals("7422")) {
                    i = new Intent(getApplicationContext(),
                            ListActivity.class);
                    i.putExtra("catid", Item.get("id").toString());
                    i.putExtra("reserve", Item.get("reserve").toString());
                    i.putExtra("title", Item.get(lang).toString());
                    SharedPreferences settings = SubMainActivity.this
                            .getSharedPreferences("SETTINGS", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("showlistblock",
                            SubMainActivity.this.settings.getBoolean(
                                    "listblock", false));
                    editor.apply();
                }

				if (Item.get("id").toString().equals("6402"))
					i = new Intent(getApplicationContext(),
							ListSaldoSilverConfirmActivity.class);

				// 163 carries the new-message badge, 7410 the chat badge (CustomGrid).
				if (Item.get("id").toString().equals("163"))
					i = new Intent(getApplicationContext(),
							ListMessageOptionsActivity.class);
				if (Item.get("id").toString().equals("7410")) {
					i = new Intent(getApplicationContext(), ListChatActivity.class);
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("groupid", 0);
				}

				// For tile 6395 only non-admins are redirected; admins keep the target chosen
				// earlier.
				if (Item.get("id").toString().equals("6395"))
					if (!user.get("isadmin").toString().equals("true")) {
						i = new Intent(getApplicationContext(),
								ListSaldoAllActivity.class);
					}

				if (Item.get("id").toString().equals("6396"))
					i = new Intent(getApplicationContext(),
							ListTableConfirmActivity.class);

				if (Item.get("id").toString().equals("6397"))
					i = new Intent(getApplicationContext(),
							ListTableActivity.class);

				// Tiles 7434, 6406, 6407 and 6408 open order screens; OpenOrdersActivity receives
				// the int "type" 1 for 6406 and 2 for 6407.
				if (Item.get("id").toString().equals("7434")) {
					i = new Intent(getApplicationContext(), NewOrderActivity.class);
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("type", 1);
				}
                if (Item.get("id").toString().equals("6406")) {
                    i = new Intent(getApplicationContext(), OpenOrdersActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 1);
                }
                if (Item.get("id").toString().equals("6407")) {
                    i = new Intent(getApplicationContext(), OpenOrdersActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 2);
                }
                if (Item.get("id").toString().equals("6408")) {
                    i = new Intent(getApplicationContext(), RevenueOrdersActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                }
                // Tile "1" opens a list with own "false"; the headcatid put here is replaced by
                // the shared headcatid step below.
                if (Item.get("id").toString().equals("1")) {
                    i = new Intent(getApplicationContext(),
                            ListActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("catid", Item.get("id").toString());
                    i.putExtra("headcatid", "57");
                    i.putExtra("reserve", Item.get("reserve").toString());
                    i.putExtra("own", "false");
                }

                // Tiles 7428, 7429, 7431 and 7430 open InvoicesActivity with the int types 0, 3, 1
                // and 2 respectively.
                if (Item.get("id").toString().equals("7428")) {
                    i = new Intent(getApplicationContext(),
                            InvoicesActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 0);
                }

                if (Item.get("id").toString().equals("7429")) {
                    i = new Intent(getApplicationContext(),
                            InvoicesActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 3);
                }
                if (Item.get("id").toString().equals("7431")) {
                    i = new Intent(getApplicationContext(),
                            InvoicesActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 1);
                }
                if (Item.get("id").toString().equals("7430")) {
                    i = new Intent(getApplicationContext(),
                            InvoicesActivity.class);
                    i.putExtra("title", Item.get(lang).toString());
                    i.putExtra("type", 2);
                }

				// Tile 7415 opens the door. The first attempt after a successful check-in or
				// check-out shows a hint toast and clears "doorfirsttime"; every attempt runs
				// AttemptDoorOpen and returns without starting a screen.
				if (Item.get("id").toString().equals("7415")) {
					if (settings.getBoolean("doorfirsttime", false)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.dooropendevice),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
						SharedPreferences settings = getApplication()
								.getSharedPreferences("SETTINGS", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("doorfirsttime", false);
						editor.apply();
						new AttemptDoorOpen().execute();
					} else {
						new AttemptDoorOpen().execute();
					}
					return;
				}
				// Tile 7435 checks out: when "checkedin" is true, a yes/no dialog calls checkinout
				// with checkin "false". When not checked in, the tap does nothing. The settings
				// field is reassigned here, to the same "SETTINGS" file.
				if (Item.get("id").toString().equals("7435")) {
					settings = getApplication().getSharedPreferences("SETTINGS",
							0);
					if (settings.getBoolean("checkedin", false)) {
						checkin = "false";
						new AlertDialog.Builder(SubMainActivity.this)
								.setTitle(
										SubMainActivity.this
												.getResources()
												.getString(
														R.string.info))
								.setMessage(R.string.checkout)
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										})

								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												checkinout();
											}
										})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
					return;
				}
				// putExtra replaces an existing key, so this sets headcatid for every target
				// chosen above: the parent's headcatid on child screens, mainid under category
				// 203, "57" everywhere else.
				if (subsub.equals("true")) {
					i.putExtra("headcatid",
							extras.get("headcatid").toString());
				} else {
					if (pos.equals("203")) {
						i.putExtra("headcatid", mainid);
					} else {
						i.putExtra("headcatid", "57");
					}

				}
				i.putExtra("mainid", mainid);
				i.putExtra("additem", additem);
				if (extras.containsKey("favitems")) {
					i.putExtra("favitems", extras.getString("favitems"));
				}
				// When a level was skipped, this screen finishes so back returns past it; tiles 0,
				// 6404 and 6400 keep it open.
				if (subCatNames.size() == 1) {
					if (!Item.get("id").equals("0")
							&& !Item.get("id").equals("6404")
							&& !Item.get("id").equals("6400")) {
						finish();
					}
				}
				// Parent 7425 is checked last and always opens the company screen, replacing the
				// target and the shared extras set above.
				if (Item.get("parent").equals("7425")) {
					i = new Intent(getApplicationContext(),
							CompanyActivity.class);
					i.putExtra("companyid", Item.get("first").toString());
					i.putExtra("pos", "1");
					i.putExtra("catid", Item.get("id").toString());
					i.putExtra("reserve", Item.get("reserve").toString());
					i.putExtra("title", Item.get(lang).toString());
					i.putExtra("headcatid", "57");
				}
				startActivity(i);
				overridePendingTransition(0, 0);
			}
		});
		int margin = 0;
		int numcolumns = 3;
		// The local type shadows the field. Type "1" lays out one column whose rows hold the image
		// plus two thirds of its height: a 90 px image gives a 30 px block and a cell of 90 + 60 +
		// margin px.
		String type = settings.getString("typesubmenu", null);
		int margingrid = 10;

		// "submenudist" sets the vertical spacing between rows and is added to each cell's height
		// below.
		if (settings.getString("submenudist", null) != null) {
			margin = Integer.valueOf(settings.getString("submenudist", null));
			grid.setVerticalSpacing(margin);
		}
		// "submenuimageheight" is in dp and must be present; it is converted to pixels for the row
		// height.
		int imageheight = Math.round(UserFunctions.dipToPixels(
				getApplicationContext(),
				Integer.parseInt(settings.getString("submenuimageheight", null))));
		int blockheight = imageheight / 3;
		int cellheight = 0;
		if (type.equals("1")) {
			cellheight = imageheight + (2 * blockheight) + margin;
			numcolumns = 1;
		} else {
			// Other types use three square columns: at 1080 px width and density 3, cellwidth =
			// (1080 − 30 − 30 − 18) / 3 = 334 px, and the cell height is that plus the spacing.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int gridleft = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 10));
			int gridright = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), margingrid));
			int gridmargin = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 3));
			int cellwidth = (width - gridleft - gridright
					- (2 * gridmargin))
					/ numcolumns;
			cellheight = cellwidth + margin;
		}
		// Rounds the row count up: 7 tiles in 3 columns give 7 / 3 = 2 rows plus 1 for the
		// remainder, so 3 rows.
		int numrows = catNames.size() / numcolumns;
		if (!(catNames.size() % numcolumns == 0)) {
			numrows = numrows + 1;
		}
		grid.setNumColumns(numcolumns);
		// With "submenublock" each row is given 200 px more.
		if (settings.getBoolean("submenublock", false))
			cellheight = cellheight + 200;
		// The grid gets the full height of all its rows, so the outer scroll view scrolls the
		// whole grid. The side margins come straight from "submenumarginleftright" as pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, cellheight * numrows);
		params.setMargins(settings.getInt("submenumarginleftright", 0), 10,
				settings.getInt("submenumarginleftright", 0), 0);
		grid.setLayoutParams(params);
		grid.setFocusable(false);

		// The advert view's background is a frame animation that starts running here.
		ImageView back2 = findViewById(R.id.advert);
		back2.setBackgroundResource(R.drawable.adverts);
		AnimationDrawable frameAnimation = (AnimationDrawable) back2
				.getBackground();
		frameAnimation.start();

		pic = findViewById(R.id.pic);


		// With more than six tiles and the slider on, the picture is hidden; otherwise setupView
		// decides whether it shows.
		if (catNames.size() > 6 && fotoslider) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			setupView();
		}
		// Colours are six-digit hex strings; subtracting 16777216 (0x1000000) sets the top byte to
		// FF, so "ff0000" gives 16711680 − 16777216 = 0xFFFF0000, opaque red.
		grid.setBackgroundColor(Integer.parseInt(
				settings.getString("submenubackgroundcolor", null), 16)
				- 16777216);
		pic.setBackgroundColor(Integer.parseInt(
				settings.getString("submenubackgroundcolor", null), 16)
				- 16777216);
		viewState.setBackgroundColor(Integer.parseInt(
				settings.getString("submenubackgroundcolor", null), 16)
				- 16777216);
		viewState.setTextColor(Integer.parseInt(
				settings.getString("submenutextcolor", null), 16) - 16777216);

		ScrollView scroll = findViewById(R.id.scroll);

		scroll.setBackgroundColor(Integer.parseInt(
				settings.getString("submenubackgroundcolor", null), 16)
				- 16777216);

		// With the action bar overlaid, the scroll view is padded by the screen height divided by
		// "heightheader", so 1920 / 8 = 240 px; the setting must not be 0.
		if (!showHeader) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			headerHeight = (size.y)
					/ settings.getInt("heightheader", 0);
			scroll.setPadding(0, headerHeight, 0, 0);
		}
		back = findViewById(R.id.drawer_layout);
		// A background image makes the scroll view, grid and state line transparent so the drawer
		// layout's background shows through; the image is loaded in the background.
		if (!settings.getString("submenubackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			grid.setBackgroundColor(getResources().getColor(R.color.trans));
			viewState.setBackgroundColor(getResources()
					.getColor(R.color.trans));

			new AttemptBackground().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

		}
		// Runs last, after setTitle and after the settings field is set, which it reads
		// throughout.
		showTitleBelow();
	}

	/**
	 * The check-in flag must already be set in the field "checkin" before this call. The task
	 * reads that field; the confirmation text follows it.
	 */
	public void checkinout() {
		// Boolean.parseBoolean is true only for "true", so "false" and any other value pick the
		// checked-out text.
		checkinouttext = getResources().getString(Boolean.parseBoolean(checkin) ? R.string.checkedin : R.string.checkedout);
		new AttemptCheckInOut().execute();
	}

	/**
	 * Sends the username and the check-in flag to the check-in service and returns its ErrorCode,
	 * or null when there is no answer or it cannot be parsed.
	 */
	class AttemptCheckInOut extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				user = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("username", user.get(
						"username").toString()));
				params.add(new BasicNameValuePair("checkin", checkin));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(CHECKIN_URL, "GET",
						params);
				if (json != null) {
					return json.getString("ErrorCode");
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(final String errorCode) {
			// Only "0" counts as success: doorfirsttime is then set so the next door tap shows its
			// hint, check-in sets "checkedin", and check-out clears it and closes this screen
			// after showing the dialog. Any other result is silent.
			if (errorCode != null && errorCode.equals("0")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("doorfirsttime", true);
				editor.apply();
				new AlertDialog.Builder(SubMainActivity.this)
						.setTitle(getResources().getString(R.string.info))
						.setMessage(checkinouttext)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				if (!Boolean.parseBoolean(checkin)) {
					SharedPreferences.Editor checkedEditor = settings.edit();
					checkedEditor.putBoolean("checkedin", false);
					checkedEditor.apply();
					finish();
				} else {
					SharedPreferences.Editor checkedEditor = settings.edit();
					checkedEditor.putBoolean("checkedin", true);
					checkedEditor.apply();
				}
			}
		}
	}

	/**
	 * Started with the thread pool executor so the download runs in parallel instead of waiting
	 * behind tasks on the default serial executor.
	 */
	class AttemptBackground extends
			AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = SubMainActivity.this
					.getSharedPreferences("SETTINGS", 0);
			String url = settings.getString("submenubackgroundimage", null);
			Drawable d;
			try {
				d = UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				// A failed download returns null, and onPostExecute then sets a null background on
				// the drawer layout.
				return null;
			}
			return d;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Drawable draw) {
			// View.setBackground exists only from API 16; older versions need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
		}
	}

	/**
	 * The OK button opens ListTableOrderActivity for num 1 and CompanyActivity for 2 or 3, with
	 * the tile's extras and the list block off; cancel opens nothing.
	 */
	public void showMessageContinue(final int num, final HashMap<String, Object> item, final String lang) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.info))
				.setMessage(settings.getString(opentext, null))
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								Intent i = new Intent(getApplicationContext(),
										ListTableOrderActivity.class);
								if (num > 1) {
									i = new Intent(getApplicationContext(),
											CompanyActivity.class);
								}
								i.putExtra("companyid",
										item.get("first").toString());
								i.putExtra("pos", "1");
								i.putExtra("catid", item.get("id").toString());
								i.putExtra("reserve", item.get("reserve").toString());
								i.putExtra("title", item.get(lang).toString());
								i.putExtra("headcatid", "57");
								SharedPreferences settingsss = getApplication()
										.getSharedPreferences("SETTINGS", 0);
								SharedPreferences.Editor editor = settingsss.edit();
								editor.putBoolean("showlistblock", false);
								editor.apply();
								startActivity(i);
								overridePendingTransition(0, 0);
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Shows only the notice stored under opentext, with no way to continue to the order screen.
	 */
	public void showMessage() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.info))
				.setMessage(settings.getString(opentext, null))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Reads the header setting first because it decides between a coloured action bar and an
	 * overlaid one.
	 */
	public void setGeneral() {
		settings = this.getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);

		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(),
					getActionBar());
		} else {

			// The overlay style and feature let content draw under the action bar; that is why
			// onCreate pads the scroll view by headerHeight in this case.
			getTheme().applyStyle(R.style.ConOver, true);

			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

			// The action bar is black on tablets for 7406 and 7427 and whenever landscape is set,
			// and fully transparent ("#00000000") otherwise.
			if (UserFunctions.getTabletType(getApplicationContext(),
					SubMainActivity.this)) {
				if (pos.equals("7406") || pos.equals("7427")) {
					getActionBar().setBackgroundDrawable(
							new ColorDrawable(Color.parseColor("#000000")));
					getActionBar().setStackedBackgroundDrawable(
							new ColorDrawable(Color.parseColor("#000000")));
				} else {
					getActionBar().setBackgroundDrawable(
							new ColorDrawable(Color.parseColor("#00000000")));
					getActionBar().setStackedBackgroundDrawable(
							new ColorDrawable(Color.parseColor("#00000000")));
				}
			} else {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#00000000")));
				getActionBar().setStackedBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#00000000")));
			}
			if (landscape) {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#000000")));
				getActionBar().setStackedBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#000000")));
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// db is created here; refreshItems, the tap handler and all tasks rely on it.
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);

		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content)
				.getRootView());

		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content)
				.getRootView());

	}

	/**
	 * && binds tighter than ||, so the logo is skipped only on tablets showing 7406 or 7427, and
	 * also whenever landscape is set.
	 */
	public void setBackground() {
		if (!UserFunctions.getTabletType(getApplicationContext(),
				SubMainActivity.this)
				|| !pos.equals("7406") && !pos.equals("7427")) {
			if (!landscape) {
				showHeaderLogo();
			}
		}
	}

	/**
	 * Category 203 lists the top-level categories; any other pos lists its sub-categories. A new
	 * adapter is created on each call so the grid shows the current static list.
	 */
	public void refreshItems() {
		user = db.getUserDetails();
		if (extras.getString("pos").equals("203")) {
			catNames = db.getCategories();
		} else {
			catNames = db.getSubCategories(pos);
			for (int i = 0; i < catNames.size(); i++) {
				// Every tile needs a "children" value; any tile with "false" clears hassubsub, and
				// nothing here sets it back to true.
				if (catNames.get(i).get("children").equals("false")) {
					hassubsub = false;
				}
			}
		}
		adapter = new CustomGridSub(this, catNames);
		grid = findViewById(R.id.gridview);
		grid.setAdapter(adapter);

	}

	/**
	 * Styles the title view below the grid from the "showtitlebelow" settings, all of which must
	 * be present when the feature is on.
	 */
	public void showTitleBelow() {
        titleBelowView = findViewById(R.id.titlebelow);
        if (showTitleBelow) {
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                // A custom font is used only if the file exists under /sdcard/Fonts/, its name is
                // longer than 4 characters and read permission is granted; otherwise the default
                // typeface stays.
                File fontfile = new File("/sdcard/Fonts/"
                        + settings.getString(
                        "showtitlebelowfont", null));
                if (fontfile.exists())
                    if (settings
                            .getString("showtitlebelowfont", null).length() > 4)
                        if (UserFunctions
                                .readFilePermission(getApplicationContext())) {
                            Typeface typeface = Typeface
                                    .createFromFile(fontfile);
                            titleBelowView.setTypeface(typeface);
                        }
            }
            // A font size of 0 or less hides the title view. The steps below still run.
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowfontsize", null)) > 0) {
                titleBelowView.setTextSize(Integer.parseInt(settings
                        .getString("showtitlebelowfontsize", null)));
            } else {
                titleBelowView.setVisibility(View.GONE);
            }
            titleBelowView.setTextColor(UserFunctions.getColor(settings
                    .getString("showtitlebelowcolor", null)));

            GradientDrawable.Orientation g = GradientDrawable.Orientation.TOP_BOTTOM;
            if (settings.getString("showtitlebelowgradient", null).equals(
                    "1"))
                g = GradientDrawable.Orientation.LEFT_RIGHT;
            // Two-colour gradient, top to bottom, or left to right when "showtitlebelowgradient"
            // is "1".
            GradientDrawable gd = new GradientDrawable(g, new int[]{
                    Integer.parseInt(settings.getString("showtitlebelowback", null),
                            16) - 16777216,
                    Integer.parseInt(settings.getString("showtitlebelowback1", null),
                            16) - 16777216});
            // "00000000" would become opaque black after the subtraction (0 − 16777216 =
            // 0xFF000000), so it is replaced by a fully transparent gradient.
            if (settings.getString("showtitlebelowback", null) != null) {
                if (settings.getString("showtitlebelowback", null).equals(
                        "00000000")) {
                    gd = new GradientDrawable(g, new int[]{0, 0});
                }
            }
            if (settings.getString("showtitlebelowcorner", null)
                    .equals("1"))
                gd.setCornerRadius(10);
            gd.setStroke(
                    Integer.parseInt(settings.getString(
                            "showtitlebelowborder", null)),
                    Integer.parseInt(settings.getString(
                            "showtitlebelowbordercolor", null), 16) - 16777216);
            // Alignment 0 is left, 1 centre and 2 right; any other value leaves the gravity
            // unchanged.
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 0)
                titleBelowView.setGravity(Gravity.LEFT);
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 1)
                titleBelowView.setGravity(Gravity.CENTER);
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 2)
                titleBelowView.setGravity(Gravity.RIGHT);
            // Side margins are 10 dp plus the grid's side margin setting, so a setting of 5 gives
            // 15 dp, which is 30 px at density 2.
            int marginLeft = Math.round(UserFunctions.dipToPixels(
                    getApplicationContext(),
                    10 + settings.getInt("submenumarginleftright", 0)));
            int marginRight = Math.round(UserFunctions.dipToPixels(
                    getApplicationContext(),
                    10 + settings.getInt("submenumarginleftright", 0)));
            int marginTopBottom = Math.round(UserFunctions.dipToPixels(
                    getApplicationContext(), 20));
            LinearLayout.LayoutParams llp;
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            llp.setMargins(marginLeft, marginTopBottom, marginRight,
                    marginTopBottom);
            titleBelowView.setLayoutParams(llp);
            UserFunctions.setBg(titleBelowView, gd);
            titleBelowView.setText(title);
            // Shown again when the font size is positive, in case an earlier call had hidden the
            // view.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) titleBelowView.setVisibility(View.VISIBLE);
        } else {
            titleBelowView.setVisibility(View.GONE);
        }
	}

	@Override
	protected void onPause() {
		// The slider's first step is posted on timerHandler and later ones on handler, so both
		// must be cleared to stop it.
		handler.removeCallbacks(slider);
		timerHandler.removeCallbacks(slider);
		sliding = false;
		super.onPause();
	}

	/**
	 * Header paddings are percentages of the screen width, all four of them: 1080 × 5 / 100 = 54
	 * px.
	 */
	public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int paddingleft = (size.x)
				* settings.getInt("headerpaddingleft", 0) / 100;
		int paddingtop = (size.x)
				* settings.getInt("headerpaddingtop", 0) / 100;
		int paddingright = (size.x)
				* settings.getInt("headerpaddingright", 0) / 100;
		int paddingbottom = (size.x)
				* settings.getInt("headerpaddingbottom", 0) / 100;
		ImageView headerlogo = findViewById(android.R.id.home);

		headerlogo.setPadding(paddingleft, paddingtop, paddingright,
				paddingbottom);

		// The logo image is added to the list view with a top margin of "headerpaddingtop" minus
		// 14, taken as raw pixels rather than as a percentage.
		_root = findViewById(R.id.list);
		_view = new ImageView(this);
		String logo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = settings
				.getInt("headerpaddingtop", 0) - 14;

		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(logo, _view);

		_view.setLayoutParams(layoutParams);

		_root.addView(_view);
	}

	/**
	 * Adds the floating add button, a square of one fifth of the screen width, to the list view
	 * and makes onTouch its handler.
	 */
	public void showButton() {
		_root = findViewById(R.id.list);
		_view = new ImageView(this);
		settings = getSharedPreferences("SETTINGS", 0);
		String imageplusurl = settings.getString("flybuttonimageplus", null);

		Boolean useimage = false;
		// "flybuttonimageplus" must be present; an empty value draws the button instead of loading
		// an image.
		if (!imageplusurl.equals(""))
			useimage = true;

		Display display1 = getWindowManager().getDefaultDisplay();
		Point size1 = new Point();
		display1.getSize(size1);
		width = size1.x;
		height = size1.y;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width / 5, width / 5);
		_view.setPadding(15, 15, 15, 15);
		// At 1080 px width the button is 216 px wide and sits at leftMargin 1080 − 216 − 15 = 849;
		// its top is a percentage of the screen height.
		layoutParams.leftMargin = width - (width / 5) - 15;
		layoutParams.topMargin = (size1.y) *
				UserFunctions.getFlyButtonHeight(getApplicationContext())
				/ 100;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -(width / 5);
		if (useimage) {
			_view.setBackgroundColor(UserFunctions.getColor(null));
			String imageurl = UserFunctions.getUrl(imageplusurl);
			ImageLoaderColor imageLoader = new ImageLoaderColor(
					getApplicationContext());

			if (!settings.getString("flybuttoncoloricon", null).equals("")) {
				imageLoader.DisplayImage(imageurl, _view,
						settings.getString("flybuttoncoloricon", null));
			} else {
				imageLoader.DisplayImage(imageurl, _view, null);
			}
		} else {
			// The drawn button is a rounded rectangle with the configured corner, fill and border,
			// and the add icon tinted with SRC_ATOP.
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(Integer.parseInt(
					settings.getString("flybuttoncorner", null)));

			gd.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor",
					null)));
			gd.setStroke(
					Integer.parseInt(settings.getString("flybuttonborder",
							null)),
					UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, gd);
			Drawable myFabSrc = getResources().getDrawable(R.drawable.ic_add);
			myFabSrc.setColorFilter(
					UserFunctions.getColor(settings.getString("flybuttoncoloricon",
							null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(myFabSrc);
		}
		_view.setLayoutParams(layoutParams);

		_view.setOnTouchListener(this);

		_root.addView(_view);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Raw screen coordinates are used so that moving the view does not change the reference
		// frame of later events.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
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
			int diff_x = _xOld - X;
			int diff_y = _yOld - Y;
			// A release within width / 80 px of the press counts as a tap: 13 px at 1080 px width,
			// so only moves of up to 12 px in each direction qualify.
			if ((diff_x < width / 80) && (diff_y < width / 80)
					&& (diff_x > -(width / 80))
					&& (diff_y > -(width / 80))) {
				Intent myIntent = new Intent(getApplicationContext(),
						AddEventActivity.class);
				// This routing matches the action_event case of onOptionsItemSelected; both need
				// the same change.
				if (pos.equals("190") || pos.equals("195")
						|| pos.equals("196") || pos.equals("198")
						|| pos.equals("201")) {
					myIntent = new Intent(getApplicationContext(),
							AddCompanyItemActivity.class);
				}
				if (pos.equals("205") || pos.equals("1319")) {
					myIntent = new Intent(getApplicationContext(),
							AddEventFacActivity.class);
				}
				myIntent.putExtra("catname", title);
				myIntent.putExtra("catid", pos);
				// type "2" is sent under headcatid 57, "1" for any other or missing headcatid.
				if (headcatid != null) {
					if (headcatid.equals("57")) {
						myIntent.putExtra("type", "2");
					} else {
						myIntent.putExtra("type", "1");
					}
				} else {
					myIntent.putExtra("type", "1");
				}
				startActivity(myIntent);
				overridePendingTransition(0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) _root
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// The button's left edge is kept between the root's own negative left margin and the
			// width minus the button size: with width 1080 and margin 0 it stays within 0 to 864.
			int newxx = X - _xDelta;
			if (newxx < -layoutParams.leftMargin) {
				newxx = -layoutParams.leftMargin;
			}
			if (newxx > width - (width / 5) - layoutParams.leftMargin) {
				newxx = width - (width / 5) - layoutParams.leftMargin;
			}
			int newyy = Y - _yDelta;
			if (newyy < -layoutParams.topMargin) {
				newyy = -layoutParams.topMargin;
			}
			// The lowest position leaves room for the button, twice the root's bottom margin,
			// headerHeight and 40 px: 1920 − 216 − 0 − 0 − 40 = 1664 with zero margins and no
			// header.
			if (newyy > (height
					- (width / 5) - layoutParams.bottomMargin * 2)
					- headerHeight - 40) {
				newyy = (height
						- (width / 5) - layoutParams.bottomMargin * 2)
						- headerHeight - 40;
			}
			layoutParamss.leftMargin = newxx;
			layoutParamss.topMargin = newyy;
			layoutParamss.rightMargin = -250;
			layoutParamss.bottomMargin = -250;
			view.setLayoutParams(layoutParamss);
			break;
		}
		_root.invalidate();
		// Returning true consumes every event, so the button receives the whole gesture from press
		// to release.
		return true;
	}

	private int _xOld;

	private int _yOld;

	/**
	 * Reads the "pics" JSON array of picture URLs and starts the slider, or shows the single
	 * picture, when fotoslider is on.
	 */
	public void setupView() {
		SharedPreferences settings = getApplication().getSharedPreferences(
				"SETTINGS", 0);
		String picas1 = settings.getString("pics", null);
		picas = new ArrayList<>();

		JSONArray JSONPics;
		try {
			JSONPics = new JSONArray(picas1);
			for (int i = 0; i < JSONPics.length(); i++) {

				String picUrl = JSONPics.getString(i);
				// Entries of 10 characters or fewer are skipped, and an entry at index 5 that
				// passes the length test ends the loop before it is added.
				if (picUrl.length() > 10) {
					if (i == 5)
						break;
					picas.add(JSONPics.getString(i));
				}

			}
		} catch (Exception e) {
			// A missing or invalid "pics" value leaves picas empty, which hides the picture below.
			e.printStackTrace();
		}
		if (picas.size() > 0 && fotoslider) {
			pic.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llp.setMargins(10, 0, 10, 20);
			pic.setLayoutParams(llp);
			if (imageLoader == null) {
				imageLoader = new ImageLoader(getApplicationContext());
			}
			if (imageLoaderGet == null) {
				imageLoaderGet = new ImageLoaderGet(
						getApplicationContext());
			}
			// More than one picture starts the slider; a single picture is shown without one.
			if (picas.size() > 1) {
				if (!sliding) {
					sliding = true;
                    imageLoader.DisplayImage(picas.get(0), pic);

                    // The slider's first step runs 100 ms later on timerHandler, giving the view
                    // time to be measured.
                    timerHandler.postDelayed(slider, 100L);
				}
			} else {
				imageLoader.DisplayImage(picas.get(0), pic);
			}

		} else {
			pic.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}
	}

	/**
	 * Overrides Activity.setTitle, so the calls in onCreate, onResume and updateTitle all end
	 * here.
	 */
	@Override
	public void setTitle(CharSequence title) {
        if (!showTitleBelow) {
            mTitle = title;
        } else {
            mTitle = "";
        }
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The add button is offered only on screens under headcatid 57, except 203, 194, 3358 and
		// 171, without sub-levels, and only for admins; for 195 and 196 the additem extra must
		// also be true.
		if (headcatid != null) {
			if (headcatid.equals("57") && !pos.equals("203")
					&& !pos.equals("194")) {
				if (hassubsub) {
				} else {

					Boolean addbutt = true;
					if (pos.equals("195") || pos.equals("196")) {
						addbutt = additem;
					}
					if (user.get("isadmin").equals("true") && addbutt && !pos.equals("3358") && !pos.equals("171")) {
						showButton();
						// An empty screen also explains with the addeventplus text that items are
						// added with the button.
						if (catNames.size() == 0) {
							new AlertDialog.Builder(this)
									.setTitle(getResources()
											.getString(R.string.info))
									.setMessage(
											getResources().getString(
													R.string.addeventplus))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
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
			}
		}
		// Tints the menu icons with the header icon colour.
		MenuColorizer.colorMenu(this, menu,
				UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(title);
		// Clears static state of other screens so they start fresh when opened again from here.
		if (ListMenuSubItemsActivity.tablenr != null)
			ListMenuSubItemsActivity.tablenr = null;
		RasterActivity.addmembers = null;
		CompanyActivity.companyHash = null;
		CompanySmallActivity.companyHash = null;
		ListMenuSubItemsActivity.numberofinstances = 0;
		viewState.setVisibility(View.GONE);
		// Admins see whether admin mode is on; "isadmin" and "admin" must both be present in the
		// user record.
		if (user.get("isadmin").toString().equals("true")) {
			if (user.get("admin").toString().equals("true")) {
				viewState.setText(getResources().getString(R.string.yesadminstate));
				viewState.setVisibility(View.VISIBLE);
			} else {
				viewState.setText(getResources().getString(R.string.noadminstate));
				viewState.setVisibility(View.VISIBLE);
			}
		} else {
			SharedPreferences settings = getApplication()
					.getSharedPreferences("SETTINGS", 0);
			String discount = settings.getString("discountcode", null);
			// "discountcode" must be present; the code is shown only when it is longer than one
			// character and the discountcode_enable resource is "1".
			if (discount.length() > 1 && getResources().getString(R.string.discountcode_enable).equals("1")) {
				viewState.setText(getResources().getString(R.string.discountcode) + ": " + discount);
				viewState.setVisibility(View.VISIBLE);

			} else {
				viewState.setVisibility(View.GONE);
			}
		}

		// Restarts the slider after onPause stopped it, when there is more than one picture.
		if (!sliding) {
			if (picas != null) {
				if (picas.size() > 1) {
					sliding = true;

					if (imageLoader == null) {
						imageLoader = new ImageLoader(getApplicationContext());
					}
					imageLoader.DisplayImage(picas.get(0), pic);

					timerHandler.postDelayed(slider, 100L);
				}
			}
		}

		refreshItems();
		// Order polling starts on the kitchen screen 7406 and below it (the tile passes its
		// parent as headcatid, so the screen itself is matched by pos).
		if (headcatid.equals("7406") || pos.equals("7406")) {
			checkOpenOrders();
		}
		if (UserFunctions.getTabletType(getApplicationContext(),
				SubMainActivity.this)) {
			if (pos.equals("7406")) {
				if (MainActivity.Zjiang) {
					updateTitleBT();
				}
			}
		}
	}


	/**
	 * Pending runs are removed first, so repeated resumes keep a single 10-second chain.
	 */
	public void checkOpenOrders() {
		mHandler.removeCallbacks(updateTask);
		new AttemptLoadOpenOrderList().execute();
		mHandler.postDelayed(updateTask, 1000 * 10);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the order poll when the screen is no longer visible.
		mHandler.removeCallbacks(updateTask);
	}

	/**
	 * Sets up the drawer of the home screen, and starts the unread-message count whose task the
	 * logout entry cancels.
	 */
	void setupDrawer() {
		// loadMenuItems must run before mDrawerList is used, because it looks up the drawer views.
		navDrawerItems = new ArrayList<NavDrawerItem>();
		loadMenuItems();
		adapterNav = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapterNav);
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.back,
				R.string.app_name, R.string.app_name);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mTask = new UserFunctions.AttemptNewMessages().execute();
	}

	private void loadMenuItems() {
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(
				R.array.nav_drawer_icons);

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.list_slidermenu);

		// Cleared first because AttemptUpdate reloads the items into the same list.
		navDrawerItems.clear();

		// adding nav drawer items to array

		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
		final HashMap<String, String> user = db.getUserDetails();
		// Admins get a seventh entry at position 6, titled with entry 6 while admin mode is off
		// and entry 7 while it is on; both use icon 6.
		if (user.get("isadmin").toString().equals("true")) {
			if (user.get("admin").toString().equals("false")) {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
			} else {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(6, -1)));
			}
		}

		// Recycle the typed array
		navMenuIcons.recycle();

	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 3 composes an email to the contact address through a chooser; every other
			// position is handled by displayView.
			if (position == 0) {
				displayView(0);
			}
			if (position == 1) {
				displayView(1);
			}
			if (position == 2) {
				displayView(2);
			}
			if (position == 3) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", getResources().getString(R.string.contactmailaddress), null));
				emailIntent
						.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contactmail));
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.contactmailtit)));

			}
			if (position == 4) {
				displayView(4);
			}
			if (position == 5) {
				displayView(5);
			}
			if (position == 6) {
				displayView(6);
			}
		}

	}

	// Update
	class AttemptUpdate extends AsyncTask<String, String, String> {
		/**
		 * updaterequired removes the cancel button from the update dialog.
		 */
		boolean failure = false;
		boolean updaterequired = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SubMainActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// The progress dialog is created on every run but shown only for the admin toggle.
			if (type.equals("1"))
				pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String token = FirebaseInstanceId.getInstance().getToken();
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String version = pinfo.versionName;
				String OS = "Android";

				HashMap<String, String> user;

				user = db.getUserDetails();

				// Building Parameters
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("username", user.get(
						"username").toString()));
				params.add(new BasicNameValuePair("email", user.get("email")
						.toString()));
				params.add(new BasicNameValuePair("gender", user.get("gender")
						.toString()));
				params.add(new BasicNameValuePair("name", user.get("name")
						.toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang")
						.toString()));
				params.add(new BasicNameValuePair("company", user.get(
						"companyid").toString()));
				params.add(new BasicNameValuePair("os", OS));
				params.add(new BasicNameValuePair("appversion", version));
				params.add(new BasicNameValuePair("deviceid", UserFunctions
						.getIMEINumber(getApplicationContext(),
								SubMainActivity.this)));
				params.add(new BasicNameValuePair("pushid", token));
				params.add(new BasicNameValuePair("datestart", user.get(
						"arrive").toString()));
				params.add(new BasicNameValuePair("dateend", user.get("leave")
						.toString()));
				// For the admin toggle the opposite of the current admin flag is sent: "false"
				// sends "true" and anything else sends "false".
				if (type.equals("1")) {
					if (user.get("admin").toString().equals("false")) {
						params.add(new BasicNameValuePair("admin", "true"));
					} else {
						params.add(new BasicNameValuePair("admin", "false"));
					}
				} else {
					params.add(new BasicNameValuePair("admin", user.get("admin")
							.toString()));
				}
				params.add(new BasicNameValuePair("type", type));
				// The last known location comes from the separate "Location" preferences.
				SharedPreferences settings = getSharedPreferences("Location", 0);
				params.add(new BasicNameValuePair("longi", settings.getString("Longi", null)));
				params.add(new BasicNameValuePair("lati", settings.getString("Lati", null)));
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(STATE_URL, "GET",
						params);
				if (json != null) {
					// "Update" and "RequiredUpdate" pick the dialog text; the message stays null
					// when no update is available.
					String updateAvailable = json.getString("Update");
					String message = null;
					String requiredupdate = json.getString("RequiredUpdate");
					if (updateAvailable.equals("true")) {
						if (requiredupdate.equals("true")) {
							updaterequired = true;
							message = getResources().getString(R.string.updaterequired);
						} else {
							message = getResources().getString(R.string.update);
						}

					}
					String sendmessage = json.getString("SendMessage");
					String admin = json.getString("IsAdmin");
					String adminleft = json.getString("AdminActief");
					abroad = json.getString("Abroad");
					String leave = json.getString("Leave");
					db.updateUser(user.get("id"), "", "", "", "", "", "",
							sendmessage, admin, adminleft, "", leave, "", "", "", "",
							"", "", "", "", "", abroad, "", "");
					// Tables are emptied before the loops refill them, so an answer that fails to
					// parse midway leaves only the rows stored up to that point.
					db.resetTablesCategories();
					JSONArray Categories = json.getJSONArray("Categories");
					for (int i = 0; i < Categories.length(); i++) {
						JSONObject cate = Categories.getJSONObject(i);

						// Storing each json item in variable
						String id = cate.getString("Id");
						String nl = cate.getString("Nl");
						String en = cate.getString("En");
						String du = cate.getString("Du");
						String fr = cate.getString("Fr");
						String sp = cate.getString("Sp");
						String nlsub = cate.getString("SubNl");
						String ensub = cate.getString("SubEn");
						String dusub = cate.getString("SubDu");
						String frsub = cate.getString("SubFr");
						String spsub = cate.getString("SubSp");
						String parent = cate.getString("Parent");
						String number = cate.getString("Number");
						int pos = Integer.parseInt(cate.getString("Pos"));
						String file = cate.getString("File");
						String file1 = cate.getString("File1");
						String file2 = cate.getString("File2");
						String file3 = cate.getString("File3");
						String file4 = cate.getString("File4");
						String subcatnum = cate.getString("SubCatNum");
						String reserve = cate.getString("Reserve");
						String type = cate.getString("Type");
						String filetop = cate.getString("FileTop");
						String fileleft = cate.getString("FileLeft");
						String filewidth = cate.getString("FileWidth");
						String filescale = cate.getString("FileScale");
						String listtype = cate.getString("ListType");

						db.addCategory(id, nl, en, du, fr, sp, nlsub, ensub,
								dusub, frsub, spsub, parent, number, pos, file,
								file1, file2, file3, file4, subcatnum, reserve, type, filetop, fileleft, filewidth, filescale, listtype);
					}
					JSONArray SubCategories = json.getJSONArray("SubCategories");
					for (int i = 0; i < SubCategories.length(); i++) {
						JSONObject p = SubCategories.getJSONObject(i);

						// Storing each json item in variable
						String id = p.getString("Id");
						String nl = p.getString("Nl");
						String en = p.getString("En");
						String du = p.getString("Du");
						String fr = p.getString("Fr");
						String sp = p.getString("Sp");
						String nlsub = p.getString("SubNl");
						String ensub = p.getString("SubEn");
						String dusub = p.getString("SubDu");
						String frsub = p.getString("SubFr");
						String spsub = p.getString("SubSp");
						String parent = p.getString("Parent");
						String number = p.getString("Number");
						int pos = Integer.parseInt(p.getString("Pos"));
						String file = p.getString("File");
						String file1 = p.getString("File1");
						String file2 = p.getString("File2");
						String file3 = p.getString("File3");
						String file4 = p.getString("File4");
						String children = p.getString("Children");
						String first = p.getString("First");
						String subcatnum = p.getString("SubCatNum");
						String reserve = p.getString("Reserve");
						String type = p.getString("Type");
						String filetop = p.getString("FileTop");
						String fileleft = p.getString("FileLeft");
						String filewidth = p.getString("FileWidth");
						String filescale = p.getString("FileScale");
						String listtype = p.getString("ListType");
						// Tile 163's image names lose "_a" when there are no new messages, so the
						// tile shows its plain icon.
						if (id.equals("163")) {
							if (UserFunctions.getNewMessages(
									getApplicationContext(), 1) == 0) {
								file2 = file2.replace("_a", "");
								file1 = file1.replace("_a", "");
								file3 = file3.replace("_a", "");
								file4 = file4.replace("_a", "");
							}
						}
						db.addSubCategory(id, nl, en, du, fr, sp, nlsub, ensub,
								dusub, frsub, spsub, parent, number, pos, file,
								file1, file2, file3, file4, children, first, subcatnum, reserve, type, filetop, fileleft, filewidth, filescale, listtype);
					}
					db.resetTableParc();
					JSONObject p = json.getJSONObject("Parc");
					String id = p.getString("Id");
					// The parc name is stored as "NameCompany (CityCompany)".
					String parcname = p.getString("NameCompany") + " ("
							+ p.getString("CityCompany") + ")";
					db.addParc(id, parcname, p.getString("AreaId"),
							p.getString("CityCompany"), p.getString("Info"),
							p.getString("OpenInfo"), p.getString("Note"),
							p.getString("Prices"), p.getString("Photos"),
							p.getString("Map"), p.getString("BannerText"),
							p.getString("Photo"));
					return message;
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(final String message) {
			// Dismissing a dialog that was never shown does nothing, so this also holds for the
			// silent refresh.
			pDialog.dismiss();
			if (message != null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SubMainActivity.this);
				builder.setTitle(getResources().getString(R.string.info));
				builder.setMessage(message);
				builder.setPositiveButton(R.string.updaten,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								final String appPackageName = getPackageName();
								// Tries the store app first and falls back to the store's web page
								// when no app handles market links.
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id="
													+ appPackageName)));
								}
							}
						});
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				// A required update offers only the update button.
				if (!updaterequired) {
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
								}
							});
				}
				builder.show();
			}
			// Resets the request type and reloads the drawer so the admin entry's title follows
			// the new admin state.
			type = "2";
			loadMenuItems();
			adapterNav.notifyDataSetChanged();
			mDrawerList.setItemChecked(6, false);

		}
	}

	private void displayView(int position) {
		Intent myIntent = null;
		switch (position) {
		case 0:
			myIntent = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			break;
		case 1:
			final HashMap<String, String> user = db.getUserDetails();
			myIntent = new Intent(getApplicationContext(), CompanyActivity.class);
			myIntent.putExtra("companyid", user.get("companyid").toString());
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			break;
		case 2:
			myIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			break;
		case 4:
			myIntent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			break;
		// Logout clears the stored username, empties the user and parc tables, opens the start
		// screen and cancels the message task.
		case 5:
			SharedPreferences settings = getSharedPreferences("Login", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Username", null);
			editor.apply();
			db.resetTableUser();
			db.resetTableParc();
			myIntent = new Intent(getApplicationContext(), StartActivity.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			mTask.cancel(true);
			break;
		case 6:
			// Sets type before starting the task, which reads it in onPreExecute and
			// doInBackground.
			type = "1";
			new AttemptUpdate().execute();
			break;

		default:
			break;
		}
		// update selected item, then close the drawer
		if (myIntent != null) {
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		int id = item.getItemId();

		// The drawer toggle exists only after setupDrawer; until then the home button falls
		// through to checkSubCat.
		if (mDrawerToggle != null) {
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		switch (id) {
		case R.id.action_event:
            Intent myIntent = new Intent(getApplicationContext(),
					AddEventActivity.class);
			if (pos.equals("190") || pos.equals("195") || pos.equals("196")
					|| pos.equals("198") || pos.equals("201")) {
				myIntent = new Intent(getApplicationContext(),
						AddCompanyItemActivity.class);
			}
			if (pos.equals("205") || pos.equals("1319")) {
				myIntent = new Intent(getApplicationContext(),
						AddEventFacActivity.class);
			}
			myIntent.putExtra("catname", title);
			myIntent.putExtra("catid", pos);
			if (headcatid != null) {
				if (headcatid.equals("57")) {
					myIntent.putExtra("type", "2");
				} else {
					myIntent.putExtra("type", "1");
				}
			} else {
				myIntent.putExtra("type", "1");
			}
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			break;
		case R.id.search:
			startActivity(new Intent(getApplicationContext(),
					SearchActivity.class));
			overridePendingTransition(0, 0);
			return true;
		case android.R.id.home:
			checkSubCat();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void openDoor(final String lockname, final String key,
			final String sp) {

		// Wraps the door number, key and special area from the server into a key object for the
		// lock manager.
		IxvobexKey rKey = new IxvobexKey(1, lockname, key, sp, 0, new Date());
		lockManager.openLock(rKey, new LockListener() {

			@Override
			public void onDeviceFound() {
				// Every listener outcome dismisses the progress dialog opened by AttemptDoorOpen;
				// a failure also shows the result code in a toast.
				pDialog.dismiss();
			}

			@Override
			public void onLockOpened(OpenResult openResult) {
				pDialog.dismiss();
			}

			@Override
			public void onFailure(OpenResult openResult) {
				pDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"Error: " + openResult.getResult().toString(),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
		});

	}

	class AttemptDoorOpen extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SubMainActivity.this);
			pDialog.setMessage(getResources().getString(R.string.tryconnect));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				String errorCode;
				// Cleared before the request so an absent answer cannot reuse door data from an
				// earlier attempt.
				doorkey = "";
				doornumber = "";
				specialarea = "";
				user = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("username", user.get(
						"username").toString()));
				params.add(new BasicNameValuePair("email", user.get("email")
						.toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang")
						.toString()));
				// getting JSON Object
				JSONParser jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(DOOR_URL, "GET",
						params);
				if (json != null) {
					errorCode = json.getString("ErrorCode");
					doorkey = json.getString("DoorKey");
					doornumber = json.getString("DoorNr");
					specialarea = json.getString("SpecialArea");
					return errorCode;
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * A null result means no answer or an unparsable one; it also ends with the no-door toast.
		 */
		protected void onPostExecute(final String errorCode) {
			if (errorCode != null) {

				// Only the "0" answer with a non-empty key tries the lock. Any other code closes
				// the progress dialog with the no-door message.
				if (errorCode.equals("0")) {
					if (!doorkey.equals("")) {
						openDoor(doornumber, doorkey, specialarea);
					} else {
						pDialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.nodoor),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				} else {
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodoor), Toast.LENGTH_LONG).show();
				}
			} else {
				pDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.nodoor),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back runs the same restore as the home button; finish happens inside checkSubCat.
		checkSubCat();
		handler.removeCallbacks(slider);
	}

	public void checkSubCat() {
		// On a child screen the static list, pos and title are put back to the parent level: 7427
		// returns to 7406, headcatid 203 to the top categories, anything else to mainid. The list
		// is refilled in place in the last two cases.
		if (subsub.equals("true")) {
			catNames.clear();
			if (pos.equals("7427")) {
				pos = "7406";
				catNames.addAll(db.getSubCategories(pos));
			} else {
				if (headcatid.equals("203")) {
					catNames = db.getCategories();
					pos = headcatid;
				} else {
					catNames.addAll(db.getSubCategories(mainid));
					pos = mainid;
				}
			}
			adapter.notifyDataSetChanged();
			title = companyname;
		}
		finish();
		overridePendingTransition(0, 0);
	}

	class AttemptLoadOpenOrderList extends
			AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// user must already be loaded; refreshItems sets it in onCreate.
			final HashMap<String, String> parc = db.getParcWithId(user
					.get("companyid"));

			// Both dates are today in dd-MM-yyyy, so only the current day's open orders are
			// requested.
			DateFormat f = new SimpleDateFormat("dd-MM-yyyy");
			Calendar calendar = java.util.Calendar.getInstance();

			try {
				List<NameValuePair> params = new ArrayList<>();

				params.add(new BasicNameValuePair("userid", user.get("id")
						.toString()));
				params.add(new BasicNameValuePair("parcid", parc.get("id")
						.toString()));
				params.add(new BasicNameValuePair("language", user.get("lang")
						.toString()));
				params.add(new BasicNameValuePair("datefrom", f.format(calendar
						.getTime())));
				params.add(new BasicNameValuePair("dateto", f.format(calendar
						.getTime())));
				params.add(new BasicNameValuePair("type", "1"));
				Log.d("TEST", "7");
				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(UserFunctions.getWebserviceUrl("GetOpenOrders"),
						"GET", params);
                if (json != null) {
                    String ErrorCode = json.getString("ErrorCode");

                    // itemsList is static and shared with AttemptPrint; it is emptied on every
                    // answer, including error answers.
                    itemsList.clear();
                    if (ErrorCode.equals("0")) {
                        JSONArray opentable = json.getJSONArray("OpenOrders");
                        for (int i = 0; i < opentable.length(); i++) {
                            JSONObject p = opentable.getJSONObject(i);
                            HashMap<String, Object> map = UserFunctions.putOpenOrders(new HashMap<>(), p);
                            itemsList.add(map);
                        }
                        // The day's "Revenue" is stored in SETTINGS for other screens.
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTINGS", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("revenue", json.getInt("Revenue"));
                        editor.apply();
                    }
                    return ErrorCode;
                }

			} catch (JSONException e) {
				e.printStackTrace();
				// A parsing failure returns "ERR1000", which onPostExecute ignores like any result
				// other than "0".
				return "ERR1000";
			}
			return null;
		}

		protected void onPostExecute(final String errorCode) {
			if (errorCode != null) {
				if (errorCode.equals("0")) {
					// Only a successful poll prints the loaded orders and refreshes the tiles.
					new AttemptPrint().execute();
                    refreshItems();
                }
			}
		}
	}

	/**
	 * Open orders of the last successful poll, filled by AttemptLoadOpenOrderList and printed by
	 * AttemptPrint.
	 */
	static ArrayList<HashMap<String, Object>> itemsList = new ArrayList<>();

	public void updateTitleBT() {
		// Reads the connection status of the printer selected by MainActivity.Zjiang and puts it
		// after the title.
		String status = UserFunctions
				.getStatusBTPrinter(getApplicationContext());
		updateTitle(status);
	}

	public void updateTitle(String statusPrinter) {
        // The status goes into the title view below the grid when it is used, otherwise into the
        // action-bar title.
        if (showTitleBelow && (titleBelowView != null)) {
            titleBelowView.setText(title + " - " + statusPrinter);
        } else {
            setTitle(title + " - " + statusPrinter);
        }
	}

	class AttemptPrint extends AsyncTask<String, String, String> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String status = "";
			// With MainActivity.Zjiang set, the orders go to the two MainActivity services and
			// status stays empty; otherwise the formatted items are sent and their status code is
			// returned.
			if (MainActivity.Zjiang) {
				ArrayList<String> items = new ArrayList<>();

				UserFunctions.printZjiang(items, getSharedPreferences("PRINT",
						0), false, itemsList, MainActivity.mService1,
						MainActivity.mService2);
			} else {
				ArrayList<String> items = new ArrayList<>();
				final HashMap<String, String> parc = db.getParcWithId(user
						.get("companyid"));

				status = UserFunctions.getStarCode(UserFunctions.printitems(items,
						getSharedPreferences("PRINT", 0), itemsList, false,
						parc), getApplicationContext());

			}
			return status;
		}

		protected void onPostExecute(final String status) {
			// The title is updated here only for the non-Zjiang printer; the other status comes
			// from updateTitleBT.
			if (!MainActivity.Zjiang) {
				updateTitle(status + " (STAR)");
			}
		}
	}

    // Slider
    private Runnable slider = new Runnable() {
        int k = 0;
        // Index of the next picture in picas; it wraps to 0 after the last one.
        int j = 0;

        public void run() {
            if (sliding) {
                // Once the view has a height, its size is pinned so later images keep the same
                // frame.
                int height = pic.getHeight();
                if ((height > 0) && !setHeight) {
                    setHeight = true;
                    ViewGroup.LayoutParams params = pic
                            .getLayoutParams();
                    params.width = pic.getWidth();
                    params.height = height;
                    pic.setLayoutParams(params);
                }

                Drawable d = null;
                Boolean imagefromcache = false;
                // Decoded images are cached in MainActivity.images by URL, so each picture is
                // fetched once.
                if (MainActivity.images
                        .containsKey(picas.get(j))) {
                    d = MainActivity.images
                            .get(picas.get(j));
                    imagefromcache = true;
                } else {
                    if (imageLoaderGet == null)
                        imageLoaderGet = new ImageLoaderGet(
                                getApplicationContext());
                    Bitmap yourBitmap = imageLoaderGet.GetImage(picas.get(j), pic);
                    if (yourBitmap != null) {
                        d = new BitmapDrawable(getResources(), yourBitmap);
                    }
                }
                if (d != null) {
                    if (!imagefromcache) {
                        MainActivity.images
                                .put(picas.get(j), d);
                    }
                    // The first image fills slot 0 and the second slot 1; after that each new
                    // image moves slot 1 to slot 0.
                    if (init) {
                        if (!sliderStarted) {
                            sliderStarted = true;
                            backgrounds[0] = d;
                        } else {
                            backgrounds[1] = d;
                            init = false;
                        }
                    } else {
                        backgrounds[0] = backgrounds[1];
                        backgrounds[1] = d;
                    }
                    // With both slots filled, the two images cross-fade over 3 s and the next step
                    // runs 7 s later.
                    if (backgrounds[1] != null) {

                        TransitionDrawable crossfader = new TransitionDrawable(
                                backgrounds);
                        pic.setImageDrawable(crossfader);
                        crossfader.startTransition(3000);
                        j++;
                        if (j == picas.size()) {
                            j = 0;
                        }
                        handler.postDelayed(slider, 7000);
                    } else {
                        j++;
                        if (j == picas.size()) {
                            j = 0;
                        }

                        // While slot 1 is still empty, the next picture is loaded at once so the
                        // first fade can begin.
                        handler.post(slider);
                    }
                } else {
                    j++;
                    if (j == picas.size()) {
                        j = 0;
                    }

                    // A picture that could not be loaded is skipped, and the next one is tried
                    // after 7 s.
                    handler.postDelayed(slider, 7000);
                }
            }
        }

    };

}
