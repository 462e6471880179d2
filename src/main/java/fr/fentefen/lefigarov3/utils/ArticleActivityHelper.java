package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

/**
 * Starts the article screen, either on a list of articles of a category or on a single article
 * given by its url.
 */
public class ArticleActivityHelper {

    /**
     * articles holds the ids to page through, in order; null lets the activity use the article
     * alone.
     */
    public static void openArticlesActivity(Context context, Long categoryId, String articleId, Integer articleFrom, String[] articles, String slideTag) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("category_id", (long) categoryId);
        intent.putExtra("article_id", articleId);
        intent.putExtra("articles_from", (int) articleFrom);
        intent.putExtra("articles_ids", articles);
        intent.putExtra("slide_tag", slideTag);
        context.startActivity(intent);
    }

    public static void openSingleArticleUrlActivity(Context context, Long categoryId, String url, Integer articleFrom) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("category_id", (long) categoryId);
        intent.putExtra("article_url", url);
        intent.putExtra("articles_from", (int) articleFrom);
        context.startActivity(intent);
    }
}
