/*
 * Lists the device's media-store images in a grid, lets the user pick some, and stores each pick
 * as a square PNG plus a thumbnail recorded in the local photo database. onCreate shows a waiting
 * dialog and starts getMyPhotos, which fills dataLists, the same list object the GridAdapter
 * displays. The ok button runs getSelectPhotos on a worker thread. If upload is enabled and a
 * network is connected, synOp then pushes pending rows and synDB pulls the server list before
 * MyMomentsPhotoActivity opens. Background steps reach the shared dialog field only through
 * runOnUiThread.
 */
package com.bravolio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.adapter.GridAdapter;
import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;
import com.bravolio.tools.SHA1;
import com.bravolio.tools.ThumbsTools;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为展示手机系统文件夹下的所有图片
 *
 */
public class PhotoGrallyActivity extends BaseActivity implements View.OnClickListener {
	GridView gridView;//列表控件
	List<Map<String, Object>> dataLists;//图片集合
	GridAdapter adapter;
	Button bt_menu;//上一步按钮
	Button ok_btn;//完成按钮
	TextView title_text;//文字显示
	AlertDialog dialog;
	ThumbsTools thumbsTools;
	Saved_photo_DB saved_photo_DB;

	private View mDrawer;
	private DrawerLayout mDrawerLayout;
	private TextView tv_name;
	private TextView tv_welcome;
	private TextView tv_tuku;
	private TextView tv_img;

	/**
	 * Target folders for full-size PNG copies and thumbnails; getSelectPhotos creates them on
	 * demand, and getPhotos skips media buckets named big, small and filterImage.
	 */
	private final String bigPath = DettolConst.SDCarePath + "big";
	private final String smollPath = DettolConst.SDCarePath + "small";

	private final int thumbWidth = 20;
	private final int thumbHeight = 20;

	/**
	 * Number of photos picked in the last save, sent as the "selectDatas" extra when synOp's or
	 * getSelectPhotos' final step opens the moments screen.
	 */
	private int num;
	private Context context;
	private int sdk = Build.VERSION.SDK_INT;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	WindowManager wm = this.getWindowManager();
	wm.getDefaultDisplay().getWidth();
	wm.getDefaultDisplay().getHeight();

	setContentView(R.layout.photo_grally_layout);
	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	mDrawer = findViewById(R.id.included1);
	this.context = this;
	((TextView)mDrawer.findViewById(R.id.tv_name)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("saved_name", "MyName"));
	ImageLoader imageLoader = new ImageLoader(this);
	imageLoader.DisplayImage(PreferenceManager.getDefaultSharedPreferences(this).getString("saved_path", ""), (ImageView) findViewById(R.id.iv_user), R.drawable.user);
	thumbsTools = new ThumbsTools();

	saved_photo_DB = new Saved_photo_DB();

	tv_name = (TextView)findViewById(R.id.tv_name);
	DettolConstFunction.setTextTypeface(this, tv_name);
	tv_welcome = (TextView)findViewById(R.id.tv_welcome);
	DettolConstFunction.setTextTypeface(this, tv_welcome);
	tv_tuku = (TextView)findViewById(R.id.tv_tuku);
	DettolConstFunction.setTextTypeface(this, tv_tuku);
	tv_img = (TextView)findViewById(R.id.tv_img);
	DettolConstFunction.setTextTypeface(this, tv_img);

	//绑定xml中的GridView，作为Item的容器
	gridView = (GridView) findViewById(R.id.photo_grid);
	bt_menu = (Button) findViewById(R.id.bt_menu);
	ok_btn = (Button) findViewById(R.id.ok_btn);
	title_text = (TextView) findViewById(R.id.title_text);

	//生成动态数组，加入数据
	dataLists = new ArrayList<Map<String, Object>>();

	DettolConstFunction.setTextTypeface(this, title_text);

	// The dialog must exist before the task starts, because getMyPhotos.onPostExecute dismisses
	// whatever dialog the field holds when it finishes.
	showDialog("请稍等","正在导入图片...");

	new getMyPhotos().execute();

	// The adapter is created after execute() but still in time, since onPostExecute is posted to
	// the main thread and cannot run until onCreate returns.
	adapter = new GridAdapter(this, gridView, getLayoutInflater(), dataLists);
	gridView.setAdapter(adapter);

	bt_menu.setOnClickListener(this);
	ok_btn.setOnClickListener(this);
}

@Override
protected void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
}

@Override
protected void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
}

/**
 * 初始化图片路径
 */
public void getPhotos() {
	// Runs on the getMyPhotos background thread and appends to the list the adapter shows. Rows
	// are ordered newest first by datetaken. Each row becomes a map holding the file path under
	// "data" and "state" false (not selected). Rows whose path no longer exists or is not a
	// regular file are dropped.
	Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	String[]  projImage = { MediaStore.Images.Media.DATA
			,MediaStore.Images.Media._ID
			,MediaStore.Images.Media.TITLE
			,MediaStore.Images.Media.DISPLAY_NAME};
	String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "!='big' and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "!='small'"
			+" and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "!='filterImage'";

	Cursor cursor = getContentResolver().query(mImageUri, null,
			selection, null, "datetaken DESC");

    while(cursor.moveToNext()){
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("data", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		map.put("state", false);
		
		File f = new File(map.get("data").toString());
		if(f.exists()&&f.isFile())
			dataLists.add(map);

	}
	cursor.close();
}

/**
 * "hh" is the 12-hour field and the pattern has no AM/PM marker, so 01:05 and 13:05 on the same
 * day format identically.
 */
public String getDateByLong(long date) {
	Date d = new Date(date);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	return sdf.format(d);
}

public long getLongByDate(Date date) {

	return date.getTime();
}

@Override
public void onClick(View v) {
	Intent intent;
	switch (v.getId()) {
		case R.id.btn_home://主页
			intent = new Intent(this, MainVerticalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_menu:
			intent = new Intent(this, MainVerticalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		
		case R.id.btn_info:
			mDrawerLayout.closeDrawer(mDrawer);
			intent = new Intent(this, NetworkActivity.class);
			intent.putExtra("url", "http://8dg6vu.c.admaster.com.cn/c/a19388,b200419488,c1316,i0,m101,h");
			intent.putExtra("title", "产品信息");
			startActivity(intent);
			break;
		
		case R.id.btn_buy:
			mDrawerLayout.closeDrawer(mDrawer);
			intent = new Intent(this, NetworkActivity.class);
			intent.putExtra("url", "http://8dg6wa.c.admaster.com.cn/c/a19388,b200419489,c1316,i0,m101,h");
			intent.putExtra("title", "购买");
			startActivity(intent);
			break;
		
		case R.id.btn_site:
			mDrawerLayout.closeDrawer(mDrawer);
			
			String siteUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("saved_url", "");
			// Only the part after the last slash is URL-encoded, so a saved URL ending in "a
			// b.jpg" opens as "a+b.jpg". With no slash, lastIndexOf gives -1 and the whole string
			// is encoded.
			String fileName = siteUrl.substring(siteUrl.lastIndexOf("/")+1);
			Uri uri = Uri.parse(siteUrl.substring(0, siteUrl.length() - fileName.length()) + URLEncoder.encode(fileName));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;

		case R.id.ok_btn:
			
			//开始复制照片至指定目录，生成小图并选到数据库
			showDialog("请稍等","正在导入图片...");
			// Decoding, compressing and writing files happen off the main thread; getSelectPhotos
			// routes every dialog change back through runOnUiThread.
			new Thread(){
				public void run() {
					getSelectPhotos();
				}
			}.start();
			break;
		default:
			break;
	}
}

/**
 * 显示等待对话框
 */
public void showDialog(String title,String msg){
	// Each call creates a new dialog and overwrites the field, so later dismiss calls affect only
	// the most recent one.
	dialog = new AlertDialog.Builder(this).create();
	dialog.setTitle(title);
	dialog.setMessage(msg);
	dialog.show();
}

//取得选中的图片地址集合
public void getSelectPhotos() {
	List<String> selectDatas = new ArrayList<String>();
	//获得适配器中所有数据
	List<Map<String, Object>> allDatas = adapter.getDataLists();

	// Selection is read from the "state" flags the adapter toggles; getPhotos puts that key into
	// every map, so the Boolean cast has a value.
	for (int i = 0; i < allDatas.size(); i++) {
		boolean state = (Boolean) allDatas.get(i).get("state");
		if (state){
			String path  = (String) allDatas.get(i).get("data");

			selectDatas.add(path);
		}
	}
	// Folders are created only when something is selected. An empty selection dismisses the
	// dialog, shows a toast and returns before the database is opened.
	if(!selectDatas.isEmpty()){
		File fileBig = new File(bigPath);
		File fileSmoll = new File(smollPath);
		if(!fileBig.exists())
			fileBig.mkdirs();
		if(!fileSmoll.exists())
			fileSmoll.mkdirs();
	}else{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				Toast.makeText(PhotoGrallyActivity.this,R.string.no_select, Toast.LENGTH_SHORT).show();
			}
		});
		return;
	}
	saved_photo_DB.openDB(this);
	for (int i = 0; i < selectDatas.size(); i++) {
		// Final copies for the runnable; the second of five photos shows "保存图片(2/5)".
		final int number = i + 1;
		final int total = selectDatas.size();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setMessage("保存图片("+number+"/"+total+")");
			}
		});
		
		File f = new File(selectDatas.get(i));
		// The file time is read before processing; it becomes the stored photo time and is part of
		// the duplicate check below.
		long time = f.lastModified();
		Bitmap source = DettolConstFunction.getBitmap(f.getPath(), this , 400);
		// Drawing the source centred on a side×side canvas crops the longer dimension. For a
		// 400×300 decode, side is 300 and the x offset is (300-400)/2 = -50, so 50 px are cut from
		// each side.
		int side = DettolConstFunction.MIN(source.getWidth(),source.getHeight());
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(b);
		can.drawBitmap(source, (b.getWidth() - source.getWidth()) / 2, (b.getHeight() - source.getHeight()) / 2, null);
		source.recycle();
		//copy照片到big目录
		String name = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The file name is the SHA1 digest of the PNG bytes, so identical crops map to the
			// same file. namePhotos must be set here because getThumbs reads it instead of taking
			// the name as a parameter.
			name = new SHA1().getDigestOfString(out.toByteArray()) + ".png";
			namePhotos = name;
			FileOutputStream fos = new FileOutputStream(bigPath+"/"+name);
			fos.write(out.toByteArray());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//没有写成的照片不记入数据库
			continue;
		} catch (IOException e) {
			e.printStackTrace();
			continue;
		}

		// Must follow the namePhotos assignment above. The database row records the thumbnail path
		// as the "t_" prefix plus that name.
		getThumbs(b);
		b.recycle();
		System.gc();
		
		//复制完成后 保存数据库信息
		//要显示的大图地址
		String url = bigPath+"/"+name;
		//生产的缩略图地址
		String thumb = smollPath + "/t_" + namePhotos;
		// A row is inserted only when queryDb finds none for this image UID and time. The cursor
		// is closed in both branches before any insert. New rows carry op "op_add" and pid 0,
		// which synOp treats as an upload.
		saved_photo_DB.queryDb(DettolConstFunction.getImageUID(url),time);
		if (saved_photo_DB.cursor.getCount() > 0) {
			saved_photo_DB.closeCursor();
		}else{
			saved_photo_DB.closeCursor();
			saved_photo_DB.insertData(url,thumb,time,false,"op_add",0,"");
		}
	}
	saved_photo_DB.closeDB();
	num = selectDatas.size();
	
	// When syncing, synOp's own final step dismisses the dialog and opens the moments screen;
	// otherwise this does it directly.
	if(DettolConstFunction.getIsUpload(this) && DettolConstFunction.isNetworkConnected(this)){
		synOp();
	}else{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				Intent intent = new Intent(PhotoGrallyActivity.this, MyMomentsPhotoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectDatas", num);	  
				startActivity(intent);
				finish();
			}
		});
	}
}
/**
 * Shared between getSelectPhotos and getThumbs, so thumbnails always use the name of the photo
 * saved most recently.
 */
private String namePhotos= "";
//生成缩略图 并保存至程序专用目录
public void getThumbs(Bitmap b) {
	thumbsTools.saveBitmap(b, smollPath, namePhotos);
}

/**
 * Returns the SHA1 of the bitmap's PNG bytes plus ".png". It returns "temp.png" if any exception
 * occurs or the digest is empty; nothing is written to disk.
 */
public String copyPhotoToPath(Bitmap bigBitmap) {
	String name = "";
	try {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bigBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		name = new SHA1().getDigestOfString(out.toByteArray());
	}catch (Exception e) {
		Log.e("copyPhotoToPath","复制单个文件操作出错");
		Log.e("copyPhotoToPath",e.getMessage());
		e.printStackTrace();
		return "temp.png";
	}
	return name.equals("") ? "temp.png" : name+".png";
}

/**
 * Reads the queryForSyn rows by column index: 0 row id, 2 image path, 4 date, 6 op, 7 pid. With no
 * rows it still runs synDB and opens the moments screen with 0 as the count.
 */
private void synOp() {

	new AsyncTask<Object, Object, Object>() {
		@Override
		protected Object doInBackground(Object... params) {
			//开始计时
			long startTime = System.currentTimeMillis();
			
			saved_photo_DB.openDB(PhotoGrallyActivity.this);
			saved_photo_DB.queryForSyn();
			Cursor cursor = saved_photo_DB.cursor;
			if (cursor == null || cursor.getCount() == 0){
				saved_photo_DB.closeCursor();
				saved_photo_DB.closeDB();
				synDB();
				PhotoGrallyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(PhotoGrallyActivity.this, MyMomentsPhotoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("selectDatas", 0);	  
						startActivity(intent);
						finish();
					}
				});
				return null;
			}
			
			int i = 1;
			final int size = cursor.getCount();
			while (cursor.moveToNext()) {
				String imagePath = cursor.getString(2);
				String op = cursor.getString(6);
				int pid = cursor.getInt(7);
				
				final int id = cursor.getInt(0);
				final long date = cursor.getLong(4);
				
				final int number = i;
				PhotoGrallyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.setMessage("照片同步("+number+"/"+size+")");
					}
				});
				
				// Rows whose op is not "op_add" are deleted on the server by pid, and marked
				// through update only if that request succeeds. For adds, uploadImage returns the
				// server pid, and 0 leaves the row unchanged.
				if(!op.equals("op_add")){
					boolean result = DettolConstFunction.deleteImageRequset(pid, PhotoGrallyActivity.this);
					if(result){
						saved_photo_DB.update(id,pid);
					}
				}else{
				
					pid = DettolConstFunction.uploadImage(imagePath,new Date(date),pid,PhotoGrallyActivity.this,startTime);
					if(pid != 0){
						saved_photo_DB.update(id,pid);
					}
				}
				i++;
			}
			cursor.close();
			// The database is closed before synDB because synDB opens its own connection.
			saved_photo_DB.closeDB();
			synDB();
			PhotoGrallyActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					Intent intent = new Intent(PhotoGrallyActivity.this, MyMomentsPhotoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("selectDatas", num);	  
					startActivity(intent);
					finish();
				}
			});
			return null;
		}
	}.execute((Object) null);
}

/**
 * Asks the server for changes since the stored "syn_time", which is 0 (the epoch) on the first
 * run. The new "lasttime" is committed before the photo list is applied. Encoding, JSON and date
 * errors are printed and swallowed, and a null response changes nothing.
 */
private void synDB() {
	SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date = new Date(PreferenceManager.getDefaultSharedPreferences(this).getLong("syn_time", 0));
	// Unlike getDateByLong, this pattern uses 24-hour "HH"; the space and colons are URL-encoded.
	String url = "http://photoservice.example/home/app/GetPhotoList.php?uid=" + PreferenceManager.getDefaultSharedPreferences(this).getString("saved_id", "") + "&date=" +URLEncoder.encode(df.format(date) ) ;
	byte[] data = HttpSession.getByteArray(url);
	if (data != null) {
		try {
			JSONObject jss = new JSONObject(new String(data,"utf8"));
			if(jss.getInt("code") > 0){
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				edit.putLong("syn_time", df.parse(jss.getString("lasttime")).getTime());
				edit.commit();
				JSONArray jsa = jss.getJSONArray("photolist");
				saved_photo_DB.openDB(this);
				for(int i=0;i<jsa.length();i++){
					String photoUrl = jsa.getJSONObject(i).getString("photo");
					long time = df.parse(jsa.getJSONObject(i).getString("time")).getTime();
					int pid = jsa.getJSONObject(i).getInt("pid");
					String purl = jsa.getJSONObject(i).getString("redir");
					//判断是否已有此pid，有则更新url和purl，没有则insert数据
					if(jsa.getJSONObject(i).getString("flag").equals("0")){
						saved_photo_DB.queryByPid(pid);
						if (saved_photo_DB.cursor == null || saved_photo_DB.cursor.getCount() == 0){
							saved_photo_DB.closeCursor();
							saved_photo_DB.insertData(photoUrl,null,time, true, "op_add", pid, purl);
						}else{
							saved_photo_DB.cursor.moveToFirst();
							saved_photo_DB.cursor.getString(1);
							saved_photo_DB.cursor.close();
							saved_photo_DB.updateData(pid,photoUrl,"op_add", purl);
						}
					}else{
						saved_photo_DB.deletePid(pid);
					}
				}
				saved_photo_DB.closeDB();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
/**
 * doInBackground fills dataLists through getPhotos. onPostExecute, on the main thread, closes the
 * dialog, shows the image count in the title and refreshes the grid.
 */
class getMyPhotos extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... arg0) {
		getPhotos();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(dialog != null)
			dialog.dismiss();
		title_text.setText(dataLists.size()+"");
		adapter.notifyDataSetChanged();
	}
}
/**
 * A message with what == 1 dismisses the current waiting dialog; other values are ignored.
 */
Handler handler = new Handler(){
	public void handleMessage(Message msg) {
		if(msg.what == 1)
			dialog.dismiss();
	};
};
}
