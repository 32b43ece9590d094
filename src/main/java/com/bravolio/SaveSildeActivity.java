/*
 * Lets the user name a slideshow video, then renders that video from the shared photo list.
 * onCreate trims the list and draws a preview on a background thread. The save button checks the
 * name against the saved-video database before complyVideo renders on a worker thread.
 * combineImage writes frames into the temp folder, readAudio copies an asset MP3 there, and
 * combineVideo hands both to FfmpegController. Three sources push progress into one
 * ArcsProgressView: the bitmap listener, the ffmpeg output parser and clearCache. Worker threads
 * reach the UI only through the handler's message codes, and they share the isComplyVideoSuccess
 * flag set by ffmpegCallback.
 */
package com.bravolio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.database.Saved_video_DB;
import com.bravolio.myview.ArcsProgressView;
import com.bravolio.tools.CreateAnimationImages;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.MediaScanner;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.MediaDesc;
import org.ffmpeg.android.ShellUtils;

public class SaveSildeActivity extends BaseActivity {
	private Button back_btn;
	private Button save_btn;
	private EditText name_edit;
	/**
	 * Photo entries read through the keys url, year, mouth and days; onCreate may shrink the list
	 * in place, and every later step uses the trimmed list.
	 */
	private List<Map<String, Object>> datasList;
	private Context context;
	private Saved_video_DB saved_video_DB;
	private ImageView save_photo_icon;
	private ProgressBar load_photo;
	private Bitmap photo_bitmap;
	private Animation anim_in;
	private ArcsProgressView progressView;
	private Dialog dialog;
	/**
	 * Cap on photos kept from a larger list; it is also the count that combineImage maps to music
	 * track 14.
	 */
	private int maxImageCount = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_silde_layout);
		context = this;
		datasList = DettolConstFunction.getPhotoList();
		saved_video_DB = new Saved_video_DB();
		// An absent or empty list leaves nothing to preview or render, so the screen closes at
		// once.
		if (datasList == null) {
			finish();
			return;
		} else if (datasList.size() <= 0) {
			finish();
			return;
		}
		if (datasList.size() >= maxImageCount) {
			// shuffle the indices, then keep up to maxImageCount photos that still exist
			int tempIds[] = new int[datasList.size()];
			Random ran = new Random();
			int i = 0;
			while (i < datasList.size()) {
				// Math.abs keeps the index in range because nextInt may be negative; the remainder
				// falls in 0 to size-1.
				int id = Math.abs(ran.nextInt() % datasList.size());
				if (tempIds[id] == 0) {
					tempIds[id] = i;
					i++;
				}
			}
			List<Map<String, Object>> tmepList = new ArrayList<Map<String, Object>>();
			// Stops once maxImageCount entries are taken; entries whose file is gone are skipped,
			// so fewer than 15 may remain.
			for (int j = 0; j < tempIds.length && tmepList.size() < maxImageCount; j++) {
				File t = new File(
						datasList.get(tempIds[j]).get("url")
								.toString());
				if (t.exists()) {
					tmepList.add(datasList.get(tempIds[j]));
				} else {
					Log.e("suijitupian", "********bucunzai");
				}
			}
			// The list is refilled rather than replaced, so the object returned by getPhotoList
			// now holds only the chosen entries.
			datasList.clear();
			datasList.addAll(tmepList);
		}
		back_btn = (Button) findViewById(R.id.back_btn);
		save_btn = (Button) findViewById(R.id.ok_btn);
		name_edit = (EditText) findViewById(R.id.name_edit);
		save_photo_icon = (ImageView) findViewById(R.id.save_photo_icon);
		load_photo = (ProgressBar) findViewById(R.id.loading_photo);
		TextView title = (TextView) findViewById(R.id.title_text);
		DettolConstFunction.setTextTypeface(this, title);
		back_btn.setOnClickListener(onClickListener);
		save_btn.setOnClickListener(onClickListener);
		save_photo_icon.setOnClickListener(onClickListener);

		// Two-second fade-in, played on the preview when handler message 1 arrives.
		anim_in = new AlphaAnimation(0, 1);
		anim_in.setDuration(2000);
		// Decoding and scaling the first photo runs off the main thread; the bitmap is passed
		// through photo_bitmap, and message 1 tells the handler to show it.
		new Thread() {
			public void run() {
				photo_bitmap = getPhotoIcon();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Rejects an empty name, then a name already in the database, so only a fresh name reaches
	 * complyVideo. In both branches the cursor and connection are closed before any toast or
	 * render starts.
	 */
	public void SaveDatas() {

		String name = name_edit.getText().toString();
		if (name.equals("")) {
			Toast.makeText(SaveSildeActivity.this, "名字不能为空!", Toast.LENGTH_SHORT)
					.show();
		} else {
			saved_video_DB.openDB(SaveSildeActivity.this);
			boolean flag = saved_video_DB.queryByName(name);
			if (flag && (saved_video_DB.cursor.getCount() > 0)) {
				saved_video_DB.closeCursor();
				saved_video_DB.closeDB();
				Toast.makeText(SaveSildeActivity.this, "该名字已用过!",
						Toast.LENGTH_SHORT).show();
			} else {
				saved_video_DB.closeCursor();
				saved_video_DB.closeDB();
				complyVideo(name);
			}

		}
	}

	/**
	 * Builds a 300x300 preview with the first photo filling a 280x280 box inset 10 px on each
	 * side.
	 */
	public Bitmap getPhotoIcon() {
		int w = 300;
		int h = 300;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(bitmap);
		Paint paint = new Paint();
		drawPhoto(newCanvas, 280, 280, 10, 10, datasList.get(0).get("url")
				.toString(), paint);
		return bitmap;
	}

	/**
	 * Shows a non-cancelable progress dialog, keeps the screen on, makes sure the temp folder
	 * exists, then renders on a worker thread.
	 */
	public void complyVideo(final String name) {
		int max;
		// With n photos this is n*150 + 10 + n*180 + 30 - 60 = n*330 - 20, so 15 photos give 4930.
		// It covers one step per generated bitmap (onGetCount) plus the frame-count deltas
		// reported by ffmpegCallback.
		max = datasList.size() * 5 * 30 + 10 + datasList.size() * 6 * 30 + 30 - 60;
		dialog = new Dialog(this, R.style.CustomDialogStyle);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		View layout = this.getLayoutInflater().inflate(R.layout.video_process_layout, null);
		progressView = (ArcsProgressView) layout
				.findViewById(R.id.arcsProgressView1);
		progressView.setMax(max);
		TextView process_title = (TextView) layout
				.findViewById(R.id.video_process_text);
		DettolConstFunction.setTextTypeface(this, process_title);
		process_title.setText("合成视频需要几分钟时间...");
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addContentView(layout, lp);

		// Frame images and the copied audio are written into this folder, so it must exist before
		// the worker starts.
		File videoLocation = new File(videoTmepPath);
		if (!videoLocation.exists()) {
			videoLocation.mkdirs();
		}
		// Cleared again by handler messages 2, 3 and 4.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new Thread() {
			public void run() {
				imagePaths = new ArrayList<String>();
				isComplyVideoSuccess = false;
				// Paths are joined with commas and no trailing comma; for a, b and c the stored
				// string is a,b,c.
				String urls = "";
				for (int i = 0; i < datasList.size(); i++) {
					String url = datasList.get(i).get("url").toString();
					imagePaths.add(url);
					if (i == datasList.size() - 1) {
						urls += url;
					} else {
						urls += url + ",";
					}
				}
				if (imagePaths != null) {
					videoName = name + ".mp4";
					// A null result comes only from combineVideo catching an exception.
					String videoFilePath = combineImage(imagePaths);
					if (videoFilePath == null) {
						handler.sendEmptyMessage(4);
						return;
					} else {
						// This flag is set only by ffmpegCallback.processComplete, true when the
						// exit value is 0. It is read after convertImageToMP4 has returned.
						if (!isComplyVideoSuccess) {
							handler.sendEmptyMessage(4);
							return;
						} else {
							// Message 3 carries the output path in its bundle under the key path.
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("path", videoFilePath);
							msg.setData(bundle);
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				}
				// The row below is stored under the name the user typed.
				String start_time = datasList.get(0).get("year").toString()
						+ "年"
						+ datasList.get(0).get("mouth").toString()
						+ "月"
						+ datasList.get(0).get("days").toString() + "日";
				// Like start_time, but built from the last entry; year 2014, mouth 5 and days 3
				// give 2014年5月3日.
				String end_time = datasList.get(datasList.size() - 1)
						.get("year").toString()
						+ "年"
						+ datasList.get(datasList.size() - 1).get("mouth")
								.toString()
						+ "月"
						+ datasList.get(datasList.size() - 1).get("days")
								.toString() + "日";
				// The row is written only after message 3 is queued; the failure paths returned
				// earlier and store nothing. Message 2 then opens ViewSildeActivity and finishes
				// this screen.
				saved_video_DB.openDB(SaveSildeActivity.this);
				saved_video_DB.insert(name, urls, start_time, end_time, "");
				saved_video_DB.closeDB();
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * Produces ffmpeg's inputs in the temp folder in order, frames first and then the soundtrack,
	 * then runs the encode and returns its output path.
	 */
	public String combineImage(List<String> bitPathList) {
		// The stored type setting picks frame quality: 1 gives LOW, 2 gives MEDIUM, anything else
		// HIGHT.
		if (DettolConstFunction.getType(this) == 1) {
			createAnimationImages = new CreateAnimationImages(this, CreateAnimationImages.LOW);
		} else if (DettolConstFunction.getType(this) == 2) {
			createAnimationImages = new CreateAnimationImages(this, CreateAnimationImages.MEDIUM);
		} else {
			createAnimationImages = new CreateAnimationImages(this, CreateAnimationImages.HIGHT);
		}

		createAnimationImages
				.setOnGetBitmapCountListener(new CreateAnimationImages.OnGetBitmapCountListener() {

					@Override
					public void onGetCount(int progress) {
						// Each generated bitmap advances the bar by one step, whatever progress
						// value is passed in.
						progressView.setProcess(progressView.getProcess() + 1);
					}
				});
		createAnimationImages.createBitmap(bitPathList, videoTmepPath);
		// The track number follows the photo count, except that 15 photos use track 14; 3 photos
		// read music/music_3.mp3.
		String mp3_name = "music/music_"
				+ (bitPathList.size() == 15 ? 14 : bitPathList.size()) + ".mp3";
		readAudio(mp3_name);
		return combineVideo();
	}

	public String combineVideo() {
		// Output folder; the MP4 is written there as videoName, which complyVideo set to the typed
		// name plus .mp4.
		File fileTemp = new File(videoPath);
		FfmpegController ffmpegController;
		try {
			ffmpegController = new FfmpegController(this, fileTemp);

			MediaDesc mediaIn = new MediaDesc();
			// Frames are read as a sequence numbered with four zero-padded digits, at 30 fps and
			// 480x320.
			mediaIn.path = videoTmepPath + "/img_%04d.jpg";
			mediaIn.videoFps = "30";
			mediaIn.width = 480;
			mediaIn.height = 320;
			mediaIn.startTime = "00:00:00";
			// Each photo after the first adds 6 seconds on top of 4; 15 photos give 14*6+4 = 88 s,
			// which formatSeconds turns into 00:01:28.
			int time = ((datasList.size() - 1) * 6 + 4);
			mediaIn.duration = formatSeconds(time);
			mediaIn.qscale = "30";

			MediaDesc audioIn = new MediaDesc();
			audioIn.path = videoTmepPath + "/myAudio.mp3";
			boolean isPlayMusic = false;
			// The stored music setting decides whether the copied audio track is used.
			if (DettolConstFunction.getIsPlayMusic(this)) {
				isPlayMusic = true;
			}
			ffmpegController.convertImageToMP4(mediaIn, audioIn, isPlayMusic, videoPath +"/"+videoName, ffmpegCallback);
			// The path is returned whatever ffmpeg's exit value; success is judged separately
			// through isComplyVideoSuccess.
			return videoPath +"/"+videoName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Formats seconds as HH:MM:SS with each part zero-padded to two digits; 3725 gives h=1,
	 * minutes=2 and s=5, so 01:02:05.
	 */
	public String formatSeconds(int seconds) {
		int s = seconds % 60;
		int h = seconds / 3600;
		int minues = (seconds % 3600) / 60;
		String time="";
		if(h>=10){
			time+=h;
		}else{
			time+="0"+h;
		}
		if(minues>=10){
			time+=":"+minues;
		}else{
			time+=":0"+minues;
		}
		if(s>=10){
			time+=":"+s;
		}else{
			time+=":0"+s;
		}
		return time;

	}

	/**
	 * Deletes contents depth-first so each subfolder is empty when it is deleted, then deletes the
	 * folder itself and fills the progress bar.
	 */
	public void clearCache(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			String[] paths = f.list();
			File file;
			for (int i = 0; i < paths.length; i++) {
				file = new File(f.getPath() + "/" + paths[i]);
				if (file.isDirectory()) {
					clearCache(file.getPath());
					file.delete();
				} else {
					file.delete();
				}
			}
		}
		// For a plain file the loop is skipped and only this delete runs.
		f.delete();
		// Recursive calls also set the bar to full; what matters is that it ends at max after
		// ffmpeg completes.
		progressView.setProcess(progressView.getMax());
	}
	
	private int count = 0;
	/**
	 * Runs on the main thread. Message 1 means the preview is ready, 2 the row is saved, 3 the
	 * video is written and 4 the render failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				load_photo.setVisibility(View.GONE);
				if (photo_bitmap != null) {
					save_photo_icon.setImageBitmap(photo_bitmap);
					save_photo_icon.startAnimation(anim_in);
				}
			} else if (msg.what == 2) {
				SaveSildeActivity.this.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				Intent intent = new Intent(SaveSildeActivity.this,
						ViewSildeActivity.class);
				intent.putExtra("isComplyVideoSuccess", 1);
				startActivity(intent);
				finish();

			} else if (msg.what == 3) {
				String path = msg.getData().getString("path");
				if(dialog!=null){
					dialog.dismiss();
				}
				MediaScanner s = new MediaScanner(SaveSildeActivity.this);
				// The scan is given the video folder, not the file path carried by the message.
				s.scanFile(SaveSildeActivity.this.videoPath, "video/mpeg4");
				
				Toast.makeText(SaveSildeActivity.this, "视频以保存在"+path, Toast.LENGTH_LONG).show();
				SaveSildeActivity.this.getWindow()
						.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (msg.what == 4) {
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(SaveSildeActivity.this, "视频合成失败!", Toast.LENGTH_LONG).show();
				SaveSildeActivity.this.getWindow()
						.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	};

	/**
	 * Turns ffmpeg output lines into progress and records the exit result; count holds the last
	 * frame number so only the increase is added.
	 */
	private ShellUtils.ShellCallback ffmpegCallback = new ShellUtils.ShellCallback() {

		int count=0;
		@Override
		public void shellOut(String msg) {
			Log.e("shellOut", "shellLine=" + msg);
			if(msg.indexOf("frame")>=0){
				Log.e("","count="+count);
				try{
					// Takes the text between the first '=' and the first fps; for frame=  120
					// fps=25 that is 120, and a later frame= 150 line adds 30.
					String s=msg.subSequence(msg.indexOf("=")+1, msg.indexOf("fps")).toString().trim();
					Log.e("", "********s="+s);
					int num=Integer.valueOf(s);
					Log.e("", "********num="+num);
					// Progress stops moving once it reaches 99% of max, leaving the final step to
					// clearCache.
					if((progressView.getProcess()*100/progressView.getMax())<99){
						progressView.setProcess(progressView.getProcess() + num-count);
						count=num;
					}
				
				}catch(Exception e){
					Log.e("", "e="+e.getMessage());
					// A frame line that does not parse still moves the bar 30 steps.
					progressView.setProcess(progressView.getProcess() + 30);
				}
			}
		}

		@Override
		public void processComplete(int exitValue) {
			if (exitValue == 0) {
				isComplyVideoSuccess = true;
			} else {
				isComplyVideoSuccess = false;
			}
			// Removes the frames and audio whatever the exit value; this also sets the bar to its
			// max.
			clearCache(videoTmepPath);
		}

		
	};

	/**
	 * Scratch folder for frames and myAudio.mp3, emptied and deleted by clearCache.
	 */
	String videoTmepPath = DettolConst.SDCarePath + "video/tmep";
	private List<String> imagePaths = null;
	private String videoPath = DettolConst.SDCarePath + "video";
	String videoName = "";
	CreateAnimationImages createAnimationImages;
	/**
	 * Written by ffmpegCallback and read by the render thread in complyVideo.
	 */
	boolean isComplyVideoSuccess = false;

	/**
	 * Copies an MP3 from the app assets to myAudio.mp3 in the temp folder, where combineVideo
	 * expects it; a missing asset is only logged.
	 */
	public void readAudio(String assetPath) {
		File file_audio = new File(videoTmepPath + "/myAudio.mp3");
		AssetManager am = this.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = am.open(assetPath);
			saveFile(file_audio, inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing file and copies the stream in 1 KB chunks; IO errors are caught here
	 * and not reported. Try-with-resources closes the output, while the caller closes the input.
	 */
	public void saveFile(File file, InputStream inputStream) {

		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Scales the photo so its shorter side fills the box, then clips to the box at (x, y); a
	 * 400x200 image in a 280x280 box scales to 560x280 and shows its left 280 px.
	 */
	public void drawPhoto(Canvas newCanvas, int w0, int h0, int x, int y,
			String url, Paint paint) {
		Bitmap b0 = DettolConstFunction.getBitmap(url, this, 200);
		int w = b0.getWidth();
		int h = b0.getHeight();
		if (w > h) {
			b0 = Bitmap.createScaledBitmap(b0, h0 * w / h, h0, true);
		} else if (w < h) {
			b0 = Bitmap.createScaledBitmap(b0, w0, w0 * h / w, true);
		} else {
			b0 = Bitmap.createScaledBitmap(b0, w0, w0, true);
		}
		// save and restore keep this clip from affecting later drawing on the same canvas.
		newCanvas.save();
		newCanvas.clipRect(new Rect(x, y, x + w0, y + h0), Region.Op.REPLACE);
		newCanvas.drawBitmap(b0, x, y, paint);
		newCanvas.restore();
		// The scaled copy can be recycled because its pixels are already drawn onto the canvas
		// bitmap.
		b0.recycle();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_btn:
				SaveDatas();
				break;
			case R.id.back_btn:
				back();
				break;
			// Tapping the preview hands all photo paths to PlaySlideViewActivity through
			// DettolConstFunction rather than the intent.
			case R.id.save_photo_icon:
				List<String> urlList = new ArrayList<String>();
				for (int i = 0; i < datasList.size(); i++) {
					urlList.add(datasList.get(i).get("url").toString());
				}
				DettolConstFunction.setPhoto_slide_list(urlList);
				Intent intent = new Intent(SaveSildeActivity.this,
						PlaySlideViewActivity.class);
				startActivity(intent);
				SaveSildeActivity.this.overridePendingTransition(
						R.anim.activity_in, R.anim.activity_out);
				break;

			default:
				break;
			}

		}
	};

	public void back() {
		Intent intent = new Intent(SaveSildeActivity.this,
				MyViewPagerActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * While the progress view is on screen, back is ignored so the render is not left midway;
	 * before complyVideo runs, the view is null.
	 */
	@Override
	public void onBackPressed() {
		if (progressView == null || !progressView.isShown()) {
			back();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans from onStart to onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
