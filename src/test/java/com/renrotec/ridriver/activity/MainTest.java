/*
 * Robolectric tests of the main screen: the news and ad feeds, the buttons that open the other
 * screens, and the background location job. Firestore is seeded before login so the feeds already
 * have data when MainActivity appears. The last test checks the pending job with id 123, checks
 * that boot broadcasts bring that job back only once, and checks that running
 * LocationUpdateJobService writes the last known GPS fix into the driver document.
 */
package com.renrotec.ridriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;
import com.renrotec.ridriver.service.LocationUpdateJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends TestSupport {

    /**
     * Adds an ad to the iklan collection with the given title, price text, condition and
     * coordinates. The address is always Jakarta.
     */
    private static void addIklan(String judul, String harga, String kondisi, double lat, double lng) {
        Map<String, Object> iklan = new HashMap<>();
        iklan.put("judul", judul);
        iklan.put("harga", harga);
        iklan.put("kondisi", kondisi);
        iklan.put("alamat", "Jakarta");
        iklan.put("lat", lat);
        iklan.put("lng", lng);
        FirebaseFirestore.getInstance().collection("iklan").add(iklan);
    }

    @Test
    public void feedsShowNewsNewestFirstAndAdsNearestFirst() {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        long now = System.currentTimeMillis();
        // The two news items are 3 hours old and 10 seconds old. The feed should therefore list
        // Promo first and label the times "Baru saja" and "3 jam lalu".
        for (Object[] news : new Object[][]{{"Jalan ditutup", now - 3 * 3600000L}, {"Promo", now - 10000L}}) {
            Map<String, Object> item = new HashMap<>();
            item.put("judul", news[0]);
            item.put("detail", "isi");
            item.put("publisher", "Sari");
            item.put("date", new Date((Long) news[1]));
            FirebaseFirestore.getInstance().collection("news").add(item);
        }
        // Seen from the driver at -6.2, 106.8, Helm and Jaket are 0.02 degrees of latitude away
        // and Motor is 0.09, so Motor must be listed last.
        addIklan("Motor", "15000000", "Bekas", -6.29, 106.8);
        addIklan("Helm", "150000", "Baru", -6.22, 106.8);
        addIklan("Jaket", "90000", "Baru", -6.22, 106.8);

        MainActivity main = login(EMAIL);
        assertEquals("[Promo, Jalan ditutup]", shown(main, R.id.main_listNews, R.id.beritaJudul).toString());
        assertEquals("[Baru saja, 3 jam lalu]", shown(main, R.id.main_listNews, R.id.beritaWaktu).toString());

        main.findViewById(R.id.main_btnIklan).performClick();
        idle();
        List<String> judul = shown(main, R.id.iklan_list, R.id.iklan_judul);
        // Motor is removed from index 2 first. Helm and Jaket are equally far away, so only their
        // set is compared, not their order.
        assertEquals("Motor", judul.remove(2));
        assertEquals(new HashSet<>(Arrays.asList("Helm", "Jaket")), new HashSet<>(judul));
        assertEquals("[Baru, Baru, Bekas]", shown(main, R.id.iklan_list, R.id.iklan_kondisi).toString());
        // The price 15000000 must show as rupiah, with dots between thousands and a comma before
        // two decimals. The pattern accepts the text with or without a space after Rp.
        assertTrue(shown(main, R.id.iklan_list, R.id.iklan_harga).get(2).matches("Rp\\s?15\\.000\\.000,00"));
    }

    @Test
    public void mainOpensEveryScreen() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        MainActivity main = login(EMAIL);
        // Each row pairs a main-screen button id with the activity class that its click must
        // start.
        Object[][] screens = {
                {R.id.main_beritaSaya, BeritaSayaActivity.class}, {R.id.main_iklanSaya, IklanSayaActivity.class},
                {R.id.main_chat, ListChatActivity.class}, {R.id.main_cariTeman, CariPertemananActivity.class},
                {R.id.main_lokasiPenumpang, LokasiPenumpangActivity.class},
                {R.id.main_atribut, PemesananAtributActivity.class},
        };
        for (Object[] screen : screens) {
            main.findViewById((Integer) screen[0]).performClick();
            Activity opened = startNext(main);
            assertEquals(screen[1], opened.getClass());
            // Only IklanSayaActivity is checked for extras: the logged-in driver's name, phone
            // number and email.
            if (screen[1] == IklanSayaActivity.class) {
                assertEquals("Budi", opened.getIntent().getStringExtra("nama"));
                assertEquals("+6281234567890", opened.getIntent().getStringExtra("telp"));
                assertEquals(EMAIL, opened.getIntent().getStringExtra("email"));
            }
        }
    }

    @Test
    public void locationJobIsScheduledAndWritesTheDriversPlace() {
        FirebaseUser driver = addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        // Logging in must request fine and then coarse location permission, in that order.
        String[] asked = shadowOf(login(EMAIL)).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job with id 123 must already be pending after login, and it must target
        // LocationUpdateJobService.
        JobInfo job = scheduler.getPendingJob(123);
        assertEquals(LocationUpdateJobService.class.getName(), job.getService().getClassName());

        // With every job cancelled, two boot broadcasts must leave exactly one pending job, with
        // id 123, so a repeated boot does not add a second job.
        scheduler.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(123, scheduler.getAllPendingJobs().get(0).getId());
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // The location permission and a last known GPS fix at -6.175, 106.827 are in place before
        // the job runs. The job is started directly with null parameters.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.175);
        location.setLongitude(106.827);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Robolectric.buildService(LocationUpdateJobService.class).create().get().onStartJob(null);
        idle();

        // The one-element array carries the snapshot out of the listener. The idle call lets the
        // read complete before the coordinates are compared within 1e-9.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("driver").document(driver.getUid()).get()
                .addOnSuccessListener(d -> doc[0] = d);
        idle();
        assertEquals(-6.175, doc[0].getDouble("latitude"), 1e-9);
        assertEquals(106.827, doc[0].getDouble("longitude"), 1e-9);
    }
}
