package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for play-services-location's FusedLocationProviderClient. The real one needs Google Play
// services on the device; this one hands on to android.location.LocationManager: the last location
// is the newest last known fix of the enabled providers (null when none), and updates come from
// every enabled provider, on the given looper, until the request's number of updates is reached.
public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int received;

            @Override
            public void onLocationChanged(Location location) {
                // Several providers (passive too) can report before the removal takes effect.
                if (received < request.numUpdates) {
                    if (++received == request.numUpdates) {
                        manager.removeUpdates(this);
                    }
                    callback.onLocationResult(new LocationResult(location));
                }
            }

            // Abstract before API 30, so they are declared for older devices.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.interval, 0, listener, looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }
}
