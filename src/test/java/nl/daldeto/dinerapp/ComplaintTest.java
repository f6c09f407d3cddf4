/*
 * Drives the customer's complaint form and the admin's complaint options under Robolectric against
 * the StateServer fake, and checks the JSON the server receives or keeps. Each test gets a fresh
 * server in setUp. The form helper opens the complaint tile and waits until both category spinners
 * are filled. The wine helper walks from the agenda to one event's page. Fixture data such as parc
 * "1" and its _complaintDetail array is edited directly, before or after the app loads it, to set
 * up or check each case.
 */
package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.SaldoTest.loaded;
import static nl.daldeto.dinerapp.SaldoTest.tile;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Switch;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import webservice.StateServer;

/** A complaint and a correction sent by a customer; the admin's complaint options. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /**
     * Fresh for each test from AppRun.server(). The tests read its complaints, corrections, items
     * and parcs to see what the app sent.
     */
    private StateServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // spinners report their selection after layout, as on the phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared after each test so the real spinner selection setting does not carry into other
        // test classes in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Opens the complaint form from home tile "164". It returns only once the category spinner has
     * an adapter and the detail spinner has at least one row, so callers can select categories
     * without racing the data load. A first category with no details would keep this waiting.
     */
    private static AddComplaintActivity form(Activity home) {
        final AddComplaintActivity form = (AddComplaintActivity) tile(home, "164");
        waitFor(() -> form.what.getAdapter() != null && form.whatdetail.getAdapter() != null
                && form.whatdetail.getAdapter().getCount() > 0);
        return form;
    }

    /** The wine tasting's page, from its row on the agenda of the home screen. */
    static CompanyActivity wine(Activity home) {
        final ListCalendarActivity agenda = (ListCalendarActivity) tile(home, "3359");
        // The agenda is ready once its text contains the event's title.
        waitFor(() -> AppRun.describe(agenda).contains("Wijnproeverij"));
        ((android.widget.ListView) agenda.list.getChildAt(0)).performItemClick(null, 1, 1);
        // The click on position 1 of the list nested as agenda.list's first child starts the event
        // page, which is picked up with followDelayed.
        final CompanyActivity wine = (CompanyActivity) AppRun.followDelayed();
        // Waits for both the static companyHash and the event's text, so the page's data has
        // arrived before callers look for its toggle or menu.
        waitFor(() -> CompanyActivity.companyHash != null && AppRun.describe(wine).contains("Zes wijnen"));
        return wine;
    }

    @Test
    public void customerSendsComplaintAndCorrection() {
        Activity home = AppRun.home("klant@example.com");
        // a German-speaking guest (category texts keep German under "du")
        new DatabaseHandler(home).getWritableDatabase().execSQL("UPDATE login SET lang = ?", new Object[]{"de"});
        final AddComplaintActivity form = form(home);
        // The form is started with a "title" extra of "Complaint", not a localized text.
        assertEquals("Complaint", form.getIntent().getStringExtra("title"));
        form.place.setText("12");
        // Position 1 is sent as What "Service". With real spinner selection the detail spinner
        // refills and selects "Lang wachten", which is awaited before typing.
        form.what.setSelection(1);
        waitFor(() -> "Lang wachten".equals(form.whatdetail.getSelectedItem()));
        type(form, R.id.info, "Drie kwartier op het hoofdgerecht gewacht");
        form.findViewById(R.id.send).performClick();
        // Sending is asynchronous, so the test waits until the server holds exactly one complaint.
        waitFor(() -> server.complaints.size() == 1);
        JsonObject c = server.complaints.get(0);
        assertEquals("Drie kwartier op het hoofdgerecht gewacht", c.get("Remark").getAsString());
        assertEquals("12", c.get("PlaceNumber").getAsString());
        assertEquals("Service", c.get("What").getAsString());
        assertEquals("Lang wachten", c.get("WhatDetail").getAsString());

        // the customer's own event on the agenda: she switches it off and sends a correction
        final CompanyActivity wine = wine(home);
        Switch active = (Switch) wine.findViewById(R.id.toggleactive);
        // This guest's own event shows both the edit action and the active toggle.
        assertTrue(AppRun.describe(wine).contains(wine.getString(R.string.edit)) && active.isShown());
        active.setChecked(false);
        // Switching the toggle off updates item "1101" on the server straight away, with no send
        // button involved.
        waitFor(() -> "false".equals(server.items.get("1101").get("Active").getAsString()));
        shadowOf(wine).clickMenuItem(R.id.edit);
        final Activity change = follow();
        // The correction form reached through edit hides the toggle.
        assertFalse(change.findViewById(R.id.toggleactive).isShown());
        type(change, R.id.info, "Het telefoonnummer is veranderd");
        change.findViewById(R.id.send).performClick();
        // The activity finishing marks the send as done, after which the first stored correction
        // is read.
        waitFor(change::isFinishing);
        JsonObject k = server.corrections.get(0);
        assertEquals("1101", k.get("ItemId").getAsString());
        assertEquals("2", k.get("Type").getAsString());
        assertEquals("Het telefoonnummer is veranderd", k.get("Remark").getAsString());
    }

    @Test
    public void aCategoryWithoutDetailsSendsNoEarlierDetail() {
        // "Anders", the only detail of "Overig", is no longer offered
        server.parcs.get("1").getAsJsonArray("_complaintDetail").get(3).getAsJsonObject().addProperty("Deleted", "true");
        // Detail index 3 is marked deleted before home is created, so the app loads "Overig" with
        // no details at all.
        Activity home = AppRun.home("klant@example.com");
        final AddComplaintActivity form = form(home);
        // Position 2 is "Overig". Its detail spinner must empty out, and WhatDetail must then be
        // "" rather than a detail left over from the category shown before.
        form.what.setSelection(2);
        waitFor(() -> form.whatdetail.getAdapter().getCount() == 0);
        type(form, R.id.info, "Geen parkeerplek");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> server.complaints.size() == 1);
        assertEquals("Overig", server.complaints.get(0).get("What").getAsString());
        assertEquals("", server.complaints.get(0).get("WhatDetail").getAsString());
    }

    @Test
    public void adminSwitchesComplaintOptionsAndForm() {
        Activity home = AppRun.admin();
        AddComplaintActivity form = form(home);
        // The edit menu opens the complaint-options list, which must load 4 rows.
        shadowOf(form).clickMenuItem(R.id.edit);
        Activity options = follow();
        final AbsListView rows = loaded(options, 4);
        // "Te zout" (the second option of "Eten") is no longer offered
        Switch second = rows.getAdapter().getView(1, null, rows).findViewById(R.id.switch1);
        // getView builds row 1 afresh from the adapter instead of reading an on-screen child.
        // Clicking its switch must set "Deleted" to "true" on detail index 1 on the server.
        assertTrue(second.isChecked());
        second.performClick();
        JsonObject salty = server.parcs.get("1").getAsJsonArray("_complaintDetail").get(1).getAsJsonObject();
        waitFor(() -> "true".equals(salty.get("Deleted").getAsString()));
        final AddComplaintActivity again = form(home);
        // Reopening the form shows the first category with only "Koud" left.
        assertEquals(1, again.whatdetail.getAdapter().getCount());
        assertEquals("Koud", again.whatdetail.getAdapter().getItem(0));

        // the form switched off
        again.changetoggle.performClick();
        // changetoggle writes ComplaintActive "false" for parc "1" and shows the editsaved toast.
        // Both are awaited together.
        waitFor(() -> "false".equals(server.parcs.get("1").get("ComplaintActive").getAsString())
                && org.robolectric.shadows.ShadowToast.showedToast(again.getString(R.string.editsaved)));
    }
}
