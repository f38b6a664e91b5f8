/*
 * Starts Backend, lets Robolectric bring up the manifest's launcher activity, and then keeps
 * building whichever activity the current screen starts by itself until a screen starts nothing
 * within its wait. That last screen is the result: start draws its decor view into a PNG file and
 * then hands the same view tree to printTexts. printTexts walks the tree depth-first and prints
 * every visible, non-empty text. Backend.start has to run before the first activity is set up, so
 * that anything the screens ask for at start-up has something to answer it.
 */
package com.fenvatra.meiyan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part of a phone. Brings up the backend stand-in, lets
 * Robolectric create the manifest's Application, launches the launcher activity and follows each
 * screen to the one it leads to on its own, then draws the last into target/start.png and prints
 * the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the first screen, and each pass of the loop replaces it with
        // the intent the current screen started, so the loop stops at the first screen that starts
        // nothing.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            // The class comes from the intent's component, and the intent itself is passed too, so
            // the started screen gets the extras its caller put in; setup runs it through create,
            // start and resume.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = null;
            // This waits at most 100 rounds of 100 ms of main-looper time plus 20 ms of real
            // sleep, which is about 10 s simulated and 2 s real; the sleep gives work on other
            // threads time to post back before the looper runs again.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs makes the target directory when it is missing; an existing directory makes it
        // return false, which is harmless here.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + screen.getClass().getSimpleName() + ", drawn into " + png.getPath());
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree, so text inside
        // a hidden container is never printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, counts here; views with empty text are left out
        // so they add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
