/* Stand-in for PhotoView (not served here): an ImageView that fits the photo and reports taps on it and beside it; no pinch zoom. */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are fractions (0 to 1) of the displayed photo's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
