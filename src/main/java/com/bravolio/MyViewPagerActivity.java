/*
 * Shows the saved photos as pages of a ViewPager inside a ViewFlipper, at four zoom levels: groups
 * of up to five years, one year, one month and one day. initDatas reads the database once into
 * dataLists, and getPage precomputes the pages for every level, so changing level never queries
 * again. Pinch gestures reported by ViewPagerItem reach onScaleLisenter, which steps currState by
 * one, finds the matching page index and lets addFlipperView push a new pager. isScaleFinish
 * blocks the next level change until the in-animation ends. The ok button passes the photos of the
 * visible page on to SaveSildeActivity.
 */
package com.bravolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravolio.database.Saved_photo_DB;
import android.support.v4.view.PagerAdapter;
import android.view.ScaleGestureDetector;
import com.bravolio.myview.SlideImageView;
import android.support.v4.view.ViewPager;
import com.bravolio.myview.ViewPagerItem;
import com.bravolio.tools.DettolConstFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * currState, currentPagerTag and isScaleFinish are shared by the gesture listener, addFlipperView
 * and the click handler, which all run on the UI thread.
 */
public class MyViewPagerActivity extends BaseActivity {
	/**
	 * Exposes the running instance through a static field, assigned in onCreate.
	 */
	public static Activity activity;
	/**
	 * Zoom levels run from ALL_YEAR 0, the coarsest, to DAYS 3, the finest; currState moves one
	 * step at a time between them, so the numeric order matters for the < and > checks in the
	 * gesture listener.
	 */
	private final int YEAR = 1;
	private final int MOUTH = 2;
	private final int DAYS = 3;
	private final int ALL_YEAR = 0;
	/**
	 * Pages per level built by getPage from dataLists, each inner list being one page of photo
	 * maps; all four stay null when the query yields no cursor.
	 */
	private List<List<Map<String, Object>>> dataALLYearList, dataYearList, dataMouthList,
			dataDaysList;
	/**
	 * One map per photo, keyed id, pid, url and tUrl plus the year, mouth and days strings
	 * produced by getDate.
	 */
	private List<Map<String, Object>> dataLists;
	private ScaleGestureDetector mScaleGestureDetector;
	ViewFlipper viewFlipper;
	ViewPager viewPager;
	Animation animIn, animOut;
	private final String NAME_PRIX = "viewPager_";
	private final String VIEW_TAG_PRIX = "SlideImageView_";
	/**
	 * Tag of the pager most recently pushed into the flipper; the ok button uses it to find the
	 * visible pager.
	 */
	private String currentPagerTag = "";
	Button back_btn, ok_btn;
	private Saved_photo_DB saved_photo_DB;
	/**
	 * False from the moment a new pager is shown until its in-animation ends, so pinches during a
	 * transition are ignored.
	 */
	boolean isScaleFinish = true;
	int[] colors = new int[] { Color.GRAY, Color.LTGRAY, Color.RED, Color.BLUE, Color.GREEN };
	Context context;
	int currState = ALL_YEAR;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silde_image_page_layout);
		activity = MyViewPagerActivity.this;
		// The hint shows on the first five visits: a stored count of 4 shows it and stores 5,
		// after which the check fails and it stays hidden.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("slide_inst", 0) < 5) {
			findViewById(R.id.pop_hint).setVisibility(View.VISIBLE);
			int s = PreferenceManager.getDefaultSharedPreferences(this).getInt("slide_inst", 0);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("slide_inst", s + 1).commit();
		}
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.title_text));
		back_btn = (Button) findViewById(R.id.back_btn);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		back_btn.setOnClickListener(onClickListener);
		ok_btn.setOnClickListener(onClickListener);

		// Must run after ok_btn is found, because initDatas may disable it, and before the size
		// check below reads dataLists.
		initDatas();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		animIn = AnimationUtils.loadAnimation(this, R.anim.in_anim);
		animOut = AnimationUtils.loadAnimation(this, R.anim.out_anim);
		// With no photos no pager is added and ok is disabled, so the click handler never looks up
		// a pager that does not exist.
		if (dataLists.size() > 0) {
			ViewPagerItem item1 = new ViewPagerItem(getLayoutInflater(), MyViewPagerActivity.this);
			currentPagerTag = getTag();
			item1.setTag(currentPagerTag);
			item1.setAdapter(new MyViewPagerAdapter(currState, dataALLYearList));
			item1.setOnScaleLisenter(onScaleLisenter);
			viewFlipper.addView(item1.getView());
			viewFlipper.setInAnimation(animIn);
			viewFlipper.setOutAnimation(animOut);// animOut
		} else {
			ok_btn.setEnabled(false);
		}
		context = this;
		// Re-enables level changes when this in-animation finishes; the gesture listener attaches
		// the same kind of listener to each animation it loads later.
		animIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isScaleFinish = true;
			}
		});
	}

	public void onCloseClick(View v) {
		findViewById(R.id.pop_hint).setVisibility(View.GONE);
	}
	public String getTag() {
		// The tag is the prefix plus the current time in milliseconds, giving each pushed pager
		// the tag that later findViewWithTag calls match.
		long time = new Date().getTime();
		return NAME_PRIX + time;

	}

	/**
	 * 初始化数据 ，共查询一次，创建一分
	 */
	public void initDatas() {
		// Opens the database and runs queryAsc, whose result is read through the public cursor
		// field.
		saved_photo_DB = new Saved_photo_DB();
		saved_photo_DB.openDB(this);
		saved_photo_DB.queryAsc();
		Cursor cursor = saved_photo_DB.cursor;// 查询并获得游标
		dataLists = new ArrayList<Map<String, Object>>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows whose column 6 is "op_delete" are skipped.
				if(cursor.getString(6).equals("op_delete")){
					continue;
				}else{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getString(0));
				map.put("pid", cursor.getInt(7));
				map.put("url", cursor.getString(2));
				map.put("tUrl", cursor.getString(3));
				// The capture time in milliseconds is split into year, month and day strings;
				// getPage parses them back with Integer.valueOf, so a month string of 03 becomes
				// 3.
				long date = cursor.getLong(4);// 拍摄时间
				map.put("year", getDate(YEAR, date));
				map.put("mouth", getDate(MOUTH, date));
				map.put("days", getDate(DAYS, date));
				dataLists.add(map);
				}
			}
			// All four page sets are built here once; later zooms only switch between them.
			dataALLYearList = getPage(ALL_YEAR);
			dataYearList = getPage(YEAR);
			dataMouthList = getPage(MOUTH);
			dataDaysList = getPage(DAYS);
			Log.e("", "length:" + dataLists.size());
		} else {
			// The page lists stay null in this case, which addFlipperView checks before using
			// them.
			Toast.makeText(this, "未找到我的特别时刻", Toast.LENGTH_LONG).show();
			ok_btn.setEnabled(false);
		}
	}

	/**
	 * 节目分页，4种状态，全年分页，按年分，按月分和按日分，返回数据要结构化，分4种状态下的数据，共查询一次，创建一份，滑动不需要读取数据库，
	 * 只需要查找已经分好页数的数据
	 * 
	 * @param state
	 *            ：分页模式，年，月，日，全年
	 * @return
	 */
	public List<List<Map<String, Object>>> getPage(int state) {
		// Every level groups photos by comparing each one with the previous one, so only adjacent
		// rows with equal keys share a page, and the row order from queryAsc decides the pages.
		int max_year = 5;
		List<List<Map<String, Object>>> pageDatas = new ArrayList<List<Map<String, Object>>>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int count_year = 0;
		// Zero stands for "no previous value", which works because parsed years, months and days
		// are never 0.
		int oldYearAll = 0, oldMouth = 0, oldDays = 0, oldYear_m = 0, oldMouth_d = 0, oldYear_d = 0;
		int year_temp = 0, mouth_temp = 0, day_temp = 0;
		int oldYear = 0;
		List<Map<String, Object>> list_y = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list_m = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list_d = new ArrayList<Map<String, Object>>();
		switch (state) {
		case YEAR:// 查找相同一年的数据段
			for (int i = 0; i < dataLists.size(); i++) {
				mouth_temp = Integer.valueOf(dataLists.get(i).get("year").toString());
				// A new page starts whenever the year differs from that of the previous photo.
				if (oldYear != mouth_temp) {
					if (oldYear != 0) {
						pageDatas.add(list_y);// 转入结构
						list_y = new ArrayList<Map<String, Object>>();
					}
					oldYear = mouth_temp;
				}
				list_y.add(dataLists.get(i));
			}
			// Flushes the last open page; the list is never null, so an empty dataLists still
			// yields one empty page.
			if (list_y != null) {
				pageDatas.add(list_y);
			}
			break;
		case MOUTH:// 查找下一个月
			for (int i = 0; i < dataLists.size(); i++) {
				year_temp = Integer.valueOf(dataLists.get(i).get("year").toString());
				mouth_temp = Integer.valueOf(dataLists.get(i).get("mouth").toString());
				// A new page starts when the month changes, or when the month matches but the year
				// differs, so the same month in two consecutive years gives two pages.
				if (oldMouth != mouth_temp) {
					if (oldMouth != 0) {
	
						pageDatas.add(list_m);
						list_m = new ArrayList<Map<String, Object>>();
					}
					oldMouth = mouth_temp;
					oldYear_m = year_temp;
				} else {
					if (oldYear_m != year_temp) {
						if (oldYear_m != 0) {
	
							pageDatas.add(list_m);
							list_m = new ArrayList<Map<String, Object>>();
						}
						oldYear_m = year_temp;
					}
				}
				list_m.add(dataLists.get(i));
			}
			if (list_m != null) {
				pageDatas.add(list_m);
			}
			break;
		case DAYS:// 查找下一天
			Log.e("", "////日分页dataLists=" + dataLists);
			for (int i = 0; i < dataLists.size(); i++) {
				year_temp = Integer.valueOf(dataLists.get(i).get("year").toString());
				mouth_temp = Integer.valueOf(dataLists.get(i).get("mouth").toString());
				day_temp = Integer.valueOf(dataLists.get(i).get("days").toString());
	
				// A new page starts when the day of month, then the month, then the year differs
				// from the previous photo, checked in that order; all three must match for a photo
				// to stay on the page.
				if (oldDays != day_temp) {
					if (oldDays != 0) {
						pageDatas.add(list_d);
						Log.e("", "pageDatas=" + list_d);
						list_d = new ArrayList<Map<String, Object>>();
					}
					oldDays = day_temp;
					oldMouth_d = mouth_temp;
					oldYear_d = year_temp;
				} else {
					if (oldMouth_d != mouth_temp) {
						if (oldMouth_d != 0) {
							pageDatas.add(list_d);
							Log.e("", "pageDatas=" + list_d);
							list_d = new ArrayList<Map<String, Object>>();
						}
						oldMouth_d = mouth_temp;
						oldYear_d = year_temp;
					} else {
						if (oldYear_d != year_temp) {
							if (oldYear_d != 0) {
								pageDatas.add(list_d);
								Log.e("", "pageDatas=" + list_d);
								list_d = new ArrayList<Map<String, Object>>();
							}
							oldYear_d = year_temp;
						}
					}
				}
				list_d.add(dataLists.get(i));
			}
			if (list_d != null) {
				pageDatas.add(list_d);
			}
			break;
		case ALL_YEAR:// 查找下一年
			for (int i = 0; i < dataLists.size(); i++) {
				year_temp = Integer.valueOf(dataLists.get(i).get("year").toString());
	
				// A page closes only when a new year arrives after five year changes: for seven
				// consecutive years the first five form one page, and the sixth resets the count
				// to 0 and then raises it to 1 on a fresh page with the seventh.
				if (count_year >= max_year && oldYearAll != year_temp) {
					pageDatas.add(list);// 转入结构
					list = new ArrayList<Map<String, Object>>();
					count_year = 0;
				}
				if (oldYearAll != year_temp) {
					count_year++;
					oldYearAll = year_temp;
				}
				list.add(dataLists.get(i));
			}
			if (list != null) {
				pageDatas.add(list);
			}
			break;
		default:
			break;
		}
		return pageDatas;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session that the call in onStop ends.
		com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	/**
	 * 转换时间
	 * 
	 * @return
	 */
	public String getDate(int mode, long date) {
		String format = "";
		// SimpleDateFormat uses the device's default time zone and locale, so the year, month and
		// day of a photo follow the device settings.
		Date d = new Date(date);
		switch (mode) {
		case YEAR:
			format = "yyyy";
			break;
		case MOUTH:
			format = "MM";
			break;
		case DAYS:
			format = "dd";
			break;

		default:
			break;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	/************* viewPager分页器适配器 *********************************/
	class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * state picks which SlideImageView constructor each page uses; year and mouth are passed
		 * only at the MOUTH and DAYS levels.
		 */
		int state = 0;
		/**
		 * Live page views: instantiateItem adds each one and destroyItem removes it.
		 */
		List<SlideImageView> pagerList = new ArrayList<SlideImageView>();
		List<List<Map<String, Object>>> dataList;
		String year, mouth;

		public MyViewPagerAdapter() {

		}

		// 全年分页
		public MyViewPagerAdapter(int state, List<List<Map<String, Object>>> dataList) {
			this.state = state;
			this.dataList = dataList;
		}

		// 年分页
		public MyViewPagerAdapter(int state, List<List<Map<String, Object>>> dataList, String year) {
			this.state = state;
			this.year = year;
			this.dataList = dataList;
		}

		// 月分页
		public MyViewPagerAdapter(int state, List<List<Map<String, Object>>> dataList, String year,
				String mouth) {
			this.state = state;
			this.year = year;
			this.mouth = mouth;
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Tells the page where it sits: 0 for a single page, 1 for the first, 3 for the last
			// and 2 for any other, e.g. with four pages the positions 0 to 3 get 1, 2, 2, 3.
			int positionState = 0;
			if (dataList.size() == 1) {
				positionState = 0;
			} else {
				if (position == 0) {
					positionState = 1;
				} else if (position == dataList.size() - 1) {
					positionState = 3;
				} else {
					positionState = 2;
				}
			}

			SlideImageView siv;
			if (state == YEAR) {
				siv = new SlideImageView(context, state, dataList.get(position), positionState);
			} else if (state == ALL_YEAR) {
				siv = new SlideImageView(context, state, dataList.get(position), positionState);
			} else if (state == MOUTH) {
				siv = new SlideImageView(context, state, dataList.get(position), year, positionState);
			} else if (state == DAYS) {
				siv = new SlideImageView(context, state, dataList.get(position), year, mouth,
						positionState);
			} else {
				siv = new SlideImageView(context);
			}
			// The tag VIEW_TAG_PRIX plus the position lets the ok button find the page view for
			// the pager's current index.
			siv.setTag(VIEW_TAG_PRIX + position);
			pagerList.add(siv);
			((ViewPager) container).addView(siv, 0);

			// The view itself serves as the key object, which is why isViewFromObject compares by
			// identity.
			return siv;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			pagerList.remove(view);
			((ViewPager) container).removeView(view);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state for the pager to restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	private ViewPagerItem.OnScaleLisenter onScaleLisenter = new ViewPagerItem.OnScaleLisenter() {

		@Override
		public void onScaleOut(ViewPager viewItem, int year, int mouth, int currentState) {
			Log.e("", "放大-------" + currState + "," + isScaleFinish + "," + year + "," + mouth + ","
					+ currentState);
			// Zooming in is ignored at DAYS, the finest level, and while a transition is running.
			if (currState < DAYS) {
				
			if (isScaleFinish) {
				// currState rises first so addFlipperView builds the finer level, while
				// currentState from the pager still names the level the gesture came from and
				// guides the index lookup.
				currState++;
				// A fresh animation is loaded each time so its listener can clear isScaleFinish
				// when this transition ends.
				animIn = AnimationUtils.loadAnimation(MyViewPagerActivity.this, R.anim.in_anim);
				animIn.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isScaleFinish = true;
					}
				});
				int index = getPositionByYearAndMouth(currentState, year, mouth, true);// 默认第一个
				Log.e("", "*****index********" + index);
				addFlipperView(currState, viewItem, year, mouth, index);
			}
			}
		}

		@Override
		public void onScaleIn(ViewPager viewItem,int year, int mouth, int currentState) {
			Log.e("", "缩小-------");
			// Zooming out is ignored at ALL_YEAR, the coarsest level, and while a transition is
			// running.
			if (currState > ALL_YEAR) {
			
			if (isScaleFinish) {
				currState--;
				animIn = AnimationUtils.loadAnimation(MyViewPagerActivity.this, R.anim.in_anim_0);
				animIn.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isScaleFinish = true;
					}
				});
				// The index is found in the coarser list, using the year of the pinched page, and
				// also its month when leaving DAYS.
				int index=getPositionByYearAndMouth(currentState, year, mouth, false);
				addFlipperView(currState, viewItem, year, mouth,index);
			}
			}
		}

		@Override
		public void onScale(ViewPager viewItem) {
		}

	};

	/**
	 * 根据当前状态和当前点击的对象的年月返回的当前状态的年月索引
	 * @param currentState 当前状态
	 * @param year
	 * @param mouth
	 * @param isScaleOut 是放大还是缩小
	 * @return
	 */
	public int getPositionByYearAndMouth(int currentState, int year, int mouth, boolean isScaleOut) {
		int position=0;
		// Zooming in searches the next finer list with year and month; zooming out searches the
		// next coarser list with month 0, which matches any page of that year, except from DAYS to
		// MOUTH, where the month is used. Combinations beyond either end return 0.
		switch (currentState) {
		case ALL_YEAR:
			if(isScaleOut){
				position =getPosition(dataYearList, year, mouth);
				}
			break;
		case YEAR:	
			if(isScaleOut){
				position =getPosition(dataMouthList, year, mouth);
			}else{
				position =getPosition(dataALLYearList, year, 0);
			}
			break;
		case MOUTH:	
			if(isScaleOut){
				position =getPosition(dataDaysList, year, mouth);
			}else{
				position =getPosition(dataYearList, year, 0);
			}
			break;
		case DAYS:	
			if(!isScaleOut){
				position =getPosition(dataMouthList, year, mouth);
			}
			break;

		default:
			break;
		}
		return position;
	}
	public String Years="";
	
	/**
	 * 在分好页的数据找到年月索引
	 * @param data
	 * @param year
	 * @param mouth
	 * @return
	 */
	public int getPosition(List<List<Map<String, Object>>> data, int year, int mouth) {
		// A page holds the year when it lies between its first and last photos' years (a page of
		// all years spans up to five); then the first photo's month is compared, and a month of 0
		// matches any page of the given year; 0 is returned when nothing matches.
		int position = 0;
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = data.get(i).get(0);
			int mapYear=Integer.valueOf(map.get("year").toString());
			int lastYear = Integer.valueOf(data.get(i).get(data.get(i).size() - 1).get("year").toString());
			int mapMouth=Integer.valueOf(map.get("mouth").toString());
			if (mapYear <= year && year <= lastYear) {
				if (mapMouth==mouth) {
					position = i;
					Log.e("", "--------year=" + year + ",mouth=" + mouth + ",i=" + i);
					break;
				}else if(mouth==0){
					Log.e("", "*********year=" + year + ",mouth=" + mouth + ",i=" + i);
					position = i;
					break;
				}
			}

			
		}
		return position;
	}

	
	public void addFlipperView(int currState, ViewPager viewItem, int year, int mouth,int index) {
		// Pushes a new pager for currState onto the flipper and scrolls it to index; a null page
		// list, left when no cursor was found at startup, stops the method before anything is
		// shown.
		ViewPagerItem item1 = new ViewPagerItem(getLayoutInflater(), context);
		currentPagerTag = getTag();
		item1.setTag(currentPagerTag);
		List<List<Map<String, Object>>> datas_tmep;
		int position=viewItem.getCurrentItem();
		if (currState == ALL_YEAR) {
			datas_tmep = dataALLYearList;
			if (datas_tmep == null) {
				return;
			}
			item1.setAdapter(new MyViewPagerAdapter(currState, datas_tmep));
		} else if (currState == YEAR) {
			datas_tmep = dataYearList;

			if (datas_tmep == null) {
				return;
			}
			item1.setAdapter(new MyViewPagerAdapter(currState, datas_tmep));
		} else if (currState == MOUTH) {
			datas_tmep = dataMouthList;

			if (datas_tmep == null) {
				return;
			}
			item1.setAdapter(new MyViewPagerAdapter(currState, datas_tmep, year + ""));
			Years=(String) dataLists.get(position).get("year");
		} else if (currState == DAYS) {

			datas_tmep = dataDaysList;
			if (datas_tmep == null) {
				return;
			}
			item1.setAdapter(new MyViewPagerAdapter(currState, datas_tmep, year + "",
					mouth + ""));
		}
		Log.e("", "****************currState=" + currState + "  ,isScaleFinish=" + isScaleFinish+",count="+viewFlipper.getChildCount());
		if (currState <= DAYS && currState >= ALL_YEAR) {
			item1.setOnScaleLisenter(onScaleLisenter);
			viewFlipper.addView(item1.getView());
			viewFlipper.setInAnimation(animIn);
			viewFlipper.setOutAnimation(animOut);
			// showNext slides to the new pager with the animIn just loaded by the gesture
			// listener; isScaleFinish stays false until that animation ends.
			viewFlipper.showNext();
			isScaleFinish = false;
			// 滑动到指定
			item1.setCurrentItem(index);
		}
		// Keeps at most two pagers in the flipper: once the new one makes three, the oldest, at
		// index 0, is removed.
		if(viewFlipper.getChildCount()>=3){
			viewFlipper.removeViewAt(0);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				back();
				break;
			case R.id.ok_btn:
				// Finds the visible pager by the tag of the last pushed pager, then its current
				// page view by the position tag set in instantiateItem.
				ViewPager viewpager = (ViewPager) viewFlipper.findViewWithTag(currentPagerTag);
				int index = viewpager.getCurrentItem();
				SlideImageView imageView = (SlideImageView) viewpager.findViewWithTag(VIEW_TAG_PRIX
						+ index);
				Log.e("", "*************days="+imageView.getDatas().get(0).get("days"));
				// Passes the photo maps of the visible page to DettolConstFunction.setPhotoList,
				// then opens SaveSildeActivity and finishes this one.
				DettolConstFunction.setPhotoList(imageView.getDatas());
				
				Intent intent = new Intent(MyViewPagerActivity.this, SaveSildeActivity.class);
				startActivity(intent);
				MyViewPagerActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	public void back() {
		finish();
	}

	/**
	 * The back key and the back button both end the activity through back().
	 */
	@Override
	public void onBackPressed() {
		back();
	}
}
