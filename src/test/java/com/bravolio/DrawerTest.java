/*
 * Drives the drawer menu of MainVerticalActivity under Robolectric with native graphics, against a
 * photo service rule. Each test starts from openDrawer, which signs in as "ann", sets ANDROID_ID
 * to "dev1", builds the activity and slides the drawer open. Tests press views found inside the
 * drawer through click, read the intents the activity started from its shadow, and check saved
 * preferences, the avatar image and the last push message logged. Every open and close waits on
 * slide, which steps the main looper 16 ms at a time and draws the decor view after each step
 * until its condition holds.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolio.myview.MenuView;
import com.bravolio.myview.SettingView;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The drawer menu, its settings, and the web pages they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	/**
	 * Both fields are set at construction, before openDrawer runs; prefs is the default store that
	 * the tests read noti, v_music, img_local, saved_url and saved_path from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private MainVerticalActivity a;
	private DrawerLayout drawer;
	private ViewGroup menu;

	@Before
	public void openDrawer() throws Exception {
		// Sign-in and ANDROID_ID are set before the activity is built, and the alias check in menu
		// expects "alias: dev1", the value set here.
		service.signIn(app, "ann");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		a = Robolectric.buildActivity(MainVerticalActivity.class, new Intent(app, MainVerticalActivity.class))
				.setup().get();
		drawer = a.findViewById(R.id.drawer_layout);
		// isDrawerOpen is asked about this view, and click and content both search it, so every
		// pressed id must lie inside it.
		menu = a.findViewById(R.id.included1);
		// Each test begins with the drawer already open.
		open();
	}

	@Test
	public void menu() throws Exception {
		click(R.id.btn_home);
		// Home closes the drawer; slide runs frames until it is shut, so the next open starts from
		// a closed drawer.
		slide(a, () -> !drawer.isDrawerOpen(menu));
		open();
		click(R.id.btn_info);
		// getNextStartedActivity pops intents in start order, so each press is checked before the
		// next one is made.
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(NetworkActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("产品信息", info.getStringExtra("title"));
		assertTrue(info.getStringExtra("url").startsWith("http://"));
		click(R.id.btn_buy);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(NetworkActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("购买", buy.getStringExtra("title"));
		click(R.id.btn_site);
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The data string must equal the saved_url preference exactly, with no change to the
		// address.
		assertEquals(prefs.getString("saved_url", null), site.getDataString());
		slide(a, () -> !drawer.isDrawerOpen(menu));

		// settings: switches and a new avatar are kept on OK
		open();
		click(R.id.btn_setting);
		// The settings screen replaces the drawer's first child, which content returns.
		assertTrue(content() instanceof SettingView);
		// Each switch is pressed once; the asserts after OK read noti, v_music and img_local with
		// a default of true, so each must have been stored as false.
		click(R.id.bt_tongzhi);
		click(R.id.bt_music);
		click(R.id.bt_photo);
		click(R.id.iv_add_new);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_choose_layout).getVisibility());
		click(R.id.btn_camera);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result must leave the chooser usable for the gallery pick that
		// follows.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		click(R.id.btn_gallery);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick names its crop output through EXTRA_OUTPUT; the test writes the red photo there
		// itself, doing the crop's part, so the folder is created first.
		File crop = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		crop.getParentFile().mkdirs();
		photo(crop, Color.RED);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		waitForAvatar(Color.RED);
		click(R.id.bt_ok);
		slide(a, () -> !drawer.isDrawerOpen(menu));
		assertFalse(prefs.getBoolean("noti", true));
		assertFalse(prefs.getBoolean("v_music", true));
		assertFalse(prefs.getBoolean("img_local", true));
		// Turning notices off leaves "stop" as the latest push log entry.
		assertEquals("stop", lastPush());
		// saved_path is read only once it holds an http address; the bytes fetched from it must
		// decode to 200 x 200 although the source was 640 x 480.
		Ui.waitFor(() -> prefs.getString("saved_path", "").startsWith("http://"));
		byte[] up = HttpSession.getByteArray(prefs.getString("saved_path", ""));
		Bitmap sent = BitmapFactory.decodeByteArray(up, 0, up.length);
		assertEquals(200, sent.getWidth());
		assertEquals(200, sent.getHeight());

		// notices back on: push set up again; back returns to the menu
		open();
		// OK returned the drawer to the menu view.
		assertTrue(content() instanceof MenuView);
		click(R.id.btn_setting);
		// A second press turns notices back on, so the push alias is set again from the ANDROID_ID
		// given in openDrawer.
		click(R.id.bt_tongzhi);
		click(R.id.bt_ok);
		slide(a, () -> !drawer.isDrawerOpen(menu));
		assertTrue(prefs.getBoolean("noti", false));
		assertEquals("alias: dev1", lastPush());
		open();
		click(R.id.btn_setting);
		click(R.id.bt_back);
		assertTrue(content() instanceof MenuView);
	}

	@Test
	public void settingsTakeThePhotoFromAPickerThatIgnoresTheCrop() throws Exception {
		click(R.id.btn_setting);
		click(R.id.iv_add_new);
		click(R.id.btn_gallery);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// the pick's target file, as on a phone whose camera folder exists: the picker leaves it be
		File target = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		target.getParentFile().mkdirs();
		// The target exists but is empty, so only the picked file's Uri in the result data can
		// give the blue avatar that is awaited.
		target.createNewFile();
		File picked = File.createTempFile("picked", ".jpg");
		photo(picked, Color.BLUE);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitForAvatar(Color.BLUE);
	}

	/** Writes a 640 x 480 JPEG of one colour to f, as a camera or picker would. */
	private static void photo(File f, int color) throws Exception {
		// 640 x 480 is larger than the 200 x 200 avatar, so the screen has to scale it; JPEG at
		// quality 90 shifts colours slightly, hence the tolerance in waitForAvatar.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** Waits for the settings screen to show a 200 x 200 avatar of about the colour. */
	private void waitForAvatar(int color) {
		ImageView avatar = menu.findViewById(R.id.iv_user);
		Ui.waitFor(() -> {
			if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
			// Any width but 200 probes ~color instead, whose every channel is 255 minus color's;
			// for pure red that is red 0 and blue 255, a sum of 510, so the check fails.
			int p = b.getWidth() == 200 ? b.getPixel(100, 100) : ~color;
			// Only red and blue are compared here, and their summed difference must stay under 30.
			return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.blue(p) - Color.blue(color))
					< 30;
		});
	}

	@Test
	public void siteWithNoAddressSavedOpensNothing() {
		// checkActivities(true) makes starting an activity nothing can resolve throw; the assert
		// then expects no started intent at all.
		prefs.edit().remove("saved_url").commit();
		shadowOf(app).checkActivities(true);
		click(R.id.btn_site);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void webPage() {
		click(R.id.btn_setting);
		click(R.id.tv_hetong);
		// Ui.next yields the NetworkActivity started from the settings link, so its title and the
		// WebView's last URL show what the link passed.
		NetworkActivity web = Ui.next(a, NetworkActivity.class);
		assertEquals("用户条款", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://app.example/home/app/l.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.btn_back).performClick();
		assertTrue(web.isFinishing());
	}

	/** Lets a drawer slide: frames are drawn while the main looper's clock runs, until done. */
	static void slide(Activity a, BooleanSupplier done) {
		View decor = a.getWindow().getDecorView();
		// The canvas matches the decor view's size; drawing each frame runs the drawer's
		// computeScroll, which moves the slide on.
		Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		Ui.waitFor(() -> {
			// 16 ms is about one frame at 60 Hz; idling that long runs the callbacks and
			// animations due in that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(c);
			return done.getAsBoolean();
		});
	}

	private void open() {
		// bt_menu lies in the activity layout, not in the drawer, so it is looked up on a rather
		// than on menu.
		a.findViewById(R.id.bt_menu).performClick();
		slide(a, () -> drawer.isDrawerOpen(menu));
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
	}

	private View content() {
		// The drawer's current screen is its first child: MenuView normally, SettingView after
		// btn_setting.
		return menu.getChildAt(0);
	}

	private static String lastPush() {
		// The latest entry is the last in the list; with none logged under the tag, get(-1) throws
		// IndexOutOfBoundsException.
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("JPushInterface");
		return l.get(l.size() - 1).msg;
	}
}
