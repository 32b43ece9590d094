/*
 * Shows the user's saved photos in a grid, reading rows from a local photo database and dropping
 * rows marked deleted or whose local file no longer exists. onCreate wires the views and adds
 * intent-supplied photo counts to a persisted counter, reporting a statistic when it reaches
 * three. onResume rebuilds the list through getPhotos and installs a fresh GridAdapter each time,
 * so the grid reflects changes made on other screens. Taps on a grid cell open MyTimeActivity,
 * while the menu, add and back actions all return to MainVerticalActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.bravolio;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolio.adapter.GridAdapter;
import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMomentsPhotoActivity extends	BaseActivity implements View.OnClickListener{
	GridAdapter adapter;
	Button add_btn;
	Button home_btn;
	Button bt_menu;
	
	GridView gridView;
	List<Map<String,Object>> dataLists;
	private DrawerLayout mDrawerLayout;
	private View mDrawer;
	private TextView tv_name;
	private TextView tv_login;
	private TextView tv_welcome;
	private TextView title_text;
	private int selectDatassize;
	private int addEditImage;
	Saved_photo_DB saved_photo_DB;
	private int sdk=Build.VERSION.SDK_INT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth(); //得到当前屏幕的宽度
		int height = wm.getDefaultDisplay().getHeight(); //得到当前屏幕的高度
		
		setContentView(R.layout.my_moments_layout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawer =  findViewById(R.id.included1);
		((TextView)findViewById(R.id.tv_name)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("saved_name", "MyName"));
		title_text=(TextView)findViewById(R.id.title_text);
		DettolConstFunction.setTextTypeface(this, title_text);
		tv_name=(TextView)findViewById(R.id.tv_name);
		DettolConstFunction.setTextTypeface(this, tv_name);
		tv_welcome=(TextView)findViewById(R.id.tv_welcome);
		DettolConstFunction.setTextTypeface(this, tv_welcome);
		gridView=(GridView)findViewById(R.id.photo_grid);
		add_btn=(Button)findViewById(R.id.add_btn);
		home_btn=(Button)findViewById(R.id.home_btn);
		bt_menu=(Button)findViewById(R.id.bt_menu);
		saved_photo_DB=new Saved_photo_DB();
		add_btn.setOnClickListener(this);
		bt_menu.setOnClickListener(this);
		// Both extras default to 0, so opening the screen without them leaves the counter
		// unchanged.
		selectDatassize=this.getIntent().getIntExtra("selectDatas", 0);
		addEditImage = this.getIntent().getIntExtra("addEditImage", 0);
		// The counter keeps the remainder after each report, and each of the two checks subtracts
		// 3 at most once. Example: a stored 2 plus selectDatas 2 gives 4, which reports once and
		// stores 1; then addEditImage 1 gives 2, with no report. A jump of 6 in one step leaves 3
		// after its check.
		DettolConstFunction.setPhotosAddedToYourGallery(this, DettolConstFunction.getPhotosAddedToYourGallery(this)+selectDatassize);
		if(DettolConstFunction.getPhotosAddedToYourGallery(this)>=3){
			Statistics("1");
			DettolConstFunction.setPhotosAddedToYourGallery(this, DettolConstFunction.getPhotosAddedToYourGallery(this)-3);
		}
		DettolConstFunction.setPhotosAddedToYourGallery(this, DettolConstFunction.getPhotosAddedToYourGallery(this)+addEditImage);
		if(DettolConstFunction.getPhotosAddedToYourGallery(this)>=3){
			Statistics("1");
			DettolConstFunction.setPhotosAddedToYourGallery(this, DettolConstFunction.getPhotosAddedToYourGallery(this)-3);
		}
	}
	@Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so a session covers the time the screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		ImageLoader imageLoader = new ImageLoader(this);
			// Falls back to the R.drawable.user image when no saved_path is stored.
			imageLoader.DisplayImage(PreferenceManager.getDefaultSharedPreferences(this).getString("saved_path", ""),(ImageView) findViewById(R.id.iv_user), R.drawable.user);
			
    }
	@Override
	public void onResume(){
		super.onResume();
		// getPhotos must run first, because the adapter is built from the dataLists it replaces.
		getPhotos();
		adapter = new GridAdapter(this,gridView,getLayoutInflater(), dataLists,false);
		adapter.setOnMyItemClickLisenter(new GridAdapter.OnMyItemClickLisenter() {

			@Override
			public void OnClick(String uiqid,String path,long date,int pid,String purl) {
				Intent intent = new Intent();
				intent.putExtra("path", path);
				intent.putExtra("time", date);
				intent.putExtra("uiqID", uiqid);
				intent.putExtra("pid", pid);
				intent.putExtra("purl", purl);
				intent.setClass(MyMomentsPhotoActivity.this, MyTimeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		gridView.setAdapter(adapter);
        
	}
	@Override
    protected void onStop() 
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	/**
	 * Always replaces dataLists with a new list, so callers never see rows from an earlier load.
	 */
	public void getPhotos(){
		dataLists=new ArrayList<Map<String,Object>>();
		saved_photo_DB.openDB(this);
		saved_photo_DB.cleanData();
		saved_photo_DB.query();
        // Column indexes used below: 1 uiqid, 2 path or URL, 4 time, 6 status, 7 pid, 8 purl.
        Cursor cursor= saved_photo_DB.cursor;
        if(cursor!=null) {
            while(cursor.moveToNext()){
            	String status=cursor.getString(6);
            	if(status.equals("op_delete")){
            		continue;
            	}
            	Map<String,Object> map=new HashMap<String,Object>();
            	map.put("data", cursor.getString(2));
            	map.put("uiqid", cursor.getString(1));
    			map.put("time", cursor.getLong(4));
    			map.put("pid",cursor.getInt(7));
    			map.put("purl", cursor.getString(8));
    			// Remote entries are kept without a file check, since only local paths can be
    			// tested with File.exists.
    			if(cursor.getString(2).startsWith("http")){
    				dataLists.add(map);
    				continue;
    			}
    			File file=new File(map.get("data").toString());
    			Log.e("", "url:---"+file.getPath());
    			// Local rows whose file is gone are silently dropped, so the grid can show fewer
    			// items than the database holds.
    			if(file.exists()){
    				dataLists.add(map);
    			}
            }
            saved_photo_DB.closeCursor();
            saved_photo_DB.closeDB();
        }else {
        	// With a null cursor there is no cursor to close, so only the database is closed.
        	saved_photo_DB.closeDB();
		}

	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The home and menu buttons share one path back to the main screen, which finishes this
		// activity.
		case R.id.btn_home:
		case R.id.bt_menu:
			intent = new Intent(this, MainVerticalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			this.finish();
			break;
		case R.id.btn_site:
			mDrawerLayout.closeDrawer(mDrawer);
			String url =PreferenceManager.getDefaultSharedPreferences(this).getString("saved_url", "");
			 String fileName = url.substring(url.lastIndexOf("/")+1);
			 Uri uri = Uri.parse(url.substring(0, url.length() - fileName.length()) + URLEncoder.encode(fileName));
	         intent = new Intent(Intent.ACTION_VIEW, uri);
	         startActivity(intent);
			break;
		case R.id.add_btn:
			intent=new Intent();
			intent.setClass(this, MainVerticalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The flag extra marks this return as coming from the add button, unlike the menu and
			// back paths, which send no extras.
			intent.putExtra("flag", true);
			startActivity(intent);
			this.finish();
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
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back goes to the main screen instead of the previous activity in the stack.
		Intent intent = new Intent(this, MainVerticalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
}
