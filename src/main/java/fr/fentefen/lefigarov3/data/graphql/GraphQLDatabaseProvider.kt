package fr.fentefen.lefigarov3.data.graphql

/**
 * The provider declared for the com.lefigaro.recipe_graphql authority. It shares the helper
 * singleton with the Application, so direct writes and provider reads use one database.
 */
class GraphQLDatabaseProvider : GraphQLAbstractDatabaseProvider() {

    override fun onCreate(): Boolean {
        openHelper = GraphQLDatabaseHelper.getInstance(context!!)
        return true
    }
}
