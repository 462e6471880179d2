package fr.fentefen.lefigarov3.communication;

/**
 * GraphQL calls of the story (gazette) screens. This flavour has no story screen, so nothing is
 * declared yet.
 */
public interface GazetteApiCalls {
}
