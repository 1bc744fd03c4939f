/*
 * Keeps the coordinates in fields during onCreate, because the map only arrives later in
 * onMapReady, which then uses them for the marker and camera. The toolbar's back arrow just
 * finishes the activity.
 */
package com.renrotec.ridriver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrotec.ridriver.R;

/**
 * Shows one place, given as the "latitude" and "longitude" extras, with a marker and the camera on it.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Lokasi");
        toolbar.setNavigationOnClickListener(v -> finish());

        // A missing extra yields 0, so without coordinates the marker lands at latitude 0,
        // longitude 0.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map fragment must be declared in activity_map under R.id.map; onMapReady runs once
        // the map has loaded.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng lokasi = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(lokasi).title("Lokasi"));
        // moveCamera jumps straight to the point at zoom 16, with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lokasi, 16));
    }
}
