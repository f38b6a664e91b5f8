/*
 * Callback receiving a progress bar's current and maximum values on change.
 */
package com.fenvatra.meiyan.widget.numberprogessbar;

public interface OnProgressBarListener {
	void onProgressChange(int current, int max);
}
