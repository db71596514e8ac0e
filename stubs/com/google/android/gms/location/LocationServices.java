package com.google.android.gms.location;

import android.content.Context;

// Stand-in for play-services-location's LocationServices (see FusedLocationProviderClient).
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
