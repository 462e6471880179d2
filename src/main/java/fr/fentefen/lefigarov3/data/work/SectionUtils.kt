/*
 * Turns parsed GraphQL responses into rows in the local article and section tables, and tells
 * observers when those rows change. Most public entry points pull articles and home-page items out
 * of their response and pass them to proceedWithArticleAndHpItems. That method first writes the
 * articles, keeping each one's local read and favourite state, and then writes the section items
 * with positions, using the ids of articles already read. Search and tag pages first pass through
 * a step that manages a trailing loading marker and an empty-result placeholder. Writes run in
 * SQLite transactions, while reads and change notifications go through the content resolver, so
 * the application context must implement both GraphQLDatabaseInterface and
 * LeFenbelixApplicationInterface.
 */
package fr.fentefen.lefigarov3.data.work

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.webkit.URLUtil
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fr.fentefen.articlebase.R
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.ArticleEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.SectionEntry
import fr.fentefen.lefigarov3.data.ArticleDatabaseService
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.HPItem
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType
import fr.fentefen.lefigarov3.data.model.graphql.OtherHpItemObject
import fr.fentefen.lefigarov3.data.model.graphql.helper.FlashesResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MaUneResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.MostPopularResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.SearchResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.SingleArticleResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.TagResourceResponse
import fr.fentefen.lefigarov3.data.model.graphql.helper.TopicResourceResponse
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import java.io.File
import java.util.Calendar
import java.util.Date

import org.apache.commons.lang3.time.FastDateFormat

object SectionUtils {

    /**
     * Entry point for a section's main response; the positions of its items start at the default
     * offset of 1, so stale rows for the category are pruned.
     */
    fun proceedWithResponse(applicationContext: Context, mainResponse: MainResponse?,
                            categoryId: Long) {
        val articles = mainResponse?.articles
        val hpItems = mainResponse?.getHPItems()
        val adId = mainResponse?.data?.section?.adId
        // Ad ids are kept per category in a shared map and persisted right away, so a response
        // without an ad id leaves the previous mapping in place.
        if (!adId.isNullOrEmpty()) {
            CommonsBase.sAdsCategories.put(categoryId, adId)
            UtilsBase.saveAdsInfo(applicationContext)
        }

        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId)
    }

    /**
     * Marks an article as failed to download so observers of its id or url URI can react; nothing
     * happens when both the id and the url are null or empty.
     */
    private fun informAboutIssuesDuringDownloadingArticle(applicationContext: Context,
                                                          articleId: String?, url: String?) {
        if (!articleId.isNullOrEmpty() || !url.isNullOrEmpty()) {
            val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
            var cursor: Cursor? = null
            try {
                // The id takes precedence over the url, and both are escaped with sqlEscapeString
                // because the clause is built as a literal string rather than with bound
                // arguments.
                val whereClause = if (!articleId.isNullOrEmpty()) "_id = ${DatabaseUtils.sqlEscapeString(articleId)}" else "url = ${DatabaseUtils.sqlEscapeString(url)}"
                val resolver = applicationContext.contentResolver
                cursor = resolver.query(ArticleEntry.CONTENT_URI, null,
                        whereClause, null, null)
                val shouldInsert: Boolean
                var article: Article? = null
                // An existing row is kept and only flagged, so its stored fields survive the
                // update.
                if (cursor != null && !cursor.isClosed && cursor.moveToFirst()) {
                    shouldInsert = false
                    article = Article.newInstance(cursor)
                    article?.hadIssuesDuringDownloading = true
                } else {
                    shouldInsert = true
                    // Without a local row a stub is created; when no id was given, the id is the
                    // SHA1 of the url, so the same url always maps to the same stub.
                    article = Article(
                            id = if (articleId.isNullOrEmpty()) UtilsBase.SHA1(url) else articleId,
                            url = url ?: "")
                    article.hadIssuesDuringDownloading = true
                }
                // New stubs are stamped with the current time, while updated rows keep their own
                // lastTimeAccessedTimestamp, so flagging a failure does not count as an access.
                if (shouldInsert) {
                    database.insert("article",
                            null, article?.getContentValues(System.currentTimeMillis()))
                } else {
                    database.update("article",
                            article?.getContentValues(article.lastTimeAccessedTimestamp), whereClause, null)
                }
                // Both URIs are notified when both keys are present, because screens may observe
                // an article by id or by url.
                if (!articleId.isNullOrEmpty()) {
                    resolver.notifyChange(ArticleEntry.buildArticleUri(articleId), null)
                }
                if (!url.isNullOrEmpty()) {
                    resolver.notifyChange(ArticleEntry.buildArticleUrl(url), null)
                }
            } catch (e: Exception) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            } finally {
                cursor?.close()
            }
        }
    }

    /**
     * Shared step for paged search and tag results before the normal write; offset is the
     * zero-based page start, and it is shifted by one when passed on.
     */
    private fun innerProceedWithSearchAndTagResponse(applicationContext: Context, hpItems: ArrayList<HPItem>?,
                                                     articles: List<Article>?, categoryId: Long, offset: Int) {
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        var shouldProceed = false
        // Removes the trailing SEARCH_LOADING marker written by the previous page of this
        // category, so only the last page ever carries it.
        database.delete("section", "category_id = ? AND json_type = ?",
                arrayOf(categoryId.toString(), HPItemType.SEARCH_LOADING.name))
        if (hpItems == null || hpItems.isEmpty()) {
            // An empty later page stores nothing and only notifies observers, which then see the
            // list without its loading marker, meaning the end was reached.
            if (offset != 0) {
                applicationContext.contentResolver.notifyChange(SectionEntry.buildSectionCategory(categoryId), null)
            } else {
                // An empty, non-null first page is replaced by a single NO_SEARCH_RESULT item so
                // the screen can show an empty state.
                hpItems?.clear()
                hpItems?.add(HPItem(HPItemType.NO_SEARCH_RESULT, null, null, null, null, null, null, null))
                shouldProceed = true
            }
        } else {
            // A non-empty page gets a SEARCH_LOADING item appended, which acts as the trigger for
            // loading the next page and is removed on the next call.
            hpItems.add(HPItem(HPItemType.SEARCH_LOADING, null, null, null, null, null, null, null))
            shouldProceed = true
        }
        if (shouldProceed) {
            // Example: offset 0 becomes start position 1, which also lets
            // proceedWithDownloadedHpItems prune older rows of the category; offset 20 becomes 21,
            // which appends after the earlier rows.
            proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId, offset + 1)
        }
    }

    /**
     * Common path for list responses: articles are written first, because the section items need
     * the ids of articles already read.
     */
    private fun proceedWithArticleAndHpItems(applicationContext: Context, hpItems: List<HPItem>?, articles: List<Article>?,
                                             categoryId: Long, offset: Int = 1) {
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        val readArticles = proceedWithDownloadedArticles(applicationContext, database, articles)
        // When a forced first type is configured, a leading single-article item is switched to
        // that type before it is stored.
        if (ArticleCommons.FORCED_FIRST_HP_ITEM_TYPE != null && hpItems != null &&
                hpItems.isNotEmpty() && hpItems[0].type.isSingleArticleType) {
            hpItems[0].type = ArticleCommons.FORCED_FIRST_HP_ITEM_TYPE
        }
        // An empty or null list may raise the error broadcast; the write below still runs, and
        // with offset 1 an empty non-null list prunes the category's older non-news rows.
        if (hpItems == null || hpItems.isEmpty()) {
            SectionUtils.possiblyInformFragmentAboutFailure(applicationContext, categoryId)
        }
        proceedWithDownloadedHpItems(applicationContext, database, hpItems, categoryId, readArticles, offset)
    }

    /**
     * Replaces the given articles in the article table and returns the ids of those the user had
     * already read; favouriteTimestamp, when positive, overrides the stored favourite time for
     * every article.
     */
    private fun proceedWithDownloadedArticles(applicationContext: Context, database: SQLiteDatabase, articles: List<Article>?,
                                              favouriteTimestamp: Long = 0L): List<String> {
        val downloadedReadArticles = ArrayList<String>()
        if (articles != null) {
            val currentTime = System.currentTimeMillis()
            var cursor: Cursor? = null
            // The first pass copies local-only fields (read, fully read, favourite time) from each
            // existing row into the downloaded object, so the delete and insert below do not reset
            // them.
            for (article in articles) {
                try {
                    cursor = applicationContext.contentResolver
                            .query(ArticleEntry.buildArticleUri(article.id),
                                    arrayOf("is_read", "favourite_timestamp", "is_fully_read"),
                                    null, null, null)
                    if (cursor != null && !cursor.isClosed && cursor.moveToFirst()) {
                        val articleFields = UtilsLowerBase.getHashtable(cursor)
                        article.isRead = UtilsLowerBase.getBooleanFromString(articleFields["is_read"])
                        // A missing favourite_timestamp column value becomes 0, the same as not
                        // favourited.
                        article.favouriteTimestamp = articleFields["favourite_timestamp"]?.toLong() ?: 0L
                        article.isFullyRead = UtilsLowerBase.getBooleanFromString(articleFields["is_fully_read"])
                        if (article.isRead) {
                            downloadedReadArticles.add(article.id)
                        }
                    }
                } catch (e: Exception) {
                    (applicationContext as LeFenbelixApplicationInterface).handleException(e)
                } finally {
                    // Each article's cursor is closed in its own finally, so a failing lookup does
                    // not leak and the loop goes on with the next article.
                    cursor?.close()
                }
                if (favouriteTimestamp > 0L) {
                    article.favouriteTimestamp = favouriteTimestamp
                }
            }
            try {
                // All deletes and inserts commit together; if any throws, the exception is
                // reported and the transaction ends without being marked successful, so it is
                // rolled back.
                database.beginTransaction()
                for (article in articles) {
                    database.delete("article", "_id = ?", arrayOf(article.id))
                    // A single article, as fetched by proceedWithArticleResponse, also drops any
                    // row with the same url under another id, so the url maps to one row.
                    if (articles.size == 1)
                        database.delete("article", "url = ?", arrayOf(article.url))
                    database.insert("article", "_id", article.getContentValues(currentTime))
                }
                // A favourited recipe is also marked as saved by its url when saved categories are
                // enabled.
                if (favouriteTimestamp > 0L && articles.isNotEmpty()) {
                    if (articles[0].type == ArticleType.RECIPE && ArticleCommons.SAVED_CATEGORIES_ENABLED)
                        ArticleDatabaseService.setFavouriteArticleByUrl(applicationContext, articles[0].url, true)
                }
                // Only single-article writes notify per-article URIs; list writes rely on the
                // section notification sent later.
                if (articles.size == 1) {
                    applicationContext.contentResolver
                            .notifyChange(ArticleEntry.buildArticleUri(articles[0].id), null)
                    applicationContext.contentResolver
                            .notifyChange(ArticleEntry.buildArticleUrl(articles[0].url), null)
                }
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            } finally {
                database.endTransaction()
            }
        }
        return downloadedReadArticles
    }

    /**
     * Sends the hp_download_error local broadcast with the category id only when the category has
     * no stored items, so a failed refresh of a populated section stays silent; observers of the
     * section are always notified.
     */
    fun possiblyInformFragmentAboutFailure(applicationContext: Context, categoryId: Long) {
        var foundAnyItems = ArticleDirectDatabase.isCategoryHasAnyHpItems(applicationContext, categoryId)
        if (!foundAnyItems) {
            val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            val intent = Intent()
            intent.action = "hp_download_error"
            intent.putExtra("category_id", categoryId)
            broadcastManager.sendBroadcast(intent)
        }
        applicationContext.contentResolver.notifyChange(SectionEntry.buildSectionCategory(categoryId), null)
    }

    /**
     * Stores one fetched article, or flags the article as failed when the response carries none.
     */
    fun proceedWithArticleResponse(applicationContext: Context, singleArticleResponse: SingleArticleResponse?,
                                   articleId: String?, url: String?, favouriteTimestamp: Long = 0L) {
        if (singleArticleResponse?.data?.resource?.article != null) {
            val article = singleArticleResponse.data!!.resource!!.article!!
            // A non-empty requested url overrides the url in the response, so the row can be found
            // under the url that was asked for.
            if (!url.isNullOrEmpty()) {
                article.url = url
            }
            // The list image is taken from the main media, so list views show the same image as
            // the article header.
            article.listImage = article.mainMedia?.image
            val articles = arrayListOf(article)
            val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
            proceedWithDownloadedArticles(applicationContext, database, articles, favouriteTimestamp)
        } else {
            informAboutIssuesDuringDownloadingArticle(applicationContext, articleId, url)
        }
    }

    /**
     * Inserts section rows for a category in one transaction; positions are consecutive from
     * startOffset and count only items of allowed types.
     */
    fun proceedWithDownloadedHpItems(applicationContext: Context, db: SQLiteDatabase, items: List<HPItem>?,
                                     categoryId: Long, readArticleIds: List<String>, startOffset: Int = 1) {
        if (items != null) {
            val currentTime = System.currentTimeMillis()
            try {
                db.beginTransaction()
                // only stored items take a position
                var position = startOffset
                // Example: with startOffset 1 and items A, B (disallowed type) and C, A is stored
                // at position 1 and C at position 2.
                items.forEach { hpItem ->
                    if (!CommonsBase.DISALLOWED_HP_ITEM_TYPES.contains(hpItem.type)) {
                        db.insert("section", null,
                                hpItem.getContentValues(position, currentTime, categoryId, readArticleIds))
                        position++
                    }
                }
                // Only a first page (startOffset 1) prunes older rows: non-news rows of the
                // category whose update_timestamp is earlier than this pass's time; later pages
                // append without removing earlier pages.
                if (startOffset == 1) {
                    db.delete("section", "update_timestamp < ? AND category_id = ? AND is_news = ?",
                            arrayOf(currentTime.toString(), categoryId.toString(), "0"))
                }
                db.setTransactionSuccessful()
                // Observers are notified only on the success path, after the transaction is marked
                // successful.
                applicationContext.contentResolver
                        .notifyChange(SectionEntry.buildSectionCategory(categoryId), null)
            } catch (e: Exception) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Flash pages pass their own startOffset, so only a call with 1 replaces the category's
     * earlier rows.
     */
    fun proceedWithFlashResponse(applicationContext: Context, flashResponse: FlashesResponse?,
                                 categoryId: Long, startOffset: Int) {
        val articles = flashResponse?.articles
        val hpItems = flashResponse?.getHPItems()
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId, startOffset)
    }

    /**
     * The same article set is written once for each call, and its items go to two categories, one
     * for the list view and one for the grid view, both filtered by the chosen ids.
     */
    fun proceedWithMaUneResponse(applicationContext: Context, maUneResponse: MaUneResponse?,
                                 chosenIds: List<String>) {
        val articles = maUneResponse?.getArticles(chosenIds)
        val listHPItems = maUneResponse?.getListItems(chosenIds)
        val gridHPItems = maUneResponse?.getGridItems(chosenIds)

        SectionUtils.proceedWithArticleAndHpItems(applicationContext, listHPItems, articles, GraphQLCategories.MA_UNE_LIST)
        SectionUtils.proceedWithArticleAndHpItems(applicationContext, gridHPItems, articles, GraphQLCategories.MA_UNE_GRID)
    }

    /**
     * Stores the most-popular list under the daily-news category, then builds a notification
     * showing the first article that has an image, and a few titles from it onward.
     */
    fun proceedWithMostPopularResponse(applicationContext: Context, mostPopularResourceResponse: MostPopularResourceResponse?) {
        val articles = mostPopularResourceResponse?.data?.articles
        val hpItems = mostPopularResourceResponse?.data?.getHPItems()

        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, GraphQLCategories.DAILY_NEWS)

        val numberOfTitles = ArticleCommons.GCM_DAILY_TITLES.size
        val titles = arrayOfNulls<String>(numberOfTitles)
        val targetSize = applicationContext.resources.getDimensionPixelSize(R.dimen.push_image_size)
        val rootDirectory = applicationContext.getDir("daily_news",
                Context.MODE_PRIVATE)
        // Clears images from earlier runs, since the directory only needs the image for the
        // current notification.
        UtilsBase.removeFiles(rootDirectory, rootDirectory.list().asList())
        var articleIndex = 0
        var mainBitmap: Bitmap? = null
        // A null article list ends the method here, after the rows are written and the folder is
        // emptied, without any notification.
        for (article in articles ?: return) {
            val possibleImageUrl = article.mainMedia?.image?.url
            if (!possibleImageUrl.isNullOrEmpty()) {
                // file where image is stored on device
                val targetFile = File(rootDirectory, URLUtil.guessFileName(possibleImageUrl, null, null))
                val downloadedFile = UtilsBase.downloadAndSaveImage(
                        UtilsBase.buildImageUrl(possibleImageUrl, targetSize, targetSize, true, false), targetFile)
                if (downloadedFile != null) {
                    // The loop stops at the first article whose image downloads; articleIndex then
                    // points at that article, or equals the list size when none succeeded.
                    mainBitmap = BitmapFactory.decodeFile(targetFile.absolutePath)
                    break
                }
            }
            articleIndex++
        }

        var foundTitles = false
        // Titles start from the article with the image. Example: three title slots, five articles
        // and an image found at index 1 give the titles of articles 1, 2 and 3; with no image,
        // articleIndex equals the size and no title is found.
        for (titleIndex in 0 until numberOfTitles) {
            if (titleIndex + articleIndex < articles.size) {
                titles[titleIndex] = articles[titleIndex + articleIndex].title
                foundTitles = true
            } else {
                break
            }
        }

        // Without at least one title, or without a launch intent for the package, nothing is
        // posted.
        if (foundTitles) {
            val launcher = applicationContext.packageManager.getLaunchIntentForPackage("com.lefigaro.recipe")
            if (launcher != null) {
                // The launch intent is turned into a VIEW of the daily-news category URI, so
                // tapping the notification opens that section.
                launcher.data = CommonsBase.CATEGORY_APP_URI.buildUpon().appendPath(GraphQLCategories.DAILY_NEWS.toString()).build()
                launcher.action = Intent.ACTION_VIEW
                val pendingIntent = PendingIntent.getActivity(applicationContext, 0,
                        launcher, PendingIntent.FLAG_IMMUTABLE)

                val builder = NotificationCompat.Builder(applicationContext, "news_channel_notifications")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(applicationContext.getString(R.string.push_app_title))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(applicationContext.getString(R.string.daily_news_subTitle)))
                        .setContentText(applicationContext.getString(R.string.daily_news_subTitle))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(UtilsBase.getColor(applicationContext.resources, R.color.notification_color))
                // Lights, vibration and sound are set on the builder only before Oreo, because
                // from Oreo on the notification channel controls them.
                if (!UtilsBase.hasOreo()) {
                    builder.setLights(UtilsBase.getColor(applicationContext.resources,
                            R.color.notification_lights_color), 1000, 1000)
                    val isVibrationOn = applicationContext.getSharedPreferences("com.lefigaro.recipe.settings",
                            Context.MODE_PRIVATE).getBoolean("com.lefigaro.recipe.settings.notifications.vibration", true)
                    if (!isVibrationOn) {
                        builder.setVibrate(longArrayOf(0L))
                    } else {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE)
                    }
                    // Sound plays only between 06:00 and 21:59 local time, and only if the sound
                    // setting is on, which it is by default.
                    if (Calendar.getInstance()[Calendar.HOUR_OF_DAY] >= 6 && Calendar.getInstance()[Calendar.HOUR_OF_DAY] < 22) {
                        val isSoundOn = applicationContext.getSharedPreferences("com.lefigaro.recipe.settings",
                                Context.MODE_PRIVATE).getBoolean("com.lefigaro.recipe.settings.notifications.sound", true)
                        if (isSoundOn) {
                            builder.setSound(Uri.parse("android.resource://" +
                                    "com.lefigaro.recipe" + "/" + R.raw.har))
                        }
                    }
                }
                val remoteView = RemoteViews(applicationContext.packageName, R.layout.view_notification_daily)
                // The expanded layout shows the current time as HH:mm.
                @Suppress("DEPRECATION")
                remoteView.setTextViewText(R.id.notification_hour, FastDateFormat.getInstance("HH:mm").format(Date()))
                if (mainBitmap != null) {
                    builder.setLargeIcon(mainBitmap)
                    remoteView.setImageViewBitmap(R.id.image, mainBitmap)
                }
                for (titleIndex in 0 until ArticleCommons.GCM_DAILY_TITLES.size) {
                    // Titles are passed through Html.fromHtml so markup in them is shown as plain
                    // text; empty slots keep the text from the layout.
                    if (titles[titleIndex] != null) {
                        @Suppress("DEPRECATION")
                        val title = Html.fromHtml(titles[titleIndex]).toString()
                        remoteView.setTextViewText(ArticleCommons.GCM_DAILY_TITLES[titleIndex], title)
                    }
                }
                val notification = builder.build()
                if (UtilsBase.hasJellyBean()) {
                    notification.bigContentView = remoteView
                }
                // The fixed id 0 makes each daily notification replace the previous one rather
                // than stack.
                NotificationManagerCompat.from(applicationContext).notify(0, notification)
            }
        }
    }

    /**
     * Writes the news search's articles, then replaces the single news item on the main home page.
     */
    fun proceedWithNewsResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?) {
        val articles = searchResourceResponse?.data?.search?.articles
        val newsHPItem = searchResourceResponse?.data?.search?.newsHPItem
        val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
        val readArticles = proceedWithDownloadedArticles(applicationContext, database, articles)
        // Articles are stored even when the response carries no news item; only the section row is
        // skipped.
        if (newsHPItem == null) return

        // Removes inactive news rows from one fixed category before inserting the new item at
        // position 0 of the main home page, with the extra true flag passed to getContentValues.
        database.delete("section", "category_id = ? AND is_news = ? AND is_not_active = ?",
                arrayOf("74088", "1", "1"))
        database.insert("section", null,
                newsHPItem!!.getContentValues(0, System.currentTimeMillis(),
                        GraphQLCategories.MAIN_HP, readArticles, true))
    }

    fun proceedWithSearchResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?,
                                  offset: Int, categoryId: Long) {
        val articles = searchResourceResponse?.data?.search?.articles
        // A missing item list becomes an empty one, so a first page with no data still shows the
        // no-result placeholder.
        val hpItems = searchResourceResponse?.data?.search?.getHPItems() ?: ArrayList()
        SectionUtils.innerProceedWithSearchAndTagResponse(applicationContext, hpItems,
                articles, categoryId, offset)
    }

    /**
     * Same as the flash path, but the items come from a search response.
     */
    fun proceedWithSpecialFlashResponse(applicationContext: Context, searchResourceResponse: SearchResourceResponse?,
                                        categoryId: Long, startOffset: Int) {
        val articles = searchResourceResponse?.data?.search?.articles
        val hpItems = searchResourceResponse?.data?.search?.getHPItems()
        proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId, startOffset)
    }

    /**
     * Unlike search, a missing tag item list stays null here and is handled by the paging step as
     * such.
     */
    fun proceedWithTagResponse(applicationContext: Context, tagResourceResponse: TagResourceResponse?,
                               categoryId: Long, offset: Int) {
        val articles = tagResourceResponse?.data?.tagResources?.articles
        val hpItems = tagResourceResponse?.data?.tagResources?.getHPItems()
        SectionUtils.innerProceedWithSearchAndTagResponse(applicationContext, hpItems, articles,
                categoryId, offset)
    }

    /**
     * Stores a topic page and prepends a header item built from the response's first-item data.
     */
    fun proceedWithTopicResponse(applicationContext: Context, categoryId: Long,
                                 topicResourceResponse: TopicResourceResponse?) {
        val topic = topicResourceResponse?.data?.topic
        val articles = topic?.articles
        // The flag passed to getHPItems is false only for magazine topics when the special changes
        // are enabled.
        val hpItems = topic?.getHPItems(!ArticleCommons.SPECIAL_MADAME_CHANGES || topic.isMagazine != true)
        val adId = topic?.adId
        val firstItem = topicResourceResponse?.topicFirstItem
        // The header and fallbacks are added only when the response has first-item data.
        if (firstItem != null && hpItems != null && topic != null) {
            // When no item could be built and some ranking items may not be supported, an
            // OPEN_WEBVIEW item with the topic url is added so the page can still be opened.
            if (hpItems.isEmpty() && topic.ranking?.wasAnyItemPossiblyNotSupported() == true && topic.url?.isNotEmpty() == true) {
                hpItems.add(HPItem(HPItemType.OPEN_WEBVIEW, null, null, null, null, null, null, OtherHpItemObject(null, topic.url, null)))
            }
            // Magazine topics get their own header type, and the header is always placed at index
            // 0, ahead of any fallback item.
            val topicItem = HPItem(if (topic.isMagazine) HPItemType.TOPIC_FIRST_ITEM_MAGAZINE else HPItemType.TOPIC_FIRST_ITEM, null, null, null,
                    null, null, null, OtherHpItemObject(firstItem, null, false))
            hpItems.add(0, topicItem)
            // Only non-magazine topics get a partner footer, and only when its text is not empty.
            if (topicItem.type == HPItemType.TOPIC_FIRST_ITEM) {
                val topicFooter = topicResourceResponse?.lastItem?.text
                if (topicFooter?.isNotEmpty() == true) {
                    hpItems.add(HPItem(HPItemType.PARTNER_TOPIC_LAST_ITEM, null, null, null, topicFooter, null, null, null))
                }
            }
        }

        if (!adId.isNullOrEmpty()) {
            CommonsBase.sAdsCategories.put(categoryId, adId)
            UtilsBase.saveAdsInfo(applicationContext)
        }

        // Uses the default offset of 1, so a topic refresh replaces the category's earlier rows.
        SectionUtils.proceedWithArticleAndHpItems(applicationContext, hpItems, articles, categoryId)
    }
}
