// Stand-in for the Google Places SDK's Autocomplete: build() gives an Intent for the place search screen, which is
// not rebuilt (a test answers it with resultIntentForTests); getPlaceFromIntent reads the answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private Autocomplete() {
    }

    public static class IntentBuilder {
        private String country;

        /**
         * The mode and fields are ignored here, while the SDK's builder uses them to shape the
         * search screen and the Place it returns.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * An intent by action only, where the SDK's intent names its own search activity.
         */
        public Intent build(Context context) {
            return new Intent(ACTION).putExtra("country", country);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra("lat")
                ? new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)) : null;
        return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"), latLng);
    }

    public static Intent resultIntentForTests(Place place) {
        Intent intent = new Intent().putExtra("name", place.getName()).putExtra("address", place.getAddress());
        if (place.getLatLng() != null) {
            intent.putExtra("lat", place.getLatLng().latitude).putExtra("lng", place.getLatLng().longitude);
        }
        return intent;
    }
}
