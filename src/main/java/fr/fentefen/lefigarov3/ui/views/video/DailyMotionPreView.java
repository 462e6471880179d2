/*
 * Binds a Dailymotion body item to the preview that VideoPreView inflates. The thumbnail is loaded
 * from the item's id. A tap sends the video stat without a duration and opens the Dailymotion
 * player for the same id. A null body item leaves the image and any earlier click listener as they
 * were.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

/**
 * Shows a Dailymotion video's thumbnail and opens the Dailymotion player when tapped.
 */
public class DailyMotionPreView extends VideoPreView {

    /**
     * The %s receives the video id through buildVideoUrl, which gives the thumbnail address for
     * that video.
     */
    public static final String DAILYMOTION_IMAGE_URL = "https://www.dailymotion.com/thumbnail/video/%s";

    public DailyMotionPreView(Context context) {
        super(context);
    }

    public DailyMotionPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyMotionPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DailyMotionPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static String buildVideoUrl(String videoId) {
        return String.format(DAILYMOTION_IMAGE_URL, videoId);
    }

    @Override
    public void setData(BodyItem bodyItem, Article article, int position) {
        if (bodyItem != null) {
            ImageView videoImage = findViewById(R.id.video_image);
            videoImage.setImageResource(R.drawable.placeholder);
            UtilsBase.setImage(videoImage, buildVideoUrl(bodyItem.getId()), true);
            // The listener keeps the bodyItem and article of this call; a later setData replaces
            // it.
            setOnClickListener(v -> {
                sendStat(article, null);
                MediaActivityHelper.openDailymotionActivity(getContext(), bodyItem.getId());
            });
        }
    }
}
