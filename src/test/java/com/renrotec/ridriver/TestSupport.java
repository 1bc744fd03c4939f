package com.renrotec.ridriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.activity.LoginActivity;
import com.renrotec.ridriver.activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the Robolectric tests: fresh stand-ins, Picasso's provider, looper helpers. */
public abstract class TestSupport {
    public static final String EMAIL = "budi@mail.com";
    public static final String PASSWORD = "rahasia123";

    @Before
    public void resetStandIns() {
        FirebaseFirestore.resetForTests();
        FirebaseAuth.resetForTests();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renrotec.ridriver.com.squareup.picasso");
    }

    /** Runs what the main looper holds, including Tasks' listeners and snapshot callbacks. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list, measured and laid out so that its rows are bound. */
    public static RecyclerView laidOut(Activity activity, int list) {
        RecyclerView rv = activity.findViewById(list);
        int exactly = View.MeasureSpec.EXACTLY;
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    /** The texts of one view id in each row that the list shows. */
    public static List<String> shown(Activity activity, int list, int field) {
        RecyclerView rv = laidOut(activity, list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(text(rv.getChildAt(i), field));
        }
        return texts;
    }

    /** The launcher activity of the app's own manifest, started as Android starts it. */
    @SuppressWarnings("unchecked")
    public static LoginActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** A verified driver account with its driver/{uid} document, not signed in. */
    public static FirebaseUser addDriver(String email, String nama, String noHp, double lat, double lng) {
        FirebaseUser user = FirebaseAuth.getInstance().addUserForTests(email, PASSWORD, true);
        Map<String, Object> driver = new HashMap<>();
        driver.put("nama", nama);
        driver.put("noHp", noHp);
        driver.put("email", email);
        driver.put("latitude", lat);
        driver.put("longitude", lng);
        driver.put("status", "aktif");
        FirebaseFirestore.getInstance().collection("driver").document(user.getUid()).set(driver);
        return user;
    }

    /** Logs in from the app's start with the given account and returns the MainActivity it opens. */
    public static MainActivity login(String email) {
        LoginActivity login = startApp();
        type(login, R.id.txt_email, email);
        type(login, R.id.txt_pass, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Starts the activity that the given activity asked Android to start last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }
}
