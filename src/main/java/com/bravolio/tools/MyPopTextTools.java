/*
 * Plain mutable holder for one piece of text: position, size, typeface, color and string, all in
 * public fields.
 */
package com.bravolio.tools;

import android.graphics.Color;
import android.graphics.Typeface;

/*
 * 用于封装一个Text的几乎所有控制信息
 */
public class MyPopTextTools {

	public float x=0;
	
	public float y=0;
	
	public float w=0;
	
	public float h=0;
	
	public Typeface typeface;
	
	public int colos=Color.BLACK;
	
	public String textString="";
	
}
