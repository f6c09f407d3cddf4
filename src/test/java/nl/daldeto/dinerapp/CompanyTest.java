/*
 * Exercises a company's detail pages as a customer: the full page and the compact one, favourites,
 * photos, the map and the sub-item form, all against StateServer.current as prepared in setUp.
 * openRow, tapRow and rowShows find a list row by the text one of its views shows, tap it and wait
 * for the page and the static CompanyActivity.companyHash to be loaded. lastMethod reads the
 * server's request log to see which service call a page made, and restart walks the start-up
 * screens back to the home screen. Several tests change the server's parcs or items before signing
 * in, so the screens are built from that changed data.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.followDelayed;
import static nl.daldeto.dinerapp.AppRun.rows;
import static nl.daldeto.dinerapp.AppRun.start;
import static nl.daldeto.dinerapp.AppRun.tapTile;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import webservice.StateServer;

/** A company's page with its fields, and its favourites. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** From a list screen, opens the row with the title. */
    static CompanyActivity openRow(Activity list, String title) {
        // The page starts after a delay, hence followDelayed; waiting for both the title and
        // companyHash hands callers a loaded page.
        tapRow(list, title);
        final CompanyActivity page = (CompanyActivity) followDelayed();
        waitFor(() -> describe(page).contains(title) && CompanyActivity.companyHash != null);
        return page;
    }

    /** Taps the list's row that shows the title. */
    static void tapRow(Activity list, String title) {
        // Builds each row's view from the adapter without a recycled view and taps the first whose
        // view tree shows the title; the position is passed as both position and id.
        AbsListView rows = rows(list);
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (rowShows(rows.getAdapter().getView(p, null, rows), title)) {
                rows.performItemClick(null, p, p);
                return;
            }
        }
        // No row matched, and the failure message lists what the screen showed.
        throw new AssertionError("no row " + title + " in " + describe(list));
    }

    static boolean rowShows(android.view.View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; "Zalen" does
        // not match "Zalen 2".
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (rowShows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The favourites of the seeded customer on the server. */
    static JsonArray favourites() {
        // Gson returns the stored array itself, so checks see what the app has saved for user
        // "101".
        return StateServer.current.users.get("101").getAsJsonArray("Favourites");
    }

    /** The app started again by the user: through the restaurant's splash to the home screen. */
    static MainActivity restart() {
        // The splash may be followed by an advert screen, which one more follow skips; the cast
        // fails if home does not come next.
        start(StartActivity.class);
        Activity next = follow();
        if (next instanceof AdvertActivity) {
            next = follow();
        }
        return (MainActivity) next;
    }

    @Test
    public void companyPageShowsItsFields() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        Activity restaurants = BrowseTest.open(tapTile(home, "190"));
        CompanyActivity page = openRow(restaurants, "Café Het Hoekje");
        AppRun.settle();
        String shown = describe(page);
        assertTrue(shown, shown.contains("Bruin café") && shown.contains("Neude 2") && shown.contains("3512AD")
                && shown.contains("Borrel en bittergarnituur."));
        // a customer is offered to add it to the favourites, not to delete or switch it off
        assertEquals("GetMyRent", "getmyrent", lastMethod());
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.favadd)));
        // A customer sees the add-favourite action, but no delete action and no active toggle.
        assertFalse(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.delete)));
        assertFalse(page.findViewById(R.id.toggleactive).isShown());
    }

    static String lastMethod() {
        // Walks the request log in order under the server's lock and keeps the last method that
        // does not start with "getnew"; it returns null when no other request was logged.
        String last = null;
        synchronized (StateServer.current) {
            for (com.google.gson.JsonObject r : StateServer.current.requests) {
                if (!r.get("Method").getAsString().startsWith("getnew")) {
                    last = r.get("Method").getAsString();
                }
            }
        }
        return last;
    }

    @Test
    public void favouriteAddedIsListedRemovedIsGone() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        CompanyActivity page = openRow(BrowseTest.open(tapTile(home, "190")), "Café Het Hoekje");
        // Selects the favourite action directly; the favitem toast and "1003" in the server's
        // favourites confirm the save.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_favcompany));
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.favitem)));
        assertTrue(favourites().contains(new JsonPrimitive("1003")));

        // the next start brings the favourites tile its company
        home = restart();
        // After the restart the favourites tile's intent carries favitems "true".
        Intent tap = tapTile(home, "3358");
        assertEquals("true", tap.getStringExtra("favitems"));
        // one favourite: the tile opens it at once
        assertEquals(CompanyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1003", tap.getStringExtra("companyid"));
        final CompanyActivity fav = (CompanyActivity) AppRun.startDelayed(tap);
        waitFor(() -> CompanyActivity.companyHash != null && describe(fav).contains("Neude 2"));
        String shown = describe(fav);
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.favdelete)));
        // Deleting the favourite closes the page and removes "1003" on the server.
        fav.onOptionsItemSelected(new RoboMenuItem(R.id.deletefav));
        waitFor(() -> fav.isFinishing());
        assertFalse(favourites().contains(new JsonPrimitive("1003")));

        // and after the next start it is gone from the favourites
        home = restart();
        // With no favourites left, tile 3358 opens a screen that no longer lists the company.
        Activity none = BrowseTest.open(tapTile(home, "3358"));
        assertFalse(describe(none), describe(none).contains("Café Het Hoekje"));
    }
    @Test
    public void photosOfACompanyAndOfAPhotoCategory() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        CompanyActivity page = openRow(BrowseTest.open(tapTile(home, "190")), "Café Het Hoekje");
        AppRun.settle();
        // Tapping the photo starts the full-screen viewer, whose pager has one page for each entry
        // of the item's PhotosCat array.
        page.findViewById(R.id.photo).performClick();
        Intent full = AppRun.nextStarted();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        Activity photos = BrowseTest.open(full);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) photos.findViewById(R.id.pager);
        assertEquals(StateServer.current.items.get("1003").getAsJsonArray("PhotosCat").size(), pager.getAdapter().getCount());

        // the gallery of a photo category: one thumbnail per photo, also after coming back to it
        SubMainActivity sub = (SubMainActivity) BrowseTest.open(tapTile(home, "116"));
        // Built with an ActivityController, so the gallery can be paused and resumed below.
        org.robolectric.android.controller.ActivityController<Slider2Activity> gallery =
                org.robolectric.Robolectric.buildActivity(Slider2Activity.class, tapTile(sub, "117")).setup();
        final android.widget.LinearLayout strip = (android.widget.LinearLayout) gallery.get().findViewById(R.id.lin);
        waitFor(() -> strip.getChildCount() > 0);
        AppRun.settle();
        // Two photos give two thumbnails, and after pause and resume the strip still has two, so
        // coming back does not add them again.
        assertEquals(2, strip.getChildCount());
        gallery.pause().resume();
        AppRun.settle();
        assertEquals(2, strip.getChildCount());
    }
    @Test
    public void compactListOpensTheSmallCompanyPage() throws Exception {
        // a category listed in compact rows (ListType 1)
        for (com.google.gson.JsonElement e : StateServer.current.parcs.get("1").getAsJsonArray("_subs")) {
            // Switching sub 195 of parc 1 to ListType "1" before signing in makes room() land on
            // the compact page.
            if (e.getAsJsonObject().get("Id").getAsString().equals("195")) {
                e.getAsJsonObject().addProperty("ListType", "1");
            }
        }
        final Activity small = room();
        assertTrue(small instanceof CompanySmallActivity);
        waitFor(() -> describe(small).contains("Tot 60 personen"));
        assertTrue(describe(small), describe(small).contains("Grote zaal"));
        // The compact page also loads through getmyrent.
        assertEquals("getmyrent", lastMethod());
    }
    @Test
    public void aSmallPageShowsItsPartsOnceStorageMayBeRead() throws Exception {
        // the storage permission the app asks for is granted, and the room has a part of its own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the same compact list type for sub 195 as in the test above.
        for (com.google.gson.JsonElement e : StateServer.current.parcs.get("1").getAsJsonArray("_subs")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals("195")) {
                e.getAsJsonObject().addProperty("ListType", "1");
            }
        }
        // A copy of room 1203 stored as item 1204, titled "Zaal A" and with "_object" pointing at
        // 1203; the room's page must list it.
        com.google.gson.JsonObject part = StateServer.current.items.get("1203").deepCopy();
        part.addProperty("Id", "1204");
        part.addProperty("Title", "Zaal A");
        part.addProperty("_object", "1203");
        StateServer.current.items.put("1204", part);
        final Activity small = room();
        waitFor(() -> describe(small).contains("Zaal A"));
    }
    /** The customer taps Activities, Zalen and its first room; the room's page, delayed. */
    static Activity room() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        Activity activities = BrowseTest.open(tapTile(home, "195"));
        AbsListView rows = rows(activities);
        // Taps the rows whose view shows "Zalen", then follows into the list of its objects.
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (rowShows(rows.getAdapter().getView(p, null, rows), "Zalen")) {
                rows.performItemClick(null, p, p);
            }
        }
        Activity rooms = follow();
        // the objects of Zalen
        AbsListView roomRows = rows(rooms);
        assertTrue(describe(rooms), describe(rooms).contains("Grote zaal"));
        // Taps the first room row; its page starts after a delay, hence followDelayed.
        roomRows.performItemClick(null, 0, 0);
        return followDelayed();
    }
    @Test
    public void roomOfAnObjectOpensItsPage() throws Exception {
        final Activity page = room();
        // With the list type left unchanged, the room opens the full CompanyActivity.
        assertTrue(page instanceof CompanyActivity);
        waitFor(() -> describe(page).contains("Tot 60 personen"));
    }
    @Test
    public void companyWithoutPhotosShowsItsPlaceOnTheMap() throws Exception {
        // a theme that shows the picture or the map, and a company without photos
        StateServer.current.parcs.get("1").getAsJsonObject("_theme").addProperty("ShowImage", true);
        // ShowImage on the theme and no PhotosCat make the page show the map; Lat and Longi are
        // given as strings, and the marker must carry the same values as numbers.
        StateServer.current.items.get("1003").remove("PhotosCat");
        StateServer.current.items.get("1003").addProperty("Lat", "52.0950");
        StateServer.current.items.get("1003").addProperty("Longi", "5.1170");
        MainActivity home = AppRun.home("klant@example.com");
        CompanyActivity page = openRow(BrowseTest.open(tapTile(home, "190")), "Café Het Hoekje");
        final com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapFragment) page
                .getFragmentManager().findFragmentById(R.id.google)).getMap();
        // Waits until the map exists and holds the company's marker.
        waitFor(() -> map != null && !map.getMarkers().isEmpty());
        com.google.android.gms.maps.model.Marker place = map.getMarkers().get(0);
        assertEquals("Café Het Hoekje", place.getTitle());
        // Coordinates are compared within 0.00001 degrees.
        assertEquals(52.0950, place.getPosition().latitude, 0.00001);
        assertEquals(5.1170, place.getPosition().longitude, 0.00001);
        // the route from the restaurant's own place (52.0930, 5.1190) to it is drawn
        waitFor(() -> !map.getPolylines().isEmpty());
        // The route's first point must be the restaurant's place and its last the company's; the
        // points in between are not checked.
        java.util.List<com.google.android.gms.maps.model.LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(52.0930, route.get(0).latitude, 0.00001);
        assertEquals(5.1190, route.get(0).longitude, 0.00001);
        assertEquals(52.0950, route.get(route.size() - 1).latitude, 0.00001);
        assertEquals(5.1170, route.get(route.size() - 1).longitude, 0.00001);
    }

    @Test
    public void subItemPickedIsSentWithTheForm() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");
        CompanyActivity page = openRow(BrowseTest.open(tapTile(home, "195")), "Kookstudio");
        AppRun.settle();
        // The interaction button first lists the company's sub-items.
        page.findViewById(R.id.buttonInterAction).performClick();
        final ListSubItemsActivity subs = (ListSubItemsActivity) follow();
        assertTrue(describe(subs), describe(subs).contains("Ochtendworkshop") && describe(subs).contains("Avondworkshop"));
        AbsListView rows = rows(subs);
        // Taps the second row, whose sub-item must arrive with the form as SubId "4002".
        rows.performItemClick(null, 1, 1);
        final InteractionActivity form = (InteractionActivity) follow();
        StartTest.type(form, R.id.phone, "0611111111");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> form.isFinishing());
        // The form stored last on the server holds the picked SubId and the typed phone.
        com.google.gson.JsonObject sent = StateServer.current.forms.get(StateServer.current.forms.size() - 1);
        assertEquals("4002", sent.get("SubId").getAsString());
        assertEquals("0611111111", sent.get("phone").getAsString());
    }
}
