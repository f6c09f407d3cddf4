package nl.daldeto.dinerapp.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import nl.daldeto.dinerapp.R;

/**
 * Reads the device position once, from the GPS and network providers. The best last known fix is
 * used at once; a single fresh update is also requested so that the next reading is current.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            canGetLocation = true;
            try {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                // Location permission not granted: treated as no position.
                canGetLocation = false;
            }
        }
    }

    /**
     * True when a location provider is switched on and may be used.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 when no position is known yet.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Accuracy in metres, 0 when unknown.
     */
    public float getAccuracy() {
        return location != null ? location.getAccuracy() : 0;
    }

    /**
     * Asks the user to switch on location, with a button to the location settings. The context
     * must be an activity.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.no_location));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
