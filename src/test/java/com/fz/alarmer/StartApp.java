/*
 * Launches the activity the manifest marks as launcher under Robolectric, against the stub server.
 * It lets the main looper run for about three seconds, then prints the title and every visible
 * text or hint, and draws the decor view into a PNG. Stubs.start must come first so that the app's
 * first requests have a server to answer them. Native graphics mode and the fixed 360x640dp xhdpi
 * qualifiers make the drawing real pixels at a known screen size.
 */
package com.fz.alarmer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the manifest's launcher under Robolectric with the replacement
 * server up; prints the screen's visible texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Stubs.start();
        // The launcher is looked up from the manifest rather than named, so the run follows
        // whatever activity is declared as main. The package must declare one, or launch is null.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a laid-out decor view before anything is read or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Every 20 ms for three real seconds, runs whatever is due on the paused main looper.
        // Answers that background threads deliver there are then handled before the screen is
        // read.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("title: " + activity.getTitle());
        printTexts(root);
        // The size comes from the last layout; both sides must be above zero, or createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path: a target directory must already exist under the working directory, or
        // opening the stream fails.
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen saved: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. isShown also checks ancestors, so a hidden view
     * cuts off its whole subtree. Every TextView subclass (buttons, edit fields) prints its text,
     * or its hint when the text is empty; an empty text with a null hint prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("text: " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("hint: " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
