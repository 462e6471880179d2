/*
 * Has a single constant, JOURNALIST, which is the type Author uses.
 */
package fr.fentefen.lefigarov3.data.model.graphql

enum class AuthorType {
    JOURNALIST
}
