/*
 * Robolectric tests that put texts, map pictures, links and banner settings on the server's parc
 * and item records, then open the matching screens from the customer's home through tile taps, the
 * drawer and the options menu, and check what they render. The map test also grants the location
 * permission and simulates a GPS fix through Robolectric's shadows, so the map opened after that
 * is expected at that place. Each test runs AppRun.server in setUp first and only then signs in.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.tapTile;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.StateServer;

/** The information screens show the texts, pictures and pages the parc data holds. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * The application context, used for string resources and the location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.server();
    }

    @Test
    public void infoTilesShowTheParcsTextsMapAndPlace() throws Exception {
        // Set before signing in, so the home screen loads the parc with this text.
        StateServer.current.parcs.get("1").addProperty("Info", "Het restaurant aan de Neude.");
        MainActivity home = AppRun.home("klant@example.com");

        Activity info = BrowseTest.open(tapTile(home, "92"));
        assertTrue(describe(info), describe(info).contains("Het restaurant aan de Neude."));
        assertTrue(describe(info).contains("Information"));
        Activity open = BrowseTest.open(tapTile(home, "93"));
        assertTrue(describe(open), describe(open).contains("Maandag t/m zondag 12:00 - 22:00"));
        Activity prices = BrowseTest.open(tapTile(home, "1330"));
        // the parc's text as it is, no markup
        assertTrue(describe(prices), describe(prices).contains("[Hoofdgerechten vanaf 15,00]"));

        // the site map: the parc's map picture, searchable by its map list
        final MapActivity map = (MapActivity) BrowseTest.open(tapTile(home, "91"));
        // Waits until the site map picture has loaded before searching.
        waitFor(() -> ((ImageView) map.findViewById(R.id.imageView)).getDrawable() != null);
        assertTrue(map.findViewById(R.id.editText).isShown());
        // table 5 is in the list's range 1-8: its map replaces the site map and the box is emptied
        final android.graphics.drawable.Drawable site = ((ImageView) map.findViewById(R.id.imageView)).getDrawable();
        StartTest.type(map, R.id.editText, "5");
        map.findViewById(R.id.button).performClick();
        waitFor(() -> ((ImageView) map.findViewById(R.id.imageView)).getDrawable() != site);
        assertEquals("", ((android.widget.EditText) map.findViewById(R.id.editText)).getText().toString());
        // 99 lies outside the list's range, so no map matches and the no_mapnr toast is shown.
        StartTest.type(map, R.id.editText, "99");
        map.findViewById(R.id.button).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.no_mapnr)));

        // where am I: without the location permission the map opens without the own-place layer
        Activity nowhere = BrowseTest.open(tapTile(home, "159"));
        // The map is fetched first, then settle lets the screen finish its setup before the
        // own-place layer is checked.
        final GoogleMap first = ((MapFragment) nowhere.getFragmentManager().findFragmentById(R.id.map)).getMap();
        AppRun.settle();
        assertFalse(first.isMyLocationEnabled());
        // with it, the map is at the phone's place
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow location manager enables GPS and records this simulated fix for the map
        // screen opened next.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.09);
        here.setLongitude(5.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Activity where = BrowseTest.open(tapTile(home, "159"));
        final GoogleMap google = ((MapFragment) where.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Waits until the camera target reaches the simulated latitude, then checks the longitude
        // and zoom level 15.
        waitFor(() -> google.getCameraPosition().target.latitude == 52.09);
        assertEquals(5.12, google.getCameraPosition().target.longitude, 0.0001);
        assertEquals(15, google.getCameraPosition().zoom, 0.01);
        assertTrue(google.isMyLocationEnabled());

        // about, from the drawer
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
        Activity about = AppRun.follow();
        assertTrue(about instanceof AboutActivity);
        // Drawer row 4 opens About. Its text must hold the about label followed by "5.55,".
        assertTrue(describe(about), describe(about).contains(app.getString(R.string.about) + " 5.55,"));
    }

    @Test
    public void aParcWithoutASiteMapStillShowsATablesMap() throws Exception {
        // An empty Map field leaves the parc without a site map picture.
        StateServer.current.parcs.get("1").addProperty("Map", "");
        MainActivity home = AppRun.home("klant@example.com");
        final MapActivity map = (MapActivity) BrowseTest.open(tapTile(home, "91"));
        // table 5 is in the map list's range 1-8
        StartTest.type(map, R.id.editText, "5");
        map.findViewById(R.id.button).performClick();
        // Even without a site map, searching a table in range loads that table's map and clears
        // the box.
        waitFor(() -> ((ImageView) map.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals("", ((android.widget.EditText) map.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void screensOpenedByTheirCallersShowWhatTheyAreGiven() throws Exception {
        // a company whose page is a web page opens it in the app
        StateServer.current.items.get("1003").addProperty("LinkUse", "true");
        StateServer.current.items.get("1003").addProperty("LinkPage", "www.hoekje.example");
        StateServer.current.parcs.get("1").addProperty("BannerText", "Vandaag dessert gratis");
        MainActivity home = AppRun.home("klant@example.com");
        Activity restaurants = BrowseTest.open(tapTile(home, "190"));
        android.widget.AbsListView rows = AppRun.rows(restaurants);
        // the phone has no position: no distances
        assertFalse(describe(restaurants), describe(restaurants).contains(" km]"));
        // Clicks every row whose freshly built view shows Café Het Hoekje.
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (CompanyTest.rowShows(rows.getAdapter().getView(p, null, rows), "Café Het Hoekje")) {
                rows.performItemClick(null, p, p);
            }
        }
        // The restaurant screen starts the next screen after a delay. followDelayed lets it run,
        // and nextStarted returns that intent.
        AppRun.followDelayed();
        Intent page = AppRun.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        Activity web = BrowseTest.open(page);
        AppRun.settle();
        assertEquals("http://www.hoekje.example",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // from the home screen's menu: the disclaimer the parc's theme holds, the parc's prices and
        // its photos as a brochure; the admin's screens are not offered
        Activity disclaimer = AppRun.menu(home, R.id.menu_disclaimer);
        assertTrue(describe(disclaimer), describe(disclaimer).contains("Aan de informatie in deze app kunnen geen rechten"));
        assertTrue(describe(AppRun.menu(home, R.id.menu_prices)).contains("Hoofdgerechten vanaf 15,00"));
        Activity manual = AppRun.menu(home, R.id.menu_brochure);
        // The brochure pager must have two pages, built from the parc's photos.
        assertEquals(2, ((android.support.v4.view.ViewPager) manual.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(AppRun.shown(home, R.id.menu_admins));

        // every tenth screen (the parc's NumberClicks) its banner: five were shown, the fifth About is the tenth
        for (int i = 0; i < 5; i++) {
            // No activity may be pending before each drawer tap, so each round starts exactly one
            // About. The banner is only started after the fifth one.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
            assertTrue(AppRun.follow() instanceof AboutActivity);
        }
        Activity banner = AppRun.follow();
        assertTrue(banner instanceof BannerActivity);
        assertTrue(describe(banner), describe(banner).contains("Vandaag dessert gratis"));
    }
}
