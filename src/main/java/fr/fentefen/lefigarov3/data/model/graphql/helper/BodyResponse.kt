/*
 * Flattens the structured body blocks into one BodyItem list in their order. Blocks of unknown
 * type add nothing, and a null parts list gives an empty result.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

class BodyResponse(
    @SerializedName("structured")
    val parts: List<BodyItemResponse>?) {

    fun getBodyParts(): List<BodyItem> {
        val list = mutableListOf<BodyItem>()

        parts?.forEach { itemResponse ->
            list.addAll(itemResponse.bodyItems)
        }

        return list
    }

}
