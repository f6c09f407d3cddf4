/*
 * Drives the app's profile, notification, stay, company-switch, logout and admin-mode screens
 * under Robolectric, and checks the server's user JSON and the local DatabaseHandler row after
 * each action. The server state is set up before every test. Each test starts a session with
 * AppRun.home or AppRun.admin, acts through menus, drawer rows or grid tiles, and takes the next
 * screen with follow(). waitFor is used wherever the result arrives later. serverUser returns the
 * user object held in the server's own map, so a test can keep it and watch the app's later
 * requests change it.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.slidingmenu.model.NavDrawerItem;
import webservice.StateServer;

/** Profile, notifications, stay dates, another company of the licence, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The application context from Robolectric; db opens the app's local database through it, so
     * assertions read what the app itself stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the server state that AppRun sets up.
        AppRun.server();
    }

    /**
     * Scans every server user for a matching "Email" and returns that same map entry, not a copy,
     * so later requests that update it show up in the returned object. An unknown mail fails the
     * test with the mail in the message.
     */
    static JsonObject serverUser(String mail) {
        for (JsonObject u : StateServer.current.users.values()) {
            if (mail.equals(u.get("Email").getAsString())) {
                return u;
            }
        }
        throw new AssertionError("no user " + mail);
    }

    /** Taps the home grid's tile of that category. */
    static void tile(SubMainActivity screen, String id) {
        // Relies on catNames being in the same order as the grid's adapter: the index of the
        // matching "id" is used as the click position.
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        for (int i = 0; i < SubMainActivity.catNames.size(); i++) {
            if (id.equals(SubMainActivity.catNames.get(i).get("id").toString())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // No category with that id: the test fails here rather than clicking a wrong tile.
        throw new AssertionError("no tile " + id);
    }

    /**
     * Clicks a drawer row by position; in these tests 2 opens Settings, 5 logs out and 6 toggles
     * admin mode.
     */
    static void drawer(Activity home, int position) {
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
    }

    @Test
    public void profileNotificationsStayAndCompany() {
        MainActivity home = AppRun.home("nina@example.com");

        // the profile: another name and phone; the push distance, not touched, stays
        String km = serverUser("nina@example.com").get("PushKm").getAsString();
        final Activity profile = AppRun.menu(home, R.id.menu_profile);
        type(profile, R.id.name, "Nina Nieuwenhuis");
        type(profile, R.id.phone, "0698765432");
        // Saving returns to the home screen, which replaces the earlier home reference.
        profile.findViewById(R.id.register).performClick();
        home = (MainActivity) follow();
        JsonObject me = serverUser("nina@example.com");
        assertEquals("Nina Nieuwenhuis", me.get("Name").getAsString());
        assertEquals("0698765432", me.get("Phone").getAsString());
        assertEquals(km, me.get("PushKm").getAsString());
        assertEquals("Nina Nieuwenhuis", db.getUserDetails().get("name"));
        assertEquals("0698765432", db.getUserDetails().get("phone"));

        // its notifications: switch off the second kind
        Activity again = AppRun.menu(home, R.id.menu_profile);
        again.findViewById(R.id.notifi).performClick();
        final Activity notifications = follow();
        final ListView options = (ListView) notifications.findViewById(R.id.listView);
        // The two notification kinds load after the screen opens, so the test waits for both rows
        // before reading them.
        waitFor(() -> options.getAdapter().getCount() == 2);
        // Row 1 is the second kind, which starts switched on.
        Switch acties = (Switch) AdminsTest.shownRow(options, 1).findViewById(R.id.switch1);
        assertTrue(acties.isChecked());
        acties.performClick();
        // me is the server's own object, so its "Off" array grows once the switch-off request is
        // handled; a single entry "11" is expected.
        waitFor(() -> me.getAsJsonArray("Off").size() == 1);
        assertEquals("11", me.getAsJsonArray("Off").get(0).getAsString());
        // switched on again while the service no longer knows the account: the refusal is told
        // and the row shows the stored state
        String id = me.get("Id").getAsString();
        // With the account removed, the next switch request is refused. It is put back afterwards
        // so the rest of this test can use it.
        StateServer.current.users.remove(id);
        ((Switch) AdminsTest.shownRow(options, 1).findViewById(R.id.switch1)).performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.ERR101)));
        assertEquals(2, options.getAdapter().getCount());
        // The row may be null while the list rebinds, so the wait checks for null before reading
        // the switch, which must show off again.
        waitFor(() -> AdminsTest.row(options, 1) != null && !((Switch) AdminsTest.row(options, 1).findViewById(R.id.switch1)).isChecked());
        StateServer.current.users.put(id, me);

        // the stay: dates typed in Settings with the restaurant's code
        drawer(home, 2);
        Activity settings = follow();
        // one that ends before it begins is refused as such
        type(settings, R.id.editText1a, DoorTest.day(7));
        type(settings, R.id.editText1b, DoorTest.day(3));
        StartTest.code(settings, "1234");
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.ERRAPP106)));
        type(settings, R.id.editText1b, DoorTest.day(14));
        StartTest.code(settings, "1234");
        home = (MainActivity) follow();
        // The accepted stay is kept both on the server (DateStart/DateEnd) and locally
        // (arrive/leave).
        assertEquals(DoorTest.day(7), me.get("DateStart").getAsString());
        assertEquals(DoorTest.day(14), me.get("DateEnd").getAsString());
        HashMap<String, String> user = db.getUserDetails();
        assertEquals(DoorTest.day(7), user.get("arrive"));
        assertEquals(DoorTest.day(14), user.get("leave"));

        // another restaurant of the licence, which has switched its complaints off: its categories
        // replace the home grid's
        StateServer.current.parcs.get("2").getAsJsonArray("_off").add("164");
        final GridView grid = (GridView) home.findViewById(R.id.gridview);
        // The count is taken from the current grid; the same GridView instance is checked after
        // the switch.
        int before = grid.getAdapter().getCount();
        tile(home, "169");
        Activity change = follow();
        final ListView parcs = (ListView) change.findViewById(R.id.listView);
        // The chooser lists the licence's two restaurants; position 1 is picked and the chooser
        // closes itself.
        waitFor(() -> parcs.getAdapter().getCount() == 2);
        parcs.performItemClick(null, 1, 1);
        waitFor(() -> change.isFinishing());
        assertEquals("2", me.get("CompanyId").getAsString());
        assertEquals("2", db.getUserDetails().get("companyid"));
        assertEquals("Diner Zuid", db.getParcWithId("2").get("name"));
        // One tile fewer and no "Complaint" text: the grid now shows the chosen restaurant's
        // categories.
        assertEquals(before - 1, grid.getAdapter().getCount());
        assertFalse(AppRun.describe(home).contains("Complaint"));
    }

    @Test
    public void profileKeepsTheNewsletterAndRefusesAnotherUsersMail() {
        MainActivity home = AppRun.home("nina@example.com");
        // subscribed to the newsletter earlier (this screen hides its switch)
        db.updateUser(db.getUserDetails().get("id"), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "true", "", "", "");
        Activity save = AppRun.menu(home, R.id.menu_profile);
        type(save, R.id.city, "Utrecht");
        save.findViewById(R.id.register).performClick();
        home = (MainActivity) follow();
        assertEquals("true", serverUser("nina@example.com").get("Newsletter").getAsString());
        assertEquals("true", db.getUserDetails().get("news"));
        // push stays on, as stored
        assertEquals("true", serverUser("nina@example.com").get("Push").getAsString());
        assertEquals("true", db.getUserDetails().get("push"));
        assertEquals("Utrecht", serverUser("nina@example.com").get("City").getAsString());

        // another user's address is refused, and nothing changes
        final Activity profile = AppRun.menu(home, R.id.menu_profile);
        // The mail of an existing other user: the save is refused with ERRAPP107.
        type(profile, R.id.email, "admin@example.com");
        profile.findViewById(R.id.register).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.ERRAPP107)));
        // Nothing changes after the refusal: the local mail, the admin's name and Nina's name on
        // the server stay as they were.
        assertEquals("nina@example.com", db.getUserDetails().get("email"));
        assertEquals("Arie Admin", serverUser("admin@example.com").get("Name").getAsString());
        assertEquals("Nina Nieuw", serverUser("nina@example.com").get("Name").getAsString());
    }

    @Test
    public void logoutClearsTheLocalUser() {
        MainActivity home = AppRun.home("nina@example.com");
        // A stay is entered first, so the logout has local data to clear.
        drawer(home, 2);
        Activity settings = follow();
        type(settings, R.id.editText1a, DoorTest.day(7));
        type(settings, R.id.editText1b, DoorTest.day(14));
        StartTest.code(settings, "1234");
        home = (MainActivity) follow();
        // Logging out leads to StartActivity and then to RegisterActivity.
        drawer(home, 5);
        assertTrue(follow() instanceof StartActivity);
        assertTrue(follow() instanceof RegisterActivity);
        // The local user row, parc "1" and the stored "Username" login preference are all gone.
        assertTrue(db.getUserDetails().isEmpty());
        assertTrue(db.getParcWithId("1").isEmpty());
        assertNull(app.getSharedPreferences("Login", 0).getString("Username", null));
        // the server keeps the account: registering again finds it
        assertEquals("Nina Nieuw", serverUser("nina@example.com").get("Name").getAsString());

        // the next user registered on this phone has no stay
        AppRun.home("piet@example.com");
        assertEquals("", serverUser("piet@example.com").get("DateStart").getAsString());
        assertEquals("", db.getUserDetails().get("arrive"));
    }

    @Test
    public void adminModeSwitchesOffAndOnThroughTheDrawer() {
        MainActivity home = AppRun.admin();
        JsonObject admin = serverUser("admin@example.com");
        final ListView menu = (ListView) home.findViewById(R.id.list_slidermenu);
        assertEquals("true", admin.get("AdminActief").getAsString());
        // Drawer row 6 reads "Admin mode off" while the mode is on; its title changes after the
        // local flag flips.
        waitFor(() -> "Admin mode off".equals(((NavDrawerItem) menu.getAdapter().getItem(6)).getTitle()));

        drawer(home, 6);
        // The local "admin" flag is waited for first; the server's AdminActief must agree with it
        // afterwards.
        waitFor(() -> "false".equals(db.getUserDetails().get("admin")));
        assertEquals("false", admin.get("AdminActief").getAsString());
        waitFor(() -> "Admin mode on".equals(((NavDrawerItem) menu.getAdapter().getItem(6)).getTitle()));

        // and on again
        drawer(home, 6);
        waitFor(() -> "true".equals(db.getUserDetails().get("admin")));
        assertEquals("true", admin.get("AdminActief").getAsString());
    }

    @Test
    public void aSubMenuTellsTheAdminThatAdminModeIsOn() throws Exception {
        // Opens tile "116" from an admin session and waits with settle for pending work to finish.
        // The sub-menu's textView must then be visible and say the mode is on.
        SubMainActivity sub = (SubMainActivity) BrowseTest.open(AppRun.tapTile(AppRun.admin(), "116"));
        AppRun.settle();
        android.widget.TextView state = (android.widget.TextView) sub.findViewById(R.id.textView);
        assertEquals(android.view.View.VISIBLE, state.getVisibility());
        assertEquals("Admin mode on", state.getText().toString());
    }
}
