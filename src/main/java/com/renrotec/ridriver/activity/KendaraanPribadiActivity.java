package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrotec.ridriver.R;
import com.squareup.picasso.Picasso;

/**
 * Registration step for a private vehicle. It asks for the vehicle and photos of the STNK and KTP,
 * then passes them with the personal data it received to OtpActivity.
 */
public class KendaraanPribadiActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PILIH_STNK = 1, PILIH_KTP = 2;
    EditText ed_kendaraan, ed_merk, ed_tipe, ed_noPolisi;
    ImageView img_stnk, img_ktp;
    Button btn_lanjut;
    Uri stnkUri, ktpUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kendaraan_pribadi);
        initComp();
    }

    private void initComp() {
        ed_kendaraan = findViewById(R.id.etKendaraan);
        ed_merk = findViewById(R.id.etMerk);
        ed_tipe = findViewById(R.id.etTipe);
        ed_noPolisi = findViewById(R.id.etNoPolisi);
        img_stnk = findViewById(R.id.imgStnk);
        img_ktp = findViewById(R.id.imgKtp);
        btn_lanjut = findViewById(R.id.btnLanjut);

        img_stnk.setOnClickListener(this);
        img_ktp.setOnClickListener(this);
        btn_lanjut.setOnClickListener(this);
    }

    private void pilihFoto(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PILIH_STNK) {
            stnkUri = data.getData();
            Picasso.get().load(stnkUri).fit().into(img_stnk);
        } else if (requestCode == PILIH_KTP) {
            ktpUri = data.getData();
            Picasso.get().load(ktpUri).fit().into(img_ktp);
        }
    }

    /**
     * The personal extras are passed on as received; the photos travel as URI text.
     */
    private void lanjut() {
        String kendaraan = ed_kendaraan.getText().toString();
        String merk = ed_merk.getText().toString();
        String tipe = ed_tipe.getText().toString();
        String noPolisi = ed_noPolisi.getText().toString();
        if (kendaraan.isEmpty() || merk.isEmpty() || tipe.isEmpty() || noPolisi.isEmpty() || stnkUri == null || ktpUri == null) {
            Toast.makeText(this, "Harap lengkapi data terlebih dahulu !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, OtpActivity.class).putExtras(getIntent());
        intent.putExtra("action", "regis");
        intent.putExtra("jenis", "Pribadi");
        intent.putExtra("kendaraan", kendaraan);
        intent.putExtra("merk", merk);
        intent.putExtra("tipe", tipe);
        intent.putExtra("noPolisi", noPolisi);
        intent.putExtra("stnk", stnkUri.toString());
        intent.putExtra("ktp", ktpUri.toString());
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgStnk:
                pilihFoto(PILIH_STNK);
                break;
            case R.id.imgKtp:
                pilihFoto(PILIH_KTP);
                break;
            case R.id.btnLanjut:
                lanjut();
                break;
        }
    }

    /**
     * Back returns to the vehicle choice with the personal data.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, PilihKendaraanActivity.class).putExtras(getIntent()));
        finish();
    }
}
