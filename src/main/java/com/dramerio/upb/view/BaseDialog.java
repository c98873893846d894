/*
 * A themed Dialog that keeps its context and, after setBackKeyToDismiss(false), swallows the back
 * key so the dialog stays open.
 */
package com.dramerio.upb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * A themed dialog that keeps its context and can ignore the back key.
 */
public class BaseDialog extends Dialog {
    protected Context mContext;
    private boolean mBackKeyToDismiss = true;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public void setBackKeyToDismiss(boolean backKeyToDismiss) {
        mBackKeyToDismiss = backKeyToDismiss;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so Dialog's default dismiss never runs; other
        // keys go through as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mBackKeyToDismiss) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
