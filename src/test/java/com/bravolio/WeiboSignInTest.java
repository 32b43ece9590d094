/*
 * Checks the landing screen's Weibo button against the rule's service. A successful sign-in opens
 * MainVerticalActivity, keeps the Weibo token, stores the service's user fields in default
 * preferences and syncs the account's photos into Saved_photo_DB. Other tests cover a photo
 * deleted on the service between two sign-ins, a nickname already taken by an e-mail user, and
 * replies that cannot be read or that lack fields. photoOnTheWeiboAccount registers the Weibo user
 * directly and uploads one photo, leaving the service's user id in id.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConstFunction;
import com.fugu.http.HttpSession;
import com.sina.weibo.sdk.AccessTokenKeeper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The landing screen's Weibo button signs in. */
@RunWith(RobolectricTestRunner.class)
public class WeiboSignInTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	/**
	 * Set only by photoOnTheWeiboAccount, so tests that assert on it must call that first.
	 */
	private String id;

	/** The Weibo account (the stand-in's 1000000001) gets a photo on the service: its pid. */
	private int photoOnTheWeiboAccount() throws Exception {
		// The direct login reply's user.id is the service id that the upload and the saved
		// preferences use.
		id = new JSONObject(new String(HttpSession.getByteArray(
				"http://photoapp.example/home/app/loginweibo.php?uid=1000000001&nickname=weibo_1000000001&pic="),
				"utf8")).getJSONObject("user").getString("id");
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Three bytes are enough: only the pid in the upload reply is used.
		return new JSONObject(DettolConstFunction.post(photo.getPath(),
				"http://uploads.photoapp.example/home/photos/upload.php?uid=" + id
						+ "&ext=jpg&stime=2014-05-01+10%3A00%3A00")).getInt("pid");
	}

	@Test
	public void weiboButtonSignsInAndSyncsThePhotoList() throws Exception {
		int pid = photoOnTheWeiboAccount();

		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.findViewById(R.id.bt_weibo).performClick();
		// Peeking leaves the intent queued so the next line can read its class.
		Ui.waitFor(() -> shadowOf(landed).peekNextStartedActivity() != null);
		assertEquals(MainVerticalActivity.class.getName(),
				shadowOf(landed).getNextStartedActivity().getComponent().getClassName());

		// The kept token carries the Weibo uid, separate from the service id checked in saved_id.
		assertEquals("1000000001", AccessTokenKeeper.readAccessToken(landed).getUid());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(landed);
		assertEquals("weibo_1000000001", prefs.getString("saved_name", null));
		assertEquals(id, prefs.getString("saved_id", null));
		assertEquals("http://weibo.example/avatar/1000000001.jpg", prefs.getString("saved_path", null));
		// saved_url is built from the service id.
		assertEquals("http://photoapp.example/home/u/" + id + ".html", prefs.getString("saved_url", null));
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(landed);
		db.queryByPid(pid);
		// After sign-in, the uploaded photo's pid appears once in the local table.
		assertEquals(1, db.cursor.getCount());
		db.cursor.close();
		db.closeDB();
	}

	@Test
	public void photoDeletedOnTheServiceLeavesTheTableAtTheNextSignIn() throws Exception {
		int pid = photoOnTheWeiboAccount();
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.findViewById(R.id.bt_weibo).performClick();
		Ui.waitFor(() -> shadowOf(landed).getNextStartedActivity() != null);
		// Deleted only on the service, after the first sign-in stored it locally.
		HttpSession.getByteArray("http://uploads.photoapp.example/home/photos/DelPhoto.php?uid=" + id + "&pid=" + pid);

		LandedActivity again = Robolectric.buildActivity(LandedActivity.class).setup().get();
		again.findViewById(R.id.bt_weibo).performClick();
		Ui.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(again);
		db.queryByPid(pid);
		// The second sign-in's sync finds the pid gone on the service and removes the local row.
		assertEquals(0, db.cursor.getCount());
		db.cursor.close();
		db.closeDB();
	}

	@Test
	public void weiboSignInShowsTheServiceRefusal() throws Exception {
		// An e-mail user already holds the Weibo account's nickname.
		PhotoServiceRule.register("weibo_1000000001", "a@mail.example");
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.findViewById(R.id.bt_weibo).performClick();
		// The refusal toast is the service's message; no activity is started and landing stays
		// open.
		Ui.waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(landed).getNextStartedActivity());
		assertFalse(landed.isFinishing());
	}

	@Test
	public void weiboSignInShowsAnUnreadableReplyAndKeepsOneLackingAField() throws Exception {
		service.replaceService("/home/app/loginweibo.php", "<html></html>");
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.findViewById(R.id.bt_weibo).performClick();
		Ui.failed(landed);
		// A reply with code 1 and only user.id is still accepted: sign-in proceeds and saves id 7
		// even though the other user fields are missing.
		service.replaceService("/home/app/loginweibo.php", "{\"code\":1,\"user\":{\"id\":\"7\"}}");
		landed.findViewById(R.id.bt_weibo).performClick();
		Ui.waitFor(() -> shadowOf(landed).peekNextStartedActivity() != null);
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(landed).getString("saved_id", null));
	}
}
