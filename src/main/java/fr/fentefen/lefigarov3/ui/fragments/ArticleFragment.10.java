package fr.fentefen.lefigarov3.ui.fragments;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsResponse;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.views.article.RecommendationsList;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {
    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();
    private View.OnClickListener mOnRecommendationClickListener;
    private int mPosition;
    private String mId;
    private String mUrl;
    private Article mArticle;
    private boolean mIsFragmentVisible;
    private long mOriginalCategory;
    private int mArticlePositionType;
    private int mArticleFrom;
    private Map<String, String> mOnePlusXAudience;
    private Map<String, View> mSummaryClickable = new HashMap<>();
    private boolean mCanSendStat;
    private List<TaboolaItem> mTaboolaItems = null;
    private boolean mBottomStatWasSent = false;
    private boolean mRestrictionBlockStatWasSend = false;
    @Override
    public void onStart() {
        super.onStart();
        // The stat flags are reset before sendStat so that each start can send its stats again.
        mRestrictionBlockStatWasSend = false;
        mCanSendStat = true;
        setDimensionsData();
        setCreateRecipeCollectionViews();
        sendStat();
        mLifecycleAdHandler.resume();
        handleWebViewLifecycle(1);
        possiblyStartHalfSubscriptionFragment();
        possiblyStartRecipeTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleAdHandler.pause();
        handleWebViewLifecycle(2);
        // Both timers are cancelled here so no ticks run while the fragment is stopped. onStart
        // may start the recipe timer again.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mRecipeTimerHandler.removeCallbacks(mRecipeTimerRunnable);
    }

    Handler mTimerHandler = new Handler();
    /**
     * Reposts itself every second only while the view exists, so the countdown stops by itself
     * once the view is destroyed.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                setCountDown();
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };
    @Override
    protected void populateArguments(Bundle arguments) {
        mPosition = arguments.getInt("position");
        mId = arguments.getString("article_id");
        mUrl = arguments.getString("url");
        // Missing keys fall back to -1 for the category and 0 for the position type.
        mOriginalCategory = arguments.getLong("original_category", -1);
        mArticlePositionType = arguments.getInt("article_position_type", 0);
        mArticleFrom = arguments.getInt("articles_from");
    }

    Handler mRecipeTimerHandler = new Handler();

    public void putSummaryHeader(String text, View summary) {
        // Null or empty headers are ignored. A repeated header text replaces the view stored
        // earlier.
        if (!TextUtils.isEmpty(text)) {
            mSummaryClickable.put(text, summary);
        }
    }

    /**
     * Position -1 takes the base id 4000 and every other position is shifted by one so the two
     * never collide. For example, position 0 gives 4001 and position 2 gives 4003.
     */
    private int getLoaderId() {
        return mPosition == -1 ? 4000 : 4000 + mPosition + 1;
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("article_id", this.mId);
        outState.putString("url", this.mUrl);
        outState.putLong("original_category", mOriginalCategory);
        outState.putInt("article_position_type", mArticlePositionType);
        outState.putInt("position", this.mPosition);
        outState.putInt("articles_from", this.mArticleFrom);
    }

    @Override
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        if (isVisible) {
            // Becoming visible allows the bottom stat to be sent again for this showing.
            mBottomStatWasSent = false;
            startIndexing();
            loadTaboola();
            loadOnePlusXAudience();
            sendStat();
        } else {
            // Hiding re-arms the stat flags so the next time the fragment is shown it reports
            // again.
            mCanSendStat = true;
            mRestrictionBlockStatWasSend = false;
            stopIndexing();
        }
    }

    private void openPartnerLink(View v) {
        // Expects mArticle and its partner and middle-partner objects to be set.
        UtilsBase.openBrowser(getActivity(), mArticle.getPartnerNew().getMiddlePartner().getLink());
    }

    public void showRecipeTimerDialog(String instruction, int remaining) {
        if (getView() != null && getActivity() != null) {
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService("alarm");
            if (alarmManager != null) {
                // On Android S and later, without exact-alarm permission the user is sent to the
                // system settings screen instead, and the timer layout is not shown on this call.
                if (UtilsBase.hasS() && !alarmManager.canScheduleExactAlarms()) {
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    getActivity().startActivity(intent);
                } else {
                    getView().findViewById(R.id.recipe_set_timer_layout).setVisibility(View.VISIBLE);
                    mRecipeStepTimer = instruction;
                    // Splits the remaining seconds into whole hours and the leftover minutes,
                    // dropping the seconds. For example, 5430 s gives 1 h and 30 min. Hours are
                    // not wrapped, so 90000 s shows 25 h.
                    int minutes = (remaining / 60) % 60;
                    int hours = remaining / 3600;

                    ((EditText) getView().findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(hours));
                    ((EditText) getView().findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(minutes));
                }
            }
        }
    }

    public LifecycleAdHandler getNativeAdHandler() {
        return mLifecycleAdHandler;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void showSnackMessage(String text) {
        // Does nothing once the view is gone.
        if (getView() != null) {
            // Create the snackbar
            UtilsBase.showNewSnack(getActivity(), getView().findViewById(R.id.container), R.id.view_article_bottom_bar, 0, text);
        }
    }

    @Override
    public void onRecommendationsFailed(Throwable throwable) {
        // Nothing is reported when the fragment is detached from its activity.
        if (getActivity() != null) {
            // Only Exception subtypes are forwarded to the application handler. Other throwables
            // are only recorded in the stat below.
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface && throwable instanceof Exception) {
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(((Exception) throwable));
            }

            Map<String, Object> data = new HashMap<>();
            data.put("ad_provider", "Taboola");
            data.put("placement_id", "Article");
            data.put("ad_error_code", throwable.toString());

            StatsManager.handleStat(getActivity(), 6, data);
        }
    }

    @Override
    public void onRecommendationsFetched(TBRecommendationsResponse response) {
        // Only items from this placement name are kept, replacing any earlier list.
        mTaboolaItems = TaboolaUtils.getTaboolaItems(response, "Below Article App Feed Thumbnails X");
        proceedWithTaboolaRecommendationsSuccess();
    }

    @Override
    public void setOnePlusXAudience(Map<String, String> properties) {
        mOnePlusXAudience = properties;
    }

    public Map<String, String> getOnePlusXAudience() {
        return mOnePlusXAudience;
    }

    @Override
    protected void restoreState(Bundle data) {
        // saveState writes the same keys that populateArguments reads, so restoring reuses it.
        populateArguments(data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecommendationsList recommendations = view.findViewById(R.id.recommendations_list);
        recommendations.setOnRecommendationClickListener(mOnRecommendationClickListener);
    }

    private String mRecipeStepTimer = null;
    private boolean mWasRecipeIngredientsCopied = false;
    private boolean mWasRecipeIngredientsExpanded = false;

    public void setWasRecipeIngredientsCopied(boolean value) {
        mWasRecipeIngredientsCopied = value;
    }

    public void setWasRecipeIngredientsExpanded(boolean value) {
        mWasRecipeIngredientsExpanded = value;
    }

    public boolean wasRecipeIngredientsCopied() {
        return mWasRecipeIngredientsCopied;
    }

    public boolean wasRecipeIngredientsExpanded() {
        return mWasRecipeIngredientsExpanded;
    }
}
