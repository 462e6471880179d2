/*
 * End-to-end Robolectric test of a Pleiads page opened the way a click on a Pleiads native ad
 * opens it: the application's openActivity with screen type 12 and a pleiads_id. A test server,
 * reached through the pleiads.server property, counts each pixel-tracker call, so the test reads
 * those counts to check that a tracker fires exactly once. The single test walks one path: open
 * the page and check its texts and header image pixel, scroll to the magic ball, fake a shake
 * through the shadow sensor manager, read which item was drawn and tap it to see its dish, scroll
 * back to check the image pixel is not counted again, then go back and check the FirebaseAnalytics
 * log lines.
 */
package fr.fenbelix.pleiads.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** A Pleiads page opened from an ad (screen type 12), with its pixel trackers and the magic ball. */
@RunWith(RobolectricTestRunner.class)
public class PleiadsActivityTest {

    /** Pixel-tracker calls counted by the Pleiads server. */
    private static Map<String, Double> pixels() throws Exception {
        // The server answers with a JSON object of pixel name to count; Gson reads the counts as
        // Double, hence the 1.0 comparisons.
        URL url = new URL(System.getProperty("pleiads.server") + "pixels");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<Map<String, Double>>() {}.getType());
        }
    }

    /** A shake as the accelerometer reports it: strong readings over half a second. */
    private static void shake(Device device, SensorManager sensors) throws Exception {
        // Looks up the accelerometer the test added, because the shadow sensor manager sends each
        // event to the listeners registered for it.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Ten readings 50 ms apart: timestamps run 0 to 450,000,000 ns, about half a second. Each
        // axis reads 20, a magnitude of √1200 ≈ 34.6 m/s², about 3.5 times gravity.
        for (int i = 0; i < 10; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 20, 20})
                    .setTimestamp(i * 50_000_000L).build());
        }
        device.settle(2);
    }

    @Test
    public void adOpensThePageTrackersCountOnceAndAShakeDrawsADish() throws Exception {
        // The shadow sensor manager starts with no accelerometer, so one is added before the app
        // opens and looks for it.
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Device device = new Device().start(new Intent(app, MainActivity.class));
        // The consent screen may or may not show, so it is tapped only when present.
        if (device.find("Tout accepter") != null) device.tap("Tout accepter");
        Map<String, Object> ad = new HashMap<>();
        ad.put("pleiads_id", "demo");
        ((LeFenbelixApplicationInterface) app).openActivity(device.top(), 12, ad); // what a click on a Pleiads native ad does
        device.settle(5);

        assertEquals(PleiadsActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Autumn menu", "Three recipes for the first cold evenings", "Pumpkin soup")));
        assertNotNull(device.find("pleiads_header"));
        // The header image pixel has been counted exactly once after the page opened.
        assertEquals(1.0, pixels().get("image-1"), 0);

        RecyclerView recycler = device.top().findViewById(R.id.recycler);
        // Scrolls 3000 px down to bring the magic ball into view before shaking.
        recycler.scrollBy(0, 3000);
        device.settle(2);
        assertTrue(device.texts().toString(), device.texts().contains("Shake to choose"));
        shake(device, sensors);

        // The first fragment of the top activity is taken as the Pleiads page fragment.
        PleiadsFragment fragment = (PleiadsFragment) ((FragmentActivity) device.top()).getSupportFragmentManager().getFragments().get(0);
        BricksAdapter.ViewHolder ball = null;
        // Keeps the last view holder whose brick is a magic ball; holders with no brick are
        // skipped.
        for (BricksAdapter.ViewHolder holder : fragment.getViewHolders()) {
            if (holder.getBrick() != null && holder.getBrick().getType() == Brick.TYPE.MAGIC_BALL) ball = holder;
        }
        // The drawn item is 1-based: it must be above 0, and index 0 of the dish array below is an
        // unused empty string. For example, drawn = 2 expects the pixel "ball-2" and the text
        // "Tonight: mushroom risotto".
        int drawn = ball.getBrick().getActiveNestedItem();
        assertTrue("drawn " + drawn, drawn > 0);
        assertEquals(1.0, pixels().get("ball-" + drawn), 0);
        // Tapping the ball's media shows the dish of the item drawn.
        ball.itemView.findViewById(R.id.clickable_media).performClick();
        device.settle(1);
        String dish = new String[] {"", "Tonight: pumpkin soup", "Tonight: mushroom risotto", "Tonight: apple crumble"}[drawn];
        assertTrue(device.texts().toString(), device.texts().contains(dish));

        // Scrolling back to the top shows the header image again, yet its pixel count must stay at
        // 1.
        recycler.scrollBy(0, -3000);
        device.settle(2);
        assertEquals(1.0, pixels().get("image-1"), 0);

        device.tap("back");
        assertEquals(MainActivity.class, device.top().getClass());
        List<String> stats = new ArrayList<>();
        // ShadowLog keeps the log lines written under the FirebaseAnalytics tag; their messages
        // are searched for the page's events.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) stats.add(item.msg);
        assertTrue(stats.toString(), stats.stream().anyMatch(m -> m.startsWith("event pleiads Bundle")));
        // The regex needs watching_time to start with a digit from 1 to 9, so "watching_time=3"
        // matches while a zero or missing time fails.
        assertTrue(stats.toString(), stats.stream().anyMatch(m -> m.matches("event pleiads_timing Bundle\\[\\{.*watching_time=[1-9].*")));
    }
}
