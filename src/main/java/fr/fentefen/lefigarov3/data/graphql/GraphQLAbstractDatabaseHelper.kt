/*
 * Builds and migrates an SQLite schema of five tables: article, category, section, saved_category
 * and saved_category_relation. Each table gets a fixed _id key plus the columns listed as name and
 * type pairs in its contract entry's CREATE_UPDATE_TABLE. onCreate drops and rebuilds every table,
 * then calls the subclass hook postOnCreate. onUpgrade runs preOnUpgrade, rebuilds the
 * saved-category tables for versions before 9, tries to add every listed column to every table,
 * and then runs postOnUpgrade. onDowngrade rebuilds everything through onCreate.
 */
package fr.fentefen.lefigarov3.data.graphql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryRelationEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry

/**
 * Manages a local database for article data.
 */
abstract class GraphQLAbstractDatabaseHelper(context: Context,
                                             name: String) :
        SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

    /**
     * Builds the CREATE statement from the contract pairs, where [i][0] is the column name and
     * [i][1] is its type. For example, pairs [["title","TEXT"],["date","INTEGER"]] give "CREATE
     * TABLE article (_id TEXT PRIMARY KEY, title TEXT, date INTEGER );".
     */
    private fun createArticles(sqLiteDatabase: SQLiteDatabase?) {
        try {
            // The drop comes first so this method also works on a database that already has the
            // table, as in onDowngrade and onUpgrade. Any rows in the table are lost.
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS article")
            val sql = StringBuilder("CREATE TABLE article (_id TEXT PRIMARY KEY")
            for (i in ArticleEntry.CREATE_UPDATE_TABLE.indices) {
                sql.append(", ")
                        .append(ArticleEntry.CREATE_UPDATE_TABLE[i][0])
                        .append(" ")
                        .append(ArticleEntry.CREATE_UPDATE_TABLE[i][1])
            }
            sql.append(" );")
            sqLiteDatabase?.execSQL(sql.toString())
        } catch (e: Exception) {
            // The error is only printed and swallowed, so onCreate goes on to the next table even
            // if this one was not created.
            e.printStackTrace()
        }
    }

    private fun createCategories(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS category")
            // Unlike article and saved_category, this table uses an integer key.
            val sql = StringBuilder("CREATE TABLE category (_id INTEGER PRIMARY KEY")
            for (i in CategoryEntry.CREATE_UPDATE_TABLE.indices) {
                sql.append(", ")
                        .append(CategoryEntry.CREATE_UPDATE_TABLE[i][0])
                        .append(" ")
                        .append(CategoryEntry.CREATE_UPDATE_TABLE[i][1])
            }
            sql.append(" );")
            sqLiteDatabase?.execSQL(sql.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createSavedCategory(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS saved_category")
            // The text key matches article's, not category's.
            val sql = StringBuilder("CREATE TABLE saved_category (_id TEXT PRIMARY KEY")
            for (i in SavedCategoryEntry.CREATE_UPDATE_TABLE.indices) {
                sql.append(", ")
                        .append(SavedCategoryEntry.CREATE_UPDATE_TABLE[i][0])
                        .append(" ")
                        .append(SavedCategoryEntry.CREATE_UPDATE_TABLE[i][1])
            }
            sql.append(" );")
            sqLiteDatabase?.execSQL(sql.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createSavedCategoryRelation(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS saved_category_relation")
            // With AUTOINCREMENT, SQLite does not reuse the id of a deleted row.
            val sql = StringBuilder("CREATE TABLE saved_category_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT")
            for (i in SavedCategoryRelationEntry.CREATE_UPDATE_TABLE.indices) {
                sql.append(", ")
                        .append(SavedCategoryRelationEntry.CREATE_UPDATE_TABLE[i][0])
                        .append(" ")
                        .append(SavedCategoryRelationEntry.CREATE_UPDATE_TABLE[i][1])
            }
            sql.append(" );")
            sqLiteDatabase?.execSQL(sql.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createSections(sqLiteDatabase: SQLiteDatabase?) {
        try {
            sqLiteDatabase?.execSQL("DROP TABLE IF EXISTS section")
            // Like saved_category_relation, this table's key is assigned by SQLite and is never
            // reused.
            val sql = StringBuilder("CREATE TABLE section (_id INTEGER PRIMARY KEY AUTOINCREMENT")
            for (i in SectionEntry.CREATE_UPDATE_TABLE.indices) {
                sql.append(", ")
                        .append(SectionEntry.CREATE_UPDATE_TABLE[i][0])
                        .append(" ")
                        .append(SectionEntry.CREATE_UPDATE_TABLE[i][1])
            }
            sql.append(" );")
            sqLiteDatabase?.execSQL(sql.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds any contract column that a table lacks. Adding a column that already exists raises an
     * SQLite error, which is caught and ignored, so only new columns end up appended. Each ALTER
     * has its own try, so one failure does not skip the rest. Columns whose type changed, or that
     * were dropped from the contract, are left as they are.
     */
    private fun upgradeTables(sqLiteDatabase: SQLiteDatabase?) {
        for (i in ArticleEntry.CREATE_UPDATE_TABLE.indices) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE article ADD COLUMN " +
                        ArticleEntry.CREATE_UPDATE_TABLE[i][0] + " " +
                        ArticleEntry.CREATE_UPDATE_TABLE[i][1] + ";")
            } catch (e: Exception) {
            }

        }
        for (i in CategoryEntry.CREATE_UPDATE_TABLE.indices) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE category ADD COLUMN " +
                        CategoryEntry.CREATE_UPDATE_TABLE[i][0] + " " +
                        CategoryEntry.CREATE_UPDATE_TABLE[i][1] + ";")
            } catch (e: Exception) {
            }

        }
        for (i in SectionEntry.CREATE_UPDATE_TABLE.indices) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE section ADD COLUMN " +
                        SectionEntry.CREATE_UPDATE_TABLE[i][0] + " " +
                        SectionEntry.CREATE_UPDATE_TABLE[i][1] + ";")
            } catch (e: Exception) {
            }

        }
        for (i in SavedCategoryEntry.CREATE_UPDATE_TABLE.indices) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE saved_category ADD COLUMN " +
                        SavedCategoryEntry.CREATE_UPDATE_TABLE[i][0] + " " +
                        SavedCategoryEntry.CREATE_UPDATE_TABLE[i][1] + ";")
            } catch (e: Exception) {
            }

        }
        for (i in SavedCategoryRelationEntry.CREATE_UPDATE_TABLE.indices) {
            try {
                sqLiteDatabase?.execSQL("ALTER TABLE saved_category_relation ADD COLUMN " +
                        SavedCategoryRelationEntry.CREATE_UPDATE_TABLE[i][0] + " " +
                        SavedCategoryRelationEntry.CREATE_UPDATE_TABLE[i][1] + ";")
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The tables are created before postOnCreate, so the subclass hook can rely on all five of
     * them.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        createCategories(sqLiteDatabase)
        createArticles(sqLiteDatabase)
        createSections(sqLiteDatabase)
        createSavedCategory(sqLiteDatabase)
        createSavedCategoryRelation(sqLiteDatabase)
        postOnCreate(sqLiteDatabase)
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?,
                           oldVersion: Int,
                           newVersion: Int) {
        preOnUpgrade(sqLiteDatabase, oldVersion, newVersion)
        // For databases older than version 9, both saved-category tables are dropped and rebuilt
        // in full. For example, going from 8 to 10 rebuilds them, and the ALTERs that
        // upgradeTables then runs on these two tables all fail and are ignored.
        if (oldVersion < 9) {
            createSavedCategory(sqLiteDatabase)
            createSavedCategoryRelation(sqLiteDatabase)
        }
        // This runs on every upgrade, whatever the old version, so adding a pair to a
        // CREATE_UPDATE_TABLE together with a version bump is enough to add a column.
        upgradeTables(sqLiteDatabase)
        postOnUpgrade(sqLiteDatabase, oldVersion, newVersion)
    }

    /**
     * SQLiteOpenHelper throws on a downgrade by default. Here every table is dropped and rebuilt
     * instead, so all stored rows are lost and postOnCreate runs again.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * Called at the end of onCreate, and so also after every downgrade.
     */
    protected abstract fun postOnCreate(sqLiteDatabase: SQLiteDatabase?)
    /**
     * Called before any upgrade step, so the tables still have their old layout at this point.
     */
    protected abstract fun preOnUpgrade(sqLiteDatabase: SQLiteDatabase?,
                                        oldVersion: Int,
                                        newVersion: Int)

    /**
     * Called after the saved-category rebuild and the column additions.
     */
    protected abstract fun postOnUpgrade(sqLiteDatabase: SQLiteDatabase?,
                                         oldVersion: Int,
                                         newVersion: Int)

    /**
     * DATABASE_VERSION is passed to SQLiteOpenHelper, so raising it makes onUpgrade run on
     * existing databases the next time they are opened.
     */
    companion object {
        // If you change the database schema, you must increment the database version.
        const val DATABASE_VERSION = 10
        var sInstance: GraphQLAbstractDatabaseHelper? = null
    }
}
