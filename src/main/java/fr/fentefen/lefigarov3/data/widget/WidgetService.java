/*
 * Supplies the rows of a home-screen app widget from the home-page articles held in the content
 * provider, and keeps a cache directory of row images in step with them. The factory starts a
 * CursorLoader in onCreate. When a load finishes, onLoadComplete flattens the cursor rows into an
 * article list, swaps it into the shared volatile field and asks AppWidgetManager to refresh. The
 * host then calls onDataSetChanged, which prunes stale cached images and schedules a download job
 * for missing ones. It also calls getViewAt, which builds each row from that list and from the
 * cached bitmaps. The widget type extra fixes the layout, the cache directory and the image size
 * once, in the constructor.
 */
package fr.fentefen.lefigarov3.data.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.data.scheduler.DownloadWidgetImagesJob;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only hands out a factory per bind request; all per-widget state lives in the inner factory.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(intent);
    }

    /**
     * Non-static inner class, so getApplicationContext and getResources resolve against the
     * enclosing service.
     */
    private class WidgetViewsFactory implements RemoteViewsFactory, CursorLoader.OnLoadCompleteListener<Cursor> {

        /**
         * Replaced wholesale by onLoadComplete and read as a single reference elsewhere, so
         * readers always see one complete list, never one being filled.
         */
        private volatile List<ArticleBase> mWidgetItems = new ArrayList<>();
        private long mCategoryId;
        private CursorLoader mCursorLoader;

        private int mLayoutType;

        private int mAppWidgetId;

        private File mDirectory;

        private int mWidgetType;

        private int mImageWidth;
        private int mImageHeight;

        public WidgetViewsFactory(Intent intent) {
            // Identifies which widget instance to notify when data changes and which ID to pass to
            // the download job.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // When the extra is absent the type defaults to 4, which takes the medium layout
            // branch below.
            mWidgetType = intent.getIntExtra("widget_type", 4);

            // Type 3 gets the list layout and its own cache directory; every other type shares the
            // medium layout, directory and image dimensions.
            if (mWidgetType != 3) {
                mLayoutType = R.layout.widget_flipper_image_medium_item;
                mDirectory = getApplicationContext().getDir("flipper_medium_new", Context.MODE_PRIVATE);
                mImageWidth = (int)getResources().getDimension(R.dimen.widget_flipper_image_medium_width);
                mImageHeight = (int)getResources().getDimension(R.dimen.widget_flipper_image_medium_height);
            } else {
                mLayoutType = R.layout.widget_flipper_image_item;
                mDirectory = getApplicationContext().getDir("flipper_list_new", Context.MODE_PRIVATE);
                mImageWidth = (int)getResources().getDimension(R.dimen.widget_flipper_image_width);
                mImageHeight = (int)getResources().getDimension(R.dimen.widget_flipper_image_height);
            }
        }

        private void releaseCursorLoader() {
            if (mCursorLoader != null) {
                // Unregistering first keeps a cancelled or reset load from delivering a cursor
                // back into this factory.
                mCursorLoader.unregisterListener(this);
                mCursorLoader.cancelLoad();
                mCursorLoader.stopLoading();
                mCursorLoader.reset();
            }
        }

        private void setupCursorLoader() {
            mCategoryId = GraphQLCategories.MAIN_HP;
            // Queries the section URI for the main home-page category, ordered by the position
            // column.
            mCursorLoader = new CursorLoader(getApplicationContext(), ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mCategoryId), null, null, null,
                    "position");
            // The loader ID is checked again in onLoadComplete, so results tagged with another ID
            // are ignored.
            mCursorLoader.registerListener(getLoaderId(), this);
            mCursorLoader.startLoading();
        }

        @Override
        public int getCount() {
            return mWidgetItems.size();
        }

        @Override
        public long getItemId(int position) {
            // IDs are simply positions, which the host treats as stable because hasStableIds
            // returns true.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {

            RemoteViews rv = new RemoteViews("com.lefigaro.recipe", mLayoutType);

            String url;
            Intent fillInIntent = null;

            // Reads the volatile list once, so a swap during this call cannot change the list
            // between the size check and the get.
            List<ArticleBase> items = mWidgetItems;
            // For a position past the current list, an empty row with no click intent is returned.
            if (items.size() > position) {
                ArticleBase article = items.get(position);
                // The title is parsed as HTML, with the premium marker character appended for
                // premium articles.
                rv.setTextViewText(R.id.widget_title, Html.fromHtml(article.getTitle() + (article.isPremium() ? CommonsBase.CHAR_FENBELIX_PREMIUM : "")));
                if (article.getImage() != null && !TextUtils.isEmpty(article.getImage().getUrl())) {
                    url = article.getImage().getUrl();
                } else {
                    url = null;
                }

                // The image view is only touched for types 3 and 4; other types leave the layout's
                // own visibility.
                if (mWidgetType == 3 || mWidgetType == 4) {
                    rv.setViewVisibility(R.id.widget_image, View.VISIBLE);

                    if (!TextUtils.isEmpty(url)) {
                        // Cached images are looked up by the file name URLUtil derives from the
                        // URL, inside this widget type's directory; a missing file shows the
                        // placeholder until it is downloaded.
                        final File image = new File(mDirectory, URLUtil.guessFileName(url, null, null));
                        if (image.exists()) {
                            rv.setImageViewBitmap(R.id.widget_image, BitmapFactory.decodeFile(image.getAbsolutePath()));
                        } else {
                            if (mWidgetType == 3 || mWidgetType == 4) {
                                rv.setImageViewResource(R.id.widget_image, R.drawable.placeholder);
                            } else {
                                rv.setViewVisibility(R.id.widget_image, View.GONE);
                            }
                        }
                    } else {
                        rv.setViewVisibility(R.id.widget_image, View.GONE);
                    }
                }

                // The recipe block shows when there is a difficulty or a positive preparation
                // time. For example, difficulty set with time 0 shows the difficulty but hides the
                // time and the separator dot, which needs both.
                if (article.getRecipe() != null && (!TextUtils.isEmpty(article.getRecipe().getDifficultyName()) || article.getRecipe().getPreparationTime() > 0)) {
                    rv.setViewVisibility(R.id.widget_recipe_layout, View.VISIBLE);
                    if (!TextUtils.isEmpty(article.getRecipe().getDifficultyName()) && article.getRecipe().getPreparationTime() > 0) {
                        rv.setViewVisibility(R.id.widget_recipe_dot, View.VISIBLE);
                    } else {
                        rv.setViewVisibility(R.id.widget_recipe_dot, View.GONE);
                    }
                    if (!TextUtils.isEmpty(article.getRecipe().getDifficultyName())) {
                        rv.setViewVisibility(R.id.widget_recipe_difficulty, View.VISIBLE);
                        rv.setTextViewText(R.id.widget_recipe_difficulty, article.getRecipe().getDifficultyName());
                    } else {
                        rv.setViewVisibility(R.id.widget_recipe_difficulty, View.GONE);
                    }
                    if (article.getRecipe().getPreparationTime() > 0) {
                        rv.setViewVisibility(R.id.widget_recipe_time, View.VISIBLE);
                        rv.setTextViewText(R.id.widget_recipe_time, ArticleUtils.getRecipeTimeFormatted(article.getRecipe().getPreparationTime()));
                    } else {
                        rv.setViewVisibility(R.id.widget_recipe_time, View.GONE);
                    }
                } else {
                    rv.setViewVisibility(R.id.widget_recipe_layout, View.GONE);
                }

                // The host merges these extras into the widget's click template, so a tap opens
                // this article in the home-page category with source code 5.
                fillInIntent = new Intent();
                fillInIntent.putExtra("category_id", mCategoryId);
                fillInIntent.putExtra("article_id", article.getId());
                fillInIntent.putExtra("articles_from", 5);

                rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

            }
            return rv;
        }

        @Override
        public int getViewTypeCount() {
            // One view type is enough because each factory uses a single layout for every row.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            // Data arrives asynchronously; until the first load completes, getCount is 0.
            setupCursorLoader();
        }

        @Override
        public void onDataSetChanged() {
            List<ArticleBase> widgetItems = new ArrayList<>();
            // Snapshot of every file already in the cache; names still wanted are removed below,
            // so what remains are stale files.
            List<String> imagesFileNames = new ArrayList<>(Arrays.asList(mDirectory.list()));
            List<String> downloadList = new ArrayList<>();

            widgetItems.addAll(mWidgetItems);

            for (ArticleBase item : widgetItems) {
                if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                    // Builds the sized image URL for this widget type's dimensions; its derived
                    // file name is what the download job writes and what is kept here.
                    final String imageUrl = UtilsBase.buildImageUrl(item.getImage().getUrl(), mImageWidth, mImageHeight, true, false);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imagesFileNames.remove(URLUtil.guessFileName(imageUrl, null, null));
                        // Only images not yet on disk are queued for download.
                        if (!new File(mDirectory, URLUtil.guessFileName(imageUrl, null, null)).exists()) {
                            downloadList.add(imageUrl);
                        }
                    }
                }
            }

            // Stale files are deleted only when there is at least one item, so an empty list, such
            // as before the first load, keeps the existing cache.
            if (widgetItems.size() > 0) {
                UtilsBase.removeFiles(mDirectory, imagesFileNames);
            }

            // The job is scheduled on every data change, even with an empty download list, and
            // receives the directory and the widget ID to refresh.
            DownloadWidgetImagesJob.scheduleJob(mDirectory.getAbsolutePath(), downloadList.toArray(new String[downloadList.size()]), mAppWidgetId);

            downloadList.clear();
            imagesFileNames.clear();
            widgetItems.clear();

        }

        @Override
        public void onDestroy() {
            // Releasing the loader after clearing stops any pending load from refilling the list.
            mWidgetItems.clear();
            releaseCursorLoader();
        }

        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
            // Besides a usable non-empty cursor, the loader ID must match the one this factory
            // registered with.
            if (data != null && !data.isClosed() && data.moveToFirst() && loader.getId() == getLoaderId()) {

                List<ArticleBase> items = new ArrayList<>();

                while (!data.isAfterLast()) {

                    HPItem hpItem = HPItem.Companion.newInstance(data);

                    // Each row can carry a main article and a nested list; both are flattened in
                    // order, skipping story and live types.
                    if (hpItem.getArticle() != null && hpItem.getArticle().getType() != ArticleType.STORY && hpItem.getArticle().getType() != ArticleType.LIVE) {
                        items.add(hpItem.getArticle());
                    }

                    if (hpItem.getArticles() != null) {
                        for (ArticleBase article : hpItem.getArticles()) {
                            if (article.getType() != ArticleType.STORY && article.getType() != ArticleType.LIVE) {
                                items.add(article);
                            }
                        }
                    }

                    data.moveToNext();
                }

                // Assigning a new list instead of mutating the old one keeps getViewAt's single
                // read consistent.
                mWidgetItems = items;

                // Triggers onDataSetChanged and then getViewAt calls for the widget's collection
                // view.
                AppWidgetManager.getInstance(getApplicationContext()).notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.widget_view);
            }
        }

        /**
         * The loader ID is the category ID truncated to int plus 3000.
         */
        private int getLoaderId() {
            return (int) mCategoryId + 3000;
        }
    }
}
