/*
 * Contract through which a child asks its host to open the section with the given child id.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

public interface SectionsContainerHost {
    void openSection(long childId);
}
