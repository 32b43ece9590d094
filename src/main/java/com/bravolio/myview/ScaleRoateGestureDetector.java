package com.bravolio.myview;

import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * Turns raw touches into a click, a one-finger drag, or a two-finger scale and rotate, reported to
 * one listener.
 */
public class ScaleRoateGestureDetector {
	public static final String TAG = ScaleRoateGestureDetector.class.getSimpleName();
	private OnScaleRoateGestureListener onScaleRoateGestureListener;
	private final int SCALE_ROATE = 0;
	private final int NONE = 1;
	private final int TRANTION = 2;
	private final int CLICK = 3;
	 // 动作标志
	private int state = NONE; 
	private float x_down = 0;
	private float y_down = 0;
	// 两个手指的开始距离
	private float oldDist = 0;
	// 两个手指的开始角度
	private float oldRotation = 0;
	//点击的开始时间
	private long oldTime = 0;
	// 是否是点击
	private boolean isClick = false;
	
	public boolean OnTouchEvent(MotionEvent event)
	{
		// Without a listener, events are still consumed.
		if(this.onScaleRoateGestureListener == null )
		{
			return true;
		}
		// 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts as a drag and a candidate click.
				state = TRANTION;
				x_down = event.getX();
				y_down = event.getY();
				oldTime = System.currentTimeMillis();
				isClick = true;
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger switches to scale and rotate, cancels the click, and records the
				// starting distance and angle.
				state = SCALE_ROATE;
				oldDist = spacing(event);
				oldRotation = rotation(event);
				isClick = false;
				break;
			// 移动
			case MotionEvent.ACTION_MOVE:
				if (state == SCALE_ROATE) 
				{
					float newDist = spacing(event);
					float newRotate = rotation(event);
					// Scale is relative to the start of the two-finger phase, not the last move.
					// For example, 100 px growing to 150 px gives 1.5. A starting distance of 0
					// makes float division yield Infinity or NaN.
					float scale = newDist / oldDist;
					float degrees = newRotate - oldRotation;
					this.onScaleRoateGestureListener.onScaleRoate(scale, degrees);
				} 
				else if(state == TRANTION)
				{
					// Reports the current point and the down point, not a per-move delta.
					this.onScaleRoateGestureListener.onTrantion(event.getX(), event.getY(), x_down, y_down);
				}
				break;
			case MotionEvent.ACTION_UP:
			// Either finger lifting ends the gesture. After that, moves are ignored until the next
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				// Defaults for a gesture that was not two-finger: scale 1, rotation 0.
				float newDist = oldDist;
				float degrees = 0;
				float scale = 1.0f;
				if(state == SCALE_ROATE)
				{
					newDist = spacing(event);
					degrees = rotation(event);
					scale = newDist / oldDist;
					degrees = degrees - oldRotation;
				}
				
				boolean isEdit = false;
				// A click is a single-finger press released within 200 ms, however far it moved.
				// It returns before onUp, leaving state for the next ACTION_DOWN to reset.
				if(isClick && System.currentTimeMillis() - oldTime <= 200)
				{
					this.onScaleRoateGestureListener.onClick();
					return true;
				}
				
				// isEdit is true only for two-finger gestures.
				if(state == SCALE_ROATE)
				{
					isEdit = true;
				}
				else if(state == TRANTION)
				{
					isEdit = false;
				}
				if(state == SCALE_ROATE || state == TRANTION)
				{
					this.onScaleRoateGestureListener.onUp(event.getX(), event.getY(), x_down, y_down, scale, degrees,isEdit);
				}
				state = NONE;
				break;
			
		}
		return true;
	}
	
	/**
	 * 计算两个触屏点之间的距离
	 * @param event  事件描述对象
	 * @return float 距离
	 */
	private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y); // 勾股定理
	}
	
	/**
	  * 计算两个触屏点之间的角度 
	  * @param event  事件描述对象
	  * @return float 角度
	*/
	private float rotation(MotionEvent event) {
	    // Convert from vector to radian
	    double delta_x = (event.getX(0) - event.getX(1));
	    double delta_y = (event.getY(0) - event.getY(1));
	    // atan2 gives -180 to 180 degrees. Crossing that boundary makes a difference jump by about
	    // 360, so moving from 170 to -170 reads as -340, not 20.
	    double radians = Math.atan2(delta_y, delta_x);
	    // Convert from radian to degree
	    return (float) Math.toDegrees(radians);
	  }

	public OnScaleRoateGestureListener getOnScaleRoateGestureListener() 
	{
		return onScaleRoateGestureListener;
	}

	public void setOnScaleRoateGestureListener(OnScaleRoateGestureListener onScaleRoateGestureListener) 
	{
		this.onScaleRoateGestureListener = onScaleRoateGestureListener;
	}

	public interface OnScaleRoateGestureListener
	{
		/**
		 * 缩放和旋转
		 * @param scale  缩放值
		 * @param roate  旋转角度
		 */
		void onScaleRoate(float scale,float roate);
		
		/**
		 * 单指移动（拖动）
		 * @param x_new  移动后的x
		 * @param y_new  移动后的y
		 * @param x_old	移动前的x
		 * @param y_old	移动前的y
		 */
		void onTrantion(float x_new,float y_new,float x_old,float y_old);
		
		/**
		 * 按下后抬起（一次手势结束）
		 * @param x_new  抬起后的x
		 * @param y_new  抬起后的y
		 * @param x_old	按下的x
		 * @param y_old	按下的y
		 * @param scale 最终的缩放比例
		 * @param roate 最终的旋转角度
		 * @param isEdit 是否为双指缩放旋转
		 */
		void onUp(float x_new,float y_new,float x_old,float y_old,float scale,float roate,boolean isEdit);
		/**
		 * 单击
		 */
		void onClick();
	}
}
