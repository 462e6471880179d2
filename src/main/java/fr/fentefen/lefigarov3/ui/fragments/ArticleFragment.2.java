package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.CrossLink;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.Link;
import fr.fentefen.lefigarov3.data.model.graphql.Media;
import fr.fentefen.lefigarov3.data.model.graphql.MediaType;
import fr.fentefen.lefigarov3.data.model.graphql.RecipeTimer;
import fr.fentefen.lefigarov3.data.model.graphql.SuggestedResource;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.ui.views.video.DailyMotionPreView;
import fr.fentefen.lefigarov3.ui.views.video.YouTubePreView;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener , FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {

    private Article mArticle;

    private String mId;

    private Tag singleTagToProceed;
    private String authorLocationToProceed;
    private String chiefLocationToProceed;
    private View singleTagViewToProceed;
    private View mBottomOfArticle;
    private NestedScrollView mScrollView;

    private boolean mIsFragmentVisible;

    private SuggestedResource mSuggestedMagazineArticle = null;
    private boolean mBottomStatWasSent = false;
    private RecipeTimer mRecipeTimer = null;

    /**
     * One flag per reported scroll step. The steps are derived as 25, 50 and 75 percent, so
     * resizing the array changes which percentages are sent. Reaching the bottom is reported
     * separately.
     */
    private boolean[] mScrollProgress = new boolean[3];

    private void handleElectionWidget() {
        if (getView() != null && getActivity() != null &&
            getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {

            ViewGroup configurationView = (ViewGroup) getView().findViewById(R.id.election_widget_layout);

            if (canShowElectionWidget()) {
                LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplication();
                application.bindElectionViewInArticle(configurationView);
            } else {
                // The election layout is hidden whenever the widget may not be shown, so no empty
                // container remains.
                configurationView.setVisibility(View.GONE);
            }
        }
    }

    private void handleFavourite(boolean addToFavourite, String locationInArticle, String category) {
        // Nothing happens, not even a stat, unless the article has both an id and a title.
        if (mArticle != null && !TextUtils.isEmpty(mArticle.getId()) && !TextUtils.isEmpty(mArticle.getTitle())) {
            String imageUrlForCompose = null;
            // With saved categories, a category and image are only attached for recipes, and the
            // rate-me flow only starts for recipes. Without them, the category is always dropped.
            if (ArticleCommons.SAVED_CATEGORIES_ENABLED) {
                if (mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null) {
                    // A category passed in by the caller takes precedence over the recipe's own
                    // category.
                    if (TextUtils.isEmpty(category)) {
                        category = mArticle.getRecipe().getCategory();
                    }
                    if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getImage() != null) {
                        imageUrlForCompose = mArticle.getMainMedia().getImage().getUrl();
                    }
                    if (addToFavourite) {
                        UtilsBase.possiblyLaunchRateMeFlow(getActivity());
                    }
                }
            } else {
                if (addToFavourite) {
                    UtilsBase.possiblyLaunchRateMeFlow(getActivity());
                }
                category = null;
            }
            if (addToFavourite) {
                //Adding rate me kind of simple logic based
                UtilsBase.setRateMeMinimumRequirement(getActivity());
            }
            ((ArticleActivity) getActivity()).handleFavourite(addToFavourite, mArticle.getId(), category, imageUrlForCompose);
            HashMap<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("article", mArticle);
            attributes.put("is_subsribe", addToFavourite);
            attributes.put("location", locationInArticle);
            StatsManager.handleStat(getActivity(), 9009, attributes);
        }
    }

    private void handleHotTagClick(final View v, final Tag tag) {
        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
            // The checkbox's selected state is the source of truth, so the new state is its
            // inverse.
            boolean headlineSubscribed = !v.findViewById(R.id.checkbox_background).isSelected();
            v.findViewById(R.id.checkbox_background).setSelected(headlineSubscribed);
            v.findViewById(R.id.mark).setSelected(headlineSubscribed);
            v.findViewById(R.id.name).setSelected(headlineSubscribed);
            // Subscribed tags are stored by topic name with the tag name as value.
            // handleSingleHotTag only checks whether the key is present to restore the checkbox.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE);
            if (headlineSubscribed) {
                sharedPreferences.edit()
                        .putString(tag.getTopicName(), tag.getName()).commit();
            } else {
                sharedPreferences.edit().remove(tag.getTopicName()).commit();
            }
            // The push topic is the hot tag prefix followed by the topic name. The same string is
            // reported in the second stat below.
            BaseDownloadService.subscribePush(getActivity(), CommonsBase.GCM_PREFIX_HOT_TAGS + tag.getTopicName(),
                    headlineSubscribed);
            String message;
            if (headlineSubscribed) {
                message = getString(R.string.hot_tag_added, tag.getName());
            } else {
                message = getString(R.string.hot_tag_removed, tag.getName());
            }
            showSnackMessage(message);

            // play stat
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("article", mArticle);
            attributes.put("tag", tag.getName());
            attributes.put("is_subsribe", headlineSubscribed);
            StatsManager.handleStat(getActivity(), 9004, attributes);

            Map<String, Object> attributes2 = new HashMap<>();
            attributes2.put("value", CommonsBase.GCM_PREFIX_HOT_TAGS +
                    tag.getTopicName());
            attributes2.put("is_subsribe", headlineSubscribed);
            StatsManager.handleStat(getActivity(), 14, attributes2);
        } else {
            // Without notifications the click is kept in the pending fields. The author and chief
            // locations are cleared, so only this tag remains pending.
            singleTagViewToProceed = v;
            singleTagToProceed = tag;
            chiefLocationToProceed = null;
            authorLocationToProceed = null;

            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                UtilsBase.showPushPopUp(getView());
            } else {
                UtilsBase.requestNotificationPermission(getActivity());
            }
        }
    }

    private void handleImageFromMedia(final ImageView imageView, Media media) {
        if (imageView != null && media != null && media.getType() != MediaType.UNDEFINED &&
            mArticle != null) {

            switch (media.getType()) {
                case VIDEO_FENBELIX:
                case SLIDE_SHOW:
                case PHOTO: {
                    Image image = media.getImage();
                    // When there is no main image, the first slideshow image is used instead. Only
                    // VIDEO_FENBELIX falls back to the placeholder, so a photo or slideshow without
                    // any image keeps whatever the view already shows.
                    if (image == null) {
                        if (media.getSlideShow() != null && media.getSlideShow().size() > 0 && media.getSlideShow().get(0) != null) {
                            image = media.getSlideShow().get(0).getImage();
                        }
                    }
                    if (image != null) {
                        // The URL asks for an image at the view's own size.
                        Size previewSize = UtilsBase.getImageViewSize(imageView);
                        String imageUrl = UtilsBase.buildImageUrl(image.getUrl(),
                                previewSize.getWidth(), previewSize.getHeight(), false, false);
                        UtilsBase.setImage(imageView, imageUrl, true);
                    } else if (media.getType() == MediaType.VIDEO_FENBELIX) {
                        imageView.setImageResource(R.drawable.placeholder);
                    }
                }
                    break;
                case BRIGHTCOVE:
                    // Offline, no request is made and the view is left as it is.
                    if (UtilsBase.isNetworkAvailable(getActivity())) {
                        BrightcoveRestClient.getBrightcove()
                                .getVideo(MediaUtils.getPolicyKeyByMediaOrAccountId(
                                                getActivity(), media),
                                        media.getId(),
                                        media.getAccountId()).enqueue(new Callback<FenbelixVideo>() {
                                                @Override
                                                public void onResponse(Call<FenbelixVideo> call, Response<FenbelixVideo> response) {
                                                    FenbelixVideo fenbelixVideo = response.body();
                                                    // The response can arrive after the fragment's view
                                                    // is gone, so the image is only set while a view
                                                    // exists. A failure leaves the image unchanged.
                                                    if (fenbelixVideo != null && getView() != null) {
                                                        UtilsBase.setImage(imageView, fenbelixVideo.getImage(), true);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<FenbelixVideo> call, Throwable t) {

                                                }
                                            });
                    }
                    break;
                case DAILYMOTION:
                case YOUTUBE:
                    String imageUrl;
                    if (media.getType() == MediaType.YOUTUBE) {
                        imageUrl = YouTubePreView.buildVideoUrl(media.getId());
                    } else {
                        imageUrl = DailyMotionPreView.buildVideoUrl(media.getId());
                    }
                    // An empty preview URL falls back to the placeholder.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        UtilsBase.setImage(imageView, imageUrl, true);
                    } else {
                        imageView.setImageResource(R.drawable.placeholder);
                    }
                    break;
            }
        }
    }

    private void handleRead(String locationInArticle, String category) {
        if (getView() != null && mArticle != null) {
            // The favourite icon's selected state decides the toggle. Index 0 of the pop-up texts
            // is used when adding and index 1 when removing.
            boolean addToFavourite = !getView().findViewById(R.id.article_new_favourite).isSelected();

            getView().findViewById(R.id.article_new_favourite).setSelected(addToFavourite);
            handleFavourite(addToFavourite, locationInArticle, category);
            String message = getString(ArticleDetailsCommons.FAVOURITES_POP_UP_BODY[addToFavourite ? 0 : 1],
                    mArticle.getShareTitle());
            showSnackMessage(message);
        }
    }

    private void handleSingleHotTag(LayoutInflater inflater, ViewGroup viewGroup, final Tag tag) {
        // The view is inflated without a parent and then added to viewGroup below.
        final View v  = inflater.inflate(R.layout.view_notification_checker, null);
        boolean checked = getActivity().getSharedPreferences("com.lefigaro.recipe.user_hot_tag_save", Context.MODE_PRIVATE).contains(tag.getTopicName());
        v.findViewById(R.id.checkbox_background).setSelected(checked);
        v.findViewById(R.id.mark).setSelected(checked);
        v.findViewById(R.id.name).setSelected(checked);
        ((TextView) v.findViewById(R.id.name)).setText(tag.getName());
        v.findViewById(R.id.checkbox_clickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleHotTagClick(v, tag);
            }
        });
        viewGroup.addView(v);
    }
    private void handleWebViewLifecycle(int state) {
        if (getView() != null) {
            UtilsBase.handleWebviewLifecycle((ViewGroup)getView().findViewById(R.id.container_dynamic_content), state);
        }
    }

    private void hideCreateNewRecipeCollection() {
        if (getView() != null) {
            getView().findViewById(R.id.recipe_create_collection_layout).setVisibility(View.GONE);
            // The create-collection panel holds a text field, so the keyboard is closed together
            // with it.
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed through the collection name field's window token.
            imm.hideSoftInputFromWindow(getView()
                            .findViewById(R.id.create_collection_edit_text).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideRecipeSaveToCategory() {
        if (getView() != null) {
            View fav = getView().findViewById(R.id.recipe_bookmark_layout);
            fav.setVisibility(View.GONE);
        }
    }

    private void hideRecipeTimerDialog() {
        if (getView() != null) {
            getView().findViewById(R.id.recipe_set_timer_layout).setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    private void onTagLinkClicked(View v) {
        // The Link is carried in the clicked view's tag.
        final Link link = (Link) v.getTag();
        if (mArticle != null && getActivity() != null
                && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            // Link title may contain HTML
            statsAttributes.put("value", Html.fromHtml(link.getTitle()).toString());
            StatsManager.handleStat(getActivity(), 90015, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", link.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }

    private void onRecipeTimerResetConfirmed(DialogInterface dialog, int which) {
        if (mRecipeTimer != null) {
            // The stat reads the timer before the field is cleared, so this order must stay.
            Map<String, Object> timerAttributes = new HashMap<String, Object>();
            timerAttributes.put("recipe_name", mRecipeTimer.getTitle());
            timerAttributes.put("recipe_step_name", mRecipeTimer.getStep());
            StatsManager.handleStat(getActivity(), 22009, timerAttributes);
        }
        getView().findViewById(R.id.recipe_timer_top_layout).setVisibility(View.GONE);
        mRecipeTimer = null;
        if (getActivity() != null) {
            // Putting null for a SharedPreferences key removes it, which forgets the saved timer.
            getActivity()
                    .getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.lefigaro.recipe.settings.recipe_timer", null)
                    .apply();
        }
    }

    private void updateScrollProgress() {
        if (mScrollView != null && mBottomOfArticle != null &&
            mArticle != null && mIsFragmentVisible) {

            Rect hitRect = new Rect();
            mScrollView.getHitRect(hitRect);

            int screenHeight = UtilsBase.getScreenHeight(getActivity());
            int totalScrollY = mScrollView.getScrollY();
            int totalPageHeight = mBottomOfArticle.getTop();

            int totalArticleHeight = totalPageHeight - screenHeight;

            // Progress is in tenths of a percent (0 to 1000), measured against the scrollable
            // height, which is the distance to the bottom marker minus one screen. For example,
            // with the marker at 6000 px, a 2000 px screen and a scroll of 2000 px, the result is
            // 2000 * 1000 / 4000 = 500.
            int scrollProgress = totalScrollY * 1000 / totalArticleHeight;

            // The clamp keeps the bar in range when the scroll overshoots, or when the marker sits
            // above one screen height and the divisor is negative.
            if (scrollProgress < 0) {
                scrollProgress = 0;
            } else if (scrollProgress > 1000) {
                scrollProgress = 1000;
            }

            ((ProgressBar)getView().findViewById(R.id.progress_article)).setProgress(scrollProgress);

            // Once the bottom stat has been sent, this whole block stops. The bottom bar is no
            // longer toggled and no further scroll steps are reported.
            if (!mBottomStatWasSent) {
                if (mArticle.isMagazine() || ArticleCommons.SPECIAL_MADAME_CHANGES) {
                    // The bar appears past one toolbar height and disappears above it. At exactly
                    // that height its state is left unchanged.
                    if (totalScrollY > getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) &&
                            (getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.GONE ||
                            getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.INVISIBLE)) {
                        getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.VISIBLE);
                    } else if (totalScrollY < getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) &&
                        getView().findViewById(R.id.view_article_bottom_bar).getVisibility() == View.VISIBLE) {
                        getView().findViewById(R.id.view_article_bottom_bar).setVisibility(View.GONE);
                    }
                }

                for (int progressStep = 0; progressStep < mScrollProgress.length; progressStep++) {
                    if (!mScrollProgress[progressStep]) {
                        // Compute 'percentage' of the scroll progress, currently supporting those values
                        int progress = 25 * (progressStep + 1);

                        // The threshold is kept multiplied by 100 so the test needs no integer
                        // division. With a 6000 px page, a 2000 px screen and a 25% step, it fires
                        // once scrollY * 100 >= 4000 * 25, that is at 1000 px.
                        int scrollStartWithPercentage = totalPageHeight * progress;

                        // Each step is reported once, when the scrolled part of the scrollable
                        // height reaches its percentage
                        if (totalScrollY * 100 + screenHeight * progress >= scrollStartWithPercentage) {
                            mScrollProgress[progressStep] = true;
                            Map<String, Object> attributes = new HashMap<String, Object>();
                            attributes.put("article", mArticle);
                            attributes.put("value", progress);
                            StatsManager.handleStat(getActivity(), 90014, attributes);
                        }
                    }
                }



                // hitRect is reused here as the output buffer. The call is true while any part of
                // the bottom marker is on screen, so the stat, the fully read mark and the
                // favourite callback each run only once per fragment.
                if (mBottomOfArticle.getLocalVisibleRect(hitRect) && !mBottomStatWasSent) {
                    mBottomStatWasSent = true;
                    Map<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 9002, attributes);
                    ArticleDatabaseService.makeFullyReadArticle(getActivity(), mId);
                    if (getView() != null && getView().findViewById(R.id.article_new_favourite).isSelected() &&
                        getActivity() != null && getActivity() instanceof ArticleActivity) {
                        ((ArticleActivity)getActivity()).favouriteArticleWasFullyRead();
                    }
                }
            }
        }
    }

    private void onIncreaseTimerConfirmed(String step, int id, DialogInterface dialog, int which) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("recipe_name", mArticle.getShareTitle());
        attributes.put("recipe_step_name", step);
        StatsManager.handleStat(getActivity(), 22010, attributes);
        // After the stat, the timer dialog is reopened for the same step and id.
        showRecipeTimerDialog(step, id);
    }

    private static void updateCrossLinkSelection(HorizontalScrollView horizontalScrollView, ViewGroup indicatorContainer) {
        // offset is the maximum horizontal scroll, content width minus viewport width.
        int offset = horizontalScrollView.getChildAt(0).getWidth() - horizontalScrollView.getWidth();
        // When the content fits in the view or there is only one indicator, the current selection
        // is left untouched.
        if (offset > 0 && indicatorContainer.getChildCount() > 1) {
            // The scroll range is split into one step per gap between indicators. Adding half a
            // step rounds to the nearest indicator. For example, with an offset of 900 and 4
            // indicators the step is 300, and a scroll of 160 gives (160 + 150) / 300 = 1.
            int scrollStep = offset / (indicatorContainer.getChildCount() - 1);
            int selectedIndex = (horizontalScrollView.getScrollX() + (scrollStep / 2)) / scrollStep;
            for (int index = 0; index < indicatorContainer.getChildCount(); index++) {
                indicatorContainer.getChildAt(index).setSelected(index == selectedIndex);
            }
        }
    }

    private void onCrossLinkClicked(CrossLink link, View view) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            // Link title may contain HTML
            statsAttributes.put("value", Html.fromHtml(link.getTitle()).toString());
            StatsManager.handleStat(getActivity(), 90015, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", link.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }

    private void onSuggestedArticleClicked(View v) {
        if (getActivity() != null && getActivity().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> statsAttributes = new HashMap<>();
            statsAttributes.put("article_title", mArticle.getShareTitle());
            statsAttributes.put("graphql_id", mArticle.getId());
            statsAttributes.put("value", mSuggestedMagazineArticle.getTitle());
            StatsManager.handleStat(getActivity(), 90017, statsAttributes);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("url", mSuggestedMagazineArticle.getUrl());
            LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity().getApplicationContext();
            application.openActivity(getActivity(), 17, attributes);
        }
    }
}
