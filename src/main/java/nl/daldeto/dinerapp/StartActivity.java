/*
 * Decides which screen follows app launch and styles this screen's action bar from stored
 * settings. It first makes the action bar either coloured or a transparent overlay, then loads the
 * stored user and that user's company park row. If Google Play Services is available, it opens
 * registration when either is missing, and otherwise the main or advert screen. If Play Services
 * is not available, no screen is opened. The action bar title's colour, font and size are set from
 * the settings either way, and the back button is attached last, even after finish() has been
 * requested.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.HashMap;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.UserFunctions;

/**
 * This activity is called at the start of the app. It checks if the user is registered already.
 */

public class StartActivity extends Activity {

    private DatabaseHandler db;

    Context context;

    String username;
    String lastname;

    String regid;

    /**
     * Overwritten from the "showheader" setting at the start of onCreate, so this initial value is
     * never read.
     */
    Boolean showHeader = true;

    int version;


    /**
     * Proceed to the next activity after determining if the register activity or the main activity
     * should be displayed.
     */

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);

        // Defaults to false, so a fresh install takes the transparent overlay branch.
        showHeader = settings.getBoolean("showheader", false);

        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            // Window features must be requested before setContentView below, otherwise Android
            // throws, so this styling has to come first.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            // A colour with zero alpha makes the bar fully transparent, so the layout shows
            // through the overlay.
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }

        setContentView(R.layout.activity_start);

        db = new DatabaseHandler(getApplicationContext());
        context = getApplicationContext();

        SharedPreferences loginSettings = getSharedPreferences("Login", MODE_PRIVATE);
        username = loginSettings.getString("Username", null);
        lastname = loginSettings.getString("Lastname", null);


        HashMap<String, String> user = db.getUserDetails();
        // Starts as an empty map so the size test below still has a map to read when no user row
        // exists.
        HashMap<String, String> parcs = new HashMap<String, String>();

        if (user != null) {
            parcs = db.getParcWithId(user.get("companyid"));
        }


        FirebaseApp.initializeApp(getApplicationContext());

        if (checkPlayServices()) {

            regid = FirebaseInstanceId.getInstance().getToken();

            // Either no stored user or no park found for the user's company id sends the user to
            // registration.
            if (user == null || parcs.size() == 0) {

                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);

                startActivity(intent);
                // Passing 0 for both animations makes the switch instant, and finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            } else {
                SharedPreferences.Editor editorSettings = settings.edit();

                // Boolean.parseBoolean returns false for null or any text other than "true"
                // (ignoring case), so a missing setting leads to the main screen.
                boolean showSplash = Boolean.parseBoolean(settings.getString("splash", null));

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                // show the advert screen when the splash setting is enabled
                if (showSplash) {
                    intent = new Intent(getApplicationContext(), AdvertActivity.class);
                } else {
                    // The "first" flag is written only on the direct path to the main screen, and
                    // commit() saves it synchronously before that activity starts.
                    editorSettings.putString("first", "true");
                    editorSettings.commit();
                }

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } else {
            Log.i("TAG", "No valid Google Play Services APK found.");
            Toast toast = Toast.makeText(getApplicationContext(), "No valid Google Play Services APK found.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        }

        // Styling the action bar
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the platform has no such id, so all title styling is
        // skipped then.
        if (titleId > 0) {
            TextView headertitle = (TextView) findViewById(titleId);
            if (headertitle != null) {
                headertitle.setTextColor(UserFunctions.getHeaderTextColor(getApplicationContext()));
            }
            if (headertitle != null && settings.contains("headertextfont")) {
                if (!settings.getString("headertextfont", null).equals("") && !settings.getString("headertextfont", null).equals("null")) {
                    File fontfile = new File("/sdcard/Fonts/" + settings.getString("headertextfont", null));
                    if (fontfile.exists()) {
                        // The name must be longer than 4 characters, so "a.ttf" (5) passes while
                        // ".ttf" (4) does not, and file-read permission must also be granted.
                        if (settings.getString("headertextfont", null).length() > 4 && UserFunctions.readFilePermission(context)) {
                            headertitle.setTypeface(Typeface.createFromFile(fontfile));
                        }
                    }
                }
            }
            if (settings.contains("headertextfontsize")) {
                // A stored size that is not a whole number is ignored, as are zero or negative
                // sizes.
                int size = 0;
                try {
                    size = Integer.parseInt(settings.getString("headertextfontsize", null));
                } catch (NumberFormatException e) {
                    size = 0;
                }
                if (size > 0 && headertitle != null) {
                    // setTextSize(float) treats the value as scaled pixels, so a stored "18" gives
                    // an 18sp title.
                    headertitle.setTextSize(size);
                }
            }
        }

        // setting back button to all views.
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }




    /**
     * Check if Google Play Services is available
     * @return true if Google Play Services is available, false otherwise
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For recoverable errors a resolution dialog is shown and the activity stays open,
            // while any other error finishes it. Both paths return false, so no next screen is
            // started.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("TAG", "This device is not supported.");
                Toast toast = Toast.makeText(getApplicationContext(), "This device is not supported", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                toast.show();

                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code passed to the Play Services error dialog to tag the result it returns.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
