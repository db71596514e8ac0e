package com.google.android.gms.location;

// Stand-in for play-services-location's LocationRequest: the interval and the number of updates
// are used; priority and fastest interval have no LocationManager counterpart here, since the
// stand-in listens to every enabled provider.
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
