/*
 * Tests of table availability per slot and of reservation confirmation, with static helpers that
 * other tests reuse (customer is called from ReviewTest and SaldoTest). Slots live in the server's
 * parc "1" under "_tables". Each slot holds a ListTable JSON string of tables with Num and Free,
 * which free flattens into a short string for comparison. The admin screen opens from tile "6397",
 * where one size button per row sets how many tables of that slot are free, and save sends them.
 * Reservations are seeded into tableReservations and confirmed from tile "6403".
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.start;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import webservice.StateServer;

/** The admin sets the free tables per slot and confirms a reservation; the customer sees both. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** Taps the home (or submenu) tile of the category id. */
    static void tile(Activity screen, String id) {
        // Unlike SaldoTest.tile, this only taps and does not follow the started screen. An unknown
        // id fails with an AssertionError.
        for (int i = 0; i < SubMainActivity.catNames.size(); i++) {
            if (id.equals(SubMainActivity.catNames.get(i).get("id").toString())) {
                ((android.widget.GridView) screen.findViewById(R.id.gridview)).performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /** Logs out and starts again as the seeded customer. */
    static MainActivity customer() {
        // what the admin's last screen still does (its answer, the screen it hands on to) ends first
        AppRun.settle();
        // The local user and parc are cleared, so home logs in again as the customer.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.resetTableUser();
        db.resetTableParc();
        // Empties the queue of started activities, so the next follow sees only screens started
        // from here on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return AppRun.home("klant@example.com");
    }

    static JsonObject slot(int n) {
        // The n-th slot of parc "1", as stored on the server.
        return StateServer.current.parcs.get("1").getAsJsonArray("_tables").get(n).getAsJsonObject();
    }

    /** A guest's reservation on the slot, as InteractionActivity leaves it. */
    static JsonObject reserve(JsonObject slot, String name) {
        StateServer s = StateServer.current;
        JsonObject t = new JsonObject();
        // Reserve "0" is the unconfirmed state. The admin's confirmation sets it to "1".
        for (String[] kv : new String[][]{{"Id", s.newId()}, {"_parc", "1"}, {"_user", "101"},
                {"_slot", slot.get("Id").getAsString()}, {"Date", slot.get("Date").getAsString()},
                {"Time", slot.get("Time").getAsString()}, {"Num", "2"}, {"Free", "true"}, {"Reserve", "0"},
                {"NegReason1", "Helaas vol"}, {"NegReason2", "Keuken gesloten"}, {"NegReason3", "Andere tijd"},
                {"Description", name}, {"EndTotal", ""}, {"Subtitle", name}}) {
            t.addProperty(kv[0], kv[1]);
        }
        s.tableReservations.add(t);
        return t;
    }

    static ListTableActivity tables(Activity home) {
        tile(home, "6397");
        final ListTableActivity tables = (ListTableActivity) follow();
        final ListView list = (ListView) tables.findViewById(R.id.listView);
        // Rows arrive asynchronously, so the screen is returned only once the list has any.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return tables;
    }

    /** The table-size button of a row: 0 = "0", n = the n-th table of the slot. */
    static void size(ListTableActivity tables, int row, int button) {
        ListView list = (ListView) tables.findViewById(R.id.listView);
        // A fresh row view from the adapter. Child button of its button group is clicked, with
        // index 0 being "0".
        View v = list.getAdapter().getView(row, null, list);
        ((ViewGroup) v.findViewById(R.id.button)).getChildAt(button).performClick();
    }

    static String free(JsonObject slot) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : StateServer.current.parcs.get("1").getAsJsonArray("_tables")) {
            JsonObject x = e.getAsJsonObject();
            // Every slot with the same date and time is included, the given one among them.
            if (x.get("Date").getAsString().equals(slot.get("Date").getAsString())
                    && x.get("Time").getAsString().equals(slot.get("Time").getAsString())) {
                for (JsonElement t : new com.google.gson.Gson().fromJson(x.get("ListTable").getAsString(), JsonArray.class)) {
                    // Each table adds its Num and the first character of Free. Tables 1 to 4 with
                    // Free starting T, T, F, F give "1T2T3F4F".
                    b.append(t.getAsJsonObject().get("Num").getAsString()).append(t.getAsJsonObject().get("Free").getAsString().charAt(0));
                }
            }
        }
        return b.toString();
    }

    @Test
    public void adminSetsFreeTablesAndConfirmsAReservation() {
        final JsonObject first = slot(0);
        final JsonObject booked = reserve(slot(1), "Karin");
        MainActivity admin = AppRun.admin();
        ListTableActivity tables = tables(admin);

        // the first slot: tables for up to 2 persons free, then saved
        size(tables, 0, 2);
        tables.findViewById(R.id.save).performClick();
        waitFor(() -> free(first).equals("1T2T3F4F"));

        // the reservation confirmed from the admin's list
        tile(admin, "6403");
        Activity confirm = follow();
        final ListView rows = (ListView) confirm.findViewById(R.id.listView);
        // The single row is the reservation seeded on the second slot.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Activity order = follow();
        order.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(order::isFinishing);
        // The positive answer confirms the reservation on the server object.
        assertEquals("1", booked.get("Reserve").getAsString());

        // the customer: 2 free tables on the first slot, and the booking confirmed ("G")
        MainActivity home = customer();
        tile(home, "1305");
        Activity choose = follow();
        // The customer's choice screen shows the 2 tables freed on the first slot.
        waitFor(() -> AppRun.describe(choose).contains("2 Diner"));
        tile(home, "6403");
        Activity mine = follow();
        waitFor(() -> AppRun.describe(mine).contains("[G]"));
    }

    @Test
    public void comingBackWhileTheTablesLoadLeavesNoWaitDialogOpen() {
        MainActivity admin = AppRun.admin();
        // Only dialogs shown after this count are checked below.
        int before = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        tile(admin, "6397");
        final ListTableActivity tables;
        // the admin leaves the screen and comes back before its list arrived
        synchronized (StateServer.current) {
            tables = (ListTableActivity) follow();
            AppRun.backTo(tables);
        }
        final ListView list = (ListView) tables.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        AppRun.settle();
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (android.app.Dialog d : shown.subList(before, shown.size())) {
            // Each wait dialog this screen showed must be closed by now.
            assertTrue(String.valueOf(d), !d.isShowing());
        }
    }

    @Test
    public void sizesMarkTablesFreePerSlotAndRowsOpenTheirOwnPersons() {
        final JsonObject first = slot(0), second = slot(1), nextDay = slot(2);
        reserve(nextDay, "Piet");
        ListTableActivity tables = tables(AppRun.admin());

        // "0" takes every table of the slot, "3" frees those for up to 3; other slots keep theirs
        size(tables, 0, 0);
        size(tables, 1, 3);
        tables.findViewById(R.id.next).performClick();
        assertEquals(nextDay.get("Date").getAsString(), ((android.widget.TextView) tables.findViewById(R.id.date)).getText().toString());
        // On the next date, row 1 is slot 3. Button 1 frees only table 1, giving "1T2F3F4F", while
        // the next day's first slot keeps "1T2T3T4T".
        size(tables, 1, 1);
        tables.findViewById(R.id.save).performClick();
        waitFor(() -> free(first).equals("1F2F3F4F"));
        assertEquals("1T2T3T4F", free(second));
        assertEquals("1T2T3T4T", free(nextDay));
        assertEquals("1T2F3F4F", free(slot(3)));

        // on the second date the first row opens that slot's guests, also under a background image
        app.getSharedPreferences("SETTINGS", 0).edit().putString("generalbackgroundimage",
                StateServer.current.base + "/objects/back.png").commit();
        ((ListView) tables.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Row 0 on this date is the next day's slot, so the persons screen takes its date and time
        // as its title and lists the guest "Piet" seeded on it.
        Activity persons = follow();
        assertTrue(persons instanceof ListTablePersonsActivity);
        assertEquals(nextDay.get("Date").getAsString() + " " + nextDay.get("Time").getAsString(), persons.getTitle().toString());
        assertTrue(AppRun.describe(persons).contains("Piet"));
    }
}
