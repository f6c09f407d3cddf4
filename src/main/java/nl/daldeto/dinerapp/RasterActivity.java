/*
 * Shows a grid of available time slots for one venue and date, and lets the user pick one or more
 * free cells to book. Start-up runs in a fixed chain: onCreate reads the start intent,
 * AttemptLoadCompany fetches the company, setupView runs on success, and AttemptAvailability then
 * fetches the cells for the grid. Each availability reply fills the shared items list and layout
 * fields, and refreshItems rebuilds the grid from them. Picked cells are stored in the static
 * ListActivity.searchList2 and ListActivity.listselection lists, and nextItem passes the first
 * pick on to InteractionActivity.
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
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCustomMembersAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in plain fields that the AsyncTask callbacks write and the UI methods
 * read, so the order in which those methods run matters.
 */
public class RasterActivity extends Activity {
	ListCustomMembersAdapter adapter;
	ViewGroup rootLayout;
	ImageView logoView;
	String info = "";
	/**
	 * Both flags are reloaded from the SETTINGS preferences, in setGeneral and in setupView,
	 * before any code reads them.
	 */
	Boolean showHeader = true, showTitleBelow = true;
    SharedPreferences settings;
	 
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * A single parser instance is shared by both network tasks.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * Holds one map per grid cell in the order the server sends them. AttemptAvailability refills
	 * it, and refreshItems walks it row by row, numcolumns cells at a time.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created while the activity is built on the main thread, so anything posted to it runs on the
	 * UI thread.
	 */
	final Handler myHandler = new Handler();

 
    // webservice urls
    private static String LIST_URL = UserFunctions.getWebserviceUrl("GetAvailability");
    /**
     * Fetched once per screen, from AttemptLoadCompany, to load company details before the grid is
     * requested.
     */
    String COMPANY_URL = UserFunctions.getWebserviceUrl("GetMyRent");

	/**
	 * The own-position values come from the Location preferences and are only forwarded as request
	 * parameters.
	 */
	String longiown = "";
	String latiown = "";
	String longi = "";
	String lati = "";
	String accuracy = "";
    /**
     * compid comes from the companyid extra and is sent as id to the company call and as
     * reservationid to the availability call.
     */
    String catid, title, compid = "0";
    /**
     * Taken from the ObjectMenId entry of the item extra and sent as parentid with every
     * availability request.
     */
    String parentid = "0";
    /**
     * All three are set from AvailabilitySettings in each successful availability reply. Both
     * widths are already converted from dp to pixels.
     */
    int numcolumns, widthcolumn, widthfirstcolumn;
    Bundle extras;
	/**
	 * Static, so the last company loaded stays after this activity closes. It is replaced on each
	 * successful company call.
	 */
	static HashMap companyHash = new HashMap();
	int count = 0;
    int headerHeight, screenWidth, screenHeight;
    /**
     * scrollstart is the date label shown after each load. scrollstartid is sent back as the date
     * parameter, so prev and next move relative to the last reply.
     */
    String scrollstart = "";
    String scrollstartid = "";
	/**
	 * 0 for the first load, 1 for prev and 2 for next. It is sent as is and never reset, so a
	 * later reload repeats the last direction.
	 */
	int scrolldirection = 0;
    public ImageLoaderColor imageLoader;
	/**
	 * These are static and stay null until the first successful availability reply, so clickRaster
	 * and refreshItems depend on that reply having arrived.
	 */
	static Boolean addmembers, selectmore, endtime; // tijd vs begintijd weergeven
	int maxmembers;
	String guestprice;
    HashMap<String, String> user, item;
    DatabaseHandler db;
    
	final Handler myHandler2 = new Handler();

    /**
     * Set from AvailabilitySettings. refreshItems shows it in an alert unless it is empty or the
     * literal text "null".
     */
    String message = "";
	/**
	 * Notifies the adapter and then resizes the list to the new number of picks. The null check
	 * covers posts made before setupView has created the adapter.
	 */
	final Runnable myRunnable2 = new Runnable()
	{
		public void run()
		{
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				setupList();
			}
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setGeneral must come before setContentView, because requestFeature only works before
        // content is set. It also loads settings, which setBackground reads next.
        super.onCreate(savedInstanceState);
        setGeneral();
        setContentView(R.layout.activity_raster);
        setBackground();

		// getString with a null default leaves these fields null when no location was stored, and
		// they are then sent to the server as null values.
		SharedPreferences location = getSharedPreferences("Location", 0);
		latiown = location.getString("Lati", null);
		longiown = location.getString("Longi", null);
		accuracy = location.getString("Accu", null);
        extras = getIntent().getExtras();

        Intent i = getIntent();
        // The item extra must be present and hold ObjectMenId; otherwise the next line throws and
        // the screen does not open.
        item = (HashMap) i.getSerializableExtra("item");
        parentid = item.get("ObjectMenId").toString();

        compid = extras.get("companyid").toString();
        imageLoader = new ImageLoaderColor(getApplicationContext());

        dateselect = (TextView) findViewById(R.id.date);
        // The date shown first is today in dd-MM-yyyy form, for example 05-03-2024. The same
        // string is later passed on as the date extra.
        Date date = new Date();
        SimpleDateFormat f1 = new SimpleDateFormat("dd-MM-yyyy",
                Locale.getDefault());
        this.date = f1.format(date);

        dateselect.setText(this.date);
        // The company load comes first. Its onPostExecute calls setupView only when ErrorCode is
        // "0", and the grid is never requested without that success.
        new AttemptLoadCompany().execute();
    }

	String date;
    
	/**
	 * Runs only after a successful company load. It starts the availability request, styles the
	 * title and buttons, and binds the picks list to its adapter. list was assigned earlier in
	 * setBackground, which this relies on.
	 */
	public void setupView() {
		// With this flag set, the action bar title is cleared and the same text is drawn by
		// showTitleBelow instead.
		showTitleBelow = settings.getBoolean(
				"showgeneraltitlebelow", false);
        title = getResources().getString(R.string.availablefreetables);

        scroll = (ScrollView) findViewById(R.id.scroll);

		if (!showTitleBelow) {
           setTitle(title);
		} else {
			setTitle("");
		}


        // This starts in the background straight away, while the rest of this method keeps
        // configuring views on the UI thread. refreshItems only runs after the reply arrives.
        new AttemptAvailability().execute();

		showTitleBelow();



        Button prev = (Button) findViewById(R.id.prev);
        Button next = (Button) findViewById(R.id.next);

        UserFunctions.styleButton(prev, getApplicationContext());
        UserFunctions.styleButton(next, getApplicationContext());

        LinearLayout dates = (LinearLayout) findViewById(R.id.dates);

            dates.setVisibility(View.VISIBLE);

        hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
        hscroll.setVisibility(View.VISIBLE);

        scroll2 = (ScrollView) findViewById(R.id.scroll2);
        scroll2.setVisibility(View.VISIBLE);


        // Touching the outer scroll view tells the parent of scroll2 that it may intercept again,
        // so the page scrolls normally outside the grid.
        scroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scroll2.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // A touch inside the inner grid scroll stops its parent from intercepting, so vertical
        // drags scroll the grid instead of the whole page.
        scroll2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        nextbtn = (Button) findViewById(R.id.nextstep);
        nextbtn.setText(getResources().getString(R.string.next));
        UserFunctions.styleButton(nextbtn, getApplicationContext());


       // Mode 2 of the adapter is fed the static searchList2, so the same picks list is shared
       // with ListActivity. addItem and deleteAdmin change it and then call refreshItemsList.
       adapter = new ListCustomMembersAdapter(
                this,
                ListActivity.searchList2,
                getApplicationContext(), 2
        );

        list.setAdapter(adapter);

	}

    /**
     * With showheader off, the action bar overlays the content and gets a fully transparent
     * background (ARGB 00000000), so the layout draws under it. setBackground then pads the
     * content down by headerHeight to make room.
     */
    public void setGeneral() {
        settings = getSharedPreferences("SETTINGS", 0);
        showHeader = settings.getBoolean("showheader", false);
        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#00000000")));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);


        // The database handler is created here so both network tasks can read user details from
        // it.
        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.ShowBanner(getApplicationContext(), this);
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }

	LinearLayout back;
	ScrollView scroll, scroll2;
    HorizontalScrollView hscroll;
    Button nextbtn;
    TextView dateselect;

    /**
     * Sets page and list backgrounds from settings and starts background-image downloads. It also
     * assigns list, which setupView and setupList need later.
     */
    public void setBackground() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.setBackgroundColor(UserFunctions
                .getBackgroundColor(getApplicationContext()));


        back = (LinearLayout) findViewById(R.id.back);
        // This preference must exist: with a null default, a missing key would throw on equals. An
        // empty string means no image, so the solid color stays.
        if (!settings.getString(
                "generalbackgroundimage", null).equals("")) {
            scrollView.setBackgroundColor(getResources()
                    .getColor(R.color.trans));
            // SET BACKGROUND
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (!showHeader) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int heightscreen = size.y;
            // heightheader is a divisor of the screen height. For example, a 1920 px screen with
            // heightheader 8 gives a 240 px top padding.
            headerHeight = (heightscreen / settings.getInt(
                    "heightheader", 0));
            scrollView.setPadding(0, headerHeight, 0, 0);
        }

        if (!settings.getString("textbackgroundcolor", null)
                .equals("")) {
            LinearLayout subscreen = (LinearLayout) findViewById(R.id.subscreen);
            subscreen.setBackgroundColor(UserFunctions.getColor(settings
                    .getString("textbackgroundcolor", null)));
        }

        list = (ListView) findViewById(R.id.listView);
        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        // When a list image is set, both list and page are made transparent so the downloaded
        // drawable shows behind the list.
        if (!settings.getString(
                "listbackgroundimage", null).equals("")) {

            list.setBackgroundColor(getResources().getColor(R.color.trans));
            scrollView.setBackgroundColor(getResources().getColor(R.color.trans));

            new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
        }

        showHeaderLogo();
    }
    ListView list;
    /**
     * Pads the action bar home icon by percentages of the screen width, then adds a full-width
     * logo image to the layout with id list.
     */
    public void showHeaderLogo() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each padding is a percent of the screen width, the top and bottom ones too. For example,
        // a width of 1080 with headerpaddingleft 5 gives 1080 * 5 / 100 = 54 px.
        int paddingleft = (size.x)
                * (settings.getInt("headerpaddingleft",
                0)) / 100;
        int paddingtop = (size.x)
                * (settings.getInt("headerpaddingtop",
                0)) / 100;
        int paddingright = (size.x)
                * (settings.getInt(
                "headerpaddingright", 0)) / 100;
        int paddingbottom = (size.x)
                * (settings.getInt(
                "headerpaddingbottom", 0)) / 100;

        ImageView imageView = (ImageView) findViewById(android.R.id.home);
        imageView.setPadding(paddingleft, paddingtop,
                paddingright, paddingbottom);
        rootLayout = (ViewGroup) findViewById(R.id.list);
        logoView = new ImageView(this);

        String imageUrl = settings.getString("logoheader",
                null);
          // The stored screen size is kept in fields but not read again in this class.
          screenWidth = size.x;
          screenHeight = size.y;

        android.widget.RelativeLayout.LayoutParams layout = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layout.leftMargin = 0;
        // The logo's top margin is the raw headerpaddingtop value minus 14. It is not scaled the
        // way the icon padding above is.
        layout.topMargin = (settings.getInt(
                "headerpaddingtop", 0) - 14);


        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setBackgroundColor(UserFunctions.getColor(null));

        new ImageLoader(getApplicationContext()).DisplayImage(
                imageUrl, logoView);

        // Adds the view to the layout
        logoView.setLayoutParams(layout);

        rootLayout.addView(logoView);
    }



    /**
     * Styles the title text view under the action bar from showtitlebelow preferences when
     * showTitleBelow is set, and hides it otherwise. Every string preference read here must exist,
     * because equals and parseInt are called on the results.
     */
    public void showTitleBelow() {
		final TextView tv = (TextView) findViewById(R.id.titlebelow);


		if (showTitleBelow) {
            if (!settings.getString(
                    "showtitlebelowfont", null).equals("")) {
                final File font = new File("/sdcard/Fonts/"
                        + settings.getString(
                        "showtitlebelowfont", null));

                // A font is applied only if the file exists under /sdcard/Fonts, its name is
                // longer than four characters, and read permission is granted.
                if (font.exists()
                        && settings
                        .getString("showtitlebelowfont",
                                null).length() > 4) {
                    if (UserFunctions.readFilePermission(getApplicationContext())) {
                        tv.setTypeface(Typeface.createFromFile(font));
                    }

                }
            }

            // A size of zero or less hides the title. The check is repeated at the end so that a
            // positive size makes it visible again.
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowfontsize", null)) > 0) {
                tv.setTextSize(Integer.parseInt(settings.getString(
                        "showtitlebelowfontsize", null)));
            } else {
                tv.setVisibility(View.GONE);
            }
            tv.setTextColor(UserFunctions.getColor(settings
                    .getString("showtitlebelowcolor", null)));
            Orientation gradient = Orientation.TOP_BOTTOM;
            if (settings.getString(
                    "showtitlebelowgradient", null)
                    .equals("1")) {
                gradient = Orientation.LEFT_RIGHT;
            }
            int[] colors = new int[2];
            // Subtracting 16777216 (0x1000000) from a six-digit hex value gives an opaque ARGB
            // color. For example, "FF0000" parses to 16711680, and the result is -65536, which is
            // 0xFFFF0000, opaque red.
            colors[0] = Integer.parseInt(settings.getString(
                    "showtitlebelowback", null), 16) - 16777216;
            colors[1] = Integer.parseInt(settings.getString(
                    "showtitlebelowback1", null), 16) - 16777216;
            GradientDrawable borderDrawable = new GradientDrawable(
                    gradient, colors);
            // "00000000" would parse to 0 and become opaque black after the subtraction above, so
            // this case is replaced with a fully transparent gradient.
            if (settings.getString("showtitlebelowback",
                    null) != null
                    && settings.getString(
                    "showtitlebelowback", null).equals(
                    "00000000")) {
                borderDrawable = new GradientDrawable(gradient,
                        new int[]{0, 0});
            }
            if (settings.getString(
                    "showtitlebelowcorner", null).equals(
                    "1")) {
                borderDrawable.setCornerRadius(10);
            }
            // The border width is parsed as a plain integer, and its color uses the same
            // hex-to-opaque rule as the background.
            borderDrawable.setStroke(Integer.parseInt(settings
                            .getString("showtitlebelowborder",
                                    null)),
                    Integer.parseInt(settings.getString(
                            "showtitlebelowbordercolor", null),
                            16) - 16777216);

            // Alignment codes are 0 for left, 1 for center and 2 for right. Any other value keeps
            // the view's default gravity.
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 0) {
                tv.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 1) {
                tv.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString(
                    "showtitlebelowalignment", null)) == 2) {
                tv.setGravity(Gravity.RIGHT);
            }



			// The left and right margins are 10 dp plus the submenumarginleftright preference. The
			// top and bottom margins are a fixed 20 dp.
			int left = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 10 + settings.getInt(
                            "submenumarginleftright", 0)));
			int right = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 10 + settings.getInt(
                            "submenumarginleftright", 0)));
			int top = Math.round(UserFunctions.dipToPixels(
					getApplicationContext(), 20));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			lp.setMargins(left, top, right,
					top);
			tv.setLayoutParams(lp);

            UserFunctions.setBg(tv, borderDrawable);
			tv.setText(title);

            if (Integer.parseInt(settings.getString(
                    "showtitlebelowfontsize", null)) > 0) {
                tv.setVisibility(View.VISIBLE);
            }
		} else {
			tv.setVisibility(View.GONE);
		}
	}


    /**
     * Asks the server for the previous range. The server reads direction 1 together with the
     * scrollstartid of the last reply.
     */
    public void prev(View view) {
        scrolldirection = 1;
        new AttemptAvailability().execute();
    }

    /**
     * Same as prev, but with direction 2, so the server moves forward from scrollstartid.
     */
    public void next(View view) {
        scrolldirection = 2;
        new AttemptAvailability().execute();
    }
    public void changeday() {
        refreshItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismissing a dialog that is still showing before the activity is destroyed keeps its window
     * from leaking.
     */
    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tints the menu icons with the configured header icon color. The last argument is passed
		// unchanged to MenuColorizer.
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation just closes this screen, and the zero animations make the switch
			// instant.
			finish();
            overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Rebuilds the whole grid from items after each availability reply. It also resizes the scroll
     * containers and sets up the next button. It reads numcolumns, the widths, selectmore and
     * message from that same reply.
     */
    public void refreshItems() {

        // The server message is shown in a plain alert whose OK button only closes it.
        if (!message.equals("") && !message.equals("null")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    RasterActivity.this);

            alertDialogBuilder.setTitle(getResources().getString(R.string.info));

            alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            return;
                        }
                    })
            ;
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog alertDialog = alertDialogBuilder.show();
        }

        // The date label now shows the server's ScrollStart text instead of today's date.
        dateselect.setText(scrollstart);


        LinearLayout linear = (LinearLayout) findViewById(R.id.lin2);
        linear.removeAllViews();
        linear.setOrientation(LinearLayout.VERTICAL);
        int ncols = numcolumns;
        int hdir = 0;
        count = 0;
        int rows = 0;
        LinearLayout ll2;
        // hdir is 0 on entry and is set to 1 straight away, so j always advances by ncols. With 12
        // items and ncols 4, j takes the values 0, 4 and 8. The cells themselves are read through
        // the separate running index count, so the list length is expected to be a multiple of
        // ncols.
        for (int j = 0; j < items.size(); j = j + ncols - 1 + hdir) {
            hdir = 1;
            int wcol = widthcolumn;
            ll2 = new LinearLayout(this);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setBackgroundColor(Color.BLACK);
            // Only the first cell of each row uses widthfirstcolumn. After one cell is built,
            // wcolstart switches to widthcolumn for the rest of the row.
            int wcolstart = widthfirstcolumn;
            for (int i = 0; i < ncols; i++) {
                final HashMap item = items.get(count);

                // ROW HEADER
                if (item.get("RowHeader").toString().equals("true")) {
                    TextView tvDay1 = new TextView(RasterActivity.this);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            (int) UserFunctions.dipToPixels(
                                    getApplicationContext(), 30));

                    params1.setMargins(2, 0, 2, 2);

                    tvDay1.setLayoutParams(params1);
                    tvDay1.setText(item.get("Name").toString());
                    if (!item.get("Font").toString().equals("")) {
                        final File font = new File(
                                "/sdcard/Fonts/" + item.get("Font").toString());

                        if (font.exists()
                                && item.get("Font").toString().length() > 4) {
                            if (UserFunctions.readFilePermission(getApplicationContext())) {

                                tvDay1.setTypeface(Typeface.createFromFile(font));
                            }

                        }
                    }
                    if (Integer.parseInt(item.get("FontSize").toString()) > 0) {
                        tvDay1.setTextSize(Integer.parseInt(item.get("FontSize").toString()));
                    } else {
                        tvDay1.setVisibility(View.GONE);
                    }
                    tvDay1.setTextColor(UserFunctions.getColor(item.get("FontColor").toString()));
                    tvDay1.setPadding((int) UserFunctions.dipToPixels(
                            getApplicationContext(), 10), 0, 0, 0);
                    tvDay1.setBackgroundColor(UserFunctions.getColor(item.get("BackgroundColor").toString()));

                    ImageView iv = new ImageView(RasterActivity.this);
                    // When a cell has an image, the loaded image replaces the text view. Otherwise
                    // the image view is hidden, so each slot shows one of the two.
                    if (!item.get("Image").toString().equals("")) {
                        imageLoader.DisplayImage(
                                item.get("Image").toString(),
                                iv, "");
                        tvDay1.setVisibility(View.GONE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }

                    tvDay1.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.LEFT);


                    // Every label row counts as a row, so the height calculation below includes
                    // it.
                    rows++;
                    ll2.addView(tvDay1);
                    iv.setLayoutParams(params1);
                    ll2.addView(iv);

                    linear.addView(ll2);

                    ll2 = new LinearLayout(this);
                    ll2.setOrientation(LinearLayout.HORIZONTAL);
                    ll2.setBackgroundColor(Color.BLACK);
                }

                // ITEM CELL
                TextView tv = new TextView(RasterActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        wcolstart,
                        (int) UserFunctions.dipToPixels(
                                getApplicationContext(), 30));
                wcolstart = wcol;

                params.setMargins(2, 2, 2, 2);

                tv.setLayoutParams(params);

                // Cells flagged Row get a -15 px top margin, which pulls them up against the row
                // above.
                if (item.get("Row").toString().equals("true")) {
                    params.setMargins(2, -15, 2, 2);
                    tv.setLayoutParams(params);
                }

                if (item.get("RowHeader").toString().equals("true")) {
                    tv.setText("");
                } else {
                    tv.setText(item.get("Name").toString());
                }

                if (!item.get("Font").toString().equals("")) {
                    final File font = new File(
                            "/sdcard/Fonts/" + item.get("Font").toString());

                    if (font.exists()
                            && item.get("Font").toString().length() > 4) {
                        if (UserFunctions.readFilePermission(getApplicationContext())) {
                            tv.setTypeface(Typeface.createFromFile(font));
                        }
                    }
                }
                if (Integer.parseInt(item.get("FontSize").toString()) > 0) {
                    tv.setTextSize(Integer.parseInt(item.get("FontSize").toString()));
                } else {
                    tv.setVisibility(View.GONE);
                }
                // Only cells whose Header is the text "false" react to taps. A tap also stops the
                // outer scroll from intercepting, so the click reaches the cell.
                if (item.get("Header").toString().equals("false")) {
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickRaster(item);
                        }
                    });
                    tv.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            scroll.requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                }
                tv.setTextColor(UserFunctions.getColor(item.get("FontColor").toString()));
                tv.setBackgroundColor(UserFunctions.getColor(item.get("BackgroundColor").toString()));

                ImageView iv = new ImageView(RasterActivity.this);
                if (!item.get("Image").toString().equals("")) {
                    imageLoader.DisplayImage(
                            item.get("Image").toString(), iv, "");
                    tv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.GONE);
                }

                tv.setGravity(Gravity.CENTER);

                ll2.addView(tv);
                iv.setLayoutParams(params);
                ll2.addView(iv);
                count++;
            }
            linear.addView(ll2);
            rows++;

        }

        int dheight = (int) UserFunctions.heightscreen(getApplicationContext());
        int location[] = new int[2];
        hscroll.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];
        // Every row is estimated at 32 dp: 30 dp of height plus the 2 dp margins. The result is
        // capped to the screen space below the grid, leaving 120 dp spare when selectmore is on
        // and the next button takes space, and 20 dp otherwise.
        int height = rows * (int) UserFunctions.dipToPixels(
                getApplicationContext(), 32);
        if (height > dheight - y - (int) UserFunctions.dipToPixels(
                getApplicationContext(), 20))
            height = dheight - y
                    - (int) (selectmore ? UserFunctions.dipToPixels(
                    getApplicationContext(), 120) : UserFunctions
                    .dipToPixels(getApplicationContext(), 20));

        // The current width is reused and only the height changes. The widths are read after
        // layout, so they are 0 if this runs before the first layout pass.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                hscroll.getWidth(), height);
        hscroll.setLayoutParams(params2);
        hscroll.setBackgroundColor(0);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
                scroll2.getWidth(), height);
        scroll2.setLayoutParams(params3);
        scroll2.setBackgroundColor(0);

        // The next button appears only in multi-select mode and when there is something to show. A
        // tap with nothing picked shows a hint instead of moving on.
        if (selectmore
                && (items.size() > 0
                || ListActivity.searchList2.size() > 0)) {
            nextbtn.setVisibility(View.VISIBLE);
            nextbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ListActivity.listselection.size() == 0) {
                        Toast toast = Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.selectreservation),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.TOP, 0, 150);
                        toast.show();
                    } else {
                        nextItem();
                    }
                }
            });
        } else {
            nextbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a tap on a free cell one of three ways. With addmembers it opens the members screen,
     * with selectmore it adds the cell to the picks, and otherwise it replaces the single pick and
     * moves on at once. The selection is cleared before the header and free checks, so in
     * single-select mode even a tap on a taken cell clears the previous pick.
     */
    public void clickRaster(HashMap<String, Object> item) {
        if (!selectmore) {
            ListActivity.listselection.clear();
        }
        if (item.get("Header").toString().equals("true")) {
            return;
        }
        // Taken cells show the server's tooltip and go no further.
        if (item.get("Free").toString().equals("false")) {
            Toast toast = Toast.makeText(getApplicationContext(), item.get("ToolTip").toString(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.TOP, 0, 150);
            toast.show();
            return;
        }
        if (addmembers) {
            Intent i = new Intent(getApplicationContext(),
                    ListMembersActivity.class);
            // sending data to new activity
            i.putExtra("id", item.get("Id").toString());
            i.putExtra("maxmembers", maxmembers);
            i.putExtra("guestprice", guestprice);
            // date holds today's formatted date from onCreate. It is not updated when prev or next
            // changes the shown range.
            i.putExtra("date", date.toString());
            i.putExtra("item", item);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (selectmore) {
            addItem(item);
        } else {
            ListActivity.listselection.add(item);
            nextItem();
        }
    }

    /**
     * Opens InteractionActivity for the first pick, with a description built from the pick's
     * DescLong, From and, when endtime is set, To. It requires listselection to hold at least one
     * entry, otherwise get(0) throws.
     */
    public void nextItem() {
        HashMap<String, Object> item = ListActivity.listselection.get(0);

        Intent i = new Intent(getApplicationContext(),
                InteractionActivity.class);
        // sending data to new activity
        String str = "";
        i.putExtra("unit", "");
        i.putExtra("title", "");
        i.putExtra("reserve", "true");
        i.putExtra("openorderonly", false);
        i.putExtra("raster", true);

        // The menu flag is passed on only when the caller set it to true.
        if (extras.containsKey("menu") && extras.getBoolean("menu"))
            i.putExtra("menu", true);

        i.putExtra("id", item.get("Id")
                .toString());
        i.putExtra("date", date.toString());
        if (endtime) {
            i.putExtra(
                    "desc",
                    getResources().getString(R.string.youwant)
                            + " "
                            + item.get("DescLong").toString()
                            .toLowerCase()
                            + " "
                            + getResources().getString(
                            R.string.of).toLowerCase()
                            + " "
                            + item.get("From")
                            .toString()
                            + " "
                            + getResources().getString(
                            R.string.to)
                            + " "
                            + item.get("To")
                            .toString()
                            + " "
                            + getResources().getString(
                            R.string.reserve_without));
        } else {
            i.putExtra(
                    "desc",
                    getResources().getString(R.string.youwant)
                            + " "
                            + item.get("DescLong").toString()
                            .toLowerCase()
                            + " "
                            + getResources().getString(
                            R.string.from)
                            + " "
                            + item.get("From")
                            .toString()
                            + " "
                            + getResources().getString(
                            R.string.reserve_without));

        }

        // With several picks, the single-slot text is replaced by one header line and one line per
        // pick. The replace turns periods in the closing string into colons so it leads into the
        // list.
        if (selectmore && ListActivity.listselection.size() > 1) {
            for (int j = 0; j < ListActivity.listselection.size(); j++) {
                str += ListActivity.listselection.get(j).get(
                        "DescLong").toString()
                        + " "
                        + ListActivity.listselection.get(j).get("From")
                        .toString() + "\n";
            }
            i.putExtra(
                    "desc",
                    getResources().getString(R.string.youwant)
                            + " "
                            + getResources().getString(R.string.reserve_without)
                            .replace('.', ':') + "\n\n" + str);
        }

        i.putExtra("item", item);
        i.putExtra("selectmore", selectmore);

        startActivity(i);
        overridePendingTransition(0, 0);
    }

	/**
	 * Posting through the handler runs the adapter refresh on the UI thread, whatever thread makes
	 * this call.
	 */
	public void refreshItemsList() {
		myHandler2.post(myRunnable2);
	}

	/**
	 * Shows the picks list only when it has entries and sizes it at 48 dp per entry. For example,
	 * 3 picks make it 144 dp tall.
	 */
	public void setupList() {

		if (ListActivity.searchList2.size() > 0) {
			list.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.GONE);
		}
		// listmargin must parse as an integer even though it is not used below. A missing or
		// non-numeric value throws here.
		int listmargin = Integer.parseInt(settings.getString(
				"listmargin", null));
		int listmarginleftright = Integer.parseInt(settings
				.getString("listmarginleftright", null));

		list.setDivider(new ColorDrawable(UserFunctions
                .getListBackgroundColor(getApplicationContext())));

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,

				(int) UserFunctions.dipToPixels(getApplicationContext(),
						ListActivity.searchList2.size() * 48));
		layout.setMargins(
				(int) UserFunctions.dipToPixels(getApplicationContext(),
						listmarginleftright),

                (int) UserFunctions.dipToPixels(getApplicationContext(),
                        0), (int) UserFunctions.dipToPixels(
                                getApplicationContext(), listmarginleftright),
                0);
		list.setLayoutParams(layout);

	}

	/**
	 * Finds the row index from the tapped button's parent and removes that index from both static
	 * lists. This works only because addItem always appends to both lists together.
	 */
	public void deleteAdmin(View button) {

		RelativeLayout layout = (RelativeLayout) button.getParent();
		int position = list.getPositionForView(layout);
		ListActivity.searchList2.remove(position);
		ListActivity.listselection.remove(position);
		refreshItemsList();
	}

    /**
     * Skips a cell whose Id is already among the picks. Otherwise it appends a display entry to
     * searchList2, whose Email field holds the description and start time, and appends the raw
     * cell to listselection at the same index.
     */
    public void addItem(HashMap<String, Object> item) {
        for (int i = 0; i < ListActivity.searchList2.size(); i++) {
            if (ListActivity.searchList2.get(i).get("Id").toString()
                    .equals(item.get("Id").toString())) {
                return;
            }
        }

        HashMap map = new HashMap();
        map.put("Id", item.get("Id").toString());
        map.put("Email",
                item.get("DescLong").toString() + " "
                        + item.get("From").toString());
        map.put("Company", "");
        map.put("CompanyName", "");

        ListActivity.searchList2.add(map);
        ListActivity.listselection.add(item);
        refreshItemsList();
    }

    /**
     * Downloads a drawable from an image URL off the UI thread and sets it as the page background.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl;
        private String imageName;

        public LoadBackground(String imageUrl, String imageName) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Drawable doInBackground(String... params) {
            InputStream is = null;
            // URL.getContent is cast to a stream, so the URL is expected to return content the
            // platform hands back as an InputStream. The stream is closed in finally whether
            // decoding succeeds or fails.
            try {
                is = (InputStream) this.fetch(this.imageUrl);
                return Drawable
                        .createFromStream(is, this.imageName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                UserFunctions.closeStream(is);
            }
            // Any failure returns null, and onPostExecute then sets a null background on scroll.
            return null;
        }

        private Object fetch(String address) throws MalformedURLException, IOException{
            URL url = new URL(address);
            return url.getContent();
        }

        @Override
        protected void onPostExecute(Drawable draw) {
            super.onPostExecute(draw);
            // The list color is set from an empty color string here, so the page image can show
            // behind it.
            if (scroll != null) scroll.setBackgroundDrawable(draw);
            if (list != null) list.setBackgroundColor(UserFunctions.getColor(""));
        }
    }

    /**
     * Loads the general background image through UserFunctions and sets it on the back layout. A
     * failed load gives null.
     */
    class AttemptBackground extends
            AsyncTask<String, String, Drawable> {

        boolean failure = false;

        @Override
        protected Drawable doInBackground(String... args) {
            String backimage = getSharedPreferences("SETTINGS", 0)
                    .getString("generalbackgroundimage", null);
            try {
                return UserFunctions.drawableFromUrl(backimage);
            } catch (IOException e1) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // setBackground exists only from Jelly Bean (API 16) on, so older versions use the
            // older setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                back.setBackgroundDrawable(drawable);
            } else {
                back.setBackground(drawable);
            }
        }

        @Override
        protected void onPreExecute() {


        }

    }

    /**
     * Fetches company details for compid. It returns the server ErrorCode, "ERR1000" on a JSON
     * error, or null when no JSON came back.
     */
    class AttemptLoadCompany extends
            AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Building Parameters
                HashMap<String, String> user = db.getUserDetails();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user
                        .get("username").toString()));
                params.add(new BasicNameValuePair("id", compid));
                params.add(new BasicNameValuePair("lang", user.get("lang")
                        .toString()));
                params.add(new BasicNameValuePair("longi", longiown));
                params.add(new BasicNameValuePair("lati", latiown));
                params.add(new BasicNameValuePair("accu", accuracy));
                params.add(new BasicNameValuePair("pos", "0"));

                JSONObject json = jsonParser.makeHttpRequest(COMPANY_URL,
                        "GET", params);
                if (json != null) {
                    String res = json.getString("ErrorCode");
                    // Only a "0" reply stores the menu colors and replaces the static companyHash.
                    // Other codes are passed on for an error toast.
                    if (res.equals("0")) {
                        JSONObject company = json
                                .getJSONObject("Company");
                        HashMap m = new HashMap();
                        UserFunctions.setMenuColors(getApplicationContext(),
                                json);
                        companyHash = UserFunctions.putCompanyExt(m, company);

                    }

                    return res;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // A null result means no usable reply. The message then tells a missing network apart
            // from a server that did not answer.
            if (res != null) {
                if (res.equals("0")) {
                    setupView();
                } else if (res.equals("ERR1000")) {
                    Toast toast = Toast
                            .makeText(
                                    getApplicationContext(),
                                    getResources().getString(R.string.ERR1000),
                                    Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context,
                            Errors.getError(res, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                            0, 150);
                    toast.show();
                }
            } else {

                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_server),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                            150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                            150);
                    toast.show();

                }

            }

        }
    }

	/**
	 * Requests the availability grid and reloads items, the column layout and the screen flags
	 * from the reply. A blocking progress dialog stays up until the reply is handled.
	 */
	class AttemptAvailability extends
			AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RasterActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot tap the grid while items is being
			// replaced.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user = db.getUserDetails();
			// The companyid parameter comes from the locally stored parc record of the user's
			// company, not from compid, which goes out as reservationid.
			HashMap<String, String> parc = db.getParcWithId(user.get("companyid").toString());
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user
						.get("username").toString()));
				params.add(new BasicNameValuePair("companyid", parc
						.get("id").toString()));
				params.add(new BasicNameValuePair("reservationid", ""+compid));
				params.add(new BasicNameValuePair("date", scrollstartid));
				params.add(new BasicNameValuePair("parentid",
						parentid.toString()));
				params.add(new BasicNameValuePair("lang", user.get("lang")
						.toString()));
				params.add(new BasicNameValuePair("scrolldirection", ""+scrolldirection));
				// In menu mode, every order line with a quantity above zero is sent as list[n]
				// fields. n counts only those lines, so the indices have no gaps. With Ordered
				// values 0, 2 and 1, the second line becomes list[0] and the third becomes
				// list[1].
				if (extras.containsKey("menu") && extras.getBoolean("menu")) {
					int count = 0;
					int numitems = CompanyActivity.orderList.size();

					for (int i = 0; i < numitems; i++) {
						// store row in item
						HashMap item = CompanyActivity.orderList.get(i);

						String ordered = item.get("Ordered").toString();

						if (Integer.parseInt(ordered) > 0) {

							params.add(new BasicNameValuePair("list[" + count
									+ "].id", item.get("Id").toString()));
							params.add(new BasicNameValuePair("list[" + count
									+ "].num", "" + ordered));
							params.add(new BasicNameValuePair("list[" + count
									+ "].desc", item.get("SubDesc")
											.toString()));
							params.add(new BasicNameValuePair("list[" + count
									+ "].price", item.get("Price").toString()));
							params.add(new BasicNameValuePair("list[" + count
									+ "].action", item.get("Action")
											.toString()));

							count++;
						}
					}
				}


				JSONObject json = jsonParser.makeHttpRequest(LIST_URL,
						"GET", params);
				if (json != null) {
					String res = json.getString("ErrorCode");
					// items is cleared on any non-null reply, an error code included. After such a
					// reply the grid is empty until the next success.
					items.clear();
					if (res.equals("0")) {
						JSONArray cells = json.getJSONArray("Availability");

						// looping through all availability cells
						for (int i = 0; i < cells.length(); i++) {
							JSONObject c = cells.getJSONObject(i);

							// Storing each json item in variable

							HashMap<String, Object> map = new HashMap<String, Object>();

							// Every key is read without a fallback, so one missing field throws
							// JSONException and makes the whole task return "ERR1000".
							map.put("Name", c.getString("Name"));
							map.put("Free", c.getBoolean("Free"));
							map.put("RowHeader", c.getBoolean("RowHeader"));
							map.put("Row", c.getBoolean("Row"));
							map.put("Header", c.getBoolean("Header"));
							map.put("FontColor", c.getString("FontColor"));
							map.put("FontSize", c.getInt("FontSize"));
							map.put("Font", c.getString("Font"));
							map.put("SubId", c.getString("SubId"));
							map.put("BackgroundColor",
									c.getString("BackgroundColor"));
							map.put("Image", c.getString("Image"));
							map.put("From", c.getString("From"));
							map.put("To", c.getString("To"));
							map.put("Desc", c.getString("Desc"));
							map.put("DescLong", c.getString("DescLong"));
							map.put("Date", c.getString("Date"));
							map.put("ToolTip", c.getString("ToolTip"));
							map.put("Price", c.getString("Price"));
							// PriceIntro is always stored as "0" and is not read from the reply.
							map.put("PriceIntro", "0");
							map.put("Id", c.getString("Id"));

							items.add(map);
						}
						JSONObject availabilitySettings = json
								.getJSONObject("AvailabilitySettings");

						// The column widths arrive in dp and are stored in pixels, so refreshItems
						// can use them directly as layout widths.
						widthcolumn = (int) UserFunctions.dipToPixels(getApplicationContext(), availabilitySettings
								.getInt("ColumnsWidth"));

						widthfirstcolumn = (int) UserFunctions.dipToPixels(getApplicationContext(), availabilitySettings
								.getInt("FirstColumnsWidth"));
						numcolumns = availabilitySettings.getInt("NumColumns");


						addmembers = availabilitySettings.getBoolean("AddMembers");
						maxmembers = availabilitySettings.getInt("MaxMembers");
						selectmore = availabilitySettings.getBoolean("SelectMore");
						guestprice = availabilitySettings.getString("GuestPrice");
						endtime = availabilitySettings.getBoolean("EndTime");
						// These values drive the next request and the redraw: scrollstartid is
						// sent as the next date, and message is shown by refreshItems.
						scrollstart = availabilitySettings.getString("ScrollStart");
                        scrollstartid = availabilitySettings.getString("ScrollStartId");
                        message = availabilitySettings.getString("Message");
						 Log.d("TEST", "8b");
					}

					return res;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			// The dialog is dismissed first, so an error toast never leaves the screen blocked.
			pDialog.dismiss();
			if (res != null) {
				if (res.equals("0")) {
					 if (res.equals("ERR1000")) {
						 Toast toast = Toast
						 .makeText(
						 getApplicationContext(),
						 getResources().getString(R.string.ERR1000),
						 Toast.LENGTH_LONG);
						 toast.show();
						 return;
						 }
					
					// An empty but successful reply still redraws the grid and the picks list, so
					// results from the previous range do not stay on screen.
					if (items.size() == 0) {
						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										getResources().getString(R.string.no_items),
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
								150);
						toast.show();
                        refreshItems();
                        refreshItemsList();
						return;
					}
                    refreshItems();
                    refreshItemsList();
				} else {
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context,
							Errors.getError(res, context), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
							150);
					toast.show();
				}
			} else {

				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_server),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
							150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
							150);
					toast.show();

				}

			}

		}
	}

}
