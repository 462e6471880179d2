/*
 * Turns a response that maps ids to journalist info into a list of journalist authors. The authors
 * getter walks the map and builds a new list and new Author objects on every access.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.AuthorType

class AuthorsMigrationResponse(val data: DataJournalistInfo?) {

    val authors: List<Author>
        get() {
            val authors = ArrayList<Author>()
            // A null data object or a null map gives an empty list rather than null; null map
            // values are skipped.
            data?.journalistsInfosFromEidosIds?.let { journalists ->
                journalists.keys.forEach { key ->
                    val journalist = journalists[key]
                    if (journalist != null) {
                        authors.add(journalist.author)
                    }
                }
            }
            return authors
        }

    class DataJournalistInfo(val journalistsInfosFromEidosIds: Map<String, AuthorJournalistInfo>?)

    class AuthorJournalistInfo(val id: String, val signature: String) {

        /**
         * Built again on each read from the signature and id, with the type always set to
         * journalist.
         */
        val author : Author
            get() = Author(AuthorType.JOURNALIST, signature, id)
    }
}
