/*
 * Contract for showing a short text message to the user as a snack bar.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

public interface SnackMessageSimplified {
    void showSnack(String text);
}
