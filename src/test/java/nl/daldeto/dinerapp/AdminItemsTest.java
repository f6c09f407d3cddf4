/*
 * Robolectric tests of the admin's add, delete and activate screens. Each test drives the real
 * screens by tapping tiles and the "+" button, choosing a spinner category, typing fields and
 * pressing send. It then asserts on StateServer.current's items, suggestions and users. After that
 * the test switches to a customer session and checks that the customer's lists show the change.
 * waitFor is used wherever a result shows up only after the request completes.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.StateServer;

/** The admin's "+" screens add items the customer's lists show; delete and (de)activate. */
@RunWith(RobolectricTestRunner.class)
public class AdminItemsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from AppRun.server().
        AppRun.server();
    }

    /** The add screen a "+" (of the screen, or of its tile's submenu) opens, its category chosen. */
    static Activity add(Activity screen, String tile, String category) {
        // A null tile uses the given screen's own "+"; otherwise the tile's submenu is opened
        // first and its "+" is tapped.
        if (tile != null) {
            screen = OrderDeskTest.tile(screen, tile);
        }
        MenuTest.tapFlyButton(screen);
        final Activity a = follow();
        final Spinner cats = (Spinner) a.findViewById(R.id.spinner1);
        // Waits until the category spinner has entries, since the selection below is made by
        // index.
        waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() > 0);
        cats.setSelection(OrderDeskTest.indexOf(cats, category), false);
        return a;
    }

    static JsonObject item(String title) {
        // Searches all items by Title and returns the first match, or null; callers wait until it
        // is not null.
        for (JsonObject i : StateServer.current.items.values()) {
            if (title.equals(i.get("Title").getAsString())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void itemsAddedByTheAdminAreListedForTheCustomer() {
        MainActivity home = AppRun.admin();

        // a café, from the "+" of the Uitgaan submenu; the app goes back home
        Activity a = add(home, "198", "Cafés");
        StartTest.type(a, R.id.name, "Brasserie Plein");
        StartTest.type(a, R.id.street, "Plein 1");
        StartTest.type(a, R.id.zip, "1234 AB");
        StartTest.type(a, R.id.city, "Utrecht");
        a.findViewById(R.id.send).performClick();
        waitFor(() -> item("Brasserie Plein") != null);
        // The Cafés category is stored as _cat 19801, the same code the customer's list tile uses
        // further down.
        assertEquals("19801", item("Brasserie Plein").get("_cat").getAsString());
        // After sending, the app goes back to the home screen, and follow returns that activity
        // for the next step.
        home = (MainActivity) follow();

        // an event in the agenda, from the home screen's "+"
        a = add(home, null, "Agenda");
        StartTest.type(a, R.id.title, "Kaasproeverij");
        StartTest.type(a, R.id.subtitle, "Vijf kazen uit Gouda");
        StartTest.type(a, R.id.editText1a, "24-12-2026");
        StartTest.type(a, R.id.editText2a, "20:00");
        StartTest.type(a, R.id.editText1b, "24-12-2026");
        StartTest.type(a, R.id.editText2b, "22:00");
        a.findViewById(R.id.send).performClick();
        waitFor(() -> item("Kaasproeverij") != null);
        // The typed date "24-12-2026" and time "20:00" are combined into FirstDate
        // "2026-12-24T20:00:00".
        assertEquals("2026-12-24T20:00:00", item("Kaasproeverij").get("FirstDate").getAsString());

        // a rental, from the "+" of the Faciliteiten submenu
        a = add(home, "1319", "Verhuur");
        StartTest.type(a, R.id.title, "Fietsverhuur");
        StartTest.type(a, R.id.subtitle, "Elektrische fietsen");
        StartTest.type(a, R.id.open, "9:00 - 18:00");
        StartTest.type(a, R.id.price, "15,00");
        a.findViewById(R.id.send).performClick();
        waitFor(() -> item("Fietsverhuur") != null);
        assertEquals("131901", item("Fietsverhuur").get("_cat").getAsString());
        home = (MainActivity) follow();

        // a suggestion from the agenda's "add"
        Activity events = OrderDeskTest.tile(home, "3359");
        // The agenda's add menu item opens the suggestion screen instead of an item screen.
        shadowOf(events).clickMenuItem(R.id.add);
        final Activity sug = follow();
        StartTest.type(sug, R.id.name, "Snackbar Hap");
        sug.findViewById(R.id.send).performClick();
        // The suggestion screen finishes after sending, and the newest suggestion is the last
        // entry in the list.
        waitFor(sug::isFinishing);
        assertEquals("Snackbar Hap", StateServer.current.suggestions.get(StateServer.current.suggestions.size() - 1)
                .get("Company").getAsString());

        // the customer's lists
        home = TablesTest.customer();
        final Activity list = OrderDeskTest.tile(OrderDeskTest.tile(home, "198"), "19801");
        waitFor(() -> AppRun.describe(list).contains("[Brasserie Plein]"));
        home = TablesTest.customer();
        TablesTest.tile(home, "3359");
        final Activity agenda = follow();
        waitFor(() -> AppRun.describe(agenda).contains("[Kaasproeverij]"));
        home = TablesTest.customer();
        final Activity facilities = OrderDeskTest.tile(OrderDeskTest.tile(home, "1319"), "131901");
        waitFor(() -> AppRun.describe(facilities).contains("[Fietsverhuur]"));
    }

    @Test
    public void anEventOverSeveralDaysKeepsItsStartWhenItsEndHourIsEarlier() {
        // The event runs from the 24th at 20:00 to the 26th at 18:00; the end hour is earlier than
        // the start hour but falls on a later day.
        Activity a = add(AppRun.admin(), null, "Agenda");
        StartTest.type(a, R.id.title, "Wijnweekend");
        StartTest.type(a, R.id.subtitle, "Drie dagen wijn");
        StartTest.type(a, R.id.editText1a, "24-12-2026");
        StartTest.type(a, R.id.editText2a, "20:00");
        StartTest.type(a, R.id.editText1b, "26-12-2026");
        // the end hour from its picker: 18:00 on the last day
        a.findViewById(R.id.editText2b).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(18, 0);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.send).performClick();
        waitFor(() -> item("Wijnweekend") != null);
        assertEquals("2026-12-24T20:00:00", item("Wijnweekend").get("FirstDate").getAsString());
        // Both the start and the end time must survive: FirstDate keeps 20:00 on the first day,
        // and EndTime holds 18:00.
        assertEquals("18:00", item("Wijnweekend").get("EndTime").getAsString());
    }

    @Test
    public void deletedItemIsGoneAndDeactivatedOneGreyedForTheCustomer() {
        MainActivity admin = AppRun.admin();

        // the café switched off
        CompanyActivity cafe = MenuTest.company(admin, "Café Het Hoekje");
        android.widget.Switch sw = (android.widget.Switch) cafe.findViewById(R.id.toggleactive);
        assertTrue(sw.isChecked());
        // Turning the switch off must store Active "false" on the café's item 1003.
        sw.setChecked(false);
        waitFor(() -> "false".equals(StateServer.current.items.get("1003").get("Active").getAsString()));

        // the wine tasting deleted, after the confirmation
        CompanyActivity wine = ComplaintTest.wine(admin);
        org.robolectric.Shadows.shadowOf(wine).clickMenuItem(R.id.delete);
        // Deleting asks for confirmation first; only the positive button removes item 1101.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !StateServer.current.items.containsKey("1101"));
        // After the delete, the app goes back to MainActivity.
        assertTrue(AppRun.nextStarted().getComponent().getClassName().endsWith("MainActivity"));

        // the customer's restaurants: the café greyed; the agenda without the tasting
        MainActivity home = TablesTest.customer();
        TablesTest.tile(home, "190");
        final Activity list = follow();
        waitFor(() -> AppRun.describe(list).contains("[Café Het Hoekje]"));
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listView);
        int inactive = nl.daldeto.dinerapp.library.UserFunctions.getTintColorInactive(list);
        assertTrue(rows.getAdapter().getCount() > 1);
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            android.widget.TextView t = (android.widget.TextView) rows.getAdapter().getView(k, null, rows).findViewById(R.id.title);
            // For each row, the title has the inactive tint exactly when it is the café, and the
            // row's title is the failure message.
            assertEquals(t.getText() + "", "Café Het Hoekje".equals(t.getText().toString()), t.getCurrentTextColor() == inactive);
        }
        home = TablesTest.customer();
        // Earlier toasts are cleared, so only a toast from the agenda can satisfy the wait below.
        org.robolectric.shadows.ShadowToast.reset();
        TablesTest.tile(home, "3359");
        final Activity agenda = follow();
        // With the tasting deleted, the agenda shows the no_items toast.
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.no_items)));
        assertTrue(!AppRun.describe(agenda).contains("Wijnproeverij"));

        // the customer's subscription to the café ended with its code (a wrong one refused)
        JsonObject action = new JsonObject();
        action.addProperty("ActionTitle", "Opzeggen");
        action.addProperty("ActionDesc", "Abonnement opzeggen");
        // Gives the café an action and subscribes the customer to it, so its page shows the action
        // button.
        StateServer.current.items.get("1003").add("Action", action);
        JsonObject klant = StateServer.current.users.values().stream()
                .filter(u -> "klant@example.com".equals(u.get("Email").getAsString())).findFirst().get();
        com.google.gson.JsonArray subs = new com.google.gson.JsonArray();
        subs.add("1003");
        klant.add("Subscriptions", subs);
        final CompanyActivity page = MenuTest.company(home, "Café Het Hoekje");
        // The code 1111 is refused with ERR104 and the subscription stays; 4321 is accepted, the
        // page closes and the subscription list is emptied.
        for (String code : new String[]{"1111", "4321"}) {
            page.findViewById(R.id.buttonAction).performClick();
            android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(code);
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            if (code.equals("1111")) {
                waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.ERR104)));
                assertEquals(1, klant.getAsJsonArray("Subscriptions").size());
            }
        }
        waitFor(page::isFinishing);
        assertEquals(0, klant.getAsJsonArray("Subscriptions").size());
    }
}
