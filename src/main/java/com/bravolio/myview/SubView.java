/*
 * Contract for a sub-view that can be shown, cloned and closed with a callback.
 */
package com.bravolio.myview;

public interface SubView {
	void onShow();

	SubView newInstance();

	void onClose(SubViewClosedListener listener);
}
