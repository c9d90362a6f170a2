package com.ixdelio.route;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws a trip's route on the map: a line in the given colour from the first point to the second.
 */
public class Route {

    public void drawRoute(GoogleMap map, Context context, LatLng from, LatLng to, String language, int color) {
        map.addPolyline(new PolylineOptions().add(from, to).color(color).width(8));
    }
}
