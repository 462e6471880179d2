/*
 * Converts an author reply into an Author of type JOURNALIST, passing signature then id; an empty
 * signature is treated like a missing one, while a null id is passed on as is.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.AuthorType

class AuthorResponse(val id: String?, val signature: String?) {

    /**
     * Null for an author without a signature.
     */
    fun getAuthor(): Author? =
        if (signature.isNullOrEmpty()) null else Author(AuthorType.JOURNALIST, signature, id)
}
