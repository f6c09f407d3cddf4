/*
 * Robolectric tests that seed the in-process StateServer with orders, invoices, forms, messages
 * and user data, drive the app's screens through AppRun, and then check both the figures the
 * screens show and what the server recorded. Each test first runs AppRun.server in setUp, then
 * signs in through AppRun.admin or AppRun.home before opening screens. The helpers closedOrder,
 * expectText, rows and expectEdit handle seeding and polling. Checks on data that loads in the
 * background go through waitFor instead of asserting at once.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.OrderDeskTest.count;
import static nl.daldeto.dinerapp.OrderDeskTest.seedOrder;
import static nl.daldeto.dinerapp.OrderDeskTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import webservice.StateServer;

/** Revenue, statistics, reseller figures and invoices computed from what the server holds; form details. */
@RunWith(RobolectricTestRunner.class)
public class FiguresTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test seeds data and counts calls against the server
        // state that AppRun.server prepares.
        AppRun.server();
    }

    /** An order as GetCloseOpenOrders leaves it: accepted, paid in cash and closed today. */
    static JsonObject closedOrder(String table) {
        // Starts from seedOrder's open order and overrides the flags that mark it accepted, paid
        // and closed. PayMethod "1" is the cash case the Javadoc names.
        JsonObject o = seedOrder(table, "");
        // ClosedDate uses the dd-MM-yyyy pattern of the other dates in these tests, so the order
        // falls in today's revenue period.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        o.addProperty("Confirmed", "true");
        o.addProperty("Closed", "true");
        o.addProperty("Payed", "true");
        o.addProperty("PayMethod", "1");
        o.addProperty("ClosedDate", today);
        return o;
    }

    /**
     * Polls until the TextView with this id shows exactly the given text. If waitFor gives up with
     * an AssertionError, it throws a new one that names both the shown and the expected text.
     */
    static void expectText(final Activity screen, final int id, final String text) {
        try {
            waitFor(new AppRun.Condition() {
                public boolean holds() {
                    return text.equals(((TextView) screen.findViewById(id)).getText().toString());
                }
            });
        } catch (AssertionError e) {
            // The view is read again here, so the message reports its text at the moment of
            // failure.
            throw new AssertionError("shows " + ((TextView) screen.findViewById(id)).getText() + ", expected " + text);
        }
    }

    /**
     * Waits until the screen's listView has an adapter with exactly n rows, then returns the list.
     * A list that stays larger or smaller than n makes waitFor fail. The null check covers an
     * adapter that is only set once the data arrives.
     */
    static ListView rows(Activity screen, final int n) {
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
        return list;
    }

    @Test
    public void revenueStatisticsAndResellerFiguresComeFromTheOrders() {
        MainActivity home = AppRun.admin();
        closedOrder("5");
        closedOrder("6");
        // an open order is no revenue yet
        seedOrder("7", "");

        // revenue of today: two orders of 37,80, VAT 9% of the food, 21% of the drinks
        Activity revenue = tile(home, "6408");
        String total = revenue.getString(R.string.total);
        // 75,60 is 2 × 37,80 from the two closed orders. The expected text starts with the
        // screen's own label string, so only the amount part is fixed here.
        expectText(revenue, R.id.totalmax, total + ": € 75,60");
        expectText(revenue, R.id.btwlowmax, revenue.getString(R.string.btwlow) + ": € 5,78");
        expectText(revenue, R.id.btwhighmax, revenue.getString(R.string.btwhigh) + ": € 0,97");
        // The total must also appear in brackets in AppRun.describe's rendering of the screen.
        assertTrue(AppRun.describe(revenue).contains("[75,60]"));
        // the export of the period is asked of the server
        shadowOf(revenue).clickMenuItem(R.id.export);
        // Confirms the export dialog. The poll below scans the server's logs for a RevenueExport
        // entry dated from today, holding the server's lock because the logs are written while the
        // app runs.
        OrderDeskTest.press(DialogInterface.BUTTON_POSITIVE);
        final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                synchronized (StateServer.current) {
                    for (JsonObject l : StateServer.current.logs) {
                        if (l.get("Code").getAsString().equals("RevenueExport") && l.get("From").getAsString().equals(today)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // statistics: three orders this week, the restaurant's users
        int users = 0;
        // Counts the users whose CompanyId is "1". The downloads field on the statistics screen
        // must show this number.
        for (JsonObject u : StateServer.current.users.values()) {
            users += "1".equals(u.get("CompanyId").getAsString()) ? 1 : 0;
        }
        // with the title shown below the bar: its background has the theme's colour, opaque
        android.content.SharedPreferences settings = home.getSharedPreferences("SETTINGS", 0);
        // The flag is set only while the statistics screen is created and is reset right after, so
        // screens opened later in this test do not get the title-below layout.
        settings.edit().putBoolean("showlisttitlebelow", true).commit();
        Activity stats = AppRun.menu(home, R.id.menu_stats);
        settings.edit().putBoolean("showlisttitlebelow", false).commit();
        // showtitlebelowback must hold a hex colour string. For example, "336699" parses with
        // radix 16 to 0x336699, and OR-ing 0xFF000000 adds full alpha, giving 0xFF336699 as the
        // expected first gradient colour.
        int back = Integer.parseInt(settings.getString("showtitlebelowback", null), 16);
        assertEquals(0xFF000000 | back, ((android.graphics.drawable.GradientDrawable)
                stats.findViewById(R.id.titlebelow).getBackground()).getColors()[0]);
        // Three orders count here: the two closed ones and the open one seeded above, both in
        // total and for this week.
        expectText(stats, R.id.roomservicenum, "3");
        expectText(stats, R.id.roomservicethisweeknum, "3");
        expectText(stats, R.id.downloadsnum, String.valueOf(users));
        // this week: no one new, the admin active, no company opened
        expectText(stats, R.id.downloadsthisweeknum, "0");
        expectText(stats, R.id.activethisweeknum, "1");
        expectText(stats, R.id.viewsthisweeknum, "0");

        // a top-up of the restaurant's customer
        StateServer.current.saldos.add(com.google.gson.JsonParser.parseString("{\"Id\":\"9200\",\"_parc\":\"1\","
                + "\"_user\":\"101\",\"Date\":\"01-12-2026\",\"Time\":\"12:00\",\"Amount\":\"50,00\",\"Perc\":\"10\","
                + "\"Saldo\":\"5,00\",\"Confirm\":\"true\",\"Bon\":\"B1\",\"Foto\":\"\",\"_silver\":\"\"}").getAsJsonObject());

        // reseller: table orders per restaurant, a tap opens the paid amount
        Activity options = AppRun.menu(home, R.id.menu_reseller);
        ((ListView) options.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // follow returns the activity started by the previous click, here the reseller list opened
        // from the second option row.
        Activity reseller = follow();
        ListView list = rows(reseller, 2);
        assertTrue(AppRun.describe(reseller), AppRun.describe(reseller).contains("[2] [3] [Diner Centrum]"));
        // Tapping the restaurant's row opens its saldo list. It is titled with the paid amount
        // 75,60 from the two closed orders and lists the 50,00 top-up added above.
        list.performItemClick(null, 0, 0);
        Activity saldo = follow();
        assertTrue(saldo instanceof ListSaldoActivity);
        assertEquals("75,60", saldo.getTitle().toString());
        assertTrue(AppRun.describe(saldo), AppRun.describe(saldo).contains("50,00"));
    }

    @Test
    public void invoiceListsKeepTheirOwnKind() {
        MainActivity home = AppRun.admin();
        // reminders first, then the open invoices are open invoices again
        Activity reminders = tile(home, "7429");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // The reminders tile must call GetReminders exactly once. The final assertion of
                // this test shows that opening the open and paid lists adds no further call.
                return OrderDeskTest.calls("GetReminders") == 1;
            }
        });
        reminders.finish();
        // The open invoices load only after sinceTwoMonths widens the period and presses load.
        final Activity open = tile(home, "7428");
        sinceTwoMonths(open);
        ListView list = rows(open, 1);
        assertTrue(AppRun.describe(open).contains("2024-001"));

        // sent again: dated today, still listed once
        final JsonObject invoice = StateServer.current.invoices.get(0);
        // Tapping the row opens the invoice's dialogs. This button path leads to sending it again,
        // which the GetSendInvoiceAgain count below confirms.
        list.performItemClick(null, 0, 0);
        OrderDeskTest.press(DialogInterface.BUTTON_POSITIVE);
        OrderDeskTest.press(DialogInterface.BUTTON_NEUTRAL);
        final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // the progress dialog closes once the answer is read
                return OrderDeskTest.calls("GetSendInvoiceAgain") == 1
                        && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // InvoicesActivity.itemsList is static. A size of one shows that the reload after sending
        // replaced the row instead of adding a second one.
        assertEquals(1, InvoicesActivity.itemsList.size());
        assertEquals(today, invoice.get("SendDate").getAsString());

        // closed as paid in cash: it moves to the paid invoices
        list.performItemClick(null, 0, 0);
        OrderDeskTest.press(DialogInterface.BUTTON_NEUTRAL);
        OrderDeskTest.press(DialogInterface.BUTTON_NEUTRAL);
        OrderDeskTest.press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return "1".equals(invoice.get("_status").getAsString());
            }
        });
        assertEquals("1", invoice.get("_paymethod").getAsString());
        Activity paid = tile(home, "7431");
        sinceTwoMonths(paid);
        // The paid list now holds two invoices: the one just closed and 2024-002.
        rows(paid, 2);
        assertTrue(AppRun.describe(paid).contains("2024-001"));
        assertTrue(AppRun.describe(paid).contains("2024-002"));
        assertEquals(1, OrderDeskTest.calls("GetReminders"));
    }

    /** Types the period from two months ago until today and loads it. */
    static void sinceTwoMonths(Activity invoices) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -60);
        StartTest.type(invoices, R.id.datefrom, new SimpleDateFormat("dd-MM-yyyy").format(c.getTime()));
        invoices.findViewById(R.id.buttonclick).performClick();
    }

    @Test
    public void interactionDetailShowsEachQuestionOnce() {
        // the restaurant's form asks two questions; the customer's form sent with them
        JsonObject inter = StateServer.current.items.get("1001").getAsJsonObject("Interaction");
        // Questions 3 and 10 of the item's Interaction pair with the form's extra3 and extra10
        // answers.
        inter.addProperty("InterExtra3", "Allergieen");
        inter.addProperty("InterExtra10", "Opmerking");
        JsonObject form = new JsonObject();
        // Builds the stored form from key-value pairs. newId gives it a fresh Id, and Date is
        // today.
        for (String[] kv : new String[][]{{"Id", StateServer.current.newId()}, {"_parc", "1"}, {"_user", "101"},
                {"ItemId", "1001"}, {"Date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())}, {"name", "Karin Klant"}, {"extra3", "Noten"},
                {"extra10", "Bij het raam"}}) {
            form.addProperty(kv[0], kv[1]);
        }
        StateServer.current.forms.add(form);
        // the form in the restaurant's history
        Activity detail = OrderTest.sentForm(OrderTest.history(AppRun.home("klant@example.com")));
        String shown = AppRun.describe(detail);
        assertTrue(shown, shown.contains("Karin Klant"));
        // count returns how often a text occurs in the rendering. Each answer appearing exactly
        // once shows that no question is rendered twice.
        assertEquals(shown, 1, count(shown, "Noten"));
        assertEquals(shown, 1, count(shown, "Bij het raam"));
    }

    @Test
    public void orderMessagesAndCustomersAreListed() throws ClassNotFoundException {
        // the restaurant's table orders go through its form, paid online
        JsonObject inter = StateServer.current.items.get("1001").getAsJsonObject("Interaction");
        // These flags send the table order through the form with online payment, so the flow below
        // ends on the form screen.
        inter.addProperty("Order", "false");
        inter.addProperty("Payment", "true");
        inter.addProperty("PayMethodIdeal", "true");
        MainActivity home = AppRun.admin();
        // seedOrder puts the first order on the server, so the order placed below becomes
        // orders.get(1).
        JsonObject order = seedOrder("5", "");
        // the message GetReactOrder leaves for the restaurant
        JsonObject message = new JsonObject();
        for (String[] kv : new String[][]{{"_parc", "1"}, {"_from", "101"}, {"_to", ""}, {"_kind", "order"},
                {"Title", "Tafel 5"}, {"Desc", "2x Schnitzel"}, {"Send", order.get("Date").getAsString() + " 12:00"},
                {"CompanyName", "Diner Centrum"}, {"Type", "2"}, {"Status", "0"}, {"ReservationName", "Karin Klant"},
                {"Image", ""}}) {
            message.addProperty(kv[0], kv[1]);
        }
        message.addProperty("Id", StateServer.current.newId());
        // OtherId ties the message to the seeded order.
        message.addProperty("OtherId", order.get("Id").getAsString());
        StateServer.current.messages.add(message);

        // the waiter's customer list
        final Activity customers = tile(home, "7434");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                // Waits for one GetUsers call and for the static NewOrderActivity.itemsList to be
                // filled before searching.
                return OrderDeskTest.calls("GetUsers") == 1 && NewOrderActivity.itemsList.size() > 0;
            }
        });
        // the customers show once searched for
        StartTest.type(customers, R.id.namesearch, "Karin");
        customers.findViewById(R.id.buttonclick).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return AppRun.describe(customers).contains("Karin Klant");
            }
        });
        // the list the admin submenu of 7421 opens for its child "Open" (742101)
        final Activity messages = BrowseTest.open(AppRun.tapTile((SubMainActivity) tile(home, "7421"), "742101"));
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return AppRun.describe(messages).contains("Tafel 5");
            }
        });

        // her ordering menu, whose tile takes the order at a table for her
        AppRun.rows(customers).performItemClick(null, 0, 0);
        final Activity tables = BrowseTest.open(AppRun.tapTile((SubMainActivity) follow(), "6399"));
        assertTrue(tables instanceof ListTableOrderActivity);
        // table 3, the restaurant's menu, two schnitzels ordered
        final android.widget.GridView grid = (android.widget.GridView) tables.findViewById(R.id.dynamic_grid);
        // The grid shows eight tables. Position 2 is table 3, as the stored TableNr confirms
        // below.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        grid.performItemClick(null, 2, 2);
        // This follow takes the screen started by the table tap. The next follow gives the menu in
        // which Schnitzel is opened.
        follow();
        ProductActivity schnitzel = OrderTest.open(follow(), "Schnitzel");
        // Two taps order two schnitzels. The stored Total of 35,00 makes them 17,50 each.
        schnitzel.findViewById(R.id.button).performClick();
        schnitzel.findViewById(R.id.button).performClick();
        final android.app.AlertDialog dialog = OrderTest.orderDialog(schnitzel);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // paid online, through the form, which is hers
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != dialog);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment form opens with her name filled in, so only a phone number is typed before
        // sending.
        Activity form = follow();
        assertTrue(AppRun.describe(form), AppRun.describe(form).contains("Karin Klant"));
        StartTest.type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        // Waits for the second order. It must belong to user 101 and table 3.
        waitFor(() -> StateServer.current.orders.size() == 2);
        JsonObject stored = StateServer.current.orders.get(1);
        assertEquals("101", stored.get("_user").getAsString());
        assertEquals("3", stored.get("TableNr").getAsString());
        assertEquals("35,00", stored.get("Total").getAsString());
    }

    @Test
    public void contactDataIsSavedAndLoadedAgain() {
        MainActivity home = AppRun.home("klant@example.com");
        final Activity data = AppRun.menu(home, R.id.menu_data);
        // the form is filled in once the stored data are loaded
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        StartTest.type(data, R.id.lastnamecontacttext, "Klant");
        StartTest.type(data, R.id.emailcontacttext, "karin@werk.example");
        ((android.widget.RadioButton) data.findViewById(R.id.wom)).setChecked(true);
        // Saving must make exactly one GetSaveData call and show the editsaved toast.
        data.findViewById(R.id.register).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return OrderDeskTest.calls("GetSaveData") == 1
                        && org.robolectric.shadows.ShadowToast.showedToast(data.getString(R.string.editsaved));
            }
        });

        // Opening the data screen again shows that the saved values come back when the screen
        // loads.
        final Activity again = AppRun.menu(home, R.id.menu_data);
        expectEdit(again, R.id.lastnamecontacttext, "Klant");
        expectEdit(again, R.id.emailcontacttext, "karin@werk.example");

        // the info mail request (typenr 1) is sent, not stored as contact data
        Activity mail = AppRun.menu(home, R.id.menu_infomail);
        StartTest.type(mail, R.id.lastnamecontacttext, "Jan");
        StartTest.type(mail, R.id.emailcontacttext, "jan@example.com");
        mail.findViewById(R.id.register).performClick();
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return OrderDeskTest.calls("GetSendInfoMail") == 1;
            }
        });
        // The toast text is taken from data's resources, which give the same string as any other
        // context.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return org.robolectric.shadows.ShadowToast.showedToast(data.getString(R.string.sendmessage));
            }
        });
        // LastName is still Klant from the earlier save, so the info mail's "Jan" never changed
        // the stored user.
        assertEquals("Klant", StateServer.current.users.get("101").get("LastName").getAsString());
    }

    /**
     * Polls like expectText until the field shows exactly the text, but without expectText's
     * detailed failure message.
     */
    static void expectEdit(final Activity screen, final int id, final String text) {
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }
}
