package fr.fentefen.lefigarov3.ui.views;

/**
 * Told by UtilsBase.handleMultiWindows when the activity enters or leaves multi-window mode.
 */
public interface MultiWindowChanged {
    void multiWindowHasChanged();
}
