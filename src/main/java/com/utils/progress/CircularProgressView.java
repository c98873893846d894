/*
 * Draws a loading indicator: a circle drawable that spins and an optional logo whose transparency
 * pulses. initEngine builds two endlessly repeating animators, registers each under its own string
 * key and plays them together in the given set, with this view receiving their updates.
 * drawContent looks the animators up by those keys and paints with their current values.
 * onSizeChanged caches the centre and logo bounds that drawContent uses.
 */
package com.utils.progress;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.afollestad.materialdialogs.R;

import java.util.concurrent.TimeUnit;

/**
 * 支持动画的ProgressView，包含控制动画的逻辑
 * 
 */
public class CircularProgressView extends ProgressView {
	/**
	 * These keys must match between the registration in initEngine and the lookups in drawContent.
	 */
	private static final String ANIMATION_LOGO = "animation_logo";
	private static final String ANIMATION_CIRCLE = "animation_circle";
	/**
	 * The circle drawable is drawn without a null check, so the circle attribute must be set; the
	 * logo may be absent.
	 */
	private final Drawable DRAWABLE_LOGO, DRAWABLE_CIRCLE;

	private int width, height, half_width, half_height;
	private int logo_left, logo_top, logo_right, logo_bottom, logoWidth,
			logoHeight;// 存TypeArray搞来的logo宽高

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircularProgressView);
		// Adding 0.5 rounds to the nearest pixel, so 24.6 becomes 25; a missing attribute gives 0.
		logoWidth = (int) (a.getDimension(
				R.styleable.CircularProgressView_logo_width, 0) + 0.5f);
		logoHeight = (int) (a.getDimension(
				R.styleable.CircularProgressView_logo_height, 0) + 0.5f);
		DRAWABLE_CIRCLE = a
				.getDrawable(R.styleable.CircularProgressView_circular_circle);
		DRAWABLE_LOGO = a
				.getDrawable(R.styleable.CircularProgressView_circular_logo);
		a.recycle();
	}

	@Override
	protected void initEngine(AnimatorSet set) {
		PropertyValueAnimator logo = new PropertyValueAnimator(ANIMATION_LOGO,
				Animatable.Property.ALPHA);
		// With REVERSE repeat the alpha fades from 1 to 0.1 and back again, so one full pulse
		// takes 2 s.
		logo.setFloatValues(1f, 0.1f);
		logo.setInterpolator(new Interpolator() {
			private final double HALF_PI = Math.PI / 2.0;

			@Override
			public float getInterpolation(float input) {
				// Sine easing: an input of 0.5 gives 0.707, so the alpha is already about 0.36 at
				// mid-fade.
				return (float) Math.sin(input * HALF_PI);
			}
		});
		logo.setRepeatCount(ValueAnimator.INFINITE);
		logo.setRepeatMode(ValueAnimator.REVERSE);
		logo.setDuration(TimeUnit.MILLISECONDS.toMillis(1000));
		logo.addUpdateListener(CircularProgressView.this);
		addPropertyValueAnimator(logo);
		PropertyValueAnimator circle = new PropertyValueAnimator(
				ANIMATION_CIRCLE, Animatable.Property.ROT);
		// A linear full turn every 1500 ms that restarts at 0 degrees each cycle.
		circle.setFloatValues(0f, 360f);
		circle.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
		circle.setRepeatCount(ValueAnimator.INFINITE);
		circle.setDuration(TimeUnit.MILLISECONDS.toMillis(1500));
		circle.addUpdateListener(CircularProgressView.this);
		addPropertyValueAnimator(circle);

		set.addListener(CircularProgressView.this);
		set.playTogether(logo, circle);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// 清除画布
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Takes the first animator registered under the key.
		PropertyValueAnimator animation = (PropertyValueAnimator) getPropertyValueAnimator(
				ANIMATION_CIRCLE).get(0);
		// The sizes come from onSizeChanged. Until that runs they are still 0, and nothing visible
		// is drawn.
		DRAWABLE_CIRCLE.setBounds(0, 0, width, height);
		canvas.save();
		// The rotation is about the view's centre; save and restore keep it off the logo.
		canvas.rotate(((Float) animation.getAnimatedValue()).floatValue(),
				half_width, half_height);
		DRAWABLE_CIRCLE.draw(canvas);
		canvas.restore();
		if (DRAWABLE_LOGO != null) {
			animation = (PropertyValueAnimator) getPropertyValueAnimator(
					ANIMATION_LOGO).get(0);
			DRAWABLE_LOGO.setBounds(logo_left, logo_top, logo_right, logo_bottom);
			// Maps the 0.1 to 1 fraction onto 0 to 255, so 0.1 becomes 26.
			DRAWABLE_LOGO.setAlpha((int) (((Float) animation.getAnimatedValue()) * (255f) + 0.5f));
			DRAWABLE_LOGO.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Geometry is cached here, on every size change.
		width = w;
		height = h;
		// Rounds half the size, so a width of 101 gives 51.
		half_width = (int) (width / 2.0f + 0.5f);
		half_height = (int) (height / 2.0f + 0.5f);
		// Centres the logo: a width of 100 and a logo width of 40 give left 30 and right 70.
		logo_left = (int) ((width - logoWidth) / 2.0f + 0.5f);
		logo_top = (int) ((height - logoHeight) / 2.0f + 0.5f);
		logo_right = (int) ((width + logoWidth) / 2.0f + 0.5f);
		logo_bottom = (int) ((height + logoHeight) / 2.0f + 0.5f);
	}

}
