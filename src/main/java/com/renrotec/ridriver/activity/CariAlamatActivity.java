/*
 * Lets the user pick a location and returns it to the calling screen. It starts from the latitude
 * and longitude extras, marks that point on the map and reverse-geocodes it over HTTP. Tapping the
 * map moves the point and geocodes again. Tapping the address field opens Places autocomplete,
 * which sets the point and address straight from the chosen place. All three paths write the
 * shared current_lat, current_lng and alamat fields, and the pick button sends back whatever they
 * hold last.
 */
package com.renrotec.ridriver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.utils.DownloadUrl;
import com.renrotec.ridriver.utils.SharedPref;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CariAlamatActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener {

    private static int REQUEST_CODE = 999;

    TextView tLat, tLng, tAlamat;
    Place place;
    Button btn_pilih;

    String alamat;
    double current_lat;
    double current_lng;

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places must be initialized before the autocomplete intent is built in
        // showPlaceAutoComplete.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        setContentView(R.layout.activity_cari_alamat);
        initComp();

        try {
            // getDoubleExtra falls back to 0 when an extra is absent, so a caller that passes
            // nothing gets a map centred on 0,0.
            current_lat = getIntent().getDoubleExtra("latitude",0);
            current_lng = getIntent().getDoubleExtra("longitude",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; mMap stays null until then.
        mapFragment.getMapAsync(CariAlamatActivity.this);
    }

    private void initComp() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cari Alamat");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tLat = findViewById(R.id.edAlamat_lat);
        tLng = findViewById(R.id.edAlamat_lng);
        tAlamat = findViewById(R.id.ed_Alamat);
        btn_pilih = findViewById(R.id.cariAlamat_btn);

        tAlamat.setOnClickListener(this);
        btn_pilih.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng myLocation = new LatLng(current_lat, current_lng);
        mMap.addMarker(
                new MarkerOptions()
                        .position(myLocation)
                        .title("Lokasi Anda")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user))
        );
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
        mMap.setOnMapClickListener(this);
        // The argument is the "lat,lng" query value, e.g. -6.2 and 106.8 become "-6.2,106.8" in
        // the geocode URL.
        new GetAddress().execute(current_lat+","+current_lng);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        current_lat = latLng.latitude;
        current_lng = latLng.longitude;

        // Clearing first removes the previous marker and circle, so only the latest tapped point
        // is shown.
        mMap.clear();
        LatLng myLocation = new LatLng(current_lat, current_lng);

        CircleOptions circleOptions = new CircleOptions()
                .center(myLocation)
                .radius(100)
                .strokeWidth(0f)
                .fillColor(Color.parseColor("#500084d3"));
        mMap.addCircle(circleOptions);

        mMap.addMarker(
                new MarkerOptions()
                        .position(myLocation)
                        .title("Lokasi Anda")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user))
        );

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));

        new GetAddress().execute(current_lat+","+current_lng);

    }

    //DEFINE THE PLACE AUTOCOMPLETE FUNCTION
    private void showPlaceAutoComplete(int REQUEST) {
        // The code is kept in the static REQUEST_CODE, which onActivityResult compares against.
        this.REQUEST_CODE = REQUEST;
        //SHOW LOCATION FORM

        List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS ,Place.Field.NAME, Place.Field.LAT_LNG);
        // setCountry("ID") restricts autocomplete suggestions to that country code.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry("ID").build(this);
        startActivityForResult(intent, REQUEST_CODE);

    }

    /**
     * Sends the latest point and address; alamat is still null if neither a geocode nor an
     * autocomplete pick has set it.
     */
    private void returnIntent(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Lat", current_lat);
        returnIntent.putExtra("Lng", current_lng);
        returnIntent.putExtra("Alamat", alamat);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed autocomplete leaves the map and fields unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mMap.clear();
            place = Autocomplete.getPlaceFromIntent(data);
            Log.d("autoCompletePlace Data", place.toString());
            current_lat = place.getLatLng().latitude;
            current_lng = place.getLatLng().longitude;
            // This path takes the address from the place itself and runs no reverse geocode.
            alamat = place.getAddress();
            tAlamat.setText(alamat);
            tLat.setText(String.valueOf(current_lat));
            tLng.setText(String.valueOf(current_lng));
            LatLng myLocation = new LatLng(current_lat, current_lng);
            // Unlike the map paths, this marker uses the default icon and no circle is drawn.
            mMap.addMarker(new MarkerOptions().position(myLocation).title("Lokasi Anda"));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
        }
    }

    @Override
    public void onClick(View v) {
        // Views other than these two are ignored.
        switch (v.getId()) {
            case R.id.cariAlamat_btn:
                returnIntent();
                break;
            case R.id.ed_Alamat:
                showPlaceAutoComplete(REQUEST_CODE);
                break;
        }
    }

    private class GetAddress extends AsyncTask<String, Void, String> {

        /**
         * A new task, and so a new dialog, is created for each lookup, since an AsyncTask instance
         * can execute only once.
         */
        ProgressDialog dialog = new ProgressDialog(CariAlamatActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Tunggu Sebentar...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response;
            try {
                Log.d("GetAddress", "Memulai");
                String lokasi = strings[0];
                // The base URL comes from shared preferences, falling back to the public Maps API
                // root, and "geocode/json" is appended. Any exception here yields null, which
                // onPostExecute treats as a failed download.
                response = new DownloadUrl().readUrl(SharedPref.readSharedSetting(CariAlamatActivity.this, "mapsApiUrl", "https://maps.googleapis.com/maps/api/") + "geocode/json?latlng="+lokasi+"&key="+getString(R.string.google_api_key));
                Log.d("GetAddress", response );
                return response;
            } catch (Exception e) {
                Log.d("GetAddress", "Respone Gagal");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Download failed: close the progress dialog and keep the current address
            if (s == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray results = (JSONArray) jsonObject.get("results");
                // Only the first result is used; an empty array makes getJSONObject(0) throw
                // JSONException.
                JSONObject hasil = results.getJSONObject(0);
                alamat = hasil.getString("formatted_address");

                tAlamat.setText(alamat);
                // The coordinate fields are refreshed only after a successful lookup, together
                // with the address.
                tLat.setText(String.valueOf(current_lat));
                tLng.setText(String.valueOf(current_lng));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                // No address for this point (e.g. an empty results array): keep the current address.
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
