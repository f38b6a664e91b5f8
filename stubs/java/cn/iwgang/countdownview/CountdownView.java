// Stand-in for the CountdownView library: counts down from the given milliseconds and shows the time left
// as hours:minutes:seconds (hours may pass 24), stopping at 00:00:00.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Built on TextView here, so setText and text styling work on it; the library's CountdownView is a
 * plain View that draws its own digits.
 */
public class CountdownView extends TextView {
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        stop();
        show(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                show(left);
            }

            @Override
            public void onFinish() {
                show(0);
            }
        }.start();
    }

    public void stop() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    private void show(long millis) {
        long s = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
