package fr.fentefen.lefigarov3.data.graphql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphQLAbstractDatabaseHelperTest {

    static class Helper extends GraphQLAbstractDatabaseHelper {
        Helper(String name) {
            super(RuntimeEnvironment.getApplication(), name);
        }

        @Override protected void postOnCreate(SQLiteDatabase db) { }
        @Override protected void preOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        @Override protected void postOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

    @Test
    public void createsTheContractTablesAndKeepsRowsByTextKey() {
        SQLiteDatabase db = new Helper("schema.db").getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ArticleEntry._ID, "recipe-1");
        values.put(ArticleEntry.COLUMN_TITLE, "Tarte");
        db.insertOrThrow(ArticleEntry.TABLE_NAME, null, values);
        try (Cursor c = db.query(ArticleEntry.TABLE_NAME, null, ArticleEntry._ID + " = ?", new String[]{"recipe-1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tarte", c.getString(c.getColumnIndexOrThrow(ArticleEntry.COLUMN_TITLE)));
            // every column of the contract is there, with its default
            for (String[] column : ArticleEntry.INSTANCE.getCREATE_UPDATE_TABLE()) {
                assertTrue(column[0], c.getColumnIndex(column[0]) >= 0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{SavedCategoryEntry.TABLE_NAME})) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void downgradeRebuildsTheTablesEmpty() {
        Helper helper = new Helper("downgrade.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ArticleEntry._ID, "recipe-2");
        db.insertOrThrow(ArticleEntry.TABLE_NAME, null, values);
        helper.onDowngrade(db, 99, db.getVersion());
        try (Cursor c = db.query(ArticleEntry.TABLE_NAME, null, null, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
