/*
 * Draws a photo timeline: a green horizontal bar with evenly spaced markers labeled by year, or by
 * year-month or year-month-day for the first photo, and photo thumbnails stacked above each
 * marker. onDraw renders the bar once into a cached bitmap through doDraw, which records the
 * marker x positions and barY and then starts a background thread. That thread walks datas, loads
 * or downloads each photo, and paints a scaled copy onto the same cached bitmap through addBitmap
 * and drawYearLayout before asking for a redraw. The view must have its size from onSizeChanged
 * before the first draw, and the stacking counters carry over from one photo to the next.
 */
package com.bravolio.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bravolio.MyViewPagerActivity;
import com.bravolio.R;
import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ThumbsTools;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideImageView extends View{
	/**
	 * Local folders for downloaded originals and thumbnails; updateImageForWeb appends the file
	 * name after them.
	 */
	private final String bigPath = DettolConst.SDCarePath+"big";
	private final String smollPath = DettolConst.SDCarePath+"small";
	/**
	 * state takes the zoom levels ALL_YEAR, YEAR, MONTH and DAYS; positionState takes the bar
	 * shapes ALL, LEFT, CENTER and RIGHT.
	 */
	private final int YEAR = 1;
	private final int MONTH = 2;
	private final int DAYS = 3;
	private final int ALL_YEAR = 0;
	private final int LEFT =1;
	private final int RIGHT = 3;
	private final int CENTER = 2;
	private final int ALL = 0;
	private int positionState = 0;//进度条形状：0 两端圆角，1 左端圆角，2 无圆角，3 右端圆角
	private int state = ALL_YEAR;
	private Context context;
	private int current_year = 0;
	private int width = 0;
	private int height = 0;
	private String year = "0";
	private String mouth = "0";
	/**
	 * Thumbnail edge length in pixels; doDraw overwrites it per state, and addBitmap scales every
	 * photo to it.
	 */
	private int image_size = 30;
	/**
	 * Horizontal gap between stacked columns, and the top margin drawYearLayout keeps free.
	 */
	private int image_margin = 20;
	float perX;//每个时间点的距离
	List<Float> pointPositions;//各时间点的坐标
	String path = Environment.getExternalStorageDirectory().toString() + "/camera.jpg";
	String[] urls = {path,path,path,path,path,path,path,path,path,path,path,path,};
	List<Map<String, Object>> datas;
	List<Map<String, Object>> yearArrays ;
	List<Map<String, Object>> mouthArrays;
	List<Map<String, Object>> daysArrays;
	int[]MOUTH_DAYS = {31,29,31,30,31,30,31,31,30,31,30,31};
	Bitmap bitmap;
	MyThread myThread ;
	int notDataCount = 0;
	/**
	 * Density scale factor set by initDatas; most sizes in doDraw and drawBarBg are multiplied by
	 * it.
	 */
	private float paisu = 1f;
	/**
	 * Top y of the markers, shared by doDraw and drawYearLayout as the baseline that thumbnails
	 * stack up from.
	 */
	float barY = 0f;
	/**
	 * Horizontal inset of the first marker; outside ALL_YEAR it is also the right-hand limit for
	 * thumbnails.
	 */
	int left = 0;
	int count = 0;
	/**
	 * Index in datas of the photo most recently passed to addBitmap.
	 */
	public int index = 0;
	int currentX = 0;//表示第几排
	int currentY = 1;//表示第几行
	/**
	 * Index into yearArrays of the marker the current stack belongs to; when it changes, stacking
	 * restarts at column 0, row 1.
	 */
	int oldIndex = 0;
	public SlideImageView(Context context) {
		super(context);
		this.context = context;
		datas = new ArrayList<Map<String,Object>>();
		initDatas();
		getDatasToArray();
	}
	
	public SlideImageView(Context context, int state ,int positionState) {
		super(context);
		this.positionState = positionState;
		this.context = context;
		this.state = state;
		datas = new ArrayList<Map<String,Object>>();
		initDatas();
		getDatasToArray();
	}
	
	public SlideImageView(Context context, int state,List<Map<String, Object>> dates,int positionState) {
		super(context);
		this.positionState = positionState;
		this.context = context;
		this.state = state;
		datas = dates;
		getDatasToArray();
		initDatas();
	}
	
	/**
	 * Reads the first entry of dates, which must not be empty.
	 */
	public SlideImageView(Context context, int state,List<Map<String, Object>> dates,String year,int positionState) {
		super(context);
		this.positionState = positionState;
		this.context = context;
		this.state = state;
		datas = dates;
		this.year = year;
		getDatasToArray();
		getMouthToArray();
		initDatas();
	}
	
	
	public SlideImageView(Context context, int state,List<Map<String, Object>> dates,String year,String mouth,int positionState) {
		super(context);
		this.positionState = positionState;
		this.context = context;
		this.state = state;
		datas = dates;
		this.year = year;
		this.mouth = mouth;
		getDaysToArray();
		getDatasToArray();
		initDatas();
	}
	
	/**
	 * Leaves datas null, so onDraw paints nothing, and the scale factor stays at 1.
	 */
	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Needs MyViewPagerActivity.activity to be set. Only extra-high and extra-extra-high densities
	 * enlarge the layout, to 1.5 and 2.5; every other density keeps 1.
	 */
	public void initDatas(){
		DisplayMetrics  dm = new DisplayMetrics();
		MyViewPagerActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			paisu = 1f;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			paisu = 1f;
			break;
		
		case DisplayMetrics.DENSITY_HIGH:
			paisu = 1f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			paisu = 1.50f;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			paisu = 2.5f;
			break;
		default:
			paisu = 1f;
			break;
		}
	}
	
	
	/**
	 * 得到照片对应的年，年不重复，放进数组中
	 */
	private void getDatasToArray(){
		yearArrays = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> tempArray = new ArrayList<Map<String,Object>>();
		if (datas!=null) {
			int tempYear = 0;
			for (int i = 0; i < datas.size(); i++) {
				int year = Integer.valueOf((String)datas.get(i).get("year"));
				// A year is kept only if it is larger than the last one kept, so with datas sorted
				// by ascending year each year appears once: "2012", "2012", "2013" yields 2012 and
				// 2013. Years are stored as Integer, and drawYearLayout relies on that when it
				// compares them.
				if (year>tempYear) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("year", year);
					map.put("isdata", true);
					yearArrays.add(map);
					tempYear = year;
				}
			}
			if (!yearArrays.isEmpty()) {
				// The first kept year becomes the view's current year.
				year = yearArrays.get(0).get("year").toString();
			}
		}
	}
	
	/**
	 * Only the first entry is used, so the month view gets a single marker; datas must hold at
	 * least one entry.
	 */
	public void getMouthToArray(){
		mouthArrays = new ArrayList<Map<String,Object>>() ;
		int m = Integer.valueOf((String) datas.get(0).get("mouth"));
		int y = Integer.valueOf((String) datas.get(0).get("year"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("year", y);
		map.put("mouth", datas.get(0).get("mouth"));
		map.put("isData", true);
		mouthArrays.add(map);
		year = y+"";
		// The field mouth is zero-padded here, while the map keeps the raw month string.
		mouth	= getZoer(m);
	}
	
	/**
	 * 取第一张照片的年、月、日，放进 daysArrays 中
	 */
	public void getDaysToArray(){
		daysArrays = new ArrayList<Map<String,Object>>() ;
		// datas must hold at least one entry; month and day are stored zero-padded, so 3 and 7
		// become "03" and "07".
		int m = Integer.valueOf((String) datas.get(0).get("mouth"));
		int y = Integer.valueOf((String) datas.get(0).get("year"));
		int d = Integer.valueOf((String) datas.get(0).get("days"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("year", y);
		map.put("mouth",getZoer(m));
		map.put("days",getZoer(d));
		map.put("isData", true);
		daysArrays.add(map);
		year = y+"";
		mouth	= getZoer(m);
	}
	
	/**
	 * 如果单位小于十，则整数前加0
	 * @param d
	 * @return
	 */
	public String getZoer(int d){
		String s = "";
		if (d<10) {
			// 5 gives "05"; 12 takes the else branch and gives "12".
			s = 0+""+d;
		}else {
			s = d+"";
		}
		return s;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With datas null nothing is drawn. The bar bitmap is built once and kept, so later
		// invalidates only copy it to the screen and doDraw starts the photo thread only once.
		if (datas != null) {
			if (bitmap == null) {
				bitmap = doDraw();
			}
			canvas.drawBitmap(bitmap, 0, 0, new Paint());
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Log.e("", "***********visibility="+visibility);
		super.onVisibilityChanged(changedView, visibility);
	}
	
	/**
	 * Thumbnail size and edge inset are chosen per state. DAYS uses 120 and 80, MONTH uses 90 and
	 * 60, YEAR uses 50 and 40, and anything else uses 30 and 30, each times paisu.
	 */
	private Bitmap doDraw() {
		left = 40;
		if (state==DAYS) {
			image_size = (int)(120*paisu);
			left = (int)(80*paisu);
		}else if (state==MONTH) {
			image_size = (int)(90*paisu);
			left = (int)(60*paisu);
		}else if (state==YEAR) {
			image_size = (int)(50*paisu);
			left = (int)(40*paisu);
		}else {
			image_size = (int)(30*paisu);
			left = (int)(30*paisu);
		}
		// ALL_YEAR and YEAR both take their marker count from yearArrays; the month and day lists
		// built here hold one entry each.
		int lengthData = 0;
		switch (state) {
		case ALL_YEAR:
			lengthData = yearArrays.size();
			break;
		case YEAR:
			lengthData = yearArrays.size();
			break;
		case MONTH:
			lengthData = mouthArrays.size();
			break;
		case DAYS:
			lengthData = daysArrays.size();
			break;
		default:
			break;
		}
		// Width and height come from onSizeChanged, so the view must be laid out before this runs.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawColor(Color.WHITE);
		Bitmap piontBg= BitmapFactory.decodeResource(getResources(), R.drawable.bar1);
		// The marker image is halved before use.
		piontBg = Bitmap.createScaledBitmap(piontBg, piontBg.getWidth()/2, piontBg.getHeight()/2, true);
		Bitmap barBg = drawBarBg(positionState);
		// The bar sits 60 scaled pixels above the bottom edge and 5 pixels in from the left.
		canvas.drawBitmap(barBg, 5, height - 60*paisu, paint);
		// Markers are spread over the bar minus both insets: a bar width of 470, left 30 and 3
		// years give perX = 410 / 3 ≈ 136.7, so the markers land at 30, 166.7 and 303.3.
		perX = (barBg.getWidth() - 2*left) /( lengthData*1f);
		Log.e("", "******perX="+perX+",notDataCount="+notDataCount);
		// Outside ALL_YEAR the step becomes the whole usable span, so the first marker sits at the
		// left inset and a second one would sit at the right inset.
		if (state != ALL_YEAR) {
			perX = barBg.getWidth() - 2*left;
		}
		paint.setTextSize(16*paisu);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centers the marker vertically on the bar by raising the marker's top by half the
		// difference in height.
		barY = height - 60*paisu - (piontBg.getHeight()-barBg.getHeight())/2;
		pointPositions = new ArrayList<Float>();
		for (int i = 0; i < lengthData ; i++) {
			float x = left + i * perX ;
			canvas.drawBitmap(piontBg, x-piontBg.getWidth()/2, barY, paint);
			if (state==MONTH) {
				if (mouthArrays.size()>i) {
					canvas.drawText(mouthArrays.get(i).get("year")+"年"+mouthArrays.get(i).get("mouth")+"月", x, height - 10, paint);
				}
			}else if (state==DAYS) {
				canvas.drawText(daysArrays.get(i).get("year")+"年"+daysArrays.get(i).get("mouth")+"月"+daysArrays.get(i).get("days")+"日", x, height - 10, paint);
			}else if(state==YEAR){
				canvas.drawText(""+yearArrays.get(i).get("year"), x, height - 10, paint);
			}else if (state==ALL_YEAR) {
				canvas.drawText(""+yearArrays.get(i).get("year"), x, height - 10, paint);
			}
			// Marker x positions are kept for drawYearLayout, which places the thumbnails against
			// them.
			pointPositions.add(x);
		}
		// Only the temporary images are recycled; the returned bitmap stays as the cache that the
		// thread draws into.
		barBg.recycle();
		piontBg.recycle();
		System.gc();
		// Photo loading starts only after pointPositions and barY are set, because drawYearLayout
		// reads both.
		myThread = new MyThread();
		myThread.start();
		return bitmap;
	}
	
	
	public List<Float> getPointPositions(){
		return pointPositions;
	}
	public List<Map<String, Object>> getYearDatas(){
		return yearArrays;
	}
	public int getState(){
		return state;
	}
	public String getYear(){
		return year;
	}
	public String getMouth(){
		return mouth;
	}
	
	public List<Map<String, Object>> getDatas(){
		return datas;
	}

	/**
	 * @param i ALL, LEFT, CENTER or RIGHT
	 * @description 绘制进度条底色
	 * @return Bitmap
	 */
	private Bitmap drawBarBg(int i) {
		// The bar is 10 scaled pixels high and h narrower than the view. Rounded ends are circles
		// of radius h/2 joined by a rectangle, so h = 10 gives end caps of radius 5 and a
		// rectangle from x 5 to w - 5.
		int h = (int)(10*paisu);
		int w = width - h;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(93, 180, 71));
		RectF rectF;
		if (i==ALL) {//全部显示
			canvas.drawCircle(h/2, h/2, h/2, paint);
			canvas.drawCircle(w-h/2, h/2, h/2, paint);
			rectF = new RectF(h/2, 0, w-h/2, h);
			canvas.drawRect(rectF, paint);
		}else if (i==LEFT) {
			canvas.drawCircle(h/2, h/2, h/2, paint);
			rectF = new RectF(h/2, 0, w, h);
			canvas.drawRect(rectF, paint);
		}else if (i==RIGHT) {
			canvas.drawCircle(w-h/2, h/2, h/2, paint);
			rectF = new RectF(0, 0, w-h/2, h);
			canvas.drawRect(rectF, paint);
		}else if (i==CENTER) {
			rectF = new RectF(0, 0, w, h);
			canvas.drawRect(rectF, paint);
		}
		return bitmap;
	}
	
	public int getIndex(){
		return index;
	}
	
	public void addBitmap(Bitmap b,int i){
		// Called from the photo thread. The scaled copy is drawn straight onto the cached bar
		// bitmap, and postInvalidate, which works off the UI thread, makes onDraw show it.
		b = Bitmap.createScaledBitmap(b, image_size, image_size, true);
		Canvas canvas = new Canvas(bitmap);
		index = i;
		drawYearLayout(canvas, b, new Paint(), i);
		
		this.postInvalidate();
	}
	
	/**
	 * 当需要显示所有年时，则绘制所有年，如果有相同的年，则在相同的时间点绘制照片
	 * @param canvas
	 * @param b
	 * @param paint
	 * @param i
	 */
	public void drawYearLayout(Canvas canvas,Bitmap b,Paint paint,int i){
		int max_count = (int) ((barY-image_margin)/(image_size+10));//上限计数，当竖排的总和大于或等于该值时，应该由中心点向两边扩散
		//取得当前添加照片对应的年份，然后将该值与 yearArrays 中年的值一一对比，得到该照片的对应坐标
		if (datas.size()>i) {
			Map<String, Object> map = datas.get(i);
			List<Map<String, Object>> tempList = null;
			if (state==ALL_YEAR) {
				tempList = yearArrays;
			}else if (state ==YEAR) {
				tempList = yearArrays;
			}else if (state ==MONTH) {
				tempList = mouthArrays;
			}else if (state ==DAYS) {
				tempList = daysArrays;
			}
			
			// The photo's year must be a numeric string; it is compared with the Integer years in
			// yearArrays.
			int yearTmep = Integer.valueOf((String) map.get("year"));
			// When a column is full, stacking moves one column right and restarts at the bottom
			// row. With barY 700 and image_size 30, max_count = (700 - 20) / 40 = 17 rows.
			if (currentY>max_count) {
				currentX++;
				currentY = 1;
			}
			float perRows = b.getWidth()+image_margin;
			int j = 0;
			if (state==ALL_YEAR) {
				for (j = 0; j < tempList.size(); j++) {
					if (yearTmep == (Integer)tempList.get(j).get("year")) {
						// A photo from a different year than the previous one restarts stacking at
						// column 0, row 1 over its own marker. A year missing from the list leaves
						// j equal to the list size, so nothing is drawn below, but the row counter
						// still advances.
						if (oldIndex != j) {
							currentX=0;
							currentY = 1;
						}
						oldIndex = j;
						break;
					}
				}
			}
			
			if (state ==ALL_YEAR ) {
				// A column whose start would pass the next marker drops the photo without
				// advancing the row, which keeps a stack from spilling onto the next year; the
				// last marker has no such limit.
				if ((j+1)<pointPositions.size()) {
					float f = pointPositions.get(j)+b.getWidth()/2;
					if (f+currentX*perRows>pointPositions.get(j+1)) {
						return;
					}
				}
			}else {
				// Outside ALL_YEAR j stays 0, so the first marker is used, and photos that would
				// pass width - left are dropped.
				if (pointPositions.get(j)+b.getWidth()/2+currentX*perRows>width-left) {
					return;
				}
			}
			
			if (j<pointPositions.size()) {
				// Row 1's top sits image_size + 10 above barY, which leaves a 10-pixel gap above
				// the marker's top; each further row climbs another image_size + 10.
				canvas.drawBitmap(b, pointPositions.get(j)-b.getWidth()/2+currentX*perRows, barY-currentY*(b.getHeight()+10), paint);
			}
			currentY++;
		}
	}
	
	
	/**
	 *	按月查看照片时的
	 * @param canvas
	 * @param paint
	 * @param i
	 */
	public void drawMouthLayout(Canvas canvas,Paint paint ,int i){
	}
	
	public void drawDaysLayout(Canvas canvas,Paint paint,int i){
		
	}
	
	/**
	 * Runs drawPhotos off the UI thread, because it decodes and downloads images.
	 */
	class MyThread extends Thread{
		boolean isRuning = true;
		public void run() {
				drawPhotos(isRuning);
		}
	}
	
	
	/**
	 * 根据返回的事件集合绘制照片到对应的时间段上
	 */
	public void drawPhotos(boolean isRuning){
		// Web addresses go through updateImageForWeb, which downloads and caches them, and other
		// paths load directly. Each loaded bitmap is recycled after addBitmap has drawn its scaled
		// copy, and its datas index tells drawYearLayout which year it belongs to.
		if (urls!=null) {
			for (int i = 0; i < datas.size(); i++) {
				if (!isRuning) {
					break;
				}
				String path = (String)datas.get(i).get("url");
				Bitmap b;
				if(path.startsWith("http")){
					b = updateImageForWeb(path,(Integer)datas.get(i).get("pid"),datas.get(i));
				}else{
					b = DettolConstFunction.getBitmap(path, context, 200);
				}
				if (b!=null) {
					addBitmap(b, i);
					b.recycle();b = null;
				}
			}
		}
	}
	
	//将网络照片保存到本地，生成缩略图，并更新数据库中的路径
	public Bitmap updateImageForWeb(String path,int pid,Map item){
		Saved_photo_DB saved_photo_DB = new Saved_photo_DB();
		// context must be an Activity for the database to open.
		saved_photo_DB.openDB((Activity)context);
		//保存大图
		String localbigPath = bigPath+path.substring(path.lastIndexOf("/"));
		File file = new File(localbigPath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean saved = HttpSession.getByteSave(path, file);
			if (!saved){
				// The failed download's file goes, and the photo keeps its web address, so the next
				// load downloads it again.
				file.delete();
				saved_photo_DB.closeDB();
				return null;
			}
		}
		// The shared entry now points at the local file, so later reads of datas use it instead of
		// the web address.
		item.put("url", localbigPath);
		//保存小图
		String thumb = smollPath+"/t_"+path.substring(path.lastIndexOf("/")+1);
		item.put("tUrl", thumb);
		Bitmap b = DettolConstFunction.getBitmap(localbigPath, context, 200);
		if (new ThumbsTools().saveBitmap(b, smollPath, path.substring(path.lastIndexOf("/")+1))) {
			//更新数据库中的照片路径
			saved_photo_DB.updatePath(pid, localbigPath, thumb);
		}
		saved_photo_DB.closeDB();
		return b;
	}
	
	
		/**
		 * Replaces any existing file at path with data. The stream is closed by
		 * try-with-resources, and any failure is logged rather than thrown, so the caller gets no
		 * sign of it.
		 */
		public void copyPhotoToPath(byte[] data,String path){
			try { 
		          File file = new File(  
		            path); 
		              
		          if (file.exists()) { 
		            file.delete(); 
		          } 
		          file.createNewFile(); 
		          try (FileOutputStream fs = new FileOutputStream(file)) {
		              fs.write(data);
		          }
		        }catch (Exception e) {  
		            Log.e("copyPhotoToPath","复制单个文件操作出错");  
		            Log.e("copyPhotoToPath",e.getMessage());
		            e.printStackTrace();    
		          } 
		}
}
