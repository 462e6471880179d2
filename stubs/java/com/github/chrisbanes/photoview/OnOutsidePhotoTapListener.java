/* Stand-in for PhotoView (not served here): an ImageView that fits the photo and reports taps on it and beside it; no pinch zoom. */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
