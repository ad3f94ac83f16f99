/*
 * Lets the user pick a location by dragging one red marker on a map and returns it to the caller.
 * initilizeMap places the marker at the "Latitude"/"Longitude" extras, or at fixed default
 * coordinates when they are absent or unparsable. Each drag end stores the dragged marker, and the
 * Choose button returns its position with RESULT_OK in the "location" extra.
 */
package com.fenrotix.chaxter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActChooseLocation extends FragmentActivity implements GoogleMap.OnMarkerDragListener {
    private GoogleMap googleMap;
    private ImageView ivBack;
    private Marker marker;
    private Button btnChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_choose_location_map);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnChoose = (Button) findViewById(R.id.btnChoose);

        initilizeMap();
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The position is sent as "latitude|longitude", for example 39.5 and -101.2 become
                // "39.5|-101.2", which the caller must split on the pipe.
                intent.putExtra("location", marker.getPosition().latitude + "|" + marker.getPosition().longitude);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * function to load map. If map is not created it will create it for you
     */
    private void initilizeMap() {
        // The null check keeps a repeated call from adding a second marker.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // getMap can return null when the map is not ready, so setup stops after the toast and
            // no marker is made.
            if (googleMap == null) {
                Toast.makeText(this, "Unable to generate map, please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            MarkerOptions markerOption=null;
            // No extras uses the default coordinates; extras that fail to parse reach the catch
            // and fall back to the same default.
            if (getIntent().getExtras() == null) {

                markerOption = new MarkerOptions().position(new LatLng(39.013762, -101.377890))
                        .title("Event Loaction");

            } else {
                try {
                    // A missing key falls back to the default value as a string, which then parses
                    // normally.
                    double Latitude = Double.parseDouble(getIntent().getExtras().getString("Latitude", "39.013762"));
                    double Longitude = Double.parseDouble(getIntent().getExtras().getString("Longitude", "-101.377890"));
                    markerOption = new MarkerOptions().position(new LatLng(Latitude, Longitude))
                            .title("Event Loaction");

                } catch (Exception e) {
                    e.printStackTrace();
                    markerOption = new MarkerOptions().position(new LatLng(39.013762, -101.377890))
                            .title("Event Loaction");
                }
            }
            markerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            marker = googleMap.addMarker(markerOption);
            // Dragging must be enabled per marker for the drag listener registered next to receive
            // events.
            marker.setDraggable(true);
            googleMap.setOnMarkerDragListener(this);
            // The camera moves to the default coordinates at zoom 12, not to the marker's
            // position.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(39.013762, -101.377890)).zoom(12)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onMarkerDrag(Marker draggedMarker) {

    }

    @Override
    public void onMarkerDragEnd(Marker draggedMarker) {
        LatLng dragPosition = draggedMarker.getPosition();
        double dragLat = dragPosition.latitude;
        double dragLong = dragPosition.longitude;
        Log.i("latitude", dragLat + "   longitude " + dragLong);
        // Keeping the dragged marker lets the Choose button read its final position.
        marker = draggedMarker;

    }

    @Override
    public void onMarkerDragStart(Marker draggedMarker) {

    }
}
