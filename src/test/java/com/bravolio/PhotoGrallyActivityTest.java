/*
 * Tests the photo picker end to end against the photo service that the rule runs for each test.
 * mediaStore seeds the device's media store with PNGs, and gallery opens PhotoGrallyActivity and
 * waits until its grid lists them. Each test ticks grid cells, presses OK and follows the app to
 * MyMomentsPhotoActivity. It then checks the copies under DettolConst.SDCarePath, the service's
 * photo list and the rows in Saved_photo_DB. Because sdCard resets the static SDCarePath before
 * each test, every path the tests build lies in that test's own storage.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.SHA1;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGrallyActivityTest {

	/**
	 * Before each test the rule starts the photo service, and after it the rule stops it (or stops
	 * the faulty server if one replaced it).
	 */
	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	Application app = RuntimeEnvironment.getApplication();

	/** Each test's device has its own, empty SD card. */
	@Before
	public void sdCard() {
		// The app's code reads this static path, so it has to be set before any activity is built.
		DettolConst.SDCarePath = Environment.getExternalStorageDirectory() + "/Dettol/";
	}

	/** The device's media store holds n camera photos, real PNGs of differing shapes. */
	static void mediaStore(Application app, int n) throws Exception {
		// Widths are 120 + 20·i, so i=0 gives 120×80 and i=3 gives 180×80. No source is square, so
		// a square copy shows the import reshaped it. Red is 40·i, so each file's bytes, and
		// therefore its digest, differ.
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "img" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
			Bitmap b = Bitmap.createBitmap(120 + 20 * i, 80, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * i, 90, 200));
			// insert returns the new row's content URI, and the PNG is written through that URI.
			OutputStream out = app.getContentResolver().openOutputStream(
					app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** The gallery as the add sheet opens it, once it lists n photos. */
	static PhotoGrallyActivity gallery(Application app, int n) {
		PhotoGrallyActivity a = Robolectric.buildActivity(PhotoGrallyActivity.class,
				new Intent(app, PhotoGrallyActivity.class)).setup().get();
		GridView grid = a.findViewById(R.id.photo_grid);
		// Waits until the grid has laid out exactly n cells, so the tests can click cells by
		// index.
		Ui.waitFor(() -> grid.getChildCount() == n);
		return a;
	}

	@Test
	public void importsTickedPhotosAsSquarePngsAndUploadsThem() throws Exception {
		String uid = service.signIn(app, "ann");
		mediaStore(app, 4);
		PhotoGrallyActivity a = gallery(app, 4);
		GridView grid = a.findViewById(R.id.photo_grid);
		for (int i = 0; i < 3; i++) {
			// Ticks the first three of the four photos.
			grid.getChildAt(i).performClick();
		}
		a.findViewById(R.id.ok_btn).performClick();
		MyMomentsPhotoActivity moments = Ui.next(a, MyMomentsPhotoActivity.class);
		// The next screen receives the number of photos picked, here 3.
		assertEquals(3, moments.getIntent().getIntExtra("selectDatas", 0));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event: 1")));

		// Forty lowercase hex digits are a 160-bit SHA-1 digest, so this matches only the imported
		// copies.
		File[] big = new File(DettolConst.SDCarePath + "big").listFiles((d, n) -> n.matches("[0-9a-f]{40}\\.png"));
		assertEquals(3, big.length);
		for (File f : big) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			assertEquals(b.getWidth(), b.getHeight());
			// Each copy is named after the digest of its own bytes, so identical images share one
			// file.
			assertEquals(f.getName(), new SHA1().getDigestOfString(Files.readAllBytes(f.toPath())) + ".png");
			// Each big copy has a thumbnail with the same name prefixed t_ under small/.
			assertTrue(new File(DettolConst.SDCarePath + "small/t_" + f.getName()).exists());
		}
		// The service's own list for this user must hold the three uploads.
		JSONArray list = new JSONObject(new String(HttpSession.getByteArray(
				"http://photoservice.example/home/app/GetPhotoList.php?uid=" + uid), "utf8")).getJSONArray("photolist");
		assertEquals(3, list.length());
		// the rows took the server's list: each has its pid and is synced
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(a);
		// The test reads queryForSyn's rows as those still waiting to sync. Zero here and three in
		// query means every row was synced.
		db.queryForSyn();
		assertEquals(0, db.cursor.getCount());
		db.closeCursor();
		db.query();
		assertEquals(3, db.cursor.getCount());
		while (db.cursor.moveToNext()) {
			assertTrue(db.cursor.getInt(7) > 0);
		}
		db.closeCursor();
		db.closeDB();
	}

	@Test
	public void aPhotoThatCannotBeCopiedIsNotRecorded() throws Exception {
		service.signIn(app, "cy");
		// Upload is off, so a recorded photo would stay in the queryForSyn rows.
		DettolConstFunction.setIsUpload(app, false);
		mediaStore(app, 1);
		// a file has the name of the folder for the copies
		new File(DettolConst.SDCarePath).mkdirs();
		// A plain file takes the path of the big folder, so the folder cannot be created and the
		// copy fails. The test then expects no row.
		new File(DettolConst.SDCarePath + "big").createNewFile();
		PhotoGrallyActivity a = gallery(app, 1);
		((GridView) a.findViewById(R.id.photo_grid)).getChildAt(0).performClick();
		a.findViewById(R.id.ok_btn).performClick();
		Ui.next(a, MyMomentsPhotoActivity.class);
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(a);
		db.queryForSyn();
		assertEquals(0, db.cursor.getCount());
		db.closeCursor();
		db.closeDB();
	}

	@Test
	public void takesAtMostFivePhotosAndNoneIsRefused() throws Exception {
		service.signIn(app, "bob");
		DettolConstFunction.setIsUpload(app, false);
		mediaStore(app, 6);
		PhotoGrallyActivity a = gallery(app, 6);
		GridView grid = a.findViewById(R.id.photo_grid);
		// OK with nothing ticked shows the no_select toast and leaves the gallery open.
		a.findViewById(R.id.ok_btn).performClick();
		Ui.waitFor(() -> app.getString(R.string.no_select).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		for (int i = 0; i < 6; i++) {
			// Ticks all six. Only five are allowed, so the sixth click opens the refusal dialog
			// and leaves cell 5 unticked.
			grid.getChildAt(i).performClick();
		}
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		assertEquals("一次最多只能选择5张图片!", shadowOf(refused).getMessage().toString());
		assertFalse(((CheckBox) grid.getChildAt(5).findViewById(R.id.photo_state)).isChecked());
		// Unticking the first cell frees a place, so cell 5 can now be ticked.
		grid.getChildAt(0).performClick();
		grid.getChildAt(5).performClick();
		assertTrue(((CheckBox) grid.getChildAt(5).findViewById(R.id.photo_state)).isChecked());

		a.findViewById(R.id.ok_btn).performClick();
		assertEquals(5, Ui.next(a, MyMomentsPhotoActivity.class).getIntent().getIntExtra("selectDatas", 0));
		Saved_photo_DB db = new Saved_photo_DB();
		db.openDB(a);
		db.queryForSyn();
		Cursor c = db.cursor;
		// Upload is off, so all five rows stay unsynced. Both path columns must name files that
		// exist.
		assertEquals(5, c.getCount());
		while (c.moveToNext()) {
			assertTrue(new File(c.getString(2)).exists());
			assertTrue(new File(c.getString(3)).exists());
		}
		db.closeCursor();
		db.closeDB();
	}
}
