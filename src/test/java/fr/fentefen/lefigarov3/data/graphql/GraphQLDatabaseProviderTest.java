/*
 * Robolectric tests of the app's content provider, driven only through a ContentResolver. The
 * first test inserts, queries, updates and deletes rows for categories, articles, sections, saved
 * categories and their relations, checking returned URIs and row counts, and shows that an unknown
 * path throws. The second writes a database file at a higher version before the app opens it, and
 * expects a rebuilt, reseeded database rather than a failure. Before each test, the helper's
 * shared instance is cleared, so the next access builds a new helper as a fresh process would.
 */
package fr.fentefen.lefigarov3.data.graphql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryRelationEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry;
import fr.fentefen.lefigarov3.launch.Device;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphQLDatabaseProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void newProcess() {
        // Clearing the singleton makes the next access build a new helper, so the second test's
        // newer-version file is opened afresh.
        GraphQLAbstractDatabaseHelper.Companion.setSInstance(null);
    }

    /**
     * Takes alternating column and value arguments and stores each value as its String.valueOf
     * text; values("_id", 5) puts "5".
     */
    private static ContentValues values(Object... kv) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) values.put((String) kv[i], String.valueOf(kv[i + 1]));
        return values;
    }

    /**
     * Counts the rows a URI returns; the cursor is closed by the try block.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void rowsAreStoredAndFoundThroughTheirUris() throws Exception {
        new Device();
        // Insert returns the new row's own URI, here the one for category 5.
        assertEquals(CategoryEntry.INSTANCE.buildCategoryUri(5), resolver.insert(CategoryEntry.INSTANCE.getCONTENT_URI(), values("_id", 5, "name", "Soupes")));
        assertEquals(1, count(CategoryEntry.INSTANCE.buildCategoryUri(5)));

        String url = "https://magazine.newspaper.example/cuisine/desserts/tarte-tatin";
        Uri article = resolver.insert(ArticleEntry.INSTANCE.getCONTENT_URI(), values("_id", "recette-1", "title", "Tarte", "url", url));
        assertEquals(ArticleEntry.INSTANCE.buildArticleUri("recette-1"), article);
        // The article is found by its URL as well as by its id.
        try (Cursor c = resolver.query(ArticleEntry.INSTANCE.buildArticleUrl(url), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tarte", c.getString(c.getColumnIndexOrThrow("title")));
            // Every column listed in the article table's create/update list is present in the
            // cursor.
            for (String[] column : ArticleEntry.INSTANCE.getCREATE_UPDATE_TABLE()) assertTrue(column[0], c.getColumnIndex(column[0]) >= 0);
            // is_read was not given at insert time and reads back as 0.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("is_read")));
        }
        // Update reports one changed row, and the article URI then reads is_read = 1.
        assertEquals(1, resolver.update(ArticleEntry.INSTANCE.getCONTENT_URI(), values("is_read", 1), "_id = ?", new String[]{"recette-1"}));
        try (Cursor c = resolver.query(article, new String[]{"is_read"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }

        // Two rows for category 74088 differ only in is_news, and a third is for category 3; the
        // section URI for 74088 returns a single row.
        resolver.insert(SectionEntry.INSTANCE.getCONTENT_URI(), values("category_id", 74088, "is_news", 0));
        resolver.insert(SectionEntry.INSTANCE.getCONTENT_URI(), values("category_id", 74088, "is_news", 1));
        resolver.insert(SectionEntry.INSTANCE.getCONTENT_URI(), values("category_id", 3, "is_news", 0));
        assertEquals(1, count(SectionEntry.INSTANCE.buildSectionCategory(74088)));

        // A saved category and one relation from article recette-1 to it are each found through
        // their own URI.
        resolver.insert(SavedCategoryEntry.INSTANCE.getCONTENT_URI(), values("_id", "desserts-du-dimanche"));
        resolver.insert(SavedCategoryRelationEntry.INSTANCE.getCONTENT_URI(), values("article_id", "recette-1", "saved_category_id", "desserts-du-dimanche"));
        assertEquals(1, count(SavedCategoryEntry.INSTANCE.buildSavedCategoryUri("desserts-du-dimanche")));
        assertEquals(1, count(SavedCategoryRelationEntry.INSTANCE.buildSavedCategory("desserts-du-dimanche")));

        // Delete reports one row, after which the article URI returns nothing.
        assertEquals(1, resolver.delete(ArticleEntry.INSTANCE.getCONTENT_URI(), "_id = ?", new String[]{"recette-1"}));
        assertEquals(0, count(article));
        // The path "recipes" matches no table URI, so the query throws
        // UnsupportedOperationException.
        Uri unknown = ArticleDatabaseContract.INSTANCE.getBASE_CONTENT_URI().buildUpon().appendPath("recipes").build();
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void aDatabaseLeftByANewerVersionIsRebuiltInsteadOfFailing() throws Exception {
        // The file is created before the app first opens the database, under the name the helper
        // uses.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(GraphQLDatabaseHelper.DATABASE);
        file.getParentFile().mkdirs();
        try (SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            newer.execSQL("CREATE TABLE article (_id TEXT PRIMARY KEY, title TEXT)");
            newer.execSQL("INSERT INTO article VALUES ('recette-2', 'Flan')");
            // Version 99 is above the helper's, so opening the file is a downgrade.
            newer.setVersion(99);
        }
        new Device();
        // The old article recette-2 is gone from the rebuilt article table.
        assertEquals(0, count(ArticleEntry.INSTANCE.getCONTENT_URI()));
        // the rebuilt database has the home category again
        assertEquals(1, count(CategoryEntry.INSTANCE.buildCategoryUri(74088)));
    }
}
