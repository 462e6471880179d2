/*
 * Holds static, process-wide home page defaults and has no methods. Every boolean starts false, so
 * each feature stays off until code assigns it. The collections are final references whose
 * contents can still change at run time.
 */
package fr.fentefen.lefigarov3;

import fr.fentefen.lefigarov3.data.model.helper.WidgetOfflineCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home page (HP) switches and the extra categories of the widget and offline settings.
 */
public class ArticleHpCommons extends CommonsBase {

    public static boolean HAS_MA_UNE = false;
    public static boolean MA_UNE_OPTION_AS_GFX = false;
    public static boolean MA_UNE_HAS_BACK_KEY = false;
    public static boolean HP_CAN_HAVE_PREMIUM = false;
    public static boolean HP_HAS_LIVE_CARDS = false;
    public static boolean HP_HAS_SECTION_INFO = false;
    public static boolean HP_HAS_SOLID_TOP_BAR = false;
    public static boolean HP_HAS_TRANSPARENT_STATUS_BAR = false;
    /**
     * List position of the rate-me card in the HP.
     */
    public static int RATE_ME_WIDGET_POSITION = 5;
    /**
     * Starts with two ids, the main home page and video categories; as a HashSet, a repeated id
     * counts once.
     */
    public static final Set<Long> HP_CATEGORIES_SELF_DOWNLOAD = new HashSet<>(Arrays.asList(GraphQLCategories.MAIN_HP, GraphQLCategories.VIDEO));
    public static final Set<Long> HP_CATEGORIES_WITHOUT_BAR = new HashSet<>();
    /**
     * Starts with one entry, the main home page under its display name, and stays growable because
     * the Arrays.asList view is copied into an ArrayList.
     */
    public static final List<WidgetOfflineCategory> WIDGET_ADDITIONAL_CATEGORIES = new ArrayList<>(Arrays.asList(
            new WidgetOfflineCategory(Commons.MAIN_HP_NAME, GraphQLCategories.MAIN_HP)));
    public static final List<WidgetOfflineCategory> OFFLINE_ADDITIONAL_CATEGORIES = new ArrayList<>();
}
