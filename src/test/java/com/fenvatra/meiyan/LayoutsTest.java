/*
 * Inflates every layout listed as a field of R.layout under Robolectric with the app theme, and
 * fails with the layout's name if any layout cannot be built.
 */
package com.fenvatra.meiyan;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/** Every layout inflates with the view classes it names (custom views, library stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The layouts are inflated through the app theme so that theme attributes they read can
        // resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field f : R.layout.class.getFields()) {
            try {
                // A FrameLayout parent with attachToRoot false gives the root its layout params
                // without attaching it; getInt(null) reads the static field.
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(context), false));
            } catch (RuntimeException e) {
                // Wrapping the exception adds the field name to the failure.
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
