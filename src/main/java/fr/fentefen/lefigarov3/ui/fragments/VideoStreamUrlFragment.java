/*
 * Plays a video from a stream URL, with an optional preroll ad before it and a postroll ad after
 * it, chosen from a shared global counter and the configured first and period values. The URL and
 * skip flag arrive through the arguments bundle and are saved and restored under the same keys.
 * onCreateView binds the views and wires the listeners, and onActivityCreated then runs loadData,
 * which calls startVideo to pick the first phase. adFinished and onCompletion move between phases,
 * and onStart and stop resume or suspend whichever player mPhase names. mIsPausedState and
 * mPlayerPosition carry the playback position across a stop and start.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.AdVideo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.videos.VideoStreamUrlActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

public class VideoStreamUrlFragment extends BaseFragment implements OnCompletionListener, OnPreparedListener, OnErrorListener, AdVideoListener {
    private static final String TAG = VideoStreamUrlFragment.class.getSimpleName();

    /**
     * mPhase takes one of these values, and onStart, stop, adFinished and onCompletion branch on
     * it to decide which player is active.
     */
    private static final int PHASE_UNKNOWN = 0;
    private static final int PHASE_PREROLL_VIDEO = 1;
    private static final int PHASE_VIDEO = 2;
    private static final int PHASE_POSTROLL_VIDEO = 3;
    /**
     * Milliseconds between seek bar refreshes posted to mHandler.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;

    /**
     * Starts true and stays true until onStart; stop sets it back. onPrepared only auto-starts
     * playback, and user drags on the seek bar only seek, while it is false.
     */
    private boolean mIsPausedState = true;
    /**
     * Position in milliseconds captured by stop during PHASE_VIDEO and sought back to in
     * onPrepared; it is 0 on the first play.
     */
    private long mPlayerPosition = 0;
    private int mPhase = PHASE_UNKNOWN;
    private Uri mUri = null;
    private boolean mSkipAds = false;
    /**
     * Set from mSkipAds in loadData; when true, startVideo neither counts the video nor shows a
     * preroll, and onCompletion skips the postroll.
     */
    private boolean mIsFree = false;


    private VideoView mVideoView;
    private ImageView mPlayPauseButton;
    private SeekBar mSeekBar;
    private Handler mHandler;
    private Runnable mRunnable;
    private View mMediaController;
    private View mToolbar;
    private AdVideo mPrerollVideo;
    private AdVideo mPostrollVideo;
    private String mVideoUrl;


    public VideoStreamUrlFragment() {
    }

    /**
     * Uses the same bundle keys that saveState writes and restoreState reads.
     */
    public static VideoStreamUrlFragment newInstance(String videoUrl, boolean skipAds) {
        VideoStreamUrlFragment fragment = new VideoStreamUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stream_video_url", videoUrl);
        bundle.putBoolean("skip_ads", skipAds);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early when there is no view, because startVideo and playVideo touch views bound in
     * onCreateView.
     */
    private void loadData() {
        if (getView() == null) {
            return;
        }

        // Any failure while parsing or starting is passed to the application when it implements
        // LeFenbelixApplicationInterface, and is otherwise dropped.
        try {
            mUri = Uri.parse(mVideoUrl);
            mIsFree = mSkipAds;

            startVideo();
        } catch (Exception e) {
            if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                LeFenbelixApplicationInterface application = (LeFenbelixApplicationInterface) getActivity()
                        .getApplication();
                application.handleException(e);
            }
        }
    }

    /**
     * Only shows the controls and sets the URI; playback begins later in onPrepared. A null URI
     * closes the host activity.
     */
    private void playVideo() {
        mMediaController.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);

        if (mUri != null) {
            mVideoView.setVideoURI(mUri);
        } else getActivity().finish();
    }

    /**
     * Each ACTION_DOWN flips the controller and toolbar between visible and invisible. It always
     * returns true, so the video view consumes every touch event it receives.
     */
    private boolean setTouchListener(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMediaController.getVisibility() == View.VISIBLE) {
                mMediaController.setVisibility(View.INVISIBLE);
                mToolbar.setVisibility(View.INVISIBLE);
            } else {
                mMediaController.setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    private void setupPlayer() {
        mPlayPauseButton.setOnClickListener(view -> {

            if (mVideoView != null && getActivity() != null) {
                Map<String, Object> params = new HashMap<>();
                // Records the state from before the toggle, since startPausePlayer runs after
                // this.
                params.put("is_playing", mVideoView.isPlaying());
                StatsManager.handleStat(getActivity(), 4001, params);
            }

            startPausePlayer();
        });
        mVideoView.setOnTouchListener((view, motionEvent) -> setTouchListener(motionEvent));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startProgressAutomation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopProgressAutomation();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The handler's own setProgress calls arrive with fromUser false, so only real
                // drags seek. Seeking also waits until the player is not paused and reports a
                // known duration.
                if (fromUser) {
                    if (!mIsPausedState) {
                        if (mVideoView != null && mVideoView.getDuration() > 0) {
                            // Progress is in milliseconds because onPrepared sets the bar's max to
                            // the duration and the runnable sets it to the current position.
                            mVideoView.seekTo(progress);
                        }
                    }
                }
            }
        });
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
    }

    private void startPausePlayer() {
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
    protected void populateArguments(Bundle bundle) {
        mVideoUrl = bundle.getString("stream_video_url");
        mSkipAds = bundle.getBoolean("skip_ads");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mVideoUrl = savedInstanceState.getString("stream_video_url");
        mSkipAds = savedInstanceState.getBoolean("skip_ads");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("stream_video_url", mVideoUrl);
        outState.putBoolean("skip_ads", mSkipAds);
    }

    private void startProgressAutomation() {
        // Removes any runnable already queued, so that repeated calls leave only one
        // self-reposting update loop.
        stopProgressAutomation();
        // AutoIncrement SeekBar
        mRunnable = new Runnable() {

            @Override
            public void run() {
                mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
                // Reposts itself, so updates continue once per period until stopProgressAutomation
                // removes it.
                mHandler.postDelayed(this, DEFAULT_UPDATE_PERIOD);
            }
        };
        mHandler.postDelayed(mRunnable, DEFAULT_UPDATE_PERIOD);
    }

    private void stopProgressAutomation() {
        // Guards calls made before onCreateView creates the handler or before any runnable exists.
        if ((mHandler != null) && (mRunnable != null)) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void adFinished() {
        // A finished preroll hands over to the main video; a finished postroll closes the activity
        // only when it is a VideoStreamUrlActivity. In any other phase the call has no effect.
        if (mPhase == PHASE_PREROLL_VIDEO) {
            mPhase = PHASE_VIDEO;
            playVideo();
        } else if (mPhase == PHASE_POSTROLL_VIDEO) {
            if (getActivity() instanceof VideoStreamUrlActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onCompletion() {
        // The counter was already raised in startVideo, so the postroll uses the same count.
        // Example: first 3 and period 2 give postrolls at counts 3, 5, 7, because (5 - 3) % 2 == 0
        // and 4 does not match.
        if (CommonsBase.sConfiguration.getFirstPostrollVideoAd() >= 1
                && CommonsBase.sConfiguration.getPostrollVideoAdPeriod() >= 1
                && CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPostrollVideoAd()
                && ((CommonsBase.sBrightcoveVideoCounter
                - CommonsBase.sConfiguration.getFirstPostrollVideoAd()) % CommonsBase.sConfiguration
                .getPostrollVideoAdPeriod()) == 0 && AdsUtils.canShowAds() && !mIsFree) {
            // Hides the player views before the ad runs in its container.
            mMediaController.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);

            mPhase = PHASE_POSTROLL_VIDEO;
            mPostrollVideo.startVideo();
        } else {
            if (getActivity() instanceof VideoStreamUrlActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_fenbelix, container, false);

        mPlayPauseButton = (ImageView) root.findViewById(R.id.video_play_pause);
        mSeekBar = (SeekBar) root.findViewById(R.id.video_progress);
        mVideoView = (VideoView) root.findViewById(R.id.video_view);
        mVideoView.isPlaying();
        mMediaController = root.findViewById(R.id.video_player);

        // Both ad players share the same container view and differ only in the boolean flag;
        // mPhase decides which one is driven.
        mPrerollVideo = new AdVideo(this, (ViewGroup) root.findViewById(R.id.video_ad), true);
        mPostrollVideo = new AdVideo(this, (ViewGroup) root.findViewById(R.id.video_ad), false);
        mToolbar = root.findViewById(R.id.toolbar);

        setupPlayer();

        // The Handler is bound to the thread running onCreateView, so the progress runnable runs
        // on that thread and may touch views.
        mHandler = new Handler();
        root.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, then removes any pending seek bar update.
        mVideoView.release();
        stopProgressAutomation();
    }

    @Override
    public boolean onError(Exception e) {
        // Any playback error closes the host activity; the method then returns true.
        getActivity().finish();
        return true;
    }

    @Override
    public void onPrepared() {
        // The duration in milliseconds is cast to int and becomes the seek bar range.
        mSeekBar.setMax((int) (mVideoView.getDuration()));
        // Playback only auto-starts once onStart has cleared the paused flag, and it resumes from
        // the position saved by stop.
        if (!mIsPausedState) {
            mVideoView.seekTo(mPlayerPosition);
            mVideoView.start();
            mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
            startProgressAutomation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityCreated has already chosen the phase by now. In PHASE_VIDEO this sets the URI
        // again, and after a stop that reloads the stream so onPrepared can seek back.
        mIsPausedState = false;

        switch (mPhase) {
            case PHASE_PREROLL_VIDEO:
                if (mPrerollVideo != null) {
                    mPrerollVideo.onStart();
                }
                break;
            case PHASE_VIDEO:
                playVideo();
                break;
            case PHASE_POSTROLL_VIDEO:
                if (mPostrollVideo != null) {
                    mPostrollVideo.onStart();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stop();
    }

    public void startVideo() {
        // The global counter only counts videos that are not free while ads can be shown.
        if (!mIsFree && AdsUtils.canShowAds()) {
            CommonsBase.sBrightcoveVideoCounter++;

            // Example: first 1 and period 3 show a preroll at counts 1, 4 and 7. A first or period
            // below 1 disables prerolls altogether.
            if (CommonsBase.sConfiguration.getFirstPrerollVideoAd() >= 1
                    && CommonsBase.sConfiguration.getPrerollVideoAdPeriod() >= 1
                    && CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPrerollVideoAd()
                    && ((CommonsBase.sBrightcoveVideoCounter
                    - CommonsBase.sConfiguration.getFirstPrerollVideoAd()) % CommonsBase.sConfiguration
                    .getPrerollVideoAdPeriod()) == 0) {
                mPhase = PHASE_PREROLL_VIDEO;
                mPrerollVideo.startVideo();
            } else {
                mPhase = PHASE_VIDEO;
                playVideo();
            }
        } else {
            mPhase = PHASE_VIDEO;
            playVideo();
        }
    }

    public void stop() {
        // Set first so that a later onPrepared does not auto-start playback while the fragment is
        // stopped.
        mIsPausedState = true;

        switch (mPhase) {
            case PHASE_PREROLL_VIDEO:
                if (mPrerollVideo != null) {
                    mPrerollVideo.onStop();
                }
                break;
            case PHASE_POSTROLL_VIDEO:
                if (mPostrollVideo != null) {
                    mPostrollVideo.onStop();
                }
                break;
            case PHASE_VIDEO:
                // The position is read before stopPlayback so that the next onStart and onPrepared
                // can seek back to it.
                mPlayerPosition = mVideoView.getCurrentPosition();
                mVideoView.stopPlayback();
                break;
            default:
                break;
        }
    }
}
