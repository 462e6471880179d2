/*
 * Bridges the Taboola recommendations SDK and the app's screens. It starts the SDK with the stored
 * opt-out flag, wraps one placement's response items into TaboolaItem objects, and inflates one
 * card per item into a set of container views. Each card's click first sends a stat. It then hands
 * paid items back to the SDK, and sends organic links either into the in-app article reader or to
 * a generic URL opener with tracking parameters appended. The detail-page helpers read from shared
 * configuration how many items to request and which container ids to fill.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taboola.android.api.TBPlacement;
import com.taboola.android.api.TBRecommendationItem;
import com.taboola.android.api.TBRecommendationsResponse;
import com.taboola.android.api.TBTextView;
import com.taboola.android.api.TaboolaApi;

import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.TaboolaItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaboolaUtils {
    /**
     * Wraps the TBRecommendationItems of the given placement into TaboolaItems
     *
     * @param response Taboola response
     * @param placement name of the placement
     * @return the list of items, or null if the placement has no items
     */
    public static List<TaboolaItem> getTaboolaItems(final TBRecommendationsResponse response, final String placement) {
        // Stays null, rather than empty, when the response, its placement map, the named placement
        // or its item list is missing, so callers must check for null before iterating.
        List<TaboolaItem> taboolaItems = null;
        if (response != null && response.getPlacementsMap() != null &&
                response.getPlacementsMap().get(placement) != null && response.getPlacementsMap().get(placement).getItems() != null) {
            taboolaItems = new ArrayList<TaboolaItem>();
            // The SDK's item order is kept, with one wrapper per item.
            for (TBRecommendationItem item : response.getPlacementsMap().get(placement).getItems()) {
                taboolaItems.add(new TaboolaItem(item));
            }
        }
        return taboolaItems;
    }

    /**
     * Initialize Taboola SDK
     *
     * @param context
     */
    public static void initializeTaboola(final Context context) {
        Map<String, String> apiParam = new HashMap<String, String>();
        // The SDK receives the flag as a single apiParams entry of the form user.opt_out=<value>,
        // so the value sent is the boolean's string form, true or false.
        apiParam.put("apiParams", "user.opt_out=" + StatsManager.sCanUseTaboola);

        // Init Taboola SDK
        TaboolaApi.getInstance().init(context, AdsCommons.TABOOLA_PUBLISHER_ID, AdsCommons.TABOOLA_API_KEY, apiParam);
    }

    /**
     * Opens the URL through the host activity when it is an ArticleFragmentHostActivity. Otherwise
     * it goes through the application interface with the url and an empty type. When the activity
     * is null or neither case applies, nothing happens.
     */
    public static void openUrl(final Activity activity, String url) {
        if (activity instanceof ArticleFragmentHostActivity) {
            ((ArticleFragmentHostActivity) activity).openUrl(url, null, null);
        } else if (activity != null && activity.getApplication() instanceof LeFenbelixApplicationInterface) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("url", url);
            params.put("type", "");
            ((LeFenbelixApplicationInterface)activity.getApplication()).openActivity(activity, 3, params);
        }
    }

    /**
     * Method that fill Ui from a list of object
     *
     * @param activity
     * @param rootView
     * @param containerIds array of containerId used in layout
     * @param taboolaItems List of TaboolaItem
     */
    public static void proceedWithTaboolaItems(final Activity activity, final View rootView, final int[] containerIds, final List<TaboolaItem> taboolaItems) {
        // Nothing is drawn when the activity or root view is null. containerIds and taboolaItems
        // are used without checks, so both must be non-null and containerIds must hold at least
        // one id.
        if (activity != null && rootView != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // First remove views in the differents containers
            for (int i : containerIds) {
                ViewGroup viewContainer = rootView.findViewById(i);
                viewContainer.removeAllViews();
            }
            // Counter that spreads the cards round-robin over the containers: with three
            // containers and five items, the cards go to containers 0, 1, 2, 0, 1.
            int i = 0;
            for (final TaboolaItem recommendation : taboolaItems) {
                final View recommendationView = inflater.inflate(R.layout.view_taboola_smartphone_item, null);
                ImageView imageView = recommendationView.findViewById(R.id.taboola_image);
                // Items without an image URL get the bundled placeholder instead of a Picasso
                // load.
                if (!TextUtils.isEmpty(recommendation.getImage())) {
                    Picasso.get().load(recommendation.getImage()).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder);
                }
                ((TextView)recommendationView.findViewById(R.id.taboola_title)).setText(recommendation.getTitle());
                ((TextView)recommendationView.findViewById(R.id.taboola_source)).setText("Par " + recommendation.getSource());
                // The SDK's own title view is placed inside the card next to the app's visible
                // title. It is made transparent with a zero text size, so only the app's own title
                // text shows.
                TBTextView viewToAdd = recommendation.getRecommendationItem().getTitleView(activity);
                // A View can have only one parent, so a title view still attached from an earlier
                // call is detached first; otherwise addView would throw IllegalStateException.
                if (viewToAdd.getParent() != null) {
                    ((ViewGroup)viewToAdd.getParent()).removeView(viewToAdd);
                }
                viewToAdd.setTextColor(Color.TRANSPARENT);
                viewToAdd.setTextSize(0);
                ((ViewGroup)recommendationView.findViewById(R.id.taboola_fake_view)).addView(viewToAdd);
                // Organic items show the app logo and hide the sponsor label and the source line.
                // Paid items keep the layout's defaults.
                if (recommendation.isOrganic()) {
                    recommendationView.findViewById(R.id.taboola_app_logo).setVisibility(View.VISIBLE);
                    recommendationView.findViewById(R.id.taboola_sponsor).setVisibility(View.GONE);
                    recommendationView.findViewById(R.id.taboola_source).setVisibility(View.GONE);
                }
                recommendationView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stat is sent before any navigation, labelled Recommended for organic
                        // items and Paid for the rest.
                        if (activity != null) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("ad_provider", "Taboola");
                            params.put("ad_type", recommendation.isOrganic() ? "Recommended" : "Paid");
                            StatsManager.handleStat(activity, 4, params);
                        }
                        // Paid items are opened through the SDK's click handling. Organic items
                        // with an empty URL do nothing further.
                        if (!recommendation.isOrganic()) {
                            recommendation.getRecommendationItem().handleClick(activity);
                        } else if (!TextUtils.isEmpty(recommendation.getUrl())) {
                            try {
                                URL deepLink = new URL(recommendation.getUrl());
                                if (deepLink.getHost().contains("press.example")) {
                                    if (TextUtils.isEmpty(deepLink.getProtocol())) {
                                        deepLink = new URL("http", deepLink.getHost(), deepLink.getPort(), deepLink.getFile());
                                    }
                                    if ("premium.press.example".equals(deepLink.getHost())) {
                                        deepLink = new URL(deepLink.getProtocol(), "www.press.example", deepLink.getPort(), deepLink.getFile());
                                    }
                                    // Article links open directly in the reader when the host
                                    // activity has one, and otherwise fall back to openUrl.
                                    if (activity instanceof ArticleFragmentHostActivity) {
                                        ((ArticleFragmentHostActivity)activity).openSingleArticleByUrl(deepLink.toString());
                                    } else {
                                        openUrl(activity, deepLink.toString());
                                    }
                                } else {
                                    //Other public link
                                    final StringBuilder builder = new StringBuilder(recommendation.getUrl());
                                    // Any other host gets a fixed suffix that starts with
                                    // ?noheader and adds three utm parameters, appended as is to
                                    // the raw URL string.
                                    builder.append("?noheader");
                                    builder.append("&utm_source=app");
                                    builder.append("&utm_medium=sms");
                                    builder.append("&utm_campaign=com.lefigaro.recipe");
                                    openUrl(activity, builder.toString());
                                }
                            } catch (Exception e) {
                                // A malformed URL makes the URL constructor throw, and then the
                                // same suffixed link is built from the raw string as for other
                                // hosts.
                                final StringBuilder builder = new StringBuilder(recommendation.getUrl());
                                builder.append("?noheader");
                                builder.append("&utm_source=app");
                                builder.append("&utm_medium=sms");
                                builder.append("&utm_campaign=com.lefigaro.recipe");
                                openUrl(activity, builder.toString());
                            }
                        }
                    }
                });
                ((ViewGroup) rootView.findViewById(containerIds[i%containerIds.length])).addView(recommendationView);
                i++;
            }
        }
    }

    /**
     * @return the number of items to show in article detail page
     */
    public static int getDetailItemsRequested()
    {
        // Read from the shared configuration on each call, so the value follows whatever that
        // configuration currently holds.
        return CommonsBase.sConfiguration.getTaboolaItemsInArticleDetails();
    }

    /**
     * @return the number of rows in article detail page
     */
    public static int getDetailItemsRowCount() {
        // The row count equals the number of container ids, so each id stands for one row.
        return AdsCommons.TABOOLA_COLUMNS_SMARTPHONE.length;
    }

    public static int[] getDetailsColumnsIds() {
        // Returns the shared array itself, so writes to it change the ids that every later caller
        // sees.
        return AdsCommons.TABOOLA_COLUMNS_SMARTPHONE;
    }

}
