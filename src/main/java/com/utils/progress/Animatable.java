/*
 * Defines start, stop and cancel control plus animatable property kinds.
 */
package com.utils.progress;

/**
 * 可动画化接口
 * 
 */
public interface Animatable {

	public static enum Property {
		ALPHA, TRANS_X, TRANS_Y, ROT
	}

	public void cancel();

	public void start();

	public void stop();

}
