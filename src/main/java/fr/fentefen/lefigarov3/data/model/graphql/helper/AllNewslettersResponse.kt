/*
 * Nests the reply as data.allNewsletters.newsletters, each entry a newsletter id and position,
 * with every level possibly null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class AllNewslettersResponse(val data: AllNewslettersData?) {

    class AllNewslettersData(val allNewsletters: NewsletterList?)

    class NewsletterList(val newsletters: List<NewsletterResponse>?)

    class NewsletterResponse(val id: String?, val position: Int = 0)
}
