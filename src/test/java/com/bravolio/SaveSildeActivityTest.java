/*
 * Tests the slideshow save flow from the timeline's OK onward: the cover preview, saving as an MP4
 * through ffmpeg, the saved-video list, and the player. saveScreen seeds one day of photos, opens
 * MyViewPagerActivity and follows its OK to SaveSildeActivity once loading ends, and most tests
 * start there. Robolectric's MediaPlayer decodes nothing, so tests that play music set a media
 * info provider, and tests that save set external storage to mounted. Other tests drive
 * CreateAnimationImages frame by frame, the time formatter, and the player's self-hiding title
 * bar.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravolio.database.Saved_video_DB;
import com.bravolio.myview.ArcsProgressView;
import com.bravolio.tools.CreateAnimationImages;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.MediaDesc;
import org.ffmpeg.android.ShellUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSildeActivityTest {

	/**
	 * The timeline (as home's landscape "create" opens it) over `count` photos of one day, its OK
	 * followed to the save screen; `missing` of the photos' files are gone by then.
	 */
	private static SaveSildeActivity saveScreen(int count, int missing) throws Exception {
		// The controller is built but not set up, so photos can be recorded before the timeline is
		// created and reads them.
		ActivityController<MyViewPagerActivity> c = Robolectric.buildActivity(MyViewPagerActivity.class,
				new Intent().setClass(Robolectric.buildActivity(Activity.class).get(),
						MyViewPagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// All count photos are recorded, then the first missing files are deleted. For example,
		// saveScreen(17, 2) leaves 15 on disk.
		for (int i = 0; i < count; i++) {
			String url = MyViewPagerActivityTest.photo(c.get(), 2014, 3, 15, Color.RED);
			if (i < missing) {
				new File(url).delete();
			}
		}
		MyViewPagerActivity timeline = c.setup().get();
		// Runs work posted to the main looper so the timeline is filled before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		timeline.findViewById(R.id.ok_btn).performClick();
		SaveSildeActivity save = Ui.next(timeline, SaveSildeActivity.class);
		// The save screen hides loading_photo once it has loaded the photos, so the tests start
		// from a loaded screen.
		Ui.waitFor(() -> save.findViewById(R.id.loading_photo).getVisibility() == View.GONE);
		return save;
	}

	/**
	 * Idles the main looper so the list lays out its rows, then looks the id up in the first row
	 * only.
	 */
	private static View row(ViewSildeActivity list, int id) {
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		shadowOf(Looper.getMainLooper()).idle();
		return rows.getChildAt(0).findViewById(id);
	}

	@Test
	public void previewSaveAsVideoThenPlayAndDelete() throws Exception {
		// Robolectric's player decodes nothing: each source plays 15 s, and an asset is known by
		// its place in the package.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		// An asset's descriptor becomes a string keyed by its offset, so the data source check
		// below can compare assets.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SaveSildeActivity save = saveScreen(1, 0);
		Bitmap cover = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.save_photo_icon))
				.getDrawable()).getBitmap();
		// The cover is 300 px wide. Its centre pixel (150, 150) keeps the red of the photo.
		assertEquals(300, cover.getWidth());
		assertEquals(Color.RED, cover.getPixel(150, 150));

		save.findViewById(R.id.save_photo_icon).performClick();
		PlaySlideViewActivity preview = Ui.next(save, PlaySlideViewActivity.class);
		// The preview starts the bundled music_1.mp3 from the assets at once.
		assertTrue(preview.mediaPlayer.isPlaying());
		AssetFileDescriptor music = save.getAssets().openFd("music/music_1.mp3");
		assertEquals(DataSource.toDataSource(music.getFileDescriptor(), music.getStartOffset(),
				music.getLength()), shadowOf(preview.mediaPlayer).getDataSource());
		Ui.waitFor(() -> ((ImageView) preview.findViewById(R.id.play_photo)).getDrawable() != null);
		// Each source plays 15 s under the provider, and the preview finishes by itself after
		// showing a frame.
		Ui.waitFor(preview::isFinishing);

		((EditText) save.findViewById(R.id.name_edit)).setText("spring");
		save.findViewById(R.id.ok_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ArcsProgressView progress = (ArcsProgressView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.arcsProgressView1);
		// For one photo the progress maximum is 1 × 330 − 20 = 310.
		assertEquals(1 * 330 - 20, progress.getMax());
		ViewSildeActivity list = Ui.next(save, ViewSildeActivity.class);
		// Once the list has opened, the progress has reached its maximum.
		assertEquals(progress.getMax(), progress.getProcess());
		String mp4 = DettolConst.SDCarePath + "video/spring.mp4";
		assertEquals("视频以保存在" + mp4, ShadowToast.getTextOfLatestToast());
		// ISO-8859-1 maps each byte to one char, so string offsets are byte offsets. Bytes 4–8 of
		// an MP4 are its ftyp box type.
		String bytes = new String(Files.readAllBytes(new File(mp4).toPath()), StandardCharsets.ISO_8859_1);
		assertEquals("ftyp", bytes.substring(4, 8));
		// mp4v and mp4a sample entries show the file holds both a video and an audio track.
		assertTrue(bytes.contains("mp4v") && bytes.contains("mp4a"));
		// The temporary frames folder is removed after a successful save.
		assertFalse(new File(DettolConst.SDCarePath + "video/tmep").exists());

		assertEquals("spring", ((TextView) row(list, R.id.title_name)).getText().toString());
		// The row's date range runs from the first photo's day to the last one's, both 15 March
		// 2014 here.
		assertEquals("2014年03月15日-2014年03月15日", ((TextView) row(list, R.id.date_text)).getText().toString());
		row(list, R.id.play_btn).performClick();
		PlayVideoActivity player = Ui.next(list, PlayVideoActivity.class);
		assertEquals(mp4, shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoPath());

		// Delete asks to confirm, naming the video. Its positive button removes the row from both
		// the list and Saved_video_DB.
		row(list, R.id.delete_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除‘spring’?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
		Saved_video_DB db = new Saved_video_DB();
		db.openDB(list);
		db.query();
		assertEquals(0, db.cursor.getCount());
		db.closeCursor();
		db.closeDB();
	}

	/** The preview of one photo as the save screen's cover opens it, set up as far as its start. */
	private static ActivityController<PlaySlideViewActivity> preview() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		SaveSildeActivity save = saveScreen(1, 0);
		save.findViewById(R.id.save_photo_icon).performClick();
		return Robolectric.buildActivity(PlaySlideViewActivity.class, shadowOf(save).getNextStartedActivity())
				.create().start().postCreate(null);
	}

	/** Whether the app's one-at-a-time background queue runs a new task within 10 s. */
	private static boolean queueFree() throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs one task at a time, so the latch counts down only after
		// any earlier task ends. A loader that never ends makes this false after 10 s.
		CountDownLatch ran = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
		return ran.await(10, TimeUnit.SECONDS);
	}

	@Test
	public void previewLeftAsItOpensPlaysOnWhenBackAndEnds() throws Exception {
		ActivityController<PlaySlideViewActivity> c = preview();
		// Pauses the preview as soon as it resumes, waits a second, then resumes it. It must still
		// play to its end and free the queue.
		c.resume().pause();
		Thread.sleep(1000);
		c.resume();
		Ui.waitFor(c.get()::isFinishing);
		assertTrue(queueFree());
	}

	@Test
	public void previewClosedByTheSystemStopsItsLoaderAndMusic() throws Exception {
		ActivityController<PlaySlideViewActivity> c = preview().resume().visible();
		MediaPlayer music = c.get().mediaPlayer;
		// The system tears the preview down. The music player must reach END, that is, be
		// released.
		c.pause().stop().destroy();
		assertTrue(queueFree());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void saveRefusesAnEmptyOrTakenName() throws Exception {
		SaveSildeActivity save = saveScreen(1, 0);
		Saved_video_DB db = new Saved_video_DB();
		db.openDB(save);
		db.insert("spring", "a.png", "2014年03月15日", "2014年03月15日", "");
		db.closeDB();

		save.findViewById(R.id.ok_btn).performClick();
		assertEquals("名字不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) save.findViewById(R.id.name_edit)).setText("spring");
		save.findViewById(R.id.ok_btn).performClick();
		assertEquals("该名字已用过!", ShadowToast.getTextOfLatestToast());
		// Neither refusal shows the progress dialog or starts another screen.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(save).getNextStartedActivity());
	}

	/** Saves the slideshow of one photo as "spring": it says it failed, and no list opens. */
	private static void saveFails() throws Exception {
		SaveSildeActivity save = saveScreen(1, 0);
		((EditText) save.findViewById(R.id.name_edit)).setText("spring");
		save.findViewById(R.id.ok_btn).performClick();
		Ui.waitFor(() -> "视频合成失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(save).getNextStartedActivity());
	}

	@Test
	public void saveWhereTheFramesCannotBeWrittenSaysItFailed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a file stands where the frames' folder goes
		File frames = new File(DettolConst.SDCarePath + "video/tmep");
		frames.getParentFile().mkdirs();
		assertTrue(frames.createNewFile());
		saveFails();
	}

	/** A device where ffmpeg cannot be started. */
	@Implements(FfmpegController.class)
	public static class NoFfmpeg {
		@Implementation
		protected void convertImageToMP4(MediaDesc images, MediaDesc audio, boolean withAudio, String outPath,
				ShellUtils.ShellCallback callback) throws IOException {
			throw new IOException("ffmpeg cannot start");
		}
	}

	/**
	 * Robolectric applies shadows only to instrumented classes, so the ffmpeg package has to be
	 * listed here.
	 */
	@Test
	@Config(shadows = NoFfmpeg.class, instrumentedPackages = "org.ffmpeg.android")
	public void saveWhereFfmpegCannotStartSaysItFailed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveFails();
	}

	@Test
	public void fifteenOrMorePhotosThatExistAreKept() throws Exception {
		// Seventeen photos with two deleted: the list keeps exactly the 15 that exist, each once,
		// with no duplicates.
		saveScreen(17, 2);
		Set<String> kept = new HashSet<String>();
		for (Map<String, Object> m : DettolConstFunction.getPhotoList()) {
			assertTrue(new File(m.get("url").toString()).exists());
			kept.add(m.get("url").toString());
		}
		assertEquals(15, kept.size());
		assertEquals(15, DettolConstFunction.getPhotoList().size());
	}

	@Test
	public void slideshowPhotoPansAcrossTheFrame() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// A 40×40 image, red on its left half and blue on its right, so the colour boundary shows
		// how far the photo has moved.
		Bitmap halves = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(halves).drawRect(20, 0, 40, 40, blue);
		File f = new File(a.getCacheDir(), "halves.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			halves.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> one = Collections.singletonList(f.getPath());
		List<Integer> edges = new ArrayList<Integer>();
		CreateAnimationImages frames = new CreateAnimationImages(a, CreateAnimationImages.HIGHT);
		frames.setOnGetBitmapListener(new CreateAnimationImages.OnGetBitmapListener() {
			@Override
			public void onGetBitmap(Bitmap frame, boolean drawn) {
				int x = 0;
				// Scans row 160 from the left until blue reaches 128 or more, which finds the
				// boundary's x. Frames reported as not drawn are skipped.
				while (drawn && Color.blue(frame.getPixel(x, 160)) < 128) {
					x++;
				}
				if (drawn) {
					edges.add(x);
				}
			}

			@Override
			public void onEnd() {
			}
		});
		frames.initDatas(one);
		// Each saveBit call yields one frame through the listener.
		for (int i = 0; i < 100; i++) {
			frames.saveBit(one);
		}
		// the 530 px photo is 50 px wider than the frame: over its 150 frames it moves 1/3 px a frame
		assertEquals(33, Math.abs(edges.get(99) - edges.get(0)), 2);
	}

	@Test
	public void videoLengthIsWrittenAsHoursMinutesSeconds() throws Exception {
		SaveSildeActivity save = Robolectric.buildActivity(SaveSildeActivity.class).get();
		// 88 s is 1 min 28 s, and 3725 s is 3600 + 120 + 5, which gives 01:02:05.
		assertEquals("00:00:04", save.formatSeconds(4));
		assertEquals("00:01:28", save.formatSeconds(14 * 6 + 4));
		assertEquals("01:02:05", save.formatSeconds(3725));
	}

	/** Runs the screen for ms, drawing it as it goes (a view's animation moves as it is drawn). */
	private static void run(Activity a, int ms) {
		// Draws into a bitmap the size of the window's decor view, since a view's animation only
		// advances when it is drawn.
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
			// Advances the main looper 50 ms per pass, then draws, until ms of uptime have passed.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(b));
		}
	}

	@Test
	public void playerTitleBarShowsFiveSecondsOnEachReturn() throws Exception {
		ActivityController<PlayVideoActivity> c = Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent().putExtra("vname", "spring")).setup();
		View bar = c.get().findViewById(R.id.title_layout);
		run(c.get(), 7000);
		// Seven seconds after opening, the title bar has hidden.
		assertEquals(View.GONE, bar.getVisibility());
		c.pause().resume();
		run(c.get(), 2000);
		c.pause().resume();
		// The second return restarts the timer. Four seconds after it the bar still shows, and
		// seven seconds after it the bar is gone.
		run(c.get(), 4000);
		assertEquals(View.VISIBLE, bar.getVisibility());
		run(c.get(), 3000);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void playWithoutANameSaysSo() throws Exception {
		// An empty vname makes the player show a not-found toast and finish.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent().putExtra("vname", "")).setup().get();
		assertEquals("未找到视频!", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
