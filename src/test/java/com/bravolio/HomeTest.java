package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.database.Saved_video_DB;
import com.bravolio.myview.PopupDialog;
import com.bravolio.myview.PopupLinkView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import photoservice.PhotoService;

/** The home screen, signed in, with the cover drawn as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi", shadows = DrawnSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<MainVerticalActivity>> started = new ArrayList<>();
	private String uid;

	@Before
	public void signIn() throws Exception {
		uid = service.signIn(app, "ann");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		DrawnSurface.frame = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
	}

	/** Leaving the screens removes their covers, which ends the drawing; then they close. */
	@After
	public void leave() {
		for (ActivityController<MainVerticalActivity> c : started) {
			c.pause().stop();
		}
		Ui.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		for (ActivityController<MainVerticalActivity> c : started) {
			c.destroy();
		}
	}

	@Test
	public void home() throws Exception {
		savePhoto("p1.png", Color.RED, 0);
		service.service.setPopup(7, png(300, 200), "http://app.example/offer",
				new int[] { 0, 100, 300, 100 }, new int[] { 0, 0, 300, 100 });
		MainVerticalActivity a = start();

		// the first-run intro: two pages, then gone
		PopupDialog intro = (PopupDialog) ShadowDialog.getShownDialogs().get(0);
		View page = intro.getContentView();
		assertEquals(R.drawable.introduction, page.getTag());
		touch(page, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.introduction2, page.getTag());
		touch(page, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(intro.isShowing());

		// the pop-up the service holds: its link area opens the link, its close area closes it
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				&& ((PopupDialog) ShadowDialog.getLatestDialog()).getContentView() instanceof PopupLinkView
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog popup = ShadowDialog.getLatestDialog();
		View img = popup.findViewById(R.id.imageView161);
		PopupLinkView pop = (PopupLinkView) ((PopupDialog) popup).getContentView();
		Ui.waitFor(() -> img.getHeight() > 0);
		touch(pop, MotionEvent.ACTION_DOWN, img.getLeft() + img.getWidth() / 2, img.getTop() + img.getHeight() / 4);
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://app.example/offer", link.getDataString());
		assertTrue(popup.isShowing());
		touch(pop, MotionEvent.ACTION_DOWN, img.getLeft() + img.getWidth() / 2, img.getTop() + img.getHeight() * 3 / 4);
		assertFalse(popup.isShowing());

		// the device registered, and push set up (notices are on by default)
		Ui.waitFor(() -> service.service.devices.containsKey("dev1"));
		assertEquals(uid + " A 1.0", service.service.devices.get("dev1"));
		Ui.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_register", false));
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.equals("alias: dev1")));

		// the cover shows the saved photo on its first tile; a tap there shows it, a later tap
		// shrinks it back
		Bitmap frame = DrawnSurface.frame;
		Ui.waitFor(() -> frame.getPixel(33, 420) == Color.RED);
		View root = a.findViewById(R.id.root);
		View add = a.findViewById(R.id.bt_add);
		touch(root, MotionEvent.ACTION_DOWN, 33, 420);
		assertFalse(add.isClickable());
		Ui.waitFor(() -> frame.getPixel(320, 470) == Color.RED);
		Ui.waitFor(() -> touch(root, MotionEvent.ACTION_DOWN, 320, 470) && add.isClickable());
		Ui.waitFor(() -> frame.getPixel(320, 470) != Color.RED);

		// moments
		a.findViewById(R.id.btn_view_moment).performClick();
		assertEquals(MyMomentsPhotoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// help
		a.findViewById(R.id.bt_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentPagerSupport.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("help", false));

		// add: the camera's photo goes on to the filters
		add.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent filter = shadowOf(a).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(out.getPath(), filter.getStringExtra("mCurrentPhotoPath"));
		assertFalse(sheet.isShowing());

		// add: the gallery opens the photo import
		add.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
		assertEquals(PhotoGrallyActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void coverTapMapping() throws Exception {
		savePhoto("p1.png", Color.RED, 0);
		savePhoto("p2.png", Color.BLUE, 1);
		MainVerticalActivity a = start();
		Bitmap frame = DrawnSurface.frame;
		View root = a.findViewById(R.id.root);
		View add = a.findViewById(R.id.bt_add);
		Ui.waitFor(() -> frame.getPixel(33, 420) == Color.RED);

		// above the board (it starts at 370 at this density) and between tiles: nothing
		touch(root, MotionEvent.ACTION_DOWN, 33, 369);
		touch(root, MotionEvent.ACTION_DOWN, 5, 380);
		assertTrue(add.isClickable());

		// tile 1 shows the second photo
		touch(root, MotionEvent.ACTION_DOWN, 70, 410);
		Ui.waitFor(() -> frame.getPixel(320, 470) == Color.BLUE);
		Ui.waitFor(() -> touch(root, MotionEvent.ACTION_DOWN, 320, 470) && add.isClickable());

		// tile 2, past the saved photos, shows its own default picture once the cover is back
		int shown = BitmapFactory.decodeResource(a.getResources(), R.drawable.newdefaultbg3)
				.copy(Bitmap.Config.RGB_565, false).getPixel(24, 24);
		Ui.waitFor(() -> touch(root, MotionEvent.ACTION_DOWN, 110, 420) && !add.isClickable());
		Ui.waitFor(() -> frame.getPixel(320, 470) == shown);
	}

	/** Sideways on an 854-pixel-wide hdpi screen, a tapped tile's picture grows out of that tile. */
	@Test
	@Config(qualifiers = "w569dp-h320dp-land-hdpi")
	public void coverTapOnWideScreen() throws Exception {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(854);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_h", true).commit();
		savePhoto("p1.png", Color.RED, 0);
		DrawnSurface.frame = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		DrawnSurface.gate = new Semaphore(0);
		try {
			MainVerticalActivity a = start();
			frame();
			// the board is drawn at (304, 110) at 0.65: the first tile holds (310..341, 127..158)
			int top = a.findViewById(android.R.id.content).getTop();
			a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 325, 143 + top, 0));
			frame();
			// its first frame: the photo at a twentieth of 854 pixels, at the tile's corner
			assertEquals(Color.RED, DrawnSurface.frame.getPixel(345, 160));
		} finally {
			DrawnSurface.gate.release(1000000);
			DrawnSurface.gate = null;
		}
	}

	@Test
	public void backOrder() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_v", true).commit();
		service.service.setPopup(7, png(300, 200), "http://app.example/offer",
				new int[] { 0, 100, 300, 100 }, new int[] { 0, 0, 300, 100 });
		MainVerticalActivity a = start();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		View menu = a.findViewById(R.id.included1);
		a.findViewById(R.id.bt_menu).performClick();
		DrawerTest.slide(a, () -> drawer.isDrawerOpen(menu));
		a.findViewById(R.id.bt_add).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();

		// the pop-up, then the add sheet, then the drawer, then the exit prompt
		a.onBackPressed();
		assertFalse(popup.isShowing());
		assertTrue(sheet.isShowing());
		a.onBackPressed();
		assertFalse(sheet.isShowing());
		assertTrue(drawer.isDrawerOpen(menu));
		a.onBackPressed();
		DrawerTest.slide(a, () -> !drawer.isDrawerOpen(menu));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出程序", shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> !exit.isShowing());
		assertFalse(a.isFinishing());
	}

	/** A pop-up whose picture is no image (an error page) is not shown, and crashes nothing. */
	@Test
	public void popupNotAnImage() throws Exception {
		service.service.setPopup(7, "<html>错误</html>".getBytes(), "http://app.example/offer",
				new int[] { 0, 100, 300, 100 }, new int[] { 0, 0, 300, 100 });
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			start();
			drain();
			shadowOf(Looper.getMainLooper()).idle();
			drain();
			Thread.sleep(200);
			assertEquals("[]", crashes.toString());
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PopupDialog
					&& ((PopupDialog) d).getContentView() instanceof PopupLinkView));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	@Test
	public void registrationRetry() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a first start with no answer: not registered; nothing saved yet for the moments
		service.service.stop();
		MainVerticalActivity a = start();
		drain();
		assertFalse(prefs.getBoolean("push_register", false));
		a.findViewById(R.id.btn_view_moment).performClick();
		assertEquals(a.getString(R.string.nothavedata), ShadowToast.getTextOfLatestToast());

		// the next start tries again, and shows no intro this time
		service.service = PhotoService.start();
		int dialogs = ShadowDialog.getShownDialogs().size();
		start();
		Ui.waitFor(() -> prefs.getBoolean("push_register", false));
		assertEquals(uid + " A 1.0", service.service.devices.get("dev1"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// registered: later starts send nothing; with notices off, push is left alone
		service.service.devices.clear();
		prefs.edit().putBoolean("noti", false).commit();
		int pushes = ShadowLog.getLogsForTag("JPushInterface").size();
		start();
		drain();
		assertTrue(service.service.devices.isEmpty());
		assertEquals(pushes, ShadowLog.getLogsForTag("JPushInterface").size());
	}

	@Test
	public void landscape() throws Exception {
		MainVerticalActivity a = start();
		RuntimeEnvironment.setQualifiers("+land");
		started.get(0).configurationChange();

		// its own intro, one page
		PopupDialog intro = (PopupDialog) ShadowDialog.getLatestDialog();
		View page = intro.getContentView();
		assertEquals(R.drawable.intruduction3, page.getTag());
		touch(page, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(intro.isShowing());

		a.findViewById(R.id.h_create_btn).performClick();
		assertEquals(MyViewPagerActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.h_view_btn).performClick();
		assertEquals("没有幻灯片数据!", ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		assertEquals("退出程序", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// with a slideshow saved, view opens the list
		Saved_video_DB videos = new Saved_video_DB();
		videos.openDB(a);
		videos.insert("trip", new File(app.getExternalFilesDir(null), "trip.mp4").getPath(), "", "", "");
		videos.closeDB();
		MainVerticalActivity b = start();
		b.findViewById(R.id.h_view_btn).performClick();
		assertEquals(ViewSildeActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	private MainVerticalActivity start() {
		ActivityController<MainVerticalActivity> c = Robolectric.buildActivity(MainVerticalActivity.class,
				new Intent(app, MainVerticalActivity.class)).setup();
		started.add(c);
		return c.get();
	}

	/** A photo of one colour taken some minutes ago, saved as the import leaves it (file and row). */
	private void savePhoto(String name, int color, int minutesAgo) throws Exception {
		File f = new File(app.getExternalFilesDir(null), name);
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(Robolectric.buildActivity(Activity.class).get());
		db.insertData(f.getPath(), f.getPath(), System.currentTimeMillis() - 60000L * minutesAgo, false,
				"op_add", 0, "");
		db.closeDB();
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	private static boolean touch(View v, int action, int x, int y) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Lets the cover draw one frame and waits until it is posted. */
	private static void frame() throws InterruptedException {
		DrawnSurface.drawn.drainPermits();
		DrawnSurface.gate.release();
		assertTrue(DrawnSurface.drawn.tryAcquire(20, TimeUnit.SECONDS));
	}

	/** Waits until the app's background requests, run one at a time, are done. */
	private static void drain() {
		boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		Ui.waitFor(() -> done[0]);
	}
}
