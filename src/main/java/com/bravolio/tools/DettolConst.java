/*
 * Holds app-wide values in static fields: string keys for stored settings and flags, a storage
 * path, int tables of element positions and sizes, two tables of drawable resource ids, a timeout
 * and a login-state enum. Nothing here computes anything; the class only hands out values. The key
 * strings and the timeout are compile-time constants, while the path and the tables are non-final
 * static fields that any caller can reassign or write into.
 */
package com.bravolio.tools;

import android.os.Environment;

import com.bravolio.R;

public class DettolConst {
	
	/**
	 * Resolved once, when the class is first loaded, and ends with a slash so callers can append a
	 * relative path directly; CreateAnimationImages appends video/ and a folder name to it for its
	 * default frames folder.
	 */
	public static String SDCarePath = Environment.getExternalStorageDirectory().toString() + "/Dettol/" ;
	
	/**
	 * Being compile-time constants, these strings are copied into every class that uses them, so a
	 * changed value only takes effect where those classes are rebuilt.
	 */
	public static final String SETTING_NOTIFICATION = "noti";
	public static final String SETTING_VEDIO_QUALITY = "v_quality";
	public static final String SETTING_LOCAL = "img_local";
	public static final String SETTING_MUSIC = "v_music";
	
	public static final String SLIDE_VIEW_INST = "slide_inst";
	
	public static final String IMAGE_LIBRARY = "image_library";
	public static final String IMAGE_UPLOADED = "image_uploaded";
	
	public static final String LIBRARY_SELECTED = "library_select";
	
	/**
	 * Two distinct tags; compare them with equals, since strings built at run time are not the
	 * same objects as these literals.
	 */
	public static final String OP_ADD_IMAGE = "op_add";
	public static final String OP_DELETE_IAMGE = "op_delete";

	public static final String LAST_SYN_TIME = "syn_time";

	public static final String ISONEDAY = "ISONEDAY";
	
	/*
	 * ISSTATISTICS是SharedPreferences参数的key
	 * 保存当前统计状态
	 */
	public static final String ISSTATISTICS = "IsStatistics";
	
	public static final String FIRST_ADD_BUBBLE = "first_add_bubble";
	
	/**
	 * Each WEEK_ key is paired with a second key whose text adds Time; the pairing exists only in
	 * the strings, and nothing links them in code.
	 */
	public static final String WEEK_5_ACCESS = "WEEK_5_ACCESS";
	public static final String WEEK_5_ACCESSTime = "WEEK_5_ACCESSTime";
	
	public static final String WEEK_10_VIDEOS = "WEEK_10_VIDEOS";
	public static final String WEEK_10_VIDEOSTime = "WEEK_10_VIDEOSTime";
	
	public static final String WEEK_7_SHARE = "WEEK_7_SHARE";
	public static final String WEEK_7_SHARETime = "WEEK_7_SHARETime";
	
	public static final String CREATED_3_VIDEOS = "CREATED_3_VIDEOS"; 
	
	public static final String SHARES_6_SOC = "SHARES_6_SOC";
	public static final String EVERY_3_SHARES = "EVERY_3_SHARES";
	
	public static final String ADD_15_PHOTOTS = "ADD_15_PHOTOS";
	
	public static final String FIRST_SHARES = "FIRST_SHARES";
	
	/**
	 * Reward tags are the digit strings 1, 2 and 3, not ints; compare them with equals, and
	 * convert with Integer.parseInt where a number is needed.
	 */
	public static final String REWARD1 = "1";
	public static final String REWARD2 = "2";
	public static final String REWARD3 = "3";
	
	//各元素的坐标与尺寸
	public static int[] pointX = new int[] {9,58,96,24,57,114,65,96,48,96,115,48,96,48,78,114,95,
											230,270,317,184,214,263,300,329,169,208,313,
											360,159,224,166,206,175,236,216,258,276,331,361,361,312,355,
											306,338,530,578,529,455,497,452,482,425,474,445,445,474,459,508,488,
											574,618,581,639,581,629,600,629,536,573,622,535,567};	
	
	/**
	 * pointX, pointY, width and height are non-final public arrays, so an element written by one
	 * caller is seen by every other.
	 */
	public static int[]pointY  = new int[]{27,27,27,76,75,110,157,140,187,188,220,237,255,286,303,303,334,
											38,28,43,84,76,76,76,74,128,134,124,124,163,163,213,213,261,268,322,297,352,
											171,158,189,216,238,271,286,
											27,45,64,80,105,141,150,171,207,221,256,237,287,305,335,
											115,105,148,167,215,197,244,244,295,285,293,352,333};
	/**
	 * Not the frame width used by CreateAnimationImages, which has its own instance field of that
	 * name.
	 */
	public static int[]width = new int[]{48,28,48,30,47,30,30,48,47,28,29,47,48,28,27,30,49,
										 36,29,30,28,47,36,27,47,37,27,46,29,
										 47,28,28,46,41,23,40,47,29,27,29,48,41,27,32,41,27,41,47,42,31,28,40,47,
										 30,27,28,48,48,26,29,24,41,48,29,29,47,28,36,37,48,29,30,36};
	public static int[]height = new int[]{47,27,47,28,48,28,28,47,47,28,28,47,47,27,28,28,48,
										  36,28,30,29,47,37,27,46,34,27,46,27,48,
										  29,28,47,41,24,41,48,29,29,29,48,41,28,31,41,28,41,47,40,32,28,41,48,
										  29,28,29,48,47,27,29,23,41,48,29,28,46,29,37,36,46,29,29,36};
	
	public static final String PUSH_REGISTER = "push_register";
	
	public static final String LOGIN_STATE = "login_state";
	
	public static final String SAVED_NAME = "saved_name";
	public static final String SAVED_PHONE = "saved_phone";
	public static final String SAVED_EMAIL = "saved_email";
	public static final String SAVED_URL = "saved_url";
	public static final String SAVED_PATH = "saved_path";
	public static final String SAVED_ID = "saved_id";
	
	public static final String FIRST_OPEN = "first_open";
	
	public static final String NUM_DEVICE = "num_dev";
	
	/**
	 * Resource ids in a repeating cycle of the numbered default backgrounds, with the last runs
	 * cut short; each position picks the same drawable number as the same position in
	 * newminidefaultbgID.
	 */
	public static  int[] newDefaultbgID = new int[]{
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg9,
		R.drawable.newdefaultbg10,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
		R.drawable.newdefaultbg6,
		R.drawable.newdefaultbg7,
		R.drawable.newdefaultbg8,
		R.drawable.newdefaultbg1,
		R.drawable.newdefaultbg2,
		R.drawable.newdefaultbg3,
		R.drawable.newdefaultbg4,
		R.drawable.newdefaultbg5,
	};


	/**
	 * Same sequence of drawable numbers as newDefaultbgID, using the mini resources, so the two
	 * can be read at one index together.
	 */
	public static  int[] newminidefaultbgID = new int[]{
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg9,
		R.drawable.newminidefaultbg10,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
		R.drawable.newminidefaultbg6,
		R.drawable.newminidefaultbg7,
		R.drawable.newminidefaultbg8,
		R.drawable.newminidefaultbg1,
		R.drawable.newminidefaultbg2,
		R.drawable.newminidefaultbg3,
		R.drawable.newminidefaultbg4,
		R.drawable.newminidefaultbg5,
	};

	//Flurry key
	public static final String FlurryKey = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Declared long so it can be passed where a long is taken without a cast.
	 */
	public final static long CONNECT_TIMEOUT =  30000;
	
	/**
	 * Enum order fixes ordinal(): LOGGED_OUT is 0, LOGGED_IN 1 and LOGGED_IN_BY_WEIBO 2, so
	 * reordering changes any value derived from ordinals.
	 */
	public enum LOGIN_STATEMENT{
		LOGGED_OUT,
		LOGGED_IN,
		LOGGED_IN_BY_WEIBO
	}
	
	//横向cover flow导航 key
	public static final String FIRST_H = "first_h";
	
	//竖向cover flow导航 key
	public static final String FIRST_V = "first_v";
	
}
