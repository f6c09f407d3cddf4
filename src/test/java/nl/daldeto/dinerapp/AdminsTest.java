/*
 * Robolectric tests drive the admin screens against the replacement server and check both what the
 * list shows and what the server stores for each user. Each test resets the server, signs in as
 * the seeded admin with admin mode on, opens the admins list from the options menu and reaches the
 * rights screen by tapping a row and following the intent the app started. The row helpers lay the
 * ListView out at a fixed size and return null or -1 while the adapter is being refilled, so they
 * can sit inside waitFor and be retried. Switch taps are checked through the user's Rights array
 * on the server.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.StateServer;

/** The admin adds an admin, gives and refuses a right, and removes the admin again. */
@RunWith(RobolectricTestRunner.class)
public class AdminsTest {

    /**
     * Used to read the string resource that the invalid-address toast shows.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Closes the previous test's screens, waits for their tasks and reseeds the server, so
        // each test starts with the two seeded admins.
        AppRun.server();
    }

    /** The list's row at that position, laid out as the user sees it; null while it is refilled. */
    static View row(ListView list, int position) {
        // Runs posted work first, so an adapter change notice reaches the list before it is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // An exact 1080 by 4000 size is tall enough for the few rows these tests use, so every
            // row gets a child view.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        } catch (IllegalStateException e) {
            // the adapter's data changed on the background thread, the notice is still to come
            return null;
        }
        // Children are numbered from the first visible row: with first visible 0, position 2 is
        // child 2; an index past the laid-out rows gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row once it is shown. */
    static View shownRow(ListView list, int position) {
        View[] row = new View[1];
        // The one-element array lets the lambda keep the row it found; waitFor idles the looper
        // until a row comes back.
        waitFor(() -> (row[0] = row(list, position)) != null);
        return row[0];
    }

    /**
     * Returns the first position whose title equals the address, or -1 if none matches or no row
     * is laid out yet.
     */
    static int position(ListView list, String email) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // (a row not laid out yet: the list is still being refilled)
            View row = row(list, i);
            if (row != null && email.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static Switch right(ListView rights, int position) {
        return (Switch) shownRow(rights, position).findViewById(R.id.switch1);
    }

    /**
     * Gives false instead of failing when the row is not laid out, so it can be polled by waitFor.
     */
    static boolean refused(ListView rights, int position) {
        View row = row(rights, position);
        return row != null && !((Switch) row.findViewById(R.id.switch1)).isChecked();
    }

    @Test
    public void addGiveAndRefuseARightThenRemove() {
        Activity admins = AppRun.menu(AppRun.admin(), R.id.menu_admins);
        final ListView list = (ListView) admins.findViewById(R.id.listView);
        // The seeded list holds two admins.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // a new admin by the menu's add
        shadowOf(admins).clickMenuItem(R.id.add);
        Activity subscribe = follow();
        type(subscribe, R.id.email, "nieuw@example.com");
        subscribe.findViewById(R.id.send).performClick();
        // The form finishes itself only once the subscribe request is answered.
        waitFor(() -> subscribe.isFinishing());
        JsonObject added = ProfileTest.serverUser("nieuw@example.com");
        // The server record of the new user now has AdminOf set; the removal later clears it to an
        // empty string.
        assertEquals("1", added.get("AdminOf").getAsString());
        // back at the list, it is loaded again
        android.app.Instrumentation lifecycle = new android.app.Instrumentation();
        // Pausing and resuming makes the screen load its list again; without it the list keeps its
        // two old rows.
        lifecycle.callActivityOnPause(admins);
        lifecycle.callActivityOnResume(admins);
        waitFor(() -> position(list, "nieuw@example.com") >= 0);

        // its rights: the second refused, then given again
        int at = position(list, "nieuw@example.com");
        list.performItemClick(shownRow(list, at), at, at);
        Activity rightsScreen = follow();
        final ListView rights = (ListView) rightsScreen.findViewById(R.id.listView);
        waitFor(() -> rights.getAdapter().getCount() == 4);
        // A new admin starts with the second right given.
        assertTrue(right(rights, 1).isChecked());
        right(rights, 1).performClick();
        // Switching it off stores one entry in the user's Rights: the switch at position 1 gives
        // "2".
        waitFor(() -> added.getAsJsonArray("Rights").size() == 1);
        assertEquals("2", added.getAsJsonArray("Rights").get(0).getAsString());
        // Waits until the row shows the switch off, so the next tap gives the right back instead
        // of racing the refresh.
        waitFor(() -> refused(rights, 1));
        right(rights, 1).performClick();
        waitFor(() -> added.getAsJsonArray("Rights").size() == 0);

        // removed by the row's delete icon
        at = position(list, "nieuw@example.com");
        shownRow(list, at).findViewById(R.id.delete).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the removal in the dialog that the delete icon opens.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(-1, position(list, "nieuw@example.com"));
        // Removal clears AdminOf on the server as well as taking the row off the list.
        assertEquals("", added.get("AdminOf").getAsString());
        assertFalse(AppRun.describe(admins).contains("nieuw@example.com"));
    }

    @Test
    public void removingTheCookLeavesTheAdminAloneInTheList() {
        Activity admins = AppRun.menu(AppRun.admin(), R.id.menu_admins);
        final ListView list = (ListView) admins.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // one admin remains: the list shows that one only
        int at = position(list, "kok@example.com");
        shownRow(list, at).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A non-null first row shows a layout with the new data; one child means only the
        // remaining admin is listed.
        waitFor(() -> row(list, 0) != null && list.getChildCount() == 1);
        assertEquals(0, position(list, "admin@example.com"));
        assertEquals("", ProfileTest.serverUser("kok@example.com").get("AdminOf").getAsString());
    }

    @Test
    public void aRefusedRightStaysWithThatAdminAndAWrongAddressIsNotSent() {
        MainActivity home = AppRun.admin();
        Activity admins = AppRun.menu(home, R.id.menu_adminlist);
        final ListView list = (ListView) admins.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the floating add button opens the form; an address without a domain is not sent
        ViewGroup root = (ViewGroup) admins.findViewById(R.id.list);
        // The floating add button is the last child of the list screen's root.
        View fly = root.getChildAt(root.getChildCount() - 1);
        // A down and an up at the same point, 10 ms apart, make a tap on the button.
        fly.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 300, 0));
        fly.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 900, 300, 0));
        Activity subscribe = follow();
        assertTrue(subscribe instanceof AdminSubscribeActivity);
        type(subscribe, R.id.email, "nieuw@example");
        subscribe.findViewById(R.id.send).performClick();
        // The address without a domain is refused in the form with a toast.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.no_validmail)));
        // One round of idling, so any request the tap started would have been sent.
        waitFor(() -> true);
        assertFalse(subscribe.isFinishing());
        // Holds the server state's lock while reading its request log, the same lock waitFor
        // takes.
        synchronized (StateServer.current) {
            for (JsonObject call : StateServer.current.requests) {
                assertFalse(call.get("Method").getAsString().equals("GetSubscribeAdmin"));
            }
        }

        // the cook may no longer see the orders; the admin himself still may
        waitFor(() -> position(list, "kok@example.com") >= 0);
        int at = position(list, "kok@example.com");
        list.performItemClick(shownRow(list, at), at, at);
        Activity rightsScreen = follow();
        final ListView rights = (ListView) rightsScreen.findViewById(R.id.listView);
        waitFor(() -> rights.getAdapter().getCount() == 4);
        right(rights, 0).performClick();
        JsonObject cook = ProfileTest.serverUser("kok@example.com");
        // Refusing the cook's first right stores one entry in the cook's Rights; the admin's own
        // Rights stay empty.
        waitFor(() -> cook.getAsJsonArray("Rights").size() == 1);
        assertEquals(0, ProfileTest.serverUser("admin@example.com").getAsJsonArray("Rights").size());

        // opened again, the screen shows the right refused
        list.performItemClick(shownRow(list, at), at, at);
        final ListView again = (ListView) follow().findViewById(R.id.listView);
        waitFor(() -> again.getAdapter().getCount() == 4);
        // The reopened screen reads the rights from the server: the first is off and the second
        // still on.
        assertFalse(right(again, 0).isChecked());
        assertTrue(right(again, 1).isChecked());

        // the cook, signed in, has the balance tiles but not the orders'
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        ChatTest.drain();
        MainActivity kok = AppRun.home("kok@example.com");
        // The failure message is the whole text of the cook's home screen.
        assertTrue(AppRun.describe(kok), AppRun.describe(kok).contains("[Confirm balance]"));
        assertFalse(AppRun.describe(kok).contains("[Open orders]"));
    }
}
