/*
 * Builds a four-stage animation for one view and chains the stages so that the end of each stage
 * starts the next on the same view. getAnimation creates the stages: a zoom in from point (x,y) to
 * 1.5x, two sideways pans at 1.5x, then a shrink back toward (x,y). It stores them in a fresh
 * AnimationSetMy and returns the stage to start first. AnimationSetMy wires the listeners, which
 * report stage changes and completion through the optional OnAnimEnd callback. The full-screen
 * flag and the current AnimationSetMy are static, so the latest getAnimation call on any instance
 * decides how chains start and end.
 */
package com.bravolio.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoadingAnimationTools
{

	public Animation anim;

	/**
	 * Optional callback; every use is null-checked, so a null value only silences notifications.
	 */
	private OnAnimEnd animEnd;

	/**
	 * Static, so it is shared by all instances; getAnimation replaces it on every call.
	 */
	static AnimationSetMy setMy;

	/**
	 * View on which the listeners start each following stage; getAnimation sets it before the
	 * chain runs.
	 */
	public View myView;

	/**
	 * Written by getAnimation and read by AnimationSetMy.getAnimation and its listeners. When
	 * true, the chain starts at stage 1 and skips the initial zoom.
	 */
	static boolean isFullScreen = false;//判断是否处于全景图界面

	public LoadingAnimationTools()
	{
		super();
		setMy = new AnimationSetMy();
	}

	/**
	 * 获取动画
	 * 
	 * @param view 播放动画的视图
	 * @param x 起始位置x
	 * @param y 起始位置y
	 * @param isFullScreen 是否处于全景图界面
	 * @return 快照播放的动画
	 */
	public Animation getAnimation(
			View view, float x, float y, boolean isFullScreen)
	{
		// A new set per call keeps stages from earlier calls from piling up in the list.
		setMy = new AnimationSetMy();

		myView = view;
		if (setMy == null)
			return null;

		AnimationSet animationSet = new AnimationSet(true);

		// Stage 0 scales from 0.05 to 1.5 with pivot 0, the view's top-left corner, while moving
		// from the absolute offset (x,y) to the view's own position, both over 2 s.
		ScaleAnimation scaleAnimation_1 = new ScaleAnimation(
				0.05f, 1.5f, 0.05f, 1.5f, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		scaleAnimation_1.setDuration(2000L);

		TranslateAnimation translateAnimation_1 = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0.0f);
		translateAnimation_1.setDuration(2000L);

		animationSet.addAnimation(scaleAnimation_1);
		animationSet.addAnimation(translateAnimation_1);

		setMy.addAnimation(animationSet);

		AnimationSet animationSet_1 = new AnimationSet(true);
		// Stage 1 holds 1.5x scale and slides left by 30% of the view's width; for a 400 px wide
		// view that is 0 to -120 px.
		TranslateAnimation t_right = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.3f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		t_right.setDuration(2000L);
		ScaleAnimation sa_1 = new ScaleAnimation(
				1.5f, 1.5f, 1.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		sa_1.setDuration(2000L);

		animationSet_1.addAnimation(t_right);
		animationSet_1.addAnimation(sa_1);

		setMy.addAnimation(animationSet_1);

		AnimationSet animationSet_2 = new AnimationSet(true);
		// Stage 2 moves x from -40% to -10% of the width and y from 0 to -10% of the height, still
		// at 1.5x. For a 400x300 view, x goes from -160 to -40 px and y from 0 to -30 px.
		TranslateAnimation t_left = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, -0.1f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.1f);
		t_left.setDuration(2000L);
		ScaleAnimation sa_2 = new ScaleAnimation(
				1.5f, 1.5f, 1.5f, 1.5f, Animation.RELATIVE_TO_SELF, -0.3f,
				Animation.RELATIVE_TO_PARENT, 0);

		sa_2.setDuration(2000L);

		animationSet_2.addAnimation(t_left);
		animationSet_2.addAnimation(sa_2);

		setMy.addAnimation(animationSet_2);

		AnimationSet animationSet_3 = new AnimationSet(true);
		// Stage 3 shrinks from 1.5 back to 0.05 while moving from a small offset relative to the
		// view to the absolute point (x,y).
		ScaleAnimation scaleAnimation_3 = new ScaleAnimation(
				1.5f, 0.05f, 1.5f, 0.05f, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		scaleAnimation_3.setDuration(2000L);

		TranslateAnimation translateAnimation_3 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.095f, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, -0.1f, Animation.ABSOLUTE, y);
		translateAnimation_3.setDuration(2000L);

		animationSet_3.addAnimation(scaleAnimation_3);
		animationSet_3.addAnimation(translateAnimation_3);

		setMy.addAnimation(animationSet_3);

		// Stored statically before the listeners are wired, because AnimationSetMy.getAnimation
		// reads it to decide which stage to skip and which to return.
		LoadingAnimationTools.isFullScreen = isFullScreen;

		return setMy.getAnimation();
	}

	public OnAnimEnd getAnimEnd()
	{
		return animEnd;
	}

	public void setAnimEnd(OnAnimEnd animEnd)
	{
		this.animEnd = animEnd;
	}

	/**
	 * Callbacks for the chain. onGetState receives true when the first or last stage starts and
	 * false for a middle stage, and onEnd fires when the chain finishes. onIsFullScreen is asked
	 * at the end of every stage except the last, to decide whether to stop early.
	 */
	public interface OnAnimEnd
	{

		/**
		 * 动画开始
		 * 
		 * @param isEnd 正处在第一帧或最后一帧动画
		 */
		public void onGetState(boolean isEnd);

		/**
		 * 动画结束
		 */
		public void onEnd();

		/**
		 * 是否处于全景图界面
		 * 
		 * @return true:处于全景图界面
		 */
		public boolean onIsFullScreen();
	}

	public Animation getEnlargeAnimation(
			Bitmap bmp, float x, float y, int dw, int dh)
	{
		Random rand = new Random(System.currentTimeMillis());
		Animation anim = null;

		int i = rand.nextInt();
		switch (0 & 3)
		{
			case 0:
				anim = new TranslateAnimation(
						Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0.0f);
				break;
			case 1:
				anim = new TranslateAnimation(
						Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, y, Animation.ABSOLUTE,
						(dh - bmp.getHeight()) * 1.5f);
				break;
			case 2:
				anim = new TranslateAnimation(
						Animation.ABSOLUTE, x, Animation.ABSOLUTE,
						dw - (bmp.getWidth()) * 1.5f, Animation.ABSOLUTE, y,
						Animation.ABSOLUTE, 0.0f);
				break;
			case 3:
				anim = new TranslateAnimation(
						Animation.ABSOLUTE, x, Animation.ABSOLUTE,
						dw - (bmp.getWidth()) * 1.5f, Animation.ABSOLUTE, y,
						Animation.ABSOLUTE, dh - (bmp.getHeight()) * 1.5f);
				break;
		}

		// The scale pivots on the absolute point (x,y), so the view grows from 0.05 to 1.5 around
		// that point over 2 s. setFillAfter keeps the final scaled and moved state after the
		// animation ends.
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(
				0.05f, 1.5f, 0.05f, 1.5f, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE, y);
		scaleAnimation.setDuration(2000L);

		anim.setDuration(2000L);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(anim);
		animationSet.setFillAfter(true);

		return animationSet;
	}

	/**
	 * Ordered list of stages. getAnimation links them with listeners and returns the one to start
	 * first, and the listeners use the outer instance's myView and animEnd.
	 */
	public class AnimationSetMy
	{

		List<Animation> list_anim = new ArrayList<Animation>();

		/**
		 * 把动画添加到list中
		 * 
		 * @param animation
		 */
		public void addAnimation(Animation animation)
		{
			list_anim.add(animation);
		}

		/**
		 * 设置动画完成后的开始动画
		 * 
		 * @return 快照最终所需要的动画
		 */
		public Animation getAnimation()
		{
			if (list_anim.size() > 0)
			{
				// For each i from 1, the listener on stage i-1 starts stage i when it ends, so
				// stages run in list order. setAnimationListener replaces any earlier listener, so
				// each stage keeps exactly one.
				for (int i = 1; i < list_anim.size(); i++)
				{
					final int index = i;
					// In full-screen mode, stage 0 gets no listener and is never returned, so the
					// chain begins at stage 1.
					if (LoadingAnimationTools.isFullScreen && (i == 1))
						continue; // 若处于全景图界面，不执行第一个动画

					list_anim.get(i - 1).setAnimationListener(
							new Animation.AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
									if (index - 1 == 0)
									{// 为第一帧动画
										if (animEnd != null)
											animEnd.onGetState(true);
									} else if (index - 1 == (list_anim.size() - 1))
									{// 为最后一帧动画
										if (animEnd != null)
											animEnd.onGetState(true);
									} else
									{// 为中间帧动画
										if (animEnd != null)
											animEnd.onGetState(false);
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
									boolean isFullscreen = false;
									if (animEnd != null)
										isFullscreen = animEnd.onIsFullScreen();

									// Trace with four stages, for the listener on stage 2 (index
									// 3). If onIsFullScreen returns true, onEnd fires and stage 3
									// never runs, whichever way the static flag is set. If it
									// returns false, stage 3 starts.
									if (index == list_anim.size() - 1 && isFullScreen)
									{// 全景图动画的最后一段
										if (isFullscreen)
										{
											if (animEnd != null)
												animEnd.onEnd();
										} else
										{
											myView.startAnimation(list_anim.get(index));
										}
									} else if (index == list_anim.size() - 1 && isFullscreen)
									{
										if (animEnd != null)
											animEnd.onEnd();
									} else
									{
										myView.startAnimation(list_anim.get(index));
									}
								}
							});

					// 最后一帧
					if (i == list_anim.size() - 1)
					{
						list_anim.get(i).setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								if (index == 1)
								{// 为第一帧动画
									if (animEnd != null)
										animEnd.onGetState(true);
								} else if (index == list_anim.size() - 1)
								{// 为最后一帧动画
									if (animEnd != null)
										animEnd.onGetState(true);
								} else
								{// 为中间帧动画
									if (animEnd != null)
										animEnd.onGetState(false);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								if (animEnd != null)
									animEnd.onEnd();
							}
						});
					}
				}
				// A full-screen chain starts at stage 1 and any other chain at stage 0; an empty
				// list returns null.
				if (isFullScreen)
					return list_anim.get(1);
				return list_anim.get(0);
			} else
				return null;
		}

	}

}
