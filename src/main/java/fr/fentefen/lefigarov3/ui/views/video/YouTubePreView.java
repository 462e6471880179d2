/*
 * Shows a YouTube video as a tappable thumbnail in an article body: setData loads the thumbnail
 * built from the body item's id, and a click records a stat for the article and then opens the
 * video player for that same id.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

public class YouTubePreView extends VideoPreView {

    /**
     * The single %s is replaced by the video id to form the thumbnail address.
     */
    public static final String YOUTUBE_IMAGE_URL = "http://img.youtube.com/vi/%s/0.jpg";

    public YouTubePreView(Context context) {
        super(context);
    }

    public YouTubePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YouTubePreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static String buildVideoUrl(String videoId) {
        return String.format(YOUTUBE_IMAGE_URL, videoId);
    }

    /**
     * A null bodyItem leaves the view as it was, with no new image and no new click handler.
     */
    @Override
    public void setData(BodyItem bodyItem, Article article, int index) {
        if (bodyItem != null) {
            ImageView videoImage = findViewById(R.id.video_image);
            // The placeholder is set first so that a reused view shows it, and not the previous
            // item's picture, until the remote thumbnail has loaded.
            videoImage.setImageResource(R.drawable.placeholder);
            UtilsBase.setImage(videoImage, buildVideoUrl(bodyItem.getId()), true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat is sent before the player opens, using the article passed to
                    // setData.
                    sendStat(article, null);
                    MediaActivityHelper.openYouTubeActivity(getContext(), bodyItem.getId());
                }
            });
        }
    }
}
