package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import nl.daldeto.dinerapp.library.CustomGridMenu;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListMenuCustomAdapter;
import nl.daldeto.dinerapp.library.ListMenuExpandableCustomAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu of a company and the cart. The rows come from GetMenu: categories (Catniveau 1, 2, ...)
 * and products (Catniveau 0), shown as a list, an expandable list or a grid depending on the
 * menustyle extra. A product opens ProductActivity, which adds it to the static orderList; a
 * clickable category opens this screen again for its own rows (extra "parent"). The static fields
 * below carry the cart and the menu style to ProductActivity and the other screens.
 */
public class ListMenuSubItemsActivity extends Activity {

    /** The cart; CompanyActivity.orderList is the same list. */
    public static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
    public static double totalcost = 0;
    public static int totalnum = 0;
    /** The product opened in ProductActivity. */
    public static HashMap<String, Object> itemselected;
    /** Table of the order; null when there is none. */
    public static String tablenr;
    public static int numberofinstances = 0;

    // Ordering and payment settings of the company, set when the menu opens.
    public static Boolean topay = false;
    public static boolean toorder;
    public static boolean saldo;
    public static String ibuttontitle = "";
    public static String idealcost = "0,00";
    public static String idealsaldoamount = "0,00";
    public static String messageOk = "";
    public static String messagereaction = "";
    public static int idealsaldo;
    public static int saldoperctype;
    public static double saldoperc;
    public static Drawable backgroundimagedraw;

    // Menu style, written by the menu adapters while they draw the rows.
    public static String tcolor = "000000";
    public static String pcolor = "000000";
    public static String scolor = "000000";
    public static String tfont = "";
    public static String pfont = "";
    public static String sfont = "";
    public static String butback = "CCCCCC";
    public static String buttext = "000000";
    public static String linecolor = "CCCCCC";
    public static int line = 1;
    public static int tsize;
    public static int psize;
    public static int ssize;

    String MENU_URL = UserFunctions.getWebserviceUrl("GetMenu");

    Bundle extras;
    HashMap companyHash;
    DatabaseHandler db;
    SharedPreferences settings;
    JSONParser jsonParser = new JSONParser();
    ProgressDialog pDialog;
    Boolean showHeader = true;
    int menustyle;

    /** Every row of the menu, as loaded. */
    ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
    /** The rows of this level, in the order shown. */
    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

    ListView list;
    ExpandableListView expandable;
    GridView grid;
    TextView total;
    /** The one of the three views that shows the menu. */
    View shown;
    ListMenuExpandableCustomAdapter expandableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        numberofinstances++;

        setGeneral();
        setContentView(R.layout.activity_listmenusubitems);

        list = (ListView) findViewById(R.id.listView);
        expandable = (ExpandableListView) findViewById(R.id.expandableListView);
        grid = (GridView) findViewById(R.id.gridView);
        total = (TextView) findViewById(R.id.total);
        total.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

        // The company whose menu this is: CompanyActivity's, or CompanySmallActivity's when no
        // CompanyActivity was loaded (as ListSubItemsActivity picks it).
        companyHash = CompanyActivity.companyHash;
        if (companyHash == null || companyHash.isEmpty()) {
            companyHash = CompanySmallActivity.companyHash;
        }

        menustyle = extras.getInt("menustyle", 0);
        if (extras.containsKey("first")) {
            // The first level sets the order settings for ProductActivity and InteractionActivity.
            tablenr = extras.getString("tablenr");
            toorder = value("Order", "false").equals("true");
            topay = value("Payment", "false").equals("true");
            saldo = value("Saldo", "false").equals("true");
            ibuttontitle = value("Buttonactiontitle", "");
            messageOk = value("Intermessageok", getResources().getString(R.string.interactionok));
            idealcost = value("IdealCost", "0,00");
            idealsaldoamount = value("IdealSaldoAmount", "0,00");
            idealsaldo = (int) number("IdealSaldo");
            saldoperc = number("SaldoPerc");
            saldoperctype = (int) number("SaldoPercType");
            // A new menu session: the screens closed after an earlier waiter's order stay open.
            NewOrderActivity.close = false;
            // CompanyActivity empties the cart when a company opens; the totals follow it.
            if (orderList.isEmpty()) {
                totalcost = 0;
                totalnum = 0;
            }
        }

        // Admins in admin mode get the edit/delete menu of ProductActivity.
        HashMap<String, String> user = db.getUserDetails();
        boolean admin = "true".equals(user.get("isadmin")) && "true".equals(user.get("admin"));
        settings.edit().putBoolean("editmenu", admin).apply();

        String title = extras.getString("title");
        if (title == null || title.equals("") || title.equals("null")) {
            title = value("Title", "");
        }
        setTitle(title);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickRow(rows.get(position));
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickRow(rows.get(position));
            }
        });
        expandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                clickRow(expandableAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });
        expandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                HashMap<String, Object> row = expandableAdapter.getGroup(groupPosition);
                // A product, or a clickable category whose rows are on its own level, opens as in
                // the other styles.
                if (row.get("Catniveau").toString().equals("0") || row.get("Clickable").toString().equals("true")) {
                    clickRow(row);
                    return true;
                }
                // A menu that is not collapsible keeps its groups open.
                return !CompanyActivity.collapsible;
            }
        });

        String menuimage = settings.getString("menuimage", "");
        if (menuimage != null && !menuimage.equals("") && !menuimage.equals("null")) {
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UserFunctions.getUrl(menuimage));
        }
    }

    public void setGeneral() {
        settings = getSharedPreferences("SETTINGS", 0);
        showHeader = settings.getBoolean("showheader", false);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // The waiter's order has been sent: go back to NewOrderActivity.
        if (NewOrderActivity.close != null && NewOrderActivity.close) {
            finish();
            return;
        }
        // Reloaded on every return, so products an admin added or edited show up.
        new AttemptLoadMenu().execute();
    }

    @Override
    protected void onDestroy() {
        numberofinstances--;
        // A load still running must not leave its dialog on the closed screen.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /** A company value as text; def when absent, empty or "null". */
    private String value(String key, String def) {
        Object o = companyHash.get(key);
        if (o == null || o.toString().equals("") || o.toString().equals("null")) {
            return def;
        }
        return o.toString();
    }

    /** A company value as a number (comma or dot decimals); 0 when absent or empty. */
    private double number(String key) {
        return Double.parseDouble(value(key, "0").replace(',', '.'));
    }

    /** Products open ProductActivity; clickable categories open their own level. */
    public void clickRow(HashMap<String, Object> row) {
        if (row.get("Catniveau").toString().equals("0")) {
            itemselected = row;
            Intent i = new Intent(getApplicationContext(), ProductActivity.class);
            i.putExtra("title", row.get("Title").toString());
            i.putExtra("desc", row.get("Desc").toString());
            i.putExtra("number", row.get("Number").toString());
            i.putExtra("artnr", row.get("Artnr").toString());
            i.putExtra("priceof", row.get("Priceof").toString());
            i.putExtra("price", row.get("Price").toString());
            i.putExtra("ordered", row.get("Ordered").toString());
            i.putExtra("photo", row.get("Photo").toString());
            i.putExtra("headphoto", row.get("Headphoto").toString());
            i.putExtra("resid", value("Id", "0"));
            i.putExtra("onlyaction", row.get("Onlyaction").toString());
            // From a reservation object: ProductActivity goes on to RasterActivity.
            if (extras.containsKey("objectmenid")) {
                i.putExtra("objectmenid", extras.getString("objectmenid"));
                i.putExtra("item", getIntent().getSerializableExtra("item"));
                i.putExtra("companyid", extras.getString("companyid"));
            }
            startActivity(i);
            overridePendingTransition(0, 0);
        } else if (row.get("Clickable").toString().equals("true")) {
            Intent i = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
            i.putExtra("parent", row.get("Id").toString());
            i.putExtra("title", row.get("Title").toString());
            i.putExtra("menustyle", menustyle);
            if (extras.containsKey("landscape")) {
                i.putExtra("landscape", "true");
            }
            if (extras.containsKey("objectmenid")) {
                i.putExtra("objectmenid", extras.getString("objectmenid"));
                i.putExtra("item", getIntent().getSerializableExtra("item"));
                i.putExtra("companyid", extras.getString("companyid"));
            }
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Shows the rows of this level with the adapter of the menu style: 1 expandable list (groups
     * open unless CompanyActivity.collapsed), 2 grid, otherwise a list.
     */
    public void showMenu() {
        // The rows of a clickable category belong to its own level, not to the level above.
        HashSet<String> levels = new HashSet<String>();
        for (HashMap<String, Object> row : menuList) {
            if (!row.get("Catniveau").toString().equals("0") && row.get("Clickable").toString().equals("true")) {
                levels.add(row.get("Id").toString());
            }
        }
        String parent = extras.getString("parent");
        rows.clear();
        for (HashMap<String, Object> row : menuList) {
            String rowparent = row.get("Parent").toString();
            if (parent == null ? !levels.contains(rowparent) : parent.equals(rowparent)) {
                rows.add(row);
            }
        }

        // How many of each product are in the cart.
        for (HashMap<String, Object> row : rows) {
            int ordered = 0;
            for (HashMap<String, Object> line : orderList) {
                if (line.get("Id").equals(row.get("Id"))) {
                    ordered += Integer.parseInt(line.get("Ordered").toString());
                }
            }
            row.put("Ordered", ordered);
        }

        list.setVisibility(View.GONE);
        expandable.setVisibility(View.GONE);
        grid.setVisibility(View.GONE);
        if (menustyle == 1) {
            // Groups are the rows whose parent is not shown here; their children follow them.
            HashSet<String> ids = new HashSet<String>();
            for (HashMap<String, Object> row : rows) {
                ids.add(row.get("Id").toString());
            }
            List<String> groups = new ArrayList<String>();
            HashMap<String, List<String>> children = new HashMap<String, List<String>>();
            for (HashMap<String, Object> row : rows) {
                if (!ids.contains(row.get("Parent").toString())) {
                    groups.add(row.get("Id").toString());
                    children.put(row.get("Id").toString(), new ArrayList<String>());
                }
            }
            for (HashMap<String, Object> row : rows) {
                List<String> group = children.get(row.get("Parent").toString());
                if (group != null) {
                    group.add(row.get("Id").toString());
                }
            }
            expandableAdapter = new ListMenuExpandableCustomAdapter(this, rows, groups, children);
            expandable.setAdapter(expandableAdapter);
            if (!CompanyActivity.collapsed || !CompanyActivity.collapsible) {
                for (int g = 0; g < groups.size(); g++) {
                    expandable.expandGroup(g);
                }
            }
            shown = expandable;
        } else if (menustyle == 2) {
            int columns = settings.getInt("menunumbercolumns", 0);
            if (columns > 0) {
                grid.setNumColumns(columns);
            }
            grid.setAdapter(new CustomGridMenu(this, rows));
            shown = grid;
        } else {
            list.setAdapter(new ListMenuCustomAdapter(this, rows));
            shown = list;
        }
        shown.setVisibility(View.VISIBLE);
        if (backgroundimagedraw != null) {
            shown.setBackgroundDrawable(backgroundimagedraw);
        } else {
            shown.setBackgroundColor(UserFunctions.getMenuBackgroundColor(getApplicationContext()));
        }
        showTotal();
    }

    /** The cart under the menu: "Order 3 products: € 12,50". */
    public void showTotal() {
        if (totalnum > 0) {
            DecimalFormat f = new DecimalFormat("0.00");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(',');
            f.setDecimalFormatSymbols(dfs);
            total.setText(getResources().getString(R.string.order) + " " + totalnum + " "
                    + getResources().getString(R.string.products) + ": "
                    + settings.getString("valuta", "") + " " + f.format(totalcost));
            total.setVisibility(View.VISIBLE);
        } else {
            total.setVisibility(View.GONE);
        }
    }

    /** One GetMenu row as the map the menu adapters and ProductActivity read. */
    private HashMap<String, Object> putMenu(JSONObject c) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String[] keys = {"Id", "Parent", "Catniveau", "Title", "Subtitle", "Desc", "Price", "Priceof",
                "Artnr", "Number", "Photo", "Headphoto", "Tax", "Onlyaction", "Toorder", "Clickable",
                "Buttons", "Options", "ActionPrice", "ActionGroup", "Numberaction", "Maxaction",
                "NumberactionOff", "NumberactionTo", "Collectionaction"};
        for (String key : keys) {
            map.put(key, c.getString(key));
        }
        map.put("OptionList", c.getJSONArray("OptionList"));
        map.put("Action", c.getBoolean("Action"));
        map.put("ActionType", c.getInt("ActionType"));
        map.put("SubDesc", "");
        map.put("Ordered", 0);
        return map;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        HashMap<String, String> user = db.getUserDetails();
        if ("true".equals(user.get("isadmin"))) {
            menu.add(Menu.NONE, R.id.add, 0, R.string.add);
            menu.add(Menu.NONE, R.id.edit, 1, R.string.edit);
        }
        MenuColorizer.colorMenu(this, menu, UserFunctions.getMenuHeaderIconColor(getApplicationContext()), 204);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                return true;
            case R.id.add: {
                // A new product on this menu.
                Intent i = new Intent(getApplicationContext(), AddProductActivity.class);
                i.putExtra("resid", value("Id", "0"));
                i.putExtra("edit", "false");
                startActivity(i);
                overridePendingTransition(0, 0);
                return true;
            }
            case R.id.edit: {
                // The hours in which the menu can be ordered.
                Intent i = new Intent(getApplicationContext(), EditMenuActivity.class);
                i.putExtra("resid", value("Id", "0"));
                i.putExtra("startmenu", value("StartMenu", ""));
                i.putExtra("endmenu", value("EndMenu", ""));
                startActivity(i);
                overridePendingTransition(0, 0);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the menu rows. The result is the ErrorCode, null without an answer, "ERR1000" when
     * the answer could not be read.
     */
    class AttemptLoadMenu extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListMenuSubItemsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HashMap<String, String> user = db.getUserDetails();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", user.get("username")));
                params.add(new BasicNameValuePair("companyid", user.get("companyid")));
                params.add(new BasicNameValuePair("rentid", value("Id", "0")));
                params.add(new BasicNameValuePair("lang", user.get("lang")));
                JSONObject json = jsonParser.makeHttpRequest(MENU_URL, "GET", params);
                if (json == null) {
                    return null;
                }
                String errorCode = json.getString("ErrorCode");
                if (errorCode.equals("0")) {
                    JSONArray arr = json.getJSONArray("Menu");
                    for (int i = 0; i < arr.length(); i++) {
                        loaded.add(putMenu(arr.getJSONObject(i)));
                    }
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            Toast toast;
            if (errorCode == null) {
                if (UserFunctions.isOnline(getApplicationContext())) {
                    toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            } else if (errorCode.equals("0")) {
                menuList = loaded;
                showMenu();
                return;
            } else {
                toast = Toast.makeText(getApplicationContext(), Errors.getError(errorCode, getApplicationContext()), Toast.LENGTH_LONG);
            }
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        }
    }

    /** Loads the menu background (SETTINGS menuimage), which ProductActivity shows too. */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        @Override
        protected Drawable doInBackground(String... args) {
            try {
                return UserFunctions.drawableFromUrl(args[0]);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable d) {
            if (d != null) {
                backgroundimagedraw = d;
                if (shown != null) {
                    shown.setBackgroundDrawable(d);
                }
            }
        }
    }
}
