/*
 * Stand-in for the maker's own variant of material-dialogs, which no registry serves: a plain
 * Android Dialog with a title, a content text or a custom view, and two buttons, carrying only
 * the builder members that the app calls. Its resources are in stubs/res.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private final Builder mBuilder;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(buildView());
        Window window = getWindow();
        if (builder.backgroundTransparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (builder.dimDisabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (builder.customizedAnimation && builder.windowAnimation != 0) {
            window.setWindowAnimations(builder.windowAnimation);
        }
        if (builder.wrapContent) {
            float density = builder.context.getResources().getDisplayMetrics().density;
            window.setLayout((int) (builder.windowWidth * density), (int) (builder.windowHeight * density));
        }
    }

    private View buildView() {
        Context context = mBuilder.context;
        if (mBuilder.customView != 0) {
            // When a custom layout is set, this stub shows only that layout and drops the title,
            // content text and buttons, unlike material-dialogs, which keeps the title and action
            // buttons around the custom view.
            return LayoutInflater.from(context).inflate(mBuilder.customView, null);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mBuilder.backgroundColor);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad / 2);
        if (mBuilder.title != null) {
            root.addView(text(mBuilder.title, mBuilder.titleColor, 18));
        }
        if (mBuilder.content != null) {
            root.addView(text(mBuilder.content, mBuilder.contentColor, 15));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (mBuilder.negativeText != null) {
            buttons.addView(button(mBuilder.negativeText, mBuilder.negativeColor, false));
        }
        if (mBuilder.positiveText != null) {
            buttons.addView(button(mBuilder.positiveText, mBuilder.positiveColor, true));
        }
        root.addView(buttons);
        return root;
    }

    private TextView text(CharSequence value, int color, int size) {
        TextView view = new TextView(mBuilder.context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(size);
        return view;
    }

    private Button button(CharSequence value, int color, final boolean positive) {
        Button button = new Button(mBuilder.context);
        button.setText(value);
        button.setTextColor(color);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button click here only runs the callback and never closes the dialog, unlike
                // material-dialogs, whose buttons dismiss the dialog by default (autoDismiss).
                ButtonCallback callback = mBuilder.callback;
                if (callback != null) {
                    if (positive) {
                        callback.onPositive(MaterialDialog.this);
                    } else {
                        callback.onNegative(MaterialDialog.this);
                    }
                    callback.onAny(MaterialDialog.this);
                }
            }
        });
        return button;
    }

    /**
     * Plays the animation on the dialog's content, then dismisses it.
     */
    public void dismissAnim(int animRes) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);
        View content = getWindow().findViewById(android.R.id.content);
        content.startAnimation(animation);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, animation.getDuration());
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onAny(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.DKGRAY;
        private int positiveColor = Color.BLACK;
        private int negativeColor = Color.BLACK;
        private int backgroundColor = Color.WHITE;
        private boolean cancelable = true;
        private ButtonCallback callback;
        private boolean backgroundTransparent;
        private boolean wrapContent;
        private boolean customizedAnimation;
        private boolean dimDisabled;
        private int windowWidth;
        private int windowHeight;
        private int windowAnimation;
        private int customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * The colour of the dialog's own widgets; the custom views here draw their own.
         */
        public Builder widgetColor(int color) {
            // This stub ignores the colour and changes nothing, unlike material-dialogs, which
            // tints the dialog's widgets with it.
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder forceBackgroundTransparent(boolean value) {
            this.backgroundTransparent = value;
            return this;
        }

        public Builder forceWrapContent(boolean value) {
            this.wrapContent = value;
            return this;
        }

        public Builder forceCustomizedAnimation(boolean value) {
            this.customizedAnimation = value;
            return this;
        }

        public Builder forceDimDisabled(boolean value) {
            this.dimDisabled = value;
            return this;
        }

        /** Width in dp, used with forceWrapContent. */
        public Builder setWindowWidth(int width) {
            this.windowWidth = width;
            return this;
        }

        /** Height in dp, used with forceWrapContent. */
        public Builder setWindowHeight(int height) {
            this.windowHeight = height;
            return this;
        }

        public Builder windowAnimation(int styleRes) {
            this.windowAnimation = styleRes;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // This stub ignores wrapInScrollView, unlike material-dialogs, which puts the custom
            // view inside a ScrollView when it is true.
            this.customView = layoutRes;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
