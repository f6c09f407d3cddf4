/*
 * Tests of browsing the home screen's category tiles into list, info, map and gallery screens, and
 * of the search, against the replacement server. Server data is changed before the app starts,
 * tapTile returns the intent the app asked for, and open starts that screen. Assertions read the
 * intents' extras and, through describe, the texts a screen shows; the search field is reached by
 * reflection once the action bar is built.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.describe;
import static nl.daldeto.dinerapp.AppRun.rows;
import static nl.daldeto.dinerapp.AppRun.start;
import static nl.daldeto.dinerapp.AppRun.tapTile;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import webservice.StateServer;

/** Browsing the categories into the lists of companies and events, and the search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** Opens the screen of the intent the app asked for. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent names the screen's class only by its name, so the cast cannot be checked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** A company the server holds from now on, in the restaurants category of parc 1. */
    static void addCompany(String id, String title) {
        // A deep copy of a seeded company keeps its category and parc fields while leaving the
        // seeded item unchanged; only id, title and subtitle differ.
        JsonObject item = StateServer.current.items.get("1003").deepCopy();
        item.addProperty("Id", id);
        item.addProperty("Title", title);
        item.addProperty("Subtitle", "Nieuw geopend");
        StateServer.current.items.put(id, item);
    }

    @Test
    public void restaurantsAndAgendaListWhatTheServerHolds() throws Exception {
        // Added before the user starts the app, so the list loads it from the server.
        addCompany("1004", "Eetcafé De Nieuwe Gracht");
        MainActivity home = AppRun.home("klant@example.com");

        Activity restaurants = open(tapTile(home, "190"));
        rows(restaurants);
        String shown = describe(restaurants);
        assertTrue(shown, shown.contains("Restaurant De Smulpaap") && shown.contains("Pizzeria Napoli")
                && shown.contains("Café Het Hoekje") && shown.contains("Eetcafé De Nieuwe Gracht"));
        // another restaurant's company and another category's items are not listed
        assertFalse(shown, shown.contains("Grand Café Zuid") || shown.contains("Tennisbaan"));
        // Three seeded restaurants plus the added one.
        assertEquals(4, rows(restaurants).getAdapter().getCount());

        Activity agenda = open(tapTile(home, "3359"));
        assertTrue(agenda instanceof ListCalendarActivity);
        // Waited for, as the agenda fills its rows after its request is answered.
        waitFor(() -> describe(agenda).contains("Wijnproeverij"));
        assertTrue(describe(agenda).contains("19:00 - 22:00"));
    }

    /** The title a tile passes on for a user of the language. */
    private static String titleFor(SubMainActivity home, String lang, String tile) {
        // Sets the language of every stored login row; the title a tile passes on follows that
        // language.
        new DatabaseHandler(home).getWritableDatabase().execSQL("UPDATE login SET lang = ?", new Object[]{lang});
        return tapTile(home, tile).getStringExtra("title");
    }

    @Test
    public void tilesRouteByCategoryId() throws Exception {
        for (JsonElement e : StateServer.current.parcs.get("1").getAsJsonArray("_subs")) {
            JsonObject c = e.getAsJsonObject();
            // Each parc category gets German and Spanish titles built from its English one, so
            // "Information" becomes "DE Information"; this runs before the app stores the parc.
            c.addProperty("Du", "DE " + c.get("En").getAsString());
            c.addProperty("Sp", "ES " + c.get("En").getAsString());
        }
        MainActivity home = AppRun.home("klant@example.com");
        // The checker fails on a missing or empty value, so the equality checks below cannot pass
        // by comparing two nulls.
        HashMapCheck parc = new HashMapCheck(new DatabaseHandler(home).getParcWithId("1"));

        Intent info = tapTile(home, "92");
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(parc.get("info"), info.getStringExtra("text"));
        assertEquals(parc.get("open"), tapTile(home, "93").getStringExtra("text"));
        assertEquals(parc.get("note"), tapTile(home, "167").getStringExtra("text"));
        assertEquals(parc.get("prices"), tapTile(home, "1330").getStringExtra("text"));
        Intent map = tapTile(home, "91");
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(parc.get("map"), map.getStringExtra("map"));
        assertEquals(WhereActivity.class.getName(), tapTile(home, "159").getComponent().getClassName());
        Intent list = tapTile(home, "190");
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("190", list.getStringExtra("catid"));
        assertEquals(ListCalendarActivity.class.getName(), tapTile(home, "3359").getComponent().getClassName());

        // German and Spanish users get their own titles
        assertEquals("DE Information", titleFor(home, "de", "92"));
        assertEquals("ES Information", titleFor(home, "es", "92"));
        assertEquals("DE Photos", titleFor(home, "de", "116"));

        // a category with children opens its submenu; a photo category below 116 its gallery
        Intent photos = tapTile(home, "116");
        assertEquals(SubMainActivity.class.getName(), photos.getComponent().getClassName());
        SubMainActivity sub = (SubMainActivity) open(photos);
        Intent gallery = tapTile(sub, "117");
        assertEquals(Slider2Activity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("117", gallery.getStringExtra("picascat"));
        // German, because the last titleFor call set the language to "de".
        assertEquals("DE Interior", gallery.getStringExtra("title"));
        assertEquals("ES Interior", titleFor(sub, "es", "117"));
    }

    /** Reads a parc row's values. */
    private static final class HashMapCheck {
        private final java.util.HashMap<String, String> row;

        HashMapCheck(java.util.HashMap<String, String> row) {
            this.row = row;
        }

        String get(String key) {
            // The key is the failure message.
            assertTrue(key, row.get(key) != null && !row.get(key).isEmpty());
            return row.get(key);
        }
    }

    private static Activity search(MainActivity home, String words) throws Exception {
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 0, 0);
        final SearchActivity search = (SearchActivity) AppRun.follow();
        // the search field of its action bar, once the bar's menu is made
        final java.lang.reflect.Field field = SearchActivity.class.getDeclaredField("mSearchView");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                return field.get(search) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        SearchView view = (SearchView) field.get(search);
        // Submits the query as the keyboard's search key does.
        view.setQuery(words, true);
        // Gives the search's request time to be answered and listed.
        AppRun.settle();
        return search;
    }

    @Test
    public void searchFindsACompanyByAWordOfItsTitle() throws Exception {
        MainActivity home = AppRun.home("klant@example.com");

        Activity found = search(home, "PIZZA");
        AbsListView results = rows(found);
        // The upper-case word still finds exactly one company.
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(describe(found), describe(found).contains("Pizzeria Napoli"));
        results.performItemClick(null, 0, 0);
        Intent company = AppRun.nextStarted();
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        // The result's tap passes on the seeded company's id.
        assertEquals("1002", company.getStringExtra("companyid"));

        // a word of the subtitle finds it too; another restaurant's companies are not found
        assertTrue(describe(search(home, "houtoven")).contains("Pizzeria Napoli"));
        Activity other = search(home, "Zuid");
        // The search stays within the current restaurant: a company of another one is not found.
        assertFalse(describe(other), describe(other).contains("Grand Café Zuid"));
    }
}
