/*
 * Reads one photo's extras and shows the photo. Filter passes the same extras on to FilterActivity
 * and closes this screen. Delete asks for confirmation first, and share opens a two-item chooser.
 * A pid of 0 marks a photo with no server id; such a photo is found by uiqID and time instead.
 * share is static, so ViewSildeActivity reuses it for slideshows, which also pass a video path.
 */
package com.bravolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;
import com.sina.weibo.sdk.WBHandlerActivity;
import com.tencent.weibo.sdk.android.component.ReAddActivity1;

import java.io.File;

/**
 * One photo of the moments (extras path, time, uiqID, pid, purl): filter, delete or share it.
 */
public class MyTimeActivity extends BaseActivity implements View.OnClickListener {

	/** Tencent Weibo app id and secret: placeholders, like the other keys. */
	static final int QQ_APPID = 0;
	/**
	 * Passed to ReAddActivity1 in the "app_secket" extra.
	 */
	static final String QQ_SECRET = "YOUR_TENCENT_APP_SECRET";

	private String path, uiqID, purl;
	private long time;
	private int pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytime);
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.title_text));
		path = getIntent().getStringExtra("path");
		time = getIntent().getLongExtra("time", 0);
		uiqID = getIntent().getStringExtra("uiqID");
		purl = getIntent().getStringExtra("purl");
		// MyMomentsPhotoActivity sends pid as an int; the filter screens pass it on as a String
		Object p = getIntent().getExtras().get("pid");
		// Going through toString accepts both an Integer and a String. For example, "42" and 42
		// both give 42, and a missing extra gives 0.
		pid = p == null ? 0 : Integer.parseInt(p.toString());
		((ImageView) findViewById(R.id.iv_img)).setImageBitmap(DettolConstFunction.getBitmap(path,
				this, 800));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.bt_filter).setOnClickListener(this);
		findViewById(R.id.bt_delete).setOnClickListener(this);
		findViewById(R.id.bt_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_filter:
			Intent intent = new Intent(this, FilterActivity.class);
			intent.putExtra("img", path);
			intent.putExtra("path", path);
			intent.putExtra("time", time);
			intent.putExtra("uiqID", uiqID);
			// Sent as a String, which the parse in onCreate accepts if this screen is opened again
			// with these extras.
			intent.putExtra("pid", String.valueOf(pid));
			intent.putExtra("purl", purl);
			startActivity(intent);
			// Finishing here means that coming back from the filter does not show this screen with
			// the old photo.
			finish();
			break;
		case R.id.bt_delete:
			new AlertDialog.Builder(this).setTitle("删除").setMessage("确定要删除这张照片?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.bt_share:
			share(this, "我的照片", path, null, purl);
			break;
		}
	}

	/**
	 * The photo's files go at once; so does the row of a photo the server never had, while an
	 * uploaded one's row is marked for the sync to delete.
	 */
	private void delete() {
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(this);
		// The lookup uses the same key that the delete or update below uses.
		if (pid == 0)
			db.queryDb(uiqID, time);
		else
			db.queryByPid(pid);
		// The second file is deleted only if the row exists and its column 3 is not null.
		if (db.cursor.moveToFirst() && db.cursor.getString(3) != null)
			new File(db.cursor.getString(3)).delete();
		// The cursor is closed before the database is written.
		db.closeCursor();
		new File(path).delete();
		if (pid == 0) {
			db.deletedate(uiqID, time);
		} else {
			db.updateData(pid, false, "op_delete");
		}
		db.closeDB();
		Intent intent = new Intent(this, MyMomentsPhotoActivity.class);
		// CLEAR_TOP returns to an existing moments screen and finishes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Offers the two shares of a picture (and a video, if given): Sina Weibo and Tencent Weibo.
	 */
	static void share(final Activity a, final String text, final String image, final String video,
			final String url) {
		new AlertDialog.Builder(a).setTitle("分享")
				.setItems(new String[] { "新浪微博", "腾讯微博" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Index 0 is the first item, Sina Weibo; any other index opens the Tencent
						// share.
						if (which == 0) {
							intent = new Intent(a, WBHandlerActivity.class);
							intent.putExtra(WBHandlerActivity.SINA_SHARE_TEXT, text);
							intent.putExtra(WBHandlerActivity.SINA_SHARE_IMAGE, image);
							// video is null for a single photo; ViewSildeActivity passes a
							// slideshow's mp4 path.
							intent.putExtra(WBHandlerActivity.SINA_SHARE_OTHER, video);
							intent.putExtra(WBHandlerActivity.SINA_SHARE_URL, url);
						} else {
							intent = new Intent(a, ReAddActivity1.class);
							intent.putExtra("content", text);
							intent.putExtra("pic_url", image);
							intent.putExtra("video_url", video);
							intent.putExtra("other_URL", url);
							intent.putExtra("appid", QQ_APPID);
							intent.putExtra("app_secket", QQ_SECRET);
						}
						a.startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
