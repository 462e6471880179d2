/* Stand-in for PanoramaImageView (not served here): the gyroscope turns a wide image sideways inside its view. */
package com.gjiazhe.panoramaimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Fills its height with the image (centre crop) and slides it sideways as the observer reports the turn. */
public class PanoramaImageView extends ImageView {
    private float progress;

    public PanoramaImageView(Context context) {
        this(context, null);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    public void setGyroscopeObserver(GyroscopeObserver observer) {
        if (observer != null) {
            observer.addView(this);
        }
    }

    void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        float maxOffset = Math.max(0, (drawable.getIntrinsicWidth() * scale - width) / 2);
        canvas.save();
        canvas.translate(progress * maxOffset, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
