/*
 * Exercises discounts as listed from home tile "6367", the discount-code menu, and the admin's
 * add, delete and tier screens, checking both the screens and the StateServer records. discount
 * seeds records into server.discounts before the app loads them. tap, pickPhoto, fetch and
 * servedBack are shared helpers for floating buttons and photo uploads. Weekdays are numbered as
 * Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6. That number is both the index
 * into DAYS and the value kept in a discount's Date field.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.SaldoTest.answer;
import static nl.daldeto.dinerapp.SaldoTest.loaded;
import static nl.daldeto.dinerapp.SaldoTest.tile;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import webservice.StateServer;

/** Discounts and discount codes, as the customer sees them and as the admin keeps them. */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    /**
     * Day names indexed by weekday number, from 0 for Sunday to 6 for Saturday. The admin's day
     * spinner rows are matched against these texts.
     */
    private static final int[] DAYS = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday};
    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // a spinner reports its selection after layout, as on the phone (AddDiscountActivity's
        // listener reads the shown row)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Taps a floating button. */
    static void tap(View button) {
        // A down and an up event at (10,10), both with time 0, make one complete tap for a view
        // that reacts to touch events rather than to performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static byte[] fetch(String url) throws Exception {
        // Opens a stream on the URL, reads the whole body and closes it through
        // try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Presses the picture button and hands back a picture from the gallery. */
    static void pickPhoto(Activity a, int button) throws Exception {
        // The picked picture is the server's photo.png copied into a temp file, so the result URI
        // points at a real file the app can read.
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), fetch(StateServer.current.base + "/objects/photo.png"));
        a.findViewById(button).performClick();
        // The button starts a chooser for a result. The same start is also taken off the plain
        // started-activity list so it is not returned as a later started activity. receiveResult
        // then answers the chooser with RESULT_OK and the file URI as data.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** The stored picture is served back under the URL the record holds. */
    static void servedBack(String url) throws Exception {
        // The URL must lie under base + "/files/". Its last path segment is the key into the
        // server's files map, and the bytes kept there must be non-empty and equal to what
        // fetching the URL returns.
        assertTrue(url, url.startsWith(StateServer.current.base + "/files/"));
        byte[] kept = StateServer.current.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(kept.length > 0);
        assertArrayEquals(kept, fetch(url));
    }

    /**
     * Builds a discount in parc "1" with a fresh server id from flat key/value pairs (keys at even
     * indices, values at odd ones), adds it to server.discounts and returns it. day goes into Date
     * as a weekday number, and Perc is "15".
     */
    private JsonObject discount(String title, String day) {
        JsonObject d = new JsonObject();
        String[] kv = {"Id", server.newId(), "_parc", "1", "Title", title, "Subtitle", "Sub", "Description", "Desc",
                "Time", "17:00", "Price", "10,00", "DateFrom", "01-01-2026", "DateTo", "31-12-2030", "Perc", "15",
                "Date", day, "Photo", "", "HeadPhoto", ""};
        for (int i = 0; i < kv.length; i += 2) {
            d.addProperty(kv[i], kv[i + 1]);
        }
        server.discounts.add(d);
        return d;
    }

    @Test
    public void customerSeesDiscountAndKeepsCode() {
        MainActivity home = AppRun.home("klant@example.com");
        Activity list = tile(home, "6367");
        // The seeded list has one row. Its page must show the title with its percentage and the
        // description.
        loaded(list, 1).performItemClick(null, 0, 0);
        Activity one = follow();
        String shown = AppRun.describe(one);
        assertTrue(shown, shown.contains("Spareribs dinsdag (20%)") && shown.contains("Onbeperkt spareribs op dinsdag."));

        final Activity code = AppRun.menu(home, R.id.menu_discountcode);
        // An unknown code gives the ERRAPP103 toast and keeps the screen open. A known code closes
        // it and is kept both on user "101" on the server and in the SETTINGS preferences.
        type(code, R.id.tit, "NOPE");
        code.findViewById(R.id.send).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(code.getString(R.string.ERRAPP103)));
        type(code, R.id.tit, "WELKOM10");
        code.findViewById(R.id.send).performClick();
        waitFor(code::isFinishing);
        assertEquals("WELKOM10", server.users.get("101").get("Discountcode").getAsString());
        assertEquals("WELKOM10", code.getSharedPreferences("SETTINGS", 0).getString("discountcode", null));
        // the kept code is shown, not offered again
        Activity again = AppRun.menu(home, R.id.menu_discountcode);
        // With a code kept, the send button is hidden.
        assertFalse(again.findViewById(R.id.send).isShown());
    }

    @Test
    public void weekdayDiscountIsUsableOnItsDayOnly() {
        // today is 0 to 6. (today + 1) % 7 wraps Saturday (6) to Sunday (0), so the second
        // discount always falls on a different weekday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        server.discounts.clear();
        discount("Vandaag", String.valueOf(today));
        discount("Morgen", String.valueOf((today + 1) % 7));
        Activity home = AppRun.home("klant@example.com");
        Activity list = tile(home, "6367");
        AbsListView rows = loaded(list, 2);
        // The test takes row 1 as tomorrow's discount and row 0 as today's.
        rows.performItemClick(null, 1, 1);
        Activity other = follow();
        // Only the discount for today's weekday shows the use button.
        assertFalse(other.findViewById(R.id.button).isShown());
        rows.performItemClick(null, 0, 0);
        Activity valid = follow();
        assertTrue(valid.findViewById(R.id.button).isShown());
        valid.findViewById(R.id.button).performClick();
        // Using it opens AddSaldoActivity with the discount's Perc passed as the "perc" extra.
        Intent use = AppRun.nextStarted();
        assertEquals(AddSaldoActivity.class.getName(), use.getComponent().getClassName());
        assertEquals("15", use.getStringExtra("perc"));
    }

    @Test
    public void adminAddsDeletesDiscountAndSetsTiers() throws Exception {
        MainActivity home = AppRun.admin();
        ListActivity list = (ListActivity) tile(home, "6367");
        loaded(list, 1);
        tap(list._view);
        final Activity add = follow();
        // a weekday other than today's and the seeded Tuesday
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The new discount's day must differ from today and from the seeded Tuesday (2). For
        // example, today Monday (1) gives (1 + 1) % 7 = 2, Tuesday, so it takes (1 + 2) % 7 = 3,
        // Wednesday; today Friday (5) simply gives 6.
        int day = (today + 1) % 7 == 2 ? (today + 2) % 7 : (today + 1) % 7;
        Spinner days = add.findViewById(R.id.spinner1);
        // Selects the spinner row whose text is that day's name. The activity's listener then
        // copies the name into the title field, which is awaited.
        for (int k = 0; k < days.getCount(); k++) {
            if (add.getString(DAYS[day]).equals(days.getItemAtPosition(k))) {
                days.setSelection(k);
            }
        }
        final String name = add.getString(DAYS[day]);
        final android.widget.TextView title = add.findViewById(R.id.title);
        waitFor(() -> name.equals(title.getText().toString()));
        type(add, R.id.desc, "Halve prijs op het dessert");
        type(add, R.id.perc, "50");
        pickPhoto(add, R.id.editpic);
        add.findViewById(R.id.send).performClick();
        // The record can arrive before its photo does, so waiting for a second record with a
        // non-empty Photo covers both.
        waitFor(() -> server.discounts.size() == 2 && !server.discounts.get(1).get("Photo").getAsString().isEmpty());
        JsonObject stored = server.discounts.get(1);
        assertEquals(add.getString(DAYS[day]), stored.get("Title").getAsString());
        assertEquals(String.valueOf(day), stored.get("Date").getAsString());
        assertEquals("50", stored.get("Perc").getAsString());
        servedBack(stored.get("Photo").getAsString());
        // After saving, the add screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        ListActivity again = (ListActivity) tile(home, "6367");
        // Row 0 is the seeded discount. Deleting it with the positive dialog answer must leave
        // only the new one on the server.
        loaded(again, 2).performItemClick(null, 0, 0);
        final Activity one = follow();
        shadowOf(one).clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(one::isFinishing);
        assertEquals(1, server.discounts.size());
        assertEquals(add.getString(DAYS[day]), server.discounts.get(0).get("Title").getAsString());

        final Activity tiers = AppRun.menu(home, R.id.menu_discountcodes);
        // The tier screen is ready once m10 shows the server's value "5". Only m25 is changed, and
        // More10 must stay "5" after sending.
        waitFor(() -> "5".equals(((android.widget.TextView) tiers.findViewById(R.id.m10)).getText().toString()));
        type(tiers, R.id.m25, "12");
        tiers.findViewById(R.id.send).performClick();
        waitFor(() -> server.parcs.get("1").get("More25").getAsString().equals("12"));
        assertEquals("5", server.parcs.get("1").get("More10").getAsString());
    }
}
