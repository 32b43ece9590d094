/*
 * Tests WeiBoLoginActivity, the profile form reached from the landing screen's Weibo button,
 * against the rule's service. Before each test, storeToken writes a Sina token for uid 1000000001.
 * The main test goes from landing to the profile and its terms page, then logs in and checks the
 * saved preferences and that a photo deleted on the service loses its local row. The other two
 * tests cover an unreadable reply and the form's own checks on phone, e-mail and the terms tick.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConstFunction;
import com.fugu.http.HttpSession;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Weibo profile screen, with the token an earlier Weibo sign-in stored. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoLoginActivityTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	@Before
	public void storeToken() {
		// Expiry is now plus 3,600,000 ms, one hour, so the token stays valid for the whole test.
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(),
				new Oauth2AccessToken("token", "1000000001", System.currentTimeMillis() + 3600000));
	}

	@Test
	public void profileShowsTheWeiboUserAndSignsIn() throws Exception {
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.onClick(landed.findViewById(R.id.bt_weibo));
		WeiBoLoginActivity profile = Ui.next(landed, WeiBoLoginActivity.class);
		ImageView avatar = profile.findViewById(R.id.iv_user);
		// The avatar arrives in the background; the wait ends once the ImageView holds a bitmap 96
		// pixels wide.
		Ui.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals("weibo_1000000001", ((EditText) profile.findViewById(R.id.et_name)).getText().toString());

		View accept = profile.findViewById(R.id.iv_accept0);
		((ViewGroup) accept.getParent()).getChildAt(1).performClick();
		NetworkActivity terms = Ui.next(profile, NetworkActivity.class);
		assertEquals("http://server.example/home/dettol/l.html",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		// a photo held here that the service has since deleted: the sign-in's sync drops its row
		HttpSession.getByteArray("http://server.example/home/Dettol/loginweibo.php?uid=1000000001"
				+ "&nickname=weibo_1000000001");
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// post uploads the file, and its JSON reply carries the new pid.
		int pid = new JSONObject(DettolConstFunction.post(photo.getPath(),
				"http://uploads.photoapp.example/home/photos/upload.php?uid=1&ext=jpg"
						+ "&stime=2014-05-01+10%3A00%3A00")).getInt("pid");
		// Deleting on the service right away leaves the photo only in the local table.
		HttpSession.getByteArray("http://uploads.photoapp.example/home/photos/DelPhoto.php?uid=1&pid=" + pid);
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(profile);
		// The row is marked synchronised with op_add and the service's pid, so it looks like a
		// photo already held on the service.
		db.insertData(photo.getPath(), null, 0, true, "op_add", pid, "");

		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		// Ticks the terms box; login is refused without it, as the last test shows.
		accept.performClick();
		profile.findViewById(R.id.bt_login).performClick();
		// Peeking leaves the started intent queued for the class check further down; the row is
		// checked only once login has moved on.
		Ui.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		db.queryByPid(pid);
		assertEquals(0, db.cursor.getCount());
		db.cursor.close();
		db.closeDB();
		assertEquals(MainVerticalActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertEquals("weibo_1000000001", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_name", null));
		// saved_id is the service's user id, not the Weibo uid.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(profile).getString("saved_id", null));
		// the service keeps the phone and e-mail checked here and answers them back
		assertEquals("13800000000", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_phone", null));
		assertEquals("me@mail.example", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_email", null));
	}

	@Test
	public void profileShowsAnUnreadableReply() throws Exception {
		// The login endpoint now answers with HTML; Ui.failed requires the connection-failed toast
		// with the progress dialog closed.
		service.replaceService("/home/Dettol/loginweibo.php", "<html></html>");
		WeiBoLoginActivity profile = Robolectric.buildActivity(WeiBoLoginActivity.class).setup().get();
		EditText name = profile.findViewById(R.id.et_name);
		// Waits until the name is filled in, so login is pressed on a ready form.
		Ui.waitFor(() -> name.length() > 0);
		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		profile.findViewById(R.id.iv_accept0).performClick();
		profile.findViewById(R.id.bt_login).performClick();
		Ui.failed(profile);
	}

	@Test
	public void profileRefusesEmptyPhoneBadEmailAndUntickedTerms() {
		WeiBoLoginActivity profile = Robolectric.buildActivity(WeiBoLoginActivity.class).setup().get();
		View login = profile.findViewById(R.id.bt_login);
		login.performClick();
		// With everything empty, the phone check fails first.
		assertEquals(profile.getString(R.string.wrong_phone_num), ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail");
		login.performClick();
		assertEquals(profile.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		login.performClick();
		assertEquals(profile.getString(R.string.mustAgree), ShadowToast.getTextOfLatestToast());
		// None of the three refused attempts started an activity.
		assertNull(shadowOf(profile).getNextStartedActivity());
	}
}
