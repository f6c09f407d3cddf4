package nl.daldeto.dinerapp;

import static nl.daldeto.dinerapp.AppRun.follow;
import static nl.daldeto.dinerapp.AppRun.nextStarted;
import static nl.daldeto.dinerapp.AppRun.start;
import static nl.daldeto.dinerapp.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;

/** The first start registers, chooses the restaurant and shows its home screen; the second goes straight in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.server();
    }

    static void type(Activity a, int id, String text) {
        // Focus is moved to the field first, and the shadow's current focus is set too, so code
        // that asks the activity for its focused view finds this field.
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void code(Activity settings, String code) {
        // One digit per field. The code needs at least four characters, or substring throws.
        type(settings, R.id.numbers1, code.substring(0, 1));
        type(settings, R.id.numbers2, code.substring(1, 2));
        type(settings, R.id.numbers3, code.substring(2, 3));
        type(settings, R.id.numbers4, code.substring(3, 4));
        settings.findViewById(R.id.register).performClick();
    }

    /** Registers a new user and chooses the first restaurant of the list; returns the home screen. */
    static Activity firstStart(String email) {
        start(StartActivity.class);
        Activity register = follow();
        type(register, R.id.email, email);
        type(register, R.id.name, "Nina Nieuw");
        register.findViewById(R.id.register).performClick();
        Activity select = follow();
        // the restaurants of the first zip code of the list
        ((Spinner) select.findViewById(R.id.filterzip)).setSelection(1);
        final GridView parcs = (GridView) select.findViewById(R.id.gridView);
        // Restaurants load asynchronously, so the first one is clicked only once the grid holds
        // any.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return parcs.getAdapter().getCount() > 0;
            }
        });
        parcs.performItemClick(null, 0, 0);
        return follow();
    }

    @Test
    public void firstStartThenSecondStart() {
        Activity main = firstStart("nina@example.com");
        assertTrue(main instanceof MainActivity);

        // The registration and choice persist locally: the user with company id 1, and parc "1"
        // stored.
        DatabaseHandler db = new DatabaseHandler(app);
        HashMap<String, String> user = db.getUserDetails();
        assertEquals("nina@example.com", user.get("username"));
        assertEquals("1", user.get("companyid"));
        assertEquals(1, db.getParcWithId("1").size() > 0 ? 1 : 0);
        SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);
        assertNotNull(settings.getString("headerback", null));
        // The home grid shows one tile per locally stored sub-category of "57".
        assertEquals(db.getSubCategories("57").size(), ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(AppRun.describe(main).contains("Restaurants"));
        titleInsideTile((GridView) main.findViewById(R.id.gridview));

        // second start: the stored user skips the registration (through the splash the restaurant turned on)
        start(StartActivity.class);
        Activity next = follow();
        // An advert screen may come between the start and the home screen, and it is passed
        // through.
        if (next instanceof AdvertActivity) {
            next = follow();
        }
        assertTrue(next instanceof MainActivity);

        // the restaurant unknown to the service: its refusal is shown and the stored home opens
        webservice.StateServer.current.parcs.remove("1");
        start(StartActivity.class);
        Activity splash = follow();
        assertTrue(splash instanceof AdvertActivity);
        assertTrue(follow() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ERR103)));
    }

    @Test
    public void aTitleCentredInALowTileStaysInsideIt() {
        // Changes the theme's Start6ImagePosition before the first start, so the home grid is
        // built with it.
        webservice.StateServer.current.parcs.get("1").getAsJsonObject("_theme").addProperty("Start6ImagePosition", "1");
        titleInsideTile((GridView) firstStart("nina@example.com").findViewById(R.id.gridview));
    }

    /** The grid's first tile, once laid out, shows its title with its text inside the tile. */
    static void titleInsideTile(final GridView grid) {
        // Waits for layout, since before it the first tile has no children or a height of 0.
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0;
            }
        });
        ViewGroup tile = (ViewGroup) grid.getChildAt(0);
        TextView title = (TextView) tile.findViewById(R.id.grid_text);
        assertTrue(title.isShown() && title.getText().length() > 0);
        Rect r = new Rect();
        // The drawing rect is in the title's own coordinates. The offset maps it into the tile's,
        // so it can be compared with 0,0 to the tile's width and height.
        title.getDrawingRect(r);
        tile.offsetDescendantRectToMyCoords(title, r);
        assertTrue("title " + r + " outside its tile " + tile.getWidth() + "x" + tile.getHeight(),
                r.height() > 0 && new Rect(0, 0, tile.getWidth(), tile.getHeight()).contains(r));
        // and not cut off at the tile's foot
        assertTrue(title.getLayout().getHeight() <= title.getHeight() - title.getTotalPaddingTop() - title.getTotalPaddingBottom());
    }

    @Test
    public void emptyEmailAndUnknownCodeAreRefused() {
        start(StartActivity.class);
        Activity register = follow();
        // Registering with empty fields shows empty_fields and stores no user.
        register.findViewById(R.id.register).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.empty_fields)));
        assertTrue(new DatabaseHandler(app).getUserDetails().isEmpty());

        // the code from the drawer's settings
        ((android.widget.ListView) firstStart("nina@example.com").findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
        final Activity settings = follow();
        // The code 0000 makes the settings screen show ERRAPP101. The toast comes after a server
        // round trip, so it is polled.
        code(settings, "0000");
        waitFor(new AppRun.Condition() {
            public boolean holds() {
                return org.robolectric.shadows.ShadowToast.showedToast(app.getString(R.string.ERRAPP101));
            }
        });
    }
}
