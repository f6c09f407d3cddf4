package nl.daldeto.dinerapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.daldeto.dinerapp.library.CustomGrid;
import nl.daldeto.dinerapp.library.UserFunctions;
import nl.daldeto.dinerapp.library.Zjiang.sdk.BluetoothService;

/**
 * The home screen: the parc's top categories (the subcategories of 57) in the start grid, routed
 * like every submenu, with the drawer (search, own company, settings, mail, about, logout and the
 * admin mode), the options menu of the screens no tile opens (the admin's only in admin mode),
 * and the check-in of a stay that has begun.
 */
public class MainActivity extends SubMainActivity {

    /** Zjiang Bluetooth printer (true) or Star printer (false), and the two Zjiang printers. */
    public static boolean Zjiang;
    public static BluetoothService mService1, mService2;
    /** URL to picture cache of the photo sliders. */
    public static Map<String, Drawable> images = new HashMap<String, Drawable>();
    public static boolean pickup;
    public static String showpushmessage;
    static CustomGrid adapter;
    /** A tap on the favourites tile is being handled. */
    private boolean favourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra("pos")) {
            intent.putExtra("pos", "57");
            intent.putExtra("mainid", "57");
            intent.putExtra("headcatid", "57");
            intent.putExtra("title", getString(R.string.app_name));
        }
        super.onCreate(savedInstanceState);
        setupDrawer();
        // the favourites tile opens its companies as favourites, so they can be removed there
        final AdapterView.OnItemClickListener tiles = grid.getOnItemClickListener();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                favourites = catNames.get(position).get("id").equals("3358");
                tiles.onItemClick(parent, view, position, id);
                favourites = false;
            }
        });
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        if ("true".equals(settings.getString("first", null))) {
            UserFunctions.updateLocation(this, false);
            settings.edit().putString("first", "false").commit();
            // a stay entered in Settings whose arrival day has come checks the user in
            // (GetCheckInout); the check-out tile 7435 ends it
            if (!settings.getBoolean("checkedin", false) && stayBegun(db.getUserDetails().get("arrive"))) {
                checkin = "true";
                checkinout();
            }
        }
    }

    /** Whether the stay's arrival day (dd-MM-yyyy) is today or past. */
    private static boolean stayBegun(String arrive) {
        try {
            return !new SimpleDateFormat("dd-MM-yyyy").parse(arrive).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (favourites) {
            intent.putExtra("favitems", "true");
        }
        super.startActivity(intent);
    }

    @Override
    public void onResume() {
        // the submenus share the static pos: back here, it is the home screen's again
        pos = getIntent().getStringExtra("pos");
        super.onResume();
        connectPrinters();
    }

    /**
     * The Zjiang Bluetooth printers chosen in PrinterActivity (prefs "PRINTERS" printer1/printer2,
     * MAC addresses): with either set, receipts go to them (mService1 the receipt, mService2 the
     * kitchen); with none, to the Star printer of SETTINGS printport. A printer is connected anew
     * only when its address changed or its connection was lost.
     */
    void connectPrinters() {
        SharedPreferences printers = getSharedPreferences("PRINTERS", 0);
        String mac1 = printers.getString("printer1", ""), mac2 = printers.getString("printer2", "");
        Zjiang = !mac1.equals("") || !mac2.equals("");
        if (Zjiang && mService1 == null) {
            mService1 = new BluetoothService(getApplicationContext(), null);
            mService2 = new BluetoothService(getApplicationContext(), null);
        }
        if (mService1 != null) {
            printerMac1 = connect(mService1, printerMac1, mac1);
            printerMac2 = connect(mService2, printerMac2, mac2);
        }
    }

    private static String printerMac1 = "", printerMac2 = "";

    private static String connect(BluetoothService service, String connected, String mac) {
        if (mac.equals("")) {
            service.stop();
        } else if (!mac.equals(connected) || service.getState() == BluetoothService.STATE_NONE) {
            service.connect(service.getDevByMac(mac));
        }
        return mac;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        HashMap<String, String> user = db.getUserDetails();
        menu.setGroupVisible(R.id.menu_admin, "true".equals(user.get("isadmin")) && "true".equals(user.get("admin")));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HashMap<String, String> parc = db.getParcWithId(db.getUserDetails().get("companyid"));
        Intent i = new Intent();
        switch (item.getItemId()) {
        case R.id.menu_profile: i.setClass(this, ProfileActivity.class); break;
        case R.id.menu_data: i.setClass(this, DataActivity.class).putExtra("typenr", 0); break;
        case R.id.menu_infomail: i.setClass(this, DataActivity.class).putExtra("typenr", 1); break;
        case R.id.menu_discountcode: i.setClass(this, DiscountcodeActivity.class); break;
        case R.id.menu_prices: i.setClass(this, PriceActivity.class).putExtra("pricedescription", parc.get("prices")); break;
        case R.id.menu_brochure: i.setClass(this, ManualActivity.class).putExtra("photos", parc.get("photo"))
                .putExtra("title", getString(R.string.brochure)); break;
        case R.id.menu_disclaimer: i.setClass(this, DisclaimerActivity.class); break;
        case R.id.menu_admins: i.setClass(this, AdminsActivity.class); break;
        case R.id.menu_adminlist: i.setClass(this, ListAdminsActivity.class); break;
        case R.id.menu_categories: i.setClass(this, CategoriesActivity.class); break;
        case R.id.menu_open: i.setClass(this, OpenActivity.class); break;
        case R.id.menu_options: i.setClass(this, OptionsActivity.class).putExtra("typenr", 0); break;
        case R.id.menu_zips: i.setClass(this, OptionsActivity.class).putExtra("typenr", 1); break;
        case R.id.menu_discountcodes: i.setClass(this, DiscountcodeAdminActivity.class); break;
        case R.id.menu_push: i.setClass(this, SendPushActivity.class); break;
        case R.id.menu_templates: i.setClass(this, ChooseTemplateMessageActivity.class); break;
        // type 2: the templates to edit or delete, and the "+" for a new one
        case R.id.menu_messagetemplates: i.setClass(this, MessageChooseTemplateActivity.class).putExtra("type", 2); break;
        case R.id.menu_stats: i.setClass(this, StatsActivity.class); break;
        case R.id.menu_reseller: i.setClass(this, ListResellerOptionsActivity.class); break;
        default: return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        adapter = new CustomGrid(this, catNames);
        grid.setAdapter(adapter);
    }
}
