/*
 * Runs an AnimatorSet built by the subclass while the view is attached to a window. start()
 * creates the set on first use and has initEngine fill it. initEngine can register named animators
 * through addPropertyValueAnimator, and drawContent looks them up by name. onAnimationUpdate
 * invalidates the view, so animators that report to it trigger a redraw. Nothing is drawn before
 * the set exists, and detaching cancels the set without discarding it.
 */
package com.utils.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view drawn from named animators: the subclass puts them in one AnimatorSet (initEngine) and
 * draws each frame from their values (drawContent). It runs while attached to a window.
 */
public abstract class ProgressView extends View implements Animatable,
		ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

	/**
	 * Several animators can share one name. Each name maps to all of its animators in the order
	 * they were added.
	 */
	private final Map<String, List<PropertyValueAnimator>> mAnimators = new HashMap<>();
	private AnimatorSet mSet;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void initEngine(AnimatorSet set);

	protected abstract void drawContent(Canvas canvas);

	protected void addPropertyValueAnimator(PropertyValueAnimator animator) {
		List<PropertyValueAnimator> list = mAnimators.get(animator.getName());
		if (list == null) {
			list = new ArrayList<>();
			mAnimators.put(animator.getName(), list);
		}
		list.add(animator);
	}

	protected List<PropertyValueAnimator> getPropertyValueAnimator(String name) {
		return mAnimators.get(name);
	}

	@Override
	public void start() {
		if (mSet == null) {
			mSet = new AnimatorSet();
			// initEngine runs once per view, so later start() calls replay the same animators
			// instead of adding them again.
			initEngine(mSet);
		}
		mSet.start();
	}

	@Override
	public void stop() {
		if (mSet != null) {
			mSet.end();
		}
	}

	@Override
	public void cancel() {
		if (mSet != null) {
			mSet.cancel();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSet != null) {
			drawContent(canvas);
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
