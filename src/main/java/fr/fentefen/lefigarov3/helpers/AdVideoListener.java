package fr.fentefen.lefigarov3.helpers;

/**
 * Told by AdVideo when the pre- or post-roll ad has ended.
 */
public interface AdVideoListener {
    void adFinished();
}
