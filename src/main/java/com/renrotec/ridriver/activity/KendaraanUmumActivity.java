package com.renrotec.ridriver.activity;

import android.support.v7.app.AppCompatActivity;

public class KendaraanUmumActivity extends AppCompatActivity {
}
