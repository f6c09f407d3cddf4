/*
 * Shows a server-loaded list of companies, actions, messages, table orders, reviews or discounts
 * in a ListView or a GridView, with the kind of list chosen from the "catid" and "headcatid"
 * intent extras. setupView reads those extras and the "SETTINGS" preferences, picks a webservice
 * URL and mode flags, lays out the list or grid, and starts one AsyncTask loader; message and
 * table-order modes load from onResume instead. Every loader collects all results and the visible
 * subset on a background thread, then onPostExecute copies them into itemsList and searchList,
 * builds fresh adapters over searchList and calls refreshItems. Row clicks go through clickOption, which
 * picks the next activity from the item's keys and the mode flags. A draggable floating button
 * added to the root view is driven by onTouch, and the action-bar SearchView and the order menu
 * items refilter itemsList into searchList without a new request.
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
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.List2CustomAdapter;
import nl.daldeto.dinerapp.library.ListCustomAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one list screen. It listens to its own SearchView for filtering and to
 * touches on the floating buttons it adds. Instances opened from clickOption share the static
 * lists and flags below with the instance that opened them.
 */
public class ListActivity extends Activity implements
        SearchView.OnQueryTextListener, View.OnTouchListener{

    /**
     * Used for the ListView only when listmenutype is 1. The GridView always uses adapter, and
     * both adapters are always built over the same searchList.
     */
    List2CustomAdapter adapter2;
    ListCustomAdapter adapter;
    SharedPreferences settings;
    ListView list;
    GridView grid;
    private SearchView mSearchView;
    HashMap<String, String> user;
    Bundle extras;
    DatabaseHandler db;
    String title;
    String catid;
    String rentid;
    String objectmenid;
    String headcatid;
    String iconurl;
    /**
     * Static, so every ListActivity instance reads and writes this same list. It holds every row
     * of the last load, while searchList holds the filtered rows the adapters show; showResults
     * and onQueryTextChange filter from here.
     */
    static ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    /**
     * Filled only by AttemptLoadActionList from the response's "Products" array and cleared on
     * each such load; nothing in this class reads it after that.
     */
    static ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
    /**
     * Static reload flag checked in onResume. When it is true, the next resume resets it, clears
     * both lists and reruns the loader for the current catid. setupView sets it to false at start.
     */
    static boolean add;
    /**
     * Static mode flags set by setupView for the message catids 7418 to 7422 and reset in
     * onDestroy. While either one is set, onResume loads messages, showResults filters on
     * "Status", and clickOption opens MessageActivity.
     */
    public static boolean reservations = false;
    public static boolean orders = false;
    /**
     * Static and reassigned in several places: setupView picks it from headcatid and catid, and
     * the table-order, review and discount loaders overwrite it just before their request. The
     * last assignment before makeHttpRequest decides the endpoint.
     */
    private static String LIST_URL = UserFunctions.getWebserviceUrl("GetCompanyList");
    /**
     * Filter code applied to the rows. 0 (the default) keeps every message row, and 1 to 4 select
     * the open, to-pay, confirmed and closed subsets in showResults and in the loaders. It comes
     * from the "listtype" extra for some catids and from the order menu items.
     */
    int listtype;
    /**
     * Comma-separated "Id" values of the rows summed by setupOrderList, passed to
     * InteractionActivity by clickPay.
     */
    String listorders;
    JSONParser jsonParser = new JSONParser();
    /**
     * The list the adapters display. Filters clear and refill this same object in place, which is
     * why onQueryTextChange only needs notifyDataSetChanged and not a new adapter.
     */
    ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
    String own;
    /**
     * Created on the UI thread, so myRunnable posted through it runs on the UI thread after the
     * current adapter swap.
     */
    final Handler myHandler = new Handler();
    String longitude = "";
    String latitude = "";
    String accuracy = "";
    /**
     * Selects the row layout: 0 uses ListCustomAdapter in the ListView, 1 uses List2CustomAdapter
     * and opens CompanySmallActivity from the default click path. It is parsed from the extras and
     * then overwritten by the server's "ListType" in AttemptLoadList.
     */
    int listmenutype;
    String reserve;
    /**
     * except keeps a single-row result on screen in the review, discount and table-order loaders.
     * Of the three flags below, setupView and onResume set at most one per catid, and that flag
     * picks the detail activity for a click and the floating button in onCreateOptionsMenu.
     */
    boolean except = false;
    boolean exceptdisc = false;
    boolean exceptrev = false;
    boolean excepttableorder = false;
    /**
     * Derived from catid: 6390 gives 1, 6391 gives 2, 6392 gives 3 and 6400 gives 4. It is sent as
     * "ordertype" to the GetOrder request and decides what the "orderpay" menu item does.
     */
    int ordertype;
    /**
     * Action for a tap on the floating button in onTouch: 1 adds a discount or review, 2 opens
     * ListTableOrderActivity, 3 adds a company, 4 shows the order summary dialog, 5 adds an
     * action.
     */
    int choi;
    /**
     * Once set by a table-order resume after the first, it stays true for the life of the
     * activity, so later table-order reloads run without the progress dialog.
     */
    boolean hide = false;
    static List<HashMap<String, Object>> listselection = new ArrayList<HashMap<String, Object>>();
    static ArrayList<HashMap<String, String>> searchList2 = new ArrayList<HashMap<String, String>>();
    /**
     * The R.id.list container that receives the header logo and the floating buttons. onTouch
     * reads its FrameLayout margins to clamp drags, so its parent must give it
     * FrameLayout.LayoutParams.
     */
    ViewGroup _root;
    ImageView _view,_im;
    RelativeLayout _view2;
    /**
     * Drag state for onTouch: the deltas are the pointer position minus the view's margins at
     * press time, so the view keeps its offset under the finger; the old values are the press
     * point used to tell a tap from a drag.
     */
    private int _yDelta, _xDelta, _yOld, _xOld;
    /**
     * Screen size in pixels, stored when a floating button is built. It sizes the button at
     * width/5, sets the tap tolerance of width/80 and bounds drags.
     */
    int width,height;
    /**
     * True until the first table-order resume, so only that first resume shows the loading dialog.
     */
    boolean start = true;
    boolean actions = false;
    /**
     * Payment options from the last GetOrder response; showAlert adds the neutral button only when
     * paycontant is true and the positive button only when payideal is true.
     */
    boolean paycontant;
    boolean payideal;
    private ProgressDialog pDialog;
    LinearLayout scroll;
    /**
     * Comma-decimal total built by setupOrderList and sent as "totalprice" by clickPay.
     */
    String priceTotal;
    LinearLayout vi;
    ScrollView sc;
    /**
     * Price label inside the order button; it is null until showOrderButton runs, and
     * AttemptLoadTableOrder updates it after each successful load.
     */
    TextView pr;
    /**
     * True until the first table-order load finishes. After that, an empty table-order result
     * finishes the activity instead of showing an empty list.
     */
    boolean first = true;
    /**
     * Sum of "Price" over confirmed, unclosed table orders, counted only for non-admin users. It
     * is shown on the order button, and a value of 0 disables the dialog's positive button in
     * showAlert.
     */
    double totalcost = 0;
    Boolean showHeader = true;
    Boolean showTitleBelow = true;
    Boolean raster = false;
    /**
     * Top padding in pixels applied when the header is hidden, and 0 otherwise. onTouch subtracts
     * it from the lowest allowed drag position.
     */
    int headerHeight;
    /**
     * 0 selects the ListView; any other value selects the GridView with that many columns.
     */
    int numcolumns = 0;

    /**
     * All setup is delegated to setupView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
    }

    /**
     * Order matters here: setGeneral may call requestFeature, which Android allows only before
     * setContentView, and setBackground looks up views, which only exist after setContentView. The
     * intent extras must exist and hold "title", "catid" and "headcatid", because they are read
     * without null checks.
     */
    public void setupView() {

        setGeneral();

        setContentView(R.layout.activity_list);

        setBackground();

        // settings is the "SETTINGS" preferences object assigned by setGeneral above.
        showTitleBelow = settings.getBoolean("showlisttitlebelow", false);
        numcolumns = settings.getInt("listnumcolumns", 0);

        extras = getIntent().getExtras();
        title = extras.getString("title");
        listmenutype = 0;
        // The extra arrives as a String, so it is parsed; a non-numeric value throws
        // NumberFormatException.
        if (extras.containsKey("listmenutype") && extras.getString("listmenutype") != null) {
            listmenutype = Integer.parseInt(extras.getString("listmenutype"));
        }

        // Only the presence of the key counts, so an extra holding false still turns raster on.
        if (extras.containsKey("raster")) {
            raster = true;
        }


        // When the title is drawn below the action bar by showTitleBelow, the action bar title is
        // blanked so it does not appear twice.
        if (!showTitleBelow) {
            setTitle(title);
        } else {
            setTitle("");
        }

        if (extras != null) {
            own = extras.getString("own");
            catid = extras.getString("catid");
            reserve = extras.getString("reserve");
            headcatid = extras.getString("headcatid");
        }
        // headcatid picks the base company list, then the catid checks below may override it, and
        // the last matching assignment wins; for example, catid "1" with headcatid "57" ends on
        // GetActions.
        if (headcatid.equals("57")) {
            LIST_URL = UserFunctions.getWebserviceUrl("GetMyCompanyList");
        } else {
            LIST_URL = UserFunctions.getWebserviceUrl("GetCompanyList");
        }
        // catid 1 and 2 switch to action mode, which loads through AttemptLoadActionList and opens
        // AddActionActivity on click.
        if (catid.equals("1")) {
            actions = true;
            LIST_URL = UserFunctions.getWebserviceUrl("GetActions");
        }
        if (catid.equals("2")) {
            actions = true;
            LIST_URL = UserFunctions.getWebserviceUrl("GetDayActions");
        }
        // For catid 3 the "companyid" extra becomes rentid, and AttemptLoadList sends it together
        // with objectmenid to GetObjects.
        if (catid.equals("3")) {
            actions = false;
            objectmenid = extras.getString("objectmenid");
            rentid = extras.getString("companyid");
            LIST_URL = UserFunctions.getWebserviceUrl("GetObjects");
        }
        if (catid.equals("4")) {
            rentid = extras.getString("companyid");
            LIST_URL = UserFunctions.getWebserviceUrl("GetHistory");
        }
        // Forcing numcolumns to 1 keeps these catids in a single-column GridView rather than the
        // ListView.
        if (catid.equals("5362") || catid.equals("6390") || catid.equals("6391") || catid.equals("6392") || catid.equals("6400")) {
            numcolumns = 1;
        }

        // Any of these may be null if no location was stored; they are sent unchanged as longi,
        // lati and accu by AttemptLoadList.
        SharedPreferences locationSettings = getSharedPreferences( "Location", 0);
        latitude = locationSettings.getString("Lati", null);
        longitude = locationSettings.getString("Longi", null);
        accuracy = locationSettings.getString("Accu", null);

        add = false;

        // Both margins are stored as strings; a missing key makes Integer.parseInt(null) throw
        // NumberFormatException, so the settings must be present before this screen opens.
        int listmargin =  Integer.parseInt(settings.getString("listmargin", null));
        int listmarginleftright =  Integer.parseInt(settings.getString("listmarginleftright", null));

        // These table-order catids require a numeric "listtype" extra, because it is parsed
        // without a check.
        if (catid.equals("6390")) {
            ordertype = 1;
            listtype = Integer.parseInt(extras.getString("listtype"));
        }
        if (catid.equals("6391")) {
            ordertype = 2;
            listtype = Integer.parseInt(extras.getString("listtype"));
        }
        if (catid.equals("6392")) {
            ordertype = 3;
            listtype = Integer.parseInt(extras.getString("listtype"));
        }
        // catid 6400 gets no listtype extra, so listtype stays 0 and only the non-admin branch in
        // AttemptLoadTableOrder adds rows. Its floating order button is built here, and a tap on
        // it runs click through choi 4.
        if (catid.equals("6400")) {
            ordertype = 4;
            choi = 4;
            showOrderButton();
        }
        // The message catids set the static reservations or orders flag, which lasts until
        // onDestroy and makes onResume load messages; 7418 and 7421 also take their filter from
        // the "listtype" extra.
        if (catid.equals("7418")) {
            LIST_URL = UserFunctions.getWebserviceUrl("GetMessages");
            reservations = true;
            listtype = Integer.parseInt(extras.getString("listtype"));
        }
        if (catid.equals("7419")) {
            LIST_URL = UserFunctions.getWebserviceUrl("GetMessages");
            reservations = true;
        }
        if (catid.equals("7421")) {
            LIST_URL = UserFunctions.getWebserviceUrl("GetMessages");
            orders = true;
            listtype = Integer.parseInt(extras.getString("listtype"));
        }
        if (catid.equals("7422")) {
            LIST_URL = UserFunctions.getWebserviceUrl("GetMessages");
            orders = true;
        }

        // These static lists are shared by all instances, so clearing them here resets what any
        // earlier instance left behind.
        listselection.clear();
        searchList2.clear();

        // The divider uses the list background color, so listmargin reads as a gap between rows
        // rather than a visible line.
        if (numcolumns == 0) {
            list.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
            list.setDivider(new ColorDrawable(UserFunctions.getListBackgroundColor(getApplicationContext())));
            list.setDividerHeight(listmargin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    list.getLayoutParams());
            // The margins are stored in dp and converted to pixels here; the bottom margin is
            // always 0.
            params.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), (int) UserFunctions.dipToPixels(getApplicationContext(), listmargin), (int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), 0);
            list.setLayoutParams(params);
            // List taps go through clickOption, which handles every item kind; grid taps are
            // handled inline below with fewer cases.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    clickOption(position);
                }
            });
        } else {
            list.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            grid.setVerticalSpacing(listmargin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    grid.getLayoutParams());
            params.setMargins((int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), (int) UserFunctions.dipToPixels(getApplicationContext(), listmargin), (int) UserFunctions.dipToPixels(getApplicationContext(), listmarginleftright), 0);
            grid.setLayoutParams(params);
            grid.setNumColumns(numcolumns);
            // Grid clicks repeat only the discount, review, table-order and company branches of
            // clickOption; they do not look at ObjectMenId, Interaction, OpenLink, action mode or
            // message mode.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    HashMap<String, String> item = searchList.get(position);

                    Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                    if (exceptdisc) {
                        i = new Intent(getApplicationContext(), DiscountActivity.class);
                        i.putExtra("item", item);
                    } else if (exceptrev) {
                        i = new Intent(getApplicationContext(), ReviewActivity.class);
                        i.putExtra("item", item);
                    } else if (excepttableorder) {
                        i = new Intent(getApplicationContext(), TableOrderActivity.class);
                        i.putExtra("item", item);
                        i.putExtra("type", 1);
                        i.putExtra("ordertype", ordertype);
                    } else {
                        i.putExtra("companyid", item.get("Id").toString());
                        i.putExtra("pos", ""+(position+1));
                        i.putExtra("headcatid", headcatid);
                        i.putExtra("catid", catid);
                        i.putExtra("reserve", reserve);

                        // Every grid item must carry "Sponsored", since toString is called on it
                        // without a check.
                        if (item.get("Sponsored").toString().equals("true")) {
                            i.putExtra("title", getResources().getString(R.string.sponsoritem));
                        } else {
                            i.putExtra("title", extras.getString("title"));
                        }
                        if (extras.containsKey("favitems")) {
                            i.putExtra("favitems", extras.getString("favitems"));
                        }
                    }

                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }

        // Stored in a field because onCreateOptionsMenu reads "isadmin" from it when choosing the
        // floating button.
        user = db.getUserDetails();

        // The except flags are set before the loader starts because its onPostExecute reads except
        // to decide whether a single row stays on screen.
        if (catid.equals("5362")) {
            except = true;
            exceptdisc = false;
            exceptrev = true;
            excepttableorder = false;

            new AttemptLoadReview().execute();
        } else if (catid.equals("6367")) {
            except = true;
            exceptdisc = true;
            exceptrev = false;
            excepttableorder = false;

            new AttemptLoadDiscount().execute();
        } else  if (catid.equals("6390") || catid.equals("6391") || catid.equals("6392") || catid.equals("6400")) {
            // table orders are loaded in onResume
        } else {
            if (actions) {
                new AttemptLoadActionList().execute();
            } else {
                if (!reservations && !orders) {
                    new AttemptLoadList().execute();
                }
            }
        }

        // Runs last, after title has been set from the extras.
        showTitleBelow();
    }

    /**
     * Linear scan over searchList in which the last row with a matching "Id" wins; with Ids [5, 9,
     * 5] and notid "5", pos becomes 2. When nothing matches, pos stays 0 and the first row opens.
     */
    public void selectNotificationItem(String notid) {
        int pos = 0;
        for (int i = 0; i < searchList.size(); i++) {
            if (searchList.get(i).get("Id").toString().equals(notid)) {
                pos = i;
            }
        }
        clickOption(pos);
    }

    /**
     * Checks run in this order: ObjectMenId rows first, then the ignored taps of catid 2, then the
     * read record, then Interaction, OpenLink and the default company path. position indexes
     * searchList, so it must match what the adapter showed.
     */
    public void clickOption(int position) {
        HashMap item = searchList.get(position); // rows hold Booleans too (OpenLink, Raster)
        // Among ObjectMenId rows, a true "Raster" opens RasterActivity; otherwise a "MenId" that
        // is neither empty nor "0" opens CompanyActivity; anything else opens a nested
        // ListActivity for that object.
        if (item.containsKey("ObjectMenId") && !item.get("ObjectMenId").toString().equals("")) {
            if (Boolean.parseBoolean(item.get("Raster").toString())) {
                Intent i = new Intent(getApplicationContext(), RasterActivity.class);
                i.putExtra("item", item);
                // A nested raster list carries "newcompanyid", so RasterActivity receives the
                // company the user first opened rather than the row's own Id.
                if (extras.containsKey("newcompanyid")) {
                    i.putExtra("companyid", extras.getString("newcompanyid"));
                } else {
                    i.putExtra("companyid", item.get("Id").toString());
                }
                startActivity(i);
                overridePendingTransition(0, 0);
            } else if (!item.get("MenId").toString().equals("") && !item.get("MenId").toString().equals("0")) {
                Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                i.putExtra("companyid", item.get("Id").toString());
                i.putExtra("pos", "1");
                i.putExtra("catid", "");
                i.putExtra("reserve", "true");
                i.putExtra("title", item.get("Title").toString());
                i.putExtra("headcatid", "57");
                i.putExtra("item", item);
                i.putExtra("objectmenid", item.get("ObjectMenId").toString());

                startActivity(i);
                overridePendingTransition(0, 0);
            } else {
                // The nested list uses catid "3", which makes setupView load GetObjects, and
                // passes this row's Id as both "companyid" and "newcompanyid".
                Intent i = new Intent(getApplicationContext(), ListActivity.class);
                i.putExtra("headcatid", "57");
                i.putExtra("title", item.get("Title").toString());
                i.putExtra("catid", "3");
                i.putExtra("item", item);
                i.putExtra("companyid", item.get("Id").toString());
                i.putExtra("newcompanyid", item.get("Id").toString());
                i.putExtra("objectmenid", item.get("ObjectMenId").toString());
                i.putExtra("listmenutype", ""+listmenutype);
                i.putExtra("raster", true);
                i.putExtra("reserve", "true");

                startActivity(i);
                overridePendingTransition(0, 0);
            }
            // Returning here keeps ObjectMenId rows out of the "NewsItems" record below.
            return;
        }

        // Rows of catid 2 in action mode do nothing on tap.
        if (actions == true) {
            if (catid.equals("2")) {
                return;
            }
        }

        // Appends the tapped Id to the comma-separated "NewsItems" preference; for example, "4,7"
        // becomes "4,7,9" after a tap on Id 9. An existing Id is appended again.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTINGS", 0);
        String x = settings.getString("NewsItems", null);
        x = (x == null ? "" : x + ",") + item.get("Id").toString();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("NewsItems", x);
        editor.apply();

        // Reset before leaving so raster from the extras does not carry into adapters built on a
        // later reload.
        raster = false;

        // An Interaction value counts only when it is neither empty nor the text "null".
        if (item.containsKey("Interaction") && !item.get("Interaction").toString().equals("null") && !item.get("Interaction").toString().equals("")) {

            Intent i = new Intent(getApplicationContext(), InteractionDetailActivity.class);
            i.putExtra("Item", item);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (item.containsKey("ObjectMenId") && !item.get("ObjectMenId").toString().equals("")) {
            if (Boolean.parseBoolean(item.get("Raster").toString())) {
                Intent i = new Intent(getApplicationContext(), RasterActivity.class);
                i.putExtra("item", item);
                if (extras.containsKey("newcompanyid")) {
                    i.putExtra("companyid", extras.getString("newcompanyid"));
                } else {
                    i.putExtra("companyid", item.get("Id").toString());
                }
                startActivity(i);
                overridePendingTransition(0, 0);
            } else if (!item.get("MenId").toString().equals("") && !item.get("MenId").toString().equals("0")) {
                Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                i.putExtra("companyid", item.get("Id").toString());
                i.putExtra("pos", "1");
                i.putExtra("catid", "");
                i.putExtra("reserve", "true");
                i.putExtra("title", item.get("Title").toString());
                i.putExtra("headcatid", "57");
                i.putExtra("item", item);
                i.putExtra("objectmenid", item.get("ObjectMenId").toString());

                startActivity(i);
                overridePendingTransition(0, 0);
            } else {
                Intent i = new Intent(getApplicationContext(), ListActivity.class);
                i.putExtra("headcatid", "57");
                i.putExtra("title", item.get("Title").toString());
                i.putExtra("catid", "3");
                i.putExtra("item", item);
                i.putExtra("companyid", item.get("Id").toString());
                i.putExtra("newcompanyid", item.get("Id").toString());
                i.putExtra("objectmenid", item.get("ObjectMenId").toString());
                i.putExtra("listmenutype", ""+listmenutype);
                i.putExtra("raster", true);
                i.putExtra("reserve", "true");

                startActivity(i);
                overridePendingTransition(0, 0);
            }
        } else if (item.containsKey("OpenLink") && Boolean.parseBoolean(item.get("OpenLink").toString())) {
            Intent i;
            if (item.get("Link").toString().contains("http")) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.get("Link").toString()));
            } else {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + item.get("Link").toString()));
            }
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // The intent starts as the company screen, or the small company screen when
            // listmenutype is 1. The branches below may replace it with a discount, review,
            // table-order or action screen.
            Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
            if (listmenutype == 1) {
                i = new Intent(getApplicationContext(), CompanySmallActivity.class);
            }
            if (!reservations && !orders) {
                if (exceptdisc) {
                    i = new Intent(getApplicationContext(), DiscountActivity.class);
                    i.putExtra("item", item);
                } else if (exceptrev) {
                    i = new Intent(getApplicationContext(), ReviewActivity.class);
                    i.putExtra("item", item);
                } else {
                    // The action check runs after the table-order one, so action mode overrides a
                    // table-order intent. Without action mode, the table-order intent still
                    // receives the company extras below.
                    if (excepttableorder) {
                        i = new Intent(getApplicationContext(), TableOrderActivity.class);
                        i.putExtra("item", item);
                        i.putExtra("type", 1);
                        i.putExtra("ordertype", ordertype);
                    }
                    if (actions == true) {
                        i = new Intent(getApplicationContext(), AddActionActivity.class);
                        i.putExtra("item", item);
                    } else {
                        // "pos" is one-based: the row at position 0 is sent as "1".
                        i.putExtra("companyid", item.get("Id").toString());
                        i.putExtra("pos", "" + (position + 1));
                        i.putExtra("headcatid", headcatid);
                        i.putExtra("catid", catid);
                        i.putExtra("reserve", reserve);

                        if (item.get("Sponsored").toString().equals("true")) {
                            i.putExtra("title", getResources().getString(R.string.sponsoritem));
                        } else {
                            i.putExtra("title", extras.getString("title"));
                        }
                        if (extras.containsKey("favitems")) {
                            i.putExtra("favitems", extras.getString("favitems"));
                        }
                    }
                }
                startActivity(i);
                overridePendingTransition(0, 0);
            } else {
                // Message mode: MessageActivity gets about forty fields copied from the row. Each
                // listed key must exist in the map, since toString is called on every value.
                item = searchList.get(position);
                i = new Intent(getApplicationContext(), MessageActivity.class);
                i.putExtra("desc", item.get("Desc").toString());
                i.putExtra("title", item.get("Title").toString());
                i.putExtra("id", item.get("Id").toString());
                i.putExtra("image", item.get("Image").toString());
                i.putExtra("reac", item.get("Reac").toString());
                i.putExtra("data", item.get("Data").toString());
                i.putExtra("titlepos", item.get("TitlePos").toString());
                i.putExtra("titleneg", item.get("TitleNeg").toString());
                i.putExtra("pos1", item.get("Pos1").toString());
                i.putExtra("pos2", item.get("Pos2").toString());
                i.putExtra("pos3", item.get("Pos3").toString());
                i.putExtra("pos4", item.get("Pos4").toString());
                i.putExtra("pos5", item.get("Pos5").toString());
                i.putExtra("neg1", item.get("Neg1").toString());
                i.putExtra("neg2", item.get("Neg2").toString());
                i.putExtra("neg3", item.get("Neg3").toString());
                i.putExtra("neg4", item.get("Neg4").toString());
                i.putExtra("neg5", item.get("Neg5").toString());
                i.putExtra("reactiontitle", item.get("ReactionTitle").toString());
                i.putExtra("reactionsize", item.get("ReactionSize").toString());
                i.putExtra("buttontitle", item.get("ButtonTitle").toString());
                i.putExtra("company", item.get("Company").toString());
                i.putExtra("address", item.get("Address").toString());
                i.putExtra("name", item.get("Name").toString());
                i.putExtra("gender", item.get("Gender").toString());
                i.putExtra("birth", item.get("Birth").toString());
                i.putExtra("number", item.get("Number").toString());
                i.putExtra("stay", item.get("Stay").toString());
                i.putExtra("start", item.get("Start").toString());
                i.putExtra("email", item.get("Email").toString());
                i.putExtra("phone", item.get("Phone").toString());
                i.putExtra("type", item.get("Type").toString());
                i.putExtra("otherid", item.get("OtherId").toString());
                i.putExtra("reactionmail", item.get("ReactionMail").toString());
                i.putExtra("messageimage", item.get("MessageImage").toString());
                i.putExtra("messagefont", item.get("MessageFont").toString());
                i.putExtra("messagefontsize", item.get("MessageFontSize").toString());
                i.putExtra("messagefontcolor", item.get("MessageFontColor").toString());
                i.putExtra("messagetype", item.get("MessageType").toString());
                i.putExtra("imageid", item.get("ImageId").toString());
                i.putExtra("messagesubtextfontsize", item.get("MessageSubTextFontSize").toString());
                i.putExtra("messagesubtextfontcolor", item.get("MessageSubTextFontColor").toString());
                i.putExtra("discount", item.get("Discount").toString());
                i.putExtra("sendmes", "false");
                i.putExtra("recmes", "false");
                i.putExtra("reservations", reservations);
                i.putExtra("orders", orders);
                i.putExtra("title", title);

                i.putExtra("reservationname", item.get("ReservationName").toString());

                // Marks the row as read in place; the same map object sits in itemsList, so both
                // lists see the change.
                item.put("Read", "true");

                startActivityForResult(i, 1);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Must run before setContentView, because it may call requestFeature for the overlay action
     * bar. It also assigns the settings and db fields that setupView and the loaders use.
     */
    public void setGeneral() {
        // Set up the action bar.
        settings = getSharedPreferences("SETTINGS", 0);
        showHeader = settings.getBoolean("showheader", false);

        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            // With the header hidden, the action bar overlays the content with transparent
            // backgrounds, and setBackground pads the content down by headerHeight so the first
            // rows are not covered.
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            ColorDrawable back = new ColorDrawable(Color.parseColor("#00000000"));
            getActionBar().setBackgroundDrawable(back);
            ColorDrawable back2 = new ColorDrawable(Color.parseColor("#00000000"));
            getActionBar().setStackedBackgroundDrawable(back2);
        }

        // The home button is handled in onOptionsItemSelected, where it finishes this activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseHandler(getApplicationContext());

        UserFunctions.ShowBanner(getApplicationContext(), this);
        // The root view is taken from the window before the layout is set, and the header and
        // back-button styling is applied to it.
        View view = this.findViewById(android.R.id.content).getRootView();
        UserFunctions.setHeader(getApplicationContext(), view);
        UserFunctions.setBackButton(getApplicationContext(), view);
    }

    /**
     * Looks up the list and grid views, so it must follow setContentView and come before anything
     * else that uses list, grid or scroll.
     */
    public void setBackground() {
        scroll = (LinearLayout) findViewById(R.id.vi);

        scroll.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        if (!showHeader) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Integer division of the screen height by the "heightheader" setting; a 1920-pixel
            // screen with a setting of 10 gives 192 pixels of padding. A setting of 0 throws
            // ArithmeticException.
            headerHeight = size.y / settings.getInt("heightheader", 0);
            scroll.setPadding(0, headerHeight, 0, 0);
        }

        list = (ListView)findViewById(R.id.listView);
        grid = (GridView)findViewById(R.id.gridView);

        list.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        grid.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));

        // The "listbackgroundimage" setting must be stored, since equals is called on it. A
        // non-empty value makes all three views transparent and downloads the image in
        // LoadBackground, which replaces scroll's background.
        if (!settings.getString("listbackgroundimage", null).equals("")) {
            list.setBackgroundColor(getResources().getColor(R.color.trans));
            grid.setBackgroundColor(getResources().getColor(R.color.trans));
            scroll.setBackgroundColor(getResources().getColor(R.color.trans));
            new LoadBackground(settings.getString("listbackgroundimage", null), "").execute();
        }
        showHeaderLogo();
    }

    /**
     * Styles the R.id.titlebelow label entirely from "showtitlebelow…" settings; every string
     * setting read here must be present, since each one is parsed or compared without a null
     * check.
     */
    public void showTitleBelow() {
        TextView ti = (TextView)findViewById(R.id.titlebelow);
        if (showTitleBelow) {
            // A custom font is applied only when the file exists under /sdcard/Fonts, the stored
            // name is longer than four characters and UserFunctions.readFilePermission allows it;
            // otherwise the default typeface stays.
            if (!settings.getString("showtitlebelowfont", null).equals("")) {
                File font = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
                if (font.exists() && settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                    Typeface typefaceList = Typeface.createFromFile(font);
                    ti.setTypeface(typefaceList);
                }
            }

            // TextView.setTextSize(float) takes scaled pixels, so the stored number is used as an
            // sp size.
            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                ti.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
            } else {
                ti.setVisibility(View.GONE);
            }

            ti.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
            GradientDrawable.Orientation or;
            if (settings.getString("showtitlebelowgradient", null).equals("1")) {
                or = GradientDrawable.Orientation.LEFT_RIGHT;
            } else {
                or = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            // The colors are stored as hex without alpha, and subtracting 0x1000000 sets the top
            // alpha byte to FF for any six-digit value: "FFFFFF" gives 16777215 - 16777216 = -1,
            // which is 0xFFFFFFFF (opaque white), and "000000" gives 0xFF000000 (opaque black).
            GradientDrawable gd = new GradientDrawable(or,
                    new int[]{ Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 0x1000000, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 0x1000000 });
            // The eight-digit value "00000000" is turned into a fully transparent gradient instead
            // of the subtraction above.
            if (settings.getString("showtitlebelowback", null) != null) {
                if (settings.getString("showtitlebelowback", null).equals("00000000")) {
                    gd = new GradientDrawable(or, new int[]{0, 0});
                }
            }

            if (settings.getString("showtitlebelowcorner", null).equals("1")) {
                gd.setCornerRadius(10);
            }
            // Border width and border color are read the same way as the gradient colors,
            // including the alpha conversion.
            gd.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 0x1000000);

            // Alignment 0, 1 and 2 map to left, center and right; any other value keeps the
            // layout's default gravity.
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
                ti.setGravity(Gravity.LEFT);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
                ti.setGravity(Gravity.CENTER);
            }
            if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
                ti.setGravity(Gravity.RIGHT);
            }

            // Side margins are 10 dp plus the "submenumarginleftright" setting, and top and bottom
            // margins are both 20 dp.
            int left =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int right =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10 + settings.getInt("submenumarginleftright", 0)));
            int top =  Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, top);

            ti.setLayoutParams(params);

            UserFunctions.setBg(ti, gd);

            ti.setText(title);

            if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
                ti.setVisibility(View.VISIBLE);
            }

        } else {
            ti.setVisibility(View.GONE);
        }
    }

    /**
     * Every padding is a percentage of the screen width, including top and bottom; on a
     * 1080-pixel-wide screen a setting of 5 gives 1080 * 5 / 100 = 54 pixels.
     */
    public void showHeaderLogo() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
        int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
        int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
        int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
        // android.R.id.home is the action-bar icon view; it is looked up directly and padded.
        ImageView logo = (ImageView)findViewById(android.R.id.home);
        logo.setPadding(left, top, right, bottom);

        // Adds a full-width logo image to the same _root container that later receives the
        // floating buttons.
        _root = ( ViewGroup )findViewById(R.id.list);
        _view = new ImageView(this);

        String logoUrl = settings.getString("logoheader", null);

        width = size.x;
        height = size.y;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = 0;
        // The raw "headerpaddingtop" value, not a percentage, offset by 14 pixels, places the
        // logo.
        layoutParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;

        _view.setAdjustViewBounds(true);
        _view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view.setBackgroundColor(UserFunctions.getColor(null));

        // ImageLoader is handed the ImageView and the URL from "logoheader", which may be null if
        // the setting was never stored.
        ImageLoader imageLoader=new ImageLoader(getApplicationContext());
        imageLoader.DisplayImage(logoUrl, _view);
        _view.setLayoutParams( layoutParams );
        _root.addView(_view);
    }

    /**
     * listmenutype 0 or 1 sets the ListView adapter, and any other value leaves it as it was. The
     * grid always gets adapter, and both adapters must be built before this call.
     */
    public void refreshItems() {
        if (listmenutype == 0) {
            list.setAdapter(adapter);
        }
        if (listmenutype == 1) {
            list.setAdapter(adapter2);
        }
        grid.setAdapter(adapter);

        // The data-changed notification is posted rather than called directly, so it runs after
        // the adapters set above are attached.
        myHandler.post(myRunnable);
    }

    /**
     * Copies a loader's rows into this screen's lists on the UI thread and tells the current
     * adapters.
     */
    private void publishLists(ArrayList<HashMap<String, String>> items, ArrayList<HashMap<String, String>> search) {
        itemsList.clear();
        itemsList.addAll(items);
        searchList.clear();
        searchList.addAll(search);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Notifies only adapter; adapter2 wraps the same searchList and picks up the rows when it is
     * set on the list.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs after setupView on the first start and again on every return to this screen.
     * Precedence: a pending add reload, then reservations, then orders, then table-order catids;
     * any other list reloads only when add was set.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The reload path clears both lists first and then repeats the catid dispatch of
        // setupView, and here it also covers the table-order catids.
        if (add) {
            add = false;
            publishLists(new ArrayList<HashMap<String, String>>(), new ArrayList<HashMap<String, String>>());
            if (catid.equals("5362")) {
                except = true;
                exceptdisc = false;
                exceptrev = true;
                excepttableorder = false;

                new AttemptLoadReview().execute();
            } else if (catid.equals("6367")) {
                except = true;
                exceptdisc = true;
                exceptrev = false;
                excepttableorder = false;

                new AttemptLoadDiscount().execute();
            } else  if (catid.equals("6390") || catid.equals("6391") || catid.equals("6392") || catid.equals("6400")) {
                except = true;
                exceptdisc = false;
                exceptrev = false;
                excepttableorder = true;

                new AttemptLoadTableOrder().execute();
            } else {
                if (actions) {
                    new AttemptLoadActionList().execute();
                } else {
                    new AttemptLoadList().execute();
                }
            }
        } else if (reservations) {
            // Message lists are reloaded on every resume, so returning from MessageActivity shows
            // current statuses.
            new AttemptLoadReservations().execute();
        } else if (orders) {
            new AttemptLoadOrders().execute();
        } else if (catid.equals("6390") || catid.equals("6391") || catid.equals("6392") || catid.equals("6400")) {
            // Only the first table-order resume shows the progress dialog; later ones reload
            // quietly.
            if (!start) {
                hide = true;
            }
            start = false;
            except = true;
            exceptdisc = false;
            exceptrev = false;
            excepttableorder = true;

            new AttemptLoadTableOrder().execute();
        }
    }

    /**
     * The static mode flags are reset so the next ListActivity does not start in message mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        reservations = false;
        orders = false;
    }

    /**
     * Chooses which floating button to add from headcatid, the mode flags and the user's "isadmin"
     * value, which must be present in the user map. Outside headcatid 57 the add-company button
     * (choice 3) is used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (headcatid != null && headcatid.equals("57")) {
            // For table-order catids 6390 to 6392 only the title changes here and no floating
            // button is added.
            if (catid.equals("6390") || catid.equals("6391") || catid.equals("6392")) {
                title =  getResources().getString(R.string.orderopen);
            } else if ((exceptdisc && user.get("isadmin").equals("true")) || (exceptrev && !user.get("isadmin").equals("true"))) {
                showButton(1);
            } else {
                if (excepttableorder && user.get("isadmin").equals("true")) {
                    showButton(2);
                }
                if (actions) {
                    if (!catid.equals("2")) {
                        showButton(5);
                    }
                }
                if (reservations) {
                    if (user.get("isadmin").equals("true")) {
                    }
                }
            }
        } else {
            showButton(3);
        }

        // The menu may lack a search item, in which case mSearchView stays null and search is
        // unavailable.
        MenuItem searchItem = menu.findItem(R.id.search);
        if (searchItem != null) {
            mSearchView = (SearchView) searchItem.getActionView();
            setupSearchView(searchItem);
        }

        if (!showTitleBelow) {
            setTitle(title);
        } else {
            setTitle("");
        }

        int color = UserFunctions.getHeaderIconColor(getApplicationContext());
        // 204 of 255 gives the menu icons about 80% opacity.
        int alpha = 204;
        MenuColorizer.colorMenu(ListActivity.this, menu, color, alpha);

        return true;
    }

    /**
     * The menu items repeat the floating-button actions, and the order items switch listtype and
     * refilter the loaded rows through showResults. Every case falls through to super, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
            // type "2" is sent for headcatid 57 and "1" for any other or missing headcatid.
            case R.id.add:
                Intent i = new Intent(getApplicationContext(), AddCompanyActivity.class);
                i.putExtra("catid", catid);
                if (headcatid != null) {
                    if (headcatid.equals("57")) {
                        i.putExtra("type", "2");
                    } else {
                        i.putExtra("type", "1");
                    }
                } else {
                    i.putExtra("type", "1");
                }
                startActivity(i);
                overridePendingTransition(0, 0);
                break;
            case R.id.action_event:
                // At eight or more loaded discounts a toast blocks adding another.
                if (itemsList.size() > 7 && exceptdisc) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.maxdiscount), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Intent j = new Intent(getApplicationContext(), AddDiscountActivity.class);
                    if (exceptrev) {
                        j = new Intent(getApplicationContext(), AddReviewActivity.class);
                    }
                    startActivity(j);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.action_list:
                Intent k = new Intent(getApplicationContext(), ListTableOrderActivity.class);
                k.putExtras(getIntent());
                startActivity(k);
                overridePendingTransition(0, 0);
                break;
            case R.id.orderyes:
                listtype = 3;
                showResults();
                break;
            // ordertype 1 opens the table-order list, 2 and 3 show the unpaid subset, and 4 does
            // nothing here.
            case R.id.orderpay:
                if (ordertype == 1) {
                    Intent l = new Intent(getApplicationContext(), ListTableOrderActivity.class);
                    l.putExtras(getIntent());
                    startActivity(l);
                    overridePendingTransition(0, 0);
                }
                if (ordertype == 2 || ordertype == 3) {
                    listtype = 2;
                    showResults();
                }
                break;
            case R.id.orderopen:
                listtype = 1;
                showResults();
                break;
            case R.id.ordernot:
                listtype = 4;
                showResults();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refilters the rows already loaded, without a new request. Table orders are tested on the
     * "Confirmed", "Closed" and "Payed" strings and messages on "Status" "0", "1" or "2"; listtype
     * 2 has no message variant.
     */
    public void showResults() {
        searchList.clear();
        for (int i = 0; i < itemsList.size(); i++) {
            // title is set inside the loop, so an empty itemsList leaves the title as it was.
            if (listtype == 1) {
                title = getResources().getString(R.string.orderopen);
                if (reservations || orders) {
                    if (itemsList.get(i).get("Status").equals("0")) {
                        searchList.add(itemsList.get(i));
                    }
                } else {
                    if (itemsList.get(i).get("Confirmed").equals("false")) {
                        searchList.add(itemsList.get(i));
                    }
                }
            }
            // For example, a row with Confirmed "true", Closed "false" and Payed "true" fails this
            // test but passes the listtype 3 test.
            if (listtype == 2) {
                title = getResources().getString(R.string.orderpay);
                if (itemsList.get(i).get("Confirmed").equals("true") && itemsList.get(i).get("Closed").equals("false") && itemsList.get(i).get("Payed").equals("false")){
                    searchList.add(itemsList.get(i));
                }
            }
            if (listtype == 3) {
                title = getResources().getString(R.string.orderyes);
                if (reservations || orders) {
                    if (itemsList.get(i).get("Status").equals("1")) {
                        searchList.add(itemsList.get(i));
                    }
                } else {
                    if (itemsList.get(i).get("Confirmed").equals("true") && itemsList.get(i).get("Closed").equals("false")) {
                        searchList.add(itemsList.get(i));
                    }
                }
            }
            if (listtype == 4) {
                title = getResources().getString(R.string.ordernot);
                if (reservations || orders) {
                    if (itemsList.get(i).get("Status").equals("2")) {
                        searchList.add(itemsList.get(i));
                    }
                } else {
                    if (itemsList.get(i).get("Closed").equals("true")) {
                        searchList.add(itemsList.get(i));
                    }
                }
            }
        }
        // Both new adapters are still built and attached on an empty result, so the screen shows
        // an empty list after the toast.
        if (searchList.size() == 0 || itemsList.size() == 0) {
            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
            toast2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
            toast2.show();
        }
        adapter = new ListCustomAdapter(this, searchList, getApplicationContext(), iconurl);
        adapter2 = new List2CustomAdapter(this, searchList, getApplicationContext(), iconurl, raster);
        refreshItems();

        if (!showTitleBelow) {
            setTitle(title);
        } else {
            setTitle("");
        }
    }

    /**
     * Builds a square floating button width/5 pixels wide near the right edge and adds it to _root
     * with this activity as its touch listener; choice is kept in choi so onTouch knows what a tap
     * does.
     */
    public void showButton(int choice) {
        _root = ( ViewGroup )findViewById(R.id.list);
        _view = new ImageView(this);

        choi = choice;
        boolean image = false;
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        String imgurl = settings.getString("flybuttonimageplus", null);
        // Choice 2 uses the euro image setting; every other choice uses the plus image.
        if (choi == 2) {
            imgurl = settings.getString("flybuttonimageeuro", null);
        }
        // The image setting must be stored; an empty value selects the drawn button below instead
        // of a downloaded image.
        if (!imgurl.equals("")) {
            image = true;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/5, width/5);

        _view.setPadding(15, 15, 15, 15);

        // On a 1080-pixel-wide screen the button is 216 pixels square and sits at leftMargin 1080
        // - 216 - 15 = 849, which leaves 15 pixels to the right edge.
        layoutParams.leftMargin = width - width/5 - 15;
        // The vertical position is a percentage of the screen height from
        // UserFunctions.getFlyButtonHeight.
        layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -width/5;

        if (image) {
            _view.setBackgroundColor(UserFunctions.getColor(null));
            String url = UserFunctions.getUrl(imgurl);
            ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
            // A non-empty "flybuttoncoloricon" setting is passed to ImageLoaderColor with the
            // image; an empty one is passed as null.
            if (!settings.getString("flybuttoncoloricon", null).equals("")) {
                imageLoader.DisplayImage(url, _view, settings.getString("flybuttoncoloricon", null));
            } else {
                imageLoader.DisplayImage(url, _view, null);
            }
        } else {
            // Without an image, the button is a rounded, bordered shape whose corner radius,
            // colors and border width all come from "flybutton…" settings.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
            gd.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
            gd.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)), UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));

            UserFunctions.setBg(_view, gd);

            Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
            if (choi == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_euro);
            }
            // SRC_ATOP tints only the icon's opaque pixels with the icon color, leaving
            // transparent areas clear.
            drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);

            _view.setImageDrawable(drawable);
        }

        _view.setLayoutParams(layoutParams);
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }

    /**
     * Builds the draggable order button used by catid 6400: a RelativeLayout holding a shop icon
     * with the running totalcost as a label on top, rotated 15 degrees and placed like the other
     * floating buttons. A tap on it runs click through choi 4.
     */
    public void showOrderButton() {
        _root = ( ViewGroup )findViewById(R.id.list);
        _im = new ImageView(this);
        _view2 = new RelativeLayout(this);

        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        String imgurl = settings.getString("flybuttonimageshop", null);

        boolean image = false;
        if (!imgurl.equals("")) {
            image = true;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/5, width/5);

        layoutParams.leftMargin = width - width/5 - 15;
        layoutParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -width/5;

        if (image) {
            // A downloaded image fills the full square; the drawn fallback is 5 pixels narrower
            // with a fixed 15-pixel corner radius.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width/5, width/5);
            _im.setLayoutParams(layoutParams2);
            _im.setBackgroundColor(UserFunctions.getColor(null));
            String url = UserFunctions.getUrl(imgurl);
            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(url, _im);
        } else {
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width/5 - 5, width/5);
            _im.setLayoutParams(layoutParams2);

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setCornerRadius(15);
            gd2.setColor(UserFunctions.getColor(settings.getString("flybuttonimageshopback", null)));
            UserFunctions.setBg(_im, gd2);

            Drawable drawable = getResources().getDrawable(R.drawable.ic_shoporder);
            drawable.setColorFilter(UserFunctions.getColor(settings.getString("flybuttonimageshopcolor", null)), PorterDuff.Mode.SRC_ATOP);

            _im.setImageDrawable(drawable);
        }

        _view2.setLayoutParams(layoutParams);
        _view2.setOnTouchListener(this);
        _view2.addView(_im);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width/5, width/5);
        // The price label sits width/8 pixels from the top of the button, over the icon.
        layoutParams2.topMargin = width/8;
        pr = new TextView(this);
        DecimalFormat df = new DecimalFormat("0.00");
        // Formatted with two decimals and a comma separator; 12.5 shows as "12,50". It is called
        // from setupView before any load, so it first shows "0,00".
        pr.setText(""+df.format(totalcost).replace('.', ','));
        pr.setTextSize(14);
        pr.setTextColor(UserFunctions.getColor(settings.getString("flybuttonimageshopcolor", null)));
        pr.setLayoutParams(layoutParams2);
        pr.setGravity(Gravity.CENTER_HORIZONTAL);

        _view2.addView(pr);
        _view2.setRotation(15);

        _root.addView(_view2);
    }

    /**
     * Builds the order summary dialog: setupOrderList fills a vertical layout, which is wrapped in
     * a ScrollView so long orders scroll inside the dialog.
     */
    public void click() {

        vi = new LinearLayout(this);
        vi.setOrientation(LinearLayout.VERTICAL);

        sc = new ScrollView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sc.setLayoutParams(params);

        setupOrderList();

        sc.addView(vi);

        showAlert(sc);
    }

    /**
     * Lists every row of searchList whose "Confirmed" is not "false" and whose "Closed" is not
     * "true", sums their prices into priceTotal and collects their Ids into listorders. It must
     * run before clickPay, which sends both values.
     */
    public void setupOrderList() {
        vi.removeAllViews();

        TextView ti;

        ti = new TextView(this);
        LinearLayout.LayoutParams tmenuParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ti.setLayoutParams(tmenuParam);

        ti.setText(getResources().getString(R.string.payleft) + ":\n");
        vi.addView(ti);

        listorders = "";

        Float totalprice = new Float(0);
        for (int i = 0; i < searchList.size(); i++) {

            HashMap<String, String> tableOrderItem = searchList.get(i);
            if (!tableOrderItem.get("Confirmed").equals("false") && !tableOrderItem.get("Closed").equals("true")) {
                String name = tableOrderItem.get("Subtitle2").toString();
                String price = tableOrderItem.get("Price").toString();
                // Prices use a comma decimal separator, so it is swapped for a dot before parsing;
                // for example, "3,50" and "2" add up to 5.5, which is shown as "5,50".
                Float price2 = Float.parseFloat(price.replace(',', '.'));
                totalprice = totalprice + price2;

                DecimalFormat df;
                df = new DecimalFormat("0.00");
                DecimalFormatSymbols sep = new DecimalFormatSymbols();
                sep.setDecimalSeparator(',');
                df.setDecimalFormatSymbols(sep);
                price = df.format(price2);

                LinearLayout menuoptionLL = new LinearLayout(this);
                LinearLayout.LayoutParams optionParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                menuoptionLL.setOrientation(LinearLayout.HORIZONTAL);
                menuoptionLL.setWeightSum(4);
                menuoptionLL.setLayoutParams(optionParam);

                TextView subtit = new TextView(this);
                LinearLayout.LayoutParams subtitParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                subtitParam.weight = 1;
                subtit.setLayoutParams(subtitParam);
                subtit.setText(name);

                TextView prize = new TextView(this);
                LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                prize.setLayoutParams(priceParam);
                priceParam.weight = 3;

                String text = " " + settings.getString("valuta","") + " " + price;

                prize.setGravity(Gravity.RIGHT);
                prize.setText(text);

                menuoptionLL.addView(subtit);
                menuoptionLL.addView(prize);

                vi.addView(menuoptionLL);

                // Rows get 5 dp of bottom padding; the container's dp padding set here is replaced
                // by the fixed pixel padding at the end of the method.
                menuoptionLL.setPadding(0, 0, 0, (int)UserFunctions.dipToPixels(getApplicationContext(), 5));

                vi.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 10), (int)UserFunctions.dipToPixels(getApplicationContext(), 10), (int)UserFunctions.dipToPixels(getApplicationContext(), 10), (int)UserFunctions.dipToPixels(getApplicationContext(), 30));

                // Ids are joined with commas and no trailing separator; rows with Ids 12 and 15
                // give "12,15".
                if (listorders == null || listorders.length() == 0) {
                    listorders = tableOrderItem.get("Id");
                } else {
                    listorders = listorders + "," + tableOrderItem.get("Id");
                }
            }
        }

        DecimalFormat df;        //Format of subtotal
        df = new DecimalFormat("0.00");
        DecimalFormatSymbols sep = new DecimalFormatSymbols();
        sep.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(sep);

        DecimalFormat df2 = new DecimalFormat("###.#");

        DecimalFormatSymbols sep2 = new DecimalFormatSymbols();
        sep2.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(sep2);

        // The total uses the comma-separator format built above.
        priceTotal = df.format(totalprice);

        LinearLayout.LayoutParams menustartParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout menustartLL = new LinearLayout(this);
        menustartLL.setOrientation(LinearLayout.HORIZONTAL);
        menustartLL.setWeightSum(4);

        menustartLL.setLayoutParams(menustartParam);

        TextView subtit = new TextView(this);
        LinearLayout.LayoutParams subtitParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitParam.weight = 1;
        subtit.setLayoutParams(subtitParam);

        subtit.setText("\n" + getResources().getString(R.string.totalprice));

        TextView prize = new TextView(this);
        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        prize.setLayoutParams(priceParam);
        priceParam.weight = 3;

        // The "valuta" setting defaults to an empty string, so a missing currency just leaves a
        // blank before the amount.
        String text = "\n" + settings.getString("valuta", "") + " " + priceTotal;

        prize.setGravity(Gravity.RIGHT);
        prize.setText(text);


        menustartLL.addView(subtit);
        menustartLL.addView(prize);

        vi.addView(menustartLL);

        vi.setPadding(20, 30, 20, 40);
    }

    /**
     * The dialog cannot be dismissed by touching outside it; it closes only through its buttons.
     * Which payment buttons appear depends on paycontant and payideal from the last GetOrder
     * response.
     */
    public void showAlert(final ScrollView scroll) {
        AlertDialog.Builder alertDialog;

        alertDialog = new AlertDialog.Builder(
                this, R.style.AlertDialog);

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.orderview));

        alertDialog.setCancelable(false);

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        if (paycontant) {
            alertDialog.setNeutralButton(getResources().getString(R.string.contant),
                    new DialogInterface.OnClickListener() {
                        // The neutral button only shows a toast, which the dialog closes after.
                        public void onClick(DialogInterface dialog, int which) {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.askwaiter), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast.show();
                        }
                    });
        }

        if (payideal) {
            alertDialog.setPositiveButton(getResources().getString(R.string.ideal),
                    new DialogInterface.OnClickListener() {
                        // The positive button starts payment through clickPay with the values
                        // setupOrderList stored.
                        public void onClick(DialogInterface dialog, int which) {
                            clickPay();
                        }
                    });
        }

        alertDialog.setView(scroll);

        AlertDialog dialog = alertDialog.create();

        // Showing Alert Message
        dialog.show();


        // Dialog buttons exist only after show, so the positive button is looked up afterwards and
        // disabled when nothing is owed; the null check covers the case where payideal added no
        // positive button.
        if (totalcost == 0) {
            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * Opens InteractionActivity to pay for the open orders, sending priceTotal and listorders from
     * the last setupOrderList together with fixed placeholder extras for unit, id and remarks.
     */
    public void clickPay() {
        Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
        i.putExtra("unit", "");
        i.putExtra("id", "0");

        i.putExtra("paid", true);
        i.putExtra("remarks", "");

        i.putExtra("totalprice", priceTotal);
        i.putExtra("listorders", listorders);
        i.putExtra("openorderonly", true);

        startActivity(i);
        overridePendingTransition(0 , 0);
    }

    /**
     * Downloads a background image off the UI thread; the url and name come from the constructor,
     * so the execute arguments are ignored.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

        private String imageUrl, imageName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public LoadBackground(String url, String name) {
            this.imageUrl = url;
            this.imageName = name;
        }

        /**
         * URL.getContent returns the response body as a stream for an image URL, and
         * createFromStream decodes it. A malformed URL or I/O failure is printed and yields null.
         */
        @Override
        protected Drawable doInBackground(String... keys) {
            try {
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

        private Object fetch(String address) throws MalformedURLException,
                IOException {
            URL url = new URL(address);
            return url.getContent();
        }

        /**
         * Runs on the UI thread, so the views can be changed here; a null result from a failed
         * download clears scroll's background.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (scroll != null) {
                scroll.setBackgroundDrawable(result);
            }
            if (list != null) {
                list.setBackgroundColor(UserFunctions.getColor(""));
            }
            if (grid != null) {
                grid.setBackgroundColor(UserFunctions.getColor(""));
            }
        }
    }

    /**
     * Background Async Task to load the reservation messages by making HTTP Request
     */
    class AttemptLoadReservations extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // The user's "companyid" must match a stored record, since parc.get("id") is called
            // without a null check.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                // The two flags select the reservation messages; AttemptLoadOrders sends the same
                // request with the values swapped.
                params.add(new BasicNameValuePair("reservations", "true"));
                params.add(new BasicNameValuePair("orders", "false"));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    // The server may send the literal text "null" for no icon, which is turned
                    // into an empty string for the adapters.
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    // This task's own lists are filled here and handed over in onPostExecute.
                    // Both lists are cleared before ErrorCode is checked, so a non-zero error code
                    // leaves them empty.
                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray messages = json.getJSONArray("MessageList");
                        Log.d("TEST", "8a");
                        // looping through All messages
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject m = messages.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putMessages(item, m);

                            loadedItems.add(item);
                            // listtype 0 keeps every message; 1, 3 and 4 keep "Status" "0", "1"
                            // and "2", matching the message branch of showResults.
                            if (listtype == 0) {
                                loadedSearch.add(item);
                            }
                            if (listtype == 1) {
                                if (item.get("Status").toString().equals("0")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 3) {
                                if (item.get("Status").toString().equals("1")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 4) {
                                if (item.get("Status").toString().equals("2")) {
                                    loadedSearch.add(item);
                                }
                            }
                        }
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            // null means no JSON arrived, a non-"0" code is shown through Errors.getError, and "0"
            // rebuilds the adapters over searchList.
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }
            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        // An empty result still attaches empty adapters so any earlier rows
                        // disappear.
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                            return;
                        } else if (itemsList.size() != 1) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                        // In reservation mode the adapters are always rebuilt, so even a single
                        // message is listed instead of being skipped.
                        if (reservations) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                    }
                }
            } else {
                // The null case is split by connectivity into a server-side message and an offline
                // message.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the order messages by making HTTP Request
     */
    class AttemptLoadOrders extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // Same flow as AttemptLoadReservations, including the "Status" filters, but asks the
            // server for order messages.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                params.add(new BasicNameValuePair("reservations", "false"));
                params.add(new BasicNameValuePair("orders", "true"));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    // Cleared before the ErrorCode check, as in the reservation loader.
                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray messages = json.getJSONArray("MessageList");
                        Log.d("TEST", "8a");
                        // looping through All messages
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject m = messages.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putMessages(item, m);

                            loadedItems.add(item);
                            if (listtype == 0) {
                                loadedSearch.add(item);
                            }
                            if (listtype == 1) {
                                if (item.get("Status").toString().equals("0")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 3) {
                                if (item.get("Status").toString().equals("1")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 4) {
                                if (item.get("Status").toString().equals("2")) {
                                    loadedSearch.add(item);
                                }
                            }
                        }
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }
            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                            return;
                        } else if (itemsList.size() != 1) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                        // In order mode the adapters are always rebuilt, so a single order is
                        // listed too.
                        if (orders) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the actions and products by making HTTP Request
     */
    class AttemptLoadActionList extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // Loads actions with username, company and language. Every action goes into both
            // lists, and the separate "Products" array goes into productsList.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user.get("username").toString()));
                params.add(new BasicNameValuePair("companyid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("lang", user.get("lang").toString()));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        // The response must contain both "ProductActionsList" and "Products"; a
                        // missing array throws JSONException and the task returns "ERR1000".
                        JSONArray actions = json.getJSONArray("ProductActionsList");

                        for (int i = 0; i < actions.length(); i++) {
                            JSONObject o = actions.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putActions(item,o);

                            loadedItems.add(item);
                            loadedSearch.add(item);
                        }
                        JSONArray products = json.getJSONArray("Products");

                        // Cleared only when ErrorCode is "0", so a failed request leaves the
                        // earlier products in place.
                        productsList.clear();

                        for (int i = 0; i < products.length(); i++) {
                            JSONObject p = products.getJSONObject(i);

                            HashMap<String, String> item2 = new HashMap<String, String>();
                            item2 = UserFunctions.putProducts(item2,p);

                            productsList.add(item2);
                        }
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }
            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        } else if (itemsList.size() != 1) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                        // In action mode a single action is still shown in the list, not opened
                        // directly.
                        if (itemsList.size() == 1 && actions) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the company list by making HTTP Request
     */
    class AttemptLoadList extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // Loads the company list; the parameters depend on catid, and the endpoint is the
            // LIST_URL chosen in setupView.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // catid 3 sends rentid and objectmenid with subobjectid "0" for GetObjects, catid
                // 4 sends only username, rentid and language for GetHistory, and every other catid
                // sends the area, category, parc, language and stored location.
                if (catid.equals("3")) {
                    params.add(new BasicNameValuePair("username", user.get("username").toString()));
                    params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                    params.add(new BasicNameValuePair("rentid", rentid));
                    params.add(new BasicNameValuePair("objectmenid", objectmenid));
                    params.add(new BasicNameValuePair("subobjectid", "0"));
                    params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
                } else if (catid.equals("4")) {
                    params.add(new BasicNameValuePair("username", user.get("username").toString()));
                    params.add(new BasicNameValuePair("rentid", rentid));
                    params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
                } else {
                    params.add(new BasicNameValuePair("areaid", parc.get("areaid").toString()));
                    params.add(new BasicNameValuePair("catid", catid));
                    params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                    params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
                    params.add(new BasicNameValuePair("longi", longitude));
                    params.add(new BasicNameValuePair("lati", latitude));
                    params.add(new BasicNameValuePair("accu", accuracy));

                    // For headcatid 57 the username and the "own" extra are added as well.
                    if (headcatid.equals("57")) {
                        params.add(new BasicNameValuePair("username", user.get("username").toString()));
                        params.add(new BasicNameValuePair("own", own));
                    }
                }

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);

                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray companies = json.getJSONArray("CompanyList");
                        Log.d("TEST", "8a");
                        for (int i = 0; i < companies.length(); i++) {
                            JSONObject c = companies.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putCompany(item, c);
                            loadedItems.add(item);

                            loadedSearch.add(item);
                        }
                        // The server's "ListType" overrides the listmenutype from the extras, and
                        // refreshItems then uses it to pick the ListView adapter; a missing key
                        // throws JSONException and the task returns "ERR1000".
                        listmenutype = json.getInt("ListType");
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }

            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                            return;
                        } else if (itemsList.size() != 1) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                        // Exactly one result is opened at once through clickOption(0) and this
                        // list finishes, so the user goes straight to that row.
                        if (itemsList.size() == 1) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();

                            clickOption(0);

                            finish();
                        } else {
                            // With several results, a non-empty "first" extra opens the matching
                            // row through selectNotificationItem. Clearing it in the held Bundle
                            // stops a later reload in this instance from opening it again.
                            if (extras != null && extras.containsKey("first") && !extras.getString("first").equals("")) {
                                selectNotificationItem(extras.getString("first"));
                                extras.putString("first", "");
                            }
                        }
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the table orders by making HTTP Request
     */
    class AttemptLoadTableOrder extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            // When hide is set the dialog is built but never shown; dismissing it in onPostExecute
            // is still allowed.
            if (!hide) {
                hide = false;
                pDialog.show();
            }
        }

        protected String doInBackground(String... args) {
            String errorCode;

            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // GetOrder is assigned to the shared LIST_URL here, so the table-order request
                // never depends on what setupView picked.
                LIST_URL = UserFunctions.getWebserviceUrl("GetOrder");
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));
                params.add(new BasicNameValuePair("ordertype", ""+ordertype));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");

                    // Both payment flags are read before ErrorCode is checked, so a response
                    // missing either key fails as "ERR1000" even when it carries a server error
                    // code.
                    paycontant = json.getBoolean("PayMethodContant");
                    payideal = json.getBoolean("PayMethodIdeal");

                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray tableOrderList = json.getJSONArray("TableOrder");
                        Log.d("TEST", "8a");
                        // totalcost restarts at 0 only when ErrorCode is "0"; after a server error
                        // it keeps its previous value.
                        totalcost = 0;
                        for (int i = 0; i < tableOrderList.length(); i++) {
                            JSONObject tableOrderItem = tableOrderList.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            // Table-order rows are filled by putReview, so they carry the
                            // "Confirmed", "Closed", "Payed" and "Price" keys that the filters
                            // below read.
                            item = UserFunctions.putReview(item, tableOrderItem);

                            loadedItems.add(item);
                            // The listtype filters match the table-order branch of showResults;
                            // catid 6400 keeps listtype 0, so none of them add rows.
                            if (listtype == 1) {
                                if (item.get("Confirmed").toString().equals("false")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 2) {
                                if (item.get("Confirmed").toString().equals("true") && item.get("Closed").toString().equals("false") && item.get("Payed").toString().equals("false")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 3) {
                                if (item.get("Confirmed").toString().equals("true") && item.get("Closed").toString().equals("false")) {
                                    loadedSearch.add(item);
                                }
                            }
                            if (listtype == 4) {
                                if (item.get("Closed").toString().equals("true")) {
                                    loadedSearch.add(item);
                                }
                            }

                            // For non-admin users every row is appended whatever listtype is.
                            // Confirmed, unclosed prices are summed with comma decimals, for
                            // example "4,50" and "3" give 7.5.
                            if (user.get("isadmin").toString().equals("false")) {
                                loadedSearch.add(item);
                                if (item.get("Confirmed").equals("true") && item.get("Closed").equals("false")) {
                                    totalcost += Double.parseDouble(item.get("Price").toString().replace(',', '.'));
                                }
                            }
                        }
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }

            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        // An empty result shows a toast and an empty list. After the first load it
                        // also finishes the activity, so returning here once every order is gone
                        // leaves the screen.
                        if (searchList.size() == 0 || itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                            if (!first) {
                                finish();
                                overridePendingTransition(0, 0);
                            }
                            first = false;
                            return;
                        } else if (itemsList.size() != 1 || except) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                        // The order button's label is refreshed with the new totalcost, for
                        // example 7.5 becomes "7,50".
                        if (pr != null) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            pr.setText(df.format(totalcost).replace('.', ','));
                        }
                        first = false;
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the reviews by making HTTP Request
     */
    class AttemptLoadReview extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // Loads the review list from GetReview; every row goes into both lists, since reviews
            // have no filter.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The shared LIST_URL is set to GetReview right before the request.
                LIST_URL = UserFunctions.getWebserviceUrl("GetReview");
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray reviewList = json.getJSONArray("Review");
                        Log.d("TEST", "8a");
                        for (int i = 0; i < reviewList.length(); i++) {
                            JSONObject c = reviewList.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putReview(item, c);

                            loadedItems.add(item);
                            loadedSearch.add(item);
                        }
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }

            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        } else if (itemsList.size() != 1 || except) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Background Async Task to load the discounts by making HTTP Request
     */
    class AttemptLoadDiscount extends AsyncTask<String, String, String> {

        final ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> loadedSearch = new ArrayList<HashMap<String, String>>();

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String errorCode;

            // Loads the discount list from GetDiscount; every row goes into both lists, and
            // onTouch and the add menu item check the count against the eight-discount limit.
            HashMap<String, String> user = db.getUserDetails();
            HashMap<String, String> parc = db.getParcWithId(user.get("companyid"));

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                LIST_URL = UserFunctions.getWebserviceUrl("GetDiscount");
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", parc.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

                Log.d("TEST", "7");
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if (json != null) {
                    errorCode = json.getString("ErrorCode");

                    iconurl = json.getString("IconUrl");
                    if (iconurl.equals("null")) {
                        iconurl = "";
                    }

                    loadedItems.clear();
                    loadedSearch.clear();

                    if (errorCode.equals("0")) {
                        JSONArray discList = json.getJSONArray("Discount");
                        Log.d("TEST", "8a");
                        for (int i = 0; i < discList.length(); i++) {
                            JSONObject c = discList.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<String, String>();
                            item = UserFunctions.putDiscount(item, c);

                            loadedItems.add(item);
                            loadedSearch.add(item);

                            // The response's "SaldoPassword" is written to the "pass" setting once
                            // per row, so it is stored only when at least one discount came back.
                            SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
                            SharedPreferences.Editor editor;
                            editor = settings.edit();
                            editor.putString("pass", json.getString("SaldoPassword"));
                            editor.apply();
                        }
                        Log.d("TEST", "8b");
                    }
                } else {
                    errorCode = null;
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            if (errorCode != null) {
                publishLists(loadedItems, loadedSearch);
            }

            if (errorCode != null) {
                if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {
                        if (itemsList.size() == 0) {
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast2.show();
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        } else if (itemsList.size() != 1 || except) {
                            adapter = new ListCustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl);
                            adapter2 = new List2CustomAdapter(ListActivity.this, searchList, getApplicationContext(), iconurl, raster);
                            refreshItems();
                        }
                    }
                }
            } else {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        }
    }

    /**
     * Drives every floating button: ACTION_DOWN records where the press started, ACTION_MOVE drags
     * the view within the screen, and ACTION_UP near the press point counts as a tap. Returning
     * true consumes every event, so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Storing the finger's offset from the view's margins lets MOVE place the view
                // without it jumping to put its corner under the finger.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                _xOld = X;
                _yOld = Y;
                break;
            case MotionEvent.ACTION_UP:
                // a release close to the press point counts as a click
                int dx = _xOld - X;
                int dy = _yOld - Y;
                // The tolerance is width/80 pixels on each axis; on a 1080-pixel-wide screen, a
                // release within 13 pixels of the press, which is 1080 / 80 in integer division,
                // counts as a tap.
                if (dx < width/80 && dy < width/80 && dx > -(width/80) && dy > -(width/80)) {
                    if (choi == 1) {
                        // Choice 1 follows the same eight-discount limit as the action_event menu
                        // item.
                        if (itemsList.size() > 7 && exceptdisc) {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.maxdiscount), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast.show();
                        } else {
                            Intent j = new Intent(getApplicationContext(), AddDiscountActivity.class);
                            if (exceptrev) {
                                j = new Intent(getApplicationContext(), AddReviewActivity.class);
                            }
                            startActivity(j);
                            overridePendingTransition(0, 0);
                        }
                    }
                    if (choi == 2) {
                        Intent k = new Intent(getApplicationContext(), ListTableOrderActivity.class);
                        k.putExtras(getIntent());
                        startActivity(k);
                        overridePendingTransition(0, 0);
                    }
                    if (choi == 3) {
                        Intent m = new Intent(getApplicationContext(), AddCompanyActivity.class);
                        m.putExtra("catid", catid);
                        if (headcatid != null) {
                            if (headcatid.equals("57")) {
                                m.putExtra("type", "2");
                            } else {
                                m.putExtra("type", "1");
                            }
                        } else {
                            m.putExtra("type", "1");
                        }
                        startActivity(m);
                        overridePendingTransition(0, 0);
                    }
                    // Choice 4 comes from the catid 6400 order button and opens the order summary
                    // dialog.
                    if (choi == 4) {
                        click();
                    }
                    if (choi == 5) {
                        Intent n = new Intent(getApplicationContext(), AddActionActivity.class);
                        startActivity(n);
                        overridePendingTransition(0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // _root must carry FrameLayout.LayoutParams, or this cast throws
                // ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _root.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The horizontal position is kept within the screen with the button's width/5 size
                // taken off; with width 1080 and a root left margin of 0, l stays between 0 and
                // 864.
                int l = X - _xDelta;
                if (l < -layoutParams.leftMargin) {
                    l = -layoutParams.leftMargin;
                }
                if (l > width-width/5-layoutParams.leftMargin) {
                    l = width-width/5-layoutParams.leftMargin;
                }
                // The lowest allowed top also takes off the root's bottom margin twice,
                // headerHeight and 40 pixels; with height 1920, width 1080, a bottom margin of 0
                // and headerHeight 192, that is 1920 - 216 - 192 - 40 = 1472.
                int t = Y - _yDelta;
                if (t < -layoutParams.topMargin) {
                    t = -layoutParams.topMargin;
                }
                if (t > height -width/5-layoutParams.bottomMargin*2-headerHeight-40) {
                    t = height -width/5-layoutParams.bottomMargin*2-headerHeight-40;
                }
                layoutParams2.leftMargin = l;
                layoutParams2.topMargin = t;
                layoutParams2.rightMargin = -250;
                layoutParams2.bottomMargin = -250;
                view.setLayoutParams(layoutParams2);
                break;
        }
        // The container is redrawn after every event so the moved button shows at once.
        _root.invalidate();
        return true;
    }

    /**
     * Show the search view (SearchView) in the action bar.
     */
    private void setupSearchView(MenuItem searchItem) {
        // isAlwaysExpanded returns false here, so the search view collapses into the action bar
        // and expands when tapped.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW| MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        mSearchView.setOnQueryTextListener(this);
        // The action-bar icon is replaced with a transparent drawable so only the search field and
        // menu icons show.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    /**
     * Rebuilds searchList from itemsList on every keystroke: up to one character shows every row,
     * and longer text keeps rows whose "Title" contains it, ignoring case; for example, "pi" keeps
     * "Pizza Roma". Every row must carry "Title".
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchList.clear();

        if (newText.length() > 1) {
            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i).get("Title").toLowerCase().contains(newText.toLowerCase())) {
                    searchList.add(itemsList.get(i));
                }
            }
        } else {
            for (int i = 0; i < itemsList.size(); i++) {
                searchList.add(itemsList.get(i));
            }
        }
        // Both adapters wrap the searchList that was just refilled, so both are notified.
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        // Returning false lets the SearchView apply its default handling after this filtering.
        return false;
    }

    /**
     * Filtering already happened on each text change, so submitting only redraws and returns true
     * to mark the query handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Whether the search view is shown expanded instead of collapsed.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }
}
