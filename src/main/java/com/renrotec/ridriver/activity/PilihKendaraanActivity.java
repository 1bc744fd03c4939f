/*
 * Receives the registration extras from the previous screen and lets the user choose between two
 * buttons, btn_pribadi and btn_umum. Each button forwards the same nine string extras, under the
 * same keys, to KendaraanPribadiActivity or KendaraanUmumActivity, then finishes this screen.
 * Pressing back leaves for RegisterActivity instead.
 */
package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.renrotec.ridriver.R;

public class PilihKendaraanActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnPribadi, btnUmum;
    /**
     * Held only to be passed on; this screen neither checks nor changes them.
     */
    String nama, gender, nik, alamat, email, noHp, password, konfirm, tanggal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_kendaraan);
        initComp();

        // getStringExtra returns null for a missing key, so any absent extra is passed on as null.
        try {
            nama = getIntent().getStringExtra("nama");
            gender = getIntent().getStringExtra("gender");
            nik = getIntent().getStringExtra("nik");
            alamat = getIntent().getStringExtra("alamat");
            email = getIntent().getStringExtra("email");
            noHp = getIntent().getStringExtra("noHp");
            password = getIntent().getStringExtra("password");
            konfirm = getIntent().getStringExtra("konfirm");
            tanggal = getIntent().getStringExtra("tanggal");
            Log.d("Pilih Kendaraan", "onCreate: " + tanggal + noHp);
        } catch (Exception b) {
            b.printStackTrace();
        }
    }

    /**
     * The keys match those read in onCreate, so every value passes through unchanged. Finishing
     * this screen means back from the next screen skips it.
     */
    private void lanjutPribadi(String nama, String gender, String nik, String alamat, String email, String noHp, String password, String konfirm, String tanggal) {
        Intent lanjut = new Intent(this, KendaraanPribadiActivity.class);
        lanjut.putExtra("nama", nama);
        lanjut.putExtra("gender", gender);
        lanjut.putExtra("alamat", alamat);
        lanjut.putExtra("email", email);
        lanjut.putExtra("noHp", noHp);
        lanjut.putExtra("nik", nik);
        lanjut.putExtra("password", password);
        lanjut.putExtra("konfirm", konfirm);
        lanjut.putExtra("tanggal", tanggal);
        startActivity(lanjut);
        finish();
    }

    /**
     * Same forwarding as lanjutPribadi, but the target is KendaraanUmumActivity.
     */
    private void lanjutUmum(String nama, String gender, String nik, String alamat, String email, String noHp, String password, String konfirm, String tanggal) {
        Intent lanjut = new Intent(this, KendaraanUmumActivity.class);
        lanjut.putExtra("nama", nama);
        lanjut.putExtra("gender", gender);
        lanjut.putExtra("alamat", alamat);
        lanjut.putExtra("email", email);
        lanjut.putExtra("noHp", noHp);
        lanjut.putExtra("nik", nik);
        lanjut.putExtra("password", password);
        lanjut.putExtra("konfirm", konfirm);
        lanjut.putExtra("tanggal", tanggal);
        startActivity(lanjut);
        finish();
    }

    private void initComp() {
        btnPribadi = findViewById(R.id.btn_pribadi);
        btnUmum = findViewById(R.id.btn_umum);
        btnPribadi.setOnClickListener(this);
        btnUmum.setOnClickListener(this);
    }

    /**
     * Sends eight of the values back, every one except tanggal, under the same keys.
     */
    private void kembali(String nama, String gender, String nik, String alamat, String email, String noHp, String password, String konfirm) {
        Intent lanjut = new Intent(this, RegisterActivity.class);
        lanjut.putExtra("nama", nama);
        lanjut.putExtra("gender", gender);
        lanjut.putExtra("alamat", alamat);
        lanjut.putExtra("email", email);
        lanjut.putExtra("noHp", noHp);
        lanjut.putExtra("nik", nik);
        lanjut.putExtra("password", password);
        lanjut.putExtra("konfirm", konfirm);
        startActivity(lanjut);
        finish();
    }

    /**
     * Returns to RegisterActivity with no extras at all.
     */
    private void kembali() {
        Intent lanjut = new Intent(this, RegisterActivity.class);
        startActivity(lanjut);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Starts the chosen screen first, then logs the number, the name and the chosen kind.
        switch (v.getId()) {
            case R.id.btn_pribadi: {
                lanjutPribadi(nama, gender, nik, alamat, email, noHp, password, konfirm, tanggal);
                Log.d("Pilih Kendaraan", noHp + ", " + nama + " | Pribadi");
                break;
            }
            case R.id.btn_umum: {
                lanjutUmum(nama, gender, nik, alamat, email, noHp, password, konfirm, tanggal);
                Log.d("Pilih Kendaraan", noHp + ", " + nama + " | Umum");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; kembali then starts RegisterActivity
        // with no extras.
        super.onBackPressed();
        kembali();
    }
}
