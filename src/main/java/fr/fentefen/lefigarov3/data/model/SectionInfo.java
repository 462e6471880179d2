/*
 * Mutable holder of one timestamp, the time a section was last downloaded; it stays 0 until it is
 * set.
 */
package fr.fentefen.lefigarov3.data.model;

public class SectionInfo {

    private long lastSectionDownloadTime;

    public long getLastSectionDownloadTime() {
        return lastSectionDownloadTime;
    }

    public void setLastSectionDownloadTime(long lastSectionDownloadTime) {
        this.lastSectionDownloadTime = lastSectionDownloadTime;
    }
}
