/*
 * Contract through which code asks its host activity to open the favourites screen.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

public interface MainActivityInterface {
    void openFavourites();
}
