package com.renrotec.ridriver.fragment;

import android.support.v4.app.DialogFragment;

public class ChatFragment extends DialogFragment {
    public static ChatFragment newInstance(String title) {
        return new ChatFragment();
    }
}
