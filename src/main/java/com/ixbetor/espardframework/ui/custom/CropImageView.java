package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * AMSmartImageView that fills its bounds with the image, cropping what does not fit (header
 * covers).
 */
public class CropImageView extends AMSmartImageView {

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
