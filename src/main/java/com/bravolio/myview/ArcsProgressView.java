/*
 * Draws a circular progress ring: a full gray circle with a white arc over it that grows clockwise
 * from the top, and the percentage printed in the middle. onSizeChanged records the view size,
 * setMax and setProcess turn a count into a percentage and an arc angle, and onDraw paints both
 * from those fields.
 */
package com.bravolio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcsProgressView extends View{

	private float w,h;							//宽、高
	
	float angle = 0;								//大圆弧度数
	int percentage = 0;						//比例
	private int Max=0;						//点数总数
	private int process=0;						//当前点数
	
	public ArcsProgressView(Context context) {
		super(context);
	}
	
	public ArcsProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArcsProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);	
		this.w = w;
		this.h = h;	
	}

	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		
		Paint paint = new Paint();	//画笔
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);		//消除锯齿
		paint.setStyle(Paint.Style.STROKE);	//设置画圆弧的画笔为实线画笔
		paint.setStrokeWidth(10);			//设置圆弧粗细	
		
/**
 * 		画圆圈部分
 */		
		RectF oval=null;						//圆弧形状和大小
		
		float min = 0;
		if ( w > h)	min = h;
		else min = w;
		// The ring is square and sized from the shorter side, so in a wide view it sits at the
		// left; with min 200 the oval spans 10 to 180 on both axes.
		oval = new RectF(10, 10, min-20, min-20);//固定宽10像素
		
		paint.setColor(Color.GRAY);				//第一圈颜色
		canvas.drawArc(oval, -90, 360, false, paint);  				//添加背景边框
		
		paint.setColor(Color.WHITE);			//第二圈颜色
		canvas.drawArc(oval, -90, angle, false, paint); 	
			
		
/**
 * 		写百分比		
 */
		paint.setTextSize(min/5);			//设置百分比的大小		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);	
		paint.setStrokeWidth(0);		
		Rect bounds = new Rect();
		String strPercentage = this.percentage + "%";	
		paint.getTextBounds(strPercentage, 0, strPercentage.length(), bounds);
		canvas.save();							
		// The text baseline sits at this point, so the label is centred on the ring horizontally only.
		canvas.translate((min - 20) / 2 + 10, min / 2 + 10);
		canvas.drawText(strPercentage, 0, 0, paint);
		canvas.restore();
	}

	public int getMax() {
		return Max;
	}

	public void setMax(int max) {
		Max = max;
	}

	public int getProcess() {
		return process;
	}

	/**
	 * setMax must be called with a nonzero value first, since the percentage uses integer division
	 * by Max. With Max 200 and process 50, percentage is 25 and angle 90, a quarter ring; a
	 * process above Max makes the angle exceed 360 and no redraw is requested.
	 */
	public void setProcess(int process) 
	{
		this.process = process;
		percentage = this.process * 100 / this.Max;
		angle = this.process*360f/this.Max;

		if(angle<=360) 											//限定刷新条件
			postInvalidate();										//主动进行重绘
	}
}
