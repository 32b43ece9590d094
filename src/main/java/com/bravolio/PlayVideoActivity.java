/*
 * Plays one MP4 named by the "vname" intent extra from the video folder under
 * DettolConst.SDCarePath in a VideoView with a MediaController, and closes when playback completes
 * or the user goes back. Playback starts once the video is prepared, pauses in onPause and
 * restarts in onResume. A title bar with a back button slides in on resume or touch and hides
 * after about five idle seconds, driven by the handler's tick chain and anim_up's end listener.
 */
package com.bravolio;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bravolio.tools.CreateAnimationImages;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;

public class PlayVideoActivity extends BaseActivity{
	
	private ViewGroup title_layout;
	private Button btn_back;
	private TextView videoName;
	private VideoView videoView;
	/**
	 * Videos are found as videoPath + "/" + vname + ".mp4"; for example, vname "intro" gives
	 * SDCarePath followed by video/intro.mp4.
	 */
	String videoPath=DettolConst.SDCarePath+"video";
	private int count=0;
	private Animation anim_up,anim_down;
	/**
	 * True while the title bar is hidden; set when anim_up ends, cleared wherever anim_down is
	 * started.
	 */
	private boolean isGone=true;
	private int max_time=3;
	private int count_time=0;
	private MediaController mc;
	MediaPlayer mediaPlayer;
	CreateAnimationImages animationImages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video_view_layout);
		// Quality comes from the stored type: 1 gives LOW, 2 gives MEDIUM, anything else HIGHT.
		if(DettolConstFunction.getType(PlayVideoActivity.this)==1)
			animationImages=new CreateAnimationImages(PlayVideoActivity.this,CreateAnimationImages.LOW);
		else if(DettolConstFunction.getType(PlayVideoActivity.this)==2)
			animationImages=new CreateAnimationImages(PlayVideoActivity.this,CreateAnimationImages.MEDIUM);
		else
			animationImages=new CreateAnimationImages(PlayVideoActivity.this,CreateAnimationImages.HIGHT);
		title_layout=(ViewGroup)findViewById(R.id.title_layout);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		videoName=(TextView)findViewById(R.id.video_name);
		DettolConstFunction.setTextTypeface(PlayVideoActivity.this, videoName);
		videoView=(VideoView)findViewById(R.id.videoView1);

		String vname=getIntent().getStringExtra("vname"); 
		// A missing or empty name shows a not-found toast and finishes; otherwise the path,
		// controller and listeners are set up.
		if(vname!=null && !vname.equals("")){
			videoName.setText(vname);
			videoView.setVideoPath(videoPath+"/"+vname+".mp4");
			mc= new MediaController(this);
	    	videoView.setMediaController(mc);
	    	 videoView.requestFocus();
	    	 // Reaching the end of the video runs back(), which finishes and stops playback.
	    	 videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	 			
	 			@Override
	 			public void onCompletion(MediaPlayer mp) {
	 				back();
	 				
	 			}
	 		});
	    	 
	    	 	// Playback begins only once the player reports it is prepared.
	    	 	videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					
				}
			});
	    	  
		}else{
			Toast.makeText(PlayVideoActivity.this, "未找到视频!", Toast.LENGTH_LONG).show();
			finish();
		}
		
		
		count++;
		LoadAnim();

	}

	public void LoadAnim()
	{
		// anim_up slides the bar up by its own height and holds there; its end listener hides it
		// and sets isGone.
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
		title_layout.setVisibility(View.VISIBLE);
		title_layout.startAnimation(anim_down);
		count_time=0;
		// Old ticks are removed so a single counting chain restarts from zero.
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
		isGone=false;
		// start() also resumes a video paused in onPause.
		if(videoView != null ) videoView.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(videoView != null ) videoView.pause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger-down restarts the idle count and shows a hidden bar with a fresh tick chain.
		// Returning false reports the event as not consumed.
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
		return false;
	}
	
	Bitmap tempBitmap=null;
	// Counts idle seconds and slides the title bar away after five of them
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==3)
			{
				// After a reset, ticks at 0 to 4 s raise count_time to 5; the tick at 5 s stops
				// the chain and slides the bar up if shown, while a touch in between sets
				// count_time back to 0.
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
	
	
	public void back()
	{
		finish();
		// finish() only requests the close, so this still runs; stopPlayback stops the VideoView
		// and releases its player.
		videoView.stopPlayback();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, bracketing the time the screen is
		// visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  
	}


	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);  
	}

}
