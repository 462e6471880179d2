package fr.fentefen.lefigarov3.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Crops its image to fill the view, like centerCrop, but keeps the focus point (x and y relative to
 * the image size, 0 to 1) as close to the centre as the image edges allow.
 */
public class FocusPointImageView extends AppCompatImageView {

    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;

    public FocusPointImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public FocusPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public FocusPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setFocusPoint(float x, float y) {
        mFocusX = x;
        mFocusY = y;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
        float dx = clamp(viewWidth / 2f - mFocusX * imageWidth * scale, viewWidth - imageWidth * scale);
        float dy = clamp(viewHeight / 2f - mFocusY * imageHeight * scale, viewHeight - imageHeight * scale);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the offset between min (the image's far edge on the view's edge) and 0, so no empty
     * band shows.
     */
    private static float clamp(float value, float min) {
        return Math.max(min, Math.min(0f, value));
    }
}
