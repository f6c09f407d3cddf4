/*
 * Drives the admin's editing screens for a company listing, opening hours, photo sliders, category
 * switches and the information text, then signs in as a customer to check that each change shows
 * there. Each test starts from the server set up in setUp and confirms saves by polling
 * StateServer.current's items, photos, parcs and users with waitFor. The helpers photos, names and
 * text open the admin's slider, read photo names in order and read a TextView. Some steps change
 * the server's users in the middle of a test to make a load or save fail, and then check how the
 * screen reports it.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import webservice.StateServer;

/** The admin's company content (listing, photos); the customer's screens show what was saved. */
@RunWith(RobolectricTestRunner.class)
public class CompanyContentTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** The Interior photos for the admin, as the tile under Photos opens them. */
    static SliderActivity photos(SubMainActivity photos) throws Exception {
        // Taps tile 117 on the given sub screen, opens the resulting intent as a SliderActivity
        // and waits until its list field is set; the refused step below relies on this also
        // happening when the service refuses the load.
        final SliderActivity slider = (SliderActivity) BrowseTest.open(AppRun.tapTile(photos, "117"));
        waitFor(() -> slider.list != null);
        return slider;
    }

    /**
     * Keeps the photos' order, so the result can be compared with an ordered list.
     */
    static List<String> names(org.json.JSONArray photos) throws Exception {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < photos.length(); k++) {
            out.add(photos.getJSONObject(k).getString("Name"));
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adminEditsListingAndHoursTheCustomerSeesThem() throws Exception {
        MainActivity home = AppRun.admin();

        // the café's listing: a new subtitle and text, and a photo
        CompanyActivity cafe = MenuTest.company(home, "Café Het Hoekje");
        // The edit action opens the listing's edit form, filled with the current subtitle.
        shadowOf(cafe).clickMenuItem(R.id.edit);
        final Activity edit = follow();
        assertEquals("Bruin café", text(edit, R.id.subtitle));
        StartTest.type(edit, R.id.subtitle, "Bruin café sinds 1920");
        StartTest.type(edit, R.id.desc, "Borrel, bitterballen en biljart.");
        edit.findViewById(R.id.editpic).performClick();
        MenuTest.pickPicture(edit);
        edit.findViewById(R.id.send).performClick();
        // The listing is item "1003" on the server; waiting on both fields means the photo path
        // now contains "/files/" and the new subtitle was saved.
        final JsonObject item = StateServer.current.items.get("1003");
        waitFor(() -> item.get("Photo").getAsString().contains("/files/")
                && "Bruin café sinds 1920".equals(item.get("Subtitle").getAsString()));
        // After saving, the form moves on to the home screen.
        assertTrue(AppRun.nextStarted().getComponent().getClassName().endsWith("MainActivity"));
        // Fetches the stored photo path; a non-empty body means the picked picture's bytes reached
        // the server.
        assertTrue(MenuTest.fetch(item.get("Photo").getAsString()).length > 0);

        // the restaurant's Sunday hours
        final Activity open = AppRun.menu(home, R.id.menu_open);
        // The hours screen loads from the server, so Sunday's start field stays empty until that
        // answer arrives.
        waitFor(() -> text(open, R.id.sunstart).length() > 0);
        StartTest.type(open, R.id.sunstart, "10:00");
        StartTest.type(open, R.id.sunend, "16:00");
        open.findViewById(R.id.register).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.editsaved)));
        final Activity again = AppRun.menu(home, R.id.menu_open);
        // Reopening the screen and seeing both values proves they were saved, not only typed.
        waitFor(() -> "10:00".equals(text(again, R.id.sunstart)) && "16:00".equals(text(again, R.id.sunend)));
        // a save the service refuses, the rights withdrawn meanwhile, is not told as saved
        JsonObject me = ProfileTest.serverUser("admin@example.com");
        String adminOf = me.get("AdminOf").getAsString();
        me.addProperty("AdminOf", "");
        again.findViewById(R.id.register).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.ERR101)));
        me.addProperty("AdminOf", adminOf);

        // the customer's list of restaurants
        home = TablesTest.customer();
        TablesTest.tile(home, "190");
        final Activity list = follow();
        // The customer's row shows the new subtitle next to the listing's title.
        waitFor(() -> AppRun.describe(list).contains("[Bruin café sinds 1920] [Café Het Hoekje]"));
        // and its opening-hours tile
        Activity hours = BrowseTest.open(AppRun.tapTile(home, "93"));
        // The hours text lists Sunday first with the new times, directly followed by Monday's.
        assertTrue(AppRun.describe(hours), AppRun.describe(hours).contains("Zondag 10:00 - 16:00\nMaandag 12:00 - 22:00"));
    }

    @Test
    public void photoTakenWithTheCameraIsSavedWithTheListing() throws Exception {
        CompanyActivity cafe = MenuTest.company(AppRun.admin(), "Café Het Hoekje");
        shadowOf(cafe).clickMenuItem(R.id.edit);
        final Activity edit = follow();
        edit.findViewById(R.id.editpic).performClick();
        // the camera the chooser offers writes the photo to the file it was given and answers
        // with an empty intent
        android.content.Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        android.content.Intent camera = (android.content.Intent) chooser.getParcelableArrayExtra(android.content.Intent.EXTRA_INITIAL_INTENTS)[0];
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
                () -> new java.io.ByteArrayInputStream(MenuTest.PNG));
        // The result intent carries no data, so the photo can only come from the uri handed to the
        // camera.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new android.content.Intent());
        edit.findViewById(R.id.send).performClick();
        final JsonObject item = StateServer.current.items.get("1003");
        waitFor(() -> item.get("Photo").getAsString().contains("/files/"));
    }

    @Test
    public void photosReorderedAddedAndDeletedShowInTheCustomersSlider() throws Exception {
        SubMainActivity sub = (SubMainActivity) BrowseTest.open(AppRun.tapTile(AppRun.admin(), "116"));
        SliderActivity slider = photos(sub);
        DynamicGridView grid = (DynamicGridView) slider.findViewById(R.id.dynamic_grid);
        // The Interior slider starts with two photos.
        assertEquals(2, grid.getAdapter().getCount());

        // the first photo dragged behind the second, then saved
        grid.startEditMode(0);
        grid.dragTo(1);
        shadowOf(slider).clickMenuItem(R.id.save);
        waitFor(slider::isFinishing);

        // a new photo with its name
        slider = photos(sub);
        shadowOf(slider).clickMenuItem(R.id.add);
        final Activity add = follow();
        StartTest.type(add, R.id.desc, "Bar");
        add.findViewById(R.id.editpic).performClick();
        MenuTest.pickPicture(add);
        add.findViewById(R.id.send).performClick();
        waitFor(add::isFinishing);
        // The new photo is the last one on the server, with the typed name and a fetchable file
        // under "Text".
        JsonObject bar = StateServer.current.photos.get(StateServer.current.photos.size() - 1);
        assertEquals("Bar", bar.get("Name").getAsString());
        assertTrue(MenuTest.fetch(bar.get("Text").getAsString()).length > 0);

        // the terrace marked with a long press and deleted
        slider = photos(sub);
        grid = (DynamicGridView) slider.findViewById(R.id.dynamic_grid);
        // Traced with the final check: [terrace, Zaal] becomes [Zaal, terrace] after the drag and
        // [Zaal, terrace, Bar] after the add, so the long press at position 1 marks the terrace
        // and deleting it leaves [Zaal, Bar].
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        shadowOf(slider).clickMenuItem(R.id.delete);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(slider::isFinishing);

        // refused (an account the service no longer knows): an empty grid and a message, no crash
        StateServer.current.users.values().removeIf(u -> "admin@example.com".equals(u.get("Email").getAsString()));
        SliderActivity refused = photos(sub);
        assertEquals(0, ((DynamicGridView) refused.findViewById(R.id.dynamic_grid)).getAdapter().getCount());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.no_items)));

        // the customer's slider of the Interior tile
        sub = (SubMainActivity) BrowseTest.open(AppRun.tapTile(TablesTest.customer(), "116"));
        // The customer's gallery of the same tile reads the photos into arr.
        final Slider2Activity shown = (Slider2Activity) BrowseTest.open(AppRun.tapTile(sub, "117"));
        waitFor(() -> shown.arr != null);
        assertEquals(java.util.Arrays.asList("Zaal", "Bar"), names(shown.arr));
    }

    @Test
    public void aPhotoOpenedForEditingKeepsTheScreensActions() throws Exception {
        final SliderActivity slider = photos((SubMainActivity) BrowseTest.open(AppRun.tapTile(AppRun.admin(), "116")));
        ((DynamicGridView) slider.findViewById(R.id.dynamic_grid)).performItemClick(null, 0, 0);
        assertTrue(follow() instanceof AddSliderActivity);
        // Keeps the loaded list, so the wait below can tell when a reload has replaced it.
        final Object shown = slider.list;
        AppRun.backTo(slider);
        // the photos load again as the screen comes back
        waitFor(() -> slider.list != shown);
        // The options menu is read by reflection from the private field; its save item must still
        // be there after coming back from the edit screen.
        android.view.Menu menu = org.robolectric.util.ReflectionHelpers.getField(slider, "menu");
        assertTrue(menu.findItem(R.id.save) != null);
    }

    @Test
    public void tileSwitchedOffAndInfoTextReachTheCustomer() throws Exception {
        MainActivity home = AppRun.admin();

        // the Reviews tile switched off
        final Activity cats = AppRun.menu(home, R.id.menu_categories);
        final android.widget.ListView rows = (android.widget.ListView) cats.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        int k = 0;
        // Steps k through the rows until row k's title is "Reviews"; the first check only holds
        // once the Reviews row is described on screen.
        while (!AppRun.describe(cats).contains("[Reviews]")
                || !((android.widget.TextView) rows.getAdapter().getView(k, null, rows).findViewById(R.id.title)).getText().toString().equals("Reviews")) {
            k++;
        }
        // The switch of a view newly built for row k; unchecking it must add tile id 5362 to the
        // "_off" list of parc 1 on the server.
        android.widget.Switch sw = (android.widget.Switch) rows.getAdapter().getView(k, null, rows).findViewById(R.id.switch1);
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        final com.google.gson.JsonArray off = StateServer.current.parcs.get("1").getAsJsonArray("_off");
        waitFor(() -> off.contains(new com.google.gson.JsonPrimitive("5362")));

        // the information text, from the information screen's pen
        Activity info = BrowseTest.open(AppRun.tapTile(home, "92"));
        // The information screen's pen is its floating button, which opens the text editor.
        MenuTest.tapFlyButton(info);
        final Activity edit = follow();
        StartTest.type(edit, R.id.message, "Nieuw: elke vrijdag live muziek.");
        edit.findViewById(R.id.send).performClick();
        waitFor(() -> "Nieuw: elke vrijdag live muziek.".equals(StateServer.current.parcs.get("1").get("Info").getAsString()));

        // the customer's home: no Reviews tile; the information tile opens with the new text
        home = TablesTest.customer();
        // The customer's home tiles, read from the static catNames, must not include tile 5362.
        for (java.util.HashMap<String, Object> tile : SubMainActivity.catNames) {
            assertTrue(!"5362".equals(tile.get("id").toString()));
        }
        TablesTest.tile(home, "92");
        // Tile 92 hands the new information text to the screen it starts, as the "text" extra.
        assertEquals("Nieuw: elke vrijdag live muziek.", AppRun.nextStarted().getStringExtra("text"));
    }
}
