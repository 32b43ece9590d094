/*
 * Runs the login landing screen: a Weibo button, an email button, a help button and a touchable
 * backdrop with a cover animation over it. A Weibo login flows through AuthListener, which stores
 * the token and asks for the user's profile; mUserListener passes the screen name and avatar to
 * toNextActivity(String, String), which logs in against the app server on a background thread. On
 * success it saves the profile to the default SharedPreferences, can pull the server photo list
 * into Saved_photo_DB through synDB, and opens MainVerticalActivity. The cover view is attached in
 * onStart and detached in onStop. Touches are hit-tested against scaled DettolConst rectangles,
 * and the three buttons stay disabled while the animation runs.
 */
package com.bravolio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.myview.CoverAnimation;
import com.bravolio.myview.DrawThread;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.WeiboLoginBtn;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandedActivity extends BaseActivity implements View.OnClickListener{
	
	private int sdk = Build.VERSION.SDK_INT;
	private WeiboLoginBtn bt_weibo;
	private Button bt_email;
	private ViewGroup fbottom,ftop;
	private Button bt_help;
	private AuthListener mLoginListener = new AuthListener();
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
	/**
	 * Filled in init, which onCreate calls before onStart uses it for the cover view; touch
	 * handling reads its density and height.
	 */
	private DisplayMetrics displayMetrics;
	ScaleAnimation animation;
	float animationX,animationY;
	/**
	 * A new instance is attached to the root layout in each onStart and removed in onStop, so
	 * touches always reach the one for the current visible period.
	 */
	private CoverAnimation coverAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landed);
        init();
    }

	protected void init() {
	    displayMetrics = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    // The scope list is a comma-separated string handed to the login button with
	    // mLoginListener, so a finished authorization lands in AuthListener.onComplete.
	    WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.photoapp.example",
	            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
	    WindowManager wm = this.getWindowManager(); 
	    final int width = wm.getDefaultDisplay().getWidth();  
	    final int height = wm.getDefaultDisplay().getHeight(); 
	    bt_weibo = (WeiboLoginBtn) findViewById(R.id.bt_weibo);  
	    bt_weibo.setWeiboAuthInfo(authInfo, mLoginListener);
	   
	    
	    bt_email = (Button) findViewById(R.id.bt_email);
	    ftop = (ViewGroup) findViewById(R.id.imageView1);
	    fbottom = (ViewGroup) findViewById(R.id.imageView2);
	    bt_help = ((Button) findViewById(R.id.bt_help));
	    DettolConstFunction.setTextTypeface(this,((TextView) findViewById(R.id.tv_login)));
	    bt_email.setOnClickListener(this);
	    bt_help.setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		
		super.onStart();
		// A new cover view with an empty item list is built on every start; removing it in onStop
		// keeps start and stop cycles from piling views onto the root.
		coverAnimation = new CoverAnimation(this,displayMetrics,new ArrayList<java.util.Map<String, Object>>());
		coverAnimation.setZOrderOnTop(true);
		ViewGroup rootView = ((ViewGroup) findViewById(R.id.root));
		rootView.addView(coverAnimation);
	}
	@Override
	public void onClick(View view) {
		// Help opens the pager screen with CLEAR_TOP and leaves this activity running; the two
		// login choices go through toNextActivity(int), which finishes this one.
		switch(view.getId()){
			case R.id.bt_help:
				Intent intent = new Intent(LandedActivity.this, FragmentPagerSupport.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.bt_weibo:
				toNextActivity(WEIBO);
				break;
			case R.id.bt_email:
				toNextActivity(EMAIL);
				break;
		}
	}
	private long lastTouch;
	  private int pressedCount = 0;
	  private long firstClick = 0;
	  private long lastClick = 0;
	  private void clear()
	  {
	    this.pressedCount = 0;
	    this.firstClick = 0;
	    this.lastClick = 0;
	 
	  }
	/**
	 * Selector codes for toNextActivity(int); each case there maps a code to one screen class.
	 */
	private static final int WEIBO = 1;
    private static final int EMAIL = 2;
    private static final int LANDED = 3;
    private static final int SETTING = 4;
	
	/**
	 * Starts the chosen screen and then finishes this one, so pressing back there does not return
	 * here.
	 */
	public void toNextActivity(int flag){
		Intent intent = new Intent();
		switch(flag){
			case WEIBO:
				intent.setClass(LandedActivity.this, WeiBoLoginActivity.class);
				break;
			case EMAIL:
				intent.setClass(LandedActivity.this, EmailLoginActivity.class);
				break;
			case LANDED:
				intent.setClass(LandedActivity.this, SignUpActivity.class);
				break;
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
		((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);
	}
	
	
	/**
	 * Builds a mutable ARGB_8888 copy of the bg100 background and pastes each mini image onto it:
	 * index i is decoded, center-cropped to width[i] by height[i] and drawn at (pointX[i],
	 * pointY[i]). The DettolConst arrays are read in parallel, so each must be at least as long as
	 * newminidefaultbgID, which must not be empty because the last decoded bitmaps are recycled
	 * after the loop.
	 */
	private Bitmap doDraw() {
		Bitmap bmpBack = null, bmpMini = null;
		Bitmap bmpMiniDraw = null;
		bmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg100);
		Bitmap newb = Bitmap.createBitmap(bmpBack.getWidth(),bmpBack.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		Paint paint = new Paint();
		canvas.drawBitmap(bmpBack, 0, 0, paint);
		for (int i = 0; i < DettolConst.newminidefaultbgID.length; i++) {
			bmpMini = BitmapFactory.decodeResource(getResources(),DettolConst.newminidefaultbgID[i]);
			bmpMiniDraw = ThumbnailUtils.extractThumbnail(bmpMini,DettolConst.width[i],DettolConst.height[i]);
			canvas.drawBitmap(bmpMiniDraw, DettolConst.pointX[i],DettolConst.pointY[i], paint);
		}
		bmpMini.recycle();
		bmpMiniDraw.recycle();
		System.gc();
		return newb;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				if(coverAnimation.isStop()){
					if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_XXHIGH){
						changeView(1.5f,(int)event.getX(), (int)event.getY());
					}else if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_XHIGH){
						changeView(1.0f,(int)event.getX(), (int)event.getY());
					}else if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_HIGH){
						changeView(0.65f,(int)event.getX(), (int)event.getY());
					}
				}else{
					coverAnimation.shrink();
					bt_email.setClickable(true);
				    bt_help.setClickable(true);
				    bt_weibo.setClickable(true);
				    return true;
				}
	        	break;
	    }
	    return super.onTouchEvent(event);
	}
	/**
	 * Turns the scale back into an index into DrawThread.V_B100_TOP, with 1.5 giving 2, 1.0 giving
	 * 1 and anything else leaving 0.
	 */
	public void changeView(float multiple, int x, int y){
		int i=0;
		if(multiple==1.5){
			i=2;
		}else if(multiple==1.0f){
			i=1;
		}else if(multiple==0.65){
			i=0;
		}
		// top offset of the content view (below the status bar)
		final float stateBar = this.getWindow()
				.findViewById(android.R.id.content).getTop();
		// top is the backdrop's offset for this density plus the content view's top. Touches above
		// it are ignored; tempY measures from it, so an offset of 100 and a content top of 50 turn
		// a touch at y=400 into tempY=250.
		int top = DrawThread.V_B100_TOP[i]+(int)stateBar;
		if (y-top >= 0) {
			float tempY = y - top;
			// Rectangles are not exclusive: each index whose scaled box contains the touch calls
			// randomImage and disables the buttons until the next touch shrinks the animation.
			for (int j = 0; j < DettolConst.pointX.length; j++) {
				// On screens exactly 854 pixels tall, each box's top is moved down by 54 before
				// scaling. At multiple 1.5, pointX 20 and width 60 give x from 30 to 120, and
				// pointY 100 gives a tempY starting at 231.
				if(displayMetrics.heightPixels == 854){
				if (x >= DettolConst.pointX[j] * multiple
						&& x <= DettolConst.pointX[j] * multiple + DettolConst.width[j] * multiple
						&& tempY >= (DettolConst.pointY[j]+54) * multiple
						&& tempY <= (DettolConst.pointY[j]+54) * multiple + DettolConst.height[j]
								* multiple) {
					coverAnimation.randomImage(j);
					bt_email.setClickable(false);
				    bt_help.setClickable(false);
				    bt_weibo.setClickable(false);
				}
			  }else{
				  if (x >= DettolConst.pointX[j] * multiple
							&& x <= DettolConst.pointX[j] * multiple + DettolConst.width[j] * multiple
							&& tempY >= DettolConst.pointY[j] * multiple
							&& tempY <= DettolConst.pointY[j] * multiple + DettolConst.height[j]
									* multiple) {
					  coverAnimation.randomImage(j);
					  bt_email.setClickable(false);
				      bt_help.setClickable(false);
				      bt_weibo.setClickable(false);
				}
			}
		}
	   }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		// Hands the result to the Weibo login button, which was given mLoginListener in init.
		bt_weibo.onActivityResult(requestCode, resultCode, data);
	}
	//weibo
	private class AuthListener implements WeiboAuthListener {
        
        /**
         * A valid token is saved, then read back to build UsersAPI and to get the numeric uid for
         * the profile request; mUserListener carries on from there. A missing or expired token
         * ends the flow without a message.
         */
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                
                SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
                String formatDate = date.format(new Date(accessToken.getExpiresTime()));
                String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
               AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
            	//get userinfo
            	UsersAPI mUsersAPI = new UsersAPI(AccessTokenKeeper.readAccessToken(LandedActivity.this));
            	
            	long uid = Long.parseLong(AccessTokenKeeper.readAccessToken(LandedActivity.this).getUid());
            	mUsersAPI.show(uid, mUserListener);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LandedActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LandedActivity.this,R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
        }
    }
   
    /**
     * 登出按钮的监听器，接收登出处理结果。（API 请求结果的监听器）
     */
    private class LogOutRequestListener implements RequestListener {
        /**
         * Clears the stored token only when the JSON result equals "true", ignoring case; a
         * missing result key throws JSONException, which is only logged.
         */
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");
                    
                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(LandedActivity.this);
                    }
                } catch (JSONException e) {
                    
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
        }
    }
    /**
     * Receives the profile asked for after authorization. A parsed user sends its screen name and
     * HD avatar URL to the server login; an unparsable reply is shown as raw text, and an empty
     * one does nothing.
     */
    private RequestListener mUserListener = new RequestListener() {
        
        @Override
        public void onComplete(String response) {
        	String name;
        	String path;
            
            if (!TextUtils.isEmpty(response)) {                
                User user = User.parse(response);
                
                if (user != null) {
                	name = user.screen_name; 
                	path = user.avatar_hd;
                	toNextActivity(name,path);
                } else {
                    Toast.makeText(LandedActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LandedActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Looks for an email key in a response; an absent key makes getString throw, and the catch
     * only logs it.
     */
    private RequestListener mEmailListener = new RequestListener() {
        
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {     
            	 try {
					JSONObject obj = new JSONObject(response);
					 String value = obj.getString("email");
					 if (value == null) {
						 Toast.makeText(LandedActivity.this, response, Toast.LENGTH_LONG).show();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}           
            }
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LandedActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    

    /**
     * Shows an indeterminate progress dialog, then on a background thread sends the stored uid,
     * the URL-encoded nickname and the avatar path to the login endpoint. Each UI change from the
     * worker is posted with runOnUiThread, and the dialog is dismissed in the failure and success
     * branches that post one.
     */
    public void toNextActivity(final String name,final String path) {
    	final ProgressDialog dialog = ProgressDialog.show(LandedActivity.this, "", "", true);
    	new AsyncTask(){

			@Override
			protected Boolean doInBackground(Object... params) {
				
				byte[] buffer = HttpSession.getByteArray("http://photoapp.example/home/app/loginweibo.php?uid="+ AccessTokenKeeper.readAccessToken(LandedActivity.this).getUid()+"&nickname="+URLEncoder.encode(name)+"&pic="+URLEncoder.encode(path));
				
				// A null body counts as a failed connection.
				if (buffer == null){
					LandedActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(LandedActivity.this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
								
							}
					});
				}else 
					try {
					final JSONObject json = new JSONObject(new String(buffer,"utf8"));
					// A code above zero means the server accepted the login; zero or below shows
					// the server's msg text.
					if(json.getInt("code")>0){
				        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LandedActivity.this).edit();
				        // The login state is stored as the enum's ordinal, so reordering
				        // LOGIN_STATEMENT would change what saved values mean.
				        editor.putInt("login_state", DettolConst.LOGIN_STATEMENT.LOGGED_IN.ordinal());
				        editor.putString("saved_name", name);
				        JSONObject userinfo = null;
						try {
							userinfo = json.getJSONObject("user");
							editor.putString("saved_email", userinfo.optString("email"));
							editor.putString("saved_path",path);
							editor.putString("saved_phone", userinfo.optString("mobile"));
							editor.putString("saved_name", name);
							editor.putString("saved_id", userinfo.optString("id"));
							editor.putString("saved_url",  userinfo.optString("redir"));
							// commit sits inside this try, so the edits above, login_state
							// included, are saved only when a user object is present.
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        // synDB does its own network and database work and reads saved_id, so it
				        // runs here on the worker thread after the commit above.
				        if(DettolConstFunction.getIsUpload(LandedActivity.this)){
				        	synDB();
				        }
				        // On success the toast, the dialog dismissal and the switch to the main
				        // screen all run on the UI thread, and this activity finishes.
				        LandedActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(LandedActivity.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
								Intent i = new Intent();
								i.setClass(LandedActivity.this, MainVerticalActivity.class);
								startActivity(i);
								finish();
							}
						});
					}else{
						LandedActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								try {
									Toast.makeText(LandedActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}}
							});
						
					}
					} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					} catch (JSONException e1) {
					// A body that is not valid JSON, or that lacks code, is reported like a failed
					// connection.
					e1.printStackTrace();
					LandedActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(LandedActivity.this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
						}
					});
			    }
			return null;
		}}.execute((Object[])null);
	}
	
	/**
	 * Fetches the server's photo list for saved_id and mirrors it into Saved_photo_DB. It must run
	 * off the UI thread because it blocks on the network. A JSON or date parse error stops the
	 * loop with the earlier rows already applied, and the finally block closes the database.
	 */
	private void synDB() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		byte[] buffer = HttpSession.getByteArray("http://photoapp.example/home/app/GetPhotoList.php?uid="+PreferenceManager.getDefaultSharedPreferences(this).getString("saved_id", ""));
		if(buffer != null){
			Saved_photo_DB saved_photo_DB = new Saved_photo_DB();
			try {
				final JSONObject json = new JSONObject(new String(buffer,"utf8"));
				if(json.getInt("code")>0){
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit(); 
					// lasttime is stored in milliseconds as syn_time before the list is walked, so
					// a parse error later in the list still leaves syn_time updated.
					editor.putLong("syn_time", df.parse(json.getString("lasttime")).getTime());
					editor.commit();
					JSONArray jsonArray = json.getJSONArray("photolist");
					saved_photo_DB.openDB(this);
					for(int i=0;i<jsonArray.length();i++){
						String url = jsonArray.getJSONObject(i).getString("photo");
						long date = df.parse(jsonArray.getJSONObject(i).getString("time")).getTime();
						int pid = jsonArray.getJSONObject(i).getInt("pid");
						String redir = jsonArray.getJSONObject(i).getString("redir");
						// Flag "0" inserts the photo as op_add only if no row has its pid. Any
						// other flag deletes the row's local files and then the row, so pid 12
						// with flag "1" removes both files and the record.
						if(jsonArray.getJSONObject(i).getString("flag").equals("0")){
							saved_photo_DB.queryByPid(pid);
							if(saved_photo_DB.cursor.getCount()==0)
								saved_photo_DB.insertData(url, null, date,true,"op_add",pid,redir);
							saved_photo_DB.cursor.close();
						}else{
							saved_photo_DB.queryByPid(pid);
							if(saved_photo_DB.cursor.getCount()>0 && saved_photo_DB.cursor.moveToFirst()){
								// Column 2 holds a path that is always deleted; the column 3 path
								// is deleted only when it is not null.
								new File(saved_photo_DB.cursor.getString(2)).delete();
								if (saved_photo_DB.cursor.getString(3) != null)
									new File(saved_photo_DB.cursor.getString(3)).delete();
							}
							saved_photo_DB.cursor.close();
							saved_photo_DB.deletePid(pid);
							
						}
					}
					saved_photo_DB.closeDB();
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}finally{
				saved_photo_DB.closeDB();
			}
		}
	}
	
}
