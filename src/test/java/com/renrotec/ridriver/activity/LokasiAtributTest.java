/*
 * Robolectric tests of the passenger-location map and the attribute catalogue, both opened from
 * MainActivity. The first test writes driver vehicle fields and three passenger documents to
 * Firestore, opens the location screen, and takes the GoogleMap back through getMapAsync to check
 * the labels, the markers and the circle around the driver. It then opens a second location
 * screen, destroys it, moves the driver, and replaces the driver document with one that has no
 * coordinates. The second test walks two ViewPagers page by page and compares each page's image
 * resource.
 */
package com.renrotec.ridriver.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LokasiAtributTest extends TestSupport {

    @Test
    public void passengersAroundTheDriverOnTheMap() throws Exception {
        FirebaseUser user = addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> profil = new HashMap<>();
        profil.put("noPolisi", "B 1234 XY");
        profil.put("kendaraan", "Angkot");
        profil.put("jurusan", "Blok M - Kota");
        // The update adds plate, vehicle and route fields to the driver document keyed by the
        // user's uid. The location screen's labels are read from these fields.
        db.collection("driver").document(user.getUid()).update(profil);
        db.collection("users").document("u1").set(penumpang("Ani", -6.201, 106.801));
        db.collection("users").document("u2").set(penumpang("Citra", -6.199, 106.799));
        // Dodi has no coordinates, so the map should hold only three markers: the driver, Ani and
        // Citra.
        db.collection("users").document("u3").set(penumpang("Dodi", null, null));

        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_lokasiPenumpang).performClick();
        LokasiPenumpangActivity lokasi = startNext(main);

        assertEquals("Budi", text(lokasi, R.id.locUserName));
        assertEquals("B 1234 XY", text(lokasi, R.id.locPlat));
        assertEquals("Angkot", text(lokasi, R.id.locKendaraan));
        assertEquals("Blok M - Kota", text(lokasi, R.id.locJurusan));

        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand the map back. The idle call is needed before map[0] is read.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) lokasi.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        LatLng driver = new LatLng(-6.2, 106.8);
        assertEquals(3, map[0].getMarkers().size());
        // Marker 0 and the 500 metre circle are centred on the driver at -6.2, 106.8. Markers 1
        // and 2 are expected in the order u1, u2.
        assertEquals(driver, map[0].getMarkers().get(0).getPosition());
        assertEquals(driver, map[0].getCircles().get(0).getCenter());
        assertEquals(500, map[0].getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(-6.201, 106.801), map[0].getMarkers().get(1).getPosition());
        assertEquals(new LatLng(-6.199, 106.799), map[0].getMarkers().get(2).getPosition());

        // A closed screen no longer follows the driver; a driver document without a place shows no crash.
        ActivityController<LokasiPenumpangActivity> closed = Robolectric.buildActivity(LokasiPenumpangActivity.class).setup();
        idle();
        ((SupportMapFragment) closed.get().getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        // Once this second screen is destroyed, moving the driver to latitude -6.3 must leave the
        // marker at -6.2. That shows the destroyed screen stopped following the document.
        closed.pause().stop().destroy();
        db.collection("driver").document(user.getUid()).update("latitude", -6.3);
        idle();
        assertEquals(driver, map[0].getMarkers().get(0).getPosition());
        // The set call replaces the whole driver document with only a name, dropping the
        // coordinates. The first screen, still open, must keep showing the name.
        db.collection("driver").document(user.getUid()).set(Collections.singletonMap("nama", "Budi"));
        idle();
        assertEquals("Budi", text(lokasi, R.id.locUserName));
    }

    @Test
    public void jacketsVestsAndHelmetsPageByPage() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_atribut).performClick();
        PemesananAtributActivity atribut = startNext(main);

        assertPages(atribut.findViewById(R.id.horizontal_jaket), R.drawable.jaket_satu, R.drawable.jaket_dua,
                R.drawable.jaket_tiga, R.drawable.rompi_satu, R.drawable.rompi_dua);
        assertPages(atribut.findViewById(R.id.horizontal_helm), R.drawable.helm_satu, R.drawable.helm_dua,
                R.drawable.helm_tiga);
    }

    /**
     * Builds a passenger document. A null lat skips both coordinates, so lng is used only when lat
     * is given.
     */
    private static Map<String, Object> penumpang(String nama, Double lat, Double lng) {
        Map<String, Object> data = new HashMap<>();
        data.put("nama", nama);
        if (lat != null) {
            data.put("latitude", lat);
            data.put("longitude", lng);
        }
        return data;
    }

    private static String text(LokasiPenumpangActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pages through the pager and checks the image of the page in view. */
    private static void assertPages(ViewPager pager, int... images) {
        // The adapter count must equal the number of expected images, so an extra or missing page
        // fails before any paging.
        assertEquals(images.length, pager.getAdapter().getCount());
        for (int i = 0; i < images.length; i++) {
            // Passing false jumps straight to the page without smooth scrolling, so a single idle
            // leaves the page in place.
            pager.setCurrentItem(i, false);
            idle();
            ImageView shown = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // The page in view is the child whose left edge equals the pager's scrollX; for
                // example, page 2 sits at 2×width when scrollX is 2×width. If no child matches,
                // shown stays null and the next line throws.
                if (page.getLeft() == pager.getScrollX()) shown = (ImageView) page;
            }
            // The getCreatedFromResId call gives the drawable resource the ImageView was loaded
            // from.
            assertEquals(images[i], shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }
}
