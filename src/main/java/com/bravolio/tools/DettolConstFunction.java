/*
 * Static helpers for an Android photo app: a network check, an email check, bitmap loading with
 * orientation correction, uploading and deleting photos over HTTP, fade animations, min/max,
 * day-difference math, and getter/setter pairs over the default SharedPreferences. uploadImage
 * builds the upload query from the stored "saved_id" user id and the file extension. It then hands
 * the file to post, which sends it as a multipart body and returns the response text, and
 * uploadImage parses that text as JSON. Each preference pair reads and writes one key, and each
 * getter falls back to a fixed default. Two static list fields act as process-wide holders for
 * photo data passed between callers.
 */
package com.bravolio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DettolConstFunction {
	
	/**
	 * Loads the font from the app's assets on every call, creating a new Typeface each time rather
	 * than reusing one.
	 */
	public static void setTextTypeface(Context context, TextView tv){
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "hyzyj.ttf"));
	}
	
	/**
	 * 检查网络是否连接
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {  
	    // A null context and a missing active network both yield false; otherwise the result is
	    // the active network's availability flag.
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}  
	
	/**
	 * 检验邮箱是否合法，合法返回true
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email){
		// Null and empty strings return false before any regex work.
		if(null==email || "".equals(email)) return false;
		// matches() needs the whole string to fit: word-character runs joined by -, + or ., then
		// @, then a domain with at least one dot followed by word characters. For example
		// "a.b@c-d.com" matches, while "a@b" fails because no dot and word characters follow the
		// part after the @.
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //复杂匹配 
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 获取bitmap
	 * @param mPicPath
	 * @param context
	 * @return
	 */
	public static Bitmap getBitmap(String mPicPath,Context context){
		// Passes 800 as the size limit to the three-argument overload.
		return getBitmap(mPicPath, context,800);
	}
	
	/**
	 * 获取bitmap
	 * @param mPicPath
	 * @param context
	 * @param maxsize 获取bitmap不大于maxsize的长宽
	 * @return
	 */
	public static Bitmap getBitmap(String mPicPath,Context context,int maxsize) {
		// Returns null when the file is missing, when decoding yields null, or when a
		// FileNotFoundException is caught; otherwise it returns the decoded bitmap, rotated if
		// needed.
		Bitmap bitmap = null;
		File mfile = new File(mPicPath);
		if (mfile.exists()) {
			try {
				bitmap = ImageProcessor.decodeUri(context, Uri.fromFile(new File(mPicPath)),maxsize);
				if (null == bitmap)
				{
					bitmap = null;
				}
				else
				{
					// When the photo's orientation is non-zero, the decoded bitmap is redrawn
					// through a rotation matrix so it displays upright, and filter=true smooths
					// the resampled pixels. A rotation of 90 swaps width and height in the result.
					int rotation = ImageProcessor.getCameraPhotoOrientation(context,
							Uri.fromFile(new File(mPicPath)), mPicPath);
					if (rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}
	
	
	/**
	 * Process-wide static holder that is null until set. The setter replaces the reference and the
	 * getter returns that same list, so every caller shares it and can mutate it.
	 */
	public static List<Map<String, Object>> photosList = null;
	public static void setPhotoList( List<Map<String, Object>> datas){
		photosList = datas;
	}
	
	public static List<Map<String, Object>> getPhotoList(){
		return photosList;
	}
	/**
	 * A shared static holder of the same kind as photosList, holding a list of strings; it is null
	 * until set.
	 */
	public static List<String> photo_slide_list = null;

	public static List<String> getPhoto_slide_list() {
		return photo_slide_list;
	}

	public static void setPhoto_slide_list(List<String> photo_slide_list) {
		DettolConstFunction.photo_slide_list = photo_slide_list;
	}
	
	/**
	 * 获取图片的UID码
	 * @param url
	 * @return
	 */
	public static String getImageUID(String url){
		// Takes the text between the last "/" and the last ".": for "a/b/abc.jpg" start is 4 and
		// end is 7, giving "abc". With no "/", start is 0, so the whole name before the dot is
		// used. When there is no dot, or the last dot comes before the last slash as in "x.y/abc",
		// end falls below start and null is returned. A null url throws.
		int start, end;
		start = url.lastIndexOf("/") + 1;
		end = url.lastIndexOf(".");
		return ((start >= 0) && (end >= start)) ? url.substring(start, end) : null;
	}
	
	/**
	 * 保存是否提醒
	 * @param context
	 * @param isNotice
	 * @return
	 */
	public static boolean setIsNotice(Context context,boolean isNotice){
		// Each setter in this class writes one key to the default SharedPreferences and uses
		// commit, which writes synchronously and returns whether the write succeeded.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("noti", isNotice);
		return ed.commit();
		
	}
	
	/**
	 * 返回是否提醒
	 * @param context
	 * @return
	 */
	public static boolean getIsNotice(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to true when the key has never been saved.
		return sp.getBoolean("noti", true);
		
	}
	
	/**
	 * 保存视频质量
	 * @param context
	 * @param whichType
	 * @return
	 */
	public static boolean setType(Context context, int whichType) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("v_quality", whichType);
		return ed.commit();
	}

	/**
	 * 返回视频质量
	 * @param context
	 * @return
	 */
	public static int getType(Context context) {
		//默认质量为3
		return 3;
		
	}
	
	/**
	 * 保存是否播放音乐
	 * @param context
	 * @param isPlayMusic
	 * @return
	 */
	public static boolean setIsPlayMusic(Context context,boolean isPlayMusic){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("v_music", isPlayMusic);
		return ed.commit();
	}
	/**
	 * 获取是否播放音乐
	 * @param context
	 * @return
	 */
	public static boolean getIsPlayMusic(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when the key has never been saved.
		return sp.getBoolean("v_music", true);
	}
	
	/**
	 * 保存是否自动上传本地图片
	 * @param context
	 * @param isUpload
	 * @return
	 */
	public static boolean setIsUpload(Context context,boolean isUpload){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("img_local", isUpload);
		return ed.commit();
	}
	/**
	 * 获取是否自动上传本地图片
	 * @param context
	 * @return
	 */
	public static boolean getIsUpload(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true until a value is saved.
		return sp.getBoolean("img_local", true);
	}
	
	/**
	 *  单个图片上传
	 * @param path 图片路径
	 * @param date 创建日期date
	 * @param pid 图片ID
	 * @param c
	 * @param time 时间验证
	 * @return 0:上传接口失败    >0:上传接口成功
	 */
	public static int uploadImage(String path, Date date, int pid,Context c,long time) {
		// Stays 0 on every failure path and is returned unless the server reports success.
		int i = 0;
		 // The request is made only when the call comes within 30000 ms of the given time in
		 // milliseconds. A call made 31000 ms after it skips the request and returns 0.
		 if(System.currentTimeMillis() - time <= 30000){
			 try {
				 //返回保存图片的信息，0：失败，>0:成功
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String str = "";
				// A pid of 0 leaves out the pid parameter; any other value is appended as "pid".
				// Both branches take the uid from the stored "saved_id" (empty if never saved) and
				// the extension from the text after the path's last dot, e.g. "jpg" for
				// "/x/y.jpg".
				if(pid == 0){
					str = post(path, "http://uploads.photoapp.example/home/photos/upload.php?uid="+PreferenceManager.getDefaultSharedPreferences(c).getString("saved_id", "")+"&ext="+path.substring(path.lastIndexOf(".")+1)+"&stime="+ URLEncoder.encode(df.format(date)));
				}else{
					str = post(path, "http://uploads.photoapp.example/home/photos/upload.php?uid="+PreferenceManager.getDefaultSharedPreferences(c).getString("saved_id", "")+"&ext="+path.substring(path.lastIndexOf(".")+1)+"&stime="+ URLEncoder.encode(df.format(date))+"&pid="+pid);
				}
				// When the response has no body, post returns "", which fails to parse; the
				// JSONException is caught and 0 is returned. A "code" above 0 makes the server's
				// "pid" the result.
				if (str != null) {
					JSONObject jss = new JSONObject(str);
					if (jss.getInt("code") > 0) {
						return jss.getInt("pid");
					}
				}
			} catch (ClientProtocolException e) {
				// Protocol, network and JSON errors are only logged, and each leads to a return of
				// 0.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	 }
	
	/**
	 * 删除服务器单个图片
	 * @param pid 图片ID
	 * @param c
	 * @return true:删除成功
	 */
	public static boolean deleteImageRequset(int pid,Context c) {
		 // The uid comes from the stored "saved_id", empty if never saved. A null body from
		 // HttpSession.getByteArray is treated as failure.
		 byte[] b = HttpSession.getByteArray("http://uploads.photoapp.example/home/photos/DelPhoto.php?uid="+PreferenceManager.getDefaultSharedPreferences(c).getString("saved_id", "")+"&pid="+pid);
		 if (b == null) {
				return false;
			}
			try {
				// The body is decoded as UTF-8 and parsed as JSON. Only a "code" above 0 returns
				// true; parse and decoding errors fall through to false.
				String str = new String(b, "utf8");
				JSONObject jss = new JSONObject(str);
				if (jss.getInt("code") > 0) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		 return false;
	}
	
	  /** 
	      * 通过拍照片上传文件 
	      * @param pathToOurFile 文件路径 
	      * @param urlServer 服务器地址
	      * @return 服务器返回的信息
	      */
	   public static String post(String pathToOurFile ,String urlServer) throws ClientProtocolException, IOException,
			   JSONException {
		   
	        // A new client is built for every call, and its connection manager is shut down in the
	        // finally block, so no connection outlives the call even when execute throws.
	        HttpClient httpclient=new DefaultHttpClient();
	        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION ,HttpVersion.HTTP_1_1);
	          
	        HttpPost httppost=new HttpPost(urlServer);
	          
	        File file =new File(pathToOurFile);
	        // The file is sent as a single multipart part named "file".
	        MultipartEntity mpEntity=new MultipartEntity();//文件传输
	           
	        ContentBody cbFile=new FileBody(file);
	        mpEntity.addPart("file", cbFile);

	        httppost.setEntity(mpEntity);
	        try {
	        	HttpResponse response = httpclient.execute(httppost);
	        	HttpEntity resEntity = response.getEntity();
	        	// Stays "" when the response has no entity, so in that case this method returns ""
	        	// rather than null.
	        	String json ="";
	        	if (resEntity != null) {
	        		//返回的内容
	        		json = EntityUtils.toString(resEntity, "utf-8");
	        	}
	        	// consumeContent releases whatever remains of the entity before the connection
	        	// manager shuts down.
	        	if (resEntity != null) {
	        		resEntity.consumeContent();
	        	}
	        	return json;
	        } finally {
	        	httpclient.getConnectionManager().shutdown();
	        }
	    }  
	   
	   /**
	    * 渐变隐藏
	    * @param layout
	    * @return
	    */
		public static Animation setAlphaDownAction(final View layout ){  
			// Fades from fully opaque to fully transparent over 500 ms. When the fade ends, the
			// listener sets the passed view to GONE so it no longer takes layout space.
			Animation alpha_down = new AlphaAnimation(1,0); //边透明度渐变，参数：变化前透明度，变化后透明度
			alpha_down.setDuration(500L);
			alpha_down.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layout.setVisibility(View.GONE);
				}
			});
			return alpha_down;
		}
		
		/**
		 * 渐变显示
		 * @return
		 */
		public static Animation setAlphaUpAction(){  
			// Fades from transparent to opaque over 500 ms. It does not change visibility, so a
			// view hidden with GONE must be made visible by the caller for the fade to show.
			Animation alpha_up = new AlphaAnimation(0,1); //边透明度渐变，参数：变化前透明度，变化后透明度
			alpha_up.setDuration(500L);
			
			return alpha_up;
		}
		
		/**
		 * 返回较大数
		 * @param a
		 * @param b
		 * @return
		 */
		public static float MAXF(float a,float b) {
			// When a equals b, or when either value is NaN, the comparison is false and b is
			// returned; MINF, MAX and MIN resolve ties the same way.
			return a>b?a:b;
		}
		
		/**
		 * 返回较小数
		 * @param a
		 * @param b
		 * @return
		 */
		public static float MINF(float a,float b) {
			return a<b?a:b;
		}
		
		/**
		 * 返回较大数
		 * @param a
		 * @param b
		 * @return
		 */
		public static int MAX(int a,int b) {
			return a>b?a:b;
		}
		
		/**
		 * 返回较小数
		 * @param a
		 * @param b
		 * @return
		 */
		public static int MIN(int a,int b) {
			return a<b?a:b;
		}
		
		/**
		 * FIRST_SHARES defaults to false.
		 */
		public static  boolean setFIRST_SHARES(Context context,boolean firstShares){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("FIRST_SHARES", firstShares);
			return ed.commit();
		}
		public static  boolean getFIRST_SHARES(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getBoolean("FIRST_SHARES",false);
		}
		
		/**
		 * Stored under "ADD_15_PHOTOS"; this and the integer counters below all default to 0 when
		 * unset.
		 */
		public static  boolean setPhotosAddedToYourGallery(Context context,int photosAddedToYourGallery){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("ADD_15_PHOTOS",photosAddedToYourGallery);
			return ed.commit();
		}
		public static  int getPhotosAddedToYourGallery(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("ADD_15_PHOTOS",0);
		}
		
		public static  boolean setVideoscreated(Context context,int createdVideos){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("CREATED_3_VIDEOS", createdVideos);
			return ed.commit();
		}
		public static  int getVideoscreated(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("CREATED_3_VIDEOS",0);
		}
		
		public static  boolean setEVERY_3_SHARES(Context context,int count){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("EVERY_3_SHARES", count);
			return ed.commit();
		}
		public static  int getEVERY_3_SHARES(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("EVERY_3_SHARES",0);
		}
		
		public static  boolean setSHARES_6_SOC(Context context,int count){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("SHARES_6_SOC", count);
			return ed.commit();
		}
		public static  int getSHARES_6_SOC(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("SHARES_6_SOC",0);
		}
		
		public static  boolean setWEEK_10_VIDEOS(Context context,int count){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("WEEK_10_VIDEOS", count);
			return ed.commit();
		}
		public static  int getWEEK_10_VIDEOS(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("WEEK_10_VIDEOS",0);
		}
		
		/**
		 * The long time values default to 0 when unset. Passing 0 to daysSince measures from the
		 * epoch and gives a very large day count.
		 */
		public static  boolean setWEEK_10_VIDEOSTime(Context context,long time){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putLong("WEEK_10_VIDEOSTime", time);
			return ed.commit();
		}
		public static  long getWEEK_10_VIDEOSTime(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getLong("WEEK_10_VIDEOSTime",0);
		}
		
		/**
		 * The only string-valued key here; it defaults to "".
		 */
		public static  boolean setWEEK_5_ACCESS(Context context,String value){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("WEEK_5_ACCESS", value);
			return ed.commit();
		}
		public static  String getWEEK_5_ACCESS(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getString("WEEK_5_ACCESS","");
		}
		
		public static  boolean setWEEK_5_ACCESSTime(Context context,long time){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putLong("WEEK_5_ACCESSTime", time);
			return ed.commit();
		}
		public static  long getWEEK_5_ACCESSTime(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getLong("WEEK_5_ACCESSTime",0);
		}
		
		public static  boolean setWEEK_7_SHARE(Context context,int count){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("WEEK_7_SHARE", count);
			return ed.commit();
		}
		public static  int getWEEK_7_SHARE(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getInt("WEEK_7_SHARE",0);
		}
		
		public static  boolean setWEEK_7_SHARETime(Context context,long time){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putLong("WEEK_7_SHARETime", time);
			return ed.commit();
		}
		public static  long getWEEK_7_SHARETime(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getLong("WEEK_7_SHARETime",0);
		}
		
		/**
		 * ISONEDAY defaults to false.
		 */
		public static  boolean setIsOneDay(Context context,boolean isOneDay){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("ISONEDAY", isOneDay);
			return ed.commit();
		}
		public static  boolean getIsOneDay(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getBoolean("ISONEDAY",false);
		}
		
		/**
		 * 是否需要刷新Sats
		 * @param context
		 * @param isStatistics
		 * @return
		 */
		public static  boolean setIsStatistics(Context context,boolean isStatistics){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("IsStatistics", isStatistics);
			return ed.commit();
		}
		public static  boolean getIsStatistics(Context context){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// IsStatistics defaults to false.
			return sp.getBoolean("IsStatistics",false);
		}
		
		/**
		 * Counts calendar days between the given millisecond time and now, in the device's default
		 * time zone, by passing both to getGapCount.
		 */
		public static int daysSince(long time){ 
			Date startDate = new Date();
			Date endDate = new Date();
			startDate.setTime(time);
			endDate.setTime(System.currentTimeMillis());
			return getGapCount(startDate, endDate);  
		} 
		
		/**
		 * Both dates are cut to local midnight before subtracting, so only the calendar date
		 * matters. From 23:50 on one day to 00:10 the next gives 1, while 00:10 to 23:50 on the
		 * same day gives 0. The result is negative when startDate is after endDate.
		 */
		public static int getGapCount(Date startDate, Date endDate)  
		{  
			Calendar fromCalendar = Calendar.getInstance();  
			fromCalendar.setTime(startDate);  
			fromCalendar.set(Calendar.HOUR_OF_DAY, 0);  
			fromCalendar.set(Calendar.MINUTE, 0);  
			fromCalendar.set(Calendar.SECOND, 0);  
			fromCalendar.set(Calendar.MILLISECOND, 0);  
			  
			Calendar toCalendar = Calendar.getInstance();  
			toCalendar.setTime(endDate);  
			toCalendar.set(Calendar.HOUR_OF_DAY, 0);  
			toCalendar.set(Calendar.MINUTE, 0);  
			toCalendar.set(Calendar.SECOND, 0);  
			toCalendar.set(Calendar.MILLISECOND, 0);  
			  
			// Dividing by 86,400,000 ms and rounding absorbs days of 23 or 25 hours at
			// daylight-saving changes: a 23-hour gap gives 0.958, which rounds to 1.
			return (int)Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24));  
		}
		
}
