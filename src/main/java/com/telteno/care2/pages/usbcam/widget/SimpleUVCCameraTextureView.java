/*
 * A TextureView that, once given a positive width-to-height ratio, measures itself to the largest
 * size of that ratio that fits the space the parent offers.
 */
package com.telteno.care2.pages.usbcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that keeps the width / height ratio given to setAspectRatio, shrinking one side of
 * the space it is offered (the USB camera preview; the live view extends it).
 */
public class SimpleUVCCameraTextureView extends TextureView {
    /**
     * Stays negative until set, which leaves measuring to TextureView unchanged.
     */
    private double mRequestedAspect = -1.0;

    public SimpleUVCCameraTextureView(Context context) {
        super(context);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleUVCCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(double aspectRatio) {
        if (mRequestedAspect != aspectRatio) {
            mRequestedAspect = aspectRatio;
            // Only a changed ratio triggers a new layout pass.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRequestedAspect > 0 && width > 0 && height > 0) {
            // For example, with ratio 4/3 in 1080x720, 1080 > 960, so the width becomes 960. In
            // 600x800, 600 < 1066, so the height becomes 450. The cast drops any fraction.
            if (width > height * mRequestedAspect) {
                width = (int) (height * mRequestedAspect);
            } else {
                height = (int) (width / mRequestedAspect);
            }
            // EXACTLY makes TextureView take the fitted size as it is.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
