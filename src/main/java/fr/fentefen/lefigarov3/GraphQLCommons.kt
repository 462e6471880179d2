/*
 * Keeps String.format templates that build the JSON variables for the GraphQL calls, plus one full
 * request body. Values go in as they are, without escaping, so text passed for a quoted %s must
 * already be valid inside a JSON string. Arguments must follow the placeholder order.
 */
package fr.fentefen.lefigarov3

object GraphQLCommons {

    const val ARTICLE_CALL_ID_VARIABLES = "{\n\"id\": \"%s\"}"
    /**
     * Unlike the id template, this %s has no quotes around it, so the caller passes the URL as a
     * ready quoted JSON string. The ids templates below likewise take a whole JSON array.
     */
    const val ARTICLE_CALL_URL_VARIABLES = "{\n\"url\": %s}"
    const val CROSSLINK_CALL_VARIABLES = "{\n\"url\": \"%s\"}"
    const val RESOURCE_INFO_CALL_VARIABLES = "{\n\"url\": \"%s\"\n}"
    const val SUGGESTED_RESOURCE_CALL_VARIABLES = "{\n\"id\": \"%s\", \"layout\": \"%s\"}"
    const val MA_UNE_CALL_VARIABLES = "{\n\"ids\": %s}"
    const val AUTHORS_MIGRATION_CALL_VARIABLES = "{\n\"ids\": %s}"
    const val TOPIC_CALL_VARIABLES = "{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}"
    const val SECTION_CALL_VARIABLES = "{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}"
    /**
     * Arguments go query, domain, limit, offset: format(..., "x", "d", 20, 0) puts domains ["d"],
     * then limit 20 and offset 0.
     */
    const val SEARCH_CALL_VARIABLES = "{\"query\": \"%s\",\"domains\": [\"%s\"],\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"
    const val SEARCH_NO_DOMAIN_CALL_VARIABLES = "{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"
    const val SEARCH_RECIPE_CALL_VARIABLES = "{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d,\"resourcesType\": [\"RECIPE\"]}"
    const val NEWS_SEARCH_CALL_VARIABLES = "{\"query\": \"\",\"filter\": \"ALL\",\"limit\": 5,\"publishedAfter\": \"%s\"}"
    const val TAG_CALL_VARIABLES = "{\"tag\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"
    const val RECIPES_CALL_VARIABLES = "{\"recipeThemeSlugs\":[\"%s\"],\"page\":1,\"limit\":5}"
    /**
     * A whole body with variables and mutation text. The escaped dollar signs reach the output as
     * a literal $, and the arguments are the rating (%d) and then the id (%s).
     */
    const val RECIPE_VOTE_CALL = "{\"variables\":{\"addVoteForRecipeInput\":{\"rating\":%d,\"id\":\"%s\"}},\"query\":\"mutation AddVoteForRecipe(\$addVoteForRecipeInput: AddVoteForRecipeInput!) {addVoteForRecipe(input: \$addVoteForRecipeInput){voteCount}}\"}"
    const val MOST_POPULAR_CALL_VARIABLES = "{\"sort\": \"READ\",\"domains\": [\"%s\"],\"period\": \"%s\",\"limit\": 20}"
    const val MOST_POPULAR_NO_DOMAIN_CALL_VARIABLES = "{\"sort\": \"READ\",\"period\": \"%s\",\"limit\": 20}"
    /**
     * domains is [%s] without quotes, so the caller supplies a ready list such as "a","b".
     */
    const val SPECIAL_FLASH_VARIABLES = "{\"query\": \"\",\"domains\": [%s],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}"
    const val SPECIAL_FLASH_SECTIONS_VARIABLES = "{\"query\": \"\",\"sections\": [\"%s\"],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}"
    /**
     * Has no placeholders, so it can be sent without formatting.
     */
    const val NEWSLETTER_CALL_VARIABLES = "{\"categories\":[\"actualite\",\"culture_loisirs\",\"économie\",\"premium\"],\"premium\":\"PREMIUM\"}"
}
