/*
 * Shows a map centred on the device's stored location. onCreate chooses either a coloured action
 * bar or a transparent one laid over the content, based on the "showheader" setting. It then calls
 * UserFunctions.updateLocation, reads latitude and longitude strings from the "Location"
 * preferences into fields, and requests the map asynchronously. onMapReady uses those fields to
 * animate the camera. It turns on the my-location layer if fine-location permission is held, and
 * otherwise asks for it; onRequestPermissionsResult turns the layer on once the permission is
 * granted. The home button closes the activity with no transition animation.
 */
package nl.daldeto.dinerapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import nl.daldeto.dinerapp.library.GPSTracker;
import nl.daldeto.dinerapp.library.UserFunctions;

public class WhereActivity extends Activity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady and null before then, which is why onRequestPermissionsResult
     * checks it before use.
     */
    private GoogleMap map;

    /**
     * Left at 0.0 when no stored value exists, so the camera then centres on latitude 0, longitude
     * 0.
     */
    double longitude = 0.0;
    double latitude = 0.0;

    GPSTracker gps;
    Boolean showHeader = true;

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS",0);

        // A missing key reads as false, so the transparent overlay layout is the default.
        showHeader = sharedPreferences.getBoolean("showheader",false);
        if(showHeader) {

            UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        }
        else
        {
            // Window features must be requested before setContentView below; requestFeature throws
            // once content has been added.
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            // Fully transparent backgrounds let the map show through the overlaid action bar.
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        }

        setContentView(R.layout.activity_where);

        // Set Banner
        UserFunctions.ShowBanner(getApplicationContext(),this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.list);
        layout.setBackgroundColor(UserFunctions.getListBackgroundColor(getApplicationContext()));
        // With the overlay, content starts under the action bar, so padding pushes the list down.
        if(!showHeader)
        {
            // Leave room at the top for the overlaid action bar
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int headerDivisor = sharedPreferences.getInt("heightheader",0);
            // Padding is the screen height divided by the stored divisor; for example, 1920 px
            // with a divisor of 10 gives 192 px.
            int algheight = size.y / headerDivisor;
            layout.setPadding(0, algheight, 0, 0);
        }

        // Called before the "Location" preferences are read below.
        UserFunctions.updateLocation(WhereActivity.this, true);
        SharedPreferences pref = getSharedPreferences("Location", 0); // 0 - for private mode
        if (pref != null)
        {

            // Coordinates are stored as strings and parsed here; a missing key leaves the
            // coordinate at 0.0.
            if (pref.contains("Lati")) {
                latitude = Double.parseDouble(pref.getString("Lati", null));
            }
            else
                latitude = 0.0;
            if (pref.contains("Longi")) {
                longitude = Double.parseDouble(pref.getString("Longi", null));
            }
            else
                longitude = 0.0;


        }
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The callback comes after onCreate has filled latitude and longitude, so the camera uses
        // those values.
        mapFragment.getMapAsync(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        (  (ImageView)findViewById(android.R.id.home)).setPadding(10, 0, 0, 0);

        Intent ii = getIntent();
        Bundle b = ii.getExtras();
        // The title comes from the "title" extra of the intent that started this activity.
        setTitle(b.getString("title"));
        //Set Colors
        UserFunctions.setHeader(getApplicationContext(),findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The permission request is asynchronous, so the code below still runs before the user
        // answers; the location layer is switched on here or once the permission is granted.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // all is OK
            map.setMyLocationEnabled(true);
        } else {
            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        // Zoom level 15 centres the camera on the coordinates read in onCreate.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15);

        map.animateCamera(cameraUpdate);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request in onMapReady; the code checks the permission again
        // instead of reading grantResults.
        if (requestCode == 1 && map != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                // Passing 0 for both animations removes the exit transition that finish would
                // otherwise play.
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
