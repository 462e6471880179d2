/*
 * Lists the persisted-query identifiers for the GraphQL calls, one constant per operation. Each
 * value is a prefix, the operation name, the word persistent and a long hex suffix. Nothing here
 * parses or builds them. The variables templates with matching names sit in GraphQLCommons.
 */
package fr.fentefen.lefigarov3

object GraphQLCallIds {
    const val MOST_POPULAR_CALL_ID = "FigaroCoreMobile_mostPopular_persistent_e4a38d72066e43a99b6d6b8a1ba627299a4026d3d8bf54077ad4e01521ed6e27"
    const val NEWSLETTERS_CALL_ID = "FigaroCoreMobile_allNewsletters_persistent_70dced5a7623b68cd4711c7849b94b0c4ed806d6a3ff14f2fb64292c38f324ce"
    const val MA_UNE_CALL_ID = "FigaroCoreMobile_sectionsWithResourcesContent_persistent_0bc5dc15d79d6411e670a440d8624b2e3879742c10bec25022a88ec3185756c5"
    const val CROSSLINK_CALL_ID = "FigaroCoreMobile_crosslinking_persistent_118b0799e6f51d1bec06de2276346af85939dfd7938427244c9172ba8f04d70a"
    /**
     * SECTION_CALL_ID and TOPIC_CALL_ID have different values, but their variable templates in
     * GraphQLCommons share the same url and rankingType shape.
     */
    const val SECTION_CALL_ID = "FigaroCoreMobile_section_persistent_2b44ec2d2c1af07321f0c87198ec00884992b9c8384c2ee5dd50c31bb1d34e3f"
    const val TAG_CALL_ID = "FigaroCoreMobile_tagResources_persistent_7fd0bec70f12387b2e5003d9fb3a1002faa5ff19b72f298593facb5f2c3fffd7"
    const val TOPIC_CALL_ID = "FigaroCoreMobile_topic_persistent_0464cfb124f2c1e0d2fddfaa6c69a3e4632b78a7bdfc50920d3b8cd9754a95ec"
    const val SUGGESTED_RESOURCES_CALL_ID = "FigaroCoreMobile_suggestedResources_persistent_71ca1073eacfcb15ad33a4e2db75f203f506f35ff32983e6b2c40daeef4f627a"
    /**
     * Two lookups of one resource: this one by id and the next one by URL. Their templates in
     * GraphQLCommons are ARTICLE_CALL_ID_VARIABLES, which takes an id, and
     * ARTICLE_CALL_URL_VARIABLES, which takes a url.
     */
    const val ARTICLE_CALL_ID_ID = "FigaroCoreMobile_resourceById_persistent_617f751f9f4ddeb77a0f806b841a1a78b2c3354956cf22ff26f453e223c07065"
    const val ARTICLE_CALL_URL_ID = "FigaroCoreMobile_resourceByUrl_persistent_8febe8ab47726870cee32e5ce94a4933dd6e3e8ec5a5f8efe437acc56a7b90f9"
    const val FLASH_CALL_ID = "FigaroCoreMobile_newsFlashes_persistent_48ce3657fcbd0b28580e6d915ca03bd6c4109ffee2b707cd9c020007763e6af1"
    const val SEARCH_CALL_ID = "FigaroCoreMobile_search_persistent_b1789bf71a864cdaa5d61834c2127dcb2bd3be4040d39a9d7b5a74c30a43fced"
    const val VIDEO_FENBELIX_CALL_ID = "FigaroCoreMobile_videoFigaroAssets_persistent_1a65935f94d8bb8968d84332ecec012542855262532dcc3436f73ec639669368"
    /**
     * Despite the URL in its name, this value is an operation identifier like the others, for the
     * storyWithSlides operation.
     */
    const val GAZETTE_CALL_URL = "FigaroCoreMobile_storyWithSlides_persistent_03f89c374bea1c1fc01df4ef4f68d84226089d034935dc72fea19fc62342256f"
    const val COMMENTS_CALL_ID = "FigaroCoreMobile_commentsWithCommentCount_persistent_7c4d9abf59e5a59582b0b561b5f1ed2b8f0a7f1b0309957fa0be824f4e8e8b7f"
    /**
     * Replies use their own identifier, separate from COMMENTS_CALL_ID, which fetches comments
     * together with a count.
     */
    const val COMMENTS_REPLIES_CALL_ID = "FigaroCoreMobile_commentReplies_persistent_bd69aac7af995f8fb32384c8c8f1b9450b65a4d3f7c1066d2273116c8d85236d"
    const val AUTHORS_MIGRATION_CALL_ID = "FigaroCoreMobile_journalistsInfosFromEidosIds_persistent_2daf693914f65acfd150678557afcd9bbc306f55c46ba84e5df3ef3c388259d7"
    const val WEATHER_CALL_ID = "FigaroCoreMobile_weatherReport_persistent_17d6086cb37fd7c0436edde8ef5be8f3bccbc8ec4a8cd8ce242e75f3a222affc"
    const val RECIPES_CALL_ID = "FigaroCoreMobile_recipes_persistent_1fcda18c78789358c997f392c93a8bc67f9f15ff10bbc9cc435a128a05e47a52"
    const val RESOURCE_INFO_CALL_ID = "FigaroCoreMobile_resourceInfo_persistent_369fadeefaee2f92ee7374067c1d0c699a4217bf19ac789ad5ab0062bb653327"
}
