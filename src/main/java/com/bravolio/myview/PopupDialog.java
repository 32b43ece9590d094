/*
 * A dialog that wraps one view in a new full-screen FrameLayout and lets a SubView child run its
 * own show and close steps around showing, hiding or dismissing. setView or showInst must run
 * first, because the other methods read the group's first child.
 */
package com.bravolio.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class PopupDialog extends Dialog {
	
	private ViewGroup group = null;

	public PopupDialog(Context context) {
		super(context);
	}
	
	public PopupDialog(Context context, int theme){
		super(context,theme);
	}
	public PopupDialog(Context context,boolean canCancel,DialogInterface.OnCancelListener cancelListener){
		super(context,canCancel,cancelListener);
	}
	
	public void showInst(View view) {
		setView(view);
		show();
	}

	/**
	 * Each call empties the previous group, builds a new one as the window content, sizes it to
	 * match the parent and sets toast-style window animations.
	 */
	public void setView(View view) {
		if (group != null)
			group.removeAllViews();
		
		group = new FrameLayout(getContext());
		group.addView(view);
		
		Window window = getWindow();
		window.setContentView(group);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(android.R.style.Animation_Toast);

	}

	public View getContentView() {
		return group.getChildAt(0);
	}

	/**
	 * onShow runs after the dialog is shown, so the child is already attached.
	 */
	public void showWithAnimation() {
		super.show();
		
		((SubView) group.getChildAt(0)).onShow();
	}

	/**
	 * hide happens only when the child's onClose calls viewClosed.
	 */
	public void hideWithAnimation() {
		((SubView) group.getChildAt(0)).onClose(new SubViewClosedListener() {
			
			@Override
			public void viewClosed() {
				hide();
			}
		});
	};
	
	public void dismissWithAnimation() {
		((SubView) group.getChildAt(0)).onClose(new SubViewClosedListener() {
			
			@Override
			public void viewClosed() {
				dismiss();
			}
		});
	};
}
