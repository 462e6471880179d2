/*
 * A MaUne section with its resources; id, name and url are private fields read through explicit
 * getters.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class MaUneSectionResponse(
    private val id: String?,
    private val name: String?,
    private val url: String?,
    val resourcesContent: List<ResourceResponse>?
) {
    fun getId(): String? = id

    fun getName(): String? = name

    fun getUrl(): String? = url
}
