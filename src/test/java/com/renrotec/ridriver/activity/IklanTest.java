/*
 * Covers the ads feature. Tests create an ad with a picked picture and a place from
 * CariAlamatActivity, then edit and delete it from IklanSayaActivity. They also check the ad
 * detail and its contact actions, the refusal of incomplete forms, and searching the main screen's
 * feed. Ads are documents in the iklan collection, built either through TambahIklanActivity or
 * written directly by addAd. Screens are chained by starting the intent each one fired and by
 * passing results back with receiveResult, so the call order in openTambah, openCari and pilih
 * follows the order Android would use. Addresses in the place picker appear asynchronously, which
 * is why waitText polls for them.
 */
package com.renrotec.ridriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;
import com.renrotec.ridriver.stubs.MapsWebServer;
import com.renrotec.ridriver.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IklanTest extends TestSupport {

    @Before
    public void mapsServer() {
        // Points the maps API setting at MapsWebServer before any activity reads it.
        SharedPref.saveSharedSetting(RuntimeEnvironment.getApplication(), "mapsApiUrl", MapsWebServer.start());
    }

    @Test
    public void addEditAndDeleteMyAd() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        MainActivity main = login(EMAIL);
        IklanSayaActivity saya = openIklanSaya(main);
        TambahIklanActivity tambah = openTambah(saya, "Helm Bogo", "150000");
        CariAlamatActivity cari = openCari(tambah);
        // A map tap picks a point; waitText then polls until the address for that point shows.
        map(cari).performMapClickForTests(new LatLng(-6.25, 106.85));
        waitText(cari, "Jl. Titik -6.25000, 106.85000");
        // Confirms the place and hands the picker's result back to the add screen.
        pilih(tambah, cari);
        tambah.findViewById(R.id.tiklan_simpan).performClick();
        idle();

        DocumentSnapshot doc = iklan().get(0);
        // The saved ad keeps a lower-case copy of the title in search, plus the picked place's
        // coordinates and address.
        assertEquals("helm bogo", doc.getString("search"));
        assertEquals(-6.25, doc.getDouble("lat"), 1e-9);
        assertEquals("Jl. Titik -6.25000, 106.85000", doc.getString("alamat"));
        main.findViewById(R.id.main_btnIklan).performClick();
        idle();
        // Pressing main_btnIklan shows the feed; both my ads and the feed format the price 150000
        // as Rp150.000,00.
        assertEquals(Arrays.asList("Rp150.000,00", "Rp150.000,00"), prices(saya, main));

        // Edit: a new price and a place from the place search; the picture stays.
        laidOut(saya, R.id.list_iklanSaya).getChildAt(0).findViewById(R.id.edit_iklanSaya).performClick();
        TambahIklanActivity edit = startNext(saya);
        type(edit, R.id.tiklan_harga, "2500000000");
        cari = openCari(edit);
        cari.findViewById(R.id.ed_Alamat).performClick();
        // Tapping the address field fires the autocomplete intent; the test answers it with a
        // Place result whose address replaces the tapped one.
        shadowOf(cari).receiveResult(shadowOf(cari).getNextStartedActivity(), Activity.RESULT_OK,
                Autocomplete.resultIntentForTests(new Place("Monas", "Gambir, Jakarta Pusat", new LatLng(-6.17, 106.82))));
        pilih(edit, cari);
        edit.findViewById(R.id.tiklan_simpan).performClick();
        idle();
        // Editing rewrites the same document: still one ad, the same imageurl and the new address.
        assertEquals(1, iklan().size());
        assertEquals(doc.getString("imageurl"), iklan().get(0).getString("imageurl"));
        assertEquals("Gambir, Jakarta Pusat", iklan().get(0).getString("alamat"));
        String harga = "Rp2.500.000.000,00";
        assertEquals(Arrays.asList(harga, harga), prices(saya, main));
        laidOut(main, R.id.iklan_list).getChildAt(0).performClick();
        // The detail opened from the feed shows the edited price.
        assertEquals(harga, text(startNext(main).getWindow().getDecorView(), R.id.diklan_harga));

        laidOut(saya, R.id.list_iklanSaya).getChildAt(0).findViewById(R.id.hapus_iklanSaya).performClick();
        // Deleting asks for confirmation; the positive button removes the document, and both lists
        // then empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(iklan().isEmpty());
        assertTrue(prices(saya, main).isEmpty());
    }

    @Test
    public void adDetailContactsTheSellerAndShowsThePlace() throws Exception {
        String uid = addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8).getUid();
        // The seller is the signed-in driver, so the contact actions go to that driver's number.
        addAd(uid, "Helm Bogo", -6.3, 106.9);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_btnIklan).performClick();
        idle();
        laidOut(main, R.id.iklan_list).getChildAt(0).performClick();
        DetailIklanActivity detail = startNext(main);
        assertEquals("Rp150.000,00", ((TextView) detail.findViewById(R.id.diklan_harga)).getText().toString());

        detail.findViewById(R.id.diklan_call).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        // Dial uses a tel-style URI whose scheme-specific part is the number with its plus sign.
        assertEquals("+6281234567890", next.getData().getSchemeSpecificPart());
        detail.findViewById(R.id.diklan_sms).performClick();
        assertEquals("smsto:+6281234567890", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.diklan_wa).performClick();
        // The third contact button puts the number, without its plus sign, into a jid extra.
        assertEquals("6281234567890@s.whatsapp.net", shadowOf(detail).getNextStartedActivity().getStringExtra("jid"));
        detail.findViewById(R.id.diklan_penjual).performClick();
        // The seller-place button opens a map with a marker and the camera on the ad's lat/lng.
        GoogleMap map = map(startNext(detail));
        assertEquals(new LatLng(-6.3, 106.9), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-6.3, 106.9), map.getCameraTarget());

        IklanSayaActivity saya = openIklanSaya(main);
        laidOut(saya, R.id.list_iklanSaya).getChildAt(0).performClick();
        // Opened from my ads, the detail hides its menu view.
        assertEquals(View.GONE, startNext(saya).findViewById(R.id.menu).getVisibility());

        // The last ad deleted elsewhere leaves my ads empty.
        FirebaseFirestore.getInstance().collection("iklan").document(iklan().get(0).getId()).delete();
        idle();
        assertTrue(prices(saya, main).isEmpty());
    }

    @Test
    public void badAdsAreRefusedAndNothingIsSaved() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        TambahIklanActivity tambah = openTambah(openIklanSaya(login(EMAIL)), "Helm Bogo", "150000");
        tambah.findViewById(R.id.tiklan_simpan).performClick();
        assertEquals("Pilih lokasi terlebih dahulu !!!", ShadowToast.getTextOfLatestToast());
        CariAlamatActivity back = openCari(tambah);
        Toolbar toolbar = back.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is an ImageButton child; pressing it finishes the
            // picker.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(back.isFinishing());
        // A place is picked now, so the remaining refusals come only from the title and price
        // checks.
        pilih(tambah, openCari(tambah));
        // Each case holds a title, a price and the expected toast.
        String[][] cases = {{"", "150000", "Harap lengkapi data terlebih dahulu !!!"}, {"Helm", "12a", "Harga tidak valid !!!"}};
        for (String[] c : cases) {
            type(tambah, R.id.tiklan_judul, c[0]);
            type(tambah, R.id.tiklan_harga, c[1]);
            tambah.findViewById(R.id.tiklan_simpan).performClick();
            idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(iklan().isEmpty());
        // A refused save leaves the form open.
        assertFalse(tambah.isFinishing());
    }

    @Test
    public void feedSearchByTitleAndAll() throws Exception {
        String uid = addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8).getUid();
        // Three ads at different latitudes; the feed is expected to list them in this order.
        addAd(uid, "Helm Bogo", -6.21, 106.8);
        addAd(uid, "Jaket Kulit", -6.25, 106.8);
        addAd(uid, "Rompi", -6.28, 106.8);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_btnIklan).performClick();
        idle();
        List<String> all = Arrays.asList("Helm Bogo", "Jaket Kulit", "Rompi");
        View allBtn = main.findViewById(R.id.iklan_btnAll);
        TextView kosong = main.findViewById(R.id.iklan_empty);
        Supplier<List<String>> titles = () -> shown(main, R.id.iklan_list, R.id.iklan_judul);

        // An empty search only toasts and keeps all ads shown.
        search(main, "");
        assertEquals("Tulis judul iklan yang ingin anda cari", ShadowToast.getTextOfLatestToast());
        assertEquals(all, titles.get());
        // Searching by the full title narrows the feed to one ad and shows iklan_btnAll.
        search(main, "Helm Bogo");
        assertEquals(Arrays.asList("Helm Bogo"), titles.get());
        assertEquals(View.VISIBLE, allBtn.getVisibility());
        // A title with no match empties the list and shows iklan_empty with its message.
        search(main, "sepeda");
        assertEquals("Iklan tidak ditemukan", kosong.getText().toString());
        assertEquals(View.VISIBLE, kosong.getVisibility());
        assertTrue(titles.get().isEmpty());
        // iklan_btnAll brings every ad back and hides itself.
        allBtn.performClick();
        idle();
        assertEquals(all, titles.get());
        assertEquals(View.GONE, allBtn.getVisibility());
    }

    private static IklanSayaActivity openIklanSaya(MainActivity main) throws Exception {
        // Opens my ads from the main screen and starts the activity it fired.
        main.findViewById(R.id.main_iklanSaya).performClick();
        return startNext(main);
    }

    /** The add screen with its form filled and a picture picked, but no place yet. */
    private static TambahIklanActivity openTambah(IklanSayaActivity saya, String judul, String harga) throws Exception {
        saya.findViewById(R.id.tambah_iklanSaya).performClick();
        TambahIklanActivity tambah = startNext(saya);
        type(tambah, R.id.tiklan_judul, judul);
        type(tambah, R.id.tiklan_harga, harga);
        type(tambah, R.id.tiklan_deskripsi, "Mulus, jarang dipakai");
        // Writes a small temp file whose file: Uri is returned as the picked image.
        File gambar = Files.write(File.createTempFile("helm", ".jpg").toPath(), new byte[]{1, 2, 3}).toFile();
        tambah.findViewById(R.id.tiklan_img).performClick();
        Intent pick = shadowOf(tambah).getNextStartedActivity();
        // The picture button must fire ACTION_GET_CONTENT; receiveResult then delivers the file's
        // Uri back as RESULT_OK.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(tambah).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gambar)));
        return tambah;
    }

    /** Opens the place picker, which first shows the address of the driver's own place. */
    private static CariAlamatActivity openCari(TambahIklanActivity tambah) throws Exception {
        tambah.findViewById(R.id.tiklan_lokasi).performClick();
        CariAlamatActivity cari = startNext(tambah);
        // The driver's place (-6.2, 106.8) is the starting point, so the picker counts as ready
        // once that address shows.
        waitText(cari, "Jl. Titik -6.20000, 106.80000");
        return cari;
    }

    private static void pilih(TambahIklanActivity tambah, CariAlamatActivity cari) {
        cari.findViewById(R.id.cariAlamat_btn).performClick();
        // receiveResult finds the request by the intent that started the picker, which is why
        // cari.getIntent() is passed with the picker's result code and data.
        shadowOf(tambah).receiveResult(cari.getIntent(), shadowOf(cari).getResultCode(), shadowOf(cari).getResultIntent());
    }

    private static void waitText(CariAlamatActivity cari, String text) throws InterruptedException {
        TextView alamat = cari.findViewById(R.id.ed_Alamat);
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling every time; the final
        // assertEquals reports the last text if it never matches.
        for (int i = 0; i < 500 && !alamat.getText().toString().equals(text); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, alamat.getText().toString());
    }

    private static GoogleMap map(AppCompatActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static void search(MainActivity main, String text) {
        // Types the query, presses search and idles so the results are bound.
        type(main, R.id.iklan_search, text);
        main.findViewById(R.id.iklan_cariBtn).performClick();
        idle();
    }

    /** The prices shown in my ads, then in the main screen's ads feed. */
    private static List<String> prices(Activity saya, Activity main) {
        List<String> prices = shown(saya, R.id.list_iklanSaya, R.id.iklan_harga);
        // shown returns a new ArrayList, so the feed's prices can be appended to it.
        prices.addAll(shown(main, R.id.iklan_list, R.id.iklan_harga));
        return prices;
    }

    private static List<DocumentSnapshot> iklan() {
        // getResult throws IllegalStateException if the get task has not completed.
        return FirebaseFirestore.getInstance().collection("iklan").get().getResult().getDocuments();
    }

    /** An ad of the signed-in driver with the fields the lists and the detail read. */
    private static void addAd(String uid, String judul, double lat, double lng) {
        // search holds the lower-cased title, matching what the add screen writes in the first
        // test; harga is a String, as typed in the form.
        Object[] fields = {"judul", judul, "search", judul.toLowerCase(), "harga", "150000", "kondisi", "Bekas", "lat", lat,
                "lng", lng, "nomor", "+6281234567890", "id_penjual", uid, "timestamp", 1L};
        Map<String, Object> ad = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            ad.put((String) fields[i], fields[i + 1]);
        }
        // document() with no id makes a fresh id, so each call adds a separate ad.
        FirebaseFirestore.getInstance().collection("iklan").document().set(ad);
    }
}
