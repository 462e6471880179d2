package fr.fentefen.lefigarov3.communication;

/**
 * GraphQL calls of the comment screens. This flavour has no comment screen, so nothing is
 * declared yet.
 */
public interface CommentsGraphQLApiCalls {
}
