/*
 * Plays a slideshow of the photo paths held in DettolConstFunction, optionally with a bundled
 * music track, and closes itself when the images run out. onCreate checks the list, picks the
 * CreateAnimationImages quality, prepares the music and sets a listener that shows each produced
 * bitmap. The first onResume starts one MyAsyTack that keeps calling saveBit while isRunning is
 * set; onPause clears the flag and pauses the music, and onResume sets it and starts the music
 * again. A title bar with a back button slides in on resume or touch and slides out after about
 * five idle seconds. back(), onEnd and onDestroy set isExit to end the loader loop.
 */
package com.bravolio;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.bravolio.tools.CreateAnimationImages;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.List;

public class PlaySlideViewActivity extends BaseActivity{
	
	private ImageView play_photo;
	private ViewGroup title_layout;
	private Button btn_back;
	private List<String> photoPaths;
	private int count=0;
	private float total_time=15;
	private int per_time=0;
	private Animation anim_up,anim_down;
	/**
	 * True while the title bar is hidden; set by anim_up's end listener and cleared wherever
	 * anim_down is started.
	 */
	private boolean isGone=true;
	private int max_time=3;
	private int count_time=0;
	/**
	 * Volatile because the UI thread writes isExit and isRunning while the MyAsyTack loop reads
	 * them on a background thread.
	 */
	private volatile boolean isExit=false;
	private volatile boolean isRunning=true;
	private boolean isFristRunning=true;
	
	MediaPlayer mediaPlayer;
	CreateAnimationImages animationImages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_slide_view_layout);
		// Type 1 maps to LOW, type 2 to MEDIUM, and any other value to HIGHT.
		if(DettolConstFunction.getType(PlaySlideViewActivity.this)==1)
			animationImages=new CreateAnimationImages(PlaySlideViewActivity.this,CreateAnimationImages.LOW);
		else if(DettolConstFunction.getType(PlaySlideViewActivity.this)==2)
			animationImages=new CreateAnimationImages(PlaySlideViewActivity.this,CreateAnimationImages.MEDIUM);
		else
			animationImages=new CreateAnimationImages(PlaySlideViewActivity.this,CreateAnimationImages.HIGHT);
		
		play_photo=(ImageView)findViewById(R.id.play_photo);
		title_layout=(ViewGroup)findViewById(R.id.title_layout);
		btn_back=(Button)findViewById(R.id.btn_back);
		// Null or empty list ends the activity before any listener, task or player is set up.
		photoPaths=DettolConstFunction.getPhoto_slide_list();
		isExit=false;
		if(photoPaths==null)
		{
			finish();
			return;
		}
		else if(photoPaths.size()<=0)
		{
			finish();
			return;
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		count++;
		per_time=(int) ((total_time/photoPaths.size())*1000);
		LoadAnim();
		
		animationImages.initDatas(photoPaths);
		
		
		
		if(DettolConstFunction.getIsPlayMusic(PlaySlideViewActivity.this))
		{
			try {
				// The track is picked by photo count, with 15 photos sharing the track for 14: 15
				// photos load music/music_14.mp3, 8 photos load music/music_8.mp3.
				int count=photoPaths.size()==15?14:photoPaths.size();
				StringBuilder build=new StringBuilder();
				build.append("music/");
				build.append("music_");
				build.append(count);
				build.append(".mp3");
				AssetFileDescriptor fd = getAssets().openFd(build.toString());  
				mediaPlayer = new MediaPlayer();  
				try {
					mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
				} finally {
					fd.close();
				}
				// prepare() runs synchronously, so the track is ready before onResume calls
				// start(); failures here are only logged.
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				Log.e("IllegalArgumentException", "e="+e.getMessage());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("IllegalStateException", "e="+e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", "e="+e.getMessage());
				e.printStackTrace();
			}
		}
		
		
		animationImages.setOnGetBitmapListener(new CreateAnimationImages.OnGetBitmapListener() {
			
			@Override
			public void onGetBitmap(final Bitmap b, boolean isSuccess) {
				if(isSuccess)
				{
					// runOnUiThread moves the ImageView update onto the UI thread, which view
					// calls require.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Log.e("", "更新图片....");
							play_photo.setImageBitmap(b);
						}
					});
				}
				
			}

			@Override
			public void onEnd() {
				// When the images run out, back() stops and releases the music and finishes, also
				// run on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						back();
					}
				});
				
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, bracketing the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);  
	}

	@Override
	protected void onPause() {
		// Clearing isRunning makes the loader skip saveBit until onResume sets it again; the task
		// itself stays alive.
		isRunning=false;
		if(mediaPlayer!=null&&mediaPlayer.isPlaying())
			mediaPlayer.pause();
		super.onPause();
	}
	
	public void LoadAnim()
	{
		// anim_up moves the bar from its place to one full own height upward; fillAfter holds it
		// there and the end listener then marks it GONE.
		anim_up = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f);
		anim_up.setInterpolator(new AccelerateDecelerateInterpolator());
		anim_up.setFillAfter(true);
		anim_up.setDuration(1000);
		anim_up.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				title_layout.setVisibility(View.GONE);
				isGone=true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) { 
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		
		// anim_down is the reverse, from one height above back to rest; it has no listener, so
		// callers set isGone themselves.
		anim_down = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim_down.setInterpolator(new AccelerateDecelerateInterpolator());
		anim_down.setFillAfter(true);
		anim_down.setDuration(1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The loader task is started only once. Later resumes only re-enable it through isRunning.
		if(isFristRunning)
		{
			new MyAsyTack().execute();
			isFristRunning=false;
		}
		title_layout.setVisibility(View.VISIBLE);
		title_layout.startAnimation(anim_down);
		count_time=0;
		// Pending ticks are dropped first so only one one-second counting chain runs after a
		// resume.
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
		isGone=false;
		isRunning=true;
		// start() both begins the track the first time and resumes it after onPause paused it.
		if(mediaPlayer!=null)
			mediaPlayer.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any finger-down restarts the idle count; a hidden bar is shown again with a new tick
		// chain. Returning true consumes every touch event.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			count_time=0;
			if(isGone)
			{
				title_layout.setVisibility(View.VISIBLE);
				title_layout.startAnimation(anim_down);
				handler.sendEmptyMessage(3);
				isGone=false;
			}
		}
		return true;
	}
	
	Bitmap tempBitmap=null;
	// Counts idle seconds and slides the title bar away after five of them
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==3)
			{
				// After a reset, ticks at 0, 1, 2, 3 and 4 s raise count_time to 5; the tick at 5
				// s finds it not below 5, stops rescheduling and slides the bar up if it is still
				// shown.
				if(count_time<5)
				{
					count_time=count_time+1;
					handler.sendEmptyMessageDelayed(3,1000);
				}
				else if(!isGone)
				{
					title_layout.startAnimation(anim_up);
				}
			}
		}
	};
	
	class MyAsyTack extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// The loop runs until back() or onDestroy sets isExit and sleeps 15 ms after each load.
			while(!isExit)
			{
				if(isRunning)
				{
						Log.e("", "AsyncTask加载图片....");
						animationImages.saveBit(photoPaths);
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
			return null;
		}
	}
	
	public void back()
	{
		if(mediaPlayer!=null)
		{
			mediaPlayer.stop();  
		    mediaPlayer.release();  
		    // Nulling the field keeps onDestroy from releasing the player a second time.
		    mediaPlayer = null;  
		}
		
		// isExit ends the loader loop; finish() then leads to onDestroy.
		isExit=true;
		finish();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		// Closed without back() (the system finishing it), the loader and the music stop here too.
		isExit=true;
		if(mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
