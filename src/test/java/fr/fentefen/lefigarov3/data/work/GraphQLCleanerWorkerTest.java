/*
 * Seeds the article and section tables, then launches the app and checks that start-up cleaning
 * removes only the article nothing keeps. The seeds are an article never read and in no section, a
 * favourite from 30 days ago, one read just now, and one listed by a section. The Device must
 * exist before the inserts, because its constructor creates the content providers that serve these
 * URIs.
 */
package fr.fentefen.lefigarov3.data.work;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry;
import fr.fentefen.lefigarov3.launch.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphQLCleanerWorkerTest {

    /**
     * Inserts one article row whose title is its id. Both timestamps are in milliseconds, and the
     * tests use 0 for "never".
     */
    private static void article(ContentResolver resolver, String id, long favourite, long lastAccess) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", id);
        values.put("favourite_timestamp", favourite);
        values.put("last_access_timestamp", lastAccess);
        resolver.insert(ArticleEntry.INSTANCE.getCONTENT_URI(), values);
    }

    @Test
    public void startRemovesOnlyOldArticlesThatNoSectionOrFavouriteKeeps() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Device device = new Device();
        long now = System.currentTimeMillis();
        article(resolver, "orphan", 0, 0);
        // 86_400_000 ms is one day, so the favourite is 30 days old and can only be kept by its
        // favourite mark.
        article(resolver, "favourite", now - 86_400_000L * 30, 0);
        article(resolver, "read-today", 0, now);
        article(resolver, "in-section", 0, 0);
        ContentValues section = new ContentValues();
        section.put("category_id", 3);
        // article_ids is a comma-separated list; "gone" names an article that has no row, so the
        // section also lists a missing id.
        section.put("article_ids", "gone,in-section");
        resolver.insert(SectionEntry.INSTANCE.getCONTENT_URI(), section);

        // The cleaning runs as part of launch; no worker is run by hand here.
        device.launch();
        List<String> left = new ArrayList<>();
        // Rows are sorted by _id, so the expected list is in alphabetical order.
        try (Cursor c = resolver.query(ArticleEntry.INSTANCE.getCONTENT_URI(), new String[]{"_id"}, null, null, "_id")) {
            while (c.moveToNext()) left.add(c.getString(0));
        }
        assertEquals(List.of("favourite", "in-section", "read-today"), left);
    }
}
