/*
 * Shows one slideshow image in a zoomable PhotoView and passes taps to the host DiaporamaActivity.
 * The URL comes in through the "url" argument set by newInstance and is kept across save and
 * restore under the same key. The image is only loaded in onActivityCreated, once onCreateView has
 * built the view.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class DiaporamaDetailFragment extends BaseFragment {

    private String mImageUrl;
    private PhotoView mImageView;

    /**
     * Stores the URL under the "url" key, which populateArguments and restoreState both read back.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new DiaporamaDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Taps reach the activity only when it is a DiaporamaActivity; with any other host they are
     * ignored.
     */
    private void onTap() {
        if (getActivity() instanceof DiaporamaActivity) {
            ((DiaporamaActivity)getActivity()).onTap();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The requested width is the screen width in pixels, for example 1080 on a 1080-pixel-wide
        // display, so the image is fetched at full-screen width.
        UtilsBase.setImage(mImageView, UtilsBase.buildImageUrl(mImageUrl, getResources().getDisplayMetrics().widthPixels, 0, false, false), false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mImageView = new PhotoView(getActivity());
        // Taps on the photo and taps outside it both go to the same handler.
        mImageView.setOnOutsidePhotoTapListener(imageView -> onTap());
        mImageView.setOnPhotoTapListener((imageView,x,y) -> onTap());
        return mImageView;
    }

    @Override
    protected void populateArguments(Bundle bundle) {
        mImageUrl = bundle.getString("url");
    }

    @Override
    protected void restoreState(Bundle bundle) {
        mImageUrl = bundle.getString("url");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("url", mImageUrl);
    }

}
