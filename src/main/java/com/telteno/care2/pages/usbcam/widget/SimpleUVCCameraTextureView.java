package com.telteno.care2.pages.usbcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView for the USB camera preview that keeps the width / height ratio given to
 * setAspectRatio, shrinking one side of the space it is offered.
 */
public class SimpleUVCCameraTextureView extends TextureView {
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
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRequestedAspect > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            final int horizPadding = getPaddingLeft() + getPaddingRight();
            final int vertPadding = getPaddingTop() + getPaddingBottom();
            width -= horizPadding;
            height -= vertPadding;
            if (width > 0 && height > 0) {
                final double aspectDiff = mRequestedAspect / ((double) width / height) - 1.0;
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        height = (int) (width / mRequestedAspect);
                    } else {
                        width = (int) (height * mRequestedAspect);
                    }
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horizPadding, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + vertPadding, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
