/*
 * Robolectric tests that run the order desk and the table-order screens against the StateServer
 * held in StateServer.current. Orders are seeded straight into that server's orders list, and the
 * tests then watch the same objects for the fields the app writes back, such as Confirmed, Answer,
 * Payed and Closed. Printing is checked through the bytes sent to the Star port stub and to the
 * two Zjiang BluetoothService instances on MainActivity. The work happens asynchronously, so each
 * step waits with AppRun.waitFor and idles the main looper before it asserts. The static helpers
 * open a home tile, press a dialog button once it is showing, decode the printed bytes and count
 * occurrences. Other test classes also call these helpers.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Spinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.starmicronics.stario.StarIOPort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.Zjiang.sdk.BluetoothService;
import webservice.StateServer;

/** The order desk lists, accepts, prints, and closes an order; the printers of the desk. */
@RunWith(RobolectricTestRunner.class)
public class OrderDeskTest {

    /** The Star port the seeded restaurant's theme names (SETTINGS printport). */
    static final String STAR = "BT:TSP100";

    /**
     * The application context. The tests read and change its "SETTINGS" and "PRINTERS"
     * SharedPreferences to check the saved printer choice, the day's revenue and the Star print
     * port.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the orders that seedOrder adds and the bytes that printed reads
     * start from the state these two calls set.
     */
    @Before
    public void setUp() {
        AppRun.server();
        StarIOPort.reset();
    }

    /** An order of Karin Klant at a table of parc 1, stored as GetReactOrder stores one. */
    static JsonObject seedOrder(String table, String remarks) {
        // The JSON gives every flag as the string "false", which is why the tests compare
        // getAsString() with "true". Date and Time come from the current clock in dd-MM-yyyy and
        // HH:mm form, so the order falls in the day the desk loads. The object itself is added to
        // the server, not a copy, so later changes made by the server show up on the returned
        // reference.
        StateServer s = StateServer.current;
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        // Prices are strings with decimal commas. 2 x 17,50 = 35,00 plus 1 x 2,80 gives the Total
        // of 37,80, which total() and the receipt assertions expect.
        JsonObject o = JsonParser.parseString("{\"_parc\":\"1\",\"_user\":\"101\",\"_item\":\"1001\",\"Type\":\"1\","
                + "\"Lines\":[{\"Id\":\"3003\",\"Num\":\"2\",\"Desc\":\"Schnitzel\",\"Title\":\"Schnitzel\",\"Price\":\"17,50\",\"Action\":\"\",\"Tax\":\"9\"},"
                + "{\"Id\":\"3005\",\"Num\":\"1\",\"Desc\":\"Cola\",\"Title\":\"Cola\",\"Price\":\"2,80\",\"Action\":\"\",\"Tax\":\"21\"}],"
                + "\"Total\":\"37,80\",\"Prepaid\":\"false\",\"Confirmed\":\"false\",\"Declined\":\"false\",\"Closed\":\"false\","
                + "\"Payed\":\"false\",\"Changed\":\"false\",\"Answer\":\"\",\"PayMethod\":\"\",\"Collection\":\"\",\"PayRequest\":\"false\"}")
                .getAsJsonObject();
        o.addProperty("Id", s.newId());
        o.addProperty("TableNr", table);
        o.addProperty("Remarks", remarks);
        o.addProperty("Date", today);
        o.addProperty("Time", time);
        s.orders.add(o);
        return o;
    }

    /** Taps the home tile of a category and returns the screen it opens. */
    static Activity tile(Activity home, String id) {
        // Finds the grid position whose catNames entry has this "id", clicks that position and
        // returns the activity it started through follow(). This assumes the grid shows its items
        // in catNames order. If no entry matches, it fails with an AssertionError.
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        for (int i = 0; i < SubMainActivity.catNames.size(); i++) {
            if (id.equals(SubMainActivity.catNames.get(i).get("id"))) {
                grid.performItemClick(null, i, i);
                return follow();
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /**
     * The latest dialog Robolectric recorded, which may be a progress dialog that is still open.
     * That is why press waits before it uses it.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(final int which) {
        // the dialog with that button, not a progress dialog still showing before it
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().getButton(which) != null
                && dialog().getButton(which).getVisibility() == View.VISIBLE);
        // Read again after the wait, because the latest dialog can change while the wait runs.
        AlertDialog d = dialog();
        d.getButton(which).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Everything the stub collected for this port, in order and as one string, so a second receipt
     * is appended after the first.
     */
    static String printed(String port) {
        return new String(StarIOPort.printed(port), StandardCharsets.UTF_8);
    }

    /**
     * Steps forward one character from each hit, so overlapping matches are counted: count("aaa",
     * "aa") is 2.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** The receipt's total line for 37,80 (amounts of five characters get five spaces). */
    static String total() {
        // The label comes from a string resource, so the expected line follows the app's language.
        return RuntimeEnvironment.getApplication().getString(R.string.total) + "     37,80";
    }

    /**
     * Waits until the adapter holds exactly n rows. This works both for loading (n = 1) and for an
     * order leaving the list (n = 0). It returns the list so callers can click its rows.
     */
    static ListView rows(Activity desk, final int n) {
        final ListView list = (ListView) desk.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
        return list;
    }

    /**
     * Follows one desk order from arrival to closing: printed automatically on load, accepted with
     * the first answer, printed again by hand, then paid and closed.
     */
    @Test
    public void orderListedAcceptedPrintedPaidAndClosed() {
        MainActivity home = AppRun.admin();
        final JsonObject order = seedOrder("5", "Zonder ui");

        // "6406" is the order desk's tile, whose screen lists today's open orders.
        Activity desk = tile(home, "6406");
        ListView list = rows(desk, 1);
        assertTrue(AppRun.describe(desk).contains("2x Schnitzel, 1x Cola"));
        // a new order is printed as soon as the desk has loaded it
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return printed(STAR).contains(total());
            }
        });
        String receipt = printed(STAR);
        // Receipt lines are fixed width: quantity, name, then the line total right-aligned. "2
        // Schnitzel" is followed by 35,00 (2 x 17,50), and Cola by 2,80.
        assertTrue(receipt, receipt.contains("2 Schnitzel               35,00"));
        assertTrue(receipt, receipt.contains("1 Cola                     2,80"));
        assertTrue(receipt, receipt.contains("* Zonder ui"));
        assertTrue(receipt, receipt.contains("Diner Centrum"));
        assertTrue(receipt, receipt.contains("Niet betaald"));

        // accept: the order's actions, react, yes, the first answer
        list.performItemClick(null, 0, 0);
        // Each press waits for the next dialog to appear with that button, so the three presses
        // run in order even when the app loads between dialogs.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Confirmed").getAsString().equals("true");
            }
        });
        // The first answer given in the answer dialog is "Akkoord". The server stores it on the
        // order it confirmed.
        assertEquals("Akkoord", order.get("Answer").getAsString());
        rows(desk, 1);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // After confirmation the desk's row state becomes "1". The test waits for this
                // before opening the actions again, so the next menu is the one for a confirmed
                // order.
                return "1".equals(OpenOrdersActivity.itemsList.get(0).get("state"));
            }
        });

        // print it by hand: a second receipt
        list.performItemClick(null, 0, 0);
        // The negative button of the actions dialog prints. The receipt stub keeps appending, so
        // two copies of the total line mean a second full receipt.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return count(printed(STAR), total()) == 2;
            }
        });

        // paid in cash and closed
        list.performItemClick(null, 0, 0);
        // Neutral chooses payment and negative then confirms the cash payment. The server stores
        // PayMethod "1" and closes the order.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Closed").getAsString().equals("true");
            }
        });
        assertEquals("true", order.get("Payed").getAsString());
        assertEquals("1", order.get("PayMethod").getAsString());
        // the day's revenue (whole euros) comes back with the closed order
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // Revenue is kept in whole euros: 37,80 comes back as 38, not 37.
                return app.getSharedPreferences("SETTINGS", 0).getInt("revenue", 0) == 38;
            }
        });
        // A closed order leaves the open list, so the desk ends with no rows.
        rows(desk, 0);
    }

    /**
     * Counts the server's logged requests whose Method matches, ignoring case. It holds the server
     * object's lock while it walks the requests.
     */
    static int calls(String method) {
        int n = 0;
        synchronized (StateServer.current) {
            for (JsonObject r : StateServer.current.requests) {
                if (r.get("Method").getAsString().equalsIgnoreCase(method)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Lets the app's clock pass one 10-second poll and waits for the poll's answer. */
    static void nextPoll(final int before) {
        // Moves Robolectric's main-looper clock forward ten seconds, which runs the delayed poll.
        // The wait then needs a GetOpenOrders call newer than the count that the caller passed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return calls("GetOpenOrders") > before;
            }
        });
    }

    /**
     * The printer chosen in the spinner is saved at once. Leaving and resuming the printer screen
     * must not overwrite "printer1" with another choice.
     */
    @Test
    public void theChosenPrinterStaysWhenTheUserComesBack() {
        MainActivity home = AppRun.admin();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A Bluetooth device is made up and reported as bonded, so the printer screen's spinner
        // lists it as "name - address".
        BluetoothDevice receipt = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(receipt).setName("Bon");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(receipt)));
        Activity desk = tile(home, "6406");
        shadowOf(desk).clickMenuItem(R.id.edit);
        Activity printers = follow();
        Spinner first = (Spinner) printers.findViewById(R.id.print1);
        first.setSelection(indexOf(first, "Bon - 00:11:22:33:44:01"));
        shadowOf(Looper.getMainLooper()).idle();
        // the screen is left for a moment and resumes
        AppRun.backTo(printers);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved value is the device address, not the text shown in the spinner.
        assertEquals("00:11:22:33:44:01", app.getSharedPreferences("PRINTERS", 0).getString("printer1", ""));
    }

    /**
     * Two bonded printers are chosen for receipt and kitchen. After the choice, every open order
     * is printed once on each, and a poll that finds no new orders prints nothing.
     */
    @Test
    public void kitchenPrintsEachOrderOnceOnThePrintersChosen() {
        MainActivity home = AppRun.admin();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice receipt = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice kitchen = adapter.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(receipt).setName("Bon");
        shadowOf(kitchen).setName("Keuken");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(receipt, kitchen)));

        // the desk's menu opens the printer choice
        Activity desk = tile(home, "6406");
        shadowOf(desk).clickMenuItem(R.id.edit);
        Activity printers = follow();
        assertTrue(printers instanceof PrinterActivity);
        Spinner first = (Spinner) printers.findViewById(R.id.print1);
        Spinner second = (Spinner) printers.findViewById(R.id.print2);
        first.setSelection(indexOf(first, "Bon - 00:11:22:33:44:01"));
        second.setSelection(indexOf(second, "Keuken - 00:11:22:33:44:02"));
        shadowOf(Looper.getMainLooper()).idle();
        // Each spinner writes its own key, printer1 and printer2, holding the device address.
        assertEquals("00:11:22:33:44:01", app.getSharedPreferences("PRINTERS", 0).getString("printer1", ""));
        assertEquals("00:11:22:33:44:02", app.getSharedPreferences("PRINTERS", 0).getString("printer2", ""));

        // back home, the printers are connected
        printers.onBackPressed();
        desk.onBackPressed();
        AppRun.backTo(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.Zjiang);
        assertEquals(BluetoothService.STATE_CONNECTED, MainActivity.mService1.getState());
        assertEquals(BluetoothService.STATE_CONNECTED, MainActivity.mService2.getState());

        seedOrder("7", "");
        // Counted before the tile is opened, so the last assertion shows that polling did happen
        // after it.
        int before = calls("GetOpenOrders");
        // The screen this tile opens polls GetOpenOrders and sends new orders to both printers.
        tile(home, "7406");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return zjiang(MainActivity.mService1).contains("2 Schnitzel")
                        && zjiang(MainActivity.mService2).contains("2 Schnitzel");
            }
        });
        // the receipt with prices and total, the kitchen copy without them
        String bon = zjiang(MainActivity.mService1);
        // The receipt printer gets prices and the total line, while the kitchen copy has neither
        // the total label nor the restaurant's name.
        assertTrue(bon, bon.contains(total()));
        assertTrue(bon, bon.contains("1 Cola                     2,80"));
        String keuken = zjiang(MainActivity.mService2);
        assertTrue(keuken, keuken.contains("2 Schnitzel"));
        assertFalse(keuken, keuken.contains(app.getString(R.string.total)));
        assertFalse(keuken, keuken.contains("Diner Centrum"));

        // the next polls print nothing again, only the order that came in since
        nextPoll(calls("GetOpenOrders"));
        // Two polls run with no new order. The schnitzel line must still appear only once, so
        // orders printed already are remembered between polls.
        nextPoll(calls("GetOpenOrders"));
        assertEquals(1, count(zjiang(MainActivity.mService1), "2 Schnitzel"));
        // One new order arrives. After the next poll each printer holds two schnitzel lines: the
        // old one and the new one.
        seedOrder("8", "");
        nextPoll(calls("GetOpenOrders"));
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return count(zjiang(MainActivity.mService1), "2 Schnitzel") == 2
                        && count(zjiang(MainActivity.mService2), "2 Schnitzel") == 2;
            }
        });
        assertTrue(before < calls("GetOpenOrders"));
    }

    /**
     * The desk title shows the Star printer's status. While the printer reports an error, or no
     * port is set, the order is not printed. Once it is ready again, only the order that was not
     * yet printed is printed.
     */
    @Test
    public void starPrinterStatusOnTheDesk() {
        MainActivity home = AppRun.admin();
        JsonObject first = seedOrder("5", "");
        final Activity desk = tile(home, "6406");
        rows(desk, 1);
        // The title ends in the status and " (STAR)". expectTitle builds the expected text from
        // the current title.
        expectTitle(desk, app.getString(R.string.bt_connected));
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return printed(STAR).contains(total());
            }
        });

        // a printer that is not ready prints nothing and says why
        StarIOPort.status(STAR).coverOpen = true;
        // Each status flag is turned on for exactly one reload and then cleared, so every reload
        // shows only the message for that one condition.
        reload(desk, app.getString(R.string.bt_coveropen));
        StarIOPort.status(STAR).coverOpen = false;
        StarIOPort.status(STAR).receiptPaperEmpty = true;
        reload(desk, app.getString(R.string.bt_paper));
        StarIOPort.status(STAR).receiptPaperEmpty = false;
        StarIOPort.status(STAR).offline = true;
        reload(desk, app.getString(R.string.bt_notconnectedoroffline));
        StarIOPort.status(STAR).offline = false;
        // commit() writes at once, so the next reload already sees the empty print port and shows
        // the "no settings" status.
        app.getSharedPreferences("SETTINGS", 0).edit().putString("printport", "").commit();
        reload(desk, app.getString(R.string.bt_nosettings));
        app.getSharedPreferences("SETTINGS", 0).edit().putString("printport", STAR).commit();

        // ready again: the order was printed already, so it is not printed again
        JsonObject second = seedOrder("6", "");
        // The first order was printed before the errors began, and the second is new. Two total
        // lines in all means only the second one printed now.
        reload(desk, app.getString(R.string.bt_connected));
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return count(printed(STAR), total()) == 2;
            }
        });
        String all = printed(STAR);
        // The receipt header is the order id followed by the customer name. Each id appears
        // exactly once, so no order was printed twice.
        assertEquals(all, 1, count(all, first.get("Id").getAsString() + ": Karin Klant"));
        assertEquals(all, 1, count(all, second.get("Id").getAsString() + ": Karin Klant"));
    }

    /** Loads today's orders again (button "today") and waits for the printer status in the title. */
    static void reload(Activity desk, String status) {
        desk.findViewById(R.id.dayclick).performClick();
        expectTitle(desk, status);
    }

    static void expectTitle(final Activity desk, final String status) {
        // The part before the first " - " is taken as the base, so the expected title is the same
        // whichever status is shown now. It is computed once, when the call is made.
        final String title = desk.getTitle().toString().split(" - ")[0] + " - " + status + " (STAR)";
        try {
            waitFor(new AppRun.Condition() {
                public boolean holds() {
                    return desk.getTitle().toString().equals(title);
                }
            });
        } catch (AssertionError e) {
            // Thrown again with the actual and the expected title, so a failure shows what the
            // desk displayed.
            throw new AssertionError("title " + desk.getTitle() + ", expected " + title);
        }
    }

    static int indexOf(Spinner spinner, String text) {
        // Items are compared with equals against the string, so this needs an adapter whose items
        // are exactly the "name - address" strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + text);
    }

    static String zjiang(BluetoothService printer) {
        try {
            // The Zjiang service's recorded bytes are decoded as GBK, a charset built into Java.
            // If the charset is missing, the error becomes an AssertionError.
            return new String(printer.getWritten(), "GBK");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A table order is opened from the admin's new-orders list, accepted with the second answer,
     * then deleted through the menu, which removes it from the server.
     */
    @Test
    public void tableOrderAcceptedFromTheListThenDeleted() {
        MainActivity home = AppRun.admin();
        final JsonObject order = seedOrder("5", "");
        // the table orders' tile, its admin submenu's child "Nieuw" (8001)
        Activity orders = tile(tile(home, "6390"), "8001");
        rows(orders, 1);
        // the orders show as a list or, with columns in the theme, as a grid
        AdapterView<?> shown = (AdapterView<?>) orders.findViewById(R.id.listView);
        // The theme decides between a list and a grid. Whichever view is visible receives the tap,
        // so the test works with either setting.
        if (shown.getVisibility() != View.VISIBLE) {
            shown = (AdapterView<?>) orders.findViewById(R.id.gridView);
        }
        shown.performItemClick(null, 0, 0);
        Activity detail = follow();
        assertTrue(detail instanceof TableOrderActivity);
        assertTrue(AppRun.describe(detail), AppRun.describe(detail).contains("Karin Klant"));

        // accept with the second answer
        detail.findViewById(R.id.button).performClick();
        // Positive accepts. Neutral in the answer dialog picks the second answer, "Komt eraan",
        // which the server stores.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Confirmed").getAsString().equals("true");
            }
        });
        assertEquals("Komt eraan", order.get("Answer").getAsString());

        // the admin's delete menu (type 1 from the list) removes it
        shadowOf(detail).clickMenuItem(R.id.delete);
        // Confirms the delete. The wait ends once the server's list no longer contains this order
        // object.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return !StateServer.current.orders.contains(order);
            }
        });
    }

    /**
     * Paying one table order from the accepted-and-unpaid list must not mark the delivery order
     * paid. That order has no table and Type "3".
     */
    @Test
    public void paidFromTheOrderListThatOrderOnly() throws Exception {
        MainActivity home = AppRun.admin();
        final JsonObject order = seedOrder("5", "");
        // Set before the list loads, so the order shows in the accepted-and-unpaid list.
        order.addProperty("Confirmed", "true");
        JsonObject delivery = seedOrder("", "");
        delivery.addProperty("Type", "3");
        // the table orders' tile, its accepted and unpaid ones, the order's row
        Activity orders = BrowseTest.open(AppRun.tapTile((SubMainActivity) tile(home, "6390"), "8002"));
        AppRun.rows(orders).performItemClick(null, 0, 0);
        final Activity detail = follow();
        // The detail's line reads quantity and name, then the line total: 2 x 17,50 = 35,00.
        assertTrue(AppRun.describe(detail), AppRun.describe(detail).contains("[2x Schnitzel] [€ 35,00]"));
        detail.findViewById(R.id.paybutton).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> order.get("Payed").getAsString().equals("true"));
        assertEquals("false", delivery.get("Payed").getAsString());
    }

    /**
     * After the desk is left and resumed, it polls again: an order added after resuming shows up
     * at the next ten-second poll.
     */
    @Test
    public void deskReloadsAfterComingBack() {
        MainActivity home = AppRun.admin();
        seedOrder("5", "");
        Activity desk = tile(home, "6406");
        rows(desk, 1);
        // away to another screen (the printer choice) and back
        android.app.Instrumentation lifecycle = new android.app.Instrumentation();
        // The full pause, stop, restart, start and resume sequence, as the platform runs it when
        // the user goes to another screen and comes back.
        lifecycle.callActivityOnPause(desk);
        lifecycle.callActivityOnStop(desk);
        lifecycle.callActivityOnRestart(desk);
        lifecycle.callActivityOnStart(desk);
        lifecycle.callActivityOnResume(desk);
        seedOrder("6", "");
        nextPoll(calls("GetOpenOrders"));
        rows(desk, 2);
    }

    @Test
    public void tableOrderPaidAtTheTable() throws Exception {
        // Paying at the table through the "pay the bill" tile's table picker marks the order paid
        // and closes it as well.
        MainActivity home = AppRun.admin();
        final JsonObject order = seedOrder("5", "");
        order.addProperty("Confirmed", "true");
        // the table picker, from the pay button of the "pay the bill" list
        MenuTest.tapFlyButton(tile(home, "6400"));
        // The table list fills in asynchronously, so the test waits for at least one entry before
        // it looks for table 5.
        final ListTableOrderActivity tables = (ListTableOrderActivity) follow();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return tables.list != null && tables.list.size() > 0;
            }
        });
        // The first line of each entry's "Nr" is the table number. If no entry is table 5,
        // position stays -1.
        int position = -1;
        for (int i = 0; i < tables.list.size(); i++) {
            if (tables.list.get(i).get("Nr").toString().split("\n")[0].equals("5")) {
                position = i;
            }
        }
        ((GridView) tables.findViewById(R.id.dynamic_grid)).performItemClick(null, position, position);
        // the order is loaded first: its pay button shows once it is known
        final Activity detail = AppRun.followDelayed();
        // The pay button becomes visible only after the order has been loaded, so the click waits
        // for it.
        assertTrue(detail instanceof TableOrderActivity);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.paybutton).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.paybutton).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Payed").getAsString().equals("true");
            }
        });
        assertEquals("true", order.get("Closed").getAsString());
    }
}
