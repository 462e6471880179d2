/*
 * Hosts a bottom tab bar whose home, search, favourites and menu tabs swap fragments in
 * R.id.container, with home kept as the back-stack root named MAIN_FRAGMENT. Sections and
 * favourites opened through the host interfaces are stacked as overlays in
 * R.id.fragment_container, above the tabs. mCurrentFragment tracks the shown tab fragment and
 * receives stats, permission results, back presses and search text. On back, an overlay is popped
 * first, any other tab returns to home, and the home tab finishes the activity.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.google.android.material.snackbar.Snackbar;
import com.roughike.bottombar.BottomBar;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.activities.helper.MainActivityInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SectionsContainerHost;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.activities.helper.SnackMessageSimplified;
import fr.fentefen.lefigarov3.ui.activities.helper.StatSenderHost;
import fr.fentefen.lefigarov3.ui.fragments.CuisineFavouritesFragment;
import fr.fentefen.lefigarov3.ui.fragments.CuisineSearchFragment;
import fr.fentefen.lefigarov3.ui.fragments.HomePageFragment;
import fr.fentefen.lefigarov3.ui.fragments.MenuFragment;
import fr.fentefen.lefigarov3.ui.fragments.SectionContainerFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.BackKeyFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.SearchSentence;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;
import fr.fentefen.lefigarov3.ui.views.MultiWindowChanged;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class MainActivity extends AppCompatActivity implements StatSenderHost, SnackMessageSimplified, MainActivityInterface, SectionsContainerHost, MultiWindowChanged {

    private static final String MAIN_FRAGMENT = "Main";

    /**
     * Fragment of the last selected tab. mMainFragment keeps the home instance so the home tab can
     * return to it without creating a new one.
     */
    private Fragment mCurrentFragment = null;
    private Fragment mMainFragment = null;

    private BottomBar mBottomBar;

    public static final int TAB_HOME = 0;
    public static final int TAB_SEARCH = 1;
    public static final int TAB_FAVOURITES = 2;

    /**
     * -1 means no tab to open. Any other value must be a TAB_* index, which onNewIntent passes to
     * setTab.
     */
    private int mShortcutTab = -1;

    private SettingsContentObserver mObserver;

    /**
     * Indexed by TAB_HOME, TAB_SEARCH and TAB_FAVOURITES, so its order must match those constants.
     * tab_menu is not listed, so setTab cannot select it.
     */
    private static final int[] MAIN_VIEWS_IDS = {R.id.tab_home, R.id.tab_search, R.id.tab_favourites};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCurrentFragment = HomePageFragment.newInstance();
        mMainFragment = mCurrentFragment;

        // Home is pushed under MAIN_FRAGMENT so that popBackStackImmediate(MAIN_FRAGMENT, 0) can
        // later remove every entry above it while keeping home itself.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mCurrentFragment)
                .addToBackStack(MAIN_FRAGMENT)
                .commitAllowingStateLoss();

        mBottomBar = findViewById(R.id.bottomBar);
        // With false, the listener is not called for the tab already selected when it is set, so
        // home is not committed a second time.
        mBottomBar.setOnTabSelectListener(tabId -> {
            Fragment newFragment = null;

            if (tabId == MAIN_VIEWS_IDS[0]) {
                mCurrentFragment = mMainFragment;
                getSupportFragmentManager().popBackStackImmediate(MAIN_FRAGMENT, 0);
                sendStat();
            } else {
                switch (tabId) {
                    case R.id.tab_menu:
                        newFragment = MenuFragment.Companion.newInstance();
                        break;
                    case R.id.tab_search:
                        newFragment = CuisineSearchFragment.newInstance();
                        break;
                    case R.id.tab_favourites:
                        newFragment = CuisineFavouritesFragment.newInstance();
                        break;
                }

                // An id that matches no case leaves newFragment null, and nothing changes. Each
                // other tab adds an unnamed entry above home, and these are all dropped when home
                // is selected.
                if (newFragment != null) {
                    mCurrentFragment = newFragment;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, newFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }
        }, false);

        // The launch intent takes the same path as later ones. mBottomBar must already be set,
        // because onNewIntent may call setTab.
        onNewIntent(getIntent());

        UtilsBase.handleAppConsentOnStart();
        UtilsBase.handleMultiWindows(this, this);
        UtilsBase.handlePushPopUp(findViewById(R.id.push_info_pop_up_background), this);

        RateMeUtils.INSTANCE.resetVisibilityInfo();

        if (UtilsBase.shouldShowNotificationPopUpOnStart(this)) {
            UtilsBase.showPushPopUp(findViewById(R.id.push_info_pop_up_background));
        }

        CommonsBase.isMainActivityInStack = true;
    }

    @Override
    protected void onDestroy() {
        CommonsBase.isMainActivityInStack = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent != null && intent.getData() != null) {
            // Reports the opened URI to the Adjust SDK.
            Adjust.getDefaultInstance().appWillOpenUrl(intent.getData());
        }
        if (mShortcutTab != -1) {
            setTab(mShortcutTab);
        }
        // Text to search, sent from an article's text selection: the search tab opens with it.
        String search = intent != null ? intent.getStringExtra("search") : null;
        if (search != null) {
            setTab(TAB_SEARCH);
            // The text is passed on a later main-thread pass, after setTab has selected the search
            // tab. If the current fragment is not a SearchSentence, the text is dropped.
            mBottomBar.post(() -> {
                if (mCurrentFragment instanceof SearchSentence) ((SearchSentence) mCurrentFragment).setSearchSentence(search);
            });
        }

        UtilsBase.handlePushStat(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 12810 is handled. Notifications are enabled only when the first result
        // is granted and the menu tab is showing.
        if (requestCode == 12810) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mCurrentFragment != null && mCurrentFragment instanceof MenuFragment) {
                    ((MenuFragment) mCurrentFragment).enabledNotification();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and released in onStop, so the two calls stay paired.
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
        UtilsBase.fetchRemoteConfig();
        sendStat();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
    }

    private void sendStat() {
        // No stat is sent while an overlay covers the tabs, because the tab fragment is not what
        // the user sees.
        if (!isOverlayed() && mCurrentFragment != null && mCurrentFragment instanceof StatsSender) {
            ((StatsSender) mCurrentFragment).sendStat();
        }
    }


    @Override
    public void onBackPressed() {
        // super pops the top back-stack entry, which is the overlay. If no overlay is left, the
        // tab fragment underneath is visible again, so its stat is sent.
        if (isOverlayed()) {
            super.onBackPressed();
            if (!isOverlayed()) {
                sendStat();
            }
        } else if (mBottomBar.getCurrentTab().getId() == MAIN_VIEWS_IDS[0]) {
            finish();
        } else {
            // A tab fragment may consume back itself, for example to close its own inner state; if
            // it does, the tab stays as it is.
            if (mCurrentFragment instanceof BackKeyFragment) {
                if (((BackKeyFragment) mCurrentFragment).backKeyHandled()) {
                    return;
                }
            }

            setTab(TAB_HOME);
            // Sends a nested fling with velocityY -10000 to the bar's behaviour, so a behaviour
            // that hides the bar on scroll brings it back after the switch to home.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.bottomBar).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior != null) {
                behavior.onNestedFling((CoordinatorLayout) findViewById(R.id.coordinator_layout), findViewById(R.id.bottomBar), null, 0, -10000, true);
            }
        }
    }

    @Override
    public void openFavourites() {
        Fragment fragment = CuisineFavouritesFragment.newInstance();

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Added with a back-stack entry, so isOverlayed becomes true and back removes it.
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }

    @Override
    public void openSection(long childId) {
        Fragment fragment = SectionContainerFragment.newInstance(childId, null, null, null);

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Same overlay rule as openFavourites: back removes the section and shows the tab again.
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }

    @Override
    public void showSnack(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), text, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();

        UtilsBase.formatSnackBar(snackBarView);

        snackbar.show();
    }

    @Override
    public boolean isOverlayed() {
        // An overlay is open exactly when fragment_container holds a fragment. R.id.container,
        // used by the tabs, is not checked.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
    }

    @Override
    public void multiWindowHasChanged() {
        // The activity is rebuilt, and onCreate starts again from the home tab.
        recreate();
    }

    public void setTab(int tabIndex) {
        // tabIndex must be 0 to 2, or the array access throws. The click runs the tab-select
        // listener, which swaps the fragment.
        mBottomBar.getTabWithId(MAIN_VIEWS_IDS[tabIndex]).callOnClick();
    }
}
