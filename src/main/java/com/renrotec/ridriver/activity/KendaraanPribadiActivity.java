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
 * then passes them with the personal data it received to OtpActivity. KendaraanUmumActivity asks
 * for a public vehicle's fields the same way.
 */
public class KendaraanPribadiActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PILIH_STNK = 1, PILIH_KTP = 2;
    ImageView img_stnk, img_ktp;
    Button btn_lanjut;
    Uri stnkUri, ktpUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        initComp();
    }

    private void initComp() {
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

    int layout() {
        return R.layout.activity_kendaraan_pribadi;
    }

    String jenis() {
        return "Pribadi";
    }

    /**
     * The vehicle fields of this kind: each view id with the extra OtpActivity reads it from.
     */
    Object[][] fields() {
        return new Object[][]{{R.id.etKendaraan, "kendaraan"}, {R.id.etMerk, "merk"}, {R.id.etTipe, "tipe"}, {R.id.etNoPolisi, "noPolisi"}};
    }

    /**
     * The personal extras are passed on as received; the photos travel as URI text.
     */
    private void lanjut() {
        Intent intent = new Intent(this, OtpActivity.class).putExtras(getIntent());
        boolean lengkap = stnkUri != null && ktpUri != null;
        for (Object[] field : fields()) {
            String text = ((EditText) findViewById((Integer) field[0])).getText().toString();
            lengkap = lengkap && !text.isEmpty();
            intent.putExtra((String) field[1], text);
        }
        if (!lengkap) {
            Toast.makeText(this, "Harap lengkapi data terlebih dahulu !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("action", "regis");
        intent.putExtra("jenis", jenis());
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
