/*
 * A Robolectric test on a 360x640 dp xhdpi screen with native graphics, so the decor view really
 * draws into a bitmap. It stores the mapsApiUrl setting, launches the app, draws the decor view
 * into a bitmap, writes the PNG and walks the view tree for text.
 */
package com.renrotec.ridriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotec.ridriver.stubs.MapsWebServer;
import com.renrotec.ridriver.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app at its launcher activity with the stand-ins, saves a
 * screenshot to target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        // Saved before startApp so the setting is already stored when the activity starts.
        SharedPref.saveSharedSetting(RuntimeEnvironment.getApplication(), "mapsApiUrl", MapsWebServer.start());
        Activity activity = startApp();
        idle();
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which must already be laid out, because createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ is relative to the working directory and must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
        MapsWebServer.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too; empty text prints the hint in brackets,
            // e.g. an empty field with hint Email prints [Email], and a null hint prints [null].
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
