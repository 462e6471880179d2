/*
 * Writes read flags, favourite timestamps, collection membership, the offline search list and the
 * chosen category order through the content resolver, each static method running synchronously on
 * its caller's thread. Write errors are caught and passed to the application's handler when the
 * application context implements LeFenbelixApplicationInterface, so callers never see them.
 * setFavouriteArticle is the shared core: removeFavouriteArticles, removeSavedCategories and
 * setFavouriteArticleByUrl all end in it, and collection lookups go through ArticleDirectDatabase.
 * The search path builds list items and hands them, with the search category id and the writable
 * database, to SectionUtils.proceedWithDownloadedHpItems.
 */
package fr.fentefen.lefigarov3.data;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryRelationEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface;
import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.data.work.GraphQLArticleWorker;
import fr.fentefen.lefigarov3.data.work.SectionUtils;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes on the GraphQL content provider: read flags, favourites, collections, the offline search
 * and the Ma Une order. The static methods write at once on the calling thread. The service
 * itself handles the intents started by name, such as the favourite action of a push.
 */
public class ArticleDatabaseService extends IntentService {
    /**
     * Passed to super in the constructor, so it also names the IntentService worker thread.
     */
    private static final String TAG = ArticleDatabaseService.class.getSimpleName();

    /**
     * Action code in EXTRA_TEXT: make the article at "url" a favourite, downloading it first.
     */
    public static final int SET_FAVOURITE_BY_URL = 30;

    /**
     * The system creates services through a no-argument constructor; the name passed up only
     * labels the worker thread.
     */
    public ArticleDatabaseService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // Runs on the IntentService worker thread, one intent at a time; a missing EXTRA_TEXT
        // reads as 0.
        int typeInt = intent.getIntExtra(Intent.EXTRA_TEXT, 0);
        if (typeInt == SET_FAVOURITE_BY_URL) {
            // Nothing is written here: the work is only scheduled, so this returns at once; the
            // url extra is passed as is, and is null when absent.
            GraphQLArticleWorker.Companion.scheduleWork(intent.getStringExtra("url"), null, true);
        } else {
            // Any other code, including the default 0, throws on the worker thread instead of
            // being ignored.
            throw new UnsupportedOperationException("Database Service hasn't recognized: " + typeInt);
        }
    }

    /**
     * Errors reach the application only when its context implements
     * LeFenbelixApplicationInterface; otherwise they are dropped without a trace.
     */
    private static void handleException(Context context, Exception e) {
        if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
        }
    }

    /**
     * Restores the events saved by the last configuration download.
     */
    public static void loadEvents(Context context) {
        // A missing key gives the empty default, so the parsing below is skipped entirely.
        String eventsJson = context.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .getString("com.lefigaro.recipe.settings.events_data", "");
        if (!TextUtils.isEmpty(eventsJson)) {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, Event> type, so
                // Gson builds Event values instead of plain maps.
                Map<String, Event> events = CommonsLowerBase.sGson.fromJson(eventsJson,
                        new TypeToken<Map<String, Event>>() {
                        }.getType());
                // Gson gives null for a JSON null; only a parsed map replaces the contents, and
                // clear then putAll keeps the same shared map object. A parse error leaves the
                // previous events untouched.
                if (events != null) {
                    ArticleCommons.sEvents.clear();
                    ArticleCommons.sEvents.putAll(events);
                }
            } catch (Exception e) {
                handleException(context, e);
            }
        }
    }

    /**
     * Single update on the article table; a null context is ignored and a provider error is
     * reported, not thrown.
     */
    private static void updateArticle(Context context, ContentValues values, String selection, String[] selectionArgs) {
        if (context == null) {
            return;
        }
        try {
            context.getContentResolver().update(ArticleEntry.INSTANCE.getCONTENT_URI(), values, selection, selectionArgs);
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Sets only the fully-read flag; unlike makeReadArticle it leaves the access time and the
     * section rows as they are.
     */
    public static void makeFullyReadArticle(Context context, String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ArticleEntry.COLUMN_IS_FULLY_READ, true);
        updateArticle(context, values, "_id = ?", new String[]{articleId});
    }

    /**
     * Flags the article read, both in its own row and inside every stored list item showing it.
     */
    public static void makeReadArticle(Context context, String articleId) {
        if (context == null || TextUtils.isEmpty(articleId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ArticleEntry.COLUMN_IS_READ, true);
        // The access time is written in the same update as the read flag.
        values.put(ArticleEntry.COLUMN_LAST_ACCESS_TIMESTAMP, System.currentTimeMillis());
        updateArticle(context, values, "_id = ?", new String[]{articleId});

        ContentResolver resolver = context.getContentResolver();
        List<HPItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            // article_ids holds comma-joined ids, so the column is wrapped in commas and matched
            // against ",id,": for id 12, the pattern %,12,% finds "12,34" but not "112,34" or
            // "3,120".
            c = resolver.query(SectionEntry.INSTANCE.getCONTENT_URI(), null,
                    "(',' || article_ids || ',') LIKE ?", new String[]{"%," + articleId + ",%"}, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Rows that HPItem cannot rebuild come back null and are skipped.
                    HPItem item = HPItem.Companion.newInstance(c);
                    if (item != null) {
                        items.add(item);
                    }
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Updates run only after the cursor is closed, from the collected items; each item marks
        // the id read inside itself and writes its own row back by _id. An exception stops the
        // remaining rows.
        try {
            for (HPItem item : items) {
                item.setReadArticle(articleId);
                resolver.update(SectionEntry.INSTANCE.getCONTENT_URI(), item.getUpdatedContentValues(),
                        "_id = ?", new String[]{String.valueOf(item.getId())});
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Each id goes through the full removal path, so it also leaves every collection; a null list
     * is ignored and blank ids are skipped by setFavouriteArticle.
     */
    public static void removeFavouriteArticles(Context context, List<String> articleIds) {
        if (context == null || articleIds == null) {
            return;
        }
        for (String articleId : articleIds) {
            setFavouriteArticle(context, articleId, false, null, null);
        }
    }

    /**
     * Deletes the collections. Their recipes stop being favourites unless another collection
     * still holds them.
     */
    public static void removeSavedCategories(Context context, String[] savedCategoryIds) {
        if (context == null || savedCategoryIds == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String savedCategoryId : savedCategoryIds) {
            // Read before the delete so its article ids are still known afterwards.
            SavedCategory savedCategory = ArticleDirectDatabase.getSavedCategory(context, savedCategoryId);
            try {
                // Relation rows go first, so the membership check below no longer counts this
                // collection; the collection row follows.
                resolver.delete(SavedCategoryRelationEntry.INSTANCE.getCONTENT_URI(), "saved_category_id = ?", new String[]{savedCategoryId});
                resolver.delete(SavedCategoryEntry.INSTANCE.getCONTENT_URI(), "_id = ?", new String[]{savedCategoryId});
            } catch (Exception e) {
                handleException(context, e);
            }
            // An article shared with another collection stays favourite: after deleting A, one
            // held by A and B keeps its timestamp, while one only in A is unfavourited.
            if (savedCategory != null) {
                for (String articleId : savedCategory.getArticles()) {
                    if (!isInAnySavedCategory(context, articleId)) {
                        setFavouriteArticle(context, articleId, false, null, null);
                    }
                }
            }
        }
    }

    /**
     * Looks for relation rows of the article in any collection. A query error counts as not held,
     * which makes the caller unfavourite it.
     */
    private static boolean isInAnySavedCategory(Context context, String articleId) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SavedCategoryRelationEntry.INSTANCE.getCONTENT_URI(), new String[]{"_id"},
                    "article_id = ?", new String[]{articleId}, null);
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            handleException(context, e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Every search method reads the category id through this one place, so deletion, notification
     * and storage use the same id.
     */
    private static long getSearchCategory() {
        return ArticleCommons.SPECIAL_CUISINE_CHANGES ? GraphQLCategories.SEARCH_RECIPE : GraphQLCategories.SEARCH;
    }

    public static void removeSearchArticles(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Drops the whole search list, then notifies the search category's section uri so its
            // observers hear of the change.
            context.getContentResolver().delete(SectionEntry.INSTANCE.getCONTENT_URI(), "category_id = ?",
                    new String[]{String.valueOf(getSearchCategory())});
            context.getContentResolver().notifyChange(SectionEntry.INSTANCE.buildSectionCategory(getSearchCategory()), null);
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Offline search: stored articles whose title contains the sentence become the search list.
     */
    public static void searchArticles(Context context, String sentence) {
        if (context == null || TextUtils.isEmpty(sentence)) {
            return;
        }
        long categoryId = getSearchCategory();
        String selection = "title LIKE ?";
        // trim removes only surrounding whitespace; the pattern matches the sentence anywhere in
        // the title, e.g. "pie" becomes %pie%.
        String[] selectionArgs = new String[]{"%" + sentence.trim() + "%"};
        // For the recipe search category the type filter is added, and the arguments array is
        // rebuilt to hold both values in placeholder order.
        if (categoryId == GraphQLCategories.SEARCH_RECIPE) {
            selection += " AND type = ?";
            selectionArgs = new String[]{selectionArgs[0], ArticleType.RECIPE.toString()};
        }
        List<HPItem> items = new ArrayList<>();
        List<String> readIds = new ArrayList<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ArticleEntry.INSTANCE.getCONTENT_URI(),
                    new String[]{ArticleEntry._ID, ArticleEntry.COLUMN_ARTICLE_BASE, ArticleEntry.COLUMN_IS_READ},
                    selection, selectionArgs, "modified_timestamp DESC");
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Columns are read by projection index: 0 is the id, 1 the serialized
                    // ArticleBase, 2 the read flag.
                    String articleBaseJson = c.getString(1);
                    if (!TextUtils.isEmpty(articleBaseJson)) {
                        ArticleBase articleBase = CommonsLowerBase.sGson.fromJson(articleBaseJson, ArticleBase.class);
                        // UNDEFINED types are left out; polls get their own item type and every
                        // other type becomes a normal item.
                        if (articleBase != null && articleBase.getType() != ArticleType.UNDEFINED) {
                            HPItemType type = articleBase.getType() == ArticleType.POLL ? HPItemType.POLL : HPItemType.NORMAL;
                            items.add(new HPItem(type, articleBase, null, null, null, null, null, null));
                            // Read ids are collected only for articles that were actually added as
                            // items.
                            if (c.getInt(2) == 1) {
                                readIds.add(c.getString(0));
                            }
                        }
                    }
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The list handed over is never empty: no match gives a single NO_SEARCH_RESULT item.
        if (items.isEmpty()) {
            items.add(new HPItem(HPItemType.NO_SEARCH_RESULT, null, null, null, null, null, null, null));
        }
        // When the application does not implement GraphQLDatabaseInterface, the built items are
        // dropped and nothing is stored.
        if (context.getApplicationContext() instanceof GraphQLDatabaseInterface) {
            SectionUtils.INSTANCE.proceedWithDownloadedHpItems(context.getApplicationContext(),
                    ((GraphQLDatabaseInterface) context.getApplicationContext()).getGraphQLDatabase().getWritableDatabase(),
                    items, categoryId, readIds, 1);
        }
    }

    /**
     * Adds or removes a favourite. When added with a collection name, the collection is created
     * if needed, the article joins it and its image becomes the collection cover. When removed,
     * the article leaves every collection.
     */
    public static void setFavouriteArticle(Context context, String articleId, boolean isFavourite,
                                           String savedCategoryId, String image) {
        if (context == null || TextUtils.isEmpty(articleId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // isArticleFavourite reads this column and treats a value above 0 as favourite, so the
        // current time marks it and 0 clears it.
        values.put(ArticleEntry.COLUMN_FAVOURITE_TIMESTAMP, isFavourite ? System.currentTimeMillis() : 0L);
        updateArticle(context, values, "_id = ?", new String[]{articleId});

        ContentResolver resolver = context.getContentResolver();
        try {
            // Removal deletes every relation row of the article; adding without a collection id
            // only sets the timestamp.
            if (!isFavourite) {
                resolver.delete(SavedCategoryRelationEntry.INSTANCE.getCONTENT_URI(), "article_id = ?", new String[]{articleId});
            } else if (!TextUtils.isEmpty(savedCategoryId)) {
                SavedCategory savedCategory = ArticleDirectDatabase.getSavedCategory(context, savedCategoryId);
                // A new collection takes the image, or an empty string, as its cover; an existing
                // one has its cover replaced only when an image is given.
                if (savedCategory == null) {
                    resolver.insert(SavedCategoryEntry.INSTANCE.getCONTENT_URI(), new SavedCategory(savedCategoryId,
                            ArticleCommons.RECIPE_SAVED_CATEGORY, image != null ? image : "").getContentValues());
                } else if (!TextUtils.isEmpty(image)) {
                    ArticleDirectDatabase.changeSavedCategoryImage(context, savedCategoryId, image);
                }
                // The contains check avoids a second relation row for the same pair; a collection
                // just created has no articles, so the relation is always added then.
                if (savedCategory == null || !savedCategory.getArticles().contains(articleId)) {
                    ContentValues relation = new ContentValues();
                    relation.put(SavedCategoryRelationEntry.COLUMN_ARTICLE_ID, articleId);
                    relation.put(SavedCategoryRelationEntry.COLUMN_SAVED_CATEGORY_ID, savedCategoryId);
                    resolver.insert(SavedCategoryRelationEntry.INSTANCE.getCONTENT_URI(), relation);
                }
            }
        } catch (Exception e) {
            handleException(context, e);
        }
        // Observers of the single article uri are notified after the writes, whichever branch ran.
        resolver.notifyChange(ArticleEntry.INSTANCE.buildArticleUri(articleId), null);
    }

    /**
     * Favourite by url, for an article already stored. A recipe joins the collection named after
     * its category, as the article screen does.
     */
    public static void setFavouriteArticleByUrl(Context context, String url, boolean isFavourite) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Article article = null;
        Cursor c = null;
        try {
            // Only the first row with this url is used.
            c = context.getContentResolver().query(ArticleEntry.INSTANCE.getCONTENT_URI(), null, "url = ?", new String[]{url}, null);
            if (c != null && c.moveToFirst()) {
                article = Article.Companion.newInstance(c);
            }
        } catch (Exception e) {
            handleException(context, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Nothing is written for a url with no stored row, not even the timestamp.
        if (article == null) {
            return;
        }
        String savedCategoryId = null;
        String image = null;
        // A collection name and cover are given only for recipes with recipe data while
        // collections are enabled; otherwise both stay null and only the timestamp changes.
        if (ArticleCommons.SAVED_CATEGORIES_ENABLED && article.getType() == ArticleType.RECIPE && article.getRecipe() != null) {
            savedCategoryId = article.getRecipe().getCategory();
            if (article.getMainMedia() != null && article.getMainMedia().getImage() != null) {
                image = article.getMainMedia().getImage().getUrl();
            }
        }
        setFavouriteArticle(context, article.getId(), isFavourite, savedCategoryId, image);
    }

    /**
     * The given ids become the chosen Ma Une categories, in that order; all others are unchosen.
     */
    public static void setUserCategoryPosition(Context context, long[] categoryIds) {
        if (context == null || categoryIds == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // Clearing every chosen row first means a category absent from the array ends
            // unchosen; positions then follow array order, so {7, 3} gives 7 position 0 and 3
            // position 1.
            ContentValues unchosen = new ContentValues();
            unchosen.put(CategoryEntry.COLUMN_CHOSEN, false);
            resolver.update(CategoryEntry.INSTANCE.getCONTENT_URI(), unchosen, "chosen = ?", new String[]{"1"});
            for (int i = 0; i < categoryIds.length; i++) {
                ContentValues values = new ContentValues();
                values.put(CategoryEntry.COLUMN_CHOSEN, true);
                values.put(CategoryEntry.COLUMN_USER_POSITION, i);
                // An id with no category row updates nothing but still uses up its position
                // number.
                resolver.update(CategoryEntry.INSTANCE.getCONTENT_URI(), values, "_id = ?",
                        new String[]{String.valueOf(categoryIds[i])});
            }
        } catch (Exception e) {
            handleException(context, e);
        }
    }
}
