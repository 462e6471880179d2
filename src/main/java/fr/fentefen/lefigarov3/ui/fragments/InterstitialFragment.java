/*
 * Shows a full-page native ad for the placement ID given to newInstance. When the host is an
 * ArticleFragmentHostActivity, back and next buttons move between articles. loadAd runs in
 * onActivityCreated, after the view exists, and hands the shared LifecycleAdHandler to AdsManager.
 * That handler is resumed in onStart, paused in onStop and destroyed in onDestroyView. When the ad
 * arrives, its PleiadsFragment is placed in native_container. An impression is recorded only while
 * the fragment is flagged visible, either on arrival or on a later setFragmentVisible(true).
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.PleiadsAdListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;

/**
 * Fragment displaying an interstitial Pleiads native ad.
 */
public class InterstitialFragment extends BaseFragment implements FragmentVisibility {

    private String mPlacementId;
    /**
     * This flag is kept under "visible". If the fragment is shown before its ad loads, the
     * callback still sees the flag and records the impression then.
     */
    private boolean mIsFragmentVisible = false;
    private PleiadsFragment mPleiadsFragment = null;
    private NativeCustomFormatAd mNativeCustomFromatAd = null;
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    public static InterstitialFragment newInstance(String placementId) {
        InterstitialFragment fragment = new InterstitialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAd();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interstitial, container, false);
        // Without an article host the buttons are hidden, because their click handlers depend on
        // that host's navigation methods.
        if (getActivity() instanceof ArticleFragmentHostActivity) {
            view.findViewById(R.id.ads_back).setOnClickListener(v -> ((ArticleFragmentHostActivity)getActivity()).moveToPreviousArticle());
            view.findViewById(R.id.ads_next).setOnClickListener(v -> ((ArticleFragmentHostActivity)getActivity()).moveToNextArticle());
        } else {
            view.findViewById(R.id.ads_back).setVisibility(View.GONE);
            view.findViewById(R.id.ads_next).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Ad handler shutdown follows the view's lifetime, matching loadAd, which receives
        // getView().
        mLifecycleAdHandler.destroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        super.onStop();
        mLifecycleAdHandler.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleAdHandler.pause();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        // "visible" defaults to false when absent, as it is in the arguments from newInstance,
        // which never set it.
        mPlacementId = arguments.getString("placement_id");
        mIsFragmentVisible = arguments.getBoolean("visible", false);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("placement_id", mPlacementId);
        outState.putBoolean("visible", mIsFragmentVisible);
    }

    @Override
    protected void restoreState(Bundle inState) {
        // Saved state uses the same keys as the arguments, so restoring simply reuses
        // populateArguments.
        populateArguments(inState);
    }

    @Override
    public void setFragmentVisible(boolean visible) {
        mIsFragmentVisible = visible;
        // Before the ad arrives there is no PleiadsFragment, so the flag is only stored and later
        // handed to PleiadsFragment.newInstance.
        if (mPleiadsFragment != null) {
            mPleiadsFragment.setFragmentVisible(visible);
        }
        if (mNativeCustomFromatAd != null && mIsFragmentVisible) {
            mNativeCustomFromatAd.recordImpression();
        }
    }

    private void loadAd() {
        // Loads into the current view for mPlacementId, with the result delivered through
        // gotPleiads below.
        AdsManager.initializeAndLoadAd(
                getActivity(),
                getView(),
                mPlacementId,
                0,
                null,
                null,
                null,
                mLifecycleAdHandler,
                new PleiadsAdListener() {
                    @Override
                    public void gotPleiads(String placementId, NativeCustomFormatAd native_custom_from_ad) {
                        mNativeCustomFromatAd = native_custom_from_ad;
                        mPleiadsFragment = PleiadsFragment.newInstance(placementId, null, mIsFragmentVisible);
                        // This runs before the isAdded check, so getView() must still be non-null
                        // when the callback fires.
                        getView().findViewById(R.id.native_container).setVisibility(View.VISIBLE);
                        // The child transaction is committed only while the fragment is attached
                        // to an activity.
                        if (getActivity() != null && isAdded()) {
                            getChildFragmentManager().beginTransaction().replace(R.id.native_container, mPleiadsFragment).commitAllowingStateLoss();
                        }
                        // Covers the case where the fragment became visible before the ad existed.
                        if (mNativeCustomFromatAd != null && mIsFragmentVisible) {
                            mNativeCustomFromatAd.recordImpression();
                        }
                    }
                },
                0
        );
    }

}
