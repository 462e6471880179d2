/*
 * An empty final class with no fields or methods.
 */
package fr.fentefen.lefigarov3;

public final class EmptyPlaceholder {

}
