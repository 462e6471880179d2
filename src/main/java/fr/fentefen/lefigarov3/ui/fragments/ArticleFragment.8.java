package fr.fentefen.lefigarov3.ui.fragments;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.taboola.android.api.TBRecommendationRequestCallback;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one article and handles every button in it through a single click listener that switches
 * on the view id. Content comes from one of two cursor loaders, by id or by URL. Recipe timers,
 * recipe collections, hotel pop-ups and notification subscriptions are handled here too.
 */
public class ArticleFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility,
        TBRecommendationRequestCallback, OnePlusXHostListener {

    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    private NestedScrollView mScrollView;
    private View mBottomOfArticle;
    private String mId;
    private String mUrl;
    private Article mArticle;

    private long mOriginalCategory;

    /**
     * These record a subscription that waits for notification permission. Each click branch clears
     * the other three, so at most one of them is set at a time.
     */
    private String authorLocationToProceed = null;
    private String chiefLocationToProceed = null;
    private View singleTagViewToProceed = null;
    private Tag singleTagToProceed = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click is ignored while the fragment has no view. Many branches below call
        // getView().findViewById, which needs the view to exist.
        if (getView() != null) {
            if (id == R.id.article_button_topic) {
                openTopic();
            } else if (id == R.id.article_button_lnk) {
                Map<String, Object> params_webview = new HashMap<>();
                params_webview.put("url", mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe");
                params_webview.put("type", "lnk");
                if (!TextUtils.isEmpty(mArticle.getUrl())) {
                    // The link is opened only by an ArticleFragmentHostActivity host, and only
                    // when the article has a URL.
                    if (getActivity() instanceof ArticleFragmentHostActivity) {
                        ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "externalLink");
                    }
                }
            } else if (id == R.id.article_new_favourite) {
                // Only an unselected favourite button on a recipe that has recipe data opens the
                // category picker. A selected button and any other article type go through
                // handleRead.
                if (ArticleCommons.SAVED_CATEGORIES_ENABLED && mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null
                        && !v.isSelected()) {
                    // Unsaved recipes are saved into a chosen category.
                    showRecipeSaveToCategory();
                } else {
                    handleRead("tabbar", null);
                }
            } else if (id == R.id.article_new_share) {
                Map<String, Object> params = new HashMap<>();
                params.put("article", mArticle);
                params.put("is_share_button", v.getId() == R.id.article_new_share);
                StatsManager.handleStat(getActivity(), 9006, params);
                UtilsBase.setRateMeMinimumRequirement(getActivity());
                simpleShare();
            } else if (id == R.id.article_new_comment || id == R.id.article_comment_button_text) {
                // The comment button does nothing until the article has loaded and allows
                // comments. The location is "actionBar" for the stat and "tabbar" for the host
                // when the click came from the action bar, and "article" for both otherwise.
                if (mArticle != null && mArticle.isCommentAllowed()) {
                    StatsManager.handleStat(getActivity(), 9007, null);
                    Map<String, Object> params = new HashMap<>();
                    params.put("article", mArticle);
                    params.put("location", v.getId() == R.id.article_new_comment ? "actionBar" : "article");
                    StatsManager.handleStat(getActivity(), 20008, params);
                    ((ArticleFragmentHostActivity) getActivity()).openComments(
                            mArticle.getCommentCount(), mArticle.getUrl(),
                            mArticle, v.getId() == R.id.article_new_comment ? "tabbar" : "article");
                }
            } else {
                // Subscribing to an author goes ahead at once only if system notifications are on.
                // Otherwise the origin is stored so the request can be resumed, and the user is
                // shown the pop-up or the permission request instead. The origin is "article" for
                // the in-article button and "tabbar" for the more-menu entry.
                if (id == R.id.author_subscribe_clickable || (id == R.id.article_more_author_layout)) {
                    if (mArticle != null) {
                        String author_from = id == R.id.author_subscribe_clickable ? "article" : "tabbar";
                        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
                            handleAuthor(false, author_from);
                        } else {
                            authorLocationToProceed = author_from;
                            singleTagViewToProceed = null;
                            singleTagToProceed = null;
                            chiefLocationToProceed = null;

                            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                                UtilsBase.showPushPopUp(getView());
                            } else {
                                UtilsBase.requestNotificationPermission(getActivity());
                            }
                        }
                    }
                } else if ((id == R.id.chef_subscribe_clickable || id == R.id.article_more_chef_layout)) {
                    if (mArticle != null) {
                        String chef_from = id == R.id.chef_subscribe_clickable ? "article" : "tabbar";
                        if (UtilsBase.areSystemNotificationEnabled(requireContext())) {
                            handleChef(false, chef_from);
                        } else {
                            chiefLocationToProceed = chef_from;
                            singleTagViewToProceed = null;
                            singleTagToProceed = null;
                            authorLocationToProceed = null;

                            if (UtilsBase.shouldShowNotificationPopUp(getActivity())) {
                                UtilsBase.showPushPopUp(getView());
                            } else {
                                UtilsBase.requestNotificationPermission(getActivity());
                            }
                        }
                    }
                } else if (id == R.id.article_more_background || id == R.id.article_more_close) {
                    closeMore();
                } else if (id == R.id.taboola_logo) {
                    TaboolaApi.getInstance().handleAttributionClick(getActivity());
                } else if (id == R.id.article_button_open_webview) {
                    // This uses mUrl rather than the loaded article's URL, so it works before the
                    // article arrives. Nothing opens when the host is not an
                    // ArticleFragmentHostActivity.
                    if (!TextUtils.isEmpty(mUrl)) {
                        if (getActivity() instanceof ArticleFragmentHostActivity) {
                            ((ArticleFragmentHostActivity) getActivity()).openUrl(mUrl + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "externalLink");
                        }
                    }
                } else if (id == R.id.article_button_refresh) {
                    if (getView() != null && getActivity() != null) {
                        // A refresh is scheduled only for a positive original category and when
                        // the URL or the id is known. The error view is hidden only in that case,
                        // so otherwise it stays on screen.
                        if (mOriginalCategory > 0 && (!TextUtils.isEmpty(mUrl) || !TextUtils.isEmpty(mId))) {
                            GraphQLArticleWorker.Companion.scheduleWork(mUrl, mId, false);
                            getView().findViewById(R.id.article_error_occured).setVisibility(View.GONE);
                        }
                    }
                } else if (id == R.id.article_button_report_issue || id == R.id.article_more_report_layout) {
                    // Report mistake.
                    handleReportMistakeClick(null);
                } else if (id == R.id.article_back_button) {
                    getActivity().onBackPressed();
                } else if (id == R.id.article_new_more) {
                    // Opens the more overlay. The background and the close button both dismiss it
                    // through closeMore.
                    getView().findViewById(R.id.article_more_background).setVisibility(View.VISIBLE);
                } else if (id == R.id.article_more_font_layout) {
                    changeFont();
                } else if (id == R.id.article_more_nigh_layout) {
                    changeNight();
                } else if (id == R.id.hotel_reservation_close) {
                    getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.GONE);
                } else if (id == R.id.hotel_bottom_booking) {
                    Map<String, Object> booking_params = new HashMap<>();
                    booking_params.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 16001, booking_params);
                    getView().findViewById(R.id.hotel_reservation_layout).setVisibility(View.VISIBLE);
                } else if (id == R.id.hotel_pop_up_close) {
                    getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.GONE);
                } else if (id == R.id.hotel_grade_info) {
                    getView().findViewById(R.id.hotel_pop_up_layout).setVisibility(View.VISIBLE);
                } else if (id == R.id.article_details_summary_show_more_clickable) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("article", mArticle);
                    StatsManager.handleStat(getActivity(), 90019, params);
                    // Hides the show-more control and shows the remaining summary items. Nothing
                    // here shows the control again.
                    getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.GONE);
                    getView().findViewById(R.id.article_details_summary_not_visible_items).setVisibility(View.VISIBLE);
                } else if (id == R.id.recipe_bookmark_layout || id == R.id.recipe_bookmark_close) {
                    hideRecipeSaveToCategory();
                } else if (id == R.id.recipe_set_timer_cancel) {
                    hideRecipeTimerDialog();
                } else if (id == R.id.recipe_set_timer_ok) {
                    // The timer dialog stays open when addRecipeTimer returns false, so the user
                    // can correct the input.
                    if (addRecipeTimer()) {
                        hideRecipeTimerDialog();
                    }
                } else if (id == R.id.recipe_create_collection_layout || id == R.id.recipe_create_collection_close) {
                    hideCreateNewRecipeCollection();
                } else if (id == R.id.recipe_bookmark_add_new) {
                    // Opens the new-collection form on top of the bookmark sheet. Its background
                    // and close button dismiss it.
                    getView().findViewById(R.id.recipe_create_collection_layout)
                            .setVisibility(View.VISIBLE);
                } else if (id == R.id.create_collection_clickable) {
                    addRecipeCollection();
                } else if (id == R.id.recipe_timer_top_close) {
                    // Cancelling a running timer asks for confirmation first. The negative button
                    // has no listener, so it only dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DefaultDialogTheme);
                    builder.setTitle(R.string.recipe_preparation_timer_cancel_header);
                    builder.setMessage(R.string.recipe_preparation_timer_cancel_text);
                    builder.setPositiveButton(R.string.recipe_preparation_timer_cancel_ok,
                            (dialog, which) -> _lambda$onClick$16(dialog, which));
                    builder.setNegativeButton(R.string.recipe_preparation_timer_cancel_cancel, null);
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dimensions are recomputed on every configuration change. Taboola is reloaded only once
        // an article is present.
        setDimensionsData();
        if (mArticle != null) {
            loadTaboola();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader id chooses whether the article is looked up by id or by URL. Any other id
        // gets no loader.
        if (id == getLoaderId()) {
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUri(mId),
                    null, null, null, null);
        } else if (id == getUrlLoaderId()) {
            return new CursorLoader(
                    getActivity(),
                    ArticleDatabaseContract.ArticleEntry.INSTANCE.buildArticleUrl(mUrl),
                    null, null, null, null);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        rootView.findViewById(R.id.article_more_background).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_close).setOnClickListener(this);

        rootView.findViewById(R.id.article_new_more).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_report_layout).setOnClickListener(this);
        rootView.findViewById(R.id.article_more_font_layout).setOnClickListener(this);
        // Without night mode the entry is hidden and left without a listener.
        if (CommonsBase.HAS_NIGHT_MODE) {
            rootView.findViewById(R.id.article_more_nigh_layout).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.article_more_nigh_layout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.article_new_share).setOnClickListener(this);
        rootView.findViewById(R.id.article_new_favourite).setOnClickListener(this);

        rootView.findViewById(R.id.article_new_comment).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_author_layout).setOnClickListener(this);
        rootView.findViewById(R.id.author_subscribe_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.article_more_chef_layout).setOnClickListener(this);
        rootView.findViewById(R.id.chef_subscribe_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.article_back_button).setOnClickListener(this);
        rootView.findViewById(R.id.article_comment_button_text).setOnClickListener(this);

        rootView.findViewById(R.id.hotel_reservation_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_pop_up_close).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_grade_info).setOnClickListener(this);
        rootView.findViewById(R.id.hotel_bottom_booking).setOnClickListener(this);

        rootView.findViewById(R.id.article_button_refresh).setOnClickListener(this);

        rootView.findViewById(R.id.article_button_open_webview).setOnClickListener(this);
        rootView.findViewById(R.id.article_details_summary_show_more_clickable).setOnClickListener(this);

        rootView.findViewById(R.id.recipe_bookmark_layout).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_bookmark_close).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_bookmark_add_new).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_timer_top_close).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_create_collection_layout).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_create_collection_close).setOnClickListener(this);
        rootView.findViewById(R.id.create_collection_clickable).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_set_timer_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.recipe_set_timer_ok).setOnClickListener(this);

        mScrollView = rootView.findViewById(R.id.scroll_view);
        // The scroll listener is attached to the view tree observer of the scroll view.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> _lambda$onCreateView$2());
        mBottomOfArticle = rootView.findViewById(R.id.layout_change_colour2);

        if (ArticleDetailsCommons.DIFFERENT_TREAT_FLASH) {
            // Flash categories have no comments.
            if (mOriginalCategory == 1000002L
                    || mOriginalCategory == 1000001L
                    || mOriginalCategory == 1000003L
                    || mOriginalCategory == 1000004L
                    || mOriginalCategory == 1000005L) {
                rootView.findViewById(R.id.article_new_comment).setVisibility(View.GONE);
            }
        }

        EditText categoryEdittext = rootView.findViewById(R.id.create_collection_edit_text);
        categoryEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The create-collection views are refreshed on every keystroke, including when the
                // text becomes empty.
                setCreateRecipeCollectionViews();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText hoursEdittext = rootView.findViewById(R.id.recipe_set_timer_hours);
        hoursEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the hours field between 0 and 99. For example, "150" becomes "99" and "1a"
                // becomes "0". An empty field is left alone so the user can clear it. Calling
                // setText fires this watcher again, but with a value in range, so it stops after
                // one more pass.
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        int value = Integer.parseInt(text);
                        if (value > 99) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(99));
                        } else if (value < 0) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(0));
                        }
                    } else {
                        ((EditText) rootView.findViewById(R.id.recipe_set_timer_hours)).setText(String.valueOf(0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText minsEdittext = rootView.findViewById(R.id.recipe_set_timer_minutes);
        minsEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the hours field, capped at 59. For example, "75" becomes "59".
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        int value = Integer.parseInt(text);
                        if (value > 59) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(59));
                        } else if (value < 0) {
                            ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(0));
                        }
                    } else {
                        ((EditText) rootView.findViewById(R.id.recipe_set_timer_minutes)).setText(String.valueOf(0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UtilsBase.handlePushPopUp(rootView, getActivity());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The fragment is marked not visible before the scroll view reference is dropped. The web
        // view and the ad handler are released before the superclass tears down the view.
        setFragmentVisible(false);
        mScrollView = null;
        handleWebViewLifecycle(3);
        // The ad handler lives as long as the fragment but is destroyed together with each view.
        mLifecycleAdHandler.destroy();
        super.onDestroyView();
    }

}
