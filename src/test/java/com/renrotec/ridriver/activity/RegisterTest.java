package com.renrotec.ridriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestSupport {
    /**
     * The form types 081234567890, while codes are looked up for HP. The saved noHp must also
     * equal HP, so the app is expected to turn the leading 0 into +62.
     */
    static final String SITI = "siti@mail.com", HP = "+6281234567890", KURANG = "Harap lengkapi data terlebih dahulu !!!";

    @Test
    public void registerFromLoginSavesDriverAndLoginWaitsForVerifiedEmail() throws Exception {
        LoginActivity login = startApp();
        login.findViewById(R.id.btn_daftar).performClick();
        PilihKendaraanActivity pilih = submit(startNext(login));
        pilih.findViewById(R.id.btn_pribadi).performClick();
        KendaraanPribadiActivity kp = startNext(pilih);
        fill(kp, new int[]{R.id.etKendaraan, R.id.etMerk, R.id.etTipe, R.id.etNoPolisi}, "Motor", "Honda", "Vario", "B 1234 XYZ");
        pick(kp, R.id.imgStnk, "stnk");
        pick(kp, R.id.imgKtp, "ktp");
        kp.findViewById(R.id.btnLanjut).performClick();
        // The private-vehicle form opens the OTP screen, where the code sent to HP is entered; the
        // next screen must be login.
        login = startNext(enterCode(startNext(kp), PhoneAuthProvider.getInstance().getSmsCodeForTests(HP)));

        DocumentSnapshot doc = driverDocs().get(0);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), doc.getId());
        // The keys and expected values alternate. The password must not be stored, and armada
        // stays null for a private vehicle.
        String[] expected = {"nama", "Siti Aminah", "gender", "Perempuan", "tanggal", "15/03/1990", "nik", "3201015503900001",
                "alamat", "Jl. Merdeka 1", "email", SITI, "noHp", HP, "kendaraan", "Motor", "merk", "Honda", "tipe", "Vario",
                "noPolisi", "B 1234 XYZ", "status", "aktif", "password", null, "armada", null};
        // Each assertion message is the key, so a failure names the field.
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i], expected[i + 1], doc.getString(expected[i]));
        // Reading back the uploaded content proves that the STNK picture, not the KTP one, landed
        // under urlStnk.
        assertEquals("stnk", read(doc.getString("urlStnk")));
        assertEquals("ktp", read(doc.getString("urlKtp")));
        assertEquals(SITI, FirebaseAuth.getInstance().getVerificationEmailsForTests().get(0));

        type(login, R.id.txt_email, SITI);
        type(login, R.id.txt_pass, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("Harap verifikasi email anda terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Once the email is marked verified, login(SITI) must reach the main screen.
        FirebaseAuth.getInstance().setEmailVerifiedForTests(SITI);
        login(SITI);
    }

    @Test
    public void publicVehicleRefusesGapsAndBadCodesThenSavesItsRoute() throws Exception {
        PilihKendaraanActivity pilih = submit(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        pilih.findViewById(R.id.btn_umum).performClick();
        KendaraanUmumActivity ku = startNext(pilih);
        int[] ids = {R.id.etKendaraan, R.id.etArmada, R.id.etKelas, R.id.etJurusan, R.id.etKaresori, R.id.etNoPolisi};
        fill(ku, ids, "Angkot", "Damri", "Ekonomi", "Bogor - Depok", "Adi Putro", "F 4321 AB");
        // The form is refused three times: with no pictures, with only the STNK picture, and with
        // both pictures but an empty route.
        refused(ku);
        pick(ku, R.id.imgStnk, "stnk");
        refused(ku);
        pick(ku, R.id.imgKtp, "ktp");
        fill(ku, new int[]{R.id.etJurusan}, "");
        refused(ku);
        fill(ku, new int[]{R.id.etJurusan}, "Bogor - Depok");
        ku.findViewById(R.id.btnLanjut).performClick();
        OtpActivity otp = startNext(ku);

        String code = PhoneAuthProvider.getInstance().getSmsCodeForTests(HP);
        // A five-digit code must be called invalid, and a six-digit code that differs from the
        // sent one must be called wrong. The ternary picks 111111 only when the real code is
        // 000000, so the wrong code can never match it.
        String[][] bad = {{"12345", "Kode tidak valid"}, {code.equals("000000") ? "111111" : "000000", "Kode salah"}};
        for (String[] c : bad) {
            enterCode(otp, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // After each refusal, the progress dialog must be closed, no screen may be started,
            // and no driver document may exist.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(otp).getNextStartedActivity());
            assertTrue(driverDocs().isEmpty());
        }
        startNext(enterCode(otp, code));
        DocumentSnapshot doc = driverDocs().get(0);
        String[] expected = {"kendaraan", "Angkot", "armada", "Damri", "kelas", "Ekonomi", "jurusan", "Bogor - Depok",
                "karesori", "Adi Putro", "noPolisi", "F 4321 AB", "merk", null, "tipe", null};
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i], expected[i + 1], doc.getString(expected[i]));
    }

    @Test
    public void registerFormRefusesEachBadEntry() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row gives a field id, a value that breaks the otherwise valid form, and the toast
        // expected. The NIK rows differ from the accepted 3201015503900001 only in the six digits
        // after 320101, and the agreement row unchecks the box instead of typing.
        Object[][] cases = {
                {R.id.etNama, "", KURANG},
                {R.id.etNoHp, "08123456789", "Nomor Hp tidak valid !!!"},
                {R.id.etNoHp, "071234567890", "Nomor Hp tidak valid !!!"},
                {R.id.rbAgree, "", "Mohon setujui syarat dan ketentuan yang berlaku !!!"},
                {R.id.etRePassword, "lain123", "Password tidak cocok !!!"},
                {R.id.etNik, "3201011503900001", "Nik tidak valid !!!"},
                {R.id.etNik, "3201015504910001", "Nik tidak valid !!!"},
                {R.id.etNama, "Siti Aminah", "Email sudah terdaftar..."},
        };
        // Seeding SITI makes the last row, otherwise a valid form, fail on the duplicate email.
        // Every earlier row must be refused for its own field.
        addDriver(SITI, "Siti", HP, 0, 0);
        for (Object[] c : cases) {
            // The form is refilled on every row, so only one entry is wrong at a time.
            form(reg);
            if ((int) c[0] == R.id.rbAgree) ((RadioButton) reg.findViewById(R.id.rbAgree)).setChecked(false);
            else fill(reg, new int[]{(int) c[0]}, (String) c[1]);
            reg.findViewById(R.id.btnLanjut).performClick();
            idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(reg).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A refusal may come before any progress dialog is shown, so null is also accepted.
            assertTrue(dialog == null || !dialog.isShowing());
        }
    }

    static void form(RegisterActivity reg) {
        ((Spinner) reg.findViewById(R.id.spGender)).setSelection(2);
        ((RadioButton) reg.findViewById(R.id.rbAgree)).setChecked(true);
        // Spinner entry 2 is the gender that the full sign-up test expects to be saved as
        // Perempuan.
        fill(reg, new int[]{R.id.etNama, R.id.etTgl, R.id.etNik, R.id.etAlamat, R.id.etEmail, R.id.etNoHp, R.id.etPassword, R.id.etRePassword},
                "Siti Aminah", "15/03/1990", "3201015503900001", "Jl. Merdeka 1", SITI, "081234567890", PASSWORD, PASSWORD);
    }

    /**
     * Fills the valid form, clicks next, and returns the vehicle-choice screen that must open.
     */
    static PilihKendaraanActivity submit(RegisterActivity reg) throws Exception {
        form(reg);
        reg.findViewById(R.id.btnLanjut).performClick();
        idle();
        return startNext(reg);
    }

    /**
     * Texts are paired with ids by index, so each id needs a text at the same position.
     */
    static void fill(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(texts[i]);
    }

    static void pick(Activity a, int id, String content) throws Exception {
        File file = File.createTempFile(content, ".jpg");
        Files.write(file.toPath(), content.getBytes());
        a.findViewById(id).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeri" + file.getPath())));
    }

    @Before
    public void gallery() {
        // The provider is registered under the authority galeri before each test, so every picked
        // URI can be opened.
        Robolectric.setupContentProvider(Galeri.class, "galeri");
    }

    /** A gallery app's provider: content://galeri/PATH reads the file at PATH. */
    public static class Galeri extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI path is the file path after the authority. The file is opened read-only, and
            // a missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded. The other methods do nothing, because
            // the tests only open files through the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks next without idling and expects the incomplete-data toast, with no screen started.
     */
    static void refused(Activity a) {
        a.findViewById(R.id.btnLanjut).performClick();
        assertEquals(KURANG, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Returns the same OtpActivity, so the call can be nested inside startNext.
     */
    static OtpActivity enterCode(OtpActivity otp, String code) {
        fill(otp, new int[]{R.id.verif_kode}, code);
        otp.findViewById(R.id.verif_btn).performClick();
        idle();
        return otp;
    }

    /**
     * The getResult call is read without waiting, so callers use this after idle has let sign-up
     * finish.
     */
    static List<DocumentSnapshot> driverDocs() {
        return FirebaseFirestore.getInstance().collection("driver").get().getResult().getDocuments();
    }

    /**
     * The stored URL's path is read as a local file, so the upload URLs are expected to be file
     * URIs.
     */
    static String read(String url) throws Exception {
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
    }
}
