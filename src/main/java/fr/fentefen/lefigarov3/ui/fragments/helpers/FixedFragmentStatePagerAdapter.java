/*
 * Pager adapter that creates page fragments on demand inside one pending transaction per update
 * pass. Each fragment is tagged with getTag(position), and a live fragment with the same tag is
 * reused. Destroying a page stores its instance state under its tag, and a later page with that
 * tag starts from it. finishUpdate commits all pending adds and removes at once. saveState and
 * restoreState carry both maps across recreation, using the key prefixes "s" and "f".
 */
package fr.fentefen.lefigarov3.ui.fragments.helpers;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment state pager adapter that keys fragments and their saved state by getTag(position)
 * instead of by position, so pages keep their state when the list is rebuilt or reordered.
 * instantiateItem returns the existing fragment for a position without needing the container.
 */
public abstract class FixedFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Saved state of destroyed pages by tag; the value is null when the fragment was not added at
     * destroy time.
     */
    private final Map<String, Fragment.SavedState> mSavedState = new HashMap<>();
    /**
     * Live fragments by tag; an entry exists from instantiateItem until destroyItem.
     */
    private final Map<String, Fragment> mFragments = new HashMap<>();
    /**
     * Transaction shared by the calls of one update pass; it is null again once finishUpdate
     * commits it.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Page whose menu is currently visible, or null.
     */
    private Fragment mCurrentPrimaryItem;

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * Tags must differ between pages and stay the same for the same content; two positions with
     * one tag would share one fragment.
     */
    public abstract String getTag(int position);

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = getTag(position);
        Fragment fragment = mFragments.get(tag);
        // A live fragment with this tag is returned without a transaction, even if its position
        // has changed.
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState state = mSavedState.get(tag);
        if (state != null) {
            // Applied before the add below, while the fragment is not yet attached.
            fragment.setInitialSavedState(state);
        }
        // New pages start with their menu hidden; setPrimaryItem shows it for the current page.
        fragment.setMenuVisibility(false);
        mFragments.put(tag, fragment);
        // This tag is what destroyItem later reads back through fragment.getTag().
        mCurTransaction.add(container.getId(), fragment, tag);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = fragment.getTag();
        if (tag != null) {
            // Only added fragments can have their state saved; null is stored otherwise, and
            // instantiateItem treats that as no state.
            mSavedState.put(tag, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
            mFragments.remove(tag);
        }
        mCurTransaction.remove(fragment);
        // Clearing this avoids a stale reference to a removed fragment when setPrimaryItem next
        // compares.
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // commitNow runs the adds and removes synchronously, so fragment views exist before
            // the pager calls isViewFromObject. State loss is allowed if this runs after the host
            // saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, Fragment.SavedState> entry : mSavedState.entrySet()) {
            // Key is "s" plus the tag; for example, tag "news" is stored as "snews", and
            // restoreState strips the first character.
            state.putParcelable("s" + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Fragment> entry : mFragments.entrySet()) {
            // The fragment manager can only put added fragments into the bundle; others are left
            // out.
            if (entry.getValue().isAdded()) {
                mFragmentManager.putFragment(state, "f" + entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The class loader is needed to read the Fragment.SavedState parcelables from the
            // bundle.
            bundle.setClassLoader(loader);
            mSavedState.clear();
            mFragments.clear();
            for (String key : bundle.keySet()) {
                // The "s" prefix is checked first; keys with neither prefix are ignored.
                if (key.startsWith("s")) {
                    mSavedState.put(key.substring(1), bundle.getParcelable(key));
                } else if (key.startsWith("f")) {
                    // Fragments the manager does not return for a key are skipped, so their tag
                    // gets no live entry.
                    Fragment fragment = mFragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                        mFragments.put(key.substring(1), fragment);
                    }
                }
            }
        }
    }
}
