/*
 * Base class for screens that need the device position. tryGetLocation asks for location
 * permission when neither the fine nor the coarse permission is granted.
 * onRequestPermissionsResult calls tryGetLocation again once any permission in the answer is
 * granted. Subclasses override locationFound, which does nothing here; it receives either the last
 * known position or one new update delivered on the main looper.
 */
package com.lorrorio.gminy.activities.reports.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;

/**
 * Screen that can look up the device location: tryGetLocation asks for the permission when needed
 * and hands the fix to locationFound.
 */
public abstract class LocationAwareActivity extends ActivityBase {

    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to this request.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 1925;

    protected void tryGetLocation() {
        // Either permission is enough, so the request is made only when both are missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSIONS);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before the network provider. Only the first enabled provider is used, and
        // the method returns after it even when that provider has no last known position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The last known fix is used at once; without one a single new fix is awaited.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    locationFound(location);
                } else {
                    locationManager.requestSingleUpdate(provider, this::locationFound, Looper.getMainLooper());
                }
                return;
            }
        }
        // Reached only when neither provider is enabled.
        showMessage(R.string.location_not_found);
    }

    public void locationFound(Location location) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
            // One granted permission, such as coarse only, is enough to retry; an empty result
            // array falls through to the message.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    tryGetLocation();
                    return;
                }
            }
            showMessage(R.string.location_not_found);
        }
    }
}
