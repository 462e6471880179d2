/*
 * Eight static strings and no methods, each holding one Adjust token. None is final, so a reader
 * gets whatever value is in place when it reads.
 */
package fr.fentefen.lefigarov3;

/**
 * Adjust tokens, set per flavour by LeFenbelixApplication.setupCommonBase.
 */
public class StatsConstants {

    public static String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static String ADJUST_HP_PAGE_TOKEN = "YOUR_ADJUST_HP_PAGE_TOKEN";
    public static String ADJUST_SEARCH_PAGE_TOKEN = "YOUR_ADJUST_SEARCH_PAGE_TOKEN";
    public static String ADJUST_ARTICLE_PAGE_TOKEN = "YOUR_ADJUST_ARTICLE_PAGE_TOKEN";
    public static String ADJUST_2ND_RUN_TOKEN = "YOUR_ADJUST_2ND_RUN_TOKEN";
    public static String ADJUST_3RD_RUN_TOKEN = "YOUR_ADJUST_3RD_RUN_TOKEN";
    public static String ADJUST_SUBSCRIBE_TRY_TOKEN = "YOUR_ADJUST_SUBSCRIBE_TRY_TOKEN";
    public static String ADJUST_SUBSCRIBE_SUCCESS_TOKEN = "YOUR_ADJUST_SUBSCRIBE_SUCCESS_TOKEN";
}
