package fr.fentefen.lefigarov3;

import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.SectionInfo;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Article and HP switches of the flavour, plus in-memory caches. CAN_SHOW_RATE_ME is inherited
 * from RateMeCommons.
 */
public class ArticleCommons extends RateMeCommons {

    public static boolean SPECIAL_MADAME_CHANGES = true;
    public static boolean SPECIAL_CUISINE_CHANGES = true;
    public static boolean SAVED_CATEGORIES_ENABLED = true;
    public static boolean IS_CROSS_LINK_ENABLED = false;
    public static boolean TREAT_ENSEMBLE_LIKE_ZOOM = false;
    /**
     * Null means the first HP item keeps its own type.
     */
    public static HPItemType FORCED_FIRST_HP_ITEM_TYPE = null;
    public static String RECIPE_SAVED_CATEGORY = "recipe";
    /**
     * TextViews of the daily push layout that receive the first article titles.
     */
    public static int[] GCM_DAILY_TITLES = {R.id.article_1, R.id.article_2, R.id.article_3};

    public static List<TagFamily> sTagsFamily;
    public static final Map<String, Event> sEvents = new HashMap<>();
    public static final Map<Long, SectionInfo> sSectionInfo = new HashMap<>();
    public static final Map<String, String> sSectionsNames = new HashMap<>();
}
