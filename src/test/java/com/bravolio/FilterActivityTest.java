/*
 * Drives the photo flow from the camera through FilterActivity's looks and EditImageActivity's
 * caption bubbles, then checks the saved files, the local photo database and the service's photo
 * list. Robolectric runs at xhdpi with native graphics and with the LiveSurface shadow in place of
 * SurfaceView's, so the caption layer gets a holder whose canvas draws into a bitmap the test can
 * read. setUp mounts external storage, points DettolConst.SDCarePath at a Dettol folder on it and
 * signs in, so every path the helpers build lies under that folder. camera reaches the filter
 * screen from home; caption opens the caption screen directly over a prepared temp.jpg; bubble
 * sizes the surface and picks a bubble.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.SHA1;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * xhdpi fixes the density for most tests; textBoxesLieInsideTheirBubbles sets its own qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi", shadows = FilterActivityTest.LiveSurface.class)
public class FilterActivityTest {

	/** The device's side of a SurfaceView: a surface to draw on (Robolectric's hands out none). */
	@Implements(SurfaceView.class)
	public static class LiveSurface extends ShadowSurfaceView {
		/**
		 * Starts as 1 x 1 so any drawing before a test supplies a frame has a target;
		 * aNewSurfaceShowsTheBubbleAgain swaps in a bitmap of the view's size.
		 */
		Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		/**
		 * lockCanvas reads frame at each call, so replacing frame redirects every later draw.
		 */
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(frame);
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// Callers of getHolder get this holder, so the callbacks they add are the ones the
			// tests later fire.
			return holder;
		}
	}

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	/**
	 * uid is what signIn returns for "dan"; the first test asks the photo list for it.
	 */
	Application app = RuntimeEnvironment.getApplication();
	String uid;

	/** Signed in on a device with a mounted, empty SD card. */
	@Before
	public void setUp() throws Exception {
		// SDCarePath is a static field that the helpers also read; it is set before any activity
		// is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DettolConst.SDCarePath = Environment.getExternalStorageDirectory() + "/Dettol/";
		uid = service.signIn(app, "dan");
	}

	/** A solid 640 x 480 JPEG at path, as a camera writes it. */
	static void shoot(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// One solid colour, (200, 120, 40), which the pixel checks later compare against with far.
		b.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Home, add sheet, camera: the filter screen with the photo taken. */
	FilterActivity camera() throws Exception {
		MainVerticalActivity main = Robolectric.buildActivity(MainVerticalActivity.class).setup().get();
		// bt_add opens a dialog whose camera button starts the capture intent; the test writes the
		// photo to its EXTRA_OUTPUT path and returns OK with no data.
		main.findViewById(R.id.bt_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		shoot(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		return Ui.next(main, FilterActivity.class);
	}

	/** The caption screen for photo, once the filter screen has left its look in temp.jpg. */
	EditImageActivity caption(File photo) throws Exception {
		// The caption screen reads the look from tempImage/temp.jpg, so caption writes it itself
		// in place of the filter screen.
		new File(DettolConst.SDCarePath + "tempImage").mkdirs();
		shoot(DettolConst.SDCarePath + "tempImage/temp.jpg");
		return Robolectric.buildActivity(EditImageActivity.class, new Intent(app, EditImageActivity.class)
				.putExtra("imgPath", photo.getPath()).putExtra("isCamera", true)).setup().get();
	}

	/** Waits for the photo, gives the bubble layer its surface and picks bubble i (0 is none). */
	static void bubble(EditImageActivity edit, int i) {
		ImageView photo = edit.findViewById(R.id.imageView1);
		// The photo must have a drawable before the surface size is sent on.
		Ui.waitFor(() -> photo.getDrawable() != null);
		SurfaceView surface = edit.findViewById(R.id.mySurfaceView1);
		((LiveSurface) Shadow.extract(surface)).holder.emitSurfaceChanged(PixelFormat.TRANSPARENT,
				surface.getWidth(), surface.getHeight());
		// Bubble i is the i-th child on flipper page 0; index 0 is the choice that removes the
		// bubble.
		page(edit, 0).getChildAt(i).findViewById(R.id.pop_image).performClick();
	}

	static ViewGroup page(EditImageActivity edit, int i) {
		ViewFlipper flipper = edit.findViewById(R.id.choose_item_layout);
		// Each flipper page wraps its item row one level deep; page 1 is used after chineseBtn and
		// page 2 after changeColorBtn.
		return (ViewGroup) ((ViewGroup) flipper.getChildAt(i)).getChildAt(0);
	}

	static Bitmap saved(String name) {
		// Saved results go to the big folder under SDCarePath; decodeFile returns null when the
		// file is missing.
		return BitmapFactory.decodeFile(DettolConst.SDCarePath + "big/" + name);
	}

	static int far(int a, int b) {
		// Sums channel differences and ignores alpha: (200,120,40) against (195,125,38) gives 5 +
		// 5 + 2 = 12; tests treat under 30 as the same colour.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
	}

	@Test
	public void filtersAndCaptionsACameraPhoto() throws Exception {
		FilterActivity filter = camera();
		String shot = filter.getIntent().getStringExtra("mCurrentPhotoPath");
		ViewGroup looks = (ViewGroup) filter.findViewById(R.id.gpuimage_original_image).getParent().getParent();
		// The looks row has 19 entries; in each, child 0 is the preview image and child 2 the
		// arrow marking the chosen look.
		assertEquals(19, looks.getChildCount());
		// gpuimage_houniao getting a drawable is taken as the sign that the looks have loaded.
		Ui.waitFor(() -> ((ImageView) filter.findViewById(R.id.gpuimage_houniao)).getDrawable() != null);
		assertNotNull(((ImageView) filter.findViewById(R.id.gpuimage)).getDrawable());
		for (int i = 0; i < 19; i++) {
			ViewGroup look = (ViewGroup) looks.getChildAt(i);
			assertNotNull(((ImageView) look.getChildAt(0)).getDrawable());
			look.getChildAt(0).performClick();
			// After each press exactly one arrow is visible, the one for look i.
			for (int j = 0; j < 19; j++) {
				View arrow = ((ViewGroup) looks.getChildAt(j)).getChildAt(2);
				assertEquals(i == j, arrow.getVisibility() == View.VISIBLE);
			}
		}
		filter.findViewById(R.id.bt_save).performClick();
		assertTrue(new File(DettolConst.SDCarePath + "tempImage/temp.jpg").exists());

		EditImageActivity edit = Ui.next(filter, EditImageActivity.class);
		// A dialog is showing once the caption screen opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		bubble(edit, 2);
		long t = SystemClock.uptimeMillis();
		View surface = edit.findViewById(R.id.mySurfaceView1);
		// At xhdpi this point lies on bubble 2, so the tap must open the text input.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 320, 254, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 320, 254, 0));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.input_text_layout).getVisibility());
		((EditText) edit.findViewById(R.id.edit_text)).setText("Hello");
		edit.findViewById(R.id.edit_ok_btn).performClick();
		edit.findViewById(R.id.chineseBtn).performClick();
		page(edit, 1).getChildAt(2).performClick();
		// Choosing font 2 clears the mark on font 1, so one font is marked at a time.
		assertEquals(View.VISIBLE, page(edit, 1).getChildAt(2).findViewById(R.id.select_state).getVisibility());
		assertEquals(View.INVISIBLE, page(edit, 1).getChildAt(1).findViewById(R.id.select_state).getVisibility());
		edit.findViewById(R.id.changeColorBtn).performClick();
		page(edit, 2).getChildAt(0).performClick();
		assertNotNull(((ImageView) edit.findViewById(R.id.c1_image)).getDrawable());
		edit.findViewById(R.id.ok_btn).performClick();

		MyMomentsPhotoActivity moments = Ui.next(edit, MyMomentsPhotoActivity.class);
		// addEditImage is 1 when moments opens after a caption save; the gallery count is 1 and
		// the camera shot is deleted.
		assertEquals(1, moments.getIntent().getIntExtra("addEditImage", 0));
		assertEquals(1, DettolConstFunction.getPhotosAddedToYourGallery(app));
		assertFalse(new File(shot).exists());
		// The result is named by the SHA-1 hex of its own bytes plus .png, and a thumbnail sits
		// under small with the prefix t_.
		File[] big = new File(DettolConst.SDCarePath + "big").listFiles((d, n) -> n.matches("[0-9a-f]{40}\\.png"));
		assertEquals(1, big.length);
		assertEquals(big[0].getName(), new SHA1().getDigestOfString(Files.readAllBytes(big[0].toPath())) + ".png");
		assertTrue(new File(DettolConst.SDCarePath + "small/t_" + big[0].getName()).exists());
		Bitmap out = saved(big[0].getName());
		// the photo shows around the bubble, and the caption's colour in it
		int h = out.getHeight() / 2;
		// Top-left, middle-left and middle-right points must all keep the photo's colour.
		for (int p : new int[] { out.getPixel(2, 2), out.getPixel(2, h), out.getPixel(out.getWidth() - 3, h) }) {
			assertTrue(far(p, Color.rgb(200, 120, 40)) < 30);
		}
		int[] px = new int[out.getWidth() * out.getHeight()];
		out.getPixels(px, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
		// At least one pixel must lie within 30 of -36752.
		assertTrue(Arrays.stream(px).anyMatch(p -> far(p, -36752) < 30));
		// The service's list for uid holds one photo.
		assertEquals(1, new JSONObject(new String(HttpSession.getByteArray(
				"http://photoservice.example/home/app/GetPhotoList.php?uid=" + uid), "utf8"))
				.getJSONArray("photolist").length());
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(edit);
		db.query();
		assertEquals(1, db.cursor.getCount());
		db.cursor.moveToFirst();
		// Column 7 of the single row must be positive.
		assertTrue(db.cursor.getInt(7) > 0);
		db.closeCursor();
		db.closeDB();
	}

	@Test
	public void tapsBeforeTheLooksAreLoadedDoNothing() throws Exception {
		File photo = new File(app.getCacheDir(), "p.jpg");
		shoot(photo.getPath());
		List<Runnable> loading = new ArrayList<>();
		// overrideExecutor queues each AsyncTask's work in loading instead of running it, so the
		// screen is built with no looks loaded.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
				new Intent(app, FilterActivity.class).putExtra("img", photo.getPath())).setup().get();
		filter.findViewById(R.id.gpuimage_gete).performClick();
		filter.findViewById(R.id.bt_save).performClick();
		// Presses made before loading must neither select a look nor start the caption screen.
		assertNull(shadowOf(filter).getNextStartedActivity());
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The real executor is restored and given the queued work, so loading finishes; the same
		// press then shows the look's arrow.
		loading.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		Ui.waitFor(() -> ((ImageView) filter.findViewById(R.id.gpuimage_houniao)).getDrawable() != null);
		filter.findViewById(R.id.gpuimage_gete).performClick();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.iv_gpuimage_gete_arr).getVisibility());
	}

	@Test
	public void aLookThatCannotBeWrittenForCaptionsDoesNotCrash() throws Exception {
		FilterActivity filter = camera();
		Ui.waitFor(() -> ((ImageView) filter.findViewById(R.id.gpuimage_houniao)).getDrawable() != null);
		// a file has the temp folder's name
		new File(DettolConst.SDCarePath + "tempImage").createNewFile();
		// Saving cannot write temp.jpg into tempImage; the caption screen still opens and then
		// finishes itself.
		filter.findViewById(R.id.bt_save).performClick();
		EditImageActivity edit = Ui.next(filter, EditImageActivity.class);
		Ui.waitFor(edit::isFinishing);
	}

	@Test
	public void backReturnsWhereEachScreenCameFrom() throws Exception {
		FilterActivity filter = camera();
		String shot = filter.getIntent().getStringExtra("mCurrentPhotoPath");
		// Two rounds check that a FilterActivity reopened by the caption screen's cancel can save
		// and cancel again and still gets the original shot as img.
		for (int round = 0; round < 2; round++) {
			// f is an effectively final copy for the lambda, since filter is reassigned each
			// round.
			FilterActivity f = filter;
			Ui.waitFor(() -> ((ImageView) f.findViewById(R.id.gpuimage_houniao)).getDrawable() != null);
			filter.findViewById(R.id.bt_save).performClick();
			EditImageActivity edit = Ui.next(filter, EditImageActivity.class);
			edit.findViewById(R.id.canel_btn).performClick();
			filter = Ui.next(edit, FilterActivity.class);
			assertEquals(shot, filter.getIntent().getStringExtra("img"));
		}
		filter.findViewById(R.id.bt_back).performClick();
		Ui.next(filter, MainVerticalActivity.class);
		// Back from the filter screen goes home and deletes the shot.
		assertFalse(new File(shot).exists());
	}

	@Test
	public void captionIsDrawnAtThePhotoScaleAndNoneRemovesTheBubble() throws Exception {
		DettolConstFunction.setIsUpload(app, false);
		// a photo imported earlier, opened for a new look: the filter screen saved its temp image
		File big = new File(DettolConst.SDCarePath + "big/a1.png");
		big.getParentFile().mkdirs();
		new File(DettolConst.SDCarePath + "tempImage").mkdirs();
		shoot(big.getPath());
		shoot(DettolConst.SDCarePath + "tempImage/temp.jpg");
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(Robolectric.buildActivity(Activity.class).get());
		// The row exists before the screen opens and the table still has one row after saving, so
		// the save updates it rather than adding another.
		db.insertData(big.getPath(), null, 1700000000000L, false, "op_add", 0, "");
		Intent intent = new Intent(app, EditImageActivity.class).putExtra("path", big.getPath())
				.putExtra("time", 1700000000000L).putExtra("uiqID", "a1").putExtra("pid", "0")
				.putExtra("purl", "").putExtra("imgPath", big.getPath()).putExtra("isCamera", false);
		EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
		bubble(edit, 1);
		// Picking choice 0 after bubble 1 removes the bubble; the centre pixel equalling the
		// corner shows nothing was drawn over the photo.
		page(edit, 0).getChildAt(0).findViewById(R.id.pop_image).performClick();
		edit.findViewById(R.id.ok_btn).performClick();
		Ui.next(edit, MyMomentsPhotoActivity.class);

		db.query();
		assertEquals(1, db.cursor.getCount());
		db.cursor.moveToFirst();
		// Column 1 names the saved file without .png, and the path in column 3 must exist.
		Bitmap out = saved(db.cursor.getString(1) + ".png");
		assertTrue(new File(db.cursor.getString(3)).exists());
		db.closeCursor();
		View view = edit.findViewById(R.id.imageView1);
		// the 640 x 480 photo is read at 320 x 240 and the view's shape is cut from it
		float scale = Math.min(320f / view.getWidth(), 240f / view.getHeight());
		assertEquals((int) (view.getWidth() * scale), out.getWidth());
		assertEquals((int) (view.getHeight() * scale), out.getHeight());
		assertEquals(out.getPixel(2, 2), out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
	}

	@Test
	public void aCaptionThatCannotBeWrittenKeepsThePhotoAndQueuesNothing() throws Exception {
		DettolConstFunction.setIsUpload(app, false);
		File shot = new File(DettolConst.SDCarePath + "c_1.jpg");
		EditImageActivity edit = caption(shot);
		shoot(shot.getPath());
		// a file has the name of the folder for the result
		new File(DettolConst.SDCarePath + "big").createNewFile();
		// With big a plain file the save fails: the screen returns to the filter screen with the
		// expected toast, the shot is kept, and queryForSyn finds no row.
		bubble(edit, 1);
		edit.findViewById(R.id.ok_btn).performClick();
		Ui.next(edit, FilterActivity.class);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shot.exists());
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(edit);
		db.queryForSyn();
		assertEquals(0, db.cursor.getCount());
		db.closeCursor();
		db.closeDB();
	}

	@Test
	public void aNewSurfaceShowsTheBubbleAgain() throws Exception {
		EditImageActivity edit = caption(new File(DettolConst.SDCarePath + "c_1.jpg"));
		bubble(edit, 1);
		SurfaceView surface = edit.findViewById(R.id.mySurfaceView1);
		LiveSurface live = Shadow.extract(surface);
		// frame takes the surface's size so drawing can be read back, and is set before the
		// callbacks fire.
		Bitmap frame = live.frame = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		// the app goes to the background and comes back
		for (SurfaceHolder.Callback c : live.holder.getCallbacks()) {
			c.surfaceDestroyed(live.holder);
			c.surfaceCreated(live.holder);
		}
		// The redraw happens once the new size arrives; any pixel with alpha above 0 shows the
		// bubble came back.
		live.holder.emitSurfaceChanged(PixelFormat.TRANSPARENT, surface.getWidth(), surface.getHeight());
		int[] px = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		assertTrue(Arrays.stream(px).anyMatch(p -> Color.alpha(p) > 0));
	}

	/**
	 * At xhdpi and xxhdpi, each bubble loads at its own pixel size (unscaled), and its text box from
	 * the table picked lies inside it.
	 */
	@Test
	public void textBoxesLieInsideTheirBubbles() {
		BitmapFactory.Options unscaled = new BitmapFactory.Options();
		// inScaled false decodes at the file's own pixel size, for comparison with the default
		// decode at the current density.
		unscaled.inScaled = false;
		for (String dpi : new String[] { "xhdpi", "xxhdpi" }) {
			// setQualifiers applies to activities built after it, so the screen is rebuilt for
			// each density.
			RuntimeEnvironment.setQualifiers(dpi);
			EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class).create().get();
			// Private fields read by reflection; boxes[i - 1] belongs to pops[i], since pops[0]
			// has no box.
			float[][] boxes = ReflectionHelpers.getField(edit, "locationArray");
			int[] pops = ReflectionHelpers.getField(edit, "popArray");
			for (int i = 1; i < pops.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(edit.getResources(), pops[i]);
				assertEquals(BitmapFactory.decodeResource(edit.getResources(), pops[i], unscaled).getWidth(), b.getWidth());
				float[] r = boxes[i - 1];
				for (int c = 0; c < 4; c++) {
					// c runs over four corners: c % 2 picks x or x + width and c / 2 picks y or y
					// + height, so c = 3 probes (r[0] + r[2], r[1] + r[3]); each must be fully
					// opaque.
					assertEquals(255, Color.alpha(b.getPixel((int) (r[0] + c % 2 * r[2]), (int) (r[1] + c / 2 * r[3]))));
				}
			}
		}
	}
}
