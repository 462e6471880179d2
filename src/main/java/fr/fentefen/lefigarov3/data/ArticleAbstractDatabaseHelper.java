package fr.fentefen.lefigarov3.data;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pre-GraphQL article database, still read once by FavouriteMigrationWorker to carry old
 * favourites over. A flavour without it returns null from ArticleDatabaseInterface.getDatabase().
 */
public abstract class ArticleAbstractDatabaseHelper extends SQLiteOpenHelper {

    protected ArticleAbstractDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Implemented by the Application to expose the legacy database.
     */
    public interface ArticleDatabaseInterface {
        ArticleAbstractDatabaseHelper getDatabase();
    }
}
