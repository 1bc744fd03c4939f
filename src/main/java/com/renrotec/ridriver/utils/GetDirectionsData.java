/*
 * Runs as an AsyncTask: doInBackground keeps the map and downloads the URL text, then
 * onPostExecute on the main thread parses it and adds one polyline to that map.
 */
package com.renrotec.ridriver.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions answer for {GoogleMap, URL, LatLng} and draws the route's steps on that map
 * as one line. An answer that cannot be read draws nothing.
 */
public class GetDirectionsData extends AsyncTask<Object, String, String> {
    GoogleMap mMap;

    @Override
    protected String doInBackground(Object... objects) {
        mMap = (GoogleMap) objects[0];
        try {
            // A failed download returns null, which makes the parsing below throw and be caught,
            // so nothing is drawn.
            return new DownloadUrl().readUrl((String) objects[1]);
        } catch (Exception e) {
            Log.d("GetDirectionsData", "Respone Gagal");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            JSONArray steps = new JSONObject(s).getJSONArray("routes").getJSONObject(0)
                    .getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
            PolylineOptions options = new PolylineOptions();
            // One point per step start plus the last step's end, e.g. three steps give four
            // points; only the first route and its first leg are used.
            for (int i = 0; i < steps.length(); i++) {
                options.add(lokasi(steps.getJSONObject(i).getJSONObject("start_location")));
            }
            // With an empty steps array the index is -1, which throws and is caught, so no line is
            // added.
            options.add(lokasi(steps.getJSONObject(steps.length() - 1).getJSONObject("end_location")));
            mMap.addPolyline(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLng lokasi(JSONObject o) throws JSONException {
        return new LatLng(o.getDouble("lat"), o.getDouble("lng"));
    }
}
