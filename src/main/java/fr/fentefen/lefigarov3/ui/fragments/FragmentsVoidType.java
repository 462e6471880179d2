/*
 * Declares an empty final class; its body is blank and it adds no behavior.
 */
package fr.fentefen.lefigarov3.ui.fragments;

public final class FragmentsVoidType {
}
