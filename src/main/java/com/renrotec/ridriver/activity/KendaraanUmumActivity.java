package com.renrotec.ridriver.activity;

import com.renrotec.ridriver.R;

/**
 * Registration step for a public vehicle. It asks for the vehicle, its route and photos of the STNK
 * and KTP, then passes them with the personal data it received to OtpActivity.
 */
public class KendaraanUmumActivity extends KendaraanPribadiActivity {

    @Override
    int layout() {
        return R.layout.activity_kendaraan_umum;
    }

    @Override
    String jenis() {
        return "Umum";
    }

    @Override
    Object[][] fields() {
        return new Object[][]{{R.id.etKendaraan, "kendaraan"}, {R.id.etArmada, "armada"}, {R.id.etKelas, "kelas"},
                {R.id.etJurusan, "jurusan"}, {R.id.etKaresori, "karesori"}, {R.id.etNoPolisi, "noPolisi"}};
    }
}
