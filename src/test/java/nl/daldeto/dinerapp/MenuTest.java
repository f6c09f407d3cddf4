package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.StateServer;

/** The admin's menu and products, delivery zips and actions; the customer's menu shows them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** The restaurant's page, from the row of its title in the restaurants list of the home screen. */
    static CompanyActivity company(MainActivity home, String title) {
        TablesTest.tile(home, "190");
        return CompanyTest.openRow(follow(), title);
    }

    /** The restaurant's menu, loaded: the customer's pickup tile opens it. */
    static ListMenuSubItemsActivity menu(MainActivity home, String tile) {
        return menu(AppRun.tapTile(home, tile));
    }

    /** The menu the company page of the intent opens, loaded. */
    static ListMenuSubItemsActivity menu(Intent company) {
        AppRun.startDelayed(company);
        final ListMenuSubItemsActivity menu = (ListMenuSubItemsActivity) follow();
        waitFor(() -> menu.rows.size() > 0);
        // the company page asks for its menu twice (on load and on resume)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return menu;
    }

    /**
     * The menu of the pizzeria, which shows it without taking orders in the app (the admin's product menu
     * shows then): its row in the restaurants list opens it.
     */
    static ListMenuSubItemsActivity napoli(MainActivity home) {
        TablesTest.tile(home, "190");
        CompanyTest.tapRow(follow(), "Pizzeria Napoli");
        return menu(AppRun.nextStarted());
    }

    /** Taps the menu row of the title; returns the screen it opened. */
    static Activity open(ListMenuSubItemsActivity menu, String title) {
        for (int k = 0; k < menu.rows.size(); k++) {
            if (title.equals(menu.rows.get(k).get("Title"))) {
                ((ListView) menu.findViewById(R.id.listView)).performItemClick(null, k, k);
                return follow();
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void type(Activity a, int id, String text) {
        StartTest.type(a, id, text);
    }

    static void select(Spinner spinner, String text) {
        for (int k = 0; k < spinner.getAdapter().getCount(); k++) {
            if (text.equals(spinner.getAdapter().getItem(k))) {
                spinner.setSelection(k);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Answers the picture chooser the screen opened with a PNG. */
    static void pickPicture(Activity a) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(PNG));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", android.util.Base64.DEFAULT);

    static JsonObject product(String title) {
        for (JsonObject p : StateServer.current.products.values()) {
            if (title.equals(p.get("Title").getAsString())) {
                return p;
            }
        }
        return null;
    }

    static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void adminAddsAndDeletesProductsAndSetsHoursTheCustomerMenuFollows() throws Exception {
        ListMenuSubItemsActivity admin = napoli(AppRun.admin());

        // a new pizza with a photo
        shadowOf(admin).clickMenuItem(R.id.add);
        final Activity add = follow();
        final Spinner cats = (Spinner) add.findViewById(R.id.spinner1);
        waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 1);
        select(cats, "Pizza's");
        type(add, R.id.title, "Funghi");
        type(add, R.id.desc, "Met champignons");
        type(add, R.id.price, "11,50");
        type(add, R.id.tax, "9");
        add.findViewById(R.id.editpic).performClick();
        pickPicture(add);
        add.findViewById(R.id.send).performClick();
        waitFor(add::isFinishing);
        JsonObject funghi = product("Funghi");
        assertEquals("211", funghi.get("Parent").getAsString());
        assertEquals("9", funghi.get("Tax").getAsString());
        assertTrue(fetch(funghi.get("Photo").getAsString()).length > 0);

        // the margherita deleted from its product screen: the pizzeria takes no orders, so the screen shows the
        // admin's product menu (its Action, with edit and delete in the overflow)
        Activity margherita = open(admin, "Margherita");
        assertTrue(AppRun.describe(margherita), AppRun.describe(margherita).contains("[Action]"));
        shadowOf(margherita).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> product("Margherita") == null);

        // the hours in which the menu can be ordered: half an hour from the next full hour on
        String from = String.format("%02d:00", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
        String until = from.substring(0, 3) + "30";
        shadowOf(admin).clickMenuItem(R.id.edit);
        final Activity hours = follow();
        type(hours, R.id.editText2a, from);
        type(hours, R.id.editText2b, until);
        hours.findViewById(R.id.send).performClick();
        waitFor(hours::isFinishing);

        // the customer's menu
        ListMenuSubItemsActivity menu = napoli(TablesTest.customer());
        assertEquals(from + " " + until, CompanyActivity.companyHash.get("StartMenu") + " " + CompanyActivity.companyHash.get("EndMenu"));
        String shown = AppRun.describe(menu);
        assertTrue(shown, shown.contains("[Funghi]") && shown.contains("11,50") && shown.contains("[Met champignons]"));
        assertFalse(shown, shown.contains("[Margherita]"));
        // ordered outside those hours, the order is refused with them
        ProductActivity product = OrderTest.open(menu, "Funghi");
        product.findViewById(R.id.button).performClick();
        OrderTest.orderDialog(product).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity form = follow();
        type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Dit menu is te bestellen van " + from + " tot " + until + "."));
        assertTrue(StateServer.current.orders.isEmpty());
    }

    @Test
    public void aMenuClosedWhileItLoadsLeavesNoDialog() {
        TablesTest.tile(TablesTest.customer(), "190");
        CompanyTest.tapRow(follow(), "Pizzeria Napoli");
        AppRun.startDelayed(AppRun.nextStarted());
        Intent menu = AppRun.nextStarted();
        synchronized (StateServer.current) {
            org.robolectric.android.controller.ActivityController<ListMenuSubItemsActivity> screen =
                    org.robolectric.Robolectric.buildActivity(ListMenuSubItemsActivity.class, menu).setup();
            android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            screen.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    static final int[] DAYS = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static HashMap<String, Object> row(ListMenuSubItemsActivity menu, String title) {
        for (HashMap<String, Object> r : menu.rows) {
            if (title.equals(r.get("Title"))) {
                return r;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** From the product screen's menu: a new action at the price, on the weekday only or on all others. */
    static void action(Activity product, String price, String title, String newPrice, int day, boolean only) {
        shadowOf(product).clickMenuItem(R.id.action);
        final Activity action = follow();
        assertEquals(price, text(action, R.id.price));
        type(action, R.id.actiontitle, title);
        type(action, R.id.price, newPrice);
        type(action, R.id.num, "1");
        for (int d = 0; d < 7; d++) {
            ((CheckBox) action.findViewById(DAYS[d])).setChecked((d == day) == only);
        }
        action.findViewById(R.id.send).performClick();
        waitFor(action::isFinishing);
    }

    @Test
    public void productEditKeepsTaxAndActionsHoldOnTheirWeekdaysOnly() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        MainActivity home = AppRun.admin();
        ListMenuSubItemsActivity admin = napoli(home);

        // editing a product shows its tax; the new price is stored, the tax kept
        final Activity margherita = open(admin, "Margherita");
        shadowOf(margherita).clickMenuItem(R.id.edit);
        final Activity edit = follow();
        final Spinner cats = (Spinner) edit.findViewById(R.id.spinner1);
        waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 1);
        assertEquals("Pizza's", cats.getSelectedItem());
        assertEquals("9", text(edit, R.id.tax));
        type(edit, R.id.price, "10,00");
        edit.findViewById(R.id.send).performClick();
        waitFor(edit::isFinishing);
        assertEquals("10,00", product("Margherita").get("Price").getAsString());
        assertEquals("9", product("Margherita").get("Tax").getAsString());

        // an action on the margherita from its product screen on today's weekday, one on the other pizza on every other day
        action(margherita, "9,50", "Pizzaweek", "8,00", today, true);
        action(open(admin, "Quattro stagioni"), "12,50", "Pizzadagen", "10,50", today, false);

        // both in the admin's actions list, beside the happy hour
        TablesTest.tile(home, "1");
        final Activity actions = follow();
        waitFor(() -> AppRun.describe(actions).contains("[Pizzadagen]"));
        assertTrue(AppRun.describe(actions).contains("[Pizzaweek]") && AppRun.describe(actions).contains("[Happy hour]"));

        // a new action from the list's "+": a product ticked in its list of products is selected
        tapFlyButton(actions);
        follow().findViewById(R.id.select).performClick();
        final ListView rows = (ListView) follow().findViewById(R.id.listView);
        waitFor(() -> rows.getChildCount() > 1);
        View product = rows.getChildAt(1);
        product.findViewById(R.id.check).performClick();
        int k = rows.getPositionForView(product);
        assertTrue(((CheckBox) rows.getAdapter().getView(k, null, rows).findViewById(R.id.check)).isChecked());

        // the customer's menus today: the margherita at its action price, the other pizza without one, the beer
        // of the restaurant in its happy hour
        home = TablesTest.customer();
        ListMenuSubItemsActivity menu = napoli(home);
        assertEquals("8,00", row(menu, "Margherita").get("ActionPrice"));
        assertEquals("0", row(menu, "Quattro stagioni").get("ActionGroup"));
        assertEquals("2,50", row(menu(home, "6391"), "Bier").get("ActionPrice"));
    }

    /** The screen's floating "+" button (the view the screen listens to for touches), tapped. */
    static void tapFlyButton(Activity a) {
        View fly = flyButton(a.getWindow().getDecorView(), a);
        fly.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 300, 0));
        fly.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 900, 300, 0));
    }

    static View flyButton(View v, Activity a) {
        if (shadowOf(v).getOnTouchListener() == a) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = flyButton(((ViewGroup) v).getChildAt(k), a);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> zips() {
        List<String> out = new ArrayList<>();
        for (JsonObject z : StateServer.current.zips) {
            out.add(z.get("Title").getAsString() + " " + z.get("Amount").getAsString() + " " + z.get("AmountFrom").getAsString());
        }
        return out;
    }

    @Test
    public void optionTextShownAndDeliveryZipsAddedAndDeleted() {
        MainActivity home = AppRun.admin();
        // the restaurant's options: a tap shows an option's description
        Activity settings = AppRun.menu(home, R.id.menu_options);
        AppRun.rows(settings).performItemClick(null, 1, 1);
        assertTrue(AppRun.describe(follow()).contains("[Bezorging aan huis] [Bezorgen]"));

        final Activity options = AppRun.menu(home, R.id.menu_zips);
        waitFor(() -> AppRun.describe(options).contains("[3511]"));

        // a new zip with its delivery cost and minimum order, from the "+" button
        tapFlyButton(options);
        final Activity add = follow();
        type(add, R.id.tit, "3512");
        type(add, R.id.pri, "3,00");
        type(add, R.id.pri2, "20,00");
        add.findViewById(R.id.send).performClick();
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList("3511 2,50 15,00", "3512 3,00 20,00"), zips());

        // the old one deleted from its row
        final Activity again = AppRun.menu(home, R.id.menu_zips);
        waitFor(() -> AppRun.describe(again).contains("[3512]"));
        ((ListView) again.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Activity edit = follow();
        assertEquals("3511", text(edit, R.id.tit));
        shadowOf(edit).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> zips().equals(Arrays.asList("3512 3,00 20,00")));
    }
}
