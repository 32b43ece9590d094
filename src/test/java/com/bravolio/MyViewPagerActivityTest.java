package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ViewAnimator;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.myview.SlideImageView;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import photoservice.PhotoService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land", shadows = MyViewPagerActivityTest.RealViewAnimator.class)
public class MyViewPagerActivityTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	/**
	 * Robolectric's own ViewAnimator shadow flips children without their in and out animations;
	 * the timeline waits for the in-animation's end, so the flipper runs as Android's.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	private static int n;

	/**
	 * Leaves a photo as the import does: a PNG under big/, its thumbnail under small/ and its row
	 * in the photo table. Returns its path.
	 */
	static String photo(Activity a, int y, int m, int d, int colour) throws Exception {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 8, 0, n);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		String name = "photo" + n++ + ".png";
		String url = DettolConst.SDCarePath + "big/" + name;
		String thumb = DettolConst.SDCarePath + "small/" + name;
		for (String f : new String[] { url, thumb }) {
			new File(f).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(a);
		db.insertData(url, thumb, c.getTimeInMillis(), false, "op_add", 0, "");
		db.closeDB();
		return url;
	}

	private final List<String> urls = new ArrayList<String>();

	/** A photo a year from 2008 to 2014, one colour a year; two birthdays on 5 March. */
	private void photos(Activity a) throws Exception {
		urls.add(photo(a, 2008, 3, 5, Color.RED));
		urls.add(photo(a, 2009, 3, 5, Color.GREEN));
		urls.add(photo(a, 2010, 6, 1, Color.BLUE));
		urls.add(photo(a, 2011, 7, 1, Color.YELLOW));
		urls.add(photo(a, 2012, 2, 14, Color.MAGENTA));
		urls.add(photo(a, 2013, 5, 1, Color.CYAN));
		urls.add(photo(a, 2013, 5, 20, Color.CYAN));
		urls.add(photo(a, 2014, 1, 2, Color.BLACK));
		urls.add(photo(a, 2014, 1, 2, Color.BLACK));
		urls.add(photo(a, 2014, 3, 15, Color.BLACK));
		urls.add(photo(a, 2014, 3, 20, Color.BLACK));
	}

	/** The screen as home's landscape "create" opens it, with the photos already in the table. */
	private MyViewPagerActivity open(boolean withPhotos) throws Exception {
		Intent intent = new Intent().setClass(Robolectric.buildActivity(Activity.class).get(),
				MyViewPagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<MyViewPagerActivity> c = Robolectric.buildActivity(MyViewPagerActivity.class,
				intent);
		if (withPhotos) {
			photos(c.get());
		}
		MyViewPagerActivity a = c.setup().get();
		frames(a);
		return a;
	}

	/** Runs the screen a while, drawing it (the pager scrolls and the timeline paints as drawn). */
	private static void frames(Activity a) {
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 8; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(b));
		}
	}

	private static ViewPager pager(MyViewPagerActivity a) {
		return (ViewPager) a.viewFlipper.getCurrentView();
	}

	private static SlideImageView page(MyViewPagerActivity a) {
		ViewPager p = pager(a);
		return (SlideImageView) p.findViewWithTag("SlideImageView_" + p.getCurrentItem());
	}

	private static String dates(List<Map<String, Object>> photos) {
		StringBuilder s = new StringBuilder();
		for (Map<String, Object> m : photos) {
			s.append(" " + m.get("year") + "-" + m.get("mouth") + "-" + m.get("days"));
		}
		return s.toString();
	}

	/** The level of the page shown and the dates of its photos. */
	private static String shown(MyViewPagerActivity a) {
		frames(a);
		SlideImageView p = page(a);
		return p.getState() + ":" + dates(p.getDatas());
	}

	/** Whether the column at x, above the bar, shows the colour (a thumbnail over that marker). */
	private static boolean thumbAt(SlideImageView p, float x, int colour) {
		Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
		p.draw(new Canvas(b));
		for (int y = 0; y < p.getHeight() - 60; y++) {
			if (b.getPixel((int) x, y) == colour) {
				return true;
			}
		}
		return false;
	}

	private static void thumbsOverYears(MyViewPagerActivity a, int... colours) {
		Ui.waitFor(() -> {
			frames(a);
			SlideImageView p = page(a);
			List<Float> x = p.getPointPositions();
			for (int i = 0; i < colours.length; i++) {
				if (x == null || x.size() != colours.length || !thumbAt(p, x.get(i), colours[i])) {
					return false;
				}
			}
			return true;
		});
	}

	private static MotionEvent touch(long down, long t, int action, float y, int[] ids, float... xs) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = ids[i];
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xs[i];
			pc[i].y = y;
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, ids.length, pp, pc, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger drags the pager from right to left. */
	private static void swipe(MyViewPagerActivity a) {
		View v = pager(a);
		float y = v.getHeight() / 2f, w = v.getWidth();
		long t = SystemClock.uptimeMillis();
		int[] one = { 0 };
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, y, one, w * 0.9f));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(touch(t, t + 16 * i, MotionEvent.ACTION_MOVE, y, one, w * (0.9f - 0.07f * i)));
		}
		v.dispatchTouchEvent(touch(t, t + 176, MotionEvent.ACTION_UP, y, one, w * 0.2f));
	}

	/**
	 * Two fingers on the pager, both moving as a person's do: the left one from l0 to l1, the right
	 * one, put down second and lifted first, from r0 to r1.
	 */
	private static void pinch(MyViewPagerActivity a, float l0, float r0, float l1, float r1) {
		View v = pager(a);
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] two = { 0, 1 };
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, y, new int[] { 0 }, l0));
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, two, l0, r0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(touch(t, t + 16 * i, MotionEvent.ACTION_MOVE, y, two,
					l0 + (l1 - l0) * i / 10, r0 + (r1 - r0) * i / 10));
		}
		v.dispatchTouchEvent(touch(t, t + 176, MotionEvent.ACTION_POINTER_UP
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, two, l1, r1));
		v.dispatchTouchEvent(touch(t, t + 192, MotionEvent.ACTION_UP, y, new int[] { 0 }, l1));
	}

	/** Two fingers spread apart (out) or closed together over the pager's middle. */
	private static void pinch(MyViewPagerActivity a, boolean out) {
		float m = pager(a).getWidth() / 2f, d = ViewConfiguration.get(a).getScaledMinimumScalingSpan() / 2f + 10;
		float from = out ? d : d + 65, to = out ? d + 65 : d;
		pinch(a, m - from, m + from, m - to, m + to);
	}

	@Test
	public void timelinePinchesBetweenYearsMonthsAndDaysAndHandsThePageOn() throws Exception {
		MyViewPagerActivity a = open(true);

		assertEquals("0: 2008-03-05 2009-03-05 2010-06-01 2011-07-01 2012-02-14", shown(a));
		thumbsOverYears(a, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA);
		swipe(a);
		assertEquals("0: 2013-05-01 2013-05-20 2014-01-02 2014-01-02 2014-03-15 2014-03-20", shown(a));
		thumbsOverYears(a, Color.CYAN, Color.BLACK);

		// Spread from the pager's edge over 2013, the first marker on this second page.
		float x = page(a).getPointPositions().get(0);
		pinch(a, x - 20, x + 170, x - 30, x + 370);
		assertEquals("1: 2013-05-01 2013-05-20", shown(a));
		pinch(a, true);
		assertEquals("2: 2013-05-01 2013-05-20", shown(a));
		swipe(a);
		assertEquals("2: 2014-01-02 2014-01-02", shown(a));
		pinch(a, true);
		assertEquals("3: 2014-01-02 2014-01-02", shown(a));
		// The same spread on the last level keeps the pager on its page.
		pinch(a, x - 20, x + 170, x - 30, x + 370);
		assertEquals("3: 2014-01-02 2014-01-02", shown(a));

		pinch(a, false);
		assertEquals("2: 2014-01-02 2014-01-02", shown(a));
		pinch(a, false);
		assertEquals("1: 2014-01-02 2014-01-02 2014-03-15 2014-03-20", shown(a));
		pinch(a, false);
		assertEquals("0: 2013-05-01 2013-05-20 2014-01-02 2014-01-02 2014-03-15 2014-03-20", shown(a));

		a.findViewById(R.id.ok_btn).performClick();
		SaveSildeActivity save = Ui.next(a, SaveSildeActivity.class);
		assertTrue(a.isFinishing());
		List<Object> handed = new ArrayList<Object>();
		for (Map<String, Object> m : DettolConstFunction.getPhotoList()) {
			handed.add(m.get("url"));
		}
		assertEquals(urls.subList(5, 11), handed);
		Ui.waitFor(() -> save.findViewById(R.id.loading_photo).getVisibility() == View.GONE);
	}

	@Test
	public void pagesSplitByYearsMonthsAndDays() throws Exception {
		MyViewPagerActivity a = open(true);
		String[] pages = new String[4];
		for (int state = 0; state < 4; state++) {
			pages[state] = "";
			for (List<Map<String, Object>> page : a.getPage(state)) {
				pages[state] += " |" + dates(page);
			}
		}
		assertEquals(" | 2008-03-05 2009-03-05 2010-06-01 2011-07-01 2012-02-14"
				+ " | 2013-05-01 2013-05-20 2014-01-02 2014-01-02 2014-03-15 2014-03-20", pages[0]);
		assertEquals(" | 2008-03-05 | 2009-03-05 | 2010-06-01 | 2011-07-01 | 2012-02-14"
				+ " | 2013-05-01 2013-05-20 | 2014-01-02 2014-01-02 2014-03-15 2014-03-20", pages[1]);
		assertEquals(" | 2008-03-05 | 2009-03-05 | 2010-06-01 | 2011-07-01 | 2012-02-14"
				+ " | 2013-05-01 2013-05-20 | 2014-01-02 2014-01-02 | 2014-03-15 2014-03-20", pages[2]);
		assertEquals(" | 2008-03-05 | 2009-03-05 | 2010-06-01 | 2011-07-01 | 2012-02-14"
				+ " | 2013-05-01 | 2013-05-20 | 2014-01-02 2014-01-02 | 2014-03-15 | 2014-03-20", pages[3]);
	}

	@Test
	public void aPhotoAwaitingDeletionIsLeftOutAndTheLaterOnesStay() throws Exception {
		Activity before = Robolectric.buildActivity(Activity.class).get();
		photo(before, 2008, 3, 5, Color.RED);
		String deleted = photo(before, 2009, 3, 5, Color.GREEN);
		photo(before, 2010, 6, 1, Color.BLUE);
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(before);
		db.db.execSQL("update photo_album set op = 'op_delete' where url = ?", new Object[] { deleted });
		db.closeDB();
		assertEquals(" 2008-03-05 2010-06-01", dates(open(false).getPage(0).get(0)));
	}

	/** Signs in on the photo service and puts a green photo on it: its entry in the service's list. */
	private JSONObject photoOnTheService(Activity a) throws Exception {
		String uid = service.signIn(a, "cy");
		File png = MyMomentsPhotoActivityTest.png(new File(a.getCacheDir(), "green.png"), Color.GREEN);
		DettolConstFunction.uploadImage(png.getPath(), new Date(), 0, a, System.currentTimeMillis());
		return new JSONObject(new String(HttpSession.getByteArray(
				"http://photoservice.example/home/app/GetPhotoList.php?uid=" + uid), "utf8"))
				.getJSONArray("photolist").getJSONObject(0);
	}

	@Test
	public void aServerPhotoWhoseDownloadFailedLoadsOnceTheServiceAnswersAgain() throws Exception {
		Activity before = Robolectric.buildActivity(Activity.class).get();
		JSONObject p = photoOnTheService(before);
		service.service.stop();
		// the row the sign-in's sync makes of it, taken in 2013, and a photo of 2014
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(before);
		db.insertData(p.getString("photo"), null, new GregorianCalendar(2013, 4, 1).getTimeInMillis(), true,
				"op_add", p.getInt("pid"), p.getString("redir"));
		db.closeDB();
		photo(before, 2014, 1, 2, Color.BLUE);
		MyViewPagerActivity a = open(false);
		// the photo of 2014 is drawn after the one of 2013 has been tried
		Ui.waitFor(() -> {
			frames(a);
			List<Float> x = page(a).getPointPositions();
			return x != null && x.size() == 2 && thumbAt(page(a), x.get(1), Color.BLUE);
		});

		service.service = PhotoService.start();
		assertEquals(p.getString("photo"), photoOnTheService(before).getString("photo"));
		// the year's page on the same screen downloads it, and so does the screen opened anew
		float x = page(a).getPointPositions().get(0);
		pinch(a, x - 20, x + 170, x - 30, x + 370);
		thumbsOverYears(a, Color.GREEN);
		thumbsOverYears(open(false), Color.GREEN, Color.BLUE);
	}

	@Test
	public void hintShowsOnTheFirstFiveOpenings() throws Exception {
		String shown = "";
		for (int i = 0; i < 6; i++) {
			shown += open(false).findViewById(R.id.pop_hint).getVisibility() == View.VISIBLE ? "V" : "-";
		}
		assertEquals("VVVVV-", shown);
	}
}
