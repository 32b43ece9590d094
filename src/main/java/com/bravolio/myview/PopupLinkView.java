/*
 * A popup view that downloads an image, scales it to two thirds of the screen along one axis, and
 * shows it in a PopupDialog. Touches are mapped back to unscaled image coordinates to open the
 * link or close the popup. setPopuplink stores the PopupLink and sets scaleRate, and onTouchEvent
 * later reads both. Closing fades the view out before the listener is told.
 */
package com.bravolio.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravolio.MainVerticalActivity;
import com.bravolio.R;
import com.fugu.http.HttpSession;

public class PopupLinkView extends FrameLayout implements SubView {

	private View View_popup;
	private PopupLink pop;
	/**
	 * Factor from image pixels to shown pixels. It stays 0 until the background task decodes an
	 * image.
	 */
	private float scaleRate;

	@Override
	public void onShow() {
	}

	public PopupLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void onClose(final SubViewClosedListener listener) {
		// When the fade-out ends, the view is set to GONE and only then is the listener told, for
		// example so the dialog hides or dismisses.
		Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				PopupLinkView.this.setVisibility(View.GONE);
				listener.viewClosed();
			}
		});
		startAnimation(fadeOut);

	}

	@Override
	public SubView newInstance() {
		// Returns this same view, not a new one.
		return this;
	}

	public PopupLinkView(Context context) {
		super(context);
		init();
	}

	public PopupLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The popuplink layout must contain imageView161, which both setPopuplink and onTouchEvent
	 * look up.
	 */
	private void init() {
		//加载弹出框布局
		View_popup = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplink, null);
		addView(View_popup);

	}
/**
 * The image is downloaded and scaled off the UI thread. The dialog is shown only if the download
 * returned an image, and only from the UI thread.
 */
public void setPopuplink(PopupLink p,final PopupDialog dialog){
	// pop is set at once, before the download starts.
	this.pop=p;
	
	new AsyncTask() {

		@Override
		protected Object doInBackground(Object... params) {
			
			// Runs on a background thread. A null download or an undecodable image means the
			// dialog is not shown.
			byte[] data = HttpSession.getByteArray(pop.getImg());
			
			// 自动根据屏幕缩放
			if(data!=null)
			{
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b == null)
					return null;
				// The context is cast to Activity here and below, so this view must be created
				// with an Activity.
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;
				int height = displayMetrics.heightPixels;

				// Picks the screen axis whose ratio is nearer 1, then sizes the image to 2/3 of
				// the screen along that axis. For example, a 1080x1920 screen and a 600x900 image
				// give widthGap 0.8 and heightGap 1.13, so scaleRate = 720/600 = 1.2 and the image
				// becomes 720x1080.
				float widthGap = Math.abs((float)width/b.getWidth() - 1);
				float heightGap = Math.abs((float)height/b.getHeight()-1);
				if (widthGap < heightGap) {
					scaleRate = width * 2 / 3.0f / b.getWidth();
				} else {
					scaleRate = height * 2 / 3.0f / b.getHeight();
				}
				// Sizes are truncated to int. The original is recycled because only the scaled
				// copy is used.
				final Bitmap scaled = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scaleRate),
						(int) (b.getHeight() * scaleRate), true);
				b.recycle();

				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Runs on the UI thread. A NullPointerException here, such as when the
						// image view is missing, is swallowed and the dialog simply isn't shown.
						try{
						((ImageView) PopupLinkView.this.findViewById(R.id.imageView161)).setImageBitmap(scaled);
						dialog.showInst(PopupLinkView.this);
						}catch(NullPointerException ex){
							
						}
					}
				});
			}
			// Always returns null; the results reach the UI through runOnUiThread.
			return null;
		}
	}.execute();

}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = findViewById(R.id.imageView161);

			// Each rectangle is mapped to the screen by multiplying it by scaleRate and adding the
			// image view's left and top, with strict bounds. With btnx 100, btnw 200, scaleRate
			// 1.2 and left 40, x must lie between 160 and 400. The link button is tested before
			// the close area, so the link wins where they overlap. Values of -1 for both x and
			// width give a left bound above the right, so nothing is hit. A hit on the close area
			// calls the activity's onPopupLinkClose with null.
			if (v.getLeft() + pop.getBtnx() * scaleRate < event.getX() && v.getLeft() +
					 (pop.getBtnx() + pop.getBtnw()) * scaleRate > event.getX() && v.getTop()
					 + pop.getBtny() * scaleRate < event.getY() && v.getTop() +
					 (pop.getBtny() + pop.getBtnh()) * scaleRate > event.getY()) {
				// 链接网页
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(pop.getRedir()));
				// The redirect string is parsed as the address for a VIEW intent.
				getContext().startActivity(browserIntent);

			} else if (v.getLeft() + pop.getClosex() * scaleRate < event.getX()
					&& v.getLeft() + (pop.getClosex() + pop.getClosew()) * scaleRate > event.getX()
					&& v.getTop() + pop.getClosey() * scaleRate < event.getY() && v.getTop()
							+ (pop.getClosey() + pop.getCloseh()) * scaleRate > event.getY()) {
				// 关闭
				((MainVerticalActivity) getContext()).onPopupLinkClose(null);
			}
		}
		// Every event is consumed, including those outside both rectangles.
		return true;

	}
}
