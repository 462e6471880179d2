/*
 * Holds the settings that the article detail screen reads. These are fixed position codes, image
 * aspect ratios, text-size multipliers, resource ids for the favourites pop-up, and switches that
 * show or hide parts of the page. Other code reads the statics directly, so a value changed at
 * startup applies to every later read in the process.
 */
package fr.fentefen.lefigarov3;

public class ArticleDetailsCommons extends CommonsBase {

    /**
     * Position codes 0 to 3. The names mark an article that is the only one, the first, a middle
     * one or the last.
     */
    public static final int ARTICLE_ONLY = 0;
    public static final int ARTICLE_FIRST = 1;
    public static final int ARTICLE_MIDDLE = 2;
    public static final int ARTICLE_LAST = 3;

    /**
     * Not final: LeFenbelixApplication.setupCommonBase overwrites several of these fields at
     * startup, so the values here are only defaults.
     */
    public static float ARTICLE_DETAILS_MAIN_IMAGE_ASPECT_RATIO = 1.76f;
    public static float ARTICLE_DETAILS_RECIPE_MAIN_IMAGE_ASPECT_RATIO = 0.9f;
    public static float ARTICLE_DETAILS_VIDEO_MAIN_IMAGE_ASPECT_RATIO = 1.76f;

    /**
     * LeFenbelixApplication.setupCommonBase raises the snippet multiplier to 1.2, the header
     * multiplier to 1.33 and the quote legend multiplier to 2.0, and lowers the quote author
     * multiplier to 0.75.
     */
    public static float TEXT_SNIPPET_MULTIPLIER = 1.1f;
    public static float TEXT_HEADER_MULTIPLIER = 1.1f;
    public static float TEXT_QUOTE_AUTHOR_MULTIPLIER = 0.9f;
    public static float TEXT_QUOTE_LEGEND_MULTIPLIER = 1.2f;

    /**
     * Index 0 holds the add message and index 1 holds the remove message, so a caller must pick
     * the index from the current favourite state.
     */
    public static final int[] FAVOURITES_POP_UP_BODY = {fr.fentefen.articledetails.R.string.favourite_article_add_body,
            fr.fentefen.articledetails.R.string.favourite_article_remove_body};

    public static final String SEARCH_TAG_START_URL = "http://plus.newspaper.example/tag/";
    public static final int MAX_HOT_TAGS_IN_ARTICLE = 4;
    public static boolean DIFFERENT_TREAT_LABEL_IN_ARTICLE = false;
    public static boolean DIFFERENT_TREAT_FLASH = false;
    public static boolean SHOW_IMAGES_IN_HOT_TAGS = true;
    public static boolean SHOW_LEGEND_MAIN_MEDIA = true;
    /**
     * setupCommonBase turns the author subscription off and the chef subscription on, and hides
     * tags and THM for this flavour.
     */
    public static boolean SHOW_SUBSCRIBE_AUTHOR = true;
    public static boolean SHOW_SUBSCRIBE_CHEF = false;
    public static boolean SHOW_TAGS = true;
    public static boolean SHOW_THM = true;

    public static boolean LINKS_UNDERLINED = true;
    public static boolean CHANGE_LINKS_COLOR = false;

    public static boolean VIDEO_ARTICLE_SHOULD_HAVE_PLACEHOLDER = false;
}
