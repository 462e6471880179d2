/*
 * Base home screen widget provider: each subclass supplies a layout and a type. onUpdate gives
 * each widget a collection view fed by WidgetService, an item click template that opens
 * ArticleActivity, and an icon that opens MainActivity. For flipper types 3 and 4, it also wires a
 * refresh button to BackgroundUpdateReceiver and next/previous buttons to broadcasts back to the
 * same subclass. onReceive handles those broadcasts by flipping the collection view. onEnabled
 * schedules UpdateWidgetSyncJob.
 */
package fr.fentefen.lefigarov3.data.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.scheduler.UpdateWidgetSyncJob;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;

public abstract class WidgetProvider extends AppWidgetProvider {

    /**
     * Custom actions that the flip buttons broadcast back to this provider class; onReceive
     * matches on them.
     */
    private static final String NEXT_ACTION = "com.lefigaro.recipe.NEXT";
    private static final String PREVIOUS_ACTION = "com.lefigaro.recipe.PREVIOUS";

    public abstract int getWidgetType();

    public abstract int getWidgetLayout();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Android calls onEnabled when the first instance of this provider is added, so the sync
        // job is scheduled at that point.
        UpdateWidgetSyncJob.scheduleJob(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(NEXT_ACTION) || action.equals(PREVIOUS_ACTION)) {
            // The id comes from the extra set in onUpdate; INVALID_APPWIDGET_ID is used if that
            // extra is missing.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (getWidgetType() == WidgetFlipperImage.WIDGET_TYPE || getWidgetType() == WidgetFlipperImageMedium.WIDGET_TYPE) {
                // A new RemoteViews holding only the flip; partiallyUpdateAppWidget merges it into
                // the current views, so the adapter and click intents set in onUpdate are kept.
                RemoteViews views = new RemoteViews("com.lefigaro.recipe", getWidgetLayout());
                if (action.equals(NEXT_ACTION)) {
                    views.showNext(R.id.widget_view);
                } else {
                    views.showPrevious(R.id.widget_view);
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
        // super still runs, so the standard widget broadcasts reach onUpdate, onEnabled and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            final Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.putExtra("widget_type", getWidgetType());
            // Intent equality ignores extras, so using the intent's own URI as its data gives each
            // widget id a distinct intent and keeps the system from sharing one adapter between
            // widgets.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews("com.lefigaro.recipe", getWidgetLayout());

            views.setRemoteAdapter(R.id.widget_view, serviceIntent);
            if (getWidgetType() == WidgetFlipperImage.WIDGET_TYPE || getWidgetType() == WidgetFlipperImageMedium.WIDGET_TYPE) {
                // La mise à jour du widget est un appel externe, on crée un receveur pour intercepter la requête.
                Intent updateIntent = new Intent(context, BackgroundUpdateReceiver.class);
                // Every flipper widget builds the same broadcast with the fixed request code 2, so
                // FLAG_UPDATE_CURRENT leaves them all sharing one PendingIntent.
                updateIntent.putExtra(Intent.EXTRA_TEXT, 2);

                int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                final int REQUEST_CODE = 2;
                PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE, updateIntent, flag);
                views.setOnClickPendingIntent(R.id.widget_update, pi);
            }
            if (getWidgetType() == WidgetFlipperImage.WIDGET_TYPE || getWidgetType() == WidgetFlipperImageMedium.WIDGET_TYPE) {
                final Intent nextIntent = new Intent(context, getClass());
                nextIntent.setAction(NEXT_ACTION);
                nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Extras do not make PendingIntents distinct, so the widget id is used as the
                // request code; otherwise FLAG_UPDATE_CURRENT would give every widget the extras
                // of the last widget updated.
                final int REQUEST_CODE = appWidgetId;
                PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE, nextIntent, flag);
                views.setOnClickPendingIntent(R.id.widget_next, pi);

                final Intent previousIntent = new Intent(context, getClass());
                previousIntent.setAction(PREVIOUS_ACTION);
                previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Next and previous both use the widget id as request code, but their actions
                // differ, so they stay separate PendingIntents.
                final int REQUEST_CODE2 = appWidgetId;
                PendingIntent ppi = PendingIntent.getBroadcast(context, REQUEST_CODE2, previousIntent, flag);
                views.setOnClickPendingIntent(R.id.widget_previous, ppi);
            }

            final Intent viewIntent = new Intent(context, ArticleActivity.class);
            // If an ArticleActivity is already in the task, the activities above it are closed.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The template must stay mutable so each list item can fill in its own intent
            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            // The fixed request code 193 makes all widgets share one template PendingIntent.
            views.setPendingIntentTemplate(R.id.widget_view,
                    PendingIntent.getActivity(context, 193, viewIntent, flag));

            // On ouvre l'accueil de l'application en cas de clic sur l'icone
            final Intent openAppIntent = new Intent(context, MainActivity.class);
            openAppIntent.setAction(Intent.ACTION_VIEW);

            int FlagAppOpen = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            final int REQUEST_CODE3 = 678;
            // The fixed request code 678 makes all widgets share this open-app PendingIntent.
            final PendingIntent pendingAppIntent = PendingIntent.getActivity(context, REQUEST_CODE3, openAppIntent, FlagAppOpen);
            views.setOnClickPendingIntent(R.id.open_app, pendingAppIntent);

            // A full update that replaces this widget's views with the ones built in this pass.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
