package fr.fentefen.lefigarov3.ui.activities.helper;

public interface StatSenderHost {
    /**
     * @return true while an overlay covers the content, so no page stat is sent.
     */
    boolean isOverlayed();
}
