/*
 * Contract for a child that reports whether its live content is currently visible.
 */
package fr.fentefen.lefigarov3.ui.views;

public interface LiveHostChild {
    boolean isLiveVisible();
}
