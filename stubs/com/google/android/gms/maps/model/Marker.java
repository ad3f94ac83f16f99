// Stand-in for Google Maps' Marker: id, position, title and icon from its options, plus drag and info-window state.
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean draggable;
    private boolean infoWindowShown;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The library's Marker has setIcon but no getIcon, so only this stub lets the icon be read
     * back.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
