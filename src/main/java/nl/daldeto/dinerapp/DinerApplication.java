package nl.daldeto.dinerapp;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Initialises the Facebook SDK and Firebase before any activity exists: activities read
 * FacebookSdk.getApplicationContext() in their field initialisers, and ask Firebase for the push id.
 */
public class DinerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
    }
}
