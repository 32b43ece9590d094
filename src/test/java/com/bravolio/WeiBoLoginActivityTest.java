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

import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the Weibo profile screen, with the token an earlier Weibo sign-in stored. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoLoginActivityTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	@Before
	public void storeToken() {
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(),
				new Oauth2AccessToken("token", "1000000001", System.currentTimeMillis() + 3600000));
	}

	@Test
	public void profileShowsTheWeiboUserAndSignsIn() throws Exception {
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.onClick(landed.findViewById(R.id.bt_weibo));
		WeiBoLoginActivity profile = Ui.next(landed, WeiBoLoginActivity.class);
		ImageView avatar = profile.findViewById(R.id.iv_user);
		Ui.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals("weibo_1000000001", ((EditText) profile.findViewById(R.id.et_name)).getText().toString());

		View accept = profile.findViewById(R.id.iv_accept0);
		((ViewGroup) accept.getParent()).getChildAt(1).performClick();
		NetworkActivity terms = Ui.next(profile, NetworkActivity.class);
		assertEquals("http://server.example/home/dettol/l.html",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		accept.performClick();
		profile.findViewById(R.id.bt_login).performClick();
		Ui.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(MainVerticalActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertEquals("weibo_1000000001", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_name", null));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(profile).getString("saved_id", null));
		// the service keeps the phone and e-mail checked here and answers them back
		assertEquals("13800000000", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_phone", null));
		assertEquals("me@mail.example", PreferenceManager.getDefaultSharedPreferences(profile)
				.getString("saved_email", null));
	}

	@Test
	public void profileShowsAnUnreadableReplyAndKeepsOneLackingAField() throws Exception {
		service.replaceService("/home/Dettol/loginweibo.php", "<html></html>");
		WeiBoLoginActivity profile = Robolectric.buildActivity(WeiBoLoginActivity.class).setup().get();
		EditText name = profile.findViewById(R.id.et_name);
		Ui.waitFor(() -> name.length() > 0);
		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		profile.findViewById(R.id.iv_accept0).performClick();
		profile.findViewById(R.id.bt_login).performClick();
		Ui.failed(profile);
		service.replaceService("/home/Dettol/loginweibo.php", "{\"code\":1,\"user\":{\"id\":\"7\"}}");
		profile.findViewById(R.id.bt_login).performClick();
		Ui.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(profile).getString("saved_id", null));
	}

	@Test
	public void profileRefusesEmptyPhoneBadEmailAndUntickedTerms() {
		WeiBoLoginActivity profile = Robolectric.buildActivity(WeiBoLoginActivity.class).setup().get();
		View login = profile.findViewById(R.id.bt_login);
		login.performClick();
		assertEquals(profile.getString(R.string.wrong_phone_num), ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail");
		login.performClick();
		assertEquals(profile.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.et_email)).setText("me@mail.example");
		login.performClick();
		assertEquals(profile.getString(R.string.mustAgree), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivity());
	}
}
