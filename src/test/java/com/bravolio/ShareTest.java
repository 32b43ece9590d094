/*
 * Drives sharing of a photo and of a slideshow to Sina and Tencent Weibo through the app's own
 * screens, then checks the rule's per-uid share count, the toasts and the result each share screen
 * returns. photoScreen opens MyTimeActivity on a freshly written PNG. share clicks a share button
 * and picks an item from the dialog that appears. Ui.next then follows whatever activity that
 * choice started. The work behind a share finishes on later looper turns, so outcomes are awaited
 * with Ui.waitFor instead of being asserted at once.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolio.database.Saved_video_DB;
import com.bravolio.tools.DettolConst;
import com.sina.weibo.sdk.WBHandlerActivity;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.ReAddActivity1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes a blank 40 x 30 ARGB PNG to the cache dir as p.png and returns it; every call
	 * overwrites that same file.
	 */
	private File photo() throws Exception {
		File f = new File(app.getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The photo screen as the moments grid opens it. */
	private MyTimeActivity photoScreen() throws Exception {
		// Only path is needed to give the screen a real image; time, uiqID, pid and purl are fixed
		// values that no test here asserts on.
		Intent i = new Intent(app, MyTimeActivity.class).putExtra("path", photo().getPath())
				.putExtra("time", 1000L).putExtra("uiqID", "p").putExtra("pid", 3)
				.putExtra("purl", "http://photo-service.example/p.png");
		return Robolectric.buildActivity(MyTimeActivity.class, i).setup().get();
	}

	/** Share, then the given choice (0 Sina, 1 Tencent). */
	private static void share(View button, int which) {
		// The click must open an alert dialog, otherwise getLatestAlertDialog gives nothing to
		// click and the next line fails.
		button.performClick();
		// Choosing the item is what starts the next activity, which callers then pick up with
		// Ui.next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** The Tencent screen's Send button (third in the bar above the text). */
	private static void send(EditText text) {
		((ViewGroup) ((ViewGroup) text.getParent()).getChildAt(0)).getChildAt(2).performClick();
	}

	/**
	 * Choice 0 leads to WBHandlerActivity, which must finish with RESULT_OK and the success toast
	 * once ann's share is counted.
	 */
	@Test
	public void photoSharedOnSinaWeibo() throws Exception {
		String uid = service.signIn(app, "ann");
		MyTimeActivity photo = photoScreen();
		share(photo.findViewById(R.id.bt_share), 0);
		WBHandlerActivity wb = Ui.next(photo, WBHandlerActivity.class);
		// The count must be exactly 1, so a share sent twice would never satisfy the wait and
		// would time out after 20 s.
		Ui.waitFor(() -> service.service.shares.getOrDefault(uid, 0) == 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wb.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wb).getResultCode());
		Intent result = shadowOf(wb).getResultIntent();
		// A photo share carries no videoPath, unlike the slideshow share below, yet is still
		// flagged isSocial.
		assertNull(result.getStringExtra("videoPath"));
		assertTrue(result.getBooleanExtra("isSocial", false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slideshowSharedOnTencentWeibo() throws Exception {
		String uid = service.signIn(app, "bob");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Saved_video_DB db = new Saved_video_DB();
		db.openDB(host);
		// The row is written and the DB closed before ViewSildeActivity is built, so the list
		// finds it. The title Trip is later both the prefilled text and the name of the expected
		// video.
		db.insert("Trip", photo().getPath() + ",/x.png", "2024-01-01", "2024-01-02", "");
		db.closeDB();
		ViewSildeActivity list = Robolectric.buildActivity(ViewSildeActivity.class,
				new Intent(app, ViewSildeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		ListView rows = list.findViewById(R.id.listView1);
		// Lays out the ListView's rows from its adapter, so getChildAt(0) is the Trip row.
		shadowOf(rows).populateItems();

		// No token yet: sign-in, then the share is started again.
		share(rows.getChildAt(0).findViewById(R.id.share_btn), 1);
		// This first ReAddActivity1 finishes at once and only hands over to Authorize, which must
		// store a non-empty ACCESS_TOKEN.
		ReAddActivity1 first = Ui.next(list, ReAddActivity1.class);
		assertTrue(first.isFinishing());
		Authorize auth = Ui.next(first, Authorize.class);
		assertTrue(auth.isFinishing());
		assertTrue(Util.getSharePersistent(app, "ACCESS_TOKEN").length() > 0);

		// Same row, same choice; with the token now stored, the screen stays open with text and
		// picture filled in.
		share(rows.getChildAt(0).findViewById(R.id.share_btn), 1);
		ReAddActivity1 qq = Ui.next(list, ReAddActivity1.class);
		EditText text = qq.findViewById(R.id.postPicText);
		assertEquals("Trip", text.getText().toString());
		// The counter shows the characters left: 140 minus the 4 of Trip gives 136.
		assertEquals("136", ((TextView) qq.findViewById(R.id.tv_content_num)).getText().toString());
		assertNotNull(((ImageView) qq.findViewById(R.id.pic)).getDrawable());
		send(text);
		Ui.waitFor(() -> service.service.shares.getOrDefault(uid, 0) == 1);
		assertEquals("转播成功", ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());
		Intent result = shadowOf(qq).getResultIntent();
		// The slideshow's result names a file built from its title, SDCarePath plus
		// video/Trip.mp4.
		assertEquals(DettolConst.SDCarePath + "video/Trip.mp4", result.getStringExtra("videoPath"));
		assertTrue(result.getBooleanExtra("isSocial", false));
	}

	/** A picture shared on Sina Weibo with no text is still reported. */
	@Test
	public void sinaShareWithoutText() throws Exception {
		String uid = service.signIn(app, "ann");
		// Starting the handler directly with only SINA_SHARE_IMAGE leaves out any text; the share
		// must still reach the count of 1.
		Robolectric.buildActivity(WBHandlerActivity.class, new Intent(app, WBHandlerActivity.class)
				.putExtra(WBHandlerActivity.SINA_SHARE_IMAGE, photo().getPath())).setup();
		Ui.waitFor(() -> service.service.shares.getOrDefault(uid, 0) == 1);
	}

	/** The Weibo client's other replies, delivered as it would: their toasts, no result, closed. */
	@Test
	public void sinaCancelAndFailureReplies() throws Exception {
		MyTimeActivity photo = photoScreen();
		for (int code = 1; code <= 2; code++) {
			share(photo.findViewById(R.id.bt_share), 0);
			// getNextStartedActivity removes the intent from the queue, so each pass of the loop
			// builds from the intent its own click started.
			ActivityController<WBHandlerActivity> wb = Robolectric.buildActivity(WBHandlerActivity.class,
					shadowOf(photo).getNextStartedActivity()).create().start().resume();
			// Delivered before the looper runs the stand-in's own reply (success).
			wb.newIntent(new Intent().putExtra("errCode", code).putExtra("errMsg", "busy"));
			// Code 1 expects the cancel toast; code 2 expects the failure toast, with errMsg busy
			// appended.
			assertEquals(code == 1 ? "分享已取消" : "分享失败，Error Message: busy",
					ShadowToast.getTextOfLatestToast());
			assertTrue(wb.get().isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(wb.get()).getResultCode());
		}
	}

	/** With no token, the Tencent screen started without extras still goes to sign-in. */
	@Test
	public void tencentSignInWithoutExtras() throws Exception {
		ReAddActivity1 qq = Robolectric.buildActivity(ReAddActivity1.class,
				new Intent(app, ReAddActivity1.class)).setup().get();
		assertTrue(qq.isFinishing());
		Ui.next(qq, Authorize.class);
	}

	/** Typing past 140 characters is refused; an empty post reports the error and closes. */
	@Test
	public void tencentLimitAndError() throws Exception {
		// Any stored token skips the sign-in hop, so the share opens the text screen directly.
		Util.saveSharePersistent(app, "ACCESS_TOKEN", "t");
		MyTimeActivity photo = photoScreen();
		share(photo.findViewById(R.id.bt_share), 1);
		ReAddActivity1 qq = Ui.next(photo, ReAddActivity1.class);
		EditText text = qq.findViewById(R.id.postPicText);
		TextView left = qq.findViewById(R.id.tv_content_num);
		// Appends enough characters to reach 141 from whatever was prefilled; the 141st is
		// refused, leaving 140 characters and 0 left.
		for (int i = text.length(); i < 141; i++)
			text.getText().append('a');
		assertEquals("最多可输入140字符", ShadowToast.getTextOfLatestToast());
		assertEquals(140, text.length());
		assertEquals("0", left.getText().toString());

		text.setText("");
		assertEquals("140", left.getText().toString());
		// An empty post shows the empty-content toast and finishes the screen with RESULT_CANCELED
		// on a later looper turn, hence the wait.
		send(text);
		Ui.waitFor(qq::isFinishing);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(qq).getResultCode());
	}
}
