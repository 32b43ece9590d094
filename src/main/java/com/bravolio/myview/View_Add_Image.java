/*
 * A sheet shown inside a PopupDialog. setContainer must be called before any tap, because the
 * gallery, cancel and camera-result paths all dismiss that dialog. The camera path keeps the
 * chosen file name and full path in fields until the result comes back. As a SubView, it returns
 * itself from newInstance and reports closing at once.
 */
package com.bravolio.myview;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bravolio.FilterActivity;
import com.bravolio.MainVerticalActivity;
import com.bravolio.PhotoGrallyActivity;
import com.bravolio.R;
import com.bravolio.tools.DettolConst;

/**
 * The add-photo sheet: take a photo (saved in the big folder as a c_ file, which FilterActivity
 * deletes on back), pick from the gallery, or cancel. The activity forwards the camera's result
 * to onActivityResult while the sheet shows.
 */
public class View_Add_Image extends FrameLayout implements SubView {

	/**
	 * A request code; onActivityResult reacts only to this code with RESULT_OK.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private final String bigPath = DettolConst.SDCarePath + "big";
	private MainVerticalActivity mainVerticalActivity;
	private PopupDialog container;
	private String pathCamareName;
	private String mCurrentPhotoPath;

	private OnClickListener my_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_camera:
				// The folder is created first so the camera app can write the output file into it.
				new File(bigPath).mkdirs();
				// Using the current millis gives each capture its own name, "c_" plus the time
				// plus ".jpg".
				pathCamareName = "c_" + System.currentTimeMillis() + ".jpg";
				mCurrentPhotoPath = bigPath + "/" + pathCamareName;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
				// Started through the activity, so the result arrives there and has to be passed
				// on to this view.
				mainVerticalActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
				break;
			case R.id.btn_gallery:
				container.dismiss();
				mainVerticalActivity.startActivity(new Intent(mainVerticalActivity,
						PhotoGrallyActivity.class));
				break;
			case R.id.btn_cancel:
				container.dismissWithAnimation();
				break;
			}
		}
	};

	public View_Add_Image(MainVerticalActivity activity) {
		super(activity);
		mainVerticalActivity = activity;
		View view = ((LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_add_image, null);
		view.findViewById(R.id.btn_camera).setOnClickListener(my_click);
		view.findViewById(R.id.btn_gallery).setOnClickListener(my_click);
		view.findViewById(R.id.btn_cancel).setOnClickListener(my_click);
		addView(view);
	}

	public void setContainer(PopupDialog container) {
		this.container = container;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel the sheet stays open, and the fields keep the unused path until the next
		// capture.
		if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
			container.dismiss();
			Intent intent = new Intent(mainVerticalActivity, FilterActivity.class);
			// "camera" tells FilterActivity to take the photo from the two path extras below.
			intent.putExtra("img", "camera");
			intent.putExtra("pathCamareName", pathCamareName);
			intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
			mainVerticalActivity.startActivity(intent);
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public SubView newInstance() {
		// The same view is reused each time; no copy is made.
		return this;
	}

	@Override
	public void onClose(SubViewClosedListener listener) {
		// Closing has no animation, so the listener is called at once.
		listener.viewClosed();
	}
}
