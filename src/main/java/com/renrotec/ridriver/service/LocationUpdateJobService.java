/*
 * Runs as a JobService: onStartJob picks the freshest cached location and pushes its latitude and
 * longitude into the driver document for the signed-in uid. With nothing to send it ends at once;
 * otherwise the write runs asynchronously and its completion listener calls jobFinished.
 */
package com.renrotec.ridriver.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheduled by ScheduleJob. Each run writes the device's last known place into the signed-in
 * driver's document, driver/{uid}, then finishes the job.
 */
public class LocationUpdateJobService extends JobService {
    private static final String TAG = "LocationUpdateJob";

    @Override
    public boolean onStartJob(final JobParameters params) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Location location = getLastLocation();
        if (user == null || location == null) {
            Log.d(TAG, "Tidak ada driver atau lokasi");
            // false tells the scheduler no work is pending, so the job counts as done and
            // jobFinished is not needed.
            return false;
        }
        Map<String, Object> lokasi = new HashMap<>();
        lokasi.put("latitude", location.getLatitude());
        lokasi.put("longitude", location.getLongitude());
        // update, unlike set, fails when the document does not exist; the listener runs on success
        // and on failure alike, so the job is finished either way, without a reschedule.
        FirebaseFirestore.getInstance().collection("driver").document(user.getUid())
                .update(lokasi)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "Lokasi diperbarui: " + task.isSuccessful());
                        jobFinished(params, false);
                    }
                });
        return true;
    }

    /**
     * The newest fix among the enabled providers, or null when there is none or no permission.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Strictly newer wins, so on a tie the earlier provider stays; e.g. a gps fix at
                // time 1000 and a network fix at 2000 yield the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Whatever was found before the throw is returned, so a missing permission usually
            // yields null.
            Log.d(TAG, "Izin lokasi belum diberikan", e);
        }
        return best;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to run the job again when the system stops it before
        // jobFinished.
        return true;
    }
}
