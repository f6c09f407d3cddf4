package nl.daldeto.dinerapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app at its launcher against the web-service replacement and
 * prints each screen it moves to, typing what a first-time user types; then starts it a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRun.server();
        AppRun.verbose = true;
        System.out.println("== first start");
        StartTest.firstStart("nina@example.com");
        System.out.println("== second start");
        AppRun.start(StartActivity.class);
        Activity next = AppRun.follow();
        while (!(next instanceof MainActivity)) {
            next = AppRun.follow();
        }
    }
}
