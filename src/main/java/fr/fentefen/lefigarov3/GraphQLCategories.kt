/*
 * Gives fixed Long category identifiers in two gapless ranges: 74088 to 74106 for general
 * categories and 1000001 to 1000016 for the flash feeds.
 */
package fr.fentefen.lefigarov3

object GraphQLCategories {
    const val TOPIC = 74096L
    const val UNCATEGORIZED = 74097L
    const val PUSH_DEEP_LINK = 74098L
    const val PREMIUM = 74100L
    const val VIDEO = 74101L
    const val DIAPORAMA = 74103L
    const val FAVOURITES = 74092L
    /**
     * Flash values are not declared in numeric order (tennis 1000009 comes after basket 1000010),
     * so check the whole list before choosing a new unused number; no value repeats at present.
     */
    const val FLASH_NEWS = 1000001L
    const val FLASH_ECO = 1000002L
    const val MAIN_HP = 74088L
    const val MA_UNE_GRID = 74089L
    const val MA_UNE_LIST = 74090L
    const val SEARCH = 74091L
    const val SEARCH_RECIPE = 74093L
    const val SEARCH_TAG = 74094L
    const val PODCAST = 74106L
    const val FLASH_GOLF_NEWS = 1000004L
    const val FLASH_GOLF_SPORT = 1000005L
    const val WEEKLY_NEWS = 74102L
    const val DAILY_NEWS = 74095L
    const val STORIES = 74104L
    const val SHOPPING = 74105L
    const val FLASH_SPORT = 1000003L
    const val FLASH_SPORT_NEWS = 1000006L
    const val GOLF_SPORT = 74099L
    const val FLASH_SPORT_FOOTBALL = 1000007L
    const val FLASH_SPORT_RUGBY = 1000008L
    const val FLASH_SPORT_BASKET = 1000010L
    const val FLASH_SPORT_TENNIS = 1000009L
    const val FLASH_SPORT_CYCLISME = 1000011L
    const val FLASH_SPORT_FORMULE_1 = 1000012L
    const val FLASH_SPORT_VOILE = 1000013L
    const val FLASH_SPORT_GOLF = 1000014L
    const val FLASH_SPORT_JEUX_OLYMPIQUES = 1000015L
    const val FLASH_SPORT_AUTRES_SPORTS = 1000016L
}
