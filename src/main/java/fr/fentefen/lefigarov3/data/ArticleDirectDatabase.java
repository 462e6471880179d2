/*
 * Synchronous lookups on the article, category, section and collection tables of the content
 * provider, plus one cover update for collections. Most single-value reads go through
 * queryStrings, which projects one column and collects its non-null values; queryString takes the
 * first of them and queryLong parses it, falling back to 0. Category and collection lists are
 * rebuilt from full rows, and each collection then gets its article ids from a second query on its
 * own relation uri. ArticleDatabaseService relies on getSavedCategory and changeSavedCategoryImage
 * while it writes favourites.
 */
package fr.fentefen.lefigarov3.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SavedCategoryRelationEntry;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Synchronous reads (and the one small write the screens do inline) on the GraphQL content
 * provider. Every method swallows database errors into the application handler and then returns
 * its empty value.
 */
public class ArticleDirectDatabase {

    /**
     * Articles not opened for this long, and not favourite, may be removed by the cleaner.
     */
    private static final long UNUSED_ARTICLE_DELAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private ArticleDirectDatabase() {
    }

    /**
     * Errors reach the application only through LeFenbelixApplicationInterface; otherwise they are
     * dropped.
     */
    private static void handleException(Context context, Exception e) {
        if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) context.getApplicationContext()).handleException(e);
        }
    }

    /**
     * First column of every row, as strings.
     */
    private static List<String> queryStrings(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        // An empty list comes back on a null context or any error, so callers test isEmpty instead
        // of null.
        List<String> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Null cells are skipped, so the list can be shorter than the row count.
                    if (!c.isNull(0)) {
                        result.add(c.getString(0));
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
        return result;
    }

    private static String queryString(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        List<String> values = queryStrings(context, uri, column, selection, selectionArgs);
        // The first row wins when several match; none gives null.
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Absent and non-numeric values both read as 0, so 0 also means not found.
     */
    private static long queryLong(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        String value = queryString(context, uri, column, selection, selectionArgs);
        try {
            return value != null ? Long.parseLong(value) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static void changeSavedCategoryImage(Context context, String savedCategoryId, String image) {
        if (context == null || TextUtils.isEmpty(savedCategoryId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // A null image is stored as an empty string.
        values.put(SavedCategoryEntry.COLUMN_IMAGE, image != null ? image : "");
        try {
            context.getContentResolver().update(SavedCategoryEntry.INSTANCE.getCONTENT_URI(), values,
                    "_id = ?", new String[]{savedCategoryId});
        } catch (Exception e) {
            handleException(context, e);
        }
    }

    /**
     * Ids of every article a stored section row points to.
     */
    public static Collection<String> getAllArticlesInSections(Context context) {
        Collection<String> ids = new HashSet<>();
        // Each row's ids are comma-joined; splitting, the blank check and the set drop empties and
        // duplicates, so rows "1,2" and "2,,3" give {1, 2, 3}.
        for (String joined : queryStrings(context, SectionEntry.INSTANCE.getCONTENT_URI(),
                SectionEntry.COLUMN_ARTICLE_IDS, null, null)) {
            for (String id : TextUtils.split(joined, ",")) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Non-favourite articles not opened for a day; the caller keeps those still in a section.
     */
    public static Collection<String> getArticlesPossiblyToRemove(Context context) {
        // Non-favourite rows (timestamp 0) last opened before now minus one day; with now at
        // 100,000,000 ms the cutoff is 13,600,000.
        return new HashSet<>(queryStrings(context, ArticleEntry.INSTANCE.getCONTENT_URI(), ArticleEntry._ID,
                "favourite_timestamp = ? AND last_access_timestamp < ?",
                new String[]{"0", String.valueOf(System.currentTimeMillis() - UNUSED_ARTICLE_DELAY)}));
    }

    private static List<Category> getCategories(Context context, String selection, String[] selectionArgs, String sortOrder) {
        List<Category> categories = new ArrayList<>();
        if (context == null) {
            return categories;
        }
        Cursor c = null;
        try {
            // A null projection loads full rows, so Category.newInstance can read any column it
            // needs.
            c = context.getContentResolver().query(CategoryEntry.INSTANCE.getCONTENT_URI(), null, selection, selectionArgs, sortOrder);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    categories.add(Category.newInstance(c));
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
        return categories;
    }

    public static Category getCategoryByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<Category> categories = getCategories(context, "url = ?", new String[]{url}, null);
        // Only the first match is kept when several categories share the url.
        return categories.isEmpty() ? null : categories.get(0);
    }

    public static String getCategoryName(Context context, long categoryId) {
        return queryString(context, CategoryEntry.INSTANCE.getCONTENT_URI(), CategoryEntry.COLUMN_NAME,
                "_id = ?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Time of the newest stored section row of the category, 0 when it has none.
     */
    public static long getCategoryUpdated(Context context, long categoryId) {
        // The aggregate stands as the projection, giving one row with the newest time; a category
        // without rows yields a null cell, which queryStrings skips, so the result is 0.
        return queryLong(context, SectionEntry.INSTANCE.getCONTENT_URI(), "MAX(update_timestamp)",
                "category_id = ?", new String[]{String.valueOf(categoryId)});
    }

    public static String getCategoryUrl(Context context, long categoryId) {
        return queryString(context, CategoryEntry.INSTANCE.getCONTENT_URI(), CategoryEntry.COLUMN_URL,
                "_id = ?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * The categories shown in the menu, in server order.
     */
    public static List<Category> getMenuGraphQLCategories(Context context) {
        // Ordered by the position column, ascending since no direction is given.
        return getCategories(context, "is_visible = ?", new String[]{"1"}, CategoryEntry.COLUMN_POSITION);
    }

    public static long getModifiedTimestamp(Context context, String articleUrl) {
        if (TextUtils.isEmpty(articleUrl)) {
            return 0L;
        }
        // Gives 0 when the url is blank, not stored or its value cannot be parsed.
        return queryLong(context, ArticleEntry.INSTANCE.getCONTENT_URI(), ArticleEntry.COLUMN_MODIFIED_TIMESTAMP,
                "url = ?", new String[]{articleUrl});
    }

    public static int getNumberOFavouriteArticles(Context context) {
        // Counts by loading every matching id; 0 is the not-favourite value written by
        // setFavouriteArticle.
        return queryStrings(context, ArticleEntry.INSTANCE.getCONTENT_URI(), ArticleEntry._ID,
                "favourite_timestamp > ?", new String[]{"0"}).size();
    }

    /**
     * One article per id, in the same order. An id not stored yet gives an article holding only
     * that id, which the pager then downloads.
     */
    public static Article[] getPartArticlesForCategory(Context context, String[] articleIds) {
        Article[] articles = new Article[articleIds.length];
        for (int i = 0; i < articleIds.length; i++) {
            Article article = null;
            Cursor c = null;
            try {
                c = context.getContentResolver().query(ArticleEntry.INSTANCE.buildArticleUri(articleIds[i]), null, null, null, null);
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
            if (article == null) {
                article = new Article();
                article.setId(articleIds[i]);
            }
            articles[i] = article;
        }
        return articles;
    }

    private static List<SavedCategory> querySavedCategories(Context context, String selection, String[] selectionArgs) {
        List<SavedCategory> savedCategories = new ArrayList<>();
        if (context == null) {
            return savedCategories;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SavedCategoryEntry.INSTANCE.getCONTENT_URI(), null, selection, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Rows that cannot be rebuilt come back null and are skipped.
                    SavedCategory savedCategory = SavedCategory.Companion.newInstance(c);
                    if (savedCategory != null) {
                        savedCategories.add(savedCategory);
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
        // Article ids come from a second query per collection, made after the first cursor is
        // closed; n collections cost n + 1 queries.
        for (SavedCategory savedCategory : savedCategories) {
            savedCategory.setArticles(queryStrings(context,
                    SavedCategoryRelationEntry.INSTANCE.buildSavedCategory(savedCategory.getId()),
                    SavedCategoryRelationEntry.COLUMN_ARTICLE_ID, null, null));
        }
        return savedCategories;
    }

    /**
     * Every collection with the ids of its articles; the list may be modified by the caller.
     */
    public static List<SavedCategory> getSavedCategories(Context context) {
        return querySavedCategories(context, null, null);
    }

    public static SavedCategory getSavedCategory(Context context, String savedCategoryId) {
        if (TextUtils.isEmpty(savedCategoryId)) {
            return null;
        }
        // A blank id returns null without querying; otherwise the first row for that _id is used.
        List<SavedCategory> savedCategories = querySavedCategories(context, "_id = ?", new String[]{savedCategoryId});
        return savedCategories.isEmpty() ? null : savedCategories.get(0);
    }

    public static boolean isArticleFavourite(Context context, String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return false;
        }
        // A positive timestamp means favourite; a missing row reads as 0, so the answer is false.
        return queryLong(context, ArticleEntry.INSTANCE.getCONTENT_URI(), ArticleEntry.COLUMN_FAVOURITE_TIMESTAMP,
                "_id = ?", new String[]{articleId}) > 0;
    }

    /**
     * True once a configuration download stored its categories; those have ids below the
     * hard-coded 74088 range.
     */
    public static boolean isCategoriesDownloaded(Context context) {
        // Any row below the threshold is enough; an error also gives false, since the list is then
        // empty.
        return !queryStrings(context, CategoryEntry.INSTANCE.getCONTENT_URI(), CategoryEntry._ID,
                "_id < ?", new String[]{"74088"}).isEmpty();
    }

    public static boolean isCategoryHasAnyHpItems(Context context, long categoryId) {
        // Existence check by listing ids; a single section row for the category is enough.
        return !queryStrings(context, SectionEntry.INSTANCE.getCONTENT_URI(), SectionEntry._ID,
                "category_id = ?", new String[]{String.valueOf(categoryId)}).isEmpty();
    }

    /**
     * True when the user picked at least one category for Ma Une.
     */
    public static boolean isThereAnyMauUneCategory(Context context) {
        // Same chosen = 1 test that setUserCategoryPosition uses when clearing choices, so both
        // agree on which categories are chosen.
        return !queryStrings(context, CategoryEntry.INSTANCE.getCONTENT_URI(), CategoryEntry._ID,
                "chosen = ?", new String[]{"1"}).isEmpty();
    }
}
