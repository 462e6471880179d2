/*
 * Turns an article's list of body items into Android views appended to a container, and builds the
 * recipe and hotel layouts for those article types. build is the entry point: it clears the
 * container, resets the shared paragraph counter, then either hands off to proceedWithRecipe or
 * proceedWithHotel or walks the items, choosing a create method per item type and deciding from
 * premium state and character counts how much to show. createParagraph also inserts ad blocks
 * through createAdsBlock when the counter reaches configured positions, so paragraphs must be
 * built in document order. Link taps from the text views converge on handleClickUrl, which sends
 * each URL to a native article, an in-app web page or an external app.
 */
package fr.fentefen.lefigarov3.ui.views.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.communication.GraphQLRestClient;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.RecipeAllergenEnum;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType;
import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience;
import fr.fentefen.lefigarov3.data.model.graphql.FileDisplayType;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.HotelServiceType;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Ingredient;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.RelatedRecipeInfo;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.BannerHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.ArticleFragment;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.video.BrightcovePreView;
import fr.fentefen.lefigarov3.ui.views.video.DailyMotionPreView;
import fr.fentefen.lefigarov3.ui.views.video.VideoFenbelixPreView;
import fr.fentefen.lefigarov3.ui.views.video.VideoPreView;
import fr.fentefen.lefigarov3.ui.views.video.YouTubePreView;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance is tied to one article and one fragment; build and its nested calls share
 * mParagraphsCounter, so interleaving builds on one instance mixes their counts.
 */
public class ArticleBodyBuilder {

    /**
     * Hosts that handleClickUrl opens in a web view even though they sit under the site's domain;
     * matching uses contains, so any host containing an entry qualifies.
     */
    private final static String[] DIRECT_OPEN_WEBVIEW = new String[] { "campus.newsdaily.example", "radar.newsdaily.example" };
    /**
     * Articles whose PARAGRAPH items total fewer than this many non-space characters get a shorter
     * preview for restricted readers: a tenth of their total, so 800 characters allow 80.
     */
    private static final int LONG_ARTICLE_MINIMUM = 1000;
    /**
     * Default number of non-space characters a restricted reader sees when the article is long
     * enough and has no paywall item.
     */
    private final static int LONG_ARTICLE_VISIBLE_SYMBOLS = 500;
    /**
     * Paragraph kinds derived from the heading level in createParagraph: levels 1 and 2 are main
     * headers, 3 is a simple header, anything else is normal text.
     */
    private static final int NORMAL_TEXT = 0;
    private static final int MAIN_HEADER_TEXT = 1;
    private static final int SIMPLE_HEADER_TEXT = 2;
    /**
     * Article being rendered; builders read its type, magazine and premium flags, and its id and
     * share title go into stats and navigation extras.
     */
    private Article mArticle;
    /**
     * Origin code passed unchanged to video previews and to the slideshow activity.
     */
    private int mArticleFrom;
    /**
     * Running count of normal paragraphs plus ad blocks inserted so far; createParagraph compares
     * it with the configured first, second and third ad positions. build resets it to zero, and so
     * do the nested builds for recipe steps, advice and hotel reviews.
     */
    int mParagraphsCounter = 0;
    /**
     * Ad unit ids for the first, second and third in-body positions; an empty id disables that
     * position.
     */
    private String mBlockPageId;
    private String mBlockPage2Id;
    private String mBlockPage3Id;
    /**
     * Identifier passed to the slideshow activity when an article image is tapped.
     */
    private String mDiaporamaId;
    /**
     * Owning fragment; may be null, and each use checks for that, so without it native ad
     * handling, summary headers, snackbars, the recipe timer and the hotel map are skipped.
     */
    private ArticleFragment mArticleFragment;
    /**
     * View ids of the five hotel star icons in display order; star i is selected when the hotel's
     * star count exceeds i.
     */
    private static final int[] HOTEL_STARS = new int[] {
            R.id.hotel_star_1,
            R.id.hotel_star_2,
            R.id.hotel_star_3,
            R.id.hotel_star_4,
            R.id.hotel_star_5
    };

    /**
     * Only stores its arguments; no view is built until build is called.
     */
    public ArticleBodyBuilder(final Article article, int articleFrom, String blockPageId, String blockPage2Id, String blockPage3Id, String diaporamaId, ArticleFragment articleFragment) {
        mArticle = article;
        mArticleFrom = articleFrom;
        mBlockPageId = blockPageId;
        mBlockPage2Id = blockPage2Id;
        mBlockPage3Id = blockPage3Id;
        mDiaporamaId = diaporamaId;
        mArticleFragment = articleFragment;
    }

    /**
     * Parses HTML into styled text and swaps every URLSpan for a ClickableSpan over the same range
     * with the same flags, so taps go through handleClickUrl rather than the platform's own link
     * opening. Callers pair the result with LinkMovementMethod so the spans receive clicks.
     */
    public static Spannable applyStyleForLinks(final Context context, String source, final boolean isInDiaporama) {
        Spannable html = (Spannable) Html.fromHtml(source);

        // Replace url spans with clickable spans handled by the app
        int length = html.length();
        // The spans are collected into an array before the loop, so replacing them while iterating
        // does not disturb the iteration.
        URLSpan[] spans = html.getSpans(0, length, URLSpan.class);
        for (final URLSpan span : spans) {
            int start = html.getSpanStart(span);
            int end = html.getSpanEnd(span);

            int flags = html.getSpanFlags(span);
            // The anonymous span captures the original span and reads its URL only when clicked.
            ClickableSpan myURLSpan = new ClickableSpan() {
                public void onClick(View widget) {
                    handleClickUrl(widget, span.getURL());
                }

                // The base implementation, which applies the link color, is not called, so links
                // keep the paint's current text color unless the branch below recolors them;
                // underlining follows the global flag.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(ArticleDetailsCommons.LINKS_UNDERLINED);
                    if (isInDiaporama || ArticleDetailsCommons.CHANGE_LINKS_COLOR) {
                        ds.setColor(UtilsBase.getColor(context.getResources(), R.color.main_color));
                    }
                }
            };

            // Removing the original after adding the replacement leaves one clickable span per
            // link, so a tap triggers only the app's handler.
            html.setSpan(myURLSpan, start, end, flags);
            html.removeSpan(span);
        }

        return html;
    }

    /**
     * Builds the TV audience block: a title and one row per broadcast audience with channel logo,
     * program name, share, viewer count and a bar. Any exception is reported and yields null,
     * which build treats as nothing to add.
     */
    private View createATV(ViewGroup parent, BodyItem item) {

        try {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View atv = inflater.inflate(R.layout.view_article_tvmag_media, parent, false);

            TextView title = atv.findViewById(R.id.artcile_tvmag_title);
            title.setText(item.getTitle());

            ViewGroup atvItemsLayout = atv.findViewById(R.id.artcile_tvmag_items);

            // Rows are appended in list order, so the data's order is the display order.
            for (int i = 0; i < item.getBroadcastAudiences().size(); i++) {
                BroadcastAudience watchRate = item.getBroadcastAudiences().get(i);
                View atvItem = inflater.inflate(R.layout.view_article_tvmag_item, null);

                // Set image
                String url = UtilsBase.buildImageUrl(watchRate.getChannelLogoUrl(),
                        parent.getContext().getResources().getDimensionPixelSize(R.dimen.article_tvmag_logo_size), 0, false, true);
                // The logo URL is requested at the logo dimension's pixel size, with 0 passed for
                // the other dimension.
                UtilsBase.setImage(atvItem.findViewById(R.id.article_tvmag_logo), url, false);

                ((TextView) atvItem.findViewById(R.id.article_tvmag_program))
                        .setText(watchRate.getProgramName());

                ((TextView) atvItem.findViewById(R.id.article_tvmag_percentages))
                        .setText(
                                String.format("%s", watchRate.getPercentage()) + "%");
                ((TextView) atvItem.findViewById(R.id.article_tvmag_watchers))
                        .setText(parent.getContext().getString(
                                R.string.new_article_tvmag_watchers,
                                String.format(new Locale("pt", "BR"), "%,d",
                                        watchRate.getViewers())));

                // The bar's maximum of 1000 keeps tenths of a percent: a 23.4 percent share
                // becomes progress 234, and 100 percent fills the bar. Viewer counts above are
                // grouped with the fixed pt-BR locale, so 1234567 is written 1.234.567.
                int size = 1000;
                ((ProgressBar) atvItem.findViewById(R.id.article_tvmag_progressbar))
                        .setMax(size);
                ((ProgressBar) atvItem.findViewById(R.id.article_tvmag_progressbar))
                        .setProgress((int) (watchRate.getPercentage() * 10F));
                atvItemsLayout.addView(atvItem);
            }

            return atv;
        }
        catch (Exception e) {
            // Failures reach the application only when it implements the app interface; otherwise
            // they are dropped. The same pattern closes the other create methods below.
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Inflates a small (adType 1) or big ad layout, scales its premium fallback to the available
     * width, starts loading through AdsManager and appends the ad view to parent at once, before
     * whatever the caller adds next. On load failure the fallback either shows a subscription
     * prompt or hides the whole ad view.
     */
    public static void createAdsBlock(final ViewGroup parent, final String id,
                                      int adType, final Article article, final ArticleFragment articleFragment, int adSlot) {
        final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View adView = inflater.inflate(adType == 1 ? R.layout.view_combined_ads_small : R.layout.view_combined_ads_big, null);

        // Set parent width
        int widthInDP;
        // Available width is the screen width minus the big margin on both sides, measured in
        // pixels despite the variable's name; 1080 px minus 2 x 48 px gives 984 px.
        int margin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.big_activity_margin);
        int outerMargin = (margin * 2);

        int screenWidth = UtilsBase.getScreenWidth(parent.getContext());

        widthInDP = screenWidth - outerMargin;

        // Compared in dp with the banner width: when the padded space is narrower than the banner,
        // the full screen width is used and the parent's right margin is cleared so the banner can
        // extend. The cast requires the parent to have margin layout params.
        int widthInDPNonDense = UtilsBase.dpFromPx(parent.getContext(), widthInDP);
        int width = AdsUtils.getBannerSize().getWidth();
        if (widthInDPNonDense < width) {

            widthInDP = UtilsBase.getScreenWidth(parent.getContext());

            ((ViewGroup.MarginLayoutParams) parent.getLayoutParams()).rightMargin = 0;
        }

        // Adapt width
        if (adView.findViewById(R.id.premium_info) != null) {
            // The fallback stays hidden until a failure and is scaled uniformly so its design
            // width, 320 dp for small ads on tablets and 300 dp otherwise, fills the available
            // width; 984 px over 300 dp at density 3 (900 px) gives about 1.09.
            View premiumInfo = adView.findViewById(R.id.premium_info);
            premiumInfo.setVisibility(View.GONE);

            float scale = (float) widthInDP / UtilsBase.dpToPx(parent.getContext(),
                    (CommonsBase.sIsTabletVersion && adType == 1) ? 320F : 300F);

            premiumInfo.setScaleX(scale);
            premiumInfo.setScaleY(scale);
        }

        // Without a fragment the ad loads with a null activity and no native ad handler.
        LifecycleAdHandler nativeAdHandler = null;
        FragmentActivity activity = null;
        if (articleFragment != null) {
            nativeAdHandler = articleFragment.getNativeAdHandler();
            activity = articleFragment.getActivity();
        }
        AdsManager.initializeAndLoadAd(activity, adView, id, adType, article, article.getUrl(), new BannerHostListener() {

            // The subscription fallback appears only if the layout has one and the user is not
            // already on premium ads; otherwise the ad view is hidden so no empty slot remains.
            @Override
            public void adFailed() {
                if (adView.findViewById(R.id.premium_info) != null && !AdsUtils.isPremiumAds()) {
                    adView.findViewById(R.id.premium_info).setVisibility(View.VISIBLE);

                    adView.findViewById(R.id.combined_ads_banner).setVisibility(View.VISIBLE);
                    // The click needs a fragment whose activity's application implements the app
                    // interface; it opens screen code 15 with the article title, URL and location
                    // 5 as extras.
                    View.OnClickListener clickListener = v -> {
                        if (articleFragment != null && articleFragment.getActivity() != null
                                && articleFragment.getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("location", 5);
                            extras.put("article_title", article.getTitle());
                            extras.put("url", article.getUrl());
                            ((LeFenbelixApplicationInterface)articleFragment.getActivity().getApplication()).openActivity(
                                    articleFragment.getActivity(), 15, extras);
                        }
                    };
                    // Either the half-price or the standard panel is shown, never both, and the
                    // listener goes on the clickable area of the visible one.
                    if (UtilsBase.isHalfSubscriptionOfferEnable()) {
                        adView.findViewById(R.id.premium_backfill_standard).setVisibility(View.GONE);
                        adView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.VISIBLE);
                        adView.findViewById(R.id.premium_backfill_clickable_half_price).setOnClickListener(clickListener);
                    }
                    else {
                        adView.findViewById(R.id.premium_backfill_standard).setVisibility(View.VISIBLE);
                        adView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.GONE);
                        adView.findViewById(R.id.premium_backfill_clickable).setOnClickListener(clickListener);
                    }
                } else {
                    adView.setVisibility(View.GONE);
                }
            }

            // Supplies the fragment's audience map to the ad loader, or null without a fragment.
            @Override
            public Map<String, String> getOnePlusXAudience() {
                return articleFragment != null ? articleFragment.getOnePlusXAudience() : null;
            }

        }, nativeAdHandler, null, adSlot);
        // Added synchronously, so when called from createParagraph the ad sits above the paragraph
        // that build adds afterwards.
        parent.addView(adView);
    }

    /**
     * Builds a call-to-action button only when the item has a link with both URL and title;
     * otherwise returns null.
     */
    private View createCtaLink(final View parent, final BodyItem currentItem) {

        try {
            if (currentItem != null && currentItem.getLink() != null
                    && !TextUtils.isEmpty(currentItem.getLink().getUrl()) && !TextUtils
                    .isEmpty(currentItem.getLink().getTitle())) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View linkCta = inflater.inflate(R.layout.view_article_ctalink, null);

                ((TextView) linkCta.findViewById(R.id.cta_button))
                        .setText(currentItem.getLink().getTitle());
                // http and https links other than PDFs open inside the app, with screen code 17
                // when the link has a domain and code 3 otherwise; every other URL, PDFs and
                // non-http schemes included, goes to an external viewer.
                linkCta.findViewById(R.id.cta_button).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                    Map<String, Object> extras = new HashMap<String, Object>();
                                    extras.put("url", currentItem.getLink().getUrl());
                                    extras.put("type", "externalLink");
                                    // Detect it's an article
                                    if (currentItem.getLink().getUrl().startsWith("http") && !currentItem.getLink().getUrl().endsWith(".pdf")) {
                                        if (!TextUtils.isEmpty(currentItem.getLink().getDomain())) {
                                            ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).openActivity(parent.getContext(), 17, extras);
                                        }
                                        else {
                                            ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).openActivity(parent.getContext(), 3, extras);
                                        }
                                    }
                                    else {
                                        try {
                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from the application context
                                            // rather than an activity; a missing handler throws
                                            // and is reported.
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(currentItem.getLink().getUrl()));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            parent.getContext().getApplicationContext().startActivity(intent);
                                        } catch (Exception e) {
                                            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).handleException(e);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                return linkCta;
            }
        } catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Inflates the divider layout with no data; null only if inflation fails.
     */
    private View createDivider(final View parent) {

        try {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View divider = inflater.inflate(R.layout.view_new_article_divider, null);

            return divider;
        } catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext())
                        .handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds a framed box: the title is rendered from HTML, while the body goes through
     * applyStyleForLinks so its links are routed by handleClickUrl.
     */
    private View createEnc(final View parent, BodyItem currentItem) {

        try {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View enc = inflater.inflate(R.layout.view_new_article_enc, null);

            ((TextView) enc.findViewById(R.id.enc_title)).setText(Html.fromHtml(currentItem.getTitle()));
            ((TextView) enc.findViewById(R.id.enc_legend)).setText(
                    applyStyleForLinks(parent.getContext(), currentItem.getText(), false));
            ((TextView) enc.findViewById(R.id.enc_legend)).setLinksClickable(true);
            ((TextView) enc.findViewById(R.id.enc_legend)).setMovementMethod(
                    LinkMovementMethod.getInstance());

            return enc;
        } catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext())
                        .handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds a pull quote from one of four layouts, chosen by whether the article is a magazine
     * outside the special variant and whether a credit exists. Text size and spacing follow the
     * user's font size index scaled by the quote multipliers.
     */
    private View createExergue(final ViewGroup parent, BodyItem currentItem) {
        int layoutId;
        try {
            if (mArticle.isMagazine() && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
                layoutId = (!TextUtils.isEmpty(currentItem.getCredit()))
                        ? R.layout.view_article_exergue_magazine
                        : R.layout.view_article_exergue_no_author_magazine;

            } else {
                layoutId = (!TextUtils.isEmpty(currentItem.getCredit()))
                        ? R.layout.view_article_exergue
                        : R.layout.view_article_exergue_no_author;
            }
            final View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            TextView legend = v.findViewById(R.id.legend);
            // The index selects a row of CommonsBase.FONT_SIZES; column 0 is the body size that
            // each builder in this class scales.
            int sizeFont = UtilsBase.getFontSizeIndex(parent.getContext());

            // Set font size
            legend.setTextSize(CommonsBase.FONT_SIZES[sizeFont][0]
                    * ArticleDetailsCommons.TEXT_QUOTE_LEGEND_MULTIPLIER);

            // Set line height
            legend.setLineSpacing(
                    UtilsBase.getLineSpacing(sizeFont, parent.getResources()),
                    1.0F);

            // Converting from HTML and then calling toString drops all spans, so the quote is
            // shown as plain text without links or styling.
            Spanned htmlFiltered = Html.fromHtml(currentItem.getText().trim());
            legend.setText(htmlFiltered.toString());

            if (!TextUtils.isEmpty(currentItem.getCredit())) {
                TextView author = v.findViewById(R.id.author);

                // Set font size
                author.setTextSize(CommonsBase.FONT_SIZES[sizeFont][0]
                        * ArticleDetailsCommons.TEXT_QUOTE_AUTHOR_MULTIPLIER);

                // Set line height
                author.setLineSpacing(
                        UtilsBase.getLineSpacing(sizeFont, parent.getResources())
                                * ArticleDetailsCommons.TEXT_QUOTE_AUTHOR_MULTIPLIER,
                        1.0F);

                author.setText(Html.fromHtml(currentItem.getCredit()));
            }

            // Magazine quotes fade their quote-mark layout with scroll position while the view is
            // attached.
            if (mArticle.isMagazine() && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
                addScrollListenerWhileAttached(v, () -> {
                    // Alpha is 0.1 near the top or bottom sixth of the range and rises linearly
                    // toward the middle. With screen height 1800 and view height 200,
                    // availableHeight is 2000; bottomY 666 gives 0.1 + (666 - 333) / 666.7, about
                    // 0.6, and bottomY 1000 gives 1.1, later capped to 1.
                    float middleRatio = 0.1f;

                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);

                    int halfScreenHeight = UtilsBase.getScreenHeight(v.getContext());

                    int height = v.getHeight();

                    int bottomY = pos[1] + height;
                    int availableHeight = halfScreenHeight + height;

                    // availableHeight / 6 uses integer division, so with 2000 the band edges are
                    // 333 and 1666.
                    if (bottomY < availableHeight / 6
                            || bottomY > availableHeight * 5 / 6) {
                        middleRatio = 0.1f;
                    }
                    else if (bottomY < availableHeight / 2) {
                        middleRatio += (((float) (bottomY - (availableHeight / 6)) / (availableHeight / 3f)));
                    }
                    else {
                        // Mirror of the rising branch measured from the bottom: bottomY 1333 with
                        // availableHeight 2000 gives 0.1 + (667 - 333) / 666.7, about 0.6.
                        middleRatio += (((float) ((availableHeight - bottomY) - (availableHeight / 6)) / (availableHeight / 3f)));
                    }

                    // Both linear branches reach 1.1 at the midpoint, so the value is capped at 1.
                    middleRatio = middleRatio > 1f ? 1f : middleRatio;
                    v.findViewById(R.id.article_quote_mark_magazine_layout).setAlpha(middleRatio);
                });
            }

            return v;
        }
        catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds an image or slideshow cover: SLIDE_SHOW shows its first slide's image with the
     * slideshow overlay visible, other types their own image without it. The caption block appears
     * when caption or credit is non-blank, each line hidden on its own when its value is blank.
     */
    private View createImageDiaporama(final ViewGroup parent, final BodyItem currentItem) {

        try {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View imageDiaporama = inflater.inflate(R.layout.view_new_article_image, parent, false);

            // get(0) needs a non-empty slide list; an empty one throws, and the catch below makes
            // the method return null.
            if (currentItem.getType() == BodyItemType.SLIDE_SHOW) {
                ViewGroup imageLayout = imageDiaporama.findViewById(R.id.image_layout);
                imageDiaporama.findViewById(R.id.main_diaporma_layout).setVisibility(View.VISIBLE);
                // getMeasuredWidth is 0 before the container is measured;
                // handleImageViewInDiaporamaAndImage then falls back to the screen width.
                handleImageViewInDiaporamaAndImage(imageLayout, currentItem.getSlides().get(0).getImage(), parent.getMeasuredWidth());
            }
            else {
                ViewGroup imageLayout = imageDiaporama.findViewById(R.id.image_layout);
                handleImageViewInDiaporamaAndImage(imageLayout, currentItem.getImage(), parent.getMeasuredWidth());
                imageDiaporama.findViewById(R.id.main_diaporma_layout).setVisibility(View.GONE);
            }

            if ((currentItem.getCaption() != null && !TextUtils.isEmpty(currentItem.getCaption().trim()))
                    || (currentItem.getCredit() != null && !TextUtils.isEmpty(currentItem.getCredit().trim()))) {
                imageDiaporama.findViewById(R.id.legend_layout).setVisibility(View.VISIBLE);

                // Captions may hold links, so they go through applyStyleForLinks; credits are
                // plain text placed into the credit format string.
                if (currentItem.getCaption() != null && !TextUtils.isEmpty(currentItem.getCaption().trim())) {
                    ((TextView) imageDiaporama.findViewById(R.id.legend))
                            .setLinksClickable(true);
                    ((TextView) imageDiaporama.findViewById(R.id.legend)).setText(
                            applyStyleForLinks(parent.getContext(), currentItem.getCaption().trim(), false));
                    ((TextView) imageDiaporama.findViewById(R.id.legend)).setMovementMethod(
                            LinkMovementMethod.getInstance());
                }
                else {
                    imageDiaporama.findViewById(R.id.legend).setVisibility(View.GONE);
                }

                if (currentItem.getCredit() != null && !TextUtils.isEmpty(currentItem.getCredit().trim())) {
                    ((TextView) imageDiaporama.findViewById(R.id.credits))
                            .setText(parent.getContext().getString(R.string.diaporama_author, currentItem.getCredit().trim()));
                }
                else {
                    imageDiaporama.findViewById(R.id.credits).setVisibility(View.GONE);
                }
            }
            else {
                imageDiaporama.findViewById(R.id.legend_layout).setVisibility(View.GONE);
            }

            return imageDiaporama;
        }
        catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds a link row in one of three styles: magazines outside the special variant get an HTML
     * text line, the special variant gets title, bullet separator and text in distinct fonts, and
     * the default style puts an arrow image first and joins title and text with a colon. Without
     * both text and URL the row is returned empty and unclickable.
     */
    private View createLink(final ViewGroup parent, final BodyItem currentItem) {

        if (mArticle.isMagazine() && !ArticleCommons.SPECIAL_MADAME_CHANGES) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_magazine_link_item, parent, false);

            if (!TextUtils.isEmpty(currentItem.getText()) && !TextUtils
                    .isEmpty(currentItem.getUrl())) {

                ((TextView) v.findViewById(R.id.text)).setText(
                        Html.fromHtml(currentItem.getText()));
                // Each click records stat 90015 with the article's share title, id and the link
                // text stripped of HTML, then routes the URL through handleClickUrl.
                v.findViewById(R.id.text).setOnClickListener((view) -> {
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("article_title", mArticle.getShareTitle());
                    extras.put("graphql_id", mArticle.getId());
                    extras.put("value", Html.fromHtml(currentItem.getText()).toString());
                    StatsManager.handleStat(parent.getContext(), 90015, extras);
                    handleClickUrl(view, currentItem.getUrl());
                });
            }

            return v;
        }
        else {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_link_item, parent, false);

            if (!TextUtils.isEmpty(currentItem.getText()) && !TextUtils
                    .isEmpty(currentItem.getUrl())) {

                Spannable text;
                if (ArticleCommons.SPECIAL_MADAME_CHANGES) {

                    // start marks where the link text begins inside the spannable; it moves past
                    // the title and separator when a title exists.
                    int start = 0;

                    // The separator line is shown for magazines and under the cuisine variant.
                    if (mArticle.isMagazine() || ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                        v.findViewById(R.id.separator).setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(currentItem.getTitle())) {
                        // The bullet separator is three characters, so the title's font and size
                        // span [0, len + 3), its color only [0, len), and the separator gets its
                        // own color; title Abc puts the text at offset 6.
                        String textSpannable = currentItem.getTitle() + " • " + currentItem.getText();
                        text = new SpannableStringBuilder(textSpannable);

                        int fontId = R.font.freight_neo_pro_regular;
                        // Only the title font depends on the cuisine variant; the text font below
                        // is the same either way.
                        if (ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                            fontId = R.font.gt_super_text_book;
                        }

                        text.setSpan(
                                new CustomTypefaceSpan("",
                                        ResourcesCompat.getFont(parent.getContext(), fontId)),
                                start, start + currentItem.getTitle().length()
                                        + 3, 0);
                        start += currentItem.getTitle().length() + 3;

                        text.setSpan(new AbsoluteSizeSpan(parent.getResources()
                                        .getDimensionPixelSize(R.dimen.article_link_title)), 0,
                                currentItem.getTitle().length()
                                        + 3, 0);

                        text.setSpan(new ForegroundColorSpan(UtilsBase.getColor(parent.getResources(),
                                R.color.article_link_title)), 0,
                                currentItem.getTitle().length(), 0);
                        text.setSpan(new ForegroundColorSpan(UtilsBase.getColor(parent.getResources(),
                                R.color.article_link_dot)), currentItem.getTitle().length(),
                                currentItem.getTitle().length() + 3, 0);
                    }
                    else {
                        text = new SpannableStringBuilder(currentItem.getText());
                    }

                    // Text spans run from start over the text's length, so they cover exactly the
                    // text whatever precedes it.
                    text.setSpan(
                            new CustomTypefaceSpan("",
                                    ResourcesCompat.getFont(parent.getContext(), R.font.gt_super_display_medium)),
                            start, start + currentItem.getText().length(), 0);

                    text.setSpan(new AbsoluteSizeSpan(parent.getResources()
                                    .getDimensionPixelSize(R.dimen.article_link_text)), start,
                            start + currentItem.getText().length(), 0);

                    text.setSpan(new ForegroundColorSpan(UtilsBase.getColor(parent.getResources(),
                            R.color.article_link_text)), start,
                            start + currentItem.getText().length(), 0);
                }
                else {
                    // The first character is replaced by the arrow image
                    int start = 2;
                    // The string opens with two spaces: position 0 later receives the arrow
                    // ImageSpan and position 1 stays as a gap, so the title starts at 2. With
                    // title Abc the text starts at 2 + 3 + 3 = 8, after the three-character colon
                    // separator.
                    if (!TextUtils.isEmpty(currentItem.getTitle())) {
                        String textSpannable = "" + "  " + currentItem.getTitle() + " : "
                                + currentItem.getText();
                        text = new SpannableStringBuilder(textSpannable);
                        text.setSpan(
                                new CustomTypefaceSpan("",
                                        ResourcesCompat.getFont(parent.getContext(),
                                                R.font.sourcesanspro_semibold)), start,
                                start + currentItem.getTitle().length(), 0);
                        // Moves start past the title and the three characters of the colon
                        // separator, onto the first text character.
                        start += currentItem.getTitle().length() + 3;

                        text.setSpan(new AbsoluteSizeSpan(parent.getResources()
                                        .getDimensionPixelSize(R.dimen.article_link_title)), 2,
                                currentItem.getTitle().length()
                                        + 2, 0);

                        text.setSpan(new ForegroundColorSpan(UtilsBase.getColor(parent.getResources(),
                                R.color.article_link_title)), 2,
                                currentItem.getTitle().length() + 2, 0);
                    }
                    else {
                        // Without a title the text follows the two leading spaces directly, so
                        // start stays 2.
                        text = new SpannableStringBuilder(
                                "" + "  " + currentItem.getText());
                    }

                    text.setSpan(
                            new CustomTypefaceSpan("",
                                    ResourcesCompat.getFont(parent.getContext(), R.font.notoserif_bold)),
                            start, start + currentItem.getText().length(), 0);

                    text.setSpan(new AbsoluteSizeSpan(parent.getResources()
                                    .getDimensionPixelSize(R.dimen.article_link_text)), start,
                            start + currentItem.getText().length(), 0);

                    text.setSpan(new ForegroundColorSpan(UtilsBase.getColor(parent.getResources(),
                            R.color.article_link_text)), start,
                            start + currentItem.getText().length(), 0);

                    // The image span over [0, 1) replaces the first leading space with the arrow
                    // drawable.
                    text.setSpan(
                            new ImageSpan(parent.getContext(), R.drawable.article_link_arrow), 0, 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                }

                ((TextView) v.findViewById(R.id.text)).setText(text,
                        TextView.BufferType.SPANNABLE);
                // Same stat and routing as the magazine branch, attached to the spannable text
                // view.
                v.findViewById(R.id.text).setOnClickListener((view) -> {
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("article_title", mArticle.getShareTitle());
                    extras.put("graphql_id", mArticle.getId());
                    extras.put("value", Html.fromHtml(currentItem.getText()).toString());
                    StatsManager.handleStat(parent.getContext(), 90015, extras);
                    handleClickUrl(view, currentItem.getUrl());
                });
            }

            return v;
        }
    }

    /**
     * Builds a bulleted or numbered list; a null or empty list returns null before any inflation.
     */
    private View createList(final ViewGroup parent, final BodyItem currentItem) {

        if (currentItem.getList() == null || currentItem.getList().size() <= 0) {
            return null;
        }

        try {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View list = inflater.inflate(R.layout.view_new_article_list, parent, false);

            ViewGroup listLayout = (ViewGroup) list.findViewById(R.id.list_layout);
            boolean ordered = currentItem.isListOrdered();
            int sizeIndex = UtilsBase.getFontSizeIndex(parent.getContext());
            int number = 1;
            // Blank entries are skipped and consume no number, so an ordered list of a, blank, b
            // shows 1. and 2.
            for (String string : currentItem.getList()) {
                if (!TextUtils.isEmpty(string.trim())) {
                    View textList = inflater.inflate(R.layout.view_single_list, null);
                    ((TextView) textList.findViewById(R.id.text))
                            .setText(applyStyleForLinks(parent.getContext(), string.trim(), false));
                    ((TextView) textList.findViewById(R.id.text)).setLinksClickable(true);
                    ((TextView) textList.findViewById(R.id.text))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                    ((TextView) textList.findViewById(R.id.text))
                            .setTextSize(CommonsBase.FONT_SIZES[sizeIndex][0]);
                    ((TextView) textList.findViewById(R.id.text)).setLineSpacing(
                            UtilsBase.getLineSpacing(sizeIndex, parent.getResources()),
                            1.0F);

                    // Ordered lists hide the bullet and show the number; unordered lists hide the
                    // number and keep the bullet.
                    if (ordered) {
                        textList.findViewById(R.id.oval).setVisibility(View.GONE);
                        ((TextView) textList.findViewById(R.id.number)).setText(number + ".");
                    }
                    else {
                        textList.findViewById(R.id.number).setVisibility(View.GONE);
                    }

                    listLayout.addView(textList);
                    number++;
                }
            }

            return list;
        }
        catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds one paragraph or heading for build. Before making the view it may append up to three
     * ad blocks straight to holderView, so those ads appear above this paragraph; the view itself
     * is returned for build to add. Returns null on any exception.
     */
    private TextView createParagraph(final ViewGroup holderView, BodyItem currentItem, int level) {

        try {
            // Add bloc ads
            if (UtilsBase.isNetworkAvailable(holderView.getContext())) {
                // The first position serves users allowed regular ads on an article that allows
                // them, or premium-ads users on an article that allows ads for premium users; the
                // second and third positions need regular ads. Each compares mParagraphsCounter
                // with the configured position and needs a non-empty ad id.
                if (CommonsBase.sConfiguration.isNexusEnable()) {
                    if (((AdsUtils.canShowAds() && mArticle.canDisplayAds()) || (AdsUtils.isPremiumAds() && mArticle.canDisplayAdsForPremiumUsers()))
                            && mParagraphsCounter == CommonsBase.sConfiguration.getArticleFirstBlocPosition()
                            && !TextUtils.isEmpty(mBlockPageId)) {
                        createAdsBlock(holderView, mBlockPageId, 2, mArticle, mArticleFragment, 2);
                        // Counting the ad itself shifts later positions: with positions 2 and 5,
                        // the first ad lands before the third paragraph (counter 2, then 3, then 4
                        // for the paragraph) and the second before the fifth.
                        mParagraphsCounter++;
                    }

                    // Checked right after the first position in the same call, so if the first ad
                    // brings the counter to the second position both ads are inserted back to
                    // back; positions 2 and 3 put both before the third paragraph.
                    if (AdsUtils.canShowAds() && mArticle.canDisplayAds()) {
                        if (mParagraphsCounter == CommonsBase.sConfiguration.getArticleSecondBlocPosition()
                                && !TextUtils.isEmpty(mBlockPage2Id)) {
                            createAdsBlock(holderView, mBlockPage2Id, 2, mArticle, mArticleFragment, 3);
                            mParagraphsCounter++;
                        }

                        if (mParagraphsCounter == CommonsBase.sConfiguration.getArticleThirdBlocPosition()
                                && !TextUtils.isEmpty(mBlockPage3Id)) {
                            createAdsBlock(holderView, mBlockPage3Id, 2, mArticle, mArticleFragment, 4);
                            mParagraphsCounter++;
                        }
                    }
                }
            }

            // DETECTION OF HEADERS
            int paragraphLevel = level;
            int recognizedType = NORMAL_TEXT;
            // Levels 1 and 2 give a main header and 3 a simple header; both use the header layout
            // and text multiplier. Any other level, 0 included, is normal text.
            if (paragraphLevel >= 1 && paragraphLevel <= 3) {
                recognizedType = paragraphLevel == 3 ? SIMPLE_HEADER_TEXT : MAIN_HEADER_TEXT;
            }

            // Count normal paragraphs for ads positions
            if (recognizedType == NORMAL_TEXT) {
                // Only normal paragraphs advance the counter, so headings never shift ad
                // positions.
                mParagraphsCounter++;
            }

            String text = currentItem.getText();

            final TextView paragraph = (TextView) LayoutInflater.from(holderView.getContext()).inflate(
                    recognizedType == NORMAL_TEXT ? R.layout.view_article_paragraph : R.layout.view_article_header, holderView, false);
            // Selection is enabled with a custom action menu offering a search entry and, when the
            // article allows it, an error-report entry.
            paragraph.setTextIsSelectable(true);
            paragraph.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    menu.add(holderView.getResources().getString(R.string.article_menu_search));
                    if (mArticle != null && mArticle.canShowReportMistake(holderView.getContext())) {
                        menu.add(holderView.getResources().getString(R.string.article_signal_error_label_short));
                    }
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false; // Return false if nothing is done
                }

                public void onDestroyActionMode(ActionMode actionMode) {
                }

                // Menu items are matched by their visible titles, read from the same string
                // resources used when adding them, so the two must stay in step.
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                    if (item.getTitle().toString().equals(holderView.getResources().getString(R.string.article_menu_search))) {
                        // Search opens screen code 13 with the trimmed selection; an empty
                        // selection, as from an unfocused view, just closes the menu.
                        String textSelected = getSelectedText(paragraph);
                        if (!TextUtils.isEmpty(textSelected)) {
                            if (holderView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                Map<String, Object> extras = new HashMap<String, Object>();
                                extras.put("search", textSelected);
                                ((LeFenbelixApplicationInterface) holderView.getContext().getApplicationContext()).openActivity(holderView.getContext(), 13, extras);
                            }
                        }
                        actionMode.finish();
                        return true;
                    }
                    else if (item.getTitle().toString().equals(holderView.getResources().getString(R.string.article_signal_error_label_short))) {
                        // Reporting hands the selection to the fragment; without a fragment only
                        // the menu closes.
                        String textSelected = getSelectedText(paragraph);
                        if (!TextUtils.isEmpty(textSelected)) {
                            if (holderView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                if (!TextUtils.isEmpty(textSelected) && mArticleFragment != null) {
                                    mArticleFragment.handleReportMistakeClick(textSelected);
                                }
                            }
                        }
                        actionMode.finish();
                        return true;
                    }
                    return false;
                }
            });

            // Set font size
            int sizeIndex = UtilsBase.getFontSizeIndex(holderView.getContext());
            // Headings scale the body font size by the header multiplier; normal text uses it as
            // is.
            float sizeModifier = recognizedType == NORMAL_TEXT ? 1f : ArticleDetailsCommons.TEXT_HEADER_MULTIPLIER;
            paragraph.setTextSize(CommonsBase.FONT_SIZES[sizeIndex][0]
                    * sizeModifier);

            // Set line height
            paragraph.setLineSpacing(
                    UtilsBase.getLineSpacing(sizeIndex, paragraph.getResources()),
                    1.0F);

            paragraph.setLinksClickable(true);
            // BufferType.SPANNABLE keeps the link spans, and LinkMovementMethod below makes them
            // respond to taps.
            paragraph.setText(applyStyleForLinks(holderView.getContext(), text, false),
                                    TextView.BufferType.SPANNABLE);

            paragraph.setMovementMethod(LinkMovementMethod.getInstance());

            // Headings are passed to the fragment with their raw text and their view.
            if (recognizedType != NORMAL_TEXT && mArticleFragment != null) {
                mArticleFragment.putSummaryHeader(text, paragraph);
            }

            return paragraph;
        } catch (Exception e) {
            if (holderView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) holderView.getContext().getApplicationContext())
                        .handleException(e);
            }
        }

        return null;
    }

    /**
     * Builds a quiz button when the item has a URL; a tap opens the URL in-app under screen code
     * 3.
     */
    private View createQuz(final View parent, final BodyItem currentItem) {

        try {
            if (currentItem != null && !TextUtils.isEmpty(currentItem.getUrl())) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View quz = inflater.inflate(R.layout.view_new_article_quz, null);

                quz.findViewById(R.id.quiz_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                            Map<String, Object> extras = new HashMap<String, Object>();
                            extras.put("url", currentItem.getUrl());
                            extras.put("type", "externalLink");
                            ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext()).openActivity(parent.getContext(), 3, extras);
                        }
                    }
                });

                return quz;
            }
        } catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) parent.getContext().getApplicationContext())
                        .handleException(e);
            }
        }

        return null;
    }

    /**
     * Advice paragraphs are flattened from HTML to trimmed plain text, dropping links and styling;
     * an empty paragraph or missing context returns null.
     */
    private View createRecipeAdviceParagraph(final Context context, final String paragraph) {

        if (!TextUtils.isEmpty(paragraph) && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View recipeAdviceParagrapg =
                    inflater.inflate(R.layout.view_recipe_advice_single_paragraph, null);

            ((TextView) recipeAdviceParagrapg.findViewById(R.id.recipe_advice_text))
                    .setText(Html.fromHtml(paragraph).toString().trim());

            return recipeAdviceParagrapg;
        }

        return null;
    }

    /**
     * Same flattening as createRecipeAdviceParagraph, into the step paragraph layout.
     */
    private View createRecipeStepParagraph(final Context context, final String paragraph) {

        if (!TextUtils.isEmpty(paragraph) && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View recipePreparationParagrapg =
                    inflater.inflate(R.layout.view_recipe_preparation_single_paragraph, null);

            ((TextView) recipePreparationParagrapg.findViewById(R.id.recipe_preparation_text))
                    .setText(Html.fromHtml(paragraph).toString().trim());

            return recipePreparationParagrapg;
        }

        return null;
    }

    /**
     * Picks a preview view for the four video item types and hands it the item, article and origin
     * code; any other type returns null. VideoPreView is a RelativeLayout subtype, as the return
     * type shows.
     */
    private RelativeLayout createVideo(final View parent, final BodyItem currentItem) {
        try {
            VideoPreView preview = null;
            switch (currentItem.getType()) {
                case YOUTUBE: {
                    preview = new YouTubePreView(parent.getContext());
                    break;
                }
                case VIDEO_FENBELIX: {
                    preview = new VideoFenbelixPreView(parent.getContext());
                    break;
                }
                case DAILYMOTION: {
                    preview = new DailyMotionPreView(parent.getContext());
                    break;
                }
                case BRIGHTCOVE: {
                    preview = new BrightcovePreView(parent.getContext());
                    break;
                }
            }
            if (preview != null) {
                preview.setData(currentItem, mArticle, mArticleFrom);
            }

            return preview;
        }
        catch (Exception e) {
            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
            }
        }

        return null;
    }

    /**
     * Renders an embed's source code in a JavaScript-enabled WebView that matches the parent's
     * width, with small vertical and regular horizontal margins. Returns null when there is no
     * source code or on failure.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(final View parent, final BodyItem currentItem, boolean isTweet) {

        if (currentItem != null && !TextUtils.isEmpty(currentItem.getSourceCode())) {
            try {

                // TWEET embeds get a fixed https base URL so relative references resolve against
                // that host; other embeds load with no base URL.
                String baseUrl = null;
                if (currentItem.getType() == BodyItemType.TWEET) {
                    baseUrl = "https://www.twitter.com";
                }

                WebView webView = new WebView(parent.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.bottomMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.small_activity_margin);
                params.topMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.small_activity_margin);
                params.leftMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.activity_margin);
                params.rightMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.activity_margin);

                webView.setLayoutParams(params);
                // Both web view builders set this same tag.
                webView.setTag("webview");

                // Force dark follows the night resource only for social embeds and only where the
                // WebView supports it; other embeds keep their own colors.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && isTweet) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), parent.getResources().getBoolean(R.bool.is_night)
                            ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
                }
                // The whole document, wrapper included, goes through unescapeHtml4, so
                // entity-encoded source code becomes real markup before loading.
                webView.loadDataWithBaseURL(baseUrl, StringEscapeUtils
                        .unescapeHtml4("<html><body style=\"margin:0px; padding:0px\">"
                                + currentItem.getSourceCode() + "</body></html>"), "text/html",
                        "utf-8", null);

                return webView;
            }
            catch (Exception e) {
                if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
                }
            }
        }

        return null;
    }

    /**
     * Loads an item's URL directly in a WebView with the same layout and margins as createWebView;
     * here force dark follows the night resource for every such view where supported.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebViewUrl(View parent, BodyItem currentItem) {

        if (currentItem != null && !TextUtils.isEmpty(currentItem.getUrl())) {
            try {
                WebView webView = new WebView(parent.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.bottomMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.small_activity_margin);
                params.topMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.small_activity_margin);
                params.leftMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.activity_margin);
                params.rightMargin = parent.getResources()
                        .getDimensionPixelSize(R.dimen.activity_margin);

                webView.setLayoutParams(params);
                webView.setTag("webview");

                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), parent.getResources().getBoolean(R.bool.is_night)
                            ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
                }
                webView.loadUrl(currentItem.getUrl());

                return webView;
            }
            catch (Exception e) {
                if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
                }
            }
        }

        return null;
    }

    /**
     * Registers the listener on the current tree observer each time the view is attached and
     * removes it on detach, so the callback runs only while the view is in a window and listeners
     * do not pile up across reattachments.
     */
    private static void addScrollListenerWhileAttached(final View view, final ViewTreeObserver.OnScrollChangedListener listener) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                attached.getViewTreeObserver().addOnScrollChangedListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
                detached.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        });
    }

    /**
     * Formats a duration in seconds as hours and minutes, truncated to whole minutes: 5400 gives
     * 1h30, 3600 gives 1h, 1800 gives 30min and anything under 60 seconds gives an empty string.
     */
    private String getRecipeTimeFormatted(int timeInSeconds) {

        long diffInMinutes = TimeUnit.SECONDS.toMinutes(timeInSeconds);

        String time = "";
        if (diffInMinutes >= 60) {
            time += String.valueOf(diffInMinutes / 60) + "h";
        }

        long hoursLess = diffInMinutes % 60;

        // The min suffix is added only below an hour; with hours present the minutes follow the h
        // directly, as in 2h15.
        if (hoursLess != 0) {
            time += String.valueOf(hoursLess);
            if (diffInMinutes < 60) {
                time += "min";
            }
        }

        return time;
    }

    /**
     * Extract selected text
     *
     * @param editText
     * @return the text selected by user
     */
    private String getSelectedText(TextView editText) {
        // Returns an empty string unless the view has focus. Selection bounds are ordered and
        // clamped to 0 because they can be reversed or -1; start 10 and end 4 yield characters 4
        // to 10.
        String retValue = "";
        if (editText.isFocused()) {
            final int selStart = editText.getSelectionStart();
            final int selEnd = editText.getSelectionEnd();

            final int min = Math.max(0, Math.min(selStart, selEnd));
            final int max = Math.max(0, Math.max(selStart, selEnd));

            retValue = editText.getText().subSequence(min, max).toString().trim();
        }
        return retValue;
    }

    /**
     * Routes a link: non-http URLs go to an external app, site tag URLs open a tag listing, site
     * URLs with a path or query open as native articles, and everything else, including site home
     * pages, excluded hosts and unparseable URLs, opens in an in-app web view with a fixed query
     * suffix appended. Does nothing for an empty URL or when the application does not implement
     * the app interface.
     */
    private static void handleClickUrl(View widget, String url) {
        if (!TextUtils.isEmpty(url) && widget.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            // startsWith http also matches https; other schemes such as mailto or tel go to
            // ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK because the application context starts the
            // activity.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    widget.getContext().getApplicationContext().startActivity(intent);
                }
                catch (Exception e) {
                    if (widget.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                        ((LeFenbelixApplicationInterface)widget.getContext().getApplicationContext()).handleException(e);
                    }
                }
            }
            else if (url.startsWith("http://extra.newsdaily.example/tag/")) {
                // The prefix tested above is 35 characters long, so substring(35) is the tag
                // label; the listing opens under screen code 9 with the search-tag category.
                Map<String, Object> extras = new HashMap<>();
                extras.put("articles_type", 0);
                extras.put("category_id", GraphQLCategories.SEARCH_TAG);
                extras.put("label", url.substring(35));
                ((LeFenbelixApplicationInterface)widget.getContext().getApplicationContext()).
                        openActivity(widget.getContext(), 9, extras);
            }
            else {
                try {
                    // new URL throws on malformed input, and the catch at the end sends such links
                    // to the web view path.
                    URL uri = new URL(url);
                    boolean openAsNative = false;

                    // Is it WebView or NativeView
                    if (uri.getHost().contains("newsdaily.example")) {
                        // Site links are normalized: a missing protocol becomes http, and one
                        // specific subdomain is rewritten to the main host, keeping port and file.
                        if (TextUtils.isEmpty(uri.getProtocol())) {
                            uri = new URL("http", uri.getHost(), uri.getPort(), uri.getFile());
                        }
                        if ("members.newsdaily.example".equals(uri.getHost())) {
                            uri = new URL(uri.getProtocol(), "www.newsdaily.example", uri.getPort(), uri.getFile());
                        }
                        // Some hosts of the domain must be opened in a web view instead of an article detail
                        openAsNative = true;
                        // Any host containing an entry of DIRECT_OPEN_WEBVIEW stays in a web view.
                        for(String entry: DIRECT_OPEN_WEBVIEW) {
                            if (uri.getHost().contains(entry)) {
                                openAsNative = false;
                                break;
                            }
                        }
                        if (openAsNative) {
                            // A bare domain, with empty or slash-only path and no query, counts as
                            // a home page and goes to the web view, so native opening needs a real
                            // path or a query.
                            if ((!TextUtils.isEmpty(uri.getPath()) && !"/".equals(uri.getPath())) || !TextUtils.isEmpty(uri.getQuery())) {
                                openAsNative = true;
                            }
                            else {
                                openAsNative = false;
                            }
                        }
                    }

                    // An activity hosting article fragments handles both cases itself; otherwise
                    // the application opens screen code 6 with the normalized URL or code 3 for
                    // the web view. The web view paths use the original url with the suffix
                    // appended, not the normalized one.
                    if (widget.getContext() instanceof ArticleFragmentHostActivity) {
                        if (openAsNative) {
                            ((ArticleFragmentHostActivity) widget.getContext()).openSingleArticleByUrl(uri.toString());
                        }
                        else {
                            ((ArticleFragmentHostActivity) widget.getContext()).openUrl(url + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.newsdaily.recipe", null, "externalLink");
                        }
                    }
                    else {
                        if (openAsNative) {
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("article_url", uri.toString());
                            extras.put("category_id", GraphQLCategories.UNCATEGORIZED);
                            extras.put("article_from", 0);
                            ((LeFenbelixApplicationInterface)widget.getContext().getApplicationContext()).
                                    openActivity(widget.getContext(), 6, extras);
                        }
                        else {
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("url", url + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.newsdaily.recipe");
                            extras.put("type", "externalLink");
                            ((LeFenbelixApplicationInterface)widget.getContext().getApplicationContext()).
                                    openActivity(widget.getContext(), 3, extras);
                        }
                    }
                }
                catch (Exception e) {
                    if (widget.getContext() instanceof ArticleFragmentHostActivity) {
                        ((ArticleFragmentHostActivity) widget.getContext()).openUrl(url + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.newsdaily.recipe", null, "externalLink");
                    }
                    else {
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("url", url + "?noheader&utm_source=app&utm_medium=sms&utm_campaign=com.newsdaily.recipe");
                        extras.put("type", "externalLink");
                        ((LeFenbelixApplicationInterface)widget.getContext().getApplicationContext()).
                                openActivity(widget.getContext(), 3, extras);
                    }
                }
            }
        }
    }

    /**
     * Sizes and loads an article image: the frame's aspect ratio comes from the image when known,
     * the image URL is requested at the target width, small images keep their native width, and
     * wide magazine images get a scroll parallax. Tapping opens the slideshow activity at this
     * image.
     */
    private void handleImageViewInDiaporamaAndImage(ViewGroup parentLayout, final Image objectImage, int width) {
        final ImageView imageView = parentLayout.findViewById(R.id.image);
        int screenWidth = UtilsBase.getScreenWidth(imageView.getContext());
        // A width of 0 or less, as from an unmeasured parent, falls back to the full screen width.
        if (width <= 0) {
            width = screenWidth;
        }
        // 1.28 is the fallback width-to-height ratio for the requested URL; width 1080 then
        // requests 1080 x 843.
        float ratio = 1.28F;
        if (objectImage.getImageRatio() > 0) {
            ((PercentRelativeLayout.LayoutParams)parentLayout.getLayoutParams()).getPercentLayoutInfo().aspectRatio = objectImage.getImageRatio();
            ratio = objectImage.getImageRatio();
        }
        String urlImg = UtilsBase.buildImageUrl(objectImage.getUrl(), width, (int) (width / ratio), true, false);
        // The declared image width is taken as dp; if it converts to fewer pixels than the target,
        // the image is shown at that width from its original URL and the percentage width is
        // disabled with -1.
        if (objectImage.getWidth() > 0) {
            int imageWidth = UtilsBase.dpToPx(imageView.getContext(), objectImage.getWidth());
            if (imageWidth < width) {
                imageView.getLayoutParams().width = imageWidth;
                urlImg = objectImage.getUrl();
                ((PercentRelativeLayout.LayoutParams)parentLayout.getLayoutParams()).getPercentLayoutInfo().widthPercent = -1F;
            } else if (mArticle.isMagazine()) {
                // Parallax effect on scroll
                int imageHeight = (int)(width / ((PercentRelativeLayout.LayoutParams)parentLayout.getLayoutParams()).getPercentLayoutInfo().aspectRatio);
                // The image is drawn 5 percent taller than its frame, and the extra height is the
                // parallax travel: width 1080 and aspect ratio 1.5 give a 720 px frame, a 756 px
                // image and 36 px of travel.
                int realHeight = (int)(imageHeight * 1.05f);
                float parallax = realHeight - imageHeight;
                int availableHeight = imageHeight + UtilsBase.getScreenHeight(imageView.getContext());
                imageView.getLayoutParams().height = realHeight;
                parentLayout.findViewById(R.id.image_layout).getLayoutParams().height = imageHeight;
                addScrollListenerWhileAttached(parentLayout.findViewById(R.id.image_layout), () -> {
                    int[] pos = new int[2];
                    parentLayout.findViewById(R.id.image_layout).getLocationOnScreen(pos);
                    // dy is the frame's bottom edge on screen. Translation is 0 while that edge is
                    // in the top quarter of availableHeight, full travel past three quarters, and
                    // linear between; with screen height 1800 and a 720 px frame availableHeight
                    // is 2520, so dy 1260 gives half the travel, 18 px.
                    int dy = imageHeight + pos[1];
                    float trans = parallax;
                    if (dy < availableHeight / 4) {
                        trans = 0f;
                    }
                    else if (dy > availableHeight * 3 / 4) {
                        trans *= 1f;
                    }
                    else {
                        trans *= (float)((dy - availableHeight / 4) / (availableHeight / 2f));
                    }
                    imageView.setTranslationY(-trans);
                });
            }
        }

        // Tagged with the URL chosen above, which is the sized URL unless the native-width case
        // applied.
        imageView.setTag(urlImg);

        // The slideshow opens with the image's original URL, not the sized one, plus the article
        // id, origin and slideshow id.
        parentLayout.findViewById(R.id.image_clickable).setOnClickListener((v) -> {
            MediaActivityHelper.openDiaporamaActivity(imageView.getContext(), mArticle.getId(),
                    mArticleFrom, objectImage.getUrl(), mDiaporamaId, false);
        });

        UtilsBase.setImage(imageView, urlImg, true);
    }

    /**
     * Builds a file download entry, shown as an underlined text link sized like body text for
     * LINK, or as a button for any other display type; both record stat 90020 with their source
     * and open the URL in an external viewer. Returns null without a URL.
     */
    private View proceedWithFile(final ViewGroup parent, final BodyItem currentItem) {
        if (currentItem != null && !TextUtils.isEmpty(currentItem.getUrl())) {
            try {

                View fileItem = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_article_file, parent, false);

                // File looks like a link
                if (currentItem.getFileDisplayType() == FileDisplayType.LINK) {
                    TextView link = fileItem.findViewById(R.id.cta_link);
                    link.setVisibility(View.VISIBLE);
                    int sizeIndex = UtilsBase.getFontSizeIndex(parent.getContext());
                    link.setTextSize(CommonsBase.FONT_SIZES[sizeIndex][0]);
                    link.setLineSpacing(UtilsBase.getLineSpacing(sizeIndex, link.getResources()), 1.0F);

                    String defaultTitle = parent.getResources().getString(R.string.article_download_file);
                    // An empty title falls back to the download-file string, wrapped in an
                    // underline tag so the link looks like one.
                    link.setText(Html.fromHtml("<u>" +
                            (!TextUtils.isEmpty(currentItem.getTitle()) ? currentItem.getTitle() : defaultTitle)
                            + "</u>"));

                    link.setOnClickListener((v) -> {
                        Map<String, Object> extras = new HashMap<String, Object>();
                        extras.put("article_title", mArticle.getShareTitle());
                        extras.put("source", "link");
                        StatsManager.handleStat(v.getContext(), 90020, extras);

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(currentItem.getUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            parent.getContext().getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
                            }
                        }
                    });

                }
                else {
                    // FileDisplayType.BUTTON
                    fileItem.findViewById(R.id.cta_button_layout).setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(currentItem.getTitle())) {
                        ((TextView)fileItem.findViewById(R.id.cta_button)).setText(currentItem.getTitle());
                    }
                    else {
                        ((TextView)fileItem.findViewById(R.id.cta_button)).setText(R.string.article_download_file);
                    }

                    fileItem.findViewById(R.id.cta_button).setOnClickListener((v) -> {
                        Map<String, Object> extras = new HashMap<String, Object>();
                        extras.put("article_title", mArticle.getShareTitle());
                        extras.put("source", "button");
                        StatsManager.handleStat(v.getContext(), 90020, extras);

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(currentItem.getUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            parent.getContext().getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                                ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
                            }
                        }
                    });
                }

                return fileItem;
            } catch (Exception e) {
                if (parent.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                    ((LeFenbelixApplicationInterface)parent.getContext().getApplicationContext()).handleException(e);
                }
            }
        }

        return null;
    }

    /**
     * Replaces parent's content with the hotel layout: a header with stars, address, starting
     * price and main review, an optional first ad, then each other review with ads at the
     * configured positions. Does nothing when parent or the article's hotel is missing.
     */
    private void proceedWithHotel(ViewGroup parent) {
        if (parent == null || mArticle.getHotel() == null) {
            return;
        }

        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Hotel hotel = mArticle.getHotel();
        View toptitle = inflater.inflate(R.layout.view_hotel_main_part, parent, false);

        // Stars
        if (hotel.getStars() > 0) {
            // With 3 stars, star views 0 to 2 are selected and 3 and 4 are not; the palace badge
            // is considered only when stars are present.
            for (int index = 0; index < HOTEL_STARS.length; index++) {
                toptitle.findViewById(HOTEL_STARS[index]).setSelected(hotel.getStars() > index);
            }

            toptitle.findViewById(R.id.hotel_palace).setVisibility(hotel.isPalace() ? View.VISIBLE : View.GONE);
        }
        else {
            toptitle.findViewById(R.id.hotel_stars_layout).setVisibility(View.GONE);
        }

        // Address
        if (hotel.getAddress() != null
                && (!TextUtils.isEmpty(hotel.getAddress().getFullText()) || !TextUtils.isEmpty(hotel.getAddress().getCityCountry()))) {
            if (!TextUtils.isEmpty(hotel.getAddress().getCityCountry())) {
                ((TextView) toptitle.findViewById(R.id.hotel_address_city)).setText(hotel.getAddress().getCityCountry());
            }
            else {
                toptitle.findViewById(R.id.hotel_address_city_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hotel.getAddress().getFullText())) {
                ((TextView) toptitle.findViewById(R.id.hotel_address_full)).setText(hotel.getAddress().getFullText());
            }
            else {
                toptitle.findViewById(R.id.hotel_address_full).setVisibility(View.GONE);
            }
        }
        else {
            toptitle.findViewById(R.id.hotel_address_layout).setVisibility(View.GONE);
        }

        // Price
        if (TextUtils.isEmpty(hotel.getStartPrice()) || hotel.getStartPrice().equals("0")) {
            // A price of exactly 0 is hidden like an empty one.
            toptitle.findViewById(R.id.hotel_price_layout).setVisibility(View.GONE);
        } else {
            ((TextView) toptitle.findViewById(R.id.hotel_price_top)).setText(
                    parent.getResources().getString(R.string.hotel_price_info, hotel.getStartPrice()));
        }

        // Main review on top
        putHotelSingleReview(inflater, toptitle.findViewById(R.id.view_hotel_single_review_top_layout), hotel.getMainReview(), hotel);
        // The main review is built into the header before the header is added, so it sits above
        // the first ad.
        parent.addView(toptitle);

        // Here the first ad depends only on a positive configured position and a non-empty ad id.
        if (CommonsBase.sConfiguration.getArticleFirstBlocPosition() > 0
                && !TextUtils.isEmpty(mBlockPageId)) {
            createAdsBlock(parent, mBlockPageId, 2, mArticle, mArticleFragment, 2);
        }

        // offsetCounter starts at 1 for the main review and grows after each other review, so a
        // second position of 3 puts that ad after the second other review.
        int offsetCounter = 1;
        for (Review review : hotel.getOtherReviews()) {
            putHotelSingleReview(inflater, parent, review, hotel);
            offsetCounter++;

            if (offsetCounter == CommonsBase.sConfiguration.getArticleSecondBlocPosition()
                    && !TextUtils.isEmpty(mBlockPage2Id)) {
                createAdsBlock(parent, mBlockPage2Id, 2, mArticle, mArticleFragment, 3);
                mParagraphsCounter++;
            }

            if (offsetCounter == CommonsBase.sConfiguration.getArticleThirdBlocPosition()
                    && !TextUtils.isEmpty(mBlockPage3Id)) {
                createAdsBlock(parent, mBlockPage3Id, 2, mArticle, mArticleFragment, 4);
                mParagraphsCounter++;
            }
        }
    }

    /**
     * Adds the recipe layout to parent. Summary mode, which build uses for restricted readers,
     * keeps only the realization block; otherwise ingredients, preparation, advice and vote are
     * filled too, and an ad loads into the recipe's own slot when ads are allowed.
     */
    private void proceedWithRecipe(ViewGroup parent, boolean isSummary) {
        if (mArticle == null || mArticle.getRecipe() == null) {
            return;
        }

        // Inflated without a parent and added only after its sections are filled.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_all, null);

        // Recipe realization
        proceedWithRecipeRealization(v.findViewById(R.id.recipe_realization));

        if (!isSummary) {
            // Recipe ingredients
            proceedWithRecipeIngredients(v.findViewById(R.id.recipe_ingredients));

            // Recipe preparation info
            proceedWithRecipePreparation(v.findViewById(R.id.recipe_preparation));

            // Recipe advice
            proceedWithRecipeAdvices(v.findViewById(R.id.recipe_advices));

            // Recipe vote
            proceedWithRecipeVote(v.findViewById(R.id.recipe_vote_layout));
        }
        else {
            v.findViewById(R.id.recipe_ingredients).setVisibility(View.GONE);
            v.findViewById(R.id.recipe_preparation).setVisibility(View.GONE);
            v.findViewById(R.id.recipe_advices).setVisibility(View.GONE);
            v.findViewById(R.id.recipe_vote_layout).setVisibility(View.GONE);
        }

        parent.addView(v);

        // Add bloc ads for recipe
        if (UtilsBase.isNetworkAvailable(parent.getContext()) && AdsUtils.canShowAds() && mArticle.canDisplayAds()
                && CommonsBase.sConfiguration.isNexusEnable() && !isSummary) {
            // The recipe ad uses the first ad id with slot 2, the same pair as the first in-body
            // position.
            v.findViewById(R.id.recipe_ads_bloc).setVisibility(View.VISIBLE);
            createAdsBlock(v.findViewById(R.id.recipe_ads_bloc), mBlockPageId, 2, mArticle, mArticleFragment, 2);
        }
        else {
            v.findViewById(R.id.recipe_ads_bloc).setVisibility(View.GONE);
        }
    }

    /**
     * Advice items go through a nested build with isRecipeAdvice true, so their paragraphs become
     * advice paragraphs; that call also clears the advice container and resets mParagraphsCounter.
     */
    private void proceedWithRecipeAdvices(final ViewGroup parent) {
        if (mArticle.getRecipe().getAdvice() == null || mArticle.getRecipe().getAdvice().size() <= 0) {
            parent.setVisibility(View.GONE);
        }
        else {
            parent.setVisibility(View.VISIBLE);
            build((ViewGroup) parent.findViewById(R.id.recipe_advices_items),
                    mArticle.getRecipe().getAdvice(), false, true);
        }
    }

    /**
     * Fills the ingredient groups. Only the first six ingredient lines show until expanded:
     * further lines of the group being filled go to that group's inner hidden layout, and each
     * following group goes to the hidden layout. An expansion already recorded in the fragment
     * shows everything at once.
     */
    private void proceedWithRecipeIngredients(final View parentView) {
        if (mArticle.getRecipe().getIngredients() == null || mArticle.getRecipe().getIngredients().size() <= 0) {
            parentView.setVisibility(View.GONE);
            return;
        }

        parentView.setVisibility(View.VISIBLE);

        // Servings info
        if (!TextUtils.isEmpty(mArticle.getRecipe().getServings())) {
            ((TextView)parentView.findViewById(R.id.recipe_ingredients_header_persons)).setText(
                    parentView.getContext().getString(R.string.recipe_ingredients_header_persons, mArticle.getRecipe().getServings()));
        }

        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        ViewGroup layout = parentView.findViewById(R.id.recipe_ingredients_layout);
        ViewGroup hiddenLayout = parentView.findViewById(R.id.recipe_hidden_ingredients_layout);
        hiddenLayout.setVisibility(View.GONE);

        ArticleFragment fragment = mArticleFragment;
        // The expanded state lives in the fragment, so it survives rebuilding these views.
        boolean isExpanded = fragment != null && fragment.wasRecipeIngredientsExpanded();

        // Only the first ingredients are visible until the list is expanded
        int number = 0;
        ViewGroup innerHiddenLayout = null;
        boolean isInHideMode = false;
        for (Ingredient ingredient : mArticle.getRecipe().getIngredients()) {
            if (ingredient == null) continue;
            View singleIngredientView = inflater.inflate(
                    R.layout.view_recipe_ingredients_single, null);
            if (!TextUtils.isEmpty(ingredient.getTitle())) {
                singleIngredientView.findViewById(R.id.recipe_ingredients_small_header).setVisibility(View.VISIBLE);
                ((TextView)singleIngredientView.findViewById(R.id.recipe_ingredients_small_header)).setText(ingredient.getTitle() + " :");
            }
            else {
                singleIngredientView.findViewById(R.id.recipe_ingredients_small_header).setVisibility(View.GONE);
            }

            List<String> ingredientList = ingredient.getIngredients();
            if (ingredientList.size() > 0) {
                ViewGroup textLayout = singleIngredientView.findViewById(R.id.recipe_ingredients_text);
                textLayout.setVisibility(View.VISIBLE);

                for (String text : ingredientList) {
                    View singleViewIngredient = inflater.inflate(R.layout.view_recipe_single_ingredient, null);
                    ((TextView)singleViewIngredient.findViewById(R.id.text)).setText(text);
                    // innerHiddenLayout is captured once, from the group in which the seventh line
                    // appears, and that group's later lines are added to it.
                    if (number >= 6 && !isInHideMode && !isExpanded) {
                        if (innerHiddenLayout == null) {
                            innerHiddenLayout = singleIngredientView.findViewById(R.id.recipe_ingredients_inner_hidden);
                        }
                        innerHiddenLayout.addView(singleViewIngredient);
                    }
                    else {
                        textLayout.addView(singleViewIngredient);
                    }
                    number++;
                }
            }
            else {
                singleIngredientView.findViewById(R.id.recipe_ingredients_text).setVisibility(View.GONE);
            }

            if (isInHideMode) {
                hiddenLayout.addView(singleIngredientView);
            }
            else {
                layout.addView(singleIngredientView);
                // Hide mode starts only after a group has been added, so a group's header is never
                // split from its visible lines; only its overflow lines are hidden.
                if (number >= 6 && !isExpanded) {
                    isInHideMode = true;
                }
            }
        }

        // The expand control appears only with more than six lines; with exactly six, none is
        // shown.
        if (number > 6 && !isExpanded) {
            final ViewGroup finalInnerHiddenLayout = innerHiddenLayout;
            parentView.findViewById(R.id.recipe_ingredients_fading_layout).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.recipe_ingredients_fading_clickable).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.recipe_ingredients_fading_clickable)
                    .setOnClickListener((v) -> {
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("recipe_name", mArticle.getShareTitle());
                        StatsManager.handleStat(parentView.getContext(), 22002, extras);
                        if (fragment != null) {
                            fragment.setWasRecipeIngredientsExpanded(true);
                        }
                        parentView.findViewById(R.id.recipe_ingredients_fading_layout).setVisibility(View.GONE);
                        parentView.findViewById(R.id.recipe_ingredients_fading_clickable).setVisibility(View.GONE);
                        parentView.findViewById(R.id.recipe_hidden_ingredients_layout).setVisibility(View.VISIBLE);
                        if (finalInnerHiddenLayout != null) {
                            finalInnerHiddenLayout.setVisibility(View.VISIBLE);
                        }
            });
        }

        // Copy button info
        if (fragment != null && fragment.wasRecipeIngredientsCopied()) {
            parentView.findViewById(R.id.recipe_copy_ingredients_clickable).setClickable(false);
            parentView.findViewById(R.id.recipe_copy_ingredients_layout).setSelected(true);
            parentView.findViewById(R.id.recipe_copy_ingredients_text).setSelected(true);
            parentView.findViewById(R.id.recipe_copy_ingredients_gfx_enable).setVisibility(View.GONE);
            parentView.findViewById(R.id.recipe_copy_ingredients_gfx_disable).setVisibility(View.VISIBLE);
        }
        else {
            parentView.findViewById(R.id.recipe_copy_ingredients_clickable).setOnClickListener((v) -> {
                Map<String, Object> extras = new HashMap<>();
                extras.put("recipe_name", mArticle.getShareTitle());
                StatsManager.handleStat(parentView.getContext(), 22003, extras);
                if (fragment != null) {
                    fragment.showSnackMessage(parentView.getContext().getString(R.string.recipe_ingredients_copied));
                    fragment.setWasRecipeIngredientsCopied(true);
                }
                UtilsBase.copyToClipboard(parentView.getContext(), mArticle.getIngredientsList());

                parentView.findViewById(R.id.recipe_copy_ingredients_clickable).setClickable(false);
                parentView.findViewById(R.id.recipe_copy_ingredients_layout).setSelected(true);
                parentView.findViewById(R.id.recipe_copy_ingredients_text).setSelected(true);
                parentView.findViewById(R.id.recipe_copy_ingredients_gfx_enable).setVisibility(View.GONE);
                parentView.findViewById(R.id.recipe_copy_ingredients_gfx_disable).setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Adds one view per preparation step, skipping null steps but keeping their index, so
     * numbering follows list position: with a null second step the third is still numbered 03.
     */
    private void proceedWithRecipePreparation(final View parentView) {
        if (mArticle.getRecipe().getInstruction() == null || mArticle.getRecipe().getInstruction().size() <= 0) {
            parentView.setVisibility(View.GONE);
            return;
        }

        parentView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        ViewGroup layout = parentView.findViewById(R.id.recipe_preparation_layout);

        for (int index = 0; index < mArticle.getRecipe().getInstruction().size(); index++) {
            Step step = mArticle.getRecipe().getInstruction().get(index);
            if (step == null) continue;

            View singlePreparation = inflater.inflate(R.layout.view_recipe_preparation_single, null);
            // Hide separator for first element
            if ((index == 0 || !ArticleCommons.SPECIAL_CUISINE_CHANGES)
                    && singlePreparation.findViewById(R.id.recipe_preparation_separator) != null) {
                singlePreparation.findViewById(R.id.recipe_preparation_separator).setVisibility(View.GONE);
            }
            // Add number for step
            ((TextView)singlePreparation.findViewById(R.id.recipe_preparation_number)).setText(
                    String.format("%02d", index + 1)
            );
            // Add title
            if (!TextUtils.isEmpty(step.getTitle())) {
                ((TextView)singlePreparation.findViewById(R.id.recipe_preparation_small_header)).setText(
                        Html.fromHtml(step.getTitle()).toString().trim());
            }
            else {
                singlePreparation.findViewById(R.id.recipe_preparation_small_header).setVisibility(View.GONE);
            }
            // Add contents
            build((ViewGroup)singlePreparation.findViewById(R.id.preparation_step_paragraph_items), step.getParagraphItems(), false, false);

            build((ViewGroup)singlePreparation.findViewById(R.id.preparation_step_media_items), step.getNotParagraphItems(), false, false);

            // Add timer if exist
            if (step.getTime() != null && step.getTime() > 0 && ArticleCommons.SPECIAL_CUISINE_CHANGES) {
                // The timer works only when the fragment says a timer can be set; it then records
                // stat 22007 with the step title and opens the timer dialog for the step's time.
                // Otherwise, including without a fragment, a toast shows the timer-already-ongoing
                // message.
                singlePreparation.findViewById(R.id.recipe_step_paragraph_timer_clickable)
                        .setOnClickListener((v) -> {
                            if (parentView != null && parentView.getContext() != null) {
                                if (mArticleFragment != null && mArticleFragment.checkIfCanSetRecipeTimer()
                                        && mArticle != null) {
                                    String title = null;
                                    if (!TextUtils.isEmpty(step.getTitle())) {
                                        title = Html.fromHtml(step.getTitle()).toString().trim();
                                    }

                                    Map<String, Object> extras = new HashMap<>();
                                    extras.put("recipe_name", mArticle.getShareTitle());
                                    extras.put("recipe_step_name", title);
                                    StatsManager.handleStat(parentView.getContext(), 22007, extras);

                                    mArticleFragment.showRecipeTimerDialog(title, step.getTime());
                                } else {
                                    Toast.makeText(parentView.getContext(),
                                            parentView.getResources().getString(R.string.recipe_preparation_timer_already_ongoing),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
            else {
                singlePreparation.findViewById(R.id.recipe_step_paragraph_timer_layout).setVisibility(View.GONE);
            }

            // A single-step recipe hides the step number.
            if (mArticle.getRecipe().getInstruction().size() == 1) {
                singlePreparation.findViewById(R.id.recipe_preparation_number_layout).setVisibility(View.GONE);
            }

            layout.addView(singlePreparation);
        }
    }

    /**
     * Fills the summary block: category and difficulty lines, the allergen row under the cuisine
     * variant, and total, cook, prep and rest times. The block itself is always made visible.
     */
    private void proceedWithRecipeRealization(final View parentView) {

        parentView.setVisibility(View.VISIBLE);

        // Si nom de type et de difficulté est vide, on cache
        if (TextUtils.isEmpty(mArticle.getRecipe().getCategory()) && TextUtils.isEmpty(mArticle.getRecipe().getDifficulty())) {
            parentView.findViewById(R.id.recipe_realization_difficulty_type_layout).setVisibility(View.GONE);
        }
        else {
            parentView.findViewById(R.id.recipe_realization_difficulty_type_layout).setVisibility(View.VISIBLE);
            // Définition du type de reccete
            if (!TextUtils.isEmpty(mArticle.getRecipe().getCategory())) {
                parentView.findViewById(R.id.recipe_realization_type).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.recipe_realization_type)).setText(Html.fromHtml(parentView.getContext()
                                .getString(R.string.recipe_realization_type, mArticle.getRecipe().getCategory())));
            } else {
                parentView.findViewById(R.id.recipe_realization_type).setVisibility(View.GONE);
            }

            // Définition de la difficulté de reccete
            if (!TextUtils.isEmpty(mArticle.getRecipe().getDifficulty())) {
                parentView.findViewById(R.id.recipe_realization_difficulty).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.recipe_realization_difficulty)).setText(Html.fromHtml(parentView
                                .getContext().getString(R.string.recipe_realization_difficulty,
                                        mArticle.getRecipe().getDifficulty())));
            } else {
                parentView.findViewById(R.id.recipe_realization_difficulty).setVisibility(View.GONE);
            }
        }

        ViewGroup allergenLayout = parentView.findViewById(R.id.recipe_realization_allergen_layout);
        if (mArticle.getRecipe().getAllergens() == null || mArticle.getRecipe().getAllergens().size() <= 0
                || !ArticleCommons.SPECIAL_CUISINE_CHANGES) {
            allergenLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

            allergenLayout.setVisibility(View.VISIBLE);
            allergenLayout.removeAllViews();

            // Add all allergens info
            for (RelatedRecipeInfo info : mArticle.getRecipe().getAllergens()) {
                // Each allergen's icon comes from RecipeAllergenEnum by slug; the container is
                // cleared first so a repeat call does not duplicate rows.
                View allergenInfo = inflater.inflate(R.layout.view_recipe_single_allergen, allergenLayout, false);
                ((ImageView)allergenInfo.findViewById(R.id.recipe_allergen_gfx)).setImageResource(RecipeAllergenEnum.Companion.getEnum(info.getSlug()).getGfxId());
                ((TextView)allergenInfo.findViewById(R.id.recipe_allergen_name)).setText(info.getTitle());

                allergenLayout.addView(allergenInfo);
            }
        }

        // Sub-times show only when the total is positive. Each bar has a maximum of 3600 seconds,
        // so 1800 seconds fills half and anything over an hour fills it.
        if (mArticle.getRecipe().getTotalTime() > 0) {
            parentView.findViewById(R.id.recipe_realization_time_layout).setVisibility(View.VISIBLE);

            // Define total
            TextView totalTime = (TextView) parentView.findViewById(R.id.recipe_realization_total_time);
            String time = getRecipeTimeFormatted(mArticle.getRecipe().getTotalTime());
            totalTime.setText(time);

            // Define cooking time
            if (mArticle.getRecipe().getCookTime() > 0) {
                parentView.findViewById(R.id.recipe_realization_time_cook_layout).setVisibility(View.VISIBLE);

                TextView cookTimeFiller = ((TextView) parentView.findViewById(R.id.recipe_realization_time_cook));
                time = getRecipeTimeFormatted(mArticle.getRecipe().getCookTime());
                cookTimeFiller.setText(time);

                ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.recipe_realization_time_cook_progress);
                progressBar.setMax(3600);
                progressBar.setProgress(mArticle.getRecipe().getCookTime());
            } else {
                parentView.findViewById(R.id.recipe_realization_time_cook_layout).setVisibility(View.GONE);
            }

            // Define preparation time
            if (mArticle.getRecipe().getPrepTime() > 0) {
                parentView.findViewById(R.id.recipe_realization_time_preparation_layout).setVisibility(View.VISIBLE);

                TextView prepTimeFiller = ((TextView) parentView
                        .findViewById(R.id.recipe_realization_time_preparation));
                time = getRecipeTimeFormatted(mArticle.getRecipe().getPrepTime());
                prepTimeFiller.setText(time);

                ProgressBar progressBar = (ProgressBar) parentView
                        .findViewById(R.id.recipe_realization_time_preparation_progress);
                progressBar.setMax(3600);
                progressBar.setProgress(mArticle.getRecipe().getPrepTime());
            } else {
                parentView.findViewById(R.id.recipe_realization_time_preparation_layout).setVisibility(View.GONE);
            }

            // Define resting time
            if (mArticle.getRecipe().getRestTime() > 0) {
                parentView.findViewById(R.id.recipe_realization_time_rest_layout).setVisibility(View.VISIBLE);

                TextView restTimeFiller = ((TextView) parentView.findViewById(R.id.recipe_realization_time_rest));
                time = getRecipeTimeFormatted(mArticle.getRecipe().getRestTime());
                restTimeFiller.setText(time);

                ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.recipe_realization_time_rest_progress);
                progressBar.setMax(3600);
                progressBar.setProgress(mArticle.getRecipe().getRestTime());
            } else {
                parentView.findViewById(R.id.recipe_realization_time_rest_layout).setVisibility(View.GONE);
            }
        } else {
            parentView.findViewById(R.id.recipe_realization_time_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the five-star vote. A previous vote is read from private preferences keyed by
     * article id, with 0 meaning none; a saved vote shows read-only stars and hides the button.
     */
    private void proceedWithRecipeVote(final ViewGroup voteLayout) {
        // Manage stars
        if (mArticle == null) {
            voteLayout.setVisibility(View.GONE);
            return;
        }

        voteLayout.setVisibility(View.VISIBLE);
        int[] stars = new int[] { R.id.recipe_star_vote_1, R.id.recipe_star_vote_2,
                                  R.id.recipe_star_vote_3, R.id.recipe_star_vote_4,
                                  R.id.recipe_star_vote_5 };

        // Get already voted info
        int savedVote = voteLayout.getContext().getSharedPreferences(
                "com.lefigaro.recipe.recipe_voted", Context.MODE_PRIVATE).getInt(mArticle.getId(), 0);
        if (savedVote == 0) {
            ((TextView)voteLayout.findViewById(R.id.recipe_vote_header)).setText(R.string.recipe_vote_normal_header);

            // The button starts disabled and unclickable; choosing a star selects it and all stars
            // before it, then enables the button.
            voteLayout.findViewById(R.id.recipe_vote_button_layout).setEnabled(false);
            for (int index = 0; index < 5; index++) {
                final int finalIndex = index;
                voteLayout.findViewById(stars[index]).setOnClickListener((v) -> {
                    for (int subIndex = 0; subIndex < stars.length; subIndex++) {
                        voteLayout.findViewById(stars[subIndex]).setSelected(subIndex <= finalIndex);
                    }
                    voteLayout.findViewById(R.id.recipe_vote_button_layout).setEnabled(true);
                    voteLayout.findViewById(R.id.recipe_vote_button_clickable).setClickable(true);
                });
            }

            voteLayout.findViewById(R.id.recipe_vote_button_clickable).setOnClickListener((v) -> {
                // The note counts selected stars from the first until an unselected one, so
                // choosing star 3 gives 3.
                int note = 0;
                for (int index = 0; index < stars.length; index++) {
                    if (voteLayout.findViewById(stars[index]).isSelected()) {
                        note++;
                    }
                    else {
                        break;
                    }
                }
                // Stars and button are locked before the request; a failure re-enables only the
                // button, leaving the chosen stars locked.
                for (int star : stars) {
                    voteLayout.findViewById(star).setClickable(false);
                }
                voteLayout.findViewById(R.id.recipe_vote_button_layout).setEnabled(false);
                voteLayout.findViewById(R.id.recipe_vote_button_clickable).setClickable(false);

                Map<String, Object> extras = new HashMap<>();
                extras.put("recipe_name", mArticle.getShareTitle());
                extras.put("note_value", note);
                StatsManager.handleStat(voteLayout.getContext(), 22004, extras);

                int finalNote = note;
                // Sends a GraphQL mutation with the rating and article id through the shared REST
                // client; the response body is not read.
                GraphQLRestClient.getRestGraphQL().voteRecipe(
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                String.format(
                                "{\"variables\":{\"addVoteForRecipeInput\":{\"rating\":%d,\"id\":\"%s\"}},\"query\":\"mutation AddVoteForRecipe($addVoteForRecipeInput: AddVoteForRecipeInput!) {addVoteForRecipe(input: $addVoteForRecipeInput){voteCount}}\"}",
                                note,
                                mArticle.getId()
                        ))).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(final Call<Object> call, Response<Object> response) {
                        // Retrofit calls onResponse for any HTTP response, error statuses
                        // included, and the vote is then saved and the header changed; only
                        // transport failures reach onFailure.
                        voteLayout.getContext().getSharedPreferences(
                                "com.lefigaro.recipe.recipe_voted", Context.MODE_PRIVATE).edit()
                                .putInt(mArticle.getId(), finalNote).apply();
                        ((TextView)voteLayout.findViewById(R.id.recipe_vote_header)).setText(R.string.recipe_just_voted_header);
                    }

                    @Override
                    public void onFailure(final Call<Object> call, Throwable t) {
                        if (mArticleFragment != null) {
                            mArticleFragment.showSnackMessage(voteLayout.getContext().getString(R.string.recipe_vote_error));
                        }
                        voteLayout.findViewById(R.id.recipe_vote_button_layout).setEnabled(true);
                        voteLayout.findViewById(R.id.recipe_vote_button_clickable).setClickable(true);
                    }
                });
            });

            voteLayout.findViewById(R.id.recipe_vote_button_clickable).setClickable(false);
        }
        // Voted before
        else {
            ((TextView)voteLayout.findViewById(R.id.recipe_vote_header)).setText(R.string.recipe_voted_header);
            voteLayout.findViewById(R.id.recipe_vote_button_layout).setVisibility(View.GONE);

            // Restores the saved rating: with 4 stored, stars 0 to 3 are selected.
            for (int index = 0; index < 5; index++) {
                voteLayout.findViewById(stars[index]).setSelected(index < savedVote);
            }
        }
    }

    /**
     * Adds a map centred on the hotel at zoom 15 with a marker titled by the hotel's name, or
     * Hotel when the name is empty. It needs a position and a fragment attached to an activity,
     * because the map fragment is committed through that fragment's child manager into
     * map_container.
     */
    private void putHotelMap(LayoutInflater inflater, ViewGroup parentLayout, Hotel hotel) {
        if (inflater == null || parentLayout == null || hotel == null
                || hotel.getAddress() == null || hotel.getAddress().getPosition() == null) {
            return;
        }

        if (mArticleFragment == null || mArticleFragment.getActivity() == null) {
            return;
        }

        final ViewGroup map = (ViewGroup) inflater.inflate(R.layout.view_hotel_google_maps, parentLayout, false);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mArticleFragment.getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // All gestures are disabled, scrolling included, leaving only the zoom buttons.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);

                String title = "Hotel";
                if (!TextUtils.isEmpty(hotel.getName())) {
                    title = hotel.getName();
                }
                googleMap.addMarker(new MarkerOptions().position(hotel.getAddress().getPosition()))
                        .setTitle(title);

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        hotel.getAddress().getPosition(), 15));
            }
        });

        parentLayout.addView(map);
    }

    /**
     * Adds a services block with one icon and label row per service type; nothing is added for a
     * null or empty list.
     */
    private void putHotelServices(LayoutInflater inflater, ViewGroup parentLayout, List<HotelServiceType> services) {
        if (inflater == null || parentLayout == null || services == null || services.size() <= 0) {
            return;
        }

        final ViewGroup servicesLayout = (ViewGroup) inflater.inflate(R.layout.view_hotel_services, parentLayout, false);

        for (HotelServiceType type : services) {
            View singleService = inflater.inflate(R.layout.view_hotel_service_single, servicesLayout, false);
            ((ImageView) singleService.findViewById(R.id.hotel_service_gfx)).setImageResource(type.getGfxId());
            ((TextView) singleService.findViewById(R.id.hotel_service_text)).setText(type.getStringId());

            servicesLayout.addView(singleService);
        }

        parentLayout.addView(servicesLayout);
    }

    /**
     * Builds one review: grade, optional HTML title, text with routed links, then body items,
     * services and map in the shared media layout. The nested build runs first because it clears
     * that layout; services and the map, each only when the review flags them, are appended after
     * it.
     */
    private void putHotelSingleReview(LayoutInflater inflater, ViewGroup parentLayout, Review review, Hotel hotel) {
        if (parentLayout == null || review == null) {
            return;
        }

        View v = inflater.inflate(R.layout.view_hotel_single_review, parentLayout, false);

        // Note
        ((TextView) v.findViewById(R.id.hotel_single_review_grade)).setText(review.getScore());

        // Title
        if (!TextUtils.isEmpty(review.getTitle())) {
            ((TextView) v.findViewById(R.id.hotel_single_review_header)).setText(Html.fromHtml(review.getTitle()));
        }

        // Text info
        if (!TextUtils.isEmpty(review.getText())) {
            ((TextView) v.findViewById(R.id.hotel_single_review_text)).setLinksClickable(true);
            ((TextView) v.findViewById(R.id.hotel_single_review_text)).setText(
                    applyStyleForLinks(parentLayout.getContext(), review.getText(), false));

            ((TextView) v.findViewById(R.id.hotel_single_review_text)).setMovementMethod(
                    LinkMovementMethod.getInstance());
        }

        if (review.getBodyItems() != null) {
            build((ViewGroup) v.findViewById(R.id.hotel_single_review_media_layout),
                    review.getBodyItems(), false, false);
        }

        if (review.isServices()) {
            putHotelServices(inflater, (ViewGroup) v.findViewById(R.id.hotel_single_review_media_layout),
                    hotel.getServices());
        }

        if (review.isLocation()) {
            putHotelMap(inflater, (ViewGroup) v.findViewById(R.id.hotel_single_review_media_layout), hotel);
        }

        parentLayout.addView(v);
    }

    /**
     * Fills listLayout from bodyItems and returns a percentage: 99 when nothing is walked or a
     * recipe or hotel layout was built, the paywall paragraph's remaining-to-read percent (100 by
     * default) when a paywall item exists, otherwise the share of counted characters left unshown.
     */
    public int build(final ViewGroup listLayout, List<BodyItem> bodyItems, boolean isMainContent, boolean isRecipeAdvice) {
        // Null items are accepted only for recipe and hotel articles, whose layouts come from the
        // article itself.
        if (bodyItems == null && mArticle.getType() != ArticleType.RECIPE && mArticle.getType() != ArticleType.HOTEL) {
            return 99;
        }
        // Clearing the container and resetting the ad counter make each rebuild start from
        // scratch.
        listLayout.removeAllViews();
        mParagraphsCounter = 0;

        // readerRestricted marks premium content the user may not fully see; it drives both which
        // items are built and whether text is cut.
        boolean readerRestricted = mArticle.isPremium() && !UtilsBase.canShowRestrictedContent();
        boolean isTherePaywallBodyItem = mArticle.isTherePaywallBodyItem();
        int charsVisibleLimit = LONG_ARTICLE_VISIBLE_SYMBOLS;

        // Hotels use their own layout only for unrestricted readers; restricted readers get the
        // body items instead. Recipes always use the recipe layout, in summary mode when
        // restricted.
        if (mArticle != null && (mArticle.getType() == ArticleType.RECIPE
                                 || (mArticle.getType() == ArticleType.HOTEL && !readerRestricted))
            && isMainContent) {
            if (mArticle.getType() == ArticleType.RECIPE) {
                proceedWithRecipe(listLayout, readerRestricted);
            } else {
                proceedWithHotel(listLayout);
            }
            return 99;
        }

        if (bodyItems != null) {
            int totalCharLimit = 0;
            // Only PARAGRAPH items count toward the total, spaces removed and HTML included;
            // headings and paywall paragraphs are left out.
            for (int index = 0; index < bodyItems.size(); index++) {
                if (bodyItems.get(index).getType() == BodyItemType.PARAGRAPH) {
                    totalCharLimit += bodyItems.get(index).getText().replace(" ", "").length();
                }
            }
            // Do not hide content in paywall cases
            if (isTherePaywallBodyItem) {
                // With a paywall item the limit is lifted here and later set from that item's
                // charsBefore.
                charsVisibleLimit = Integer.MAX_VALUE;
            }
            // If article really short, hide less to force readability
            else if (totalCharLimit < LONG_ARTICLE_MINIMUM) {
                // 800 counted characters give a limit of 80.
                charsVisibleLimit = totalCharLimit / 10;
            }

            // nbCharMax1 totals the characters actually shown and nbCharReaded all characters seen
            // so far; alreadyInserted flips once the paywall paragraph is added,
            // alreadyInsertedLink once a cross-link placeholder is added.
            int nbCharMax1 = 0;
            int nbCharReaded = 0;
            int percentVisible = 100;
            boolean alreadyInserted = false;
            boolean alreadyInsertedLink = false;
            for (BodyItem item : bodyItems) {

                View view = null;
                // Check item type
                switch (item.getType()) {

                    // In main content all three text types go through createParagraph; outside it
                    // they become advice or step paragraphs.
                    case PARAGRAPH:
                    case PARAGRAPH_WITH_PAYWALL:
                    case HEADING:
                        if (isMainContent) {
                            if (item.getType() == BodyItemType.PARAGRAPH_WITH_PAYWALL) {
                                // The paywall paragraph resets the visible limit to its own
                                // charsBefore and supplies the percentage build returns.
                                charsVisibleLimit = item.getCharsBefore();
                                percentVisible = item.getRemainingToReadPercent();
                            }

                            // Because of Html, need this to have real position
                            int charLength = item.getText().replace(" ", "").length();
                            // A text item is built when the reader is unrestricted, when without a
                            // paywall item fewer than the limit characters were read before it, or
                            // while the paywall paragraph has not been inserted yet.
                            if (!readerRestricted || (!isTherePaywallBodyItem && nbCharReaded < charsVisibleLimit)
                                    || (isTherePaywallBodyItem && !alreadyInserted)) {
                                nbCharMax1 += charLength;
                                view = createParagraph(listLayout, item, item.getLevel());
                            }
                            nbCharReaded += charLength;

                            // Cut the text at the visible limit if not premium
                            if (!UtilsBase.isPremium()) {
                                if (isTherePaywallBodyItem) {
                                    // The paywall paragraph keeps charsBefore characters of its
                                    // raw text plus an ellipsis and is rebuilt. This second
                                    // createParagraph call advances mParagraphsCounter again; the
                                    // new view is added here, and the generic add step below skips
                                    // it because it already has a parent.
                                    if (item.getType() == BodyItemType.PARAGRAPH_WITH_PAYWALL) {
                                        CharSequence content = item.getText();
                                        StringBuilder builder = new StringBuilder();
                                        // Shorter content is kept whole, still followed by the
                                        // ellipsis.
                                        if (content.length() > charsVisibleLimit) {
                                            content = content.subSequence(0, charsVisibleLimit);
                                        }
                                        item.setText(builder
                                                .append(content)
                                                .append("...")
                                                .toString());
                                        view = createParagraph(listLayout, item, item.getLevel());
                                        listLayout.addView(view);
                                        if ((mArticle.getType() == ArticleType.ARTICLE
                                                || mArticle.getType() == ArticleType.FLASH)
                                            && item.getType() == BodyItemType.PARAGRAPH
                                            && !alreadyInsertedLink) {
                                            // The placeholder added at a cut carries the
                                            // cross_link_end tag; the one added in the generic
                                            // step below has no tag.
                                            LayoutInflater inflater = LayoutInflater.from(listLayout.getContext());
                                            View v = inflater.inflate(
                                                    R.layout.view_article_cross_link_placeholder,
                                                    listLayout, false);
                                            v.findViewById(R.id.article_cross_link_placeholder).setTag("cross_link_end");
                                            listLayout.addView(v);
                                            alreadyInsertedLink = true;
                                        }
                                        // From here on, items gated on alreadyInserted are no
                                        // longer built for restricted readers.
                                        alreadyInserted = true;
                                    }
                                }
                                // If it is out of visible zone, reduce text and replace with "..."
                                else if (view != null && readerRestricted && nbCharReaded > charsVisibleLimit) {
                                    int posCut = charLength - (nbCharReaded - charsVisibleLimit);
                                    CharSequence content = item.getText();
                                    // nbCharMax1 already received the full length, so adding
                                    // posCut - charLength leaves only the 70 kept characters
                                    // counted.
                                    nbCharMax1 += posCut - charLength;
                                    item.setText(content.subSequence(0, posCut) + "...");
                                    view = createParagraph(listLayout, item, item.getLevel());
                                    listLayout.addView(view);
                                    if ((mArticle.getType() == ArticleType.ARTICLE
                                            || mArticle.getType() == ArticleType.FLASH)
                                        && item.getType() == BodyItemType.PARAGRAPH
                                        && !alreadyInsertedLink) {
                                        LayoutInflater inflater = LayoutInflater.from(listLayout.getContext());
                                        View v = inflater.inflate(
                                                R.layout.view_article_cross_link_placeholder,
                                                listLayout, false);
                                        v.findViewById(R.id.article_cross_link_placeholder).setTag("cross_link_end");
                                        listLayout.addView(v);
                                        alreadyInsertedLink = true;
                                    }
                                }
                            }
                            break;
                        }
                        // Outside main content, isRecipeAdvice selects the advice layout over the
                        // step layout.
                        if (isRecipeAdvice) {
                            view = createRecipeAdviceParagraph(listLayout.getContext(), item.getText());
                            break;
                        }
                        view = createRecipeStepParagraph(listLayout.getContext(), item.getText());
                        break;

                    case YOUTUBE:
                    case VIDEO_FENBELIX:
                    case DAILYMOTION:
                    case BRIGHTCOVE:
                        // Media and embeds are built for restricted readers only before the
                        // paywall paragraph, and never when the article has no paywall item; CTA
                        // and link items below also allow the character-limit rule.
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createVideo(listLayout, item);
                        }
                        break;

                    case VIDEO_WEBVIEW:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createWebViewUrl(listLayout, item);
                        }
                        break;

                    case PHOTO:
                    case SLIDE_SHOW:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createImageDiaporama(listLayout, item);
                        }
                        break;

                    case TV_AUDIENCE:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createATV(listLayout, item);
                        }
                        break;

                    case QUIZ:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createQuz(listLayout, item);
                        }
                        break;

                    case CTALINK:
                        if (!readerRestricted || (!isTherePaywallBodyItem && nbCharReaded < charsVisibleLimit)
                                || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createCtaLink(listLayout, item);
                        }
                        break;

                    case FREE_HTML:
                    case TABLE:
                    case TWEET:
                    case FACEBOOK:
                    case INSTAGRAM:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            // TWEET, FACEBOOK and INSTAGRAM count as social embeds for dark mode;
                            // FREE_HTML and TABLE do not.
                            view = createWebView(listLayout, item, (item.getType() == BodyItemType.TWEET || item.getType() == BodyItemType.FACEBOOK || item.getType() == BodyItemType.INSTAGRAM));
                        }
                        break;

                    case QUOTE:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createExergue(listLayout, item);
                        }
                        break;

                    case LINK:
                        if (!readerRestricted || (!isTherePaywallBodyItem && nbCharReaded < charsVisibleLimit)
                                || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createLink(listLayout, item);
                        }
                        break;

                    case LIST:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createList(listLayout, item);
                        }
                        break;

                    case DIVIDER:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createDivider(listLayout);
                        }
                        break;

                    case FRAME:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = createEnc(listLayout, item);
                        }
                        break;

                    case FILE:
                        if (!readerRestricted || (isTherePaywallBodyItem && !alreadyInserted)) {
                            view = proceedWithFile(listLayout, item);
                        }
                        break;

                    default:
                        // Nothing
                        break;
                }

                // Add this view to list
                if (view != null && (!readerRestricted || nbCharReaded < charsVisibleLimit || (isTherePaywallBodyItem && !alreadyInserted))
                        & view.getParent() == null) {
                    // A view is added only if it passes the same visibility rules and has no
                    // parent yet. After the first added PARAGRAPH of an ARTICLE or FLASH, one
                    // untagged cross-link placeholder follows.
                    listLayout.addView(view);
                    if ((mArticle.getType() == ArticleType.ARTICLE || mArticle.getType() == ArticleType.FLASH)
                            && item.getType() == BodyItemType.PARAGRAPH && !alreadyInsertedLink) {
                        LayoutInflater inflater = LayoutInflater.from(listLayout.getContext());
                        listLayout.addView(inflater.inflate(
                                R.layout.view_article_cross_link_placeholder,
                                listLayout, false));
                        alreadyInsertedLink = true;
                    }
                }
            }
            // With a paywall item, the value set by the paywall paragraph is returned, or 100 if
            // it never appeared.
            if (isTherePaywallBodyItem) {
                return percentVisible;
            }
            // Share of counted characters not shown: 150 shown of 600 read gives 100 - 25 = 75,
            // and an unrestricted article gives 0. With nothing read, 0 / 0 in float is NaN, which
            // casts to 0, so 100 is returned.
            return 100 - (int) ((float) nbCharMax1 / nbCharReaded * 100F);
        }
        // Reached only when bodyItems is null for a recipe or hotel article outside the
        // main-content path.
        return 99;
    }
}
