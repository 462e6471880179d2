/*
 * Immutable value for one broadcast reminder; the constructor sets all five final fields, and
 * getters expose the message, start time and program id.
 */
package fr.fentefen.lefigarov3.data.model.program;

/**
 * Reminder of a TV programme broadcast, from start to end (ms timestamps).
 */
public class BroadcastAlarm {

    private final String message;
    private final String imageUrl;
    private final long startMillis;
    private final long endMillis;
    private final long programId;

    /**
     * Takes the values as given, with no check on nulls or on the order of startMillis and
     * endMillis.
     */
    public BroadcastAlarm(String message, String imageUrl, long startMillis, long endMillis, long programId) {
        this.message = message;
        this.imageUrl = imageUrl;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.programId = programId;
    }

    public String getMessage() {
        return message;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getProgramId() {
        return programId;
    }
}
