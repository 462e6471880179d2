/*
 * Shows a gazette slide's video full-card, with a mute toggle, play/pause, a countdown timer bar
 * and a seek bar. Playback runs only while the card is both started (onStart/onStop) and visible
 * (visibilityChanged), and handleVideo is the one switch that either loads the URI or saves the
 * position and stops. Loading shows a spinner until onPrepared, which seeks to the saved position,
 * applies volume, sizes both bars to the duration and starts playback. A Handler-posted runnable
 * then refreshes the bars every second while started, and dataChanged resets the position for each
 * new slide.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.airbnb.lottie.LottieAnimationView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;

public class FullVideoCardView extends DefaultCardView implements OnPreparedListener,
        OnCompletionListener {

    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    private VideoView mVideoView;
    /**
     * Shared by every instance, so muting or unmuting on one card carries over to the next card
     * that prepares or rebinds its mute button. It starts muted.
     */
    public static boolean sSoundOption = false;

    /**
     * Playback position in milliseconds, saved when playback stops and restored by onPrepared; 0
     * means start from the beginning.
     */
    private long mPosition;
    private ImageView mPlayPauseButton;
    private LottieAnimationView mSpinner;

    public FullVideoCardView(Context context) {
        super(context);
    }

    public FullVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullVideoCardView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void dataChanged() {
        // A newly bound slide starts from the beginning.
        mPosition = 0;
        // Without a video URL nothing is set up and handleVideo is not reached from here.
        if (mSlide != null && mSlide.getMedia() != null && !TextUtils.isEmpty(mSlide.getMedia().getVideoUrl())) {
            handleMuteOptionView();
            handlePlayIcon();
            // The mute button only gets a listener when the media has sound, and the credits are
            // then pushed down to make room for it.
            if (mSlide.getMedia().isSound()) {
                findViewById(R.id.sound).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sSoundOption = !sSoundOption;
                        handleMuteOptionView();
                        if (mVideoView != null) {
                            final float volume = sSoundOption ? 1f : 0f;
                            mVideoView.setVolume(volume);
                        }
                    }
                });
                ((ViewGroup.MarginLayoutParams)findViewById(R.id.credits).getLayoutParams()).topMargin =
                        getResources().getDimensionPixelSize(R.dimen.activity_quadruple_margin);
            }

            handleVideo();
        }
    }

    private void handleMuteOptionView() {
        if (mSlide != null && mSlide.getMedia() != null) {
            // The mute button is hidden for media without sound, and on tablets while the card is
            // not visible; otherwise its selected state mirrors the shared sound option.
            if ((!mIsViewVisible && CommonsBase.sIsTabletVersion) || !mSlide.getMedia().isSound()) {
                findViewById(R.id.sound).setVisibility(View.GONE);
            } else {
                findViewById(R.id.sound).setVisibility(View.VISIBLE);
                findViewById(R.id.sound).setSelected(sSoundOption);
            }
        }
    }

    private void handlePlayIcon() {
        // The play icon appears only on tablets for a card that is not visible; on phones it is
        // always hidden.
        if ((mIsViewVisible || !CommonsBase.sIsTabletVersion)) {
            findViewById(R.id.gazette_video_play).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gazette_video_play).setVisibility(View.VISIBLE);
        }
    }

    @Override
    void visibilityChanged() {
        handleVideo();
        handleMuteOptionView();
        handlePlayIcon();
    }

    private boolean mIsStarted;

    @Override
    public void onStart() {
        mIsStarted = true;
        handleVideo();
    }

    @Override
    public void onStop() {
        mIsStarted = false;
        handleVideo();
    }

    /**
     * Both conditions are required. For example, a visible card in a stopped activity, or a
     * started card that is no longer visible, stops playback and saves its position.
     */
    private void handleVideo() {
        if (mIsStarted && mIsViewVisible) {
            loadVideo();
            handleLoadingAnimation(true);
        } else {
            mVideoView.setVisibility(View.GONE);
            handleLoadingAnimation(false);
            try {
                if (mVideoView != null) {
                    // Saving the position before stopping lets the next onPrepared resume at the
                    // same point. Player exceptions are swallowed so that stopping never fails the
                    // caller.
                    mPosition = mVideoView.getCurrentPosition();
                    mVideoView.stopPlayback();
                }
            } catch (Exception e) {
                // Something went wrong
            }
        }
        handleProgressBar();
    }

    private void handleLoadingAnimation(boolean isOn) {
        if (isOn) {
            mSpinner.setVisibility(View.VISIBLE);
            mSpinner.playAnimation();
        } else {
            mSpinner.setVisibility(View.GONE);
            mSpinner.pauseAnimation();
        }
    }

    private void handleProgressBar() {
        // Removing pending callbacks first keeps the bars from being driven by a runnable left
        // over from an earlier start.
        stopProgressAutomation();
        if (mIsStarted && mIsViewVisible) {
            startProgressAutomation();
        }
    }

    @Override
    void init() {
        mPlayPauseButton = (ImageView) findViewById(R.id.brightcove_play_pause);
        mVideoView = findViewById(R.id.normal_video_view);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setScaleType(ScaleType.CENTER_CROP);
        findViewById(R.id.brightcove_play_pause).setOnClickListener(v -> {
        });
        mSpinner = (LottieAnimationView) findViewById(R.id.spinner);

        // These are phone-only layout tweaks: a black quote background, and a sound button offset
        // from the top and from the right, where the right margin is the sum of two dimensions.
        if (!CommonsBase.sIsTabletVersion) {
            findViewById(R.id.quote_layout).setBackgroundColor(Color.BLACK);
        }
        if (!CommonsBase.sIsTabletVersion) {
            int sound_margin = getResources().getDimensionPixelSize(R.dimen.activity_one_and_half_margin);
            ((ViewGroup.MarginLayoutParams) findViewById(R.id.sound_layout).getLayoutParams()).topMargin = sound_margin;
            sound_margin = getResources().getDimensionPixelSize(R.dimen.gazette_special_sound_margin);
            sound_margin += getResources().getDimensionPixelSize(R.dimen.activity_triple_margin);
            ((ViewGroup.MarginLayoutParams) findViewById(R.id.sound_layout).getLayoutParams()).rightMargin = sound_margin;
        }
        mVideoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer bar only becomes visible in onPrepared, so tapping the video toggles
                // the control panel only after a video has been prepared.
                if (findViewById(R.id.timer_bar).getVisibility() == View.VISIBLE) {
                    if (findViewById(R.id.brightcove_player).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.brightcove_player).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.brightcove_player).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ((SeekBar) findViewById(R.id.brightcove_progress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only once a duration is known. Updates from the timer
                // runnable also arrive here with fromUser false and are ignored.
                if (fromUser) {
                    if (mIsStarted && mVideoView != null && mVideoView.getDuration() > 0) {
                        mVideoView.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the refresh during a drag keeps the runnable from moving the thumb under
                // the finger; the refresh resumes on release.
                stopProgressAutomation();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startProgressAutomation();
            }
        });

        mPlayPauseButton.setOnClickListener(v -> startPausePlayer());
    }

    private void loadVideo() {
        if (mSlide.getMedia() != null && !TextUtils.isEmpty(mSlide.getMedia().getVideoUrl())) {
            if (mIsStarted && mIsViewVisible) {
                final Uri videoUri = Uri.parse(mSlide.getMedia().getVideoUrl());
                mVideoView.setVideoURI(videoUri);
            }
        }
    }

    @Override
    public void onCompletion() {
        // Looping media restart at the end; for other media nothing happens.
        if (mSlide != null && mSlide.getMedia() != null && mSlide.getMedia().isLoop()) {
            mVideoView.restart();
        }
    }

    @Override
    public void onPrepared() {
        // Resumes at the position saved by handleVideo, or at 0 for a freshly bound slide.
        mVideoView.seekTo(mPosition);
        // Sound plays only when the shared option is on and the media has sound, and a missing
        // slide or media counts as having sound. For example, with the option on but isSound()
        // false, the volume is 0f.
        final float volume = sSoundOption
                && (mSlide == null || mSlide.getMedia() == null || mSlide.getMedia().isSound())
                ? 1f : 0f;
        mVideoView.setVolume(volume);
        mVideoView.setVisibility(View.VISIBLE);
        handleLoadingAnimation(false);
        // The timer bar counts down: its max and starting progress are both the duration, and the
        // runnable later sets it to duration minus position. The seek bar runs forward from 0 to
        // the duration. For a 60000 ms video at 15000 ms, the timer bar shows 45000 and the seek
        // bar 15000.
        findViewById(R.id.timer_bar).setVisibility(View.VISIBLE);
        ((ProgressBar) findViewById(R.id.timer_bar)).setMax((int) mVideoView.getDuration());
        ((ProgressBar) findViewById(R.id.timer_bar)).setProgress((int) mVideoView.getDuration());
        ((SeekBar) findViewById(R.id.brightcove_progress)).setMax((int) mVideoView.getDuration());
        // Toggles on isPlaying, so right after preparation this starts the video unless it is
        // already playing.
        startPausePlayer();
    }

    private void startPausePlayer() {
        // Each toggle also starts or stops the progress refresh and swaps the icon to the action
        // the next tap will perform.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            stopProgressAutomation();
            mPlayPauseButton.setImageResource(R.drawable.ic_media_play);
        } else {
            mVideoView.start();
            startProgressAutomation();
            mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.view_gazette_videof;
    }

    Handler mTimerHandler = new Handler();
    Runnable mTimerRunnable = new Runnable() {

        @Override
        public void run() {
            // Bar updates are skipped until the player reports a positive duration.
            if (mVideoView != null && mVideoView.getDuration() > 0) {
                ((ProgressBar) findViewById(R.id.timer_bar)).setProgress((int) (mVideoView.getDuration() - mVideoView.getCurrentPosition()));
                ((SeekBar) findViewById(R.id.brightcove_progress)).setProgress((int) mVideoView.getCurrentPosition());
            }
            // Reposts itself every DEFAULT_UPDATE_PERIOD while the card is started, so the refresh
            // ends once onStop clears the flag or stopProgressAutomation removes the pending post.
            if (mIsStarted) {
                startProgressAutomation();
            }
        }
    };

    private void startProgressAutomation() {
        mTimerHandler.postDelayed(mTimerRunnable, DEFAULT_UPDATE_PERIOD);
    }

    private void stopProgressAutomation() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    /**
     * Walks the chain of wrapped contexts until it reaches an Activity, and returns null when the
     * chain ends without one.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
