package fr.fentefen.lefigarov3.ui.fragments.helpers;

public interface SearchSentence {
    /**
     * @return the current sentence when it is long enough to search, otherwise null.
     */
    String isSearchValid();

    void setSearchSentence(String sentence);
}
