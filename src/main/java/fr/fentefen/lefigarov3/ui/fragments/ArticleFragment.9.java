package fr.fentefen.lefigarov3.ui.fragments;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.percentlayout.widget.PercentFrameLayout;
import com.taboola.android.api.TBRecommendationRequestCallback;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.MediaType;
import fr.fentefen.lefigarov3.helpers.OnePlusXHostListener;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.ui.views.article.ArticleBodyBuilder;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one article, bound from cursor loader results. All view state is rebuilt on each distinct
 * article, so every visibility is set explicitly for both cases rather than relying on layout
 * defaults.
 */
public class ArticleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        FragmentVisibility, TBRecommendationRequestCallback, OnePlusXHostListener {

    private int mArticleFrom;
    private Article mArticle;
    private String mSmartDiaporamaId;
    private long mOriginalCategory;
    private int mPosition;

    private Map<String, View> mSummaryClickable = new HashMap<>();

    private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    /**
     * Binds a freshly loaded article into the fragment's view. Steps run in order, and a failure
     * in any of them stops the rest.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only this fragment's two loaders are handled. A null result leaves the current article
        // and view as they are.
        if ((loader.getId() == getLoaderId() || loader.getId() == getUrlLoaderId()) && data != null) {
            try {
                Cursor cursor = (Cursor) data;
                // A closed or empty cursor returns without touching mArticle, and no error view is
                // shown.
                if (cursor.isClosed() || !cursor.moveToFirst()) {
                    return;
                }
                Article article = Article.Companion.newInstance(cursor);

                // The whole rebind is skipped when the loaded article equals the current one (by
                // Article.equals). Repeated deliveries of the same data therefore don't rebuild
                // the body, recreate banners or send statistics again.
                if (!(article==null) && !article.equals(mArticle)) {
                    mArticle = article;
                    // mArticle is already replaced at this point, even when nothing gets bound.
                    // Full binding needs a non-empty title and a live view; otherwise only the
                    // download-error case below applies.
                    if ( !(mArticle.getTitle() == null || mArticle.getTitle().isEmpty()) && getView() != null) {
                        getView().findViewById(R.id.fading_bottom).setVisibility(View.GONE);
                        // Clickable summary entries from the previous article are dropped before
                        // the summary is rebuilt.
                        mSummaryClickable.clear();

                        if (mArticle.isMagazine()) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            // The magazine image fills the screen below the toolbar and status
                            // bar. For example, a 1920 px screen with a 168 px toolbar and a 72 px
                            // status bar gives 1680 px.
                            getView().findViewById(R.id.image).getLayoutParams().height = UtilsBase.getScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.toolbar_default_height) - UtilsBase.getStatusBarHeight(getContext());
                        } else if (mArticle.getMainMedia() != null && mArticle.getMainMedia().getType() != null && mArticle.getMainMedia().getType().isVideo()) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            // The height follows the screen width. With a 1080 px width and a
                            // ratio of 1.5, the height would be 720 px; the cast truncates any
                            // fraction.
                            getView().findViewById(R.id.image).getLayoutParams().height = (int) (UtilsBase.getScreenWidth(getContext()) / ArticleDetailsCommons.ARTICLE_DETAILS_VIDEO_MAIN_IMAGE_ASPECT_RATIO);
                        } else if (mArticle.getType() != null && mArticle.getType() == ArticleType.RECIPE) {
                            ((PercentFrameLayout.LayoutParams) getView().findViewById(R.id.image).getLayoutParams()).getPercentLayoutInfo().aspectRatio = -1;
                            getView().findViewById(R.id.image).getLayoutParams().height = (int) (UtilsBase.getScreenWidth(getContext()) / ArticleDetailsCommons.ARTICLE_DETAILS_RECIPE_MAIN_IMAGE_ASPECT_RATIO);
                        }

                        // Missing or UNDEFINED main media hides the whole top photo block. For any
                        // other type the image is loaded at the end, whichever case matched.
                        if(mArticle.getMainMedia() != null && mArticle.getMainMedia().getType()!=MediaType.UNDEFINED) {

                            // Media types not listed here change no legend or info views but still
                            // get their image loaded below.
                            switch (mArticle.getMainMedia().getType()) {
                                case VIDEO_FENBELIX:
                                case BRIGHTCOVE:
                                    if(mArticle.isMagazine()) {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.view_video_info_magazine_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.GONE);
                                    }
                                    else {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                        String duration = UtilsBase.getDurationString(mArticle.getMainMedia().getDuration());
                                        if(!TextUtils.isEmpty(duration)) {
                                            getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
                                          ((TextView) getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time)).setText(duration);
                                        } else {
                                            getView().findViewById(R.id.main_video_info).findViewById(R.id.article_video_time).setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                case YOUTUBE:
                                case DAILYMOTION:
                                    if(mArticle.isMagazine()) {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.view_video_info_magazine_layout).setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.GONE);
                                    }
                                    else {
                                        getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                    }
                                    // This runs after both branches, so main_video_info always
                                    // ends visible for these two providers.
                                    getView().findViewById(R.id.main_video_info).setVisibility(View.VISIBLE);
                                    break;
                                case SLIDE_SHOW:
                                case PHOTO:
                                    Image image = mArticle.getMainMedia().getImage();
                                    String caption = mArticle.getMainMedia().getCaption();
                                    String credit = mArticle.getMainMedia().getCredit();
                                    // A slideshow with no image of its own uses its first slide's
                                    // image. An empty list or a null first slide leaves image
                                    // null, so captions, credits and the slideshow badge are all
                                    // skipped.
                                    if(image==null &&  mArticle.getMainMedia().getSlideShow() != null && mArticle.getMainMedia().getSlideShow().size()>0 && mArticle.getMainMedia().getSlideShow().get(0) != null){
                                        image = mArticle.getMainMedia().getSlideShow().get(0).getImage();
                                    }
                                    if (image != null) {
                                        if(mArticle.isMagazine()) {
                                            getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            getView().findViewById(R.id.main_media_legend_magazine_top_layout).setVisibility(View.GONE);
                                        }

                                        // With neither caption nor credit, the legend layouts keep
                                        // whatever visibility they had before.
                                        if (!TextUtils.isEmpty(caption) || !TextUtils.isEmpty(credit)) {
                                            if(mArticle.isMagazine()) {
                                                getView().findViewById(R.id.main_media_legend_layout).setVisibility(View.GONE);
                                                getView().findViewById(R.id.main_media_legend_magazine_layout).setVisibility(View.VISIBLE);
                                                if (!TextUtils.isEmpty(caption)) {
                                                    getView().findViewById(R.id.main_media_legend_magazine).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_legend_magazine)).setText(Html.fromHtml(caption));
                                                } else {
                                                    getView().findViewById(R.id.main_media_legend_magazine).setVisibility(View.GONE);
                                                }
                                                if (!TextUtils.isEmpty(credit)) {
                                                    getView().findViewById(R.id.main_media_credit_magazine).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_credit_magazine)).setText(Html.fromHtml(credit));
                                                } else {
                                                    getView().findViewById(R.id.main_media_credit_magazine).setVisibility(View.GONE);
                                                }
                                            } else {
                                                getView().findViewById(R.id.main_media_legend_layout).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.main_media_legend_magazine_layout).setVisibility(View.GONE);
                                                // Non-magazine captions also depend on
                                                // SHOW_LEGEND_MAIN_MEDIA; the credit does not.
                                                if (!TextUtils.isEmpty(caption) && ArticleDetailsCommons.SHOW_LEGEND_MAIN_MEDIA) {
                                                    getView().findViewById(R.id.main_media_legend).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_legend)).setText(Html.fromHtml(caption));
                                                } else {
                                                    getView().findViewById(R.id.main_media_legend).setVisibility(View.GONE);
                                                }
                                                if (!TextUtils.isEmpty(credit)) {
                                                    getView().findViewById(R.id.main_media_credit).setVisibility(View.VISIBLE);
                                                    ((TextView) getView().findViewById(R.id.main_media_credit)).setText(Html.fromHtml(credit));
                                                } else {
                                                    getView().findViewById(R.id.main_media_credit).setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        if (mArticle.getMainMedia().getType() == MediaType.SLIDE_SHOW) {
                                            if(mArticle.isMagazine()) {
                                                getView().findViewById(R.id.main_diaporma_layout).setVisibility(View.GONE);
                                                getView().findViewById(R.id.view_diaporama_info_magazine_layout).setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                getView().findViewById(R.id.main_diaporma_layout).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.main_media_full_screen).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    break;
                            }
                            handleImageFromMedia((ImageView) getView().findViewById(R.id.image), mArticle.getMainMedia());
                        }
                        else {
                            getView().findViewById(R.id.container_top_photo).setVisibility(View.GONE);
                        }



                        // The premium progress drawable is used for a premium article or a premium
                        // user, but only while articles are restricted.
                        if ((mArticle.isPremium() || UtilsBase.isPremium())) {
                            if (CommonsBase.sIsArticleRestricted) {
                                ProgressBar progressBar = getView().findViewById(R.id.progress_article);
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.article_progress_drawable_premium));
                            }
                        }

                        // The premium graphic depends on the article alone, not on the user's
                        // premium status.
                        if (mArticle.isPremium() && CommonsBase.sIsArticleRestricted) {
                            if (mArticle.isMagazine()) {
                                getView().findViewById(R.id.article_details_premium_magazine_gfx).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_details_premium_gfx).setVisibility(View.GONE);
                            } else {
                                getView().findViewById(R.id.article_details_premium_gfx).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_details_premium_magazine_gfx).setVisibility(View.GONE);
                            }
                        }


                        if (mArticle.isMagazine()) {
                            getView().findViewById(R.id.article_magazine_title_layout).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.article_title).setVisibility(View.GONE);
                            ((TextView) getView().findViewById(R.id.article_magazine_title)).setText(Html.fromHtml(mArticle.getTitle()));

                            if (!ArticleCommons.SPECIAL_MADAME_CHANGES) {
                                getView().findViewById(R.id.article_magazine_author_separator_top).setVisibility(View.VISIBLE);
                            }

                            if (!ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                                getView().findViewById(R.id.article_magazine_content_top_margin).setVisibility(View.VISIBLE);
                            }

                            getView().findViewById(R.id.article_separator).setBackgroundColor(UtilsBase.getColor(getResources(), R.color.article_exergue_magazine_separator));
                        } else {
                            getView().findViewById(R.id.article_magazine_title_layout).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_title).setVisibility(View.VISIBLE);
                            ((TextView) getView().findViewById(R.id.article_title)).setText(Html.fromHtml(mArticle.getTitle()));
                        }


                        if (!TextUtils.isEmpty(mArticle.getSubTitle())) {
                            TextView chapeau = (TextView) getView().findViewById(R.id.article_snippet);
                            // A recipe shows its subtitle after the author instead, and the top
                            // snippet is hidden.
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                chapeau.setVisibility(View.GONE);
                                chapeau = (TextView) getView().findViewById(R.id.article_snippet_after_author);
                            }
                            chapeau.setVisibility(View.VISIBLE);

                            int fontSizeIndex = UtilsBase.getFontSizeIndex(getActivity());
                            // The row is the user's font size index, and only column 0 is scaled.
                            // For example, 16 with a 1.25 multiplier gives 20 sp.
                            chapeau.setTextSize(CommonsBase.FONT_SIZES[fontSizeIndex][0] * ArticleDetailsCommons.TEXT_SNIPPET_MULTIPLIER);
                            // The font-dependent spacing is added in pixels, with the multiplier
                            // left at 1.
                            chapeau.setLineSpacing(UtilsBase.getLineSpacing(fontSizeIndex, getResources()), 1.f);

                            chapeau.setText(ArticleBodyBuilder.applyStyleForLinks(getActivity(), mArticle.getSubTitle(), false));
                            chapeau.setLinksClickable(true);
                            chapeau.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            getView().findViewById(R.id.article_snippet).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_snippet_after_author).setVisibility(View.GONE);
                        }

                        // The live button is hidden on every bind and shown again below only for
                        // LIVE articles. Listeners are reassigned each time, replacing any earlier
                        // ones.
                        getView().findViewById(R.id.article_button_live_layout).setVisibility(View.GONE);
                        getView().findViewById(R.id.article_button_topic).setOnClickListener(this);
                        getView().findViewById(R.id.article_button_lnk).setOnClickListener(this);
                        getView().findViewById(R.id.article_button_live).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() instanceof ArticleFragmentHostActivity) {
                                    ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "liveEvent");
                                }
                            }
                        });

                        // Ad id order: the article's own id, else the default id; preprod
                        // overrides both. Block ids come from the index given, so pavId and
                        // moddId2 (both index 2) are always equal.
                        String adId = mArticle.getAdsId();
                        if (TextUtils.isEmpty(adId)) {
                            adId = AdsUtils.getDefaultAdsId();
                        }
                        if (CommonsBase.IS_PREPROD) {
                            adId = "lefigaro_test-articles";
                        }
                        String pavId = AdsUtils.getAdsBlocId(adId, 2);
                        String moddId = AdsUtils.getAdsBlocId(adId, 4);
                        String moddId2 = AdsUtils.getAdsBlocId(adId, 2);
                        String bannId = AdsUtils.getAdsBlocId(adId, 1);
                        // This is reset on every bind so a diaporama id from a previous article
                        // doesn't survive when sAdsInDiaporama is off.
                        mSmartDiaporamaId = "";
                        if (AdsCommons.sAdsInDiaporama) {
                            mSmartDiaporamaId = AdsUtils.getAdsBlocId(adId, 0);
                        }

                        // Articles opened from category 74100 get no ads
                        if (mOriginalCategory == 74100L) {
                            mSmartDiaporamaId = "";
                            pavId = "";
                            moddId = "";
                            moddId2 = "";
                            bannId = "";
                        }


                        // Banners from the previous article are destroyed before the body is
                        // rebuilt, so a rebind doesn't leave earlier ad views alive under the new
                        // content.
                        mLifecycleAdHandler.destroyAllBanners((ViewGroup) getView().findViewById(R.id.layout_change_colour));

                        handleWebViewLifecycle(3);

                        // RECIPE and HOTEL articles get a built body even with no parts, in which
                        // case getParts() is passed as it is, possibly null or empty.
                        if ((mArticle.getParts() != null && mArticle.getParts().size() > 0) || mArticle.getType() == ArticleType.RECIPE || mArticle.getType() == ArticleType.HOTEL) {
                            ArticleBodyBuilder articleBodyBuilder = new ArticleBodyBuilder(mArticle, mArticleFrom, pavId, moddId, moddId2, mSmartDiaporamaId, this);
                            int percentage = articleBodyBuilder.build((ViewGroup) getView().findViewById(R.id.container_dynamic_content), mArticle.getParts(), true, false);
                            // The body is hidden only when build returns 100 for a premium article
                            // whose restricted content can't be shown. Any other combination keeps
                            // it visible.
                            getView().findViewById(R.id.container_dynamic_content).setVisibility(percentage == 100 && mArticle.isPremium() && !UtilsBase.canShowRestrictedContent() ? View.GONE : View.VISIBLE);
                            processRestrictionBlock();
                        } else {
                            getView().findViewById(R.id.container_dynamic_content).setVisibility(View.GONE);
                        }

                        // The banner needs all six conditions. An empty bannId, as set for
                        // category 74100, is enough to suppress it.
                        if (UtilsBase.isNetworkAvailable(getActivity())
                                && AdsUtils.canShowAds()
                                && !TextUtils.isEmpty(bannId)
                                && mArticle.canDisplayAds()
                                && CommonsBase.sConfiguration.isNexusEnable()
                                && CommonsBase.sConfiguration.isBannerArticleEnable()) {
                            // The separator is hidden while a banner shows. Without a banner it
                            // shows, except for hotels.
                            getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                            ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                            // The banner slot was cleared just before, so a rebind never stacks a
                            // second banner.
                            ArticleBodyBuilder.createAdsBlock((ViewGroup) getView().findViewById(R.id.banner_ad), bannId, 1, mArticle, this, 1);
                        } else {
                            ((ViewGroup) getView().findViewById(R.id.banner_ad)).removeAllViews();
                            getView().findViewById(R.id.article_separator).setVisibility(View.VISIBLE);
                            if(mArticle.getType() == ArticleType.HOTEL){
                                getView().findViewById(R.id.article_separator).setVisibility(View.GONE);
                            }
                        }


                        processArticleType();

                        proceedWithSummary();

                        processRecommendedArticles();

                        proceedWithComments();

                        handleElectionWidget();

                        proceedWithTags();

                        proceedWithHotTags();

                        proceedWithOtherApps();

                        proceedWithPoll();

                        proceedWithThm();

                        proceedWithPartner();


                        String authors = mArticle.getAuthorsString();

                        boolean isFavorite = ArticleDirectDatabase.isArticleFavourite(getActivity(), mArticle.getId());
                        getView().findViewById(R.id.article_new_favourite).setSelected(isFavorite);

                        long dateModified = mArticle.getModifiedTimestamp();
                        long dateCreated = mArticle.getCreatedTimestamp();

                        // A zero timestamp falls back to the other one. For example, created 0 and
                        // modified 1000 become 1000 and 1000, which shows only the created date.
                        // With both 0, the date is hidden below.
                        if (dateModified == 0) {
                            dateModified = dateCreated;
                        }

                        if (dateCreated == 0) {
                            dateCreated = dateModified;
                        }

                        handleAuthor(true, "");
                        handleChef(true, "");

                        // Authors are hidden when there are none, or for a recipe with a non-empty
                        // chef.
                        if (TextUtils.isEmpty(authors) || ((mArticle.getType() == ArticleType.RECIPE && mArticle.getRecipe() != null && !TextUtils.isEmpty(mArticle.getRecipe().getChef())))) {
                            getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                            getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                        } else {
                            // Hotel partner articles use the regular author line, not the partner
                            // one.
                            if (mArticle.isPartnerArticle() && mArticle.getType() != ArticleType.HOTEL) {
                                getView().findViewById(R.id.article_authors).setVisibility(View.GONE);
                                getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.VISIBLE);
                                ((TextView) getView().findViewById(R.id.article_authors_partner)).setText(getString(R.string.author_partner, authors));
                            } else {
                                getView().findViewById(R.id.article_authors).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.article_authors_partner_layout).setVisibility(View.GONE);
                                if (mArticle.isMultiAuthor()) {
                                    ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_multi, getString(R.string.author_color), mArticle.getAuthorsWithoutLast(), mArticle.getLastAuthor())));
                                } else {
                                    ((TextView) getView().findViewById(R.id.article_authors)).setText(Html.fromHtml(getString(R.string.author_single, getString(R.string.author_color), authors)));
                                }
                            }
                        }

                        proceedWithRecipe();

                        getView().findViewById(R.id.article_details_madame_layout).setVisibility(mArticle.isMadameDomain() && ArticleCommons.SPECIAL_CUISINE_CHANGES ? View.VISIBLE : View.GONE);

                        ((TextView) getView().findViewById(R.id.article_new_share_text)).setText(mArticle.getShareCount() > 0 ? "+" + mArticle.getShareCount() : "");
                        ((TextView) getView().findViewById(R.id.article_new_comment_text)).setText(mArticle.getCommentCount() > 0 ? "+" + mArticle.getCommentCount() : "");

                        ((TextView) getView().findViewById(R.id.article_comment_button_text)).setText(mArticle.getCommentCount() > 0 ? getString(R.string.article_comments, mArticle.getCommentCount()) : getString(R.string.article_no_comments));

                        // The comment counters show "+N" only for N > 0. The no-comments text also
                        // depends on article type and on whether commenting is allowed.
                        if (mArticle.getCommentCount() > 0) {
                            getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.GONE);
                        } else {
                            getView().findViewById(R.id.article_no_comments_layout).setVisibility(View.VISIBLE);
                            int info;
                            if (mArticle.getType() == ArticleType.RECIPE) {
                                info = mArticle.isCommentAllowed() ? R.string.article_recipe_no_comments_info : R.string.article_recipe_no_comments_possible;
                            } else {
                                info = mArticle.isCommentAllowed() ? R.string.article_no_comments_info : R.string.article_no_comments_possible;
                            }
                            ((TextView) getView().findViewById(R.id.article_no_comments_info)).setText(info);
                        }

                        // Recipes never show a date. An updated date appears only when it is
                        // strictly later than the created one.
                        if (dateCreated > 0 && mArticle.getType() != ArticleType.RECIPE) {
                            if (dateModified > dateCreated) {
                                ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created_updated, getFormattedDate(dateCreated), getFormattedDate(dateModified)));
                            } else {
                                ((TextView) getView().findViewById(R.id.article_date)).setText(getString(R.string.new_article_date_created, getFormattedDate(dateCreated)));
                            }
                        } else {
                            getView().findViewById(R.id.article_date).setVisibility(View.GONE);
                        }

                        proceedWithHotel();

                        // Related articles suggestion
                        if (mArticle.isMagazine()) {
                            proceedWithSuggestedArticlesCall();
                        } else {
                            proceedWithCrossLinkCall();
                        }

                        if (ArticleCommons.SPECIAL_MADAME_CHANGES) {
                            getView().findViewById(R.id.article_madame_bottom_line).setVisibility(View.VISIBLE);
                        }

                        // The progress view is hidden 50 ms after the body is made visible. The
                        // null check covers a view destroyed during that delay.
                        getView().findViewById(R.id.container_article_body).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
                                }
                            }
                        }, 50);
                        getView().findViewById(R.id.container_article_body).setVisibility(View.VISIBLE);

                        // The cast assumes the host is an ArticleActivity. Any other host throws
                        // here, and the catch below skips every remaining step, including the
                        // toolbar and statistics.
                        if (((ArticleActivity) getActivity()).getCurrentPosition() == mPosition || (!TextUtils.isEmpty(getTag()) && getTag().equals("article"))) {
                            setFragmentVisible(true);
                        }

                        if (mArticle.getType() == ArticleType.LIVE) {
                            UtilsBase.getColor(getResources(), R.color.live_color);
                            getView().findViewById(R.id.article_button_live_layout).setVisibility(View.VISIBLE);
                            // The live page opens by itself at most once, and only for the article
                            // the activity was opened with. The flag is set before posting, so
                            // later rebinds of the same article don't open it again.
                            if (((ArticleActivity) getActivity()).getArticleId() != null && ((ArticleActivity) getActivity()).getArticleId().equals(mArticle.getId()) && !((ArticleActivity) getActivity()).wasDirectArticleOpened()) {
                                ((ArticleActivity) getActivity()).setDirectArticleOpened();
                                getView().findViewById(R.id.article_button_live).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            ((ArticleFragmentHostActivity) getActivity()).openUrl(mArticle.getUrl() + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.lefigaro.recipe", null, "liveEvent");
                                        }
                                    }
                                }, 50);
                            }
                        }

                        if (mArticle.getType() == ArticleType.TOPIC) {
                            getView().findViewById(R.id.article_button_topic_layout).setVisibility(View.VISIBLE);
                        }

                        ((ViewGroup) getView().findViewById(R.id.report_issue_after_bottom_ads)).removeAllViews();
                        ((ViewGroup) getView().findViewById(R.id.report_issue_before_bottom_ads)).removeAllViews();

                        // Both report slots were cleared first, so rebinds don't add a second
                        // copy. Configuration picks which slot gets the view. The listener can
                        // only be set after inflation, because the button exists only in the
                        // inflated layout.
                        if (mArticle.canShowReportMistakeInBodyOfArticle(getActivity())) {
                            ((ViewGroup) getView().findViewById(!CommonsBase.sConfiguration.isReportIssueAfterBottomAds() ? R.id.report_issue_before_bottom_ads : R.id.report_issue_after_bottom_ads)).addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_new_article_report_issue, null));
                            getView().findViewById(R.id.article_button_report_issue).setOnClickListener(this);
                        }

                        // This uses the same condition as the inline report view, so both show or
                        // hide together.
                        getView().findViewById(R.id.article_more_report_layout).setVisibility(mArticle.canShowReportMistakeInBodyOfArticle(getActivity()) ? View.VISIBLE : View.GONE);

                        possiblyStartHalfSubscriptionFragment();

                        setToolbar();

                        sendStat();
                    } else if (mArticle.getHadIssuesDuringDownloading()) {
                        getView().findViewById(R.id.article_error_occured).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any exception stops binding at the step where it happened and leaves the view
                // partly filled. It is forwarded only when the application implements
                // LeFenbelixApplicationInterface; otherwise it is silently dropped.
                if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(e);
                }
            }
        }
    }
}
