/*
 * Drives the app's video screens under Robolectric through the Device helper. Each test launches
 * the app past the consent prompt, then reaches a player either by tapping an article's main media
 * or by calling MediaActivityHelper directly. Web-based players are judged by what their shadowed
 * WebView last loaded, and stream players by the URI their VideoView holds after its prepared
 * callback fires. The Brightcove test also reads back the metrics server's list of recorded views.
 * givenAfterLeaving checks that a player destroyed before its video's address arrives never
 * applies it to its view.
 */
package fr.fentefen.lefigarov3.ui.activities.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonParser;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.launch.Device;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The video players, each reached from a video article's main media or opened as the app's media launcher opens it; the
 * device's media player is a fake that plays nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    /**
     * Every test starts here: a fresh launch with consent accepted, so no test depends on
     * another's screens.
     */
    private static Device app() throws Exception {
        return new Device().launch().tap("Tout accepter");
    }

    /** Opens the article from its link and taps its main media, as a reader does. */
    private static Device play(Device device, String articleId) throws Exception {
        // The article id becomes a deep link, and "clickable" names the main media view; two
        // settle rounds give the player activity time to reach the top.
        return device.view("cuisine://graphql_article/" + articleId).tap("clickable").settle(2);
    }

    /** The stream the video view plays once the platform's (fake) player says it is prepared; null if it does not start. */
    private static String playing(Device device) throws Exception {
        // The VideoView is taken as the first child of the R.id.video_view container, so this cast
        // holds only while that layout puts the video view first.
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) device.top().findViewById(R.id.video_view)).getChildAt(0);
        // The shadowed VideoView never prepares by itself. Calling the listener the activity
        // registered, with a new MediaPlayer, is what runs the activity's prepared handling and
        // lets it start playback.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        device.settle(1);
        // Only the START state counts, so a player that prepared but never called start yields
        // null and fails the caller's URL comparison.
        return shadowOf(player).getCurrentVideoState() == ShadowVideoView.START ? shadowOf(player).getVideoURIString() : null;
    }

    /**
     * Opens the player that the app asked for and leaves it at once, before its video's address arrives; then the
     * address that its closed view was given, null if none. Until it is shown, the main thread runs no answer.
     */
    private static String givenAfterLeaving(Device device, Class<? extends Activity> player) throws Exception {
        // The intent the app last asked to start is read from the shadow application and built
        // into the given player class. That player is then driven to resume by hand, so the test
        // decides when it ends.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(player,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null).resume();
        // The view is kept before the activity is destroyed, so its URI can still be read
        // afterwards.
        android.widget.VideoView view = (android.widget.VideoView) ((ViewGroup) left.get().findViewById(R.id.video_view)).getChildAt(0);
        // The activity is destroyed before the main thread settles, so any answer still queued
        // arrives only after the player is gone.
        left.pause().stop().destroy();
        // Three settle rounds let that pending answer run. The view's URI then shows whether it
        // was still applied to the closed view.
        device.settle(3);
        return shadowOf(view).getVideoURIString();
    }

    /**
     * Covers the three web players in turn. device.back().top() returns to the article before each
     * helper call, and the final back proves the article was still under the players.
     */
    @Test
    public void webPlayersLoadTheirVideo() throws Exception {
        Device device = app();
        play(device, "recette-caramel-au-beurre-sale");
        assertEquals(YouTubeActivity.class, device.top().getClass());
        WebView youTube = (WebView) ((ViewGroup) device.top().findViewById(R.id.youtube_view)).getChildAt(0);
        // The id is matched with its surrounding quotes, so it must appear as a quoted string in
        // the HTML given to the web view.
        assertTrue(shadowOf(youTube).getLastLoadDataWithBaseURL().data.contains("\"yt-caramel-beurre-sale\""));

        MediaActivityHelper.openDailymotionActivity(device.back().top(), "dm-tarte-tatin");
        device.settle(2);
        assertEquals(DailymotionActivity.class, device.top().getClass());
        // The expected URL is the embed path, then the video id, then autoplay=1.
        assertEquals("https://www.dailymotion.com/embed/video/dm-tarte-tatin?autoplay=1",
                shadowOf((WebView) device.top().findViewById(R.id.webview)).getLastLoadedUrl());

        MediaActivityHelper.openVideoWebViewActivity(device.back().top(), "https://video.example/embed/tarte-tatin");
        device.settle(2);
        assertEquals(VideoWebViewActivity.class, device.top().getClass());
        assertEquals("https://video.example/embed/tarte-tatin", shadowOf((WebView) device.top().findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(ArticleActivity.class, device.back().top().getClass());
    }

    /**
     * Plays a stream from an article, then checks the view report sent to the metrics server. It
     * then checks that a wrong key closes the player and that leaving early leaves no address.
     */
    @Test
    public void brightcovePlayerPlaysTheAccountsVideoAndReportsTheView() throws Exception {
        Device device = app();
        play(device, "recette-demouler-une-tarte-tatin").settle(1);
        assertEquals(BrightcoveActivity.class, device.top().getClass());
        assertEquals("https://cdn.example/bc/tarte-tatin/master.m3u8", playing(device));

        // Runs the queued services so the view report is sent before the metrics server is read.
        device.runServices();
        String views;
        // The metrics server answers its "views" path with a JSON array of strings; only the first
        // entry is checked.
        try (InputStream in = new URL(System.getProperty("METRICS_SERVER") + "views").openStream()) {
            views = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsString();
        }
        assertTrue(views, views.contains("video=bc-tarte-tatin&account=acc-cuisine"));

        // With "wrong-key", the player closes; after three settle rounds the article is on top
        // again.
        MediaActivityHelper.openBrightcoveActivity(device.back().top(), "bc-tarte-tatin", "acc-cuisine", "wrong-key", false);
        device.settle(3);
        assertEquals("refused: the player closes", ArticleActivity.class, device.top().getClass());

        // The key is correct this time, so a null from givenAfterLeaving can only come from
        // leaving before the address arrived.
        MediaActivityHelper.openBrightcoveActivity(device.top(), "bc-tarte-tatin", "acc-cuisine", "pk-cuisine", false);
        assertNull(givenAfterLeaving(device, BrightcoveActivity.class));
    }

    /**
     * The same flow for the Fenbelix player: it plays the video's stream, closes on an unknown id,
     * and drops an address that arrives after it was left.
     */
    @Test
    public void fenbelixPlayerPlaysTheVideosAssets() throws Exception {
        Device device = app();
        play(device, "recette-tarte-tatin-pas-a-pas").settle(1);
        assertEquals(VideoFenbelixActivity.class, device.top().getClass());
        assertEquals("https://cdn.example/video/tarte-tatin/master.m3u8", playing(device));

        MediaActivityHelper.openVideoFenbelixActivity(device.back().top(), "vf-unknown", false);
        device.settle(3);
        // Only the absence of the player is checked, not which screen replaced it.
        assertFalse("no assets: the player closes", device.top() instanceof VideoFenbelixActivity);

        MediaActivityHelper.openVideoFenbelixActivity(device.top(), "vf-tarte-tatin", false);
        assertNull(givenAfterLeaving(device, VideoFenbelixActivity.class));
    }
}
