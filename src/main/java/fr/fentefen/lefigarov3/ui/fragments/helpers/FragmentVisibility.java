/*
 * Contract through which a container tells a fragment whether it is now shown to the user.
 */
package fr.fentefen.lefigarov3.ui.fragments.helpers;

public interface FragmentVisibility {
    void setFragmentVisible(boolean isVisible);
}
