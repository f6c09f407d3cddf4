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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import webservice.StateServer;

/** J18: the order desk lists, accepts, prints, and closes an order; the printers of the desk. */
@RunWith(RobolectricTestRunner.class)
public class OrderDeskTest {

    /** The Star port the seeded restaurant's theme names (SETTINGS printport). */
    static final String STAR = "BT:TSP100";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.server();
        StarIOPort.reset();
    }

    /** An order of Karin Klant at a table of parc 1, stored as GetReactOrder stores one. */
    static JsonObject seedOrder(String table, String remarks) {
        StateServer s = StateServer.current;
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String time = new SimpleDateFormat("HH:mm").format(new Date());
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
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        for (int i = 0; i < SubMainActivity.catNames.size(); i++) {
            if (id.equals(SubMainActivity.catNames.get(i).get("id"))) {
                grid.performItemClick(null, i, i);
                return follow();
            }
        }
        throw new AssertionError("no tile " + id);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        AlertDialog d = dialog();
        d.getButton(which).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String printed(String port) {
        return new String(StarIOPort.printed(port), StandardCharsets.UTF_8);
    }

    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** The receipt's total line for 37,80 (amounts of five characters get five spaces). */
    static String total() {
        return RuntimeEnvironment.getApplication().getString(R.string.total) + "     37,80";
    }

    static ListView rows(Activity desk, final int n) {
        final ListView list = (ListView) desk.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == n;
            }
        });
        return list;
    }

    @Test
    public void orderListedAcceptedPrintedPaidAndClosed() {
        MainActivity home = AppRun.admin();
        final JsonObject order = seedOrder("5", "Zonder ui");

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
        assertTrue(receipt, receipt.contains("2 Schnitzel                35,00"));
        assertTrue(receipt, receipt.contains("1 Cola                      2,80"));
        assertTrue(receipt, receipt.contains("* Zonder ui"));
        assertTrue(receipt, receipt.contains("Diner Centrum"));
        assertTrue(receipt, receipt.contains("Niet betaald"));

        // accept: the order's actions, react, yes, the first answer
        list.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Confirmed").getAsString().equals("true");
            }
        });
        assertEquals("Akkoord", order.get("Answer").getAsString());
        rows(desk, 1);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return "1".equals(OpenOrdersActivity.itemsList.get(0).get("state"));
            }
        });

        // print it by hand: a second receipt
        list.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return count(printed(STAR), total()) == 2;
            }
        });

        // paid in cash and closed
        list.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return order.get("Closed").getAsString().equals("true");
            }
        });
        assertEquals("true", order.get("Payed").getAsString());
        assertEquals("1", order.get("PayMethod").getAsString());
        rows(desk, 0);
        assertEquals(38, app.getSharedPreferences("SETTINGS", 0).getInt("revenue", 0));
    }
}
