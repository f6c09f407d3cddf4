package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.AbsListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.StateServer;

/** Topping up, the balances, the silver payout and their confirmation by the admin. */
@RunWith(RobolectricTestRunner.class)
public class SaldoTest {

    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** Taps the home tile of the category and starts the screen it opens. */
    static Activity tile(Activity home, String catId) {
        int pos = 0;
        // The loop stops only on a match, so the category id must be in catNames.
        while (!catId.equals(SubMainActivity.catNames.get(pos).get("id"))) {
            pos++;
        }
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, pos, pos);
        return follow();
    }

    /** Presses a button of the dialog shown last. */
    static void answer(int which) {
        // Clicking only posts part of the dialog's work. Idling the main looper runs it, so the
        // state the button changes is set when answer returns.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The question shown last (progress dialogs left out). */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly. The dialog's text
        // is the assertion message when the check fails.
        assertTrue(String.valueOf(dialog), dialog != null && !(dialog instanceof ProgressDialog));
        return dialog;
    }

    /** The shown list (or grid) once it holds the rows. */
    static AbsListView loaded(Activity a, final int rows) {
        // The list view is used when it is shown or when the screen has no grid. For example, a
        // screen with a hidden list and a grid yields the grid.
        final AbsListView list = a.findViewById(R.id.listView).isShown() || a.findViewById(R.id.gridView) == null
                ? a.findViewById(R.id.listView) : a.findViewById(R.id.gridView);
        // The count must match exactly, so loaded(a, 0) waits until a list has emptied after an
        // action.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** A top-up of the customer (101) at parc 1, as GetSendSaldo stores it. */
    private JsonObject entry(String amount, String saldo, String confirm, String silver) {
        JsonObject e = new JsonObject();
        // Perc is 10, and callers pass a Saldo of 10% of the amount, for example 30,00 gives 3,00.
        // Confirm and _silver set which admin list the entry falls in.
        String[] kv = {"Id", server.newId(), "_parc", "1", "_user", "101", "Date", "01-12-2026", "Time", "12:00",
                "Amount", amount, "Perc", "10", "Saldo", saldo, "Confirm", confirm, "Bon", "B1", "Foto", "",
                "_silver", silver};
        for (int i = 0; i < kv.length; i += 2) {
            e.addProperty(kv[i], kv[i + 1]);
        }
        server.saldos.add(e);
        return e;
    }

    @Test
    public void customerTopsUpSeesBalanceAndAsksSilver() {
        Activity home = AppRun.home("klant@example.com");
        final Activity add = tile(home, "6393");
        // the restaurant's saldo percentage
        assertTrue(add.getTitle().toString(), add.getTitle().toString().endsWith(" 10% discount"));
        type(add, R.id.amount, "50");
        type(add, R.id.bon, "B12");
        add.findViewById(R.id.send).performClick();
        waitFor(add::isFinishing);
        JsonObject entry = server.saldos.get(0);
        // 50 typed becomes "50,00", and its saldo is 10% of it, "5,00". Confirm stays "false"
        // until an admin acts.
        assertEquals("50,00", entry.get("Amount").getAsString());
        assertEquals("B12", entry.get("Bon").getAsString());
        assertEquals("5,00", entry.get("Saldo").getAsString());
        assertEquals("false", entry.get("Confirm").getAsString());

        // The entry is confirmed on the server directly, so the balance screens count it without
        // an admin step.
        entry.addProperty("Confirm", "true");
        Activity all = tile(home, "6395");
        AbsListView list = loaded(all, 1);
        assertTrue(AppRun.describe(all), AppRun.describe(all).contains("Diner Centrum"));
        assertTrue(AppRun.describe(all), AppRun.describe(all).contains("5,00"));
        list.performItemClick(null, 0, 0);
        Activity one = follow();
        assertTrue(AppRun.describe(one), AppRun.describe(one).contains("50,00"));

        final Activity silver = tile(home, "6394");
        loaded(silver, 1).performItemClick(null, 0, 0);
        // The silver screen writes the amount with a point ("5.00"), while the other screens use a
        // comma.
        assertTrue(AppRun.describe(silver), AppRun.describe(silver).contains("5.00"));
        silver.findViewById(R.id.send).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(silver::isFinishing);
        // The positive answer marks the entry's payout as asked.
        assertEquals("requested", entry.get("_silver").getAsString());
    }

    @Test
    public void adminConfirmsTopUpAndSilver() {
        entry("30,00", "3,00", "false", "");
        // Already confirmed, with its payout asked, so the entry shows in the silver list and not
        // among open top-ups.
        JsonObject payout = entry("20,00", "2,00", "true", "requested");
        Activity home = AppRun.admin();
        Activity pending = tile(home, "6401");
        // Only the unconfirmed 30,00 entry is pending.
        loaded(pending, 1).performItemClick(null, 0, 0);
        final Activity detail = follow();
        assertTrue(AppRun.describe(detail), AppRun.describe(detail).contains("30,00"));
        detail.findViewById(R.id.actionbutton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(detail::isFinishing);
        assertEquals("true", server.saldos.get(0).get("Confirm").getAsString());

        Activity silver = tile(home, "6402");
        AbsListView list = loaded(silver, 1);
        // The row's own confirm button is reached through a view built by the adapter, not through
        // a click on the item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.confirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // A confirmed payout leaves the silver list, so the check waits for zero rows.
        loaded(silver, 0);
        assertEquals("confirmed", payout.get("_silver").getAsString());
    }

    @Test
    public void totalsFollowConfirmationAndRefusedPayout() throws Exception {
        // Confirmed 4,00 without payout, two confirmed entries with payouts of 1,00 and 2,50
        // asked, and one open 60,00 entry (saldo 6,00).
        entry("40,00", "4,00", "true", "");
        JsonObject first = entry("10,00", "1,00", "true", "requested");
        JsonObject second = entry("25,00", "2,50", "true", "requested");
        entry("60,00", "6,00", "false", "");

        Activity home = AppRun.admin();
        Activity pending = tile(home, "6401");
        // One pending row, the unconfirmed 60,00 entry. Its detail shows 4,00 + 1,00 + 2,50 =
        // 7,50.
        AbsListView list = loaded(pending, 1);
        // its detail adds up the confirmed entries: 4,00 open and 3,50 asked as silver
        list.performItemClick(null, 0, 0);
        Activity detail = follow();
        assertTrue(AppRun.describe(detail), AppRun.describe(detail).contains("[" + detail.getString(R.string.total) + ": € 7,50]"));
        // Confirming from the row's button empties the pending list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.confirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(pending, 0);

        // the second payout is refused: that entry, not the first, is rejected and still counts
        Activity silver = tile(home, "6402");
        // Both asked payouts are listed, 1,00 at row 0 and 2,50 at row 1.
        list = loaded(silver, 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.confirm).performClick();
        // Neutral, then negative on the dialog shown after it, refuses the payout of row 1.
        answer(DialogInterface.BUTTON_NEUTRAL);
        answer(DialogInterface.BUTTON_NEGATIVE);
        loaded(silver, 1);
        assertEquals("rejected", second.get("_silver").getAsString());
        assertEquals("requested", first.get("_silver").getAsString());
        // With the refused row gone, row 0 is the first payout, which is then confirmed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.confirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(silver, 0);

        // the customer's total: the confirmed top-up and the refused payout count, the paid one not
        Activity all = tile(TablesTest.customer(), "6395");
        loaded(all, 1);
        // 4,00 + 6,00 (now confirmed) + 2,50 (refused payout) = 12,50. The paid 1,00 is left out.
        assertTrue(AppRun.describe(all), AppRun.describe(all).contains("12,50"));
    }

    @Test
    public void aTopUpConfirmedAlreadyIsNotOpenedFromItsMessage() {
        JsonObject done = entry("30,00", "3,00", "true", "");
        entry("20,00", "2,00", "false", "");
        // the message that came with the top-up confirmed since
        JsonObject m = new JsonObject();
        // A saldo message whose OtherId points at the entry that is already confirmed.
        String[] kv = {"Id", server.newId(), "_parc", "1", "_from", "101", "_to", "", "_kind", "saldo",
                "Title", "Saldo Karin Klant", "Desc", "Besteding 30,00", "Send", "01-12-2026",
                "CompanyName", "Diner Centrum", "Type", "3", "OtherId", done.get("Id").getAsString(), "Status", "1",
                "Image", "", "MessageType", "1", "ImageId", "0", "MessageFont", "default", "MessageFontSize", "18",
                "MessageSubTextFontSize", "14", "MessageFontColor", "FFFFFF", "MessageSubTextFontColor", "FFFFFF"};
        for (int i = 0; i < kv.length; i += 2) {
            m.addProperty(kv[i], kv[i + 1]);
        }
        server.messages.add(m);
        Activity home = AppRun.admin();
        AppRun.rows(tile(home, "163")).performItemClick(null, 0, 0);
        ListMessageActivity messages = (ListMessageActivity) follow();
        AbsListView rows = AppRun.rows(messages);
        // The message's row is found by its Id in itemsList, so the test does not depend on the
        // list's order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (m.get("Id").getAsString().equals(messages.itemsList.get(i).get("Id"))) {
                rows.performItemClick(null, i, i);
            }
        }
        // The negative button on the message leads to the list of open top-ups, not to the
        // confirmed entry.
        follow().findViewById(R.id.negBtn).performClick();
        // the list of the top-ups still open stays, with the one left
        Activity pending = follow();
        loaded(pending, 1);
        AppRun.settle();
        // After settling, the list is still open and shows the remaining 20,00 entry.
        assertTrue(AppRun.describe(pending), !pending.isFinishing() && AppRun.describe(pending).contains("20,00"));
    }

    @Test
    public void wrongPasswordDoesNotLetTheCustomerConfirm() {
        Activity home = AppRun.home("klant@example.com");
        // A stored password that the empty dialog input does not match.
        home.getSharedPreferences("SETTINGS", 0).edit().putString("pass", "4321").commit();
        final Activity add = tile(home, "6393");
        type(add, R.id.amount, "12");
        add.findViewById(R.id.confirm).performClick();
        AlertDialog dialog = dialog();
        // Confirming with the wrong password gives the ERR104 toast and leaves the entry
        // unconfirmed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(add.getString(R.string.ERR104)));
        add.findViewById(R.id.send).performClick();
        waitFor(add::isFinishing);
        // no confirm question followed the send
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Either the password dialog is still the latest alert, or only a progress dialog came
        // after it.
        assertTrue(latest == dialog || latest instanceof ProgressDialog);
        assertEquals("false", server.saldos.get(0).get("Confirm").getAsString());
    }
}
