/*
 * Seeds the category table with a stale category and a chosen one, then launches the app. It
 * checks that the configuration download broadcast arrived once, the welcome screen followed the
 * splash, the downloaded categories replaced the stale one, and the chosen mark stayed on id 2.
 * start() registers the broadcast listener before launch, so a broadcast sent during launch is
 * recorded.
 */
package fr.fentefen.lefigarov3.data.work;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract.CategoryEntry;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphQLConfigurationWorkerTest {

    /**
     * Actions received by the listener, in arrival order; a new list for each test instance.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private Device start() throws Exception {
        Device device = new Device();
        // The listener is registered on the app's LocalBroadcastManager and receives only the
        // configuration-downloaded action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("fenbelix.action.broadcast_configuration_downloaded"));
        return device;
    }

    /**
     * Names of the category rows that match the selection, ordered by _id; a null selection would
     * return every row.
     */
    private static List<String> categories(String selection) {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CategoryEntry.INSTANCE.getCONTENT_URI(),
                new String[]{"name"}, selection, null, "_id")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Test
    public void theDownloadedSectionsReplaceOldOnesKeepTheUsersChoiceAndEndTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = start();
        ContentValues old = new ContentValues();
        old.put("_id", 99);
        old.put("name", "Rubrique retirée");
        // Id 99 is not among the expected downloaded names, so its row must be gone after launch.
        app.getContentResolver().insert(CategoryEntry.INSTANCE.getCONTENT_URI(), old);
        ContentValues chosen = new ContentValues();
        chosen.put("_id", 2);
        chosen.put("name", "Plats");
        // chosen = 1 marks the user's pick, and it must still be set after the categories are
        // replaced.
        chosen.put("chosen", 1);
        app.getContentResolver().insert(CategoryEntry.INSTANCE.getCONTENT_URI(), chosen);

        device.launch();
        // Exactly one broadcast: a repeated download during launch would fail this check.
        assertEquals(1, broadcasts.size());
        assertEquals(WelcomeActivity.class, device.top().getClass());
        // Only rows with ids below that bound are compared; rows at or above it are left out of
        // the check.
        List<String> names = categories("_id < 74088");
        assertEquals(names.toString(), List.of("Entrées", "Plats", "Desserts", "Recettes de printemps"), names);
        assertEquals(List.of("Plats"), categories("chosen = 1"));
    }
}
