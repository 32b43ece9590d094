package com.bravolio.myview;

/**
 * Listener interface for sub-views. Implement this when you need to be notified about when a sub-view has closed.
 * 
 */
public interface SubViewClosedListener {
	/**
	 * Callback passed to SubView.onClose. It is invoked when that view has closed.
	 */
	public void viewClosed();
}
