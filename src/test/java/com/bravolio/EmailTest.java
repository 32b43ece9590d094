/*
 * Exercises the e-mail sign-up and sign-in screens under Robolectric against a photo service rule,
 * by filling text fields, pressing buttons and reading toasts, started intents and saved
 * preferences. Flows that succeed end in waitForMain, which waits for any started activity and
 * then checks that it is MainVerticalActivity. Avatar tests play the camera, gallery and crop
 * screens: picture writes the JPEG an intent asked for, and answer returns a result and hands back
 * the next request the sign-up screen makes. storedAvatar fetches the uploaded avatar from the
 * saved_path preference, so avatar can compare its centre pixel to an expected colour.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-up and sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	/**
	 * Sets all four fields on every call, so each attempt overwrites every value of the one
	 * before.
	 */
	private static void fill(Activity a, String name, String phone, String email, String password) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_email)).setText(email);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
	}

	private static void waitForMain(Activity a) {
		// peek leaves the intent queued so the following get can take and check it; waiting first
		// covers a start that only follows the server's reply.
		Ui.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainVerticalActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether b is a 200 x 200 avatar of about the colour (JPEG shifts colours a little). */
	private static boolean avatar(Bitmap b, int color) {
		// Any width but 200 probes ~color, whose every channel is 255 minus color's; for the pure
		// red and blue used here the sum is far above 30, so the check fails.
		int p = b.getWidth() == 200 ? b.getPixel(100, 100) : ~color;
		// All three channels are summed: red 255,0,0 read back as 250,4,3 gives 5 + 4 + 3 = 12,
		// under the limit of 30.
		return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
				+ Math.abs(Color.blue(p) - Color.blue(color)) < 30;
	}

	/** The avatar the service holds for the signed-in user. */
	private static Bitmap storedAvatar(Activity a) {
		// Called only after waitForMain, once sign-up has stored saved_path.
		byte[] data = HttpSession.getByteArray(PreferenceManager.getDefaultSharedPreferences(a)
				.getString("saved_path", null));
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void newUserSignsUpFromTheLandingScreen() throws Exception {
		// Starting on the landing screen covers the whole path: landing to e-mail login to
		// register.
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class).setup().get();
		landed.findViewById(R.id.bt_email).performClick();
		EmailLoginActivity login = Ui.next(landed, EmailLoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		SignUpActivity signUp = Ui.next(login, SignUpActivity.class);
		fill(signUp, "newuser1", "13800000000", "new@mail.example", "secret1");
		// The sign-up form needs iv_accept0 pressed; without it the mustAgree toast stops the
		// attempt, as the next test shows.
		signUp.findViewById(R.id.iv_accept0).performClick();
		signUp.findViewById(R.id.bt_login).performClick();
		waitForMain(signUp);
		assertEquals("newuser1", PreferenceManager.getDefaultSharedPreferences(signUp)
				.getString("saved_name", null));
		// With no photo picked, the stored avatar must match R.drawable.user sampled at (24, 24).
		assertTrue(avatar(storedAvatar(signUp),
				BitmapFactory.decodeResource(signUp.getResources(), R.drawable.user).getPixel(24, 24)));
	}

	@Test
	public void registeredUserSignsInAndAWrongPasswordIsRefused() throws Exception {
		// The later success with secret1 shows that this is the password the rule registers, so
		// secret2 is wrong.
		PhotoServiceRule.register("olduser1", "old@mail.example");
		EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_name)).setText("olduser1");
		((EditText) login.findViewById(R.id.et_password)).setText("secret2");
		login.findViewById(R.id.bt_login).performClick();
		// The refusal comes as a toast after the server replies, so it is awaited rather than
		// asserted at once.
		Ui.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.bt_login).performClick();
		waitForMain(login);
		assertEquals("old@mail.example", PreferenceManager.getDefaultSharedPreferences(login)
				.getString("saved_email", null));
	}

	@Test
	public void signUpRefusesBadEntriesAndATakenName() throws Exception {
		// takenname is registered first, so the final attempt, which passes every local check, is
		// refused by the server.
		PhotoServiceRule.register("takenname", "a@mail.example");
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Row i pairs with toast i: a five-letter name, an empty phone, an address with no part
		// after "mail", a five-letter password, then all valid entries before the terms are
		// accepted.
		String[][] refused = { { "short", "1", "a@mail.example", "secret1" },
				{ "newuser1", "", "a@mail.example", "secret1" }, { "newuser1", "1", "a@mail", "secret1" },
				{ "newuser1", "1", "a@mail.example", "short" }, { "newuser1", "1", "a@mail.example", "secret1" } };
		int[] toasts = { R.string.wrong_username, R.string.wrong_phone_num, R.string.wrong_email,
				R.string.wrong_password, R.string.mustAgree };
		for (int i = 0; i < toasts.length; i++) {
			fill(signUp, refused[i][0], refused[i][1], refused[i][2], refused[i][3]);
			signUp.findViewById(R.id.bt_login).performClick();
			// These toasts are checked at once with no wait, so each refusal happens on the screen
			// before any request.
			assertEquals(signUp.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		signUp.findViewById(R.id.iv_accept0).performClick();
		// An all-digit name of 8 characters passes the length check but gets its own message.
		fill(signUp, "12345678", "1", "a@mail.example", "secret1");
		signUp.findViewById(R.id.bt_login).performClick();
		assertEquals(signUp.getString(R.string.wrong_username_allnum), ShadowToast.getTextOfLatestToast());
		fill(signUp, "takenname", "1", "a@mail.example", "secret1");
		signUp.findViewById(R.id.bt_login).performClick();
		// Only the server knows the name is taken, so this toast is awaited, and no main screen
		// may follow.
		Ui.waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void signUpShowsUnreadableRepliesAndKeepsALoginLackingAField() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(signUp, "newuser1", "13800000000", "new@mail.example", "secret1");
		signUp.findViewById(R.id.iv_accept0).performClick();
		// ok carries code 1 with no user object, which is enough for register but not for login.
		String register = "/home/Dettol/register.php", login = "/home/Dettol/login.php", ok = "{\"code\":1}";
		// Each step makes one reply unreadable in turn, first register's and then login's after a
		// good register, and the same filled form is sent again after each failure.
		service.replaceService(register, "<html></html>");
		signUp.findViewById(R.id.bt_login).performClick();
		Ui.failed(signUp);
		service.replaceService(register, ok, login, "<html></html>");
		signUp.findViewById(R.id.bt_login).performClick();
		Ui.failed(signUp);
		// A login reply whose user holds only id is accepted; saved_id "7" shows that no other
		// user field is required.
		service.replaceService(register, ok, login, "{\"code\":1,\"user\":{\"id\":\"7\"}}");
		signUp.findViewById(R.id.bt_login).performClick();
		waitForMain(signUp);
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(signUp).getString("saved_id", null));
	}

	/** Writes a 400 x 300 JPEG of one colour, as the camera or the crop screen would. */
	private static void picture(Uri uri, int color) throws Exception {
		// 400 x 300 is neither square nor 200 x 200, so the screen must resize it to give a
		// 200-wide avatar.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Answers the screen signUp started for a result, and waits for the next one. */
	private static ShadowActivity.IntentForResult answer(SignUpActivity signUp,
			ShadowActivity.IntentForResult asked, Intent data) {
		// receiveResult delivers the result for the request made with asked.intent; the screen
		// then starts its crop request, which is awaited and popped.
		shadowOf(signUp).receiveResult(asked.intent, Activity.RESULT_OK, data);
		Ui.waitFor(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
		return shadowOf(signUp).getNextStartedActivityForResult();
	}

	@Test
	public void signUpTakesACameraOrGalleryAvatarThroughTheCrop() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		ImageView icon = signUp.findViewById(R.id.iv_user);
		ViewGroup menu = signUp.findViewById(R.id.menu_choose_layout);
		signUp.findViewById(R.id.iv_add_new).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		// In the chooser, child 0 is the camera and child 1 the gallery.
		menu.getChildAt(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(signUp).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is asked to write to its EXTRA_OUTPUT Uri, so picture writes the red photo
		// there.
		picture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);
		ShadowActivity.IntentForResult crop = answer(signUp, camera, null);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns OK with no data, so the red that must reach the icon can only come from
		// the file the screen named.
		shadowOf(signUp).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Ui.waitFor(() -> avatar(((BitmapDrawable) icon.getDrawable()).getBitmap(), Color.RED));

		signUp.findViewById(R.id.iv_add_new).performClick();
		menu.getChildAt(1).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(signUp).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		picture(Uri.fromFile(picked), Color.BLUE);
		// The gallery result carries the picked file's Uri, and answering it leads to a crop
		// request too.
		crop = answer(signUp, gallery, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(signUp).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Ui.waitFor(() -> avatar(((BitmapDrawable) icon.getDrawable()).getBitmap(), Color.BLUE));

		// Clears the starts left by the photo flow, so the intent waitForMain peeks is the one
		// that follows sign-up.
		shadowOf(signUp).clearNextStartedActivities();
		fill(signUp, "newuser1", "13800000000", "new@mail.example", "secret1");
		signUp.findViewById(R.id.iv_accept0).performClick();
		signUp.findViewById(R.id.bt_login).performClick();
		waitForMain(signUp);
		// The uploaded avatar must be the gallery's blue, the last picture chosen, not the earlier
		// red.
		assertTrue(avatar(storedAvatar(signUp), Color.BLUE));
	}

	@Test
	public void signUpSaysSoWhenNoCropScreenTakesTheGalleryPick() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.iv_add_new).performClick();
		((ViewGroup) signUp.findViewById(R.id.menu_choose_layout)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(signUp).getNextStartedActivityForResult();
		File picked = File.createTempFile("picked", ".jpg");
		picture(Uri.fromFile(picked), Color.BLUE);
		// With checkActivities(true) the crop start throws when nothing resolves it; the screen is
		// expected to show image_not_found instead.
		shadowOf(signUp.getApplication()).checkActivities(true);
		shadowOf(signUp).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		Ui.waitFor(() -> signUp.getString(R.string.image_not_found)
				.equals(ShadowToast.getTextOfLatestToast()));
	}
}
