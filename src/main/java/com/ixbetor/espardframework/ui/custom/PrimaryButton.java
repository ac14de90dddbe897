package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.UtilityHelper;

/**
 * The app's button: a centered label, an icon (imageView) and a loading spinner, on the layout's
 * background or a rounded colour set with setPrimaryBackgroundColor. The children never take
 * taps, so clicks reach the button itself; a disabled button ignores them.
 *
 * Layout attributes (styleable PrimaryButton): text (or android:text) for the label, android:src
 * for the icon, android:textColor for the label and spinner colour.
 */
public class PrimaryButton extends RelativeLayout {

    /** Label colour; the spinner takes it when showLoading starts. */
    public int mTextColor = Color.WHITE;
    public ImageView imageView;

    private AMTextView label;
    private FrameLayout content;
    private ProgressBar spinner;
    private Drawable layoutBackground;

    public PrimaryButton(Context context) {
        super(context);
        setup(context, null);
    }

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public PrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        layoutBackground = getBackground();

        content = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = UtilityHelper.dpToPx(8);
        imageView.setPadding(padding, padding, padding, padding);
        content.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        label = new AMTextView(context);
        label.setFontStyle("bold");
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(label, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        LayoutParams spinnerParams = new LayoutParams(UtilityHelper.dpToPx(24), UtilityHelper.dpToPx(24));
        spinnerParams.addRule(CENTER_IN_PARENT);
        addView(spinner, spinnerParams);

        View[] children = {content, imageView, label, spinner};
        for (View child : children) {
            child.setClickable(false);
            child.setFocusable(false);
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PrimaryButton, 0, 0);
        try {
            String text = a.getString(R.styleable.PrimaryButton_text);
            if (text == null) text = a.getString(R.styleable.PrimaryButton_android_text);
            label.setText(text);
            imageView.setImageDrawable(a.getDrawable(R.styleable.PrimaryButton_android_src));
            mTextColor = a.getColor(R.styleable.PrimaryButton_android_textColor, mTextColor);
        } finally {
            a.recycle();
        }
        label.setTextColor(mTextColor);
    }

    /** Hides label and icon behind a spinner in mTextColor. */
    public void showLoading() {
        Drawable drawable = spinner.getIndeterminateDrawable();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(mTextColor, PorterDuff.Mode.SRC_IN);
            spinner.setIndeterminateDrawable(drawable);
        }
        content.setVisibility(INVISIBLE);
        spinner.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        spinner.setVisibility(GONE);
        content.setVisibility(VISIBLE);
    }

    /** A rounded (pill) background of this colour. */
    public void setPrimaryBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(UtilityHelper.dpToPx(1000));
        setBackgroundDrawable(background);
    }

    /** Back to the layout's background. */
    public void clearPrimaryBackgroundColor() {
        setBackgroundDrawable(layoutBackground);
    }

    /** An empty text leaves only the icon. */
    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        label.setTextColor(color);
    }
}
