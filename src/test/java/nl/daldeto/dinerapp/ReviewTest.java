package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static nl.daldeto.dinerapp.DiscountTest.pickPhoto;
import static nl.daldeto.dinerapp.DiscountTest.servedBack;
import static nl.daldeto.dinerapp.DiscountTest.tap;
import static nl.daldeto.dinerapp.SaldoTest.answer;
import static nl.daldeto.dinerapp.SaldoTest.loaded;
import static nl.daldeto.dinerapp.SaldoTest.tile;
import static nl.daldeto.dinerapp.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.StateServer;

/** A customer writes a review with a photo; the admin accepts or deletes reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private StateServer server;

    @Before
    public void setUp() {
        // Taken before each test, so seeding and checks use the server object that AppRun hands
        // out for that run.
        server = AppRun.server();
    }

    /** An unconfirmed review of another guest (103), as GetReviewAdd stores it. */
    private JsonObject review(String alias, String text) {
        JsonObject v = new JsonObject();
        // Flat key/value pairs, read two at a time below. The four scores 6, 7, 8 and 9 average
        // (6+7+8+9)/4 = 7,5, which matches EndTotal. Confirmed "false" keeps the review waiting
        // for the admin.
        String[] kv = {"Id", server.newId(), "_parc", "1", "_user", "103", "Title", alias, "Alias", alias,
                "From", "Karin Klant", "Description", text, "Cat1", "6", "Cat2", "7", "Cat3", "8", "Cat4", "9",
                "Cat5", "", "Cat6", "", "EndTotal", "7,5", "OrderDate", "01-12-2026", "Photo", "",
                "Confirmed", "false", "Reaction", ""};
        // Steps by two, so kv must have an even length, or kv[i + 1] runs past its end.
        for (int i = 0; i < kv.length; i += 2) {
            v.addProperty(kv[i], kv[i + 1]);
        }
        // Stored on the server only, so the app sees the review on its next load of the list.
        server.reviews.add(v);
        return v;
    }

    @Test
    public void customerWritesReviewWithPhoto() throws Exception {
        Activity home = AppRun.home("klant@example.com");
        ListActivity list = (ListActivity) tile(home, "5362");
        // A customer starts with one row, the review the server already holds.
        loaded(list, 1);
        tap(list._view);
        final Activity add = follow();
        type(add, R.id.name, "Nina");
        type(add, R.id.desc, "Goede schnitzel, trage bediening");
        type(add, R.id.editcat1, "9");
        type(add, R.id.editcat2, "8");
        type(add, R.id.editcat3, "6");
        type(add, R.id.editcat4, "7");
        // a score that is no number is refused as one out of range
        type(add, R.id.editcat1, ".");
        // With "." in the first score, sending only shows the valuereview toast, and the count
        // stays at 1.
        add.findViewById(R.id.send).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(add.getString(R.string.valuereview)));
        assertEquals(1, server.reviews.size());
        type(add, R.id.editcat1, "9");
        pickPhoto(add, R.id.editpic);
        add.findViewById(R.id.send).performClick();
        // The check waits for both the second review and a non-empty Photo, because the record
        // alone does not prove the picture was stored.
        waitFor(() -> server.reviews.size() == 2 && !server.reviews.get(1).get("Photo").getAsString().isEmpty());
        JsonObject stored = server.reviews.get(1);
        assertEquals("Nina", stored.get("Alias").getAsString());
        // The scores typed were 9, 8, 6 and 7, so 30 / 4 gives 7,5, written with a decimal comma.
        assertEquals("7,5", stored.get("EndTotal").getAsString());
        servedBack(stored.get("Photo").getAsString());
        // After a send, the app goes on to the home screen.
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        Activity again = tile(home, "5362");
        // Position 1 is the second row, here the review just sent.
        loaded(again, 2).performItemClick(null, 1, 1);
        Activity one = follow();
        String shown = AppRun.describe(one);
        assertTrue(shown, shown.contains("Goede schnitzel, trage bediening") && shown.contains("7,5"));
    }

    @Test
    public void adminAcceptsOneReviewAndDeletesAnother() throws Exception {
        JsonObject good = review("Piet", "Prima avond");
        JsonObject bad = review("Spam", "Koop nu!");
        Activity home = AppRun.admin();
        Activity list = tile(home, "5362");
        // The admin's list also holds the two unconfirmed reviews (1 + 2 = 3). Row 1 is the "Piet"
        // review, as the next assert checks.
        loaded(list, 3).performItemClick(null, 1, 1);
        final ReviewActivity one = (ReviewActivity) follow();
        assertTrue(AppRun.describe(one).contains("Prima avond"));
        // The button opens a dialog with a text input. The positive button accepts the review with
        // that text as its reaction.
        one.findViewById(R.id.button).performClick();
        one.input.setText("Dank u!");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(one::isFinishing);
        assertEquals("true", good.get("Confirmed").getAsString());
        assertEquals("Dank u!", good.get("Reaction").getAsString());

        Activity again = tile(home, "5362");
        // After the accept, row 2 is the "Spam" review.
        loaded(again, 3).performItemClick(null, 2, 2);
        final Activity other = follow();
        // Delete asks first. The positive answer removes the object from server.reviews.
        shadowOf(other).clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(other::isFinishing);
        assertFalse(server.reviews.contains(bad));

        Activity list2 = tile(home, "5362");
        // One row less than before, the deleted review.
        loaded(list2, 2);
        assertFalse(AppRun.describe(list2).contains("Spam"));
        // a customer sees the seeded and the accepted review, with its reaction
        loaded(tile(TablesTest.customer(), "5362"), 2).performItemClick(null, 1, 1);
        String shown = AppRun.describe(follow());
        assertTrue(shown, shown.contains("Prima avond") && shown.contains("Dank u!"));
    }

    @Test
    public void customerDoesNotSeeUnacceptedOrRejectedReviews() throws Exception {
        review("Piet", "Prima avond");
        JsonObject rejected = review("Jan", "Matig");
        Activity home = AppRun.admin();
        loaded(tile(home, "5362"), 3).performItemClick(null, 2, 2);
        final ReviewActivity one = (ReviewActivity) follow();
        one.findViewById(R.id.button).performClick();
        // The neutral button rejects the review. Confirmed stays "false", yet the admin's list
        // below drops it.
        answer(DialogInterface.BUTTON_NEUTRAL);
        waitFor(one::isFinishing);
        assertEquals("false", rejected.get("Confirmed").getAsString());
        // the admin's list leaves the rejected review out
        loaded(tile(home, "5362"), 2);
        // a customer sees neither the unaccepted nor the rejected review
        loaded(tile(TablesTest.customer(), "5362"), 1);
    }
}
