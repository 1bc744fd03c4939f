/*
 * Shows two horizontal carousels that cycle without end, one over the drawables in jaketList and
 * one over those in helmList, each through an AtributAdapter built from its list of resource ids.
 */
package com.renrotec.ridriver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.AtributAdapter;

import java.util.ArrayList;
import java.util.List;

public class PemesananAtributActivity extends AppCompatActivity {

    /**
     * Drawable resource ids, held in the order the carousels show them.
     */
    List<Integer> jaketList = new ArrayList<>(), helmList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pemesanan_atribut);

        // Both lists must be filled before the adapters are built from them.
        initJaket();
        initHelm();

        HorizontalInfiniteCycleViewPager vpagerJaket = findViewById(R.id.horizontal_jaket);
        AtributAdapter infiniteAdapterJaket = new AtributAdapter(jaketList, getBaseContext());
        vpagerJaket.setAdapter(infiniteAdapterJaket);

        HorizontalInfiniteCycleViewPager vpagerHelm = findViewById(R.id.horizontal_helm);
        AtributAdapter infiniteAdapterHelm = new AtributAdapter(helmList, getBaseContext());
        vpagerHelm.setAdapter(infiniteAdapterHelm);
    }


    /**
     * Five drawables: three jaket images followed by two rompi images, in carousel order.
     */
    private void initJaket() {
        jaketList.add(R.drawable.jaket_satu);
        jaketList.add(R.drawable.jaket_dua);
        jaketList.add(R.drawable.jaket_tiga);
        jaketList.add(R.drawable.rompi_satu);
        jaketList.add(R.drawable.rompi_dua);
    }

    private void initHelm() {
        helmList.add(R.drawable.helm_satu);
        helmList.add(R.drawable.helm_dua);
        helmList.add(R.drawable.helm_tiga);
    }
}
