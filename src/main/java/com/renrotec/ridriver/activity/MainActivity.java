/*
 * Wires eight buttons to one click handler. Two of them swap the feed fragment in the container.
 * Two open profile screens with the driver's stored name, phone and email, and the other four
 * start their screens with no extras. onCreate sets the layout and listeners, schedules the job,
 * checks the location permission, and shows the news feed only on a fresh start.
 */
package com.renrotec.ridriver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrotec.ridriver.R;
import com.renrotec.ridriver.fragment.IklanFragment;
import com.renrotec.ridriver.fragment.NewsFragment;
import com.renrotec.ridriver.utils.ScheduleJob;
import com.renrotec.ridriver.utils.SharedPref;

/**
 * Main screen: the news feed and the ads feed, and the way to every other screen. It schedules the
 * background location job at start, and asks for the location permission that the job needs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComp();

        // Runs on every creation, before the permission check, so the job is scheduled whether or
        // not location access has been granted yet.
        new ScheduleJob().buildJobScheduler(this);
        // Only the fine permission is checked, but fine and coarse are requested together under
        // request code 1, and this activity does not read the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        // After a rotation or restore, the fragment manager brings back the fragment that was
        // shown. Replacing it again here would, for example, snap the ads feed back to news.
        if (savedInstanceState == null) {
            showFragment(new NewsFragment());
        }
    }

    private void initComp() {
        // Every id here must exist in activity_main, since a missing view makes findViewById
        // return null and setOnClickListener throw.
        int[] buttons = {R.id.main_btnBerita, R.id.main_btnIklan, R.id.main_beritaSaya, R.id.main_iklanSaya,
                R.id.main_chat, R.id.main_cariTeman, R.id.main_lokasiPenumpang, R.id.main_atribut};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in main_container, so only one feed shows at a
        // time, and each tap builds a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * BeritaSayaActivity and IklanSayaActivity read the driver's profile from these extras, saved
     * by LoginActivity.
     */
    private void bukaProfil(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // If nothing was saved, each extra carries the given default rather than being absent.
        intent.putExtra("nama", SharedPref.readNamaSharedSetting(this, "Nama", ""));
        intent.putExtra("telp", SharedPref.readNomorSharedSetting(this, "Nomor", ""));
        intent.putExtra("email", SharedPref.readEmailSharedSetting(this, "Email", ""));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btnBerita:
                showFragment(new NewsFragment());
                break;
            case R.id.main_btnIklan:
                showFragment(new IklanFragment());
                break;
            case R.id.main_beritaSaya:
                bukaProfil(BeritaSayaActivity.class);
                break;
            case R.id.main_iklanSaya:
                bukaProfil(IklanSayaActivity.class);
                break;
            case R.id.main_chat:
                startActivity(new Intent(this, ListChatActivity.class));
                break;
            case R.id.main_cariTeman:
                startActivity(new Intent(this, CariPertemananActivity.class));
                break;
            case R.id.main_lokasiPenumpang:
                startActivity(new Intent(this, LokasiPenumpangActivity.class));
                break;
            case R.id.main_atribut:
                startActivity(new Intent(this, PemesananAtributActivity.class));
                break;
        }
    }
}
