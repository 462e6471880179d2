/*
 * Fills a video preview from a body item's own image URL and duration, with no network lookup, and
 * binds a click that records a stat and opens the video activity by id.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

/**
 * Preview for a Fenbelix-hosted video. It shows the item's own image and duration, and a tap opens
 * the video activity by id.
 */
public class VideoFenbelixPreView extends VideoPreView {

    public VideoFenbelixPreView(Context context) {
        super(context);
    }

    public VideoFenbelixPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFenbelixPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoFenbelixPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setData(BodyItem bodyItem, Article article, int position) {
        // A null item leaves the view exactly as it was, including any earlier image and click
        // listener.
        if (bodyItem != null) {
            final ImageView imageView = (ImageView) findViewById(R.id.video_image);
            // The placeholder goes in first so an item without an image URL does not keep a reused
            // view's previous picture.
            imageView.setImageResource(R.drawable.placeholder);

            if (bodyItem.getImage() != null && !TextUtils.isEmpty(bodyItem.getImage().getUrl())) {
                UtilsBase.setImage(imageView, bodyItem.getImage().getUrl(), true);
            }
            String time = UtilsBase.getDurationString(bodyItem.getDuration());
            // An empty duration string hides the label rather than showing blank text.
            if (!TextUtils.isEmpty(time)) {
                findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.article_video_time)).setText(time);
            } else {
                findViewById(R.id.article_video_time).setVisibility(View.GONE);
            }

            setOnClickListener(v -> {
                // The listener captures this item's time and id. An empty duration is reported as
                // null.
                String duration = TextUtils.isEmpty(time) ? null : time;
                sendStat(article, duration);
                MediaActivityHelper.openVideoFenbelixActivity(getContext(), bodyItem.getId(),
                        false);
            });
        }
    }
}
