/*
 * Plays a home-screen widget's life under Robolectric. The shadow AppWidgetManager places the
 * widget, the provider is told it is enabled, and the due jobs and the section download worker run
 * to the end. WidgetService's factory is then bound as a launcher binds it. Its first row is
 * drawn, and its fill-in intent is merged into the widget's template to open the article. Last,
 * the refresh pending intent is fired, and one more download worker must appear. Each stage reads
 * data that the one before it stored.
 */
package fr.fentefen.lefigarov3.data.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.work.WorkManager;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetFlipperImageTest {

    @Test
    public void aPlacedWidgetShowsTheHomeRecipesOpensThemAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device();
        // the user places the widget: the system binds it (update) and tells the provider its first one is enabled
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetFlipperImage.class, R.layout.widget_flipper_image_layout);
        // onReceive is called directly with ACTION_APPWIDGET_ENABLED instead of sending the
        // broadcast through the system.
        new WidgetFlipperImage().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        device.runJobs();
        while (!WorkManager.getInstance(app).getWorkInfosByTag(GraphQLSectionWorker.class.getName()).get().get(0).getState().isFinished()) device.pass(1);

        // the launcher binds the widget's list to the app's service
        Intent bind = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("widget_type", WidgetFlipperImage.WIDGET_TYPE);
        // The same bind intent, carrying the widget id and type, goes both to the built service
        // and to onGetViewFactory.
        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(WidgetService.class, bind).create().get().onGetViewFactory(bind);
        list.onCreate();
        device.pass(2);
        // onCreate and then onDataSetChanged is the order a launcher drives a factory in; the
        // count is read only after the second call.
        list.onDataSetChanged();
        assertTrue(list.getCount() > 1);
        RemoteViews item = list.getViewAt(0);
        // marked as a list row, as the launcher's adapter does, so its tap carries the row's fill-in intent
        ReflectionHelpers.callInstanceMethod(item, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        // apply inflates the RemoteViews into a real view under a throwaway parent, so its texts
        // and tags can be read.
        View row = item.apply(app, new FrameLayout(app));
        assertEquals("Mousse au chocolat", ((TextView) row.findViewById(R.id.widget_title)).getText().toString());

        // a tap: the launcher fills the row's intent into the widget's template
        Intent fillIn = ReflectionHelpers.getField(row.findViewById(R.id.widget_item).getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android")), "mFillIntent");
        // FLAG_NO_CREATE only looks up an existing pending intent with request code 193 for
        // ArticleActivity and creates none, so the template must already have been registered by
        // the provider.
        Intent open = new Intent(shadowOf(PendingIntent.getActivity(app, 193, new Intent(app, ArticleActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)).getSavedIntent());
        // fillIn with no flags merges the row's extras and fills only those fields the template
        // leaves unset.
        open.fillIn(fillIn, 0);
        // The activity starts with a fresh stack, so the consent screen comes up again and is
        // accepted.
        device.start(open).tap("Tout accepter");
        assertEquals(ArticleActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Mousse au chocolat"));

        // the refresh button downloads the section again
        int before = WorkManager.getInstance(app).getWorkInfosByTag(GraphQLSectionWorker.class.getName()).get().size();
        // Looks up the existing broadcast pending intent with request code 2 for
        // BackgroundUpdateReceiver and sends it, as the refresh button would.
        PendingIntent.getBroadcast(app, 2, new Intent(app, BackgroundUpdateReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        device.settle(3);
        // Exactly one new worker info with the worker's tag must appear after the refresh.
        assertEquals(before + 1, WorkManager.getInstance(app).getWorkInfosByTag(GraphQLSectionWorker.class.getName()).get().size());
    }
}
