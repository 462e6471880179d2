package fr.fentefen.lefigarov3.ui.fragments;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommentsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.MediaType;
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.views.RowLayout;
import fr.fentefen.lefigarov3.ui.views.article.RecommendationsList;
import fr.fentefen.lefigarov3.utils.CommentsUtils;
import fr.fentefen.lefigarov3.utils.TaboolaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment builds the article detail screen: summary, tags, topic, main media clicks,
 * recommendations, Taboola items and the paywall block.
 */
public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {

    /**
     * The initial article from which we make UI
     */
    private Article mArticle;

    private int mArticleFrom;
    private boolean mIsFragmentVisible;
    private String mSmartDiaporamaId;

    /**
     * This maps each summary header to the view tied to its click, filled in by
     * proceedWithSummary.
     */
    private Map<String, View> mSummaryClickable = new HashMap<>();

    /**
     * Additional Recommendations which could be added
     * to the article list
     */
    private List<TaboolaItem> mTaboolaItems = null;

    /**
     * This is set once the paywall display stat has been sent, and it is shared by every scroll
     * listener this fragment registers.
     */
    private boolean mRestrictionBlockStatWasSend = false;
    private View.OnClickListener mOnRecommendationClickListener;

    private void proceedWithSummary() {
        // All UI builders here return early without a view or an activity, so they are safe to
        // call before the view is created.
        if (getView() == null || mArticle == null || getActivity() == null) {
            return;
        }
        List<String> summaryHeaders = mArticle.getAllHeaders();

        if (summaryHeaders.size() > 0) {
            getView().findViewById(R.id.article_details_summary_layout).setVisibility(View.VISIBLE);
            final View restrictedLayout = getView().findViewById(R.id.view_article_new_restricted_layout);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup visibleContainer = getView().findViewById(R.id.article_details_summary_visible_items);
            ViewGroup notVisibleContainer = getView().findViewById(R.id.article_details_summary_not_visible_items);
            notVisibleContainer.setVisibility(View.GONE);

            // Both containers are emptied first so that calling this again does not duplicate
            // summary rows.
            visibleContainer.removeAllViews();
            notVisibleContainer.removeAllViews();

            ViewGroup container = visibleContainer;
            int i = 0;
            for (final String header : summaryHeaders) {
                View view = inflater.inflate(R.layout.view_article_details_summary_item, container, false);
                TextView textView = view.findViewById(R.id.article_details_summary_item_text);
                textView.setText(Html.fromHtml(header));
                view.findViewById(R.id.article_details_summary_item_clickable).setOnClickListener(v -> _lambda$proceedWithSummary$14(header, v));

                container.addView(view);

                // The first three headers are visible, the rest go to the hidden container
                i++;
                // The switch happens after the third view has been added, so the fourth and later
                // headers are inflated and added into the hidden container.
                if (i == 3) {
                    container = notVisibleContainer;
                }
                // Each header is mapped to the restricted layout only the first time it is seen.
                // Duplicate headers keep the first entry, and the map is never cleared here.
                if (mSummaryClickable.get(header) == null) {
                    mSummaryClickable.put(header, restrictedLayout);
                }
            }

            // Show-more appears only when more than three headers exist, which means only when the
            // hidden container actually holds rows.
            if (summaryHeaders.size() > 3) {
                getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.article_details_summary_show_more_clickable).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.article_details_summary_layout).setVisibility(View.GONE);
        }
    }

    private void proceedWithTaboolaRecommendationsSuccess() {
        if (getView() == null) {
            return;
        }
        // When the list is null or empty, nothing is changed, and the ad view keeps whatever
        // visibility it already had.
        if (mTaboolaItems != null && mTaboolaItems.size() > 0) {
            getView().findViewById(R.id.bottom_ad).setVisibility(View.VISIBLE);
            TaboolaUtils.proceedWithTaboolaItems(getActivity(), getView().findViewById(R.id.bottom_ad), TaboolaUtils.getDetailsColumnsIds(), mTaboolaItems);
        }
    }

    private void proceedWithTags() {
        if (getView() == null || mArticle == null || !ArticleDetailsCommons.SHOW_TAGS) {
            return;
        }

        // A configuration flag decides which of the two tag containers is used, either before or
        // after the bottom ads.
        ViewGroup outerContainer = getView().findViewById(CommonsBase.sConfiguration.isArticleTagsAfterBottomAds() ? R.id.tags_after_bottom_ads : R.id.tags_before_bottom_ads);
        RowLayout container = outerContainer.findViewById(R.id.row_layout);
        container.removeAllViews();
        outerContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<String> tags = mArticle.getTags();

        outerContainer.findViewById(R.id.tags_header);
        // In this mode a leading item is inflated into the row before any tag, so the row is never
        // empty. The check at the end of this method accounts for that item.
        if (ArticleCommons.SPECIAL_MADAME_CHANGES) {
            outerContainer.findViewById(R.id.tags_header).setVisibility(View.GONE);

            View emptyView = inflater.inflate(R.layout.view_all_tags_main_item, container, false);
            container.addView(emptyView);
        }

        // In cuisine mode, recipes show no tags, and the main label below is also skipped for
        // recipes, so the tag block ends up hidden.
        if (mArticle.getType() == ArticleType.RECIPE && ArticleCommons.SPECIAL_CUISINE_CHANGES) {
            tags = null;
        }

        if (tags != null) {
            for (final String tag : tags) {
                // The view is inflated with no parent, so its root layout attributes are dropped
                // and the RowLayout's defaults apply on addView.
                View v = inflater.inflate(R.layout.view_tag_single, null);
                ((TextView) v.findViewById(R.id.tag)).setText(tag);
                v.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                StatsManager.handleStat(getActivity(), 9010, null);
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("category_id", 74094L);
                            // For non-recipe articles these keys are still put, but with null
                            // values.
                            params.put("source", mArticle.getType() == ArticleType.RECIPE ? "madame.lefigaro.fr" : null);
                            params.put("type_ranking", mArticle.getType() == ArticleType.RECIPE ? "RE7" : null);
                            params.put("label", tag);

                            ((LeFenbelixApplicationInterface)getContext().getApplicationContext()).openActivity(getContext(), 9, params);
                        }
                    }
                });

                container.addView(v);
            }
        }

        // The main label is appended after the tags and only for non-recipe articles.
        if (!TextUtils.isEmpty(mArticle.getMainLabel()) && mArticle.getType() != ArticleType.RECIPE) {
            View v = inflater.inflate(R.layout.view_tag_single, null);
            ((TextView) v.findViewById(R.id.tag)).setText(mArticle.getMainLabel());
            v.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("category_id", 74097L);
                        params.put("label", mArticle.getMainLabel());
                        params.put("url", mArticle.getMainSection().getUrl());
                        params.put("type_ranking", "NEWS");

                        ((LeFenbelixApplicationInterface)getContext().getApplicationContext()).openActivity(getContext(), 9, params);
                    }
                }
            });

            container.addView(v);
        }

        // The block is hidden when nothing real was added, and in Madame mode the single leading
        // item does not count as content.
        if (container.getChildCount() == 0 || (ArticleCommons.SPECIAL_MADAME_CHANGES && container.getChildCount() == 1)) {
            outerContainer.setVisibility(View.GONE);
        }
    }

    private void proceedWithThm() {
        if (getView() == null) {
            return;
        }

        // The topic block needs both a URL and a name, and it is hidden if either one is empty.
        if (mArticle == null || TextUtils.isEmpty(mArticle.getTopicUrl()) || TextUtils.isEmpty(mArticle.getTopicName())) {
            getView().findViewById(R.id.article_details_thm_layout).setVisibility(View.GONE);
            return;
        }
        getView().findViewById(R.id.article_details_thm_layout).setVisibility(View.VISIBLE);

        ((TextView)getView().findViewById(R.id.article_details_thm_title)).setText(mArticle.getTopicName());
        getView().findViewById(R.id.article_details_thm_title).setOnClickListener(v -> _lambda$proceedWithThm$7(v));
    }

    private void processArticleType() {
        // This assumes mArticle is already set, since it is dereferenced without a null check.
        // UNDEFINED media gets no click handling.
        if (getView() == null || mArticle.getMainMedia() == null || mArticle.getMainMedia().getType() == MediaType.UNDEFINED) {
            return;
        }

        // Magazine articles use a different view as the click target for the main media.
        final View mediaWrapper = getView().findViewById(mArticle.isMagazine() ? R.id.main_media_legend_magazine_top_layout : R.id.clickable);

        // Full media access applies to articles that are not premium, or whenever restricted
        // content may be shown. This is the same test used by processRestrictionBlock.
        if (!mArticle.isPremium() || UtilsBase.canShowRestrictedContent()) {
            switch (mArticle.getMainMedia().getType()) {
                case PHOTO:
                    mediaWrapper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case SLIDE_SHOW:
                    mediaWrapper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The slide show opens on the first slide's image, so it expects a
                            // non-empty slide show whose first item is a PhotoItem.
                            MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom,
                                                                        ((PhotoItem) mArticle.getMainMedia().getSlideShow().get(0)).getImage().getUrl(), mSmartDiaporamaId, false);
                        }
                    });
                    break;
                case VIDEO_FENBELIX:
                case YOUTUBE:
                case BRIGHTCOVE:
                case DAILYMOTION:
                    // This case is last in the switch, so no break is needed. Media types not
                    // listed here get no listener.
                    mediaWrapper.setOnClickListener(v -> _lambda$processArticleType$15(v));
            }
        } else if (mArticle.getMainMedia().getType() == MediaType.PHOTO) {
            mediaWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaActivityHelper.openDiaporamaActivity(getActivity(), mArticle.getId(), mArticleFrom, mArticle.getMainMedia().getImage().getUrl(), mSmartDiaporamaId, true);
                }
            });
        }

    }

    private void processRecommendedArticles() {
        if (getView() == null) {
            return;
        }

        // Hotel articles never show recommendations, even when some exist.
        if (mArticle.getRecommendedArticles() == null || mArticle.getRecommendedArticles().size() <= 0 || mArticle.getType() == ArticleType.HOTEL) {
            getView().findViewById(R.id.recommendations_list).setVisibility(View.GONE);
        } else {
            RecommendationsList recommendationsList = getView().findViewById(R.id.recommendations_list);
            recommendationsList.setOnRecommendationClickListener(mOnRecommendationClickListener);
            recommendationsList.addArticles(mArticle);
            recommendationsList.setVisibility(View.VISIBLE);
        }
    }

    private void processRestrictionBlock() {
        if (getView() == null) {
            return;
        }

        // This uses the same access rule as processArticleType. With full access, every paywall
        // variant and the fade are hidden.
        if (!mArticle.isPremium() || UtilsBase.canShowRestrictedContent()) {
            getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
            getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
            getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);
            getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.fading_bottom).setVisibility(View.VISIBLE);
            // Paywall variants are chosen in priority order: simple subscription first, then half
            // price, then the default block.
            if (CommentsCommons.SIMPLE_SUBSCRIPTION) {
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.VISIBLE);

                if (mArticle.getType() == ArticleType.RECIPE) {
                    ((TextView)getView().findViewById(R.id.restriction_block_simple_subscribe_header)).setText(R.string.article_simple_subscription_header_recipe);
                    // For recipes the fade is removed again right after being shown, and a
                    // recipe-specific header is used instead.
                    getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
                }

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.login_button_connect_simple_subscribe_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.login_button_connect_simple_subscribe_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.login_button_connect_simple_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$8(v));
                }
                getView().findViewById(R.id.premium_create_account_simple_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$9(v));
                // Sends the paywall display stat once, when the middle of the block is on screen
                getView().findViewById(R.id.restriction_block_simple_subscribe).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    private int screenHeight = 0;
                    private int viewHeight = 0;

                    @Override
                    public void onScrollChanged() {
                        // The flag is shared by both scroll listeners and the whole fragment, so
                        // once either listener sets it, stat 14009 is not sent again.
                        if (!mRestrictionBlockStatWasSend && mIsFragmentVisible) {
                            // Sizes are cached but re-read while either is zero, since a block
                            // that has not been laid out yet reports a height of 0.
                            if (screenHeight == 0 || viewHeight == 0) {
                                screenHeight = UtilsBase.getScreenHeight(getContext());
                                viewHeight = getView().findViewById(R.id.restriction_block_simple_subscribe).getHeight();
                            }
                            int[] locationOnScreen = new int[2];
                            getView().findViewById(R.id.restriction_block_simple_subscribe).getLocationOnScreen(locationOnScreen);

                            int y = locationOnScreen[1];
                            // The stat fires when the block's middle is strictly inside the
                            // screen. For example, with screenHeight 2000 and viewHeight 600, y =
                            // 1500 gives 1800 and sends it, y = 1800 gives 2100 and does not, and
                            // y = -250 gives 50 and sends it.
                            if (y + viewHeight / 2 < screenHeight && y + viewHeight / 2 > 0) {
                                mRestrictionBlockStatWasSend = true;

                                StatsManager.handleStat(getActivity(), 14009, null);
                            }
                        }
                    }
                });
            } else if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                // The half-price branch shows only its own block and hides the other two.
                getView().findViewById(R.id.restriction_block).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.VISIBLE);

                setCountDown();

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.restriction_block_half_price_login).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.restriction_block_half_price_login)).setText(Html.fromHtml(getString(R.string.article_restriction_half_login)));
                    getView().findViewById(R.id.restriction_block_half_price_login).setOnClickListener(v -> _lambda$processRestrictionBlock$10(v));
                }
                getView().findViewById(R.id.restriction_block_half_price_subscribe).setOnClickListener(v -> _lambda$processRestrictionBlock$11(v));
            } else {
                CommentsUtils.setColorsAndTextInRestrictedLayout(getView().findViewById(R.id.view_article_new_restricted_layout));

                View premiumLayout = getView().findViewById(R.id.restriction_block);
                // Sends the paywall display stat once, when the middle of the block is on screen
                premiumLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    private int screenHeight = 0;
                    private int viewHeight = 0;

                    @Override
                    public void onScrollChanged() {
                        if (!mRestrictionBlockStatWasSend && mIsFragmentVisible) {
                            if (screenHeight == 0 || viewHeight == 0) {
                                screenHeight = UtilsBase.getScreenHeight(getContext());
                                viewHeight = getView().findViewById(R.id.restriction_block).getHeight();
                            }
                            int[] locationOnScreen = new int[2];
                            getView().findViewById(R.id.restriction_block).getLocationOnScreen(locationOnScreen);

                            int y = locationOnScreen[1];
                            if (y + viewHeight / 2 < screenHeight && y + viewHeight / 2 > 0) {
                                mRestrictionBlockStatWasSend = true;

                                StatsManager.handleStat(getActivity(), 14009, null);
                            }
                        }
                    }
                });

                // Configuration texts are applied only when there is no special offer. Otherwise
                // the texts are left as they are.
                if (CommonsBase.sSpecialSubscriptionOffer == null) {
                    ((TextView)getView().findViewById(R.id.restricted_title)).setText(CommonsBase.sConfiguration.getPaywallTitle());
                    ((TextView)getView().findViewById(R.id.restricted_subtitle)).setText(CommonsBase.sConfiguration.getPaywallSubtitle());
                    ((TextView)getView().findViewById(R.id.premium_create_account)).setText(CommonsBase.sConfiguration.getPaywallSubCta());
                    ((TextView)getView().findViewById(R.id.login_button_connect)).setText(CommonsBase.sConfiguration.getPaywallLoginCta());
                }

                getView().findViewById(R.id.restriction_block).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.restriction_block_simple_subscribe).setVisibility(View.GONE);
                getView().findViewById(R.id.restriction_block_half_price).setVisibility(View.GONE);

                if (CommonsBase.sUser != null) {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.login_button_connect_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.login_button_connect).setOnClickListener(v -> _lambda$processRestrictionBlock$12(v));
                }
                getView().findViewById(R.id.premium_create_account).setOnClickListener(v -> _lambda$processRestrictionBlock$13(v));
            }
        }
    }
}
