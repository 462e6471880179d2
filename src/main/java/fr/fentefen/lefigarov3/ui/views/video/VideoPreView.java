package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the in-article video previews: a 16:9 thumbnail with a play icon and an optional duration
 * label. Subclasses bind a body item and open their player on tap.
 */
public abstract class VideoPreView extends RelativeLayout {

    public VideoPreView(Context context) {
        super(context);
        init();
    }

    public VideoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_video_preview, this);
    }

    public abstract void setData(BodyItem bodyItem, Article article, int position);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Video play stat of the article, with the duration text when it is known.
     */
    protected void sendStat(Article article, String duration) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("article", article);
        if (duration != null) {
            extras.put("video_play_length", duration);
        }
        StatsManager.handleStat(getContext(), 4004, extras);
    }
}
