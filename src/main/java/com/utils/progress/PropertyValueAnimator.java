package com.utils.progress;

import android.animation.ValueAnimator;

/**
 * A ValueAnimator with a name and the property it drives.
 */
public class PropertyValueAnimator extends ValueAnimator {
	private final String mName;
	private final Animatable.Property mProperty;

	public PropertyValueAnimator(String name, Animatable.Property property) {
		mName = name;
		mProperty = property;
	}

	public String getName() {
		return mName;
	}

	public Animatable.Property getProperty() {
		return mProperty;
	}
}
