package com.utils.progress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.R;

import java.lang.ref.WeakReference;

/**
 * Tracks at most one loading dialog through static fields. Each show first hides the dialog
 * tracked before it.
 */
public class LoadingProgressUtil {

	/**
	 * 最长超时时间（毫秒）
	 */
	public static final long MAX_TIME_OUT = 30000;

	/**
	 * Only one tag is kept: a later tagged show overwrites it, and an untagged show leaves the old
	 * tag in place.
	 */
	private static String mTAG;
	/**
	 * Weak, so the showing context can still be collected. Hide calls compare against it so that
	 * only the owner dismisses.
	 */
	private static WeakReference<Context> mCurrentContext;
	private static Handler mDispatcher;
	private static MaterialDialog mCurrentDialog;
	private static Runnable mRunnableCache;
	private static OnDismissListener dismissListener;

	private LoadingProgressUtil() {
	}

	private static void initDispatcher() {
		if (mDispatcher == null) {
			// Bound to the main looper, so timeout callbacks always run on the UI thread.
			mDispatcher = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>The {@link MaterialDialog} is set cancelable but not
	 * cancelable when touch outside.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 */
	public static void showProgress(Context context) {
		if (context != null) {
			try {
				// Any exception while showing is swallowed, and nothing is reported to the caller.
				showProgress(context, true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * <li>同{@link #showProgress(Context)}
	 * <li>将该进度设为关联某个{@link String}标签
	 * 可用于{@link #hideProgressWithoutAnim(Context, String)}来关闭
	 * 
	 * @param context
	 * @param tag
	 */
	public static void showProgress(Context context, String tag) {
		// The tag is stored before showing. Showing never clears it; only the tagged hide does.
		mTAG = tag;
		showProgress(context);
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param cancelable
	 *            determine whether the dialog is cancelable
	 */
	public static void showProgress(Context context, boolean cancelable) {
		if (context != null) {
			try {
				showCircularProgressInternal(context, cancelable, false,
						MAX_TIME_OUT, new TimeoutCallback() {

							@Override
							public void onTimeout(MaterialDialog dialog) {
								if (dialog != null) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>Unlocked progress after max time out
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 */
	public static void showProgressUnlockedDelay(Context context) {
		if (context != null) {
			try {
				showProgressUnlockedDelay(context, MAX_TIME_OUT);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>Unlocked progress after timeout
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param timeout
	 *            max wait time (millis)
	 */
	public static void showProgressUnlockedDelay(Context context, long timeout) {
		LoadingProgressUtil.showProgress(context, timeout,
				new TimeoutCallback() {

					@Override
					public void onTimeout(MaterialDialog dialog) {
						try {
							// After the timeout the dialog stays open but can now be closed by
							// back press or an outside touch.
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>The {@link MaterialDialog} is set not cancelable and not
	 * cancelable when touch outside.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param callback
	 *            callback that would be called after timeout
	 */
	public static void showProgress(Context context, TimeoutCallback callback) {
		showProgress(context, MAX_TIME_OUT, callback);
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>The {@link MaterialDialog} is set not cancelable and not
	 * cancelable when touch outside.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param timeout
	 *            max wait time (millis)
	 * @param callback
	 *            callback that would be called after timeout
	 */
	public static void showProgress(Context context, long timeout,
			TimeoutCallback callback) {
		// Passing true here is what makes the timeout callback actually get scheduled.
		showProgress(context, true, timeout, callback);
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>The {@link MaterialDialog} is set not cancelable and not
	 * cancelable when touch outside.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param forceCancelOnFocusChanged
	 *            whether the callback should be called after timeout
	 * @param timeout
	 *            max wait time (millis)
	 * @param callback
	 *            callback that would be called after timeout
	 */
	public static void showProgress(Context context,
			boolean forceCancelOnFocusChanged, long timeout,
			TimeoutCallback callback) {
		// Not cancelable, so only a hide call or the timeout callback can end the dialog.
		showProgress(context, false, forceCancelOnFocusChanged, timeout,
				callback);
	}

	/**
	 * <li>Show a {@link MaterialDialog} with Material Design progress.
	 * <li>Show a progress only
	 * 
	 * @param context
	 *            this context
	 * @param cancelable
	 *            determine whether the dialog is cancelable
	 * @param forceCancelOnFocusChanged
	 *            whether the callback should be called after timeout
	 * @param timeout
	 *            max wait time (millis)
	 * @param callback
	 *            callback that would be called after timeout
	 */
	public static void showProgress(Context context, boolean cancelable,
			boolean forceCancelOnFocusChanged, long timeout,
			TimeoutCallback callback) {
		// A zero or negative timeout, or a null callback, shows nothing at all.
		if (timeout > 0 && callback != null) {
			showCircularProgressInternal(context, cancelable,
					forceCancelOnFocusChanged, timeout, callback);
		}
	}

	/**
	 * 是否正在显示Dialog
	 */
	public static boolean isProgressShowing() {
		if (mCurrentDialog == null) {
			return false;
		}

		return mCurrentDialog.isShowing();
	}

	/**
	 * Hide a {@link MaterialDialog} with Material Design progress
	 * <li>This should be cooperate with
	 * {@link #showProgress(Context) ShowProgress};
	 * 
	 * @param context
	 *            this context
	 */
	public static void hideProgress(Context context) {
		// Only the context that showed the dialog can hide it. A different context, or one already
		// collected, does nothing.
		if (mCurrentDialog != null && context != null
				&& context.equals(mCurrentContext.get())) {
			// Clearing the reference makes later hides with this context no-ops until the next
			// show.
			mCurrentContext.clear();
			hideProgress();
		}
	}

	/**
	 * 将该Progress取消
	 * 
	 * @param context
	 *            this context
	 */
	public static void hideProgressWithoutAnim(Context context) {
		if (mCurrentDialog != null && context != null
				&& context.equals(mCurrentContext.get())) {
			hideProgressWithoutAnim();
		}
	}

	/**
	 * 将和某{@link String}标签关联的Progress取消
	 * 
	 * @param context
	 * @param tag
	 */
	public static void hideProgressWithoutAnim(Context context, String tag) {
		// Matches by tag only, and context is just null-checked. tag must be non-null, or equals
		// throws.
		if (mCurrentDialog != null && context != null && tag.equals(mTAG)) {
			mTAG = null;
			hideProgressWithoutAnim();
		}
	}

	/**
	 * 取消窗口，并在窗口消失时调用回调
	 * 
	 * @param onDismissListener
	 */
	public static void hideProgressWithoutAnim(Context context,
			final OnDismissListener onDismissListener) {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			// Kept in a static field so the wrapper can run it once and then drop it.
			dismissListener = onDismissListener;

			if (onDismissListener != null) {
				mCurrentDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (dismissListener != null) {
									dismissListener.onDismiss(dialog);
									dismissListener = null;
								}
							}
						});
			}

			// This still goes through the owner check, so a non-owning context attaches the
			// listener but dismisses nothing.
			hideProgress(context);
		}
	}

	private static void hideProgress() {
		try {
			if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
				initDispatcher();
				// The pending timeout is removed together with the dismissal so that it does not
				// fire later.
				mCurrentDialog
						.dismissAnim(R.anim.md_dialog_loading_progress_fade_out);
				if (mRunnableCache != null) {
					mDispatcher.removeCallbacks(mRunnableCache);
					mRunnableCache = null;
				}

				// Cleared only when the dialog was showing; a dialog that is not showing stays
				// referenced.
				mCurrentDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private static void hideProgressWithoutAnim() {
		try {
			if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
				initDispatcher();
				mCurrentDialog.dismiss();
				if (mRunnableCache != null) {
					mDispatcher.removeCallbacks(mRunnableCache);
					mRunnableCache = null;
				}

				mCurrentDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showCircularProgressInternal(Context context,
			boolean cancelable, boolean forceCancelOnFocusChanged,
			long timeout, TimeoutCallback callback) {
		try {
			initDispatcher();

			// Hides the dialog shown earlier, from whichever context, with its pending timeout.
			hideProgress();
			mCurrentContext = new WeakReference<Context>(context);
			mCurrentDialog = new MaterialDialog.Builder(context)
					// 是否强行显示背景透明
					.forceBackgroundTransparent(true)
					// 是否强行包裹内容，包裹内容&显示度随内容变化
					.forceWrapContent(true)
					// 是否强行自定义窗口动画
					.forceCustomizedAnimation(true)
					// 是否强行无背景遮罩
					.forceDimDisabled(true)
					// 是否根据内容设置窗口大小，配合forceWrapContent使用
					.setWindowWidth(50).setWindowHeight(50)
					// 窗口动画
					.windowAnimation(R.style.dialogWindowAnim)
					.cancelable(cancelable)
					// 自定义内容
					.customView(R.layout.md_dialog_loading_progress, false)
					.backgroundColor(
							context.getResources().getColor(
									android.R.color.transparent))
					.widgetColor(
							context.getResources().getColor(
									android.R.color.transparent)).show();
			// Set after show(). cancelable() governs the back press, and this line blocks outside
			// touches.
			mCurrentDialog.setCanceledOnTouchOutside(false);

			if (forceCancelOnFocusChanged) {
				// Cached so that the hide calls can remove it before it fires.
				mRunnableCache = new Runnable() {

					@Override
					public void run() {
						// Reads mCurrentDialog when the timeout fires, not the dialog built above.
						if (callback != null && mCurrentDialog != null) {
							callback.onTimeout(mCurrentDialog);
						}
					}
				};
				// The timeout is in milliseconds and is measured from when the dialog was shown.
				mDispatcher.postDelayed(mRunnableCache, timeout);
			}
		} catch (Exception e) {
		}
	}

	private static void showCircularProgressOnDismiss(Context context,
			DialogInterface.OnDismissListener onDismissListener) {
		mCurrentContext = new WeakReference<Context>(context);
		try {
			initDispatcher();

			hideProgress(context);
			mCurrentDialog = new MaterialDialog.Builder(context)
					// 是否强行显示背景透明
					.forceBackgroundTransparent(true)
					// 是否强行包裹内容，包裹内容&显示度随内容变化
					.forceWrapContent(true)
					// 是否强行自定义窗口动画
					.forceCustomizedAnimation(true)
					// 是否强行无背景遮罩
					.forceDimDisabled(true)
					// 是否根据内容设置窗口大小，配合forceWrapContent使用
					.setWindowWidth(50).setWindowHeight(50)
					// 窗口动画
					.windowAnimation(R.style.dialogWindowAnim)
					.cancelable(true)
					// 自定义内容
					.customView(R.layout.md_dialog_loading_progress, false)
					.backgroundColor(
							context.getResources().getColor(
									android.R.color.transparent))
					.widgetColor(
							context.getResources().getColor(
									android.R.color.transparent)).show();

			if (onDismissListener != null) {
				mCurrentDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								onDismissListener.onDismiss(dialog);
								if (dismissListener != null) {
									dismissListener.onDismiss(dialog);
									dismissListener = null;
								}
							}
						});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 超时回调
	 */
	public interface TimeoutCallback {

		/**
		 * 当超时后，调用此方法
		 * 
		 * @param dialog
		 *            当前的dialog
		 */
		void onTimeout(MaterialDialog dialog);

	}

	/**
	 * dismiss的监听器
	 */
	public interface OnDismissListener {
		public void onDismiss(DialogInterface dialog);
	}

}
