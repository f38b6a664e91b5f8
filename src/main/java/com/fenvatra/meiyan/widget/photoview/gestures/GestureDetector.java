/*
 * Contract for a detector that takes motion events, reports scaling state and feeds an
 * OnGestureListener.
 */
package com.fenvatra.meiyan.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
