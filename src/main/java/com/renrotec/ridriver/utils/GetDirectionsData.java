package com.renrotec.ridriver.utils;

import android.os.AsyncTask;

public class GetDirectionsData extends AsyncTask<Object, String, String> {
    @Override
    protected String doInBackground(Object... objects) {
        return null;
    }
}
