/*
 * Tests table reservations, court-slot bookings with players, and refusals of slots that are
 * already taken, all against the StateServer, whose tableReservations and bookings lists are read
 * and seeded directly. Screens are reached by tile taps and follow(). Views are found by walking
 * the view tree depth-first, so lists come out in layout order. slots opens the court's grid and
 * waits until it is built; cell then picks today's cell for an hour from the "Vrij"/"Bezet" cells.
 * jsonOf builds the server-side booking records used to seed taken slots.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.OrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.StateServer;

/** Reserving a table, reserving a time slot with players, and free and taken slots. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    private StateServer server;
    /**
     * Uses the same dd-MM-yyyy form that the server records under "Date", so the two compare as
     * plain strings.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @Before
    public void setUp() {
        // Kept so the tests can seed bookings and read what the app sent.
        server = AppRun.server();
    }

    /**
     * Pre-order depth-first walk that adds every TextView whose text matches exactly, in layout
     * order, so index 0 is the first one on screen.
     */
    static void collect(View view, String text, List<TextView> out) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The tennis court's slot grid, reached from the Activities tile. */
    static RasterActivity slots(MainActivity home) {
        // Tile "195" opens a list that fills later. Its first row opens the slot grid, and "21:00"
        // appearing is taken as the sign that the grid has been drawn.
        tap(home, "195");
        final ListActivity list = (ListActivity) follow();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        final RasterActivity raster = (RasterActivity) follow();
        waitFor(() -> describe(raster).contains("21:00"));
        return raster;
    }

    /** The cell of the grid at the given hour of today (rows from 9:00, today is the first day). */
    static TextView cell(Activity raster, int hour) {
        List<TextView> ordered = new ArrayList<TextView>();
        collectCells(raster.findViewById(R.id.lin2), ordered);
        // Three cells per hour row with today first, so the index is (hour - 9) * 3: hour 10 gives
        // 3, hour 12 gives 9. An hour outside the grid throws IndexOutOfBoundsException.
        return ordered.get((hour - 9) * 3);
    }

    static void collectCells(View view, List<TextView> out) {
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            // Only cells reading "Vrij" or "Bezet" are counted, so time labels and other text do
            // not shift the index.
            if (t.equals("Vrij") || t.equals("Bezet")) {
                out.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void bookATableAndSeeItInOwnReservations() {
        MainActivity home = AppRun.home("klant@example.com");
        // Tile "1305" opens the table chooser. Its two rows appear later, and one of them lists
        // the "4 Diner" table.
        tap(home, "1305");
        final ListTableChooseActivity choose = (ListTableChooseActivity) follow();
        final ListView slots = (ListView) choose.findViewById(R.id.listView);
        waitFor(() -> slots.getChildCount() == 2);
        assertTrue(describe(choose).contains("4 Diner"));
        List<TextView> plus = new ArrayList<TextView>();
        collect(slots.getChildAt(0), "+", plus);
        // The first "+" of row 0 picks the 18:00 slot.
        plus.get(0).performClick(); // the 18:00 slot

        // The first follow passes the intermediate CompanyActivity; the second gives the
        // reservation form.
        follow(); // CompanyActivity: the parc's reservation form
        final InteractionActivity form = (InteractionActivity) follow();
        assertEquals("Book a table", form.getTitle().toString());
        // Sending an empty form only shows empty_fields. The form stays open, and the number of
        // people and a phone are then filled in.
        form.findViewById(R.id.send).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(form.getString(R.string.empty_fields)));
        ((EditText) form.answers[1]).setText("4");
        StartTest.type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> form.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Dank u, uw reservering is ontvangen."));

        // Exactly one reservation reaches the server, for today at 18:00 for 4.
        assertEquals(1, server.tableReservations.size());
        JsonObject reservation = server.tableReservations.get(0);
        assertEquals(today, reservation.get("Date").getAsString());
        assertEquals("18:00", reservation.get("Time").getAsString());
        assertEquals("4", reservation.get("Num").getAsString());

        // Tile "6403" lists the user's own reservations, which load later; the new one must appear
        // with today's date.
        tap(home, "6403");
        final Activity mine = follow();
        waitFor(() -> describe(mine).contains("18:00"));
        assertTrue(describe(mine).contains(today));
    }

    @Test
    public void bookATimeSlotWithAPlayer() {
        MainActivity home = AppRun.home("klant@example.com");
        RasterActivity raster = slots(home);
        cell(raster, 10).performClick();

        final ListMembersActivity players = (ListMembersActivity) follow();
        assertTrue(describe(players).contains("10:00"));
        // two players are needed (MaxMembers): the user alone cannot go on
        players.findViewById(R.id.reservebtn).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(players.getString(R.string.addmember)));
        players.findViewById(R.id.addmember).performClick();
        final Activity members = follow();
        final ListView list = (ListView) members.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(describe(members).contains("Arie Admin"));
        // Clicking the first row's delete button closes the member list, bringing back the players
        // screen for the reservation.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue(members.isFinishing());

        players.findViewById(R.id.reservebtn).performClick();
        final InteractionActivity form = (InteractionActivity) follow();
        assertTrue(describe(form).contains("tennisbaan"));
        form.findViewById(R.id.send).performClick();
        waitFor(() -> form.isFinishing());

        assertEquals(1, server.bookings.size());
        JsonObject booking = server.bookings.get(0);
        // The booking is recorded for item "1201" today from 10:00. Members is a comma-separated
        // string that must end with ",102", so at least one entry comes before it.
        assertEquals("1201", booking.get("_item").getAsString());
        assertEquals(today, booking.get("Date").getAsString());
        assertEquals("10:00", booking.get("From").getAsString());
        assertTrue(booking.get("Members").getAsString().endsWith(",102"));
    }

    @Test
    public void takenSlotsShowAsTakenAndCannotBeBookedTwice() {
        // A booking seeded before the app opens makes today's 11:00 cell show "Bezet".
        server.bookings.add(jsonOf("_item", "1201", "Date", today, "From", "11:00", "Id", "1", "_user", "102"));
        MainActivity home = AppRun.home("klant@example.com");
        RasterActivity raster = slots(home);
        TextView taken = cell(raster, 11);
        assertEquals("Bezet", taken.getText().toString());
        taken.performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Bezet"));
        // A taken cell only shows a toast; no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a free slot taken by someone else while the form is open is refused
        assertEquals("Vrij", cell(raster, 12).getText().toString());
        cell(raster, 12).performClick();
        ListMembersActivity players = (ListMembersActivity) follow();
        // A guest instead of a member brings the count to two players.
        players.findViewById(R.id.addguest).performClick();
        players.findViewById(R.id.reservebtn).performClick();
        final InteractionActivity form = (InteractionActivity) follow();
        // The 12:00 slot is taken on the server after the form opened but before sending, so the
        // send is refused. The list then holds only the two seeded bookings.
        server.bookings.add(jsonOf("_item", "1201", "Date", today, "From", "12:00", "Id", "2", "_user", "102"));
        form.findViewById(R.id.send).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Dit tijdstip is al bezet."));
        assertEquals(2, server.bookings.size());
    }

    /**
     * Reads the arguments as key-value pairs and adds each one as a string property; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    static JsonObject jsonOf(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
