package com.google.android.gms.location;

import android.location.Location;

// Stand-in for play-services-location's LocationResult: the one fix an update delivers.
public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
