/*
 * Robolectric tests of customer ordering through the app's screens: for pickup, delivery and a
 * table, checking the stored order, its total, and paying. The tests tap a home tile and follow
 * the started activities to ListMenuSubItemsActivity, open products, add them with the product's
 * button, and send from the order dialog. The running order is kept in static fields of
 * ListMenuSubItemsActivity (orderList, totalnum, totalcost, tablenr), and the tests read these
 * directly. The results are checked in StateServer.current's orders and forms and in the on-screen
 * text, which texts and AppRun.describe flatten into one searchable string.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.nextStarted;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.StateServer;

/** Ordering from a restaurant's menu (pickup, at a table), the order total and ProductActivity's branches. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The server from AppRun.server(). Tests change its restaurant settings (parcs) before the
     * home screen opens, so the screens load with those settings.
     */
    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** Taps the home tile of a category id. */
    static void tap(Activity home, String id) {
        // Unlike OrderDeskTest.tile, this only clicks. Callers call follow() themselves, and twice
        // for the tiles whose restaurant page then starts the menu.
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        for (int p = 0; p < SubMainActivity.catNames.size(); p++) {
            if (SubMainActivity.catNames.get(p).get("id").equals(id)) {
                grid.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /** Opens a product of the menu shown by ListMenuSubItemsActivity. */
    static ProductActivity open(Activity menu, String title) {
        final ListMenuSubItemsActivity m = (ListMenuSubItemsActivity) menu;
        // Rows load asynchronously, and searching an empty list would fail with "no product".
        waitFor(() -> !m.rows.isEmpty());
        ListView list = (ListView) m.findViewById(R.id.listView);
        for (int p = 0; p < m.rows.size(); p++) {
            if (title.equals(m.rows.get(p).get("Title"))) {
                // The position in rows is used as the list position, so the list must show the
                // rows in the same order.
                list.performItemClick(null, p, p);
                return (ProductActivity) follow();
            }
        }
        throw new AssertionError("no product " + title);
    }

    /** The order dialog of the product screen (its order button). */
    static AlertDialog orderDialog(Activity product) {
        // The action button opens the order overview. The latest dialog is assumed to be that
        // overview.
        product.findViewById(R.id.actionbutton).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks the views depth-first and writes each TextView's text in brackets, buttons included,
     * before the children. Two labels "Totaal" and "35,00" give "[Totaal][35,00]". Newlines become
     * spaces, so amounts split over lines still match.
     */
    static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) {
            b.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString().replace('\n', ' ');
    }

    static JsonObject onlyOrder() {
        // Fails if the app stored no order or more than one.
        assertEquals(1, StateServer.current.orders.size());
        return StateServer.current.orders.get(0);
    }

    /** The restaurant's history: its page from the restaurants list, its history button. */
    static Activity history(MainActivity home) {
        CompanyActivity page = MenuTest.company(home, "Restaurant De Smulpaap");
        final Button button = (Button) page.findViewById(R.id.buttonhistory);
        // The history button's label is set only once the page has loaded. Clicking earlier could
        // hit a button that is not ready.
        waitFor(() -> "Historie".equals(button.getText().toString()));
        button.performClick();
        return follow();
    }

    /** The sent form of a history list, tapped. */
    static Activity sentForm(final Activity list) {
        waitFor(() -> describe(list).contains("Formulier"));
        int row = -1;
        // Keeps the last row whose Title starts with "Formulier". The searchList index is used as
        // the tap position.
        for (int i = 0; i < ((ListActivity) list).searchList.size(); i++) {
            row = String.valueOf(((ListActivity) list).searchList.get(i).get("Title")).startsWith("Formulier") ? i : row;
        }
        ChatTest.drain();
        AppRun.rows(list).performItemClick(null, row, row);
        return follow();
    }

    /**
     * Pickup: two schnitzels from the menu, sent with a phone number through the form. This stores
     * one order of Type "2" and empties the order in memory. The order and its form then appear in
     * the restaurant's history.
     */
    @Test
    public void pickupOrderIsStoredAndListedInTheHistory() {
        // lists as lists (a grid's tap does not open a sent form)
        server.parcs.get("1").getAsJsonObject("_theme").addProperty("ListNumColumns", 0);
        // The home screen opens for a customer account, not the admin used by OrderDeskTest.
        MainActivity home = AppRun.home("klant@example.com");
        tap(home, "6391");
        follow(); // CompanyActivity opens the restaurant's menu
        ProductActivity product = open(follow(), "Schnitzel");
        // Each tap adds one, giving 2 x 17,50 = 35,00, which the overview shows.
        product.findViewById(R.id.button).performClick();
        product.findViewById(R.id.button).performClick();
        AlertDialog dialog = orderDialog(product);
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains("35,00"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity form = follow();
        assertTrue(form instanceof InteractionActivity);
        assertTrue(describe(form).contains("2 x Schnitzel"));
        StartTest.type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        Activity again = follow();
        assertTrue(again instanceof MainActivity);
        // Sending the form returns to MainActivity with a thanks toast. The order is stored on the
        // server by then, so onlyOrder needs no wait.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Dank u, uw bestelling is ontvangen."));

        JsonObject order = onlyOrder();
        assertEquals("1001", order.get("_item").getAsString());
        assertEquals("2", order.get("Type").getAsString());
        assertEquals("35,00", order.get("Total").getAsString());
        JsonObject line = order.getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals("3003", line.get("Id").getAsString());
        assertEquals("2", line.get("Num").getAsString());
        assertTrue(ListMenuSubItemsActivity.orderList.isEmpty());

        // the restaurant's page (from the restaurants) lists it under its history button
        final Activity list = history((MainActivity) again);
        waitFor(() -> describe(list).contains("2x Schnitzel"));
        assertTrue(describe(list).contains("35,00"));
        // and the form sent with it, which shows what was filled in
        Activity sent = sentForm(list);
        assertTrue(sent instanceof InteractionDetailActivity);
        assertTrue(describe(sent), describe(sent).contains("0611111111"));
        // the Date label is followed by the day the form was sent, not by the name
        String date = StateServer.current.forms.get(0).get("Date").getAsString();
        assertTrue(describe(sent), describe(sent).contains("[Date: ] [" + date + "]"));
    }

    @Test
    public void tableOrderScannedGoesToTheKitchenWithTheActionPrice() {
        // With QR on, the table screen shows the camera scanner instead of the table grid.
        server.parcs.get("1").addProperty("QR", "true");
        MainActivity home = AppRun.home("klant@example.com");
        tap(home, "6390");
        final Activity tables = follow();
        waitFor(() -> ((ViewGroup) tables.findViewById(android.R.id.content)).getChildAt(0) instanceof ZXingScannerView);
        ZXingScannerView camera = (ZXingScannerView) ((ViewGroup) tables.findViewById(android.R.id.content)).getChildAt(0);
        // a code that is no table of the restaurant is refused and the camera goes on
        assertTrue(camera.scan("99"));
        // A scanned code that is not one of the restaurant's tables shows the notable toast and
        // leaves the camera running.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(tables.getString(R.string.notable)));
        assertTrue(camera.scan("3"));
        follow(); // CompanyActivity for table 3
        Activity menu = follow();
        assertEquals("3", ListMenuSubItemsActivity.tablenr);

        // Bier is in today's happy hour (2,50 instead of 3,50)
        ProductActivity beer = open(menu, "Bier");
        // One beer costs 2,50, below the 15,00 minimum, so the send button is disabled.
        beer.findViewById(R.id.button).performClick();
        AlertDialog small = orderDialog(beer);
        // below the restaurant's minimum amount (15,00) the order cannot be sent
        assertFalse(small.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        small.dismiss();
        // A second beer is added after the small dialog is closed, making the beers 2 x 2,50 =
        // 5,00.
        beer.findViewById(R.id.button).performClick();
        beer.finish();
        ProductActivity schnitzel = open(menu, "Schnitzel");
        schnitzel.findViewById(R.id.button).performClick();
        // 5,00 for the beers plus 17,50 for the schnitzel gives 22,50. The overview lists the
        // happy-hour saving as 2 x (3,50 - 2,50) = 2,00.
        assertEquals(22.50, ListMenuSubItemsActivity.totalcost, 0.001);
        AlertDialog dialog = orderDialog(schnitzel);
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("- € 2,00") && shown.contains("22,50"));
        Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(send.isEnabled());
        send.performClick();

        // at a table the order goes straight to the kitchen (GetReactOrder), no form
        waitFor(() -> !StateServer.current.orders.isEmpty());
        JsonObject order = onlyOrder();
        assertEquals("1", order.get("Type").getAsString());
        assertEquals("3", order.get("TableNr").getAsString());
        assertEquals("22,50", order.get("Total").getAsString());
        assertEquals("false", order.get("Payed").getAsString());
        // The test waits for a new dialog that is not a progress dialog. Its positive button sends
        // the customer back to MainActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Beer and schnitzel are both in the order. Removing the beer line from the overview must
     * leave the schnitzel's count alone, so the schnitzel screen's button2 still takes its one
     * schnitzel off.
     */
    @Test
    public void removingAnotherProductInTheOrderKeepsThisProductsCount() {
        MainActivity home = AppRun.home("klant@example.com");
        tap(home, "6391");
        follow();
        Activity menu = follow();
        ProductActivity beer = open(menu, "Bier");
        beer.findViewById(R.id.button).performClick();
        beer.finish();
        ProductActivity schnitzel = open(menu, "Schnitzel");
        schnitzel.findViewById(R.id.button).performClick();
        // the order's first line, the beer, is removed; then the schnitzel is taken off too
        List<TextView> remove = new ArrayList<TextView>();
        // Gathers the overview's views that read "x", one per order line. The first belongs to the
        // first line ordered, the beer.
        ReservationTest.collect(orderDialog(schnitzel).getWindow().getDecorView(), "x", remove);
        remove.get(0).performClick();
        schnitzel.findViewById(R.id.button2).performClick();
        // All three statics are back at empty or zero, so the removal updated the list, the count
        // and the cost together.
        assertTrue(ListMenuSubItemsActivity.orderList.isEmpty());
        assertEquals(0, ListMenuSubItemsActivity.totalnum);
        assertEquals(0.00, ListMenuSubItemsActivity.totalcost, 0.001);
    }

    /**
     * Delivery below the zip's free amount adds the delivery cost: 17,50 + 2,50 = 20,00 is both
     * the total shown and the total stored.
     */
    @Test
    public void deliveryBelowTheMinimumAddsTheDeliveryCost() {
        // the customer's delivery zip (3511): free delivery from 20,00; below it the restaurant charges 2,50
        StateServer.current.zips.get(0).addProperty("AmountFrom", "20,00");
        // The zip change is made before home opens, so the delivery screen loads with the new
        // free-delivery amount.
        MainActivity home = AppRun.home("klant@example.com");
        tap(home, "6392");
        follow();
        ProductActivity schnitzel = open(follow(), "Schnitzel");
        schnitzel.findViewById(R.id.button).performClick();
        AlertDialog dialog = orderDialog(schnitzel);
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2,50") && shown.contains("20,00"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity form = follow();
        // the form's total is the overview's, delivery included
        assertTrue(AppRun.describe(form).contains("20,00"));
        // The form shows the same 20,00 as the overview. Sending it stores an order of Type "3".
        StartTest.type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        follow();
        JsonObject order = onlyOrder();
        assertEquals("3", order.get("Type").getAsString());
        assertEquals("20,00", order.get("Total").getAsString());
    }

    /**
     * An accepted, unpaid table order of 12,50 already exists. Paying the rest of table 3 through
     * the bill list and the form marks that order paid.
     */
    @Test
    public void payingWhatIsLeftOfTheTableMarksTheOrdersPaid() {
        server.parcs.get("1").addProperty("PayMethodIdeal", "true");
        MainActivity home = AppRun.home("klant@example.com");
        JsonObject open = ReservationTest.jsonOf("Id", "900", "_parc", "1", "_user", "101", "_item", "1001", "Type", "1",
                "TableNr", "3", "Total", "12,50", "Remarks", "", "Prepaid", "false", "Date", "18-12-2026", "Time", "12:00",
                "Confirmed", "true", "Declined", "false", "Closed", "false", "Payed", "false", "Changed", "false",
                "Answer", "", "PayMethod", "", "Collection", "", "PayRequest", "false");
        // An empty Lines array is added, so the order carries the same fields as the ones
        // seedOrder makes.
        open.add("Lines", new com.google.gson.JsonArray());
        server.orders.add(open);
        tap(home, "6400");
        final ListActivity bill = (ListActivity) follow();
        waitFor(() -> describe(bill).contains("Tafel 3"));
        // the euro button
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up touch at (5, 5), both at the current uptime, act as a tap on the view.
        bill._view2.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        bill._view2.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("12,50"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity form = follow();
        assertTrue(describe(form).contains("12,50"));
        form.findViewById(R.id.send).performClick();
        // The form finishes after a successful send, and the wait ends when it does. Payed is
        // checked after that.
        waitFor(() -> form.isFinishing());
        assertEquals("true", onlyOrder().get("Payed").getAsString());
    }

    /**
     * With ordering without payment turned off and payment on, the order dialog's button reads
     * "next". No order is stored until the online payment is chosen and the form is sent, and then
     * it is stored as paid.
     */
    @Test
    public void payingAtTheTableGoesThroughTheFormAsPaid() {
        JsonObject form = StateServer.current.items.get("1001").getAsJsonObject("Interaction");
        form.addProperty("Order", "false");
        form.addProperty("Payment", "true");
        form.addProperty("PayMethodIdeal", "true");
        MainActivity home = AppRun.home("klant@example.com");
        tap(home, "6390");
        final Activity tables = follow();
        final GridView grid = (GridView) tables.findViewById(R.id.dynamic_grid);
        // Waits until the grid shows the restaurant's 8 tables. The stored TableNr "5" shows that
        // grid position 4 opens table 5.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        grid.performItemClick(null, 4, 4);
        follow();
        ProductActivity schnitzel = open(follow(), "Schnitzel");
        schnitzel.findViewById(R.id.button).performClick();
        AlertDialog dialog = orderDialog(schnitzel);
        assertEquals(schnitzel.getString(R.string.next), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the pay dialog offers the online payment (no cash button: ordering without paying is off)
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        // The pay dialog offers only the online payment: its neutral button, the cash choice, is
        // gone.
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(schnitzel.getString(R.string.ideal), pay.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, pay.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // No order exists before payment is chosen. The order is created only when the form is
        // sent.
        assertTrue(StateServer.current.orders.isEmpty());
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity interaction = follow();
        StartTest.type(interaction, R.id.phone, "0611111111");
        interaction.findViewById(R.id.send).performClick();
        waitFor(() -> !StateServer.current.orders.isEmpty());
        JsonObject order = onlyOrder();
        assertEquals("5", order.get("TableNr").getAsString());
        assertEquals("17,50", order.get("Total").getAsString());
        assertEquals("true", order.get("Payed").getAsString());
    }
}
