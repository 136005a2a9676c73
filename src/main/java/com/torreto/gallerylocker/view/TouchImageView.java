/*
 * Zooms the image by pinch through a ScaleGestureDetector, keeping a running zoom between 1 and 4
 * and applying each step to the image matrix.
 */
package com.torreto.gallerylocker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, between the fitted size and four times it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom: at zoom 3 with a scale factor of 2, the 6 is cut to 4,
                // so the matrix is scaled by 4/3 about the fingers' focus.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed and is fitted again.
        zoom = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While zoomed in, keep the gesture from the pager.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        // Returns true so the view keeps receiving the rest of the gesture.
        return true;
    }
}
