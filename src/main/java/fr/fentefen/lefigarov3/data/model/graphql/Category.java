/*
 * Converts a section between a cursor row and ContentValues for the category table, using the same
 * column names in both directions. newInstance reads the row as a string map and parses the
 * numeric and flag columns through toLong, where 0 or a missing value means false.
 * getContentValues writes the fields back and replaces null text with an empty string, except for
 * serverId. The fields are otherwise filled by Gson or the setters.
 */
package fr.fentefen.lefigarov3.data.model.graphql;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

/**
 * A section of the app: read from the configuration (Gson) and stored as a row of the category
 * table.
 */
public class Category {

    private long id;
    private String serverId;
    private String name;
    private int position;
    private String url;
    private String rankingType;
    private boolean isVisible;
    private boolean isMaUne;
    private boolean isTopic;
    private String domain;
    private boolean pushSubscribe;
    private boolean chosen;
    private int userPosition;
    private long updateTimestamp;
    private long dateUpdated;

    public Category() {
    }

    /**
     * Columns missing from the cursor keep their defaults.
     */
    public static Category newInstance(Cursor cursor) {
        // Every column value comes back as a string, so each number and flag is parsed from text
        // here.
        Map<String, String> row = UtilsLowerBase.getHashtable(cursor);
        Category category = new Category();
        category.id = toLong(row.get("_id"));
        category.serverId = row.get("server_id");
        category.name = row.get("name");
        // position and user_position are read as long and cast to int, which keeps only their low
        // 32 bits.
        category.position = (int) toLong(row.get("position"));
        category.url = row.get("url");
        category.rankingType = row.get("ranking_type");
        // Any non-zero value reads as true, and a missing column reads as false.
        category.chosen = toLong(row.get("chosen")) != 0;
        category.userPosition = (int) toLong(row.get("user_position"));
        category.isVisible = toLong(row.get("is_visible")) != 0;
        category.isMaUne = toLong(row.get("is_ma_une")) != 0;
        category.isTopic = toLong(row.get("is_topic")) != 0;
        category.domain = row.get("domain");
        category.pushSubscribe = toLong(row.get("push_subscribe")) != 0;
        category.updateTimestamp = toLong(row.get("update_timestamp"));
        category.dateUpdated = toLong(row.get("date_updated"));
        return category;
    }

    private static long toLong(String value) {
        // Null or empty text gives 0; any other non-integer text, such as "1.5", makes parseLong
        // throw NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // serverId is the only text field written as given, so it may be null.
        values.put("server_id", serverId);
        values.put("name", name != null ? name : "");
        values.put("position", position);
        values.put("url", url != null ? url : "");
        values.put("ranking_type", rankingType != null ? rankingType : "");
        // Booleans go through ContentValues' Boolean overload and SQLite stores them as 1 or 0,
        // which newInstance reads back with toLong.
        values.put("chosen", chosen);
        values.put("user_position", userPosition);
        values.put("is_visible", isVisible);
        values.put("is_ma_une", isMaUne);
        values.put("is_topic", isTopic);
        values.put("domain", domain != null ? domain : "");
        values.put("push_subscribe", pushSubscribe);
        values.put("update_timestamp", updateTimestamp);
        values.put("date_updated", dateUpdated);
        return values;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getRankingType() {
        return rankingType;
    }

    public boolean isMaUne() {
        return isMaUne;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setIsChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(int userPosition) {
        this.userPosition = userPosition;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }
}
