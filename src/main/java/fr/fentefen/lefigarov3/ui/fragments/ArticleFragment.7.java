package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategoriesComparator;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {
    private RecipeTimer mRecipeTimer = null;

    private boolean mCanSendStat;
    private boolean mIsFragmentVisible;

    private String mId;
    private String mUrl;
    private Article mArticle;
    private int mTaboolaImageWidth;
    private long mOriginalCategory;

    /**
     * Sends the article stat at most once per time mCanSendStat is set. It needs the fragment
     * visible and an article with a created timestamp above zero. The flag is cleared before
     * sending so a second call cannot report twice.
     */
    private void sendStat() {
        if (mIsFragmentVisible && mCanSendStat && mArticle != null && mArticle.getCreatedTimestamp() > 0) {
            mCanSendStat = false;
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            StatsManager.handleStat(getActivity(), 9003, data);
        }
    }

    private void setCountDown() {

        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.restriction_block_half_price_count_down)).setText(UtilsBase.getTimeRemainingOfSpecialOffer());
        }
    }

    private void setCreateRecipeCollectionViews() {

        if (getView() != null) {
            // Both create views are enabled only when the collection name is not empty.
            boolean isCLickEnabled = !TextUtils.isEmpty(((EditText)getView().findViewById(R.id.create_collection_edit_text)).getText().toString());

            getView().findViewById(R.id.create_collection_background).setEnabled(isCLickEnabled);
            getView().findViewById(R.id.create_collection_clickable).setEnabled(isCLickEnabled);
        }
    }

    private String authorLocationToProceed, chiefLocationToProceed;
    private Tag singleTagToProceed;
    private View singleTagViewToProceed;

    /**
     * Returns false without an activity, or while a stored timer still has time left. An expired
     * timer is removed from the preferences. An empty or unparsable value leaves the timer free to
     * be set.
     */
    public boolean checkIfCanSetRecipeTimer() {
        if (getActivity() != null) {

            SharedPreferences prefs = getActivity().getSharedPreferences("com.lefigaro.recipe.settings", 0);
            String timerJson = prefs.getString("com.lefigaro.recipe.settings.recipe_timer", "");
            if (!TextUtils.isEmpty(timerJson)) {

                try {
                    RecipeTimer recipeTimer = CommonsLowerBase.sGson.fromJson(timerJson, RecipeTimer.class);

                    if (recipeTimer != null) {
                        if (recipeTimer.getRemainingTime() > 0) {
                            return false;
                        } else {
                            prefs.edit().putString("com.lefigaro.recipe.settings.recipe_timer", null).apply();
                        }
                    }
                } catch (Exception e) {

                }
            }
            return true;
        }
        return false;
    }

    public void handleReportMistakeClick(String reportText) {
        if (mArticle != null) {
            // Without a user, the login screen is opened instead of the report screen. Nothing
            // happens when no article is loaded.
            if (CommonsBase.sUser == null) {
                BaseActivityHelper.openLoginWebViewActivity(getActivity(), 0, 7);
            } else if (getActivity() != null && getActivity() instanceof ArticleFragmentHostActivity) {
                ((ArticleFragmentHostActivity) getActivity()).openReportMistake(mArticle, reportText);
            }
        }
    }

    /**
     * The formula solves n items of width w with n-1 gaps of padding p for the available width W:
     * w = (W + p) / n - p. For example, screen 1080, margin 32, padding 16, 2 per row: (1080 - 64
     * + 16) / 2 - 16 = 500, then halved to 250.
     */
    private void setDimensionsData() {
        float availableWidth = UtilsBase.getScreenWidth(getActivity()) - 2 * getResources().getDimensionPixelSize(R.dimen.activity_margin)
                + getResources().getDimension(R.dimen.default_items_padding);
        mTaboolaImageWidth = (int)(availableWidth / TaboolaUtils.getDetailItemsRowCount() - getResources().getDimension(R.dimen.default_items_padding));
        mTaboolaImageWidth = mTaboolaImageWidth / 2;

        if (getView() != null) {
            // Landscape uses a fixed 3:1 ratio for the top image. Portrait uses the shared article
            // details ratio.
            if (UtilsBase.isLandscapeOrientation(getActivity())) {
                ((PercentFrameLayout.LayoutParams)getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = 3;
            } else {
                ((PercentFrameLayout.LayoutParams)getView().findViewById(R.id.container_top_photo).findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = ArticleDetailsCommons.ARTICLE_DETAILS_MAIN_IMAGE_ASPECT_RATIO;
            }
        }
    }

    private void setRecipeCounter() {
        // The counter is shown only while the timer has time remaining. Otherwise it is hidden,
        // including when no timer exists.
        if (getView() != null && mRecipeTimer != null && mRecipeTimer.getRemainingTime() > 0) {
            getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.recipe_timer_top_text)).setText(mRecipeTimer.getRemainingTimeString());
        } else if (getView() != null) {
            getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
        }
    }

    private void setToolbar() {
        if (getView() != null && mArticle != null) {
            // A value of -1 turns the top subscribe button off everywhere, and 1 shows it on every
            // article. Any other value shows it only on premium articles. It is always hidden when
            // restricted content can already be shown.
            if (CommonsBase.sConfiguration.getDisplaySubscribeTop() != -1 && (mArticle.isPremium() || CommonsBase.sConfiguration.getDisplaySubscribeTop() == 1) && !UtilsBase.canShowRestrictedContent()) {
                getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.article_subscribe_top)).setText(UtilsBase.isHalfSubscriptionOfferEnable() ? R.string.article_restriction_half_top_button : R.string.article_subscribe_top_button);
                getView().findViewById(R.id.article_subscribe_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("article", mArticle);

                        // A churn offer takes priority over the special offer's promo id. The key
                        // is omitted when neither exists.
                        if (UtilsBase.getChurnOffer() != null) {
                            data.put("churn_offer", UtilsBase.getChurnOffer());
                        } else if (CommonsBase.sSpecialSubscriptionOffer != null) {
                            data.put("churn_offer", CommonsBase.sSpecialSubscriptionOffer.getPromoId());
                        }

                        StatsManager.handleStat(getActivity(), 20006, data);

                        Map<String, Object> extraData = new HashMap<>();

                        extraData.put("location", 9);
                        extraData.put("article_title", mArticle.getTitle());
                        extraData.put("url", mArticle.getUrl());
                        ((LeFenbelixApplicationInterface)getActivity().getApplicationContext()).openActivity(getActivity(), 15, extraData);
                    }
                });
            } else {
                getView().findViewById(R.id.article_subscribe_top_layout).setVisibility(View.GONE);
            }

            if (!mArticle.getHadIssuesDuringDownloading()) {
                getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.article_subscribe_top_placeholder).setVisibility(View.VISIBLE);
            }

            if (CommonsBase.sIsArticleRestricted && UtilsBase.isPremium()) {
                getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.article_subscriber_top_layout).setVisibility(View.GONE);
            }

            ((TextView)getView().findViewById(R.id.article_more_font_option)).setText(getResources().getStringArray(R.array.article_more_font)[UtilsBase.getFontSizeIndex(getActivity())]);

            ((Switch)getView().findViewById(R.id.article_more_nigh_switch)).setChecked(getResources().getBoolean(R.bool.is_night));

            //Le Fenbelix bottom bar
            if (!mArticle.isMagazine() && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
                getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.view_article_bottom_bar_placeholder).setVisibility(View.GONE);
        }
    }

    private void showRecipeSaveToCategory() {
        if (getView() != null && mArticle != null && mArticle.getRecipe() != null) {
            getView().findViewById(R.id.recipe_bookmark_layout).setVisibility(View.VISIBLE);

            List<SavedCategory> savedCategories = ArticleDirectDatabase.getSavedCategories(getActivity());
            String recipeCategory = "";

            // The recipe's own category is added to the list when it is not saved yet, so it can
            // always be offered. This needs getSavedCategories to return a modifiable list.
            if (!TextUtils.isEmpty(mArticle.getRecipe().getCategory())) {
                recipeCategory = mArticle.getRecipe().getCategory();
                boolean isFound = false;
                for (SavedCategory category : savedCategories) {
                    if (category.getId() != null && category.getId().equals(recipeCategory)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    String recipeImage = "";
                    if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getImage() != null) {
                        recipeImage = mArticle.getMainMedia().getImage().getUrl();
                    }
                    savedCategories.add(new SavedCategory(recipeCategory, ArticleCommons.RECIPE_SAVED_CATEGORY, recipeImage));
                }
            }
            // recipeCategory stays empty when the recipe has no category. The comparator then
            // receives an empty string.
            Collections.sort(savedCategories, new SavedCategoriesComparator(recipeCategory));

            ViewGroup categoriesContainer = getView().findViewById(R.id.recipe_bookmark_items);
            // Cleared before rebuilding so repeated calls do not stack duplicate rows.
            categoriesContainer.removeAllViews();

            if (savedCategories.size() > 0) {

                getView().findViewById(R.id.recipe_bookmark_header).setVisibility(View.VISIBLE);

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

                for (SavedCategory category : savedCategories) {
                    View view = layoutInflater.inflate(R.layout.view_recipe_save_bookmark_single_item, categoriesContainer, false);

                    if (!TextUtils.isEmpty(category.getImage())) {
                        int imageSize = getResources().getDimensionPixelSize(R.dimen.recipe_save_bookmark_gfx_size);
                        UtilsBase.setImage((ImageView)view.findViewById(R.id.recipe_single_category_gfx), UtilsBase.buildImageUrl(category.getImage(), imageSize, imageSize, true, true), true);
                    } else {
                        ((ImageView)view.findViewById(R.id.recipe_single_category_gfx)).setImageResource(R.drawable.placeholder);
                    }

                    ((TextView)view.findViewById(R.id.recipe_single_category_title)).setText(category.getId());

                    // Relies on getArticles() never returning null.
                    if (category.getArticles().size() > 0) {
                        view.findViewById(R.id.recipe_single_category_recipes).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.recipe_single_category_recipes)).setText(getResources().getQuantityString(R.plurals.recipe_number_of_recipes, category.getArticles().size(), category.getArticles().size()));
                    } else {
                        view.findViewById(R.id.recipe_single_category_recipes).setVisibility(View.GONE);
                    }

                    view.findViewById(R.id.recipe_single_category_clickable).setOnClickListener(v -> _lambda$showRecipeSaveToCategory$17(category, v));


                    categoriesContainer.addView(view);
                }
            } else {
                getView().findViewById(R.id.recipe_bookmark_header).setVisibility(View.GONE);
            }
        }
    }

    private void simpleShare() {
        if (mArticle != null) {
            // The stopped activities counter is reset before leaving for the share chooser.
            CommonsBase.sStoppedActivitiesCounter = 0;
            Category category = ArticleUtils.getGraphQLCategory(getActivity(),  mOriginalCategory);
            // Used in the stat when the original category id cannot be resolved.
            String categoryName = "Unknown";
            if (category != null) {
                categoryName = category.getName();
            }
            Map<String, Object> data = new HashMap<>();
            data.put("article", mArticle);
            data.put("category_name", categoryName);
            StatsManager.handleStat(getActivity(), 9008, data);
            startActivity(Intent.createChooser(UtilsBase.buildSimpleShareIntent(mArticle.getShareTitle(), mArticle.getFullShareText(getActivity())), getString(R.string.share_other_text)));

        }
    }

    // implementation of app indexing for articles
    private void startIndexing() {
        // Both start and stop build the action through getAction and do nothing when it returns
        // null.
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).start(action);
        }
    }

    private void stopIndexing() {
        Action action = getAction();
        if (action != null) {
            FirebaseUserActions.getInstance(getContext()).end(action);
        }
    }



    /**
     * Replays only one pending action, in the order author, chef, tag. All four fields are cleared
     * afterwards so a later grant does not replay the same action.
     */
    public void notificationPermissionGranted() {
        if (!TextUtils.isEmpty(authorLocationToProceed)) {
            handleAuthor(false, authorLocationToProceed);
        } else if (!TextUtils.isEmpty(chiefLocationToProceed)) {
            handleChef(false, chiefLocationToProceed);
        } else if (singleTagToProceed != null && singleTagViewToProceed != null) {
            handleHotTagClick(singleTagViewToProceed, singleTagToProceed);
        }

        authorLocationToProceed = null;
        chiefLocationToProceed = null;
        singleTagToProceed = null;
        singleTagViewToProceed = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // An id takes precedence over a url. Only the url path schedules the GraphQL worker, and
        // it uses a separate loader id.
        if (savedInstanceState != null || !TextUtils.isEmpty(mId) || !TextUtils.isEmpty(mUrl)) {
            if (!TextUtils.isEmpty(mId)) {
                // An existing loader is restarted so it delivers fresh results to this instance.
                // Otherwise a new one is created.
                if (LoaderManager.getInstance(this).getLoader(getLoaderId()) != null) {
                    LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
                } else {
                    LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this);
                }
            } else {

                GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false );

                if (LoaderManager.getInstance(this).getLoader(getUrlLoaderId()) != null) {
                    LoaderManager.getInstance(this).restartLoader(getUrlLoaderId(), null, this);
                } else {
                    LoaderManager.getInstance(this).initLoader(getUrlLoaderId(), null, this);
                }
            }
        }
    }
}
