package fr.fentefen.lefigarov3.ui.fragments.helpers;

/**
 * Parent fragment of an HPFragment.
 */
public interface HpFragmentContainer {
    void itemsRefreshed();

    void makeDownload();

    String getLabel();

    String getSearchTag();
}
