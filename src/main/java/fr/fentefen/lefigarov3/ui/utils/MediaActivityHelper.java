/*
 * Starts the media viewer and video player activities through static helpers. Each helper builds
 * an explicit Intent for one activity, stores its arguments as extras under fixed string keys and
 * starts it from the given context. The keys must match what the target activity reads. No task
 * flags are added, so the context is expected to be an Activity.
 */
package fr.fentefen.lefigarov3.ui.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.ui.activities.SingleImageActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.BrightcoveActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.DailymotionActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.VideoFenbelixActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.VideoStreamUrlActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.VideoWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.videos.YouTubeActivity;

public class MediaActivityHelper {

    /**
     * Besides the video id, the player gets the account id and policy key; MediaUtils can resolve
     * that key from a Media or BodyItem.
     */
    public static void openBrightcoveActivity(Context context, String videoId, String accountId, String policyKey, boolean skipAds) {
        Intent i = new Intent(context, BrightcoveActivity.class);
        i.putExtra("video_id", videoId);
        i.putExtra("account_id", accountId);
        i.putExtra("policy_key", policyKey);
        i.putExtra("skip_ads", skipAds);
        context.startActivity(i);
    }

    public static void openDailymotionActivity(Context context, String videoId) {
        Intent i = new Intent(context, DailymotionActivity.class);
        i.putExtra("video_id", videoId);
        context.startActivity(i);
    }

    /**
     * articlesFrom and the boolean flag are stored as int and boolean extras, so the activity must
     * read them with the matching typed getters.
     */
    public static void openDiaporamaActivity(Context context, String articleId, int articlesFrom, String url, String diaporamaAdsId, boolean showOnlyMainPicture) {
        Intent i = new Intent(context, DiaporamaActivity.class);
        i.putExtra("article_id", articleId);
        i.putExtra("articles_from", articlesFrom);
        i.putExtra("url", url);
        i.putExtra("diaporama_ads_id", diaporamaAdsId);
        i.putExtra("show_only_main_picture", showOnlyMainPicture);
        context.startActivity(i);
    }

    public static void openSingleImageActivity(Context context, String imageUrl, int imageId, String imageLegend, String imageCopyright) {
        Intent i = new Intent(context, SingleImageActivity.class);
        i.putExtra("image_url", imageUrl);
        i.putExtra("image_id", imageId);
        i.putExtra("image_legend", imageLegend);
        i.putExtra("image_copyright", imageCopyright);
        context.startActivity(i);
    }

    /**
     * Same video_id and skip_ads keys as the Brightcove helper, but without account id or policy
     * key.
     */
    public static void openVideoFenbelixActivity(Context context, String videoId, boolean skipAds) {
        Intent i = new Intent(context, VideoFenbelixActivity.class);
        i.putExtra("video_id", videoId);
        i.putExtra("skip_ads", skipAds);
        context.startActivity(i);
    }

    /**
     * The stream URL is passed under its own key, not under video_id.
     */
    public static void openVideoStreamUrlActivity(Context context, String streamVideoUrl, boolean skipAds) {
        Intent i = new Intent(context, VideoStreamUrlActivity.class);
        i.putExtra("stream_video_url", streamVideoUrl);
        i.putExtra("skip_ads", skipAds);
        context.startActivity(i);
    }

    /**
     * Uses the same url key as the diaporama helper, with no other extras.
     */
    public static void openVideoWebViewActivity(Context context, String url) {
        Intent i = new Intent(context, VideoWebViewActivity.class);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    /**
     * Only the video id is passed, under the shared video_id key.
     */
    public static void openYouTubeActivity(Context context, String videoId) {
        Intent i = new Intent(context, YouTubeActivity.class);
        i.putExtra("video_id", videoId);
        context.startActivity(i);
    }
}
