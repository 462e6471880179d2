package fr.fentefen.lefigarov3.data.graphql;

import androidx.annotation.NonNull;

/**
 * Implemented by the Application, so workers and helpers reach the GraphQL database from any
 * Context through getApplicationContext().
 */
public interface GraphQLDatabaseInterface {

    @NonNull
    GraphQLAbstractDatabaseHelper getGraphQLDatabase();
}
