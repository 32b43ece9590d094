/*
 * Holds one popup entry read from a JSON object. It has an integer code, an image address, a
 * redirect address and two rectangles, a close area and a link button. PopupLinkView multiplies
 * the rectangles by its scale factor, so they are in the image's unscaled pixels.
 */
package com.bravolio.myview;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupLink {
	/**
	 * ID maps to the JSON key "code", not "id".
	 */
	public final static String ID = "code";
	public final static String IMG = "img";
	
	public final static String REDIR = "redir";		//跳转的网址
	
	public final static String CLOSEX = "closex";
	public final static String CLOSEY = "closey";
	public final static String CLOSEW = "closew";
	public final static String CLOSEH = "closeh";

	public final static String BTNX = "btnx";
	public final static String BTNY = "btny";
	public final static String BTNW = "btnw";
	public final static String BTNH = "btnh";
	
	private int id;
	private String img;
	private String redir;
	
	/**
	 * -1 is the value kept when a rectangle key is missing or unreadable.
	 */
	private int closex = -1;
	private int closey = -1;
	private int closew = -1;
	private int closeh = -1;
	
	private int btnx = -1;
	private int btny = -1;
	private int btnw = -1;
	private int btnh = -1;
	
	/**
	 * Each key is read in its own try block, so a bad key only prints a stack trace and leaves its
	 * field at the default. The defaults are 0 for id, null for img and redir, and -1 for the
	 * rectangle values. For example, {"code":3,"img":"a"} gives id 3, img "a", redir null and all
	 * eight rectangle values -1.
	 */
	public PopupLink(JSONObject js) {
		try{
			id = js.getInt(PopupLink.ID);
		}catch(JSONException e){
			e.printStackTrace();
		}
		try {
			img = js.getString(PopupLink.IMG);
		} catch (JSONException e) {
			e.printStackTrace();
		}try {
			redir = js.getString(PopupLink.REDIR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			closex = js.getInt(PopupLink.CLOSEX);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			closey = js.getInt(PopupLink.CLOSEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			closew = js.getInt(PopupLink.CLOSEW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			closeh = js.getInt(PopupLink.CLOSEH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			btnx = js.getInt(PopupLink.BTNX);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			btny = js.getInt(PopupLink.BTNY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			btnw = js.getInt(PopupLink.BTNW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			btnh = js.getInt(PopupLink.BTNH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public int getId() {
		return id;
	}
	public String getImg() {
		return img;
	}
	public String getRedir() {
		return redir;
	}

	/**
	 * Close-area getters; like the button getters, each returns -1 when its key was absent.
	 */
	public int getClosex() {
		return closex;
	}

	public int getClosey() {
		return closey;
	}

	public int getClosew() {
		return closew;
	}

	public int getCloseh() {
		return closeh;
	}

	public int getBtnx() {
		return btnx;
	}

	public int getBtny() {
		return btny;
	}

	public int getBtnw() {
		return btnw;
	}

	public int getBtnh() {
		return btnh;
	}


	
}
