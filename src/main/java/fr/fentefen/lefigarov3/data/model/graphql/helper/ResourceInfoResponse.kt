/*
 * Reads data.resource from the reply; modifiedTimestamp hands its modifiedAt, null when any level
 * is missing, to UtilsBase.getTimeMillisFromDateNew.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.utils.UtilsBase

class ResourceInfoResponse(val data: ResourceInfoData?) {

    class ResourceInfoData(val resource: ResourceInfo?)

    /**
     * The GraphQL __typename of the resource.
     */
    val type: String?
        get() = data?.resource?.__typename

    val modifiedTimestamp: Long
        get() = UtilsBase.getTimeMillisFromDateNew(data?.resource?.modifiedAt)
}
