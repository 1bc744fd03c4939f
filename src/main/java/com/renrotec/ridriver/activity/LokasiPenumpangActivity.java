/*
 * Shows the signed-in driver's profile and position on a map, together with markers for stored
 * user locations. Once the map is ready, a snapshot listener on the driver document keyed by uid
 * fills the profile views. When that document holds both coordinates, the listener redraws the map
 * with a marker and a 500 meter circle at that point. It then makes a one-time read of the users
 * collection and adds one marker per document with usable coordinates. The progress dialog opened
 * with the listener is dismissed after that read returns documents, and the listener is removed in
 * onDestroy.
 */
package com.renrotec.ridriver.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.annotation.Nullable;

public class LokasiPenumpangActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    CircleImageView driverImg;
    TextView driverNama, driverPlat, driverKendaraan, driverJurusan;

    /**
     * current_lat and current_lng hold the latest driver position; user_lat and user_lng are
     * overwritten for each user document in turn.
     */
    double current_lat, current_lng, user_lat, user_lng;

    /**
     * Shown when loading starts and dismissed in code only from the users read in getUserLoc.
     */
    AlertDialog alertDialog;
    ListenerRegistration listenerRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi_penumpang);

        // Set komponen
        initComp();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Loading starts from onMapReady, so mMap is set before any listener callback uses it.
        mapFragment.getMapAsync(this);
    }

    private void initComp() {
        // Set komponen
        driverImg       = findViewById(R.id.locUserImg);
        driverNama      = findViewById(R.id.locUserName);
        driverPlat      = findViewById(R.id.locPlat);
        driverKendaraan = findViewById(R.id.locKendaraan);
        driverJurusan   = findViewById(R.id.locJurusan);
    }


    /**
     * Called when the map is ready to be used; loads the driver's data and location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // dapatkan data Lokasi Driver
        getDriverInfo();
    }

    /**
     * Shows the loading dialog, then registers the driver-document listener that drives every map
     * redraw.
     */
    private void getDriverInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_custom, null);

        // Cancelable, so the user can close it by hand; code dismisses it only when the users read
        // returns at least one document.
        builder.setCancelable(true);
        builder.setView(dialog_view);

        alertDialog = builder.create();
        alertDialog.show();
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // This listener re-runs on every change to the driver document, and each run redraws the
        // map from scratch. It is removed when the screen is destroyed.
        listenerRegistration = firestore.collection("driver").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot comes with an error, and a missing document has no data;
                        // both leave the views and map unchanged.
                        if (snapshot != null && snapshot.exists()){
                            //image
                            if (snapshot.getString("imageurl") != null && !snapshot.getString("imageurl").equals("")){
                                Picasso.get().load(snapshot.getString("imageurl"))
                                        .fit().into(driverImg);
                            } else {
                                driverImg.setImageResource(R.mipmap.ic_launcher_round);
                            }
                            // Nama user
                            driverNama.setText(snapshot.getString("nama"));
                            // No polisi
                            driverPlat.setText(snapshot.getString("noPolisi"));
                            // Kendaraan
                            driverKendaraan.setText(snapshot.getString("kendaraan"));
                            // Jurusan
                            driverJurusan.setText(snapshot.getString("jurusan"));

                            // The map waits until the driver document has a place.
                            if (snapshot.getDouble("latitude") != null && snapshot.getDouble("longitude") != null) {
                                //latitude
                                current_lat = snapshot.getDouble("latitude");
                                //longitude
                                current_lng = snapshot.getDouble("longitude");

                                getUserLoc(current_lat, current_lng);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if the map never became ready; removing the listener stops redraws on a
        // destroyed screen.
        if (listenerRegistration != null) listenerRegistration.remove();
    }

    /**
     * Clears every marker and circle first, so each driver update redraws the map instead of
     * stacking markers. The driver point gets a custom marker, a translucent circle with a 500
     * meter radius, and a camera animation to zoom 16. The users collection is then read once, not
     * listened to, so user markers refresh only on the next driver update.
     */
    private void getUserLoc(double lat, double lng) {
        mMap.clear();

        LatLng current_loc = new LatLng(lat, lng);

        CircleOptions options = new CircleOptions()
                .center(current_loc)
                .radius(500)
                .strokeWidth(0f)
                .fillColor(Color.parseColor("#500084d3"));
        // Get user Loc
        mMap.addMarker(new MarkerOptions().position(current_loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.user)).title("Lokasi Anda"));
        mMap.addCircle(options);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current_loc, 16f));

        // Get Markernya juga
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("users").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // An empty result skips the loop and also leaves the dialog shown.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    for (DocumentSnapshot ds : queryDocumentSnapshots) {
                        // getDouble returns a boxed Double, so a document missing either
                        // coordinate throws on unboxing; that document is logged and skipped, and
                        // the loop moves on.
                        try {
                            user_lat = ds.getDouble("latitude");
                            user_lng = ds.getDouble("longitude");
                            Log.d("Penumpang", ds.getString("nama") + String.valueOf(user_lat + " | " + String.valueOf(user_lng)));
                            showUser(user_lat, user_lng);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Reached after every document, including skipped ones, has been handled.
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds an untitled default marker for one user position; the next driver update clears it with
     * the rest of the map.
     */
    private void showUser(double lat, double lng) {
        LatLng lokasiUser = new LatLng(lat, lng);
        // add users marker
        mMap.addMarker(new MarkerOptions().position(lokasiUser));
        Log.d("LocP", "showUser: "+lokasiUser);
    }
}
