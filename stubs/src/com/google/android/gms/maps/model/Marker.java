/*
 * Stand-in for Google Maps' Marker, written from the app's callers: a marker GoogleMap.addMarker
 * put on the map. remove() takes it off its map's list. The getters let tests read what is shown
 * (getIcon is the stand-in's own; the real Marker has no icon getter).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final boolean draggable;
    private final boolean visible;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.draggable = options.draggable;
        this.visible = options.visible;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Stand-in only. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
