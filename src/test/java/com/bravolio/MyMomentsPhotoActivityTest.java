/*
 * Tests the moments screen, which lists photos from the local photo table and downloads ones that
 * still point at the photo service. Each test starts signed in, with one blue photo uploaded to
 * the service and a table row for it that holds the service's http address in place of a file
 * path. The helper shows() waits for that row to be rewritten to a local path, so the tests act on
 * the grid only after the download has run. Rows are added and read through the shared db field,
 * which setUp leaves open.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Set;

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
import org.robolectric.util.ReflectionHelpers;

import photoservice.PhotoService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMomentsPhotoActivityTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	Application app = RuntimeEnvironment.getApplication();
	Saved_photo_DB db = new Saved_photo_DB();
	String uid;
	int pid;

	/** Signed in on a device with an empty SD card; one photo of the user's is on the service. */
	@Before
	public void setUp() throws Exception {
		// Points the photo folders at emulated external storage, so the big/ and small/ files made
		// by tests and downloads start from an empty card.
		DettolConst.SDCarePath = Environment.getExternalStorageDirectory() + "/Dettol/";
		uid = service.signIn(app, "cy");
		File other = png(new File(app.getCacheDir(), "other.png"), Color.BLUE);
		// The pid returned here is the key that shows() and the tests use to find this photo's
		// row.
		pid = DettolConstFunction.uploadImage(other.getPath(), new Date(), 0, app, System.currentTimeMillis());
		// the row the sign-in's sync makes of it
		JSONObject p = list().getJSONObject(0);
		db.openDB(Robolectric.buildActivity(Activity.class).get());
		// The thumbnail path is null and the url column holds the service address; a downloaded
		// file later takes its place.
		db.insertData(p.getString("photo"), null, System.currentTimeMillis(), true, "op_add", pid, p.getString("redir"));
	}

	static File png(File f, int colour) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	JSONArray list() throws Exception {
		return new JSONObject(new String(HttpSession.getByteArray(
				"http://photoservice.example/home/app/GetPhotoList.php?uid=" + uid), "utf8")).getJSONArray("photolist");
	}

	/** The moments as the home screen opens them. */
	MyMomentsPhotoActivity moments() {
		return Robolectric.buildActivity(MyMomentsPhotoActivity.class,
				new Intent(app, MyMomentsPhotoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
	}

	/** Waits until m shows n photos and the server photo is downloaded. */
	MyMomentsPhotoActivity shows(MyMomentsPhotoActivity m, int n) {
		GridView grid = m.findViewById(R.id.photo_grid);
		Ui.waitFor(() -> {
			db.queryByPid(pid);
			// Column 2 is the url; a value that no longer starts with "http" means the download
			// has replaced it. The grid count alone is not enough, since the grid can fill before
			// the file arrives.
			boolean local = db.cursor.moveToFirst() && !db.cursor.getString(2).startsWith("http");
			db.closeCursor();
			return grid.getChildCount() == n && local;
		});
		return m;
	}

	MyTimeActivity tap(MyMomentsPhotoActivity m, int i) {
		((GridView) m.findViewById(R.id.photo_grid)).getChildAt(i).performClick();
		return Ui.next(m, MyTimeActivity.class);
	}

	@Test
	public void showsLocalAndServerPhotosAndActsOnOne() throws Exception {
		File big = png(new File(DettolConst.SDCarePath + "big/a1.png"), Color.RED);
		File thumb = png(new File(DettolConst.SDCarePath + "small/t_a1.png"), Color.RED);
		// A local photo dated a day earlier (86400000 ms) with pid 0, so the grid should show two
		// tiles.
		db.insertData(big.getPath(), thumb.getPath(), System.currentTimeMillis() - 86400000L, false, "op_add", 0, "");
		MyMomentsPhotoActivity m = shows(moments(), 2);
		db.queryByPid(pid);
		db.cursor.moveToFirst();
		assertTrue(new File(db.cursor.getString(2)).exists());
		assertTrue(db.cursor.getString(2).startsWith(DettolConst.SDCarePath + "big/"));
		assertTrue(new File(db.cursor.getString(3)).exists());
		db.closeCursor();

		// Tile 1 is the local photo here, since its filter screen is handed big's path.
		MyTimeActivity photo = tap(m, 1);
		assertNotNull(((ImageView) photo.findViewById(R.id.iv_img)).getDrawable());
		photo.findViewById(R.id.bt_filter).performClick();
		assertEquals(big.getPath(), Ui.next(photo, FilterActivity.class).getIntent().getStringExtra("img"));

		photo = tap(m, 1);
		photo.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the delete confirms, the screen reopens with one tile, both local files are gone
		// and one row is left.
		shows(Ui.next(photo, MyMomentsPhotoActivity.class), 1);
		assertFalse(big.exists());
		assertFalse(thumb.exists());
		db.query();
		assertEquals(1, db.cursor.getCount());
		db.closeCursor();
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndNothingToOpen() throws Exception {
		String url = list().getJSONObject(0).getString("photo");
		service.service.stop();
		MyMomentsPhotoActivity m = moments();
		GridView grid = m.findViewById(R.id.photo_grid);
		// The adapter's task set, read by reflection; once it is empty the failed download attempt
		// has finished.
		Set<?> tasks = ReflectionHelpers.getField(m.adapter, "taskCollection");
		Ui.waitFor(() -> grid.getChildCount() == 1 && tasks.isEmpty());
		// No file named after the URL's last path segment was left under big/.
		assertFalse(new File(DettolConst.SDCarePath + "big" + url.substring(url.lastIndexOf("/"))).exists());
		grid.getChildAt(0).performClick();
		// The undownloaded tile opens no screen.
		assertNull(shadowOf(m).getNextStartedActivity());
		service.service = PhotoService.start();
	}

	@Test
	public void theNextSyncUploadsAddsAndDeletesOnTheService() throws Exception {
		MyTimeActivity photo = tap(shows(moments(), 1), 0);
		db.queryByPid(pid);
		db.cursor.moveToFirst();
		File big = new File(db.cursor.getString(2)), thumb = new File(db.cursor.getString(3));
		db.closeCursor();
		photo.findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shows(Ui.next(photo, MyMomentsPhotoActivity.class), 0);
		assertFalse(big.exists() || thumb.exists());
		// The deleted server photo's entry in the service list now has flag "0".
		assertEquals("0", list().getJSONObject(0).getString("flag"));

		// Imports one media-store picture through the gallery screen; returning to moments starts
		// the next sync.
		PhotoGrallyActivityTest.mediaStore(app, 1);
		PhotoGrallyActivity gallery = PhotoGrallyActivityTest.gallery(app, 1);
		((GridView) gallery.findViewById(R.id.photo_grid)).getChildAt(0).performClick();
		gallery.findViewById(R.id.ok_btn).performClick();
		Ui.next(gallery, MyMomentsPhotoActivity.class);
		JSONArray list = list();
		assertEquals(2, list.length());
		assertEquals("1", list.getJSONObject(0).getString("flag"));
		assertEquals("0", list.getJSONObject(1).getString("flag"));
		db.query();
		assertEquals(1, db.cursor.getCount());
		db.cursor.moveToFirst();
		// Column 7 holds the pid, so the only row left is tied to the list's second entry.
		assertEquals(list.getJSONObject(1).getInt("pid"), db.cursor.getInt(7));
		db.closeCursor();
	}
}
