package com.fenvatra.meiyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.meiyan.activity.LoginActivity;
import com.fenvatra.meiyan.server.Backend;
import com.fenvatra.meiyan.server.Req;
import com.google.gson.JsonObject;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.IdentifyingCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in up and at its seed, the app as a phone runs it
 * (the Application of the manifest, activities started through their controllers), and the
 * waits that let xUtils' answers arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A seeded boss of the seeded company. */
    protected static final String BOSS_PHONE = "13835100001";

    private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    /** Backend at its seed, and the app's static state as a new process has it (one JVM runs all tests). */
    @Before
    public void freshStart() throws Exception {
        Backend.start();
        Backend.reset();
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastClick = WindowUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : controllers) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        controllers.clear();
    }

    /** Starts an activity as the system does and keeps it for the clean-up. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), next != null);
        assertTrue("started " + next.getComponent().getClassName(),
                expected.getName().equals(next.getComponent().getClassName()));
        return launch(expected, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // as the system does, an activity that finished is destroyed, and its EventBus handlers with it
        for (ActivityController<?> c : new ArrayList<ActivityController<?>>(controllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** The screen turned: the system makes the activity again from its saved state; the new one is returned. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turn(T a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                c.recreate();
                idle();
                return (T) c.get();
            }
        }
        throw new AssertionError("not started by the test");
    }

    /** A list holding n items. */
    protected static Callable<Boolean> items(final RecyclerView rv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Idles the main looper between short sleeps until the condition holds (server answers arrive so). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view " + id + " is hidden", seen(v));
        assertTrue("view " + id + " is not clickable", v.performClick());
        idle();
    }

    /** A tap past the app's fast-click guard (500 ms), as a person taps. */
    protected static void tap(View v) {
        assertTrue("view " + v.getId() + " is hidden", seen(v));
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(v.performClick());
        idle();
    }

    /** Whether the view and all that hold it are visible, as a person sees it. */
    protected static boolean seen(View v) {
        for (Object c = v; c instanceof View; c = ((View) c).getParent()) {
            if (((View) c).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Confirms the open MessageDialog. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_base_btn2).performClick();
        idle();
    }

    /** Waits until the activity has started another, and starts it. */
    protected <T extends Activity> T next(final Activity from, Class<T> expected) {
        waitFor("next screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from, expected);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void store(String key, Object value) {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).writeData("meiyan", Collections.singletonMap(key, value));
    }

    /** The server's stock row of a goods in a shop. */
    protected static JsonObject stock(String shopId, String goodsId) {
        for (JsonObject o : Req.all("stock", "shopId", shopId)) {
            if (goodsId.equals(Req.str(o, "goodsId"))) {
                return o;
            }
        }
        return null;
    }

    protected static Object stored(String key) {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication()).readData("meiyan").get(key);
    }

    /** Logs in through LoginActivity: phone, the captcha that the server shows, the SMS code it sends. */
    protected void login(final String phone) {
        final LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_act_login_phone, phone);
        click(login, R.id.tv_act_login_getCode);
        waitFor("captcha dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && Backend.captcha(phone) != null;
            }
        });
        IdentifyingCodeView code = (IdentifyingCodeView) ShadowDialog.getLatestDialog().findViewById(R.id.icv_identifying);
        code.setText(Backend.captcha(phone));
        waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return Backend.smsCode(phone) != null;
            }
        });
        type(login, R.id.et_act_login_vCode, Backend.smsCode(phone));
        click(login, R.id.btn_act_login);
        waitFor("login stored", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(stored("isLoad")) && login.isFinishing();
            }
        });
    }
}
