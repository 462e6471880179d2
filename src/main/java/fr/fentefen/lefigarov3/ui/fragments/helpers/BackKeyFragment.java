package fr.fentefen.lefigarov3.ui.fragments.helpers;

public interface BackKeyFragment {
    /**
     * @return true when the fragment consumed the back key.
     */
    boolean backKeyHandled();
}
