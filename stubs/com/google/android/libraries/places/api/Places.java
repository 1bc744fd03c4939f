// Stand-in for the Google Places SDK's Places (Google's place search, not rebuilt): nothing to set up here.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }
}
