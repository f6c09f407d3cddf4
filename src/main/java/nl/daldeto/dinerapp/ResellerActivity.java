/*
 * Shows a list of reseller records, either customers or table orders depending on the launching
 * intent's type extra, fetched from a web service and styled almost entirely from the "SETTINGS"
 * shared preferences. onCreate runs setupView, which calls setGeneral, then setContentView, then
 * setBackground, and only then builds the adapter. That order matters because setGeneral requests
 * a window feature and loads the preferences, and setBackground assigns the ListView the adapter
 * is attached to. Each onResume clears the rows and starts AttemptLoadList, which fills the shared
 * itemsList on the UI thread. A draggable floating button built by showButton and handled by
 * onTouch shares the root view, screen size and header height fields with the layout code.
 */
package nl.daldeto.dinerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.ResellerAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as touch listener for the floating button it adds over the list.
 */
public class ResellerActivity extends Activity implements View.OnTouchListener {

    DatabaseHandler db;
    JSONParser jsonParser = new JSONParser();
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> user;
    ResellerAdapter adapter;
    ListView list;
    /**
     * Static, so the endpoint chosen by one instance in setupView stays in place for later
     * instances until another type overwrites it.
     */
    private static String LIST_URL = UserFunctions.getWebserviceUrl("GetResellerOrders");
    private ProgressDialog pDialog;
    final Handler myHandler = new Handler();
    LinearLayout scroll;
    /**
     * Distinguishes the first onResume, which follows onCreate, from later ones.
     */
    boolean first = true;
    private int _xDelta;
    private int _yDelta;
    ViewGroup _root;
    ImageView _view;
    private int _xOld;
    private int _yOld;
    SharedPreferences settings;
    /**
     * Becomes true from the second onResume on, and gates the "no items" toast in AttemptLoadList.
     */
    Boolean onresume = false;
    Boolean showHeader = true;
    Boolean showTitleBelow = true;
    int width;
    int height;
    TextView titleBelowView;
    String perc;
    String total;
    String pass;
    String title;
    int type;
    Boolean buttonshown = false;
    /**
     * Set in setBackground only when the action bar overlays the content, so it stays zero when
     * the header is shown; onTouch subtracts it from the lower drag limit.
     */
    int headerHeight;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setupView();

    }


    /**
     * Builds the whole screen from preferences; every later step reads the settings field that
     * setGeneral assigns.
     */
    public void setupView() {
        setGeneral();
        setContentView(R.layout.activity_list_saldo);
        setBackground();
        // Read after setGeneral, because settings is null until then.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);


        Bundle extra2 = getIntent().getExtras();

        // The type extra is compared with boxed Integers, so only an int extra of 1 or 2 matches;
        // any other value leaves title null and LIST_URL at its previous value.
        Integer companies = 1;
        Integer tableorders = 2;

        if (extra2 != null) {
            if (extra2.get("type").equals(companies)) {
                title = getResources().getString(R.string.customers);
                LIST_URL = UserFunctions.getWebserviceUrl("GetResellerCompanies");
            }

            if (extra2.get("type").equals(tableorders)) {
                title = getResources().getString(R.string.tableorders);
                LIST_URL = UserFunctions.getWebserviceUrl("GetResellerOrders");
            }


        }

        if (!showTitleBelow) {
            setTitle(title);

        } else {
            // titleBelowView is assigned only in showTitleBelow, which runs at the end of this
            // method, so on the first pass it is null and the title text is applied there instead.
            if (titleBelowView != null) {
                titleBelowView.setText(title);
            }
            setTitle("");
        }


        // The adapter wraps itemsList itself, so clearing or refilling that list followed by
        // notifyDataSetChanged is how every refresh reaches the screen.
        adapter = new ResellerAdapter(ResellerActivity.this, itemsList, getApplicationContext(), "");


        list.setAdapter(adapter);


        // The click position indexes itemsList directly, so it assumes the list has no header
        // rows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                HashMap<String, String> row = itemsList.get(position);

                // Opened for a result with request code 1; onActivityResult refreshes the adapter
                // only when the child returns RESULT_OK, whatever the code.
                Intent in = new Intent(getApplicationContext(), ListSaldoActivity.class);

                in.putExtra("title", row.get("title").toString());
                in.putExtra("amount", row.get("amount").toString());
                in.putExtra("list", row.get("list").toString());
                in.putExtra("total", total);
                startActivityForResult(in, 1);
                overridePendingTransition(0, 0);

            }

        });


        // The user map read here is used later by AttemptLoadList for its request parameters.
        user = db.getUserDetails();

        TextView date = (TextView) findViewById(R.id.date);
        date.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        date.setText("");
        TextView amount = (TextView) findViewById(R.id.amount);
        TextView perc = (TextView) findViewById(R.id.perc);
        TextView confirm = (TextView) findViewById(R.id.confirm);

        LinearLayout head = (LinearLayout) findViewById(R.id.head);

        // Relabels the three header columns to match the chosen list type; without the extra they
        // keep their layout text.
        if (extra2 != null) {
            if (extra2.get("type").equals(companies)) {
                amount.setText(R.string.loggedin);
                perc.setText("#B");
                confirm.setText("#G");

            }

            if (extra2.get("type").equals(tableorders)) {
                amount.setText(R.string.date);
                perc.setText(R.string.yesshort);
                confirm.setText(R.string.noshort);
                amount.setGravity(4);
            }

        }

        // Zero widths with weights 50, 28, 9 and 9 split the row by weight over a total of 96, so
        // on a 960 px row the date column gets 500 px and each short column 90 px.
        date.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 50f));
        amount.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 28f));
        perc.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 9f));
        confirm.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 9f));


        // A custom font is read from a file under /sdcard/Fonts/ named by the preference, and is
        // used only if the file exists, the name is longer than four characters (for example
        // "a.ttf") and read permission is granted.
        if (settings.contains("textfont")) {
            if (!settings.getString("textfont", null).equals("")) {
                final File fontFile = new File("/sdcard/Fonts/"
                        + settings.getString("textfont", null));

                // now redraw your textview if the above file exists

                if (fontFile.exists()) {
                    if (settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface face = Typeface.createFromFile(fontFile);


                        date.setTypeface(face);
                        amount.setTypeface(face);
                        perc.setTypeface(face);
                        confirm.setTypeface(face);


                    }
                }
            }
        }
        // The size is stored as a string; setTextSize takes it in scaled pixels, and zero or less
        // keeps the layout size.
        if (settings.contains("textfontsize")) {
            if (Integer.parseInt(settings.getString("textfontsize", null)) > 0) {
                date.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
                amount.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
                confirm.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));
                perc.setTextSize(Integer.parseInt(settings.getString("textfontsize", null)));

            }
        }

        // With the title below the action bar, the column header takes its colors from the same
        // title preferences.
        if (showTitleBelow) {
            head.setBackgroundColor(UserFunctions.getColor(settings.getString("showtitlebelowback", null)));
            date.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            amount.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            confirm.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            perc.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
        }


        // Both margins are stored as strings; listmargin serves as the divider height in raw
        // pixels and as the list's top margin in dip, so 4 gives a 4 px divider and, at density 2,
        // an 8 px top margin.
        int m = Integer.parseInt(settings.getString("listmargin", null));
        int mlr = Integer.parseInt(settings.getString("listmarginleftright", null));


        // Dividers use the list background color, so the margin reads as a gap between rows.
        list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
        list.setDividerHeight(m);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());

        params.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), mlr), (int) UserFunctions.dipToPixels(getApplicationContext(), m), (int) UserFunctions.dipToPixels(getApplicationContext(), mlr), 0);

        list.setLayoutParams(params);


        // Runs last, so the title it sets wins over the null titleBelowView case above.
        showTitleBelow();


    }


    /**
     * Loads preferences and configures the action bar; it must run before setContentView because
     * requestFeature is rejected once content has been set.
     */
    public void setGeneral() {


        settings = getSharedPreferences("SETTINGS", 0);

        showHeader = settings.getBoolean("showheader", false);
        // A shown header gets the app's header colors; otherwise the action bar overlays the
        // content with fully transparent backgrounds, and setBackground pads the content down to
        // compensate.
        if (showHeader) {


            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());


        } else {


            getTheme().applyStyle(R.style.ConOver, true);

            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);


            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        }

        getActionBar().setDisplayHomeAsUpEnabled(true);


        // The database handler is needed by setupView and by the background load.
        db = new DatabaseHandler(getApplicationContext());
        UserFunctions.ShowBanner(getApplicationContext(), this);


        // The header and back button helpers receive the window's root view.
        View rootView = findViewById(android.R.id.content).getRootView();


        UserFunctions.setHeader(getApplicationContext(), rootView);


        UserFunctions.setBackButton(getApplicationContext(),rootView);


    }


    /**
     * Finds the container views and the ListView and applies background colors or a downloaded
     * background image; it also adds the header logo.
     */
    public void setBackground() {
        scroll = (LinearLayout) findViewById(R.id.vi);
        scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        if (!showHeader) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            // Screen height divided by the heightheader preference, so a 1920 px screen with a
            // setting of 10 gives 192 px of top padding.
            headerHeight = size.y / settings.getInt("heightheader", 0);

            scroll.setPadding(0, headerHeight, 0, 0);
        }
        RelativeLayout listview = (RelativeLayout) findViewById(R.id.list);

        listview.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        list = (ListView) findViewById(R.id.listView);
        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        // With a background image, all three layers go transparent so the image loaded into the
        // outer container shows through.
        if (!settings.getString("listbackgroundimage", null).equals("")) {
            list.setBackgroundColor(getResources().getColor(R.color.trans));
            listview.setBackgroundColor(getResources().getColor(R.color.trans));
            scroll.setBackgroundColor(getResources().getColor(R.color.trans));
            new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
        }


        showHeaderLogo();


    }

    /**
     * Styles the title shown under the action bar from preferences, or hides it when that option
     * is off.
     */
    public void showTitleBelow() {
        titleBelowView = (TextView) findViewById(R.id.titlebelow);

        if (showTitleBelow) {
            // Same font file rules as the column header: it must exist, have a name longer than
            // four characters, and read permission must be granted.
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                final File fontFile = new File("/sdcard/Fonts/"
                        + settings.getString("showtitlebelowfont", null));

                if (fontFile.exists()) {
                    if (settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface face = Typeface.createFromFile(fontFile);

                        titleBelowView.setTypeface(face);


                    }
                }
            }

            // A size of zero or less hides the title view.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                titleBelowView.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            } else {
                titleBelowView.setVisibility(View.GONE);
            }

            titleBelowView.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));

            GradientDrawable.Orientation gra = GradientDrawable.Orientation.TOP_BOTTOM;

            // "1" draws the gradient left to right; any other value keeps top to bottom.
            if (settings.getString("showtitlebelowgradient", null).equals("1")) {
                gra = GradientDrawable.Orientation.LEFT_RIGHT;
            }
            // Colors are parsed as hex and reduced by 16777216 (2^24), so a six-digit "FFFFFF"
            // gives -1, opaque white, and "000000" gives opaque black.
            GradientDrawable drawable = new GradientDrawable(
                    gra,
                    new int[]{(Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216), (Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216)});


            // "00000000" would parse to opaque black under the formula above, so it is replaced
            // with a fully transparent gradient.
            if (settings.getString("showtitlebelowback", null) != null) {
                if (settings.getString("showtitlebelowback", null).equals("00000000")) {
                    drawable = new GradientDrawable(
                            gra,
                            new int[]{0, 0});
                }
            }
            // "1" rounds the corners to a 10 px radius.
            if (settings.getString("showtitlebelowcorner", null).equals("1")) {
                drawable.setCornerRadius(10);

            }
            // Border width in pixels and border color, parsed the same way as the fill colors.
            drawable.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),
                    (Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216));

            // 0, 1 and 2 select left, center and right; any other value leaves the view's existing
            // gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
                titleBelowView.setGravity(android.view.Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
                titleBelowView.setGravity(android.view.Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
                titleBelowView.setGravity(android.view.Gravity.RIGHT);
            }


            // Side margins are the submenu margin plus 10 dp each, so a setting of 5 becomes 15
            // dp, or 45 px at density 3; top and bottom get a fixed 20 dp.
            int ml = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings.getInt("submenumarginleftright", 0) + 10)));
            int mr = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (settings.getInt("submenumarginleftright", 0) + 10)));

            int mt = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(ml, mt, mr, mt);

            titleBelowView.setLayoutParams(params);


            UserFunctions.setBg(titleBelowView, drawable);


            titleBelowView.setText(title);

            // A positive size makes the view visible, the counterpart of the GONE branch above.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                titleBelowView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without the title-below option the view is removed from layout entirely.
            titleBelowView.setVisibility(View.GONE);
        }


    }


    /**
     * Pads the action bar home icon and overlays the header logo image across the top of the list
     * container.
     */
    public void showHeaderLogo() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        // Each padding is a percentage of screen width, vertical ones included, so 5 on a 1080 px
        // screen gives 54 px.
        int l = size.x * settings.getInt("headerpaddingleft", 0) / 100;
        int t = size.x * settings.getInt("headerpaddingtop", 0) / 100;
        int r = size.x * settings.getInt("headerpaddingright", 0) / 100;
        int b = size.x * settings.getInt("headerpaddingbottom", 0) / 100;


        ImageView logo = (ImageView) findViewById(android.R.id.home);
        logo.setPadding(l, t, r, b);

        // Sets the shared _root, _view, width and height fields that showButton and onTouch also
        // use.
        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);
        String url = settings.getString("logoheader", null);

        width = size.x;
        height = size.y;



        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        layoutParams.leftMargin = 0;
        // The raw top padding preference, in pixels, minus 14, places the logo; it is not
        // converted to a percentage as the icon padding is.
        layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));


        ImageLoader imgLoader = new ImageLoader(getApplicationContext());


        // The image loads asynchronously into the view that has just been created, so the view is
        // added before it has content.
        imgLoader.DisplayImage(url, _view);


        _view.setLayoutParams(layoutParams);
        _root.addView(_view);


    }


    /**
     * Any child returning RESULT_OK triggers a redraw from the current itemsList; it does not
     * reload from the server.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            refreshItems();
        }
    }

    /**
     * Posts to the main-thread handler, so it is safe to call from any thread and the notify runs
     * after the current message.
     */
    public void refreshItems() {
        myHandler.post(myRunnable);
    }

    final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {


            adapter.notifyDataSetChanged();

        }
    };


    /**
     * Every resume clears the rows and reloads them, so returning from a child screen always shows
     * fresh server data.
     */
    public void onResume() {

        if (first) {
            first = false;
        } else {

            onresume = true;
        }
        super.onResume();


        // The list is emptied and the adapter notified before the request, so stale rows are not
        // shown while loading.
        itemsList.clear();

        refreshItems();
        new AttemptLoadList().execute();


    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed here first.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the menu icons with the header icon color; returning true makes the menu show.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up navigation just finishes the activity, with the transition animation turned off.
            case android.R.id.home: {
                finish();
                overridePendingTransition(0, 0);
                break;
            }


            // Both menu actions pass the activity's perc and pass fields on to the opened screen.
            case R.id.action_message: {

                Intent i = new Intent(getApplicationContext(), AddSaldoActivity.class);
                i.putExtra("perc", perc);
                i.putExtra("pass", pass);
                startActivity(i);
                overridePendingTransition(0, 0);


                break;
            }

            case R.id.action_silver: {

                Intent i = new Intent(getApplicationContext(), ListSaldoSilverActivity.class);
                i.putExtra("perc", perc);
                i.putExtra("pass", pass);
                startActivity(i);

                overridePendingTransition(0, 0);

            }


        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds a draggable square button tagged "1" over the list; onTouch treats a short press as a
     * click and a drag as a move.
     */
    @SuppressLint("NewApi")
    public void showButton() {
        buttonshown = true;
        _root = (ViewGroup) findViewById(R.id.list);
        _view = new ImageView(this);


        // A local copy that shadows the field, read from the same preferences file.
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        String url = settings.getString("flybuttonimageeuro", null);


        // An empty image preference switches to a drawn rounded button with a built-in euro icon.
        boolean image = (url.equals("") ? false : true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        width = size.x;
        height = size.y;


        // The button is a square a fifth of the screen width, so 216 px on a 1080 px screen, with
        // its left margin at 1080 - 216 - 15 = 849 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width / 5, width / 5);

        _view.setPadding(15, 15, 15, 15);
        layoutParams.leftMargin = width - width / 5 - 15;
        // The top position is the fly button height percentage of screen height, pushed down by
        // one button size plus 15 px.
        layoutParams.topMargin = size.y * (UserFunctions.getFlyButtonHeight(getApplicationContext())) / 100 + width / 5 + 15;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -width / 5;


        if (image) {
            _view.setBackgroundColor(UserFunctions.getColor(null));

            url = UserFunctions.getUrl(url);

            ImageLoaderColor col = new ImageLoaderColor(getApplicationContext());

            // A non-empty icon color tints the loaded image; otherwise it is shown untinted.
            if (!settings.getString("flybuttoncoloricon", null).equals("")) {
                col.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
            } else {
                col.DisplayImage(url, _view, null);
            }
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
            drawable.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
            drawable.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
            UserFunctions.setBg(_view, drawable);


            // SRC_ATOP replaces the icon's visible pixels with the configured color and keeps its
            // transparency.
            Drawable Icon = getResources().getDrawable(R.drawable.ic_euro);

            Icon.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
            _view.setImageDrawable(Icon);

        }

        // onTouch uses this tag to decide which screen a tap opens.
        _view.setTag("1");//button

        _view.setLayoutParams(layoutParams);
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }


    /**
     * Handles presses on the floating button: ACTION_DOWN records offsets, ACTION_MOVE repositions
     * within bounds, ACTION_UP opens a screen when the finger barely moved.
     */
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // Stores the distance between the finger and the view's margins, so the view does not
            // jump to the finger while dragging.
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;

                _xOld = X;
                _yOld = Y;
                break;

            // The tap tolerance is width / 80 on each axis, 13 px on a 1080 px screen.
            case MotionEvent.ACTION_UP:

                int xcheck = _xOld - X;
                int ycheck = _yOld - Y;

                // a release close to the press position counts as a tap
                if (xcheck < width / 80 && ycheck < width / 80 && xcheck > -(width / 80) && ycheck > -(width / 80)) {
                    if (view.getTag().toString().equals("1")) {
                        Intent i = new Intent(getApplicationContext(), ListSaldoSilverActivity.class);
                        i.putExtra("perc", perc);
                        i.putExtra("pass", pass);
                        startActivity(i);

                        overridePendingTransition(0, 0);


                    }
                    if (view.getTag().toString().equals("2")) {
                        Intent i = new Intent(getApplicationContext(), AddSaldoActivity.class);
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
                // The cast requires the list container to sit in a FrameLayout; its margins bound
                // the drag area.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // X is clamped so the button stays between the container's left edge and one
                // button width from the right edge, giving 0 to 864 px on a 1080 px screen with no
                // container margin.
                int newX = X - _xDelta;
                if (newX < -layoutParams.leftMargin) {
                    newX = -layoutParams.leftMargin;
                }
                if (newX > width - width / 5 - layoutParams.leftMargin) {
                    newX = width - width / 5 - layoutParams.leftMargin;
                }

                int newY = Y - _yDelta;
                if (newY < -layoutParams.topMargin) {
                    newY = -layoutParams.topMargin;
                }
                // The lower Y limit leaves room for the button, twice the container's bottom
                // margin, the header height and 40 px.
                if (newY > height - width / 5 - layoutParams.bottomMargin * 2 - headerHeight - 40) {
                    newY = height - width / 5 - layoutParams.bottomMargin * 2 - headerHeight - 40;
                }

                layoutParams2.leftMargin = newX;
                layoutParams2.topMargin = newY;
                layoutParams2.rightMargin = -250;
                layoutParams2.bottomMargin = -250;
                view.setLayoutParams(layoutParams2);
                break;
        }
        _root.invalidate();
        // Returning true for every event keeps the later events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Downloads an image from a URL off the UI thread and uses it as the outer container's
     * background.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl, imageName;


        public LoadBackground(String url, String name) {
            this.imageUrl = url;
            this.imageName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Drawable doInBackground(String... arg0) {
            try {
                // The cast expects URL.getContent to return an input stream for the image.
                InputStream is = (InputStream) this.fetch(this.imageUrl);
                Drawable d;
                try {
                    d = Drawable.createFromStream(is, this.imageName);
                } finally {
                    // The stream is closed in finally, so it is released even when decoding
                    // throws.
                    is.close();
                }
                return d;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any URL or I/O failure is logged and yields null.
            return null;

        }

        private Object fetch(String address) throws MalformedURLException, IOException {
            URL url = new URL(address);
            return url.getContent();
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);

            // A null result, on a failed download, clears the container's background instead of
            // setting an image.
            if (scroll != null) {

                scroll.setBackgroundDrawable(result);
            }
            if (list != null) {
                list.setBackgroundColor(UserFunctions.getColor(""));
            }
        }

    }


    /**
     * Fetches the list from LIST_URL and replaces itemsList; the returned code selects which toast
     * onPostExecute shows.
     */
    class AttemptLoadList extends AsyncTask<String, String, String> {


        boolean failure = false;
        ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so the screen is blocked until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(ResellerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // A task-local reference, so this task dismisses its own dialog even if a later task
            // has replaced pDialog.
            dialog = pDialog;


        }

        @Override
        protected String doInBackground(String... args) {

            // The company record comes from the local database using the logged-in user's company
            // id.
            HashMap<String, String> company = db.getParcWithId(user.get("companyid"));
            String ErrorCode = "";
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sent as query parameters of a GET request together with the user id and
                // language.
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("companyid", (company.get("id")).toString()));
                params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
                Log.d("TEST", "7");

                JSONObject json = jsonParser.makeHttpRequest(
                        LIST_URL, "GET", params);

                // A null response returns null, which onPostExecute reports as a server or
                // connection failure.
                if (json == null) {
                    return null;
                }


                ErrorCode = json.getString("ErrorCode");
                // The list is replaced only once a response has been parsed, so a failed request
                // keeps the rows cleared in onResume; the shown list changes on the UI thread alone.
                final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                // Rows are built only for code "0"; any other code posts an empty list, which
                // clears the screen.
                if (ErrorCode.equals("0")) {


                    JSONArray resellers = json.getJSONArray("ResellerList");


                    for (int i = 0; i < resellers.length(); i++) {

                        JSONObject reseller = resellers.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Each JSON entry is converted to a string map by the shared helper, which
                        // fixes the keys the row click reads.
                        map = UserFunctions.putReseller(map, reseller);


                        rows.add(map);
                    }


                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        itemsList.clear();
                        itemsList.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response is reported as ERR1000, and because that code is not "0" it
                // is shown through the error lookup.
                ErrorCode = "ERR1000";
            }
            return ErrorCode;


        }


        /**
         * Runs on the main thread after the row swap posted from doInBackground, so itemsList
         * already holds the new rows here.
         */
        protected void onPostExecute(String ErrorCode) {
            dialog.dismiss();
            if (ErrorCode != null) {
                // Server and parse error codes are turned into messages by Errors.getError and
                // shown near the top of the screen, 150 px down.
                if (!ErrorCode.equals("0")) {

                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(ErrorCode, context), Toast.LENGTH_LONG);
                    int yOffset = 150;
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    toast.show();

                } else {
                    if (ErrorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();

                    } else {
                        // Posts one more adapter notify after the rows are in place.
                        refreshItems();

                        // An empty result is announced only on resumes after the first, so the
                        // initial load stays silent.
                        if (itemsList.size() == 0) {
                            if (onresume) {

                                Context context = getApplicationContext();
                                Toast toast = Toast.makeText(context, getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                                int yOffset = 150;
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                                toast.show();
                            }
                        }
                    }

                }
            } else {
                // A null response is told apart as an unreachable server when the device is
                // online, or as no internet otherwise.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    int yOffset = 150;
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    toast.show();


                } else {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    int yOffset = 150;
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    toast.show();

                }

            }

        }


    }


}
