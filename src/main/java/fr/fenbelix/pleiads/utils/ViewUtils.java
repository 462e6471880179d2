package fr.fenbelix.pleiads.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.data.model.Text;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Builds the parts of a Pleiads page and follows which bricks are on screen.
 */
public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();
    private static final long TYPING_DELAY = 50;

    /**
     * Checks every brick against the screen after a scroll or a layout; the page's background
     * video plays throughout.
     */
    public static void calculateViews(PleiadsFragment fragment) {
        if (fragment.getPleiads() == null || fragment.getView() == null) return;
        playVideo(((ViewGroup) fragment.getView().findViewById(R.id.main_background)).getChildAt(0), true);
        for (BricksAdapter.ViewHolder viewHolder : fragment.getViewHolders()) {
            if (viewHolder.getBrick() != null) {
                updateBrick(fragment, viewHolder, isOnScreen(viewHolder.itemView, fragment.getHeight()));
            }
        }
    }

    /**
     * A brick coming on screen starts its media's time, calls its pixel tracker once and animates
     * its texts; going off screen it adds the media's time. Its videos play only while on screen.
     */
    public static void updateBrick(PleiadsFragment fragment, BricksAdapter.ViewHolder viewHolder, boolean onScreen) {
        Brick brick = viewHolder.getBrick();
        if (brick == null) return;
        PleiadsMedia media = brick.getActiveMedia();
        if (onScreen != brick.isVisible()) {
            long now = System.currentTimeMillis();
            brick.setVisible(onScreen);
            if (onScreen) {
                if (media != null) {
                    media.setStartWatchingTime(now);
                    media.setVisible(true);
                    if (!media.isWasPixelTracked()) StatsUtils.sendPixelTracker(fragment.getActivity(), media);
                }
                animateTexts(fragment, viewHolder.itemView.findViewById(R.id.pleiads_texts));
            } else if (media != null && media.isVisible()) {
                media.setWatchingTime(media.getWatchingTime() + now - media.getStartWatchingTime());
                media.setVisible(false);
            }
        }
        playVideo(viewHolder.itemView.findViewById(R.id.pleiads_video), onScreen);
        playVideo(((ViewGroup) viewHolder.itemView.findViewById(R.id.pleiads_brick_background)).getChildAt(0), onScreen);
    }

    /**
     * On screen means attached and at least partly within the first height px of the list.
     */
    public static boolean isOnScreen(View itemView, int height) {
        return itemView.getParent() != null && itemView.getBottom() > 0 && itemView.getTop() < height;
    }

    /**
     * Replaces what the container shows with the background. A video starts at once with autoPlay,
     * otherwise at the next calculateViews that finds it on screen.
     */
    public static void handleBackground(PleiadsFragment fragment, ViewGroup container, Pleiads.Background background, boolean autoPlay) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoView) {
                ((VideoView) container.getChildAt(i)).release();
                fragment.getVideos().remove(container.getChildAt(i));
            }
        }
        container.removeAllViews();
        container.setBackgroundColor(background != null ? parseColor(background.getColor(), Color.TRANSPARENT) : Color.TRANSPARENT);
        if (background == null) return;
        if (!TextUtils.isEmpty(background.getVideo())) {
            VideoView video = new VideoView(container.getContext());
            video.setScaleType(ScaleType.CENTER_CROP);
            container.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            prepareVideo(fragment, video, background.getVideo());
            if (autoPlay) video.start();
        } else if (!TextUtils.isEmpty(background.getImage())) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            UtilsBase.setImage(image, background.getImage(), false);
        }
    }

    /**
     * Shows the header above the list and under the buttons, or removes it when there is none.
     */
    public static void loadHeader(PleiadsFragment fragment) {
        if (fragment.getView() == null || fragment.getPleiads() == null) return;
        ViewGroup main = fragment.getView().findViewById(R.id.main_view);
        View old = main.findViewById(R.id.pleiads_header);
        if (old != null) main.removeView(old);
        Pleiads.Header header = fragment.getPleiads().getHeader();
        if (header == null) return;
        ImageView view = (ImageView) LayoutInflater.from(main.getContext()).inflate(R.layout.pleiads_header, main, false);
        view.getLayoutParams().height = getHeaderHeight(main.getContext(), header);
        view.setBackgroundColor(parseColor(header.getColor(), Color.TRANSPARENT));
        UtilsBase.setImage(view, header.getImage(), false);
        main.addView(view, main.indexOfChild(fragment.getRecyclerView()) + 1);
    }

    public static int getHeaderHeight(Context context, Pleiads.Header header) {
        return header.getHeight() > 0
                ? UtilsBase.dpToPx(context, header.getHeight())
                : context.getResources().getDimensionPixelSize(R.dimen.pleiads_header_height);
    }

    /**
     * With resize, the media layout takes the media's shape at the given width.
     */
    public static void handleImageMedia(int width, View mediaLayout, PleiadsMedia media, boolean resize) {
        if (mediaLayout == null || media == null) return;
        if (resize) resize(mediaLayout, width, media.getRatio());
        UtilsBase.setImage((ImageView) mediaLayout.findViewById(R.id.image), media.getImage(), false);
    }

    /**
     * ratio is height / width; 0 or less lets the content decide.
     */
    public static void resize(View view, int width, float ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ratio > 0 ? Math.round(width * ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    /**
     * The video loops at the page's sound level and is released with the page.
     */
    public static void prepareVideo(PleiadsFragment fragment, final VideoView video, String url) {
        video.setVolume(fragment.isSoundOption() ? 1 : 0);
        video.setOnCompletionListener(video::restart);
        video.setVideoURI(Uri.parse(url));
        if (!fragment.getVideos().contains(video)) fragment.getVideos().add(video);
    }

    /**
     * A tap opens the url, or shows the message; without either the view takes no tap.
     */
    public static void handleCTA(final PleiadsFragment fragment, View view, final PleiadsMedia.Cta cta) {
        if (cta == null || (TextUtils.isEmpty(cta.getUrl()) && TextUtils.isEmpty(cta.getMessage()))) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        view.setOnClickListener(v -> {
            if (TextUtils.isEmpty(cta.getUrl())) {
                fragment.showSnack(cta.getMessage());
                return;
            }
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cta.getUrl())));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity for " + cta.getUrl());
            }
        });
    }

    public static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static void playVideo(View view, boolean play) {
        if (!(view instanceof VideoView) || view.getVisibility() != View.VISIBLE) return;
        VideoView video = (VideoView) view;
        if (play && !video.isPlaying()) {
            video.start();
        } else if (!play && video.isPlaying()) {
            video.pause();
        }
    }

    /**
     * Each text is animated the first time its brick comes on screen after being bound.
     */
    private static void animateTexts(PleiadsFragment fragment, ViewGroup texts) {
        for (int i = 0; i < texts.getChildCount(); i++) {
            final TextView view = (TextView) texts.getChildAt(i);
            Text text = fragment.getTexts().remove(view);
            if (text == null) continue;
            if (text.getAnimation() == Text.ANIMATION.TYPE_ON) {
                final String full = text.getText();
                ValueAnimator typing = ValueAnimator.ofInt(0, full.length());
                typing.setDuration(TYPING_DELAY * full.length());
                typing.addUpdateListener(animation -> view.setText(full.substring(0, (int) animation.getAnimatedValue())));
                typing.start();
            } else if (text.getAnimation().getAnimation() != 0) {
                Animator animator = AnimatorInflater.loadAnimator(view.getContext(), text.getAnimation().getAnimation());
                animator.setTarget(view);
                animator.start();
            }
        }
    }
}
