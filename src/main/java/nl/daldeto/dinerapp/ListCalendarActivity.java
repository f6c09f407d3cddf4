/*
 * Shows a day-grouped list of companies or events fetched from a web service, with search
 * filtering and a look driven mostly by stored settings. onCreate styles the window from the
 * SETTINGS preferences, builds an anonymous SectionAdapter over a HeaderListView and starts
 * AttemptLoadList, whose result replaces itemsList and searchList on the UI thread. setnewitems
 * then rebuilds stringArrayList (one day string per section) and sections (per-section lists of
 * indices into searchList), which the adapter reads to size and draw headers and rows. Typing in
 * the search view refilters searchList from itemsList and regroups it the same way, and tapping a
 * row opens CompanyActivity for that entry.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.HeaderListView;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.SectionAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCalendarActivity extends Activity implements
SearchView.OnQueryTextListener {
	HeaderListView			list;
	SectionAdapter			adapter;
	JSONParser				jsonParser		= new JSONParser();
	/**
	 * Holds every entry from the last load; it is replaced only in AttemptLoadList.onPostExecute
	 * and is the source that search filters from.
	 */
	ArrayList<HashMap<String, String>>	itemsList		= new ArrayList<HashMap<String, String>>();
	/**
	 * The currently shown subset of itemsList; the Integer values in sections are positions in
	 * this list, so any change to it must be followed by setnewitems before the adapter draws
	 * again.
	 */
	ArrayList<HashMap<String, String>>	searchList		= new ArrayList<HashMap<String, String>>();
	private ProgressDialog	pDialog;
	/**
	 * Static and shared by every instance of the activity; onCreate overwrites it with the
	 * GetMyCompanyList endpoint, so loads from this activity query that endpoint rather than the
	 * initializer's.
	 */
	private static String	LIST_URL		= UserFunctions
			.getWebserviceUrl("GetCompanyList");
	HashMap<String, String>			user;
	DatabaseHandler			db;
	final Handler			myHandler		= new Handler();
	String					longitude		= "";
	String					latitude		= "";
	String					accuracy		= "";
	String					catid;
	String					headcatid;
	String					reserve;
	String					own;
	String					title;
	private SearchView		mSearchView;
	SharedPreferences		settings;
	Boolean					showHeader		= true;
	Boolean					showTitleBelow	= true;
	int						width;
	int						height;
	ViewGroup				rootView;
	ImageView				logoView;
	/**
	 * Section header strings in yyyy-MM-dd form, one per section; numberOfSections takes its count
	 * from this list.
	 */
	ArrayList<String> stringArrayList;
	/**
	 * Parallel to stringArrayList: entry s lists the searchList positions shown under header s, in
	 * list order.
	 */
	ArrayList<ArrayList> sections;
	/**
	 * Static flag read in onResume; when set, the next resume reloads the list once and clears it.
	 */
	static boolean add;
	public ImageLoader imageLoader;
	/**
	 * Posted through myHandler by refreshItems so the adapter is notified on the thread that
	 * created the handler, the main thread, rather than from the loader's background thread.
	 */
	final Runnable			myRunnable		= new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list styling below reads many keys from this store with null defaults and calls
		// equals or Integer.parseInt on them, so those keys must hold strings, numeric where
		// parsed, before this activity starts.
		settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
		// Either the colored action bar is used, or a transparent overlay bar with the ConOver
		// style; the overlay feature is requested here because window features must be requested
		// before setContentView.
		if (showHeader) {
			UserFunctions.setHeaderColors(getApplicationContext(),
					getActionBar());
		} else {
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
		}

		db = new DatabaseHandler(getApplicationContext());
		ImageView titleImageView = (ImageView) findViewById(android.R.id.home);
		titleImageView.setPadding(10, 0, 0, 0);
		// The launching intent must carry extras; the same bundle is read again on row clicks for
		// title and favitems.
		final Bundle extras = getIntent().getExtras();

		title = extras.getString("title");
		// With the title shown below the bar, the action bar title is left empty so it is not
		// shown twice.
		if (!showTitleBelow) {
			setTitle(title);
		} else {
			setTitle("");
		}
		catid = extras.getString("catid");
		headcatid = extras.getString("headcatid");
		reserve = extras.getString("reserve");
		own = extras.getString("own");

		LIST_URL = UserFunctions.getWebserviceUrl("GetMyCompanyList");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Location values are null when never stored and are then sent as such with the list
		// request.
		SharedPreferences pref = getSharedPreferences("Location",
				0); // 0 - for private mode
		latitude = pref.getString("Lati", null);
		longitude = pref.getString("Longi", null);
		accuracy = pref.getString("Accu", null);

		stringArrayList = new ArrayList<String>();
		sections = new ArrayList<ArrayList>();

		settings = getApplicationContext().getSharedPreferences(
				"SETTINGS", 0);
		imageLoader = new ImageLoader(getApplicationContext());
		list = new HeaderListView(this);

		// Reset on each creation so a flag left from an earlier instance does not trigger a second
		// load in the first onResume.
		add = false;
		// The adapter draws only from stringArrayList, sections and searchList; getRowItem returns
		// null, so row data is looked up through the section's index list instead.
		adapter = new SectionAdapter() {
			// Counts sections by the header list, so the trailing empty group that setnewitems
			// adds for an empty searchList yields zero sections.
			public int numberOfSections() {
				int num = 0;
				try {
					num = stringArrayList.size();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return num;
			}

			// Row count comes from the group at the same index; an index past the end is caught
			// and reported as zero rows.
			public int numberOfRows(int section) {
				int num = 0;
				try {
					num = sections.get(section).size();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return num;
			}

			public Object getRowItem(int section, int row) {
				return null;
			}

			public View getRowView(int section, int row, View convertView,
					ViewGroup parent) {
				// Rows are recycled; the split or plain layout is chosen only on first inflation,
				// so a change to listsplit affects newly inflated views only.
				View resultView = convertView;
				if (resultView == null) {
					if (!settings.getString("listsplit", null)
							.equals("1")) {
						resultView = getLayoutInflater().inflate(
								R.layout.layout_calendaritem, null);
					} else {
						resultView = getLayoutInflater().inflate(
								R.layout.layout_calendaritem_split, null);
						RelativeLayout splitBox = (RelativeLayout) resultView
								.findViewById(R.id.split);
						splitBox.setBackgroundColor(UserFunctions
								.getColor(settings.getString(
										"listsplitback", null)));
					}
				}

				TextView title = (TextView) resultView.findViewById(R.id.title);
				TextView stitle = (TextView) resultView
						.findViewById(R.id.subtitle);
				TextView time = (TextView) resultView.findViewById(R.id.time);
				TextView km = (TextView) resultView.findViewById(R.id.km);
				TextView price = (TextView) resultView.findViewById(R.id.price);
				ImageView imageView = (ImageView) resultView
						.findViewById(R.id.imageView);
				ImageView background = (ImageView) resultView
						.findViewById(R.id.background);
				
				// Maps the section and row pair to a searchList position through the index group
				// built by setnewitems.
				int posi = (Integer) sections.get(section).get(row);
				HashMap<String, String> map = searchList.get(posi);
				// Sponsored rows get the light gray background, others white; rows without the key
				// keep whatever a recycled view had.
				if (map.containsKey("Sponsored")) {
					if (map.get("Sponsored").toString()
							.equals("true")) {
						resultView.setBackgroundColor(getResources().getColor(
								R.color.lightlightgray));
					} else {
						resultView.setBackgroundColor(getResources().getColor(
								R.color.white));
					}
				}

				if (map.containsKey("Title")) {
					// Titles over 35 characters are cut to 31 plus two dots, so a 40-character
					// title shows as 33 characters; the literal text null is shown as empty.
					if (map.get("Title").length() > 35) {
						title.setText(map.get("Title").substring(0,
								31) + "..");
					} else {
						if (map.get("Title").equals("null")) {
							title.setText("");
						} else {
							title.setText(map.get("Title"));
						}
					}
				}
				if (map.containsKey("Subtitle")) {
					// Same truncation for subtitles, with limits 37 and 33.
					if (map.get("Subtitle").length() > 37) {
						stitle.setText(map.get("Subtitle")
								.substring(0, 33) + "..");
					} else {
						if (map.get("Subtitle").equals("null")) {
							stitle.setText("");
						} else {
							stitle.setText(map.get("Subtitle"));
						}
					}
				}
				if (map.containsKey("Km")) {
					if (!map.get("Km").equals("")) {
						km.setText(map.get("Km").toString());
					} else {
						km.setText("");
					}
				}
				if (map.containsKey("Price")) {
					// Prices containing a percent sign are shown as they are; other non-empty
					// prices get the valuta setting prefixed, so a valuta of $ and a price of 10
					// show $10.
					if (!map.get("Price").equals("")
							&& !map.get("Price").equals("null")) {
						if (map.get("Price").contains("%")) {
							price.setText(map.get("Price")
									.toString());
							price.setTextColor(UserFunctions
									.getTintColor(getApplicationContext()));
						} else {
							price.setText(settings.getString(
									"valuta", "")
									+ map.get("Price").toString());
							price.setTextColor(UserFunctions
									.getTintColorInactive(getApplicationContext()));
						}
					} else {
						price.setText("");
					}
				}

				if (map.containsKey("Hasinfo")) {
					if (map.get("Hasinfo").equals("false")) {
						imageView.setVisibility(View.GONE);
					} else {
						imageView.setVisibility(View.VISIBLE);
					}
				}
				// Equal start and end times hide the time line; otherwise both are parsed as H:mm
				// and printed as start - end, so 09:30 and 17:00 show as 9:30 - 17:00. A parse
				// failure leaves the current time from new Date() in place of the unparsed values.
				if (map.get("Starttime").equals(
						map.get("Endtime"))) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
					SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm");
					Date date1 = new Date();
					Date date2 = new Date();
					try {
						date1 = inputFormat.parse(map.get(
								"Starttime").toString());
						date2 = inputFormat.parse(map.get(
								"Endtime").toString());
					} catch (ParseException e2) {
						e2.printStackTrace();
					}

					SimpleDateFormat outputFormat = new SimpleDateFormat(
							"H:mm");
					time.setText(outputFormat.format(date1) + " - "
							+ outputFormat.format(date2));
				}
				
				// listgradient 1 turns the row gradient horizontal; its two colors come from the
				// list row background settings.
				Orientation orient = Orientation.TOP_BOTTOM;
				if (settings.getString("listgradient", null)
						.equals("1")) {
					orient = Orientation.LEFT_RIGHT;
				}

				GradientDrawable shape = new GradientDrawable(orient, new int[] {
						UserFunctions
								.getListRowBackgroundColor(getApplicationContext()),
						UserFunctions
								.getListRowBackgroundColor1(getApplicationContext()) });
				if (settings.getString("listcorner", null).equals(
						"1")) {
					shape.setCornerRadius(10);
				}
				// The border color is a six-digit hex string; subtracting 16777216 (0x1000000)
				// fills the alpha byte, so FF0000 parses to 16711680 and becomes -65536, which is
				// 0xFFFF0000, opaque red. The header colors below use the same conversion.
				shape.setStroke(Integer.parseInt(settings.getString(
						"listborder", null)),
						Integer.parseInt(
								settings.getString(
										"listbordercolor", null),
								16) - 16777216);

				// A configured row image replaces the gradient entirely: it is loaded into the
				// background view at a fixed 65 dp height, and the shape with its border and
				// corners is not applied.
				if (!settings.getString("listrowimage", null)
						.equals("")) {
					ImageLoader mImageLoader = new ImageLoader(
							getApplicationContext());
					mImageLoader
							.DisplayImage(
									UserFunctions
											.getUrl(settings.getString(
													"listrowimage",
													null)), background);
					int height = Math.round(UserFunctions.dipToPixels(
							getApplicationContext(), 65));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							height);
					background.setLayoutParams(lp);
				} else {
					UserFunctions.setBg(resultView, shape);
				}

				// Default colors are set on every bind so a recycled view drops the inactive tint
				// of a previous row; inactive entries then override them.
				title.setTextColor(UserFunctions
						.getListTitlesColor(getApplicationContext()));
				km.setTextColor(UserFunctions
						.getListRestColor(getApplicationContext()));
				stitle.setTextColor(UserFunctions
						.getListSubTitlesColor(getApplicationContext()));
				time.setTextColor(UserFunctions
						.getListSubTitlesColor(getApplicationContext()));
				price.setTextColor(UserFunctions
						.getListRestColor(getApplicationContext()));

				if (map.containsKey("Active")) {
					if (map.get("Active").equals("false")) {
						title.setTextColor(UserFunctions
								.getTintColorInactive(getApplicationContext()));
						stitle.setTextColor(UserFunctions
								.getTintColorInactive(getApplicationContext()));
						time.setTextColor(UserFunctions
								.getTintColorInactive(getApplicationContext()));
						km.setTextColor(UserFunctions
								.getTintColorInactive(getApplicationContext()));
						price.setTextColor(UserFunctions
								.getTintColorInactive(getApplicationContext()));
					}
				}

				// Custom fonts are read from files under /sdcard/Fonts, and only when the file
				// exists, the stored name is longer than four characters and
				// UserFunctions.readFilePermission allows it; otherwise the layout's typeface
				// stays.
				if (!settings.getString("listtitlesfont", null)
						.equals("")) {
					File file = new File(
							"/sdcard/Fonts/"
									+ settings.getString(
											"listtitlesfont",
											null));
					if (file.exists()
							&& settings.getString(
									"listtitlesfont", null)
									.length() > 4
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface typeface = Typeface.createFromFile(file);
						title.setTypeface(typeface);
					}
				}
				if (!settings.getString("listsubtitlesfont", null)
						.equals("")) {
					File file = new File(
							"/sdcard/Fonts/"
									+ settings.getString(
											"listsubtitlesfont",
											null));
					if (file.exists()
							&& settings.getString(
									"listsubtitlesfont", null)
									.length() > 4
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface typeface = Typeface.createFromFile(file);
						stitle.setTypeface(typeface);
						time.setTypeface(typeface);
					}
				}
				if (!settings.getString("listrestfont", null)
						.equals("")) {
					File file = new File(
							"/sdcard/Fonts/"
									+ settings.getString(
											"listrestfont", null));
					if (file.exists()
							&& settings.getString("listrestfont",
									null).length() > 4
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface typeface = Typeface.createFromFile(file);
						km.setTypeface(typeface);
						price.setTypeface(typeface);
					}
				}
				// A size of zero or less keeps the layout's text size; the setting must still
				// parse as an integer.
				if (Integer.parseInt(settings.getString(
						"listtitlesfontsize", null)) > 0) {
					title.setTextSize(Integer.parseInt(settings.getString(
							"listtitlesfontsize", null)));
				}
				if (Integer.parseInt(settings.getString(
						"listsubtitlesfontsize", null)) > 0) {
					stitle.setTextSize(Integer.parseInt(settings.getString(
							"listsubtitlesfontsize", null)));
					time.setTextSize(Integer.parseInt(settings.getString(
							"listsubtitlesfontsize", null)));
				}
				if (Integer.parseInt(settings.getString(
						"listrestfontsize", null)) > 0) {
					km.setTextSize(Integer.parseInt(settings.getString(
							"listrestfontsize", null)));
					price.setTextSize(Integer.parseInt(settings.getString(
							"listrestfontsize", null)));
				}

				ImageView imageIcon = (ImageView) resultView.findViewById(R.id.imageIcon);
				// Iconurl must be present in every entry, since toString is called on it before
				// the empty check.
				String iconurl = map.get("Iconurl").toString();
				String fullUrl = UserFunctions.getUrl(iconurl);

				// With no icon URL, the icon is hidden so that it takes no space in the
				// row.
				if (iconurl == null || iconurl.equals("")) {
					imageIcon.setVisibility(View.GONE);
				} else {
					imageIcon.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(fullUrl, imageIcon);
					// The loaded icon is tinted with listiconcolor using SRC_ATOP, which recolors
					// its opaque pixels and keeps transparency.
					imageIcon.setColorFilter(UserFunctions.getColor(settings.getString(
							"listiconcolor", null)),android.graphics.PorterDuff.Mode.SRC_ATOP);
				}

				return resultView;
			}

			// Every section has a header; the two header view types alternate by section parity
			// but inflate the same layout.
			public boolean hasSectionHeaderView(int section) {
				return true;
			}

			public int getSectionHeaderViewTypeCount() {
				return 2;
			}

			public int getSectionHeaderItemViewType(int section) {
				return section % 2;
			}

			public View getSectionHeaderView(int section, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.layout_calendarlistheader, null);
				}
				
				TextView textLabel = (TextView) convertView
						.findViewById(R.id.headerText);

				// The section's day string is parsed back to a date; today shows the today string,
				// the fixed placeholder date checked below shows the every string, and other days
				// show abbreviated weekday, day and month in the default locale. If parsing fails,
				// the current date is kept and the header reads today.
				SimpleDateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date1 = new Date();
				try {
					date1 = inputFormat.parse(stringArrayList.get(section)
							.toString());
				} catch (ParseException e2) {
					e2.printStackTrace();
				}

				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String today = sdf.format(calendar.getTime());
				String other = new SimpleDateFormat("yyyy-MM-dd").format(date1);
				
				if (today.equals(other)) {
					textLabel.setText(getResources().getString(R.string.today));
				} else {
					if (other.equals("0001-01-01")) {
						textLabel.setText(getResources().getString(R.string.every));
					} else {
						textLabel.setText(new SimpleDateFormat("EEE dd MMM").format(date1));
					}
				}

				textLabel.setTextColor(Integer.parseInt(
						settings.getString(
								"listheadertitlescolor", null),
						16) - 16777216);

				if (!settings
						.getString("listheadertitlesfont", null)
						.equals("")) {
					File file = new File(
							"/sdcard/Fonts/"
									+ settings
											.getString(
													"listheadertitlesfont",
													null));
					if (file.exists()
							&& settings
									.getString(
											"listheadertitlesfont",
											null).length() > 4
							&& UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface typeface = Typeface.createFromFile(file);
						textLabel.setTypeface(typeface);
					}
				}
				if (Integer.parseInt(settings.getString(
						"listheadertitlesfontsize", null)) > 0) {
					textLabel.setTextSize(Integer.parseInt(settings.getString(
							"listheadertitlesfontsize", null)));
				}

				// Header background and text colors use the same hex minus 16777216 conversion,
				// which forces full opacity.
				convertView.setBackgroundColor(Integer.parseInt(
						settings.getString("listheader", null), 16)
						- 16777216);
				return convertView;
			}

			// Opens CompanyActivity for the tapped entry; pos is the one-based section number, so
			// the first day group sends 1.
			@Override
			public void onRowItemClick(AdapterView<?> parent, View view,
					int section, int row, long id) {
				super.onRowItemClick(parent, view, section, row, id);
				int pos = (Integer) sections.get(section).get(row);
				HashMap<String, String> map = searchList.get(pos);

				String retailerId = map.get("Id").toString();
				// Perform action on click
				Intent upAc = new Intent(getApplicationContext(), CompanyActivity.class);
				upAc.putExtra("companyid", retailerId);
				String position = ((section + 1) + "");
				upAc.putExtra("pos", position);
				upAc.putExtra("headcatid", headcatid);
				upAc.putExtra("catid", catid);
				upAc.putExtra("reserve", reserve);
				// Sponsored must be present in the tapped entry, since toString is called on it;
				// sponsored entries replace the forwarded title with the sponsor item string.
				if (map.get("Sponsored").toString().equals("true")) {
					upAc.putExtra("title", getResources().getString(R.string.sponsoritem));
				} else {
					upAc.putExtra("title", extras.getString("title"));
				}
				if (extras.containsKey("favitems")) {
					upAc.putExtra("favitems", extras.getString("favitems"));
				}
				// Firstdate is reformatted to dd-MM-yyyy; if it does not parse, the date extra is
				// left out and the activity still starts.
				SimpleDateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'hh:mm:ss");
				try {
					Date date = inputFormat.parse(map.get("Firstdate").toString());
					upAc.putExtra("date", new SimpleDateFormat("dd-MM-yyyy").format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				startActivity(upAc);
				overridePendingTransition(0, 0);
			}
		};
		
		list.setAdapter(adapter);
		list.setBackgroundColor(UserFunctions
				.getListBackgroundColor(getApplicationContext()));

		// Without the header bar, the list is pushed down by the screen height divided by
		// heightheader, so a 1920 px tall screen with heightheader 8 gets 240 px; heightheader
		// must be nonzero on this path.
		if (!showHeader) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point pt = new Point();
			display.getSize(pt);
			list.setPadding(0, pt.y / settings.getInt("heightheader", 0), 0, 0);
		}
		// The background image is fetched off the main thread and set on the list once loaded.
		if (!settings.getString("listbackgroundimage", null).equals("")) {
			new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
		}
		
		setContentView(list);
		user = db.getUserDetails();

		// The platform action bar title view is looked up by name; if the id or view is missing,
		// its color and font are left alone.
		int identifier = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (identifier > 0) {
			TextView actionBarTitle = (TextView) findViewById(identifier);
			if (actionBarTitle != null)
				actionBarTitle.setTextColor(UserFunctions.getHeaderTextColor(getApplicationContext()));
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
			if (actionBarTitle != null && settings.contains("headertextfont") && !settings.getString("headertextfont", null).equals("")) {
				File file = new File("/sdcard/Fonts/"
						+ settings.getString("headertextfont", null));
				if (file.exists() && settings.getString("headertextfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface typeface = Typeface.createFromFile(file);
					actionBarTitle.setTypeface(typeface);
				}
			}
			if (actionBarTitle != null && settings.contains("headertextfontsize") && Integer.parseInt(settings.getString("headertextfontsize", null)) > 0) {
				actionBarTitle.setTextSize(Integer.parseInt(settings.getString("headertextfontsize", null)));
			}
		}
		// Loading starts after the adapter and content view exist, since its result regroups and
		// notifies the adapter.
		new AttemptLoadList().execute();

		View rootView = this.findViewById(android.R.id.content).getRootView();
		UserFunctions.setBackButton(this.getApplicationContext(), rootView);

		showHeaderLogo();
	}

	/**
	 * Header paddings are percentages of screen width, top and bottom included: with width 1080
	 * and headerpaddingleft 5, (1080*5)/100 gives 54 px, using integer division before the double
	 * conversion. The logoheader image is then added over the content view at full width, with a
	 * top margin of headerpaddingtop minus 14.
	 */
	public void showHeaderLogo() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);

		double paddingLeft = ((pt.x * settings.getInt("headerpaddingleft", 0)) / 100);
		double paddingTop = ((pt.x  * settings.getInt("headerpaddingtop", 0)) / 100);
		double paddingRight = ((pt.x  * settings.getInt("headerpaddingright", 0)) / 100);
		double paddingBottom = ((pt.x  * settings.getInt("headerpaddingbottom", 0)) / 100);
		ImageView titleImageView = (ImageView) findViewById(android.R.id.home);
		titleImageView.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

		rootView = (ViewGroup) this.findViewById(android.R.id.content);
		logoView = new ImageView(this);
		String url = settings.getString(
				"logoheader", null);
		width = pt.x;
		height = pt.y;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		params.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

		logoView.setAdjustViewBounds(true);
		logoView.setScaleType(ScaleType.CENTER_CROP);
		logoView.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader mImageLoader = new ImageLoader(getApplicationContext());
		mImageLoader.DisplayImage(url, logoView);
		logoView.setLayoutParams(params);

		rootView.addView(logoView);
	}

	/**
	 * Styles the titlebelow view from the showtitlebelow settings when showTitleBelow is true and
	 * hides it otherwise; a font size of zero or less also hides it, though the later steps still
	 * run.
	 */
	public void showTitleBelow() {
		TextView titleBelow = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow) {
			if (!settings.getString("showtitlebelowfont", null).equals("")) {
				File file = new File("/sdcard/Fonts/"
						+ settings.getString("showtitlebelowfont", null));
				if (file.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface typeface = Typeface.createFromFile(file);
					titleBelow.setTypeface(typeface);
				}
			}
			if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
				titleBelow.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
			} else {
				titleBelow.setVisibility(View.GONE);
			}
			titleBelow.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

			Orientation orient = Orientation.TOP_BOTTOM;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				orient = Orientation.LEFT_RIGHT;
			}
			GradientDrawable shape = new GradientDrawable(
					orient,
					new int[] {
							Integer.parseInt(
									settings.getString(
											"showtitlebelowback",
											null), 16) - 16777216,
							Integer.parseInt(
									settings.getString(
											"showtitlebelowback1",
											null), 16) - 16777216 });
			// The stored value 00000000 would otherwise become opaque black, since 0 minus
			// 16777216 is 0xFF000000, so it is mapped to a fully transparent gradient instead.
			if (settings.getString("showtitlebelowback", null) != null
					&& settings.getString("showtitlebelowback",
							null).equals("00000000")) {
				shape = new GradientDrawable(orient,
						new int[] { 0x00000000, 0x00000000 });
			}
			if (settings.getString("showtitlebelowcorner",
					null).equals("1")) {
				shape.setCornerRadius(10);
			}

			shape.setStroke(
					Integer.parseInt(settings.getString(
							"showtitlebelowborder", null)),
					Integer.parseInt(
							settings.getString(
									"showtitlebelowbordercolor",
									null), 16) - 16777216);
			// Alignment 0, 1 and 2 give left, center and right; any other value keeps the view's
			// gravity.
			if (Integer
					.parseInt(settings.getString(
							"showtitlebelowalignment", null)) == 0) {
				titleBelow.setGravity(Gravity.LEFT);
			}
			if (Integer
					.parseInt(settings.getString(
							"showtitlebelowalignment", null)) == 1) {
				titleBelow.setGravity(Gravity.CENTER);
			}
			if (Integer
					.parseInt(settings.getString(
							"showtitlebelowalignment", null)) == 2) {
				titleBelow.setGravity(Gravity.RIGHT);
			}

			// Side margins are 10 dp plus submenumarginleftright, converted to pixels; top and
			// bottom use a fixed 20 dp.
			int leftRight = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int leftRight1 = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(),
					10 + settings.getInt("submenumarginleftright", 0)));
			int topBottom = Math.round(UserFunctions
					.dipToPixels(getApplicationContext(), 20));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(leftRight, topBottom, leftRight1,
					topBottom);

			titleBelow.setLayoutParams(params);
			UserFunctions.setBg(titleBelow, shape);

			titleBelow.setText(title);
			titleBelow.setVisibility(View.VISIBLE);
		} else {
			titleBelow.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the entry list in the background while a non-cancelable progress dialog covers the
	 * screen; loaded stays null unless a response with an ErrorCode arrives.
	 */
	class AttemptLoadList extends AsyncTask<String, String, String> {
		boolean	failure	= false;
		ArrayList<HashMap<String, String>>	loaded	= null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListCalendarActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// The user's companyid selects the parc record whose areaid and id are sent; the
			// user's lang and username must also be set, since toString is called on them.
			HashMap<String, String> user = db.getUserDetails();
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("areaid", parc.get("areaid").toString()));
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
				params.add(new BasicNameValuePair("longi", longitude));
				params.add(new BasicNameValuePair("lati", latitude));
				params.add(new BasicNameValuePair("accu", accuracy));
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("own", own));

				Log.d("TEST", "7");
				// Sent as GET; a null result means no usable response and leads to the server or
				// connection toast.
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
				if (json != null) {
					String errorCode = json.getString("ErrorCode");
					// A nonzero ErrorCode still yields an empty loaded list, which onPostExecute
					// uses to clear what is shown.
					loaded = new ArrayList<HashMap<String, String>>();
					if (errorCode.equals("0")) {
						JSONArray itemArray = json.getJSONArray("CompanyList");

						Log.d("TEST", "8a");
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject company = itemArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map = UserFunctions.putCompany(map, company);

							loaded.add(map);
						}
						Log.d("TEST", "8b");
						// refreshItems only posts an adapter notification; the regrouping of the
						// new data happens in onPostExecute.
						if (loaded.size() != 1) {
							refreshItems();
						}
					}
					return errorCode;
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON errors report ERR1000; loaded keeps whatever was built so far, or stays
				// null if reading ErrorCode failed.
				return "ERR1000";
			}

		}

		protected void onPostExecute(String errorCode) {
			pDialog.dismiss();
			// Both lists take the fresh entries, so any active search text stops filtering the
			// shown list until the query changes again.
			if (loaded != null) {
				itemsList.clear();
				searchList.clear();
				itemsList.addAll(loaded);
				searchList.addAll(loaded);
				setnewitems();
			}
			// Nonzero codes, ERR1000 included, are shown through Errors.getError; a zero code with
			// no entries shows the no-items message.
			if (errorCode != null) {
				if (!errorCode.equals("0")) {
					Context ctx = getApplicationContext();
					String msg = Errors.getError(errorCode, ctx);
					Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast.show();
				} else {
					if (errorCode.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					} else {
						if (itemsList.size() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
						} else {
							setnewitems();
						}
					}
				}
			} else {
				// A null code means the request gave no JSON; isOnline decides whether the server
				// or the missing connection is reported.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, 150);
					toast.show();
				}
			}
		}
	}

	/**
	 * Can be called from the background loader because it only posts myRunnable to the main-thread
	 * handler.
	 */
	public void refreshItems() {
		myHandler.post(myRunnable);
	}

	@Override
	public void onResume() {
		if (add) {
			add = false;
			new AttemptLoadList().execute();
		}
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// A headcatid of 57 chooses the search menu, any other value or null the searchlist menu;
		// both must contain the search item, since its action view is used unconditionally.
		if (this.headcatid != null && this.headcatid.equals("57")) {
			getMenuInflater().inflate(R.menu.search, menu);
		} else {
			getMenuInflater().inflate(R.menu.searchlist, menu);
		}
		MenuItem searchItem = menu.findItem(R.id.search);
		mSearchView = (SearchView) searchItem.getActionView();
		setupSearchView(searchItem);
		// Menu icons are tinted with the header icon color, passing 204 as the colorizer's last
		// argument.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Closing and opening screens here all use overridePendingTransition(0, 0), so transitions
		// are instant.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.add:
			Intent addAc = new Intent(getApplicationContext(), AddCompanyActivity.class);
			addAc.putExtra("catid", this.catid);
			// The type extra is 2 for headcatid 57 and 1 otherwise; the event screen also gets the
			// category title as catname.
			if (this.headcatid != null && this.headcatid.equals("57")) {
				addAc.putExtra("type", "2");
			} else {
				addAc.putExtra("type", "1");
			}
			startActivity(addAc);
			overridePendingTransition(0, 0);
			break;
		case R.id.action_event:
			Intent addAc1 = new Intent(getApplicationContext(), AddEventActivity.class);
			addAc1.putExtra("catid", this.catid);
			addAc1.putExtra("catname", this.title);
			if (this.headcatid != null && this.headcatid.equals("57")) {
				addAc1.putExtra("type", "2");
			} else {
				addAc1.putExtra("type", "1");
			}
			startActivity(addAc1);
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Since isAlwaysExpanded returns false, the search item collapses into the action bar when
	 * idle; the bar icon is replaced by a transparent drawable.
	 */
	private void setupSearchView(MenuItem searchItem) {
		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		mSearchView.setOnQueryTextListener(this);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	/**
	 * Fewer than two characters shows all entries; longer text keeps entries whose Title contains
	 * it, ignoring case, so pi matches Pizza Roma. The list is regrouped each time, and returning
	 * false leaves the search view's default handling in place.
	 */
	public boolean onQueryTextChange(String newText) {
		searchList.clear();
		if (newText.length() > 1) {
			for (int i = 0; i < itemsList.size(); i++) {
				String itemTitle = itemsList.get(i).get("Title");
				if (itemTitle.toLowerCase().contains(newText.toLowerCase())) {
					searchList.add(itemsList.get(i));
				}
			}
		} else {
			for (int i = 0; i < itemsList.size(); i++) {
				searchList.add(itemsList.get(i));
			}
		}
		setnewitems();
		return false;
	}
	
	/**
	 * Groups searchList into sections by the day of Firstdate. currentDay starts 140 days ahead,
	 * so the first item normally opens a new group, and each change of day between neighbours
	 * opens another: days A, A, B give headers [A, B] and groups [[0, 1], [2]]. Grouping follows
	 * list order, so a day that reappears later opens another section, and entries whose Firstdate
	 * fails to parse get no row.
	 */
	public void setnewitems() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 140);		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDay = sdf.format(calendar.getTime());
		stringArrayList.clear();
		sections.clear();
		
		ArrayList temp = new ArrayList();
		for (int i = 0; i<searchList.size(); i++) {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
			Date date1;
			try {
				date1 = inputFormat.parse(searchList.get(i).get("Firstdate").toString());
				String comingDay = new SimpleDateFormat("yyyy-MM-dd").format(date1);
				if (!currentDay.equals(comingDay)) {
					// The empty group that exists before the first entry is dropped rather than
					// added, keeping sections aligned with the header list.
					if (i != 0) {
					sections.add(temp);
					}
					temp = new ArrayList();
					temp.add(i);
					stringArrayList.add(comingDay);
					currentDay = comingDay;
				} else {
					temp.add(i);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The last open group is added after the loop; with an empty searchList this is an empty
		// group with no header.
		sections.add(temp);
        		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Filtering already happens on each keystroke, so submitting only refreshes; returning true
	 * marks the submit as handled.
	 */
	public boolean onQueryTextSubmit(String query) {
		adapter.notifyDataSetChanged();
		return true;
	}
	
	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * Downloads a drawable from a URL off the main thread and sets it as the list background; a
	 * fetch or read failure yields null, which clears the background.
	 */
	private class LoadBackground extends AsyncTask<String, Void, Drawable> {

		private String imageUrl, imageName;

		public LoadBackground(String imageUrl, String imageName) {
			this.imageUrl = imageUrl;
			this.imageName = imageName;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Drawable doInBackground(String... arg0) {
			try {
				// The fetched content object is used as an InputStream and is closed in finally
				// whether or not decoding succeeds.
				InputStream is = (InputStream) this.fetch(this.imageUrl);
				try {
					return Drawable.createFromStream(is, this.imageName);
				} finally {
					UserFunctions.closeStream(is);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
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
			// Checks that the list exists before applying; a null result removes any background
			// the list had.
			if (list != null) {
				list.setBackgroundDrawable(result);
			}
		}

	}
}
