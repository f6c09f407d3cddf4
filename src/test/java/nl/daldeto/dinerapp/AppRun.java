package nl.daldeto.dinerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import webservice.StateServer;

/** Runs the app under Robolectric as a user does, against the web-service replacement. */
public final class AppRun {

    /** The port that R.string.url names. */
    static final int PORT = 8089;
    private static StateServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /** Print each screen the app moves to (the start command). */
    static boolean verbose;

    private AppRun() {
    }

    /** The replacement server, started once per JVM and seeded anew; the SDK's context is this test's. */
    static StateServer server() {
        // the screens of the test before are left, as a user leaving the app leaves them
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is gone already
            }
        }
        screens.clear();
        // what they still had running ends first: its answers would reach this test's screens
        long end = System.currentTimeMillis() + 30000;
        boolean running;
        do {
            running = tasksRunning();
            try {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (InterruptedException | RuntimeException e) {
                // an answer for a screen that is gone
            }
            // a task that has just ended has posted its answer, which runs on the next round
        } while ((running || tasksRunning() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
        // the stay fields are static: a test's dates would go with the next test's first start
        SettingsActivity.datestart = null;
        SettingsActivity.dateend = null;
        freshSdkContext();
        if (server == null) {
            server = StateServer.start(PORT);
        }
        server.reset();
        return server;
    }

    /** Whether one of the app's background tasks is still at work. */
    static boolean tasksRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey().getName().startsWith("AsyncTask") && frame.getClassName().startsWith("nl.daldeto")) {
                    return true;
                }
            }
        }
        return false;
    }

    interface Condition {
        boolean holds();
    }

    /** Lets background tasks finish and the main looper run until the condition holds. */
    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // the app's clock goes on with the real one, so its timers fire too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // the server builds each answer's state under its lock, so the condition sees it whole
            boolean holds;
            synchronized (StateServer.current != null ? StateServer.current : AppRun.class) {
                holds = condition.holds();
            }
            if (holds) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waited for. */
    static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        T activity = controller.get();
        if (verbose) {
            waitFor(new Condition() {
                public boolean holds() {
                    return true;
                }
            });
            System.out.println("-> " + describe(activity));
        }
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen that the app asked for next. */
    static Activity follow() {
        Intent intent = nextStarted();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(screen, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user goes back to the screen, which was left open below the others: it resumes. */
    static void backTo(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    /** A user who started the app once: registered, chose the first restaurant, at the home screen. */
    static MainActivity home(String email) {
        return (MainActivity) StartTest.firstStart(email);
    }

    /** Whether the home screen's options menu shows the item, as the menu is opened. */
    static boolean shown(MainActivity home, int item) {
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(home);
        home.getMenuInflater().inflate(R.menu.main, menu);
        home.onPrepareOptionsMenu(menu);
        return menu.findItem(item).isVisible();
    }

    /** Taps the item of the home screen's options menu, which must be shown, and starts the screen it asks for. */
    static Activity menu(MainActivity home, int item) {
        if (!shown(home, item)) {
            throw new AssertionError("menu item not shown");
        }
        shadowOf(home).clickMenuItem(item);
        return follow();
    }

    /** The seeded admin at the home screen, with admin mode switched on through the drawer. */
    static MainActivity admin() {
        MainActivity home = home("admin@example.com");
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 6, 6);
        final DatabaseHandler db = new DatabaseHandler(home);
        waitFor(new Condition() {
            public boolean holds() {
                // the update ends (type back to "2") after it stored the admin's categories
                return "2".equals(home.type) && "true".equals(db.getUserDetails().get("admin"));
            }
        });
        return home;
    }

    /** The screen's name and the texts it shows. */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
    /** Taps the tile of the category id on a category grid and returns the intent the app started. */
    static Intent tapTile(SubMainActivity screen, String id) {
        screen.refreshItems();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        for (int p = 0; p < SubMainActivity.catNames.size(); p++) {
            if (SubMainActivity.catNames.get(p).get("id").equals(id)) {
                grid.performItemClick(null, p, p);
                return nextStarted();
            }
        }
        throw new AssertionError("no tile " + id + " on " + describe(screen));
    }

    /** The rows of a list screen: its list or, in the theme's grid mode, its grid; waited for. */
    static AbsListView rows(Activity screen) {
        View list = screen.findViewById(R.id.listView);
        final AbsListView rows = (AbsListView) (list != null && list.getVisibility() == View.VISIBLE ? list
                : screen.findViewById(R.id.gridView));
        waitFor(new Condition() {
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        });
        return rows;
    }

    /** Starts the screen asked for next while its first answer is held back, as a network delays it. */
    static Activity followDelayed() {
        return startDelayed(nextStarted());
    }

    /** Starts the screen of the intent while its first answer is held back, as a network delays it. */
    static Activity startDelayed(Intent intent) {
        synchronized (StateServer.current) {
            Activity next;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                next = start(screen, intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return next;
        }
    }

    /** Lets the screen's tasks run for a while (until their answers are shown). */
    static void settle() {
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Points FacebookSdk's global context (what UserFunctions reads SETTINGS and strings through)
     * at this test's application: the SDK keeps the first one it was given, and Robolectric keeps
     * static fields from test to test, so later tests would read the first test's preferences.
     */
    static void freshSdkContext() {
        try {
            java.lang.reflect.Field context = com.facebook.FacebookSdk.class.getDeclaredField("applicationContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
