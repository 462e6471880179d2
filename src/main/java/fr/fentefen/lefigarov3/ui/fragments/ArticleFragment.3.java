package fr.fentefen.lefigarov3.ui.fragments;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import com.taboola.android.api.TBPlacementRequest;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TBRecommendationsRequest;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLinkPosition;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.model.graphql.helper.CrossLinkResourceResponse;
import fr.fentefen.lefigarov3.data.model.helper.FlashOfferSubscriptionItem;
import fr.fentefen.lefigarov3.data.stats.OnePlusXStats;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {

    Handler mTimerHandler = new Handler();
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the view is gone, the runnable stops rescheduling itself, which ends the chain.
            if (getView() == null)
                return;
            setCountDown();
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    private Article mArticle;

    private boolean mIsFragmentVisible;
    private Map<String, String> mOnePlusXAudience;
    private NestedScrollView mScrollView;
    private Map<String, View> mSummaryClickable = new HashMap<>();

    private boolean mTaboolaWasCalled = false;
    private List<CrossLink> mCrossLinks = new ArrayList<>();
    private List<CrossLink> mBottomCrossLinks = new ArrayList<>();
    private int mTaboolaImageWidth;

    /**
     * This scrolls to the summary target registered under key. It does nothing unless the key maps
     * to a view, the scroll view exists and an activity is attached.
     */
    private void _lambda$proceedWithSummary$14(String key, View clickedView) {
        if (mSummaryClickable.get(key) != null && mScrollView != null && getActivity() != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 90018, extras);

            View target = mSummaryClickable.get(key);
            int[] coord = new int[2];
            target.getLocationOnScreen(coord);
            // coord[1] is the target's top edge on screen, and subtracting half the leftover
            // screen height centers the target. For example, a 2000 px screen, a 200 px target and
            // a top at 1500 give a scroll of 1500 - 900 = 600, leaving the target at 900..1100.
            mScrollView.smoothScrollBy(0, coord[1] - (UtilsBase.getScreenHeight(getActivity()) - target.getHeight()) / 2);
        }
    }

    private void _lambda$proceedWithThm$7(View v) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article_title", mArticle.getShareTitle());
            extras.put("graphql_id", mArticle.getId());
            extras.put("value", mArticle.getTopicName());
            StatsManager.handleStat(getActivity(), 90016, extras);
            // A fresh map is used so the stat extras are not passed to the opened activity.
            extras = new HashMap<>();
            extras.put("url", mArticle.getTopicUrl());
            ((LeFenbelixApplicationInterface) getActivity().getApplicationContext()).openActivity(getActivity(), 17, extras);
        }
    }

    private void _lambda$processArticleType$15(View v) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("article", mArticle);
        extras.put("local_id", mArticle.getMainMedia().getId());
        // The play length is only reported for a positive duration.
        if (mArticle.getMainMedia().getDuration() > 0) {
            extras.put("video_play_length", UtilsBase.getDurationString(mArticle.getMainMedia().getDuration()));
        }
        StatsManager.handleStat(getActivity(), 4004, extras);
        // For any other media type the stat is still sent but nothing is opened.
        switch (mArticle.getMainMedia().getType()) {
            case VIDEO_FENBELIX: // VIDEO FENBELIX
                MediaActivityHelper.openVideoFenbelixActivity(getActivity(), mArticle.getMainMedia().getId(), false);
                break;
            case BRIGHTCOVE: // BRIGHTCOVE
                MediaActivityHelper.openBrightcoveActivity(getActivity(), mArticle.getMainMedia().getId(), mArticle.getMainMedia().getAccountId(), MediaUtils.getPolicyKeyByMediaOrAccountId(getActivity(), mArticle.getMainMedia()), false);
                break;
            case YOUTUBE: // YOUTUBE
                MediaActivityHelper.openYouTubeActivity(getActivity(), mArticle.getMainMedia().getId());
                break;
            case DAILYMOTION: // DAILYMOTION
                MediaActivityHelper.openDailymotionActivity(getActivity(), mArticle.getMainMedia().getId());
                break;
            default:
                break;
        }
    }

    private void _lambda$processRestrictionBlock$8(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    private void _lambda$processRestrictionBlock$11(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            // A churn offer takes precedence over the special subscription offer. With neither, no
            // churn_offer key is sent.
            if (UtilsBase.getChurnOffer() != null) {
                extras.put("churn_offer", UtilsBase.getChurnOffer());
            } else {
                FlashOfferSubscriptionItem specialOffer = CommonsBase.sSpecialSubscriptionOffer;
                if (specialOffer != null) {
                    extras.put("churn_offer", specialOffer.getPromoId());
                }
            }
            StatsManager.handleStat(getActivity(), 14007, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                // A fresh map is used so the stat extras are not passed to the opened activity.
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    private void _lambda$processRestrictionBlock$10(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    private void _lambda$processRestrictionBlock$13(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 14002, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    private void _lambda$processRestrictionBlock$12(View v) {
        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("location", "article");
            StatsManager.handleStat(getActivity(), 43, extras);
            BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 5);
        }
    }

    private void _lambda$processRestrictionBlock$9(View v) {
        if (getActivity() instanceof ArticleFragmentHostActivity && mArticle != null) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 14002, extras);
            if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                extras = new HashMap<>();
                extras.put("location", 1);
                extras.put("article_title", mArticle.getTitle());
                extras.put("url", mArticle.getUrl());
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).openActivity(getActivity(), 15, extras);
            }
        }
    }

    /**
     * The chosen category is handed to handleRead with the "tabbar" source before the chooser is
     * hidden.
     */
    private void _lambda$showRecipeSaveToCategory$17(SavedCategory category, View fragmentRootView) {
        handleRead("tabbar", category.getId());
        hideRecipeSaveToCategory();
    }

    private void loadOnePlusXAudience() {
        // The fetch is skipped once an audience is already held.
        if (mOnePlusXAudience == null) {
            OnePlusXStats.INSTANCE.fetchAudience(mArticle.getUrl(), this);
        }
    }

    private void loadTaboola() {
        // The widget needs an article with at least one part, or a RECIPE or POLL article. The
        // fragment must also be visible with a view, the network up, Taboola enabled in the
        // configuration, the article allowing sponsored content, ad consent given and ads enabled.
        if (mArticle != null && mIsFragmentVisible && (
                (mArticle.getParts() != null && mArticle.getParts().size() > 0)
                        || mArticle.getType() == ArticleType.RECIPE
                        || mArticle.getType() == ArticleType.POLL
        ) && getView() != null && UtilsBase.isNetworkAvailable(getActivity()) && CommonsBase.sConfiguration.isTaboolaEnable() && mArticle.canShowSponsoredWidget() && AdsUtils.canShowAdsBasedOnConsent() && CommonsBase.ADS_ENABLED) {
            // The flag is set before the request is sent, so later calls never issue a second
            // fetch. They re-render the stored result instead.
            if (!mTaboolaWasCalled) {
                mTaboolaWasCalled = true;
                TBPlacementRequest placementRequest = new TBPlacementRequest("Below Article App Feed Thumbnails X", TaboolaUtils.getDetailItemsRequested());
                // The thumbnail height is the width divided by 1.7, truncated, so a width of 340
                // gives 200.
                placementRequest = placementRequest.setThumbnailSize(mTaboolaImageWidth, (int) (mTaboolaImageWidth / 1.7F)).setTargetType("mix");
                TBRecommendationsRequest request = new TBRecommendationsRequest(mArticle.getUrl(), "text");
                request.addPlacementRequest(placementRequest);
                TaboolaApi.getInstance().fetchRecommendations(request, this);
                getView().findViewById(R.id.taboola_logo).setOnClickListener(this);
            } else {
                proceedWithTaboolaRecommendationsSuccess();
            }
        }
    }

    /**
     * The arguments are stored in the fragment's Bundle under fixed keys, so they survive fragment
     * re-creation.
     */
    public static ArticleFragment newInstance(String articleId, String webUrl, int articlePosition, int dispatchType, long rootCategoryId, int articlePositionType) {
        ArticleFragment f = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        args.putString("url", webUrl);
        args.putInt("position", articlePosition);
        args.putInt("articles_from", dispatchType);
        args.putLong("original_category", rootCategoryId);
        args.putInt("article_position_type", articlePositionType);
        f.setArguments(args);
        return f;
    }

    private void openTopic() {
        // It returns quietly without a view, without an article, or when the application does not
        // implement LeFenbelixApplicationInterface.
        if (getView() == null || mArticle == null || !(getActivity().getApplication() instanceof LeFenbelixApplicationInterface)) {
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("category_id", 74096L);
        extras.put("url", mArticle.getUrl());
        extras.put("type_ranking", "NEWS");
        extras.put("label", mArticle.getTitle());
        ((LeFenbelixApplicationInterface) getContext().getApplicationContext()).openActivity(getContext(), 9, extras);
    }

    Handler mRecipeTimerHandler = new Handler();
    private RecipeTimer mRecipeTimer = null;

    /**
     * Sets up a dialog asking the user if they want to increase the timer value for `mRecipeTimer`, as
     * long as it finished less than five minutes ago. If `mRecipeTimer` is null, does nothing.
     *
     */
    private void possiblyAllowForUserToIncreaseTimer() {
        // A remaining time of zero or less covers both a finished timer and one that was never
        // running.
        if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() <= 0) {
            // see if it actually ended, and not that the timer isn't running at all because the user just opened the article
            if (System.currentTimeMillis() - mRecipeTimer.getEndTime() < TimeUnit.MINUTES.toMillis(5)) {
                // show a dialog asking the user to increase the time, and setting the timer up to do so if they do
                String currentStep = mRecipeTimer.getStep();
                int timeSetInMinutes = mRecipeTimer.getTimeSet();

                // The positive button carries the cancel text and only dismisses the dialog. The
                // negative button carries the ok text and is the one that runs the increase.
                new AlertDialog.Builder(getActivity(), R.style.DefaultDialogTheme)
                        .setTitle(R.string.recipe_preparation_timer_increase_header)
                        .setMessage(R.string.recipe_preparation_timer_increase_text)
                        .setPositiveButton(R.string.recipe_preparation_timer_increase_cancel, null)
                        .setNegativeButton(R.string.recipe_preparation_timer_increase_ok, (dialog, which) -> _lambda$possiblyAllowForUserToIncreaseTimer$1(currentStep, timeSetInMinutes, dialog, which))
                        .show();
            }

            // clear out any timer that has already finished
            mRecipeTimer = null;
            // The in-memory timer is always dropped here, but the stored one is only erased while
            // an activity is attached.
            if (getActivity() != null) {
                getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE).edit().putString("com.lefigaro.recipe.settings.recipe_timer", null).apply();
            }
        }
    }

    private void possiblyStartHalfSubscriptionFragment() {
        // Pending ticks are cancelled first so repeated calls never run two chains at once, which
        // would tick twice per second.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mArticle != null &&
                mArticle.isPremium() &&
                UtilsBase.isHalfSubscriptionOfferEnable()) {
            // Only premium articles with the half subscription offer enabled start the one-second
            // countdown.
            mTimerHandler.postDelayed(mTimerRunnable, 1000);
        }
    }

    private void possiblyStartRecipeTimer() {
        // Pending ticks are cancelled first so a restart never stacks a second one-second chain.
        mRecipeTimerHandler.removeCallbacks(mRecipeTimerRunnable);

        if (mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
            setRecipeCounter();
            mRecipeTimerHandler.postDelayed(mRecipeTimerRunnable, 1000);
        }
    }

    private void proceedWithComments() {
        if (getView() == null || mArticle == null) {
            return;
        }
        // Both comment controls are always switched together, so they are shown or hidden as a
        // pair.
        if (!mArticle.isCommentAllowed()) {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.GONE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.article_new_comment).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.article_comment_button).setVisibility(View.VISIBLE);
        }
    }

    private void proceedWithCrossLinkCall() {
        if (mArticle == null ||
                getActivity() == null ||
                getActivity().isDestroyed() ||
                getView() == null ||
                getView().findViewById(R.id.article_cross_link_placeholder) == null ||
                !ArticleCommons.IS_CROSS_LINK_ENABLED) {
            return;
        }
        // The request is only made while both lists are empty. Otherwise the links kept from an
        // earlier response are redrawn.
        if (mCrossLinks.size() <= 0 && mBottomCrossLinks.size() <= 0) {
            Call<CrossLinkResourceResponse> call =
                    GraphQLRestClient.getRestGraphQL().getCrossLink(String.format(
                            "{\n" +
                                    "\"url\": \"%s\"" +
                                    "}", mArticle.getUrl()));
            call.enqueue(new Callback<CrossLinkResourceResponse>() {
                @Override
                public void onResponse(Call<CrossLinkResourceResponse> call, Response<CrossLinkResourceResponse> response) {
                    // A response without a body is ignored, so the lists keep whatever they held.
                    if (response.body() != null) {
                        List<CrossLink> crossLinks = response.body().getCrossLinks();
                        // An empty link list leaves the previous lists in place and draws nothing.
                        if (crossLinks.size() > 0) {
                            // Both lists are cleared before refilling so a repeated response does
                            // not duplicate entries.
                            mCrossLinks.clear();
                            mBottomCrossLinks.clear();
                            for (CrossLink crossLink : crossLinks) {
                                // Links with any position other than these two are dropped.
                                if (crossLink.getPosition() == CrossLinkPosition.AFTER_FIRST_PARAGRAPH) {
                                    mCrossLinks.add(crossLink);
                                } else if (crossLink.getPosition() == CrossLinkPosition.END_OF_RECOMMENDED_CONTENT) {
                                    mBottomCrossLinks.add(crossLink);
                                }
                            }
                            proceedWithCrossLinkView();
                            addBottomCrossLinks();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CrossLinkResourceResponse> call, Throwable t) {
                    // On failure the lists stay empty, so the next call sends the request again.
                    Log.d("", "");
                }
            });
        } else {
            proceedWithCrossLinkView();
            addBottomCrossLinks();
        }
    }

}
