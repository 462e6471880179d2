package fr.fenbelix.pleiads.utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.List;

public class VideoUtils {

    /**
     * Pauses the playing videos; each one starts again where it stopped.
     */
    public static void stopAllVideos(List<VideoView> videos) {
        for (VideoView video : videos) {
            if (video.isPlaying()) {
                video.pause();
            }
        }
    }
}
