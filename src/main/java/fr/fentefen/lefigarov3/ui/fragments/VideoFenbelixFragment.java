/*
 * Plays one video by id, with optional pre-roll and post-roll ads around it. The lifecycle drives
 * the flow: onCreateView builds the player views and both ad players, onActivityCreated asks the
 * GraphQL client for the video's stream address, and a usable answer calls startVideo, which picks
 * the first phase. The phase field is shared state that onStart, stop, onCompletion and adFinished
 * all read to decide which player to resume, pause or hand over to. A shared counter in
 * CommonsBase, compared with configured first-slot and period values, decides when ads run.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import fr.fentefen.lefigarov3.communication.MediaGraphQLRestClient;
import fr.fentefen.lefigarov3.data.AdVideo;
import fr.fentefen.lefigarov3.data.model.helpers.VideoFenbelixAssetsResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.videos.VideoFenbelixActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Video Fenbelix Fragment
 * <p/>
 */

public class VideoFenbelixFragment extends BaseFragment  implements OnCompletionListener, OnPreparedListener, OnErrorListener, AdVideoListener {

    private static final String TAG = VideoFenbelixFragment.class.getSimpleName();

    /**
     * Milliseconds between seek bar refreshes while the video plays.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;

    private static final int PHASE_UNKNOWN = 0;
    private static final int PHASE_PREROLL_VIDEO = 1;
    private static final int PHASE_VIDEO = 2;
    private static final int PHASE_POSTROLL_VIDEO = 3;

    /**
     * Read from the arguments or the saved state, then put into the asset query.
     */
    private String mVideoId;

    private ImageView mPlayPauseButton;

    private SeekBar mSeekBar;

    private VideoView mVideoView;

    private View mToolbar;

    private View mMediaController;

    private Handler mHandler;

    private Runnable mRunnable;

    private Call<VideoFenbelixAssetsResponse> mAssetsCall;

    private AdVideo mPrerollVideo;
    private AdVideo mPostrollVideo;

    /**
     * Starts true and is set false in onStart and true again in stop; onPrepared and the seek bar
     * use it to tell whether the fragment is in the foreground.
     */
    private boolean mIsPausedState = true;
    /**
     * Saved by stop in the main-video phase so onPrepared can seek back to it when the video is
     * prepared again.
     */
    private long mPlayerPosition = 0;
    /**
     * Chooses which player onStart, stop and adFinished act on; it stays PHASE_UNKNOWN until the
     * asset answer reaches startVideo.
     */
    private int mPhase = PHASE_UNKNOWN;

    /**
     * Stays null until the asset request returns a non-empty address.
     */
    private Uri mUri = null;

    private boolean mSkipAds = false;
    /**
     * Copied from mSkipAds only when the asset answer arrives, so skipping ads turns off both the
     * pre-roll and the post-roll.
     */
    private boolean mIsFree = false;


    public VideoFenbelixFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments Bundle, which populateArguments reads back under the same
     * keys.
     */
    public static VideoFenbelixFragment newInstance(String id, boolean skipAds) {
        VideoFenbelixFragment fragment = new VideoFenbelixFragment();
        Bundle args = new Bundle();
        args.putString("video_id", id);
        args.putBoolean("skip_ads", skipAds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void populateArguments(Bundle args) {
        mVideoId = args.getString("video_id");
        mSkipAds = args.getBoolean("skip_ads");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("video_id", mVideoId);
        outState.putBoolean("skip_ads", mSkipAds);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mVideoId = savedInstanceState.getString("video_id");
        mSkipAds = savedInstanceState.getBoolean("skip_ads");
    }

    private void loadData() {
        // Needs the inflated view, so it runs from onActivityCreated after onCreateView.
        if (getView() == null) {
            return;
        }
        try {
            // The id is placed into a JSON variables object, and the text is sent as the query
            // argument.
            String query = String.format("{\n" +
                                                 "\"videoFenbelixId\": \"%s\"" +
                                                 "}", mVideoId);

            Call<VideoFenbelixAssetsResponse> call = MediaGraphQLRestClient.getRestGraphQL().getVideoFenbelixAssets(query);
            // Kept so onDestroy can cancel a request that is still pending.
            mAssetsCall = call;
            call.enqueue(new Callback<VideoFenbelixAssetsResponse>() {
                @Override
                public void onFailure(Call<VideoFenbelixAssetsResponse> call, Throwable t) {
                    Log.w(TAG, "loadVideoData - failure " + t.toString());
                    // The host is closed only when it is VideoFenbelixActivity; in other hosts the
                    // fragment stays as it is.
                    if (getActivity() instanceof VideoFenbelixActivity) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onResponse(Call<VideoFenbelixAssetsResponse> call, Response<VideoFenbelixAssetsResponse> response) {
                    String uri = null;

                    // A null body or a null or empty address takes the same path as a failure.
                    if (response.body() != null) {
                        uri = response.body().getVideo();
                    }

                    if (!TextUtils.isEmpty(uri)) {
                        mUri = Uri.parse(uri);

                        // Fixed before startVideo, which reads it to decide whether ads may run.
                        mIsFree = mSkipAds;

                        startVideo();
                    } else if (getActivity() instanceof VideoFenbelixActivity) {
                        getActivity().finish();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the call go to the application's
            // handler, but only when the application implements that interface; otherwise they are
            // ignored.
            if (getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_fenbelix, container, false);

        mPlayPauseButton = (ImageView) view.findViewById(R.id.video_play_pause);

        mSeekBar = (SeekBar) view.findViewById(R.id.video_progress);

        mVideoView = view.findViewById(R.id.video_view);

        mVideoView.isPlaying();

        mMediaController = view.findViewById(R.id.video_player);

        ViewGroup videoAdContairer = (ViewGroup) view.findViewById(R.id.video_ad);
        // Both ad players share one container; the boolean marks which one is the pre-roll.
        mPrerollVideo = new AdVideo(this, videoAdContairer, true);
        mPostrollVideo = new AdVideo(this, videoAdContairer, false);

        mToolbar = view.findViewById(R.id.toolbar);

        // Must come after the views are found, because it attaches listeners to them.
        setupPlayer();

        mHandler = new Handler();

        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onPrepared() {
        // The seek bar uses the player's millisecond duration as its range, so its progress values
        // are positions in milliseconds.
        mSeekBar.setMax((int) mVideoView.getDuration());
        // On first play mPlayerPosition is 0, so the video starts at the beginning; after a
        // stop/start it resumes where stop saved it.
        if (!mIsPausedState) {
            mVideoView.seekTo(mPlayerPosition);
            mVideoView.start();
            mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
            startProgressAutomation();
        }
    }

    @Override
    public void onCompletion() {
        // Same schedule as the pre-roll but with the post-roll settings and without advancing the
        // counter, which startVideo already advanced. For example, with first=2 and period=3,
        // counter values 2, 5 and 8 give a post-roll, since (counter-2)%3 is 0, and 3 or 4 do not.
        boolean playPostroll = CommonsBase.sConfiguration.getFirstPostrollVideoAd() >= 1 &&
                CommonsBase.sConfiguration.getPostrollVideoAdPeriod() >= 1 &&
                CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPostrollVideoAd() &&
                (CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPostrollVideoAd()) % CommonsBase.sConfiguration.getPostrollVideoAdPeriod() == 0;

        if (playPostroll && AdsUtils.canShowAds() && !mIsFree) {
            // The main player is hidden so the ad container takes the screen.
            mMediaController.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mPhase = PHASE_POSTROLL_VIDEO;

            mPostrollVideo.startVideo();
        } else if (getActivity() instanceof VideoFenbelixActivity) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onError(Exception e) {
        // Any playback error closes the host activity, whatever its type, and returning true
        // reports the error as handled.
        getActivity().finish();
        return true;
    }

    /**
     * Only ACTION_DOWN toggles visibility; the controller's state alone decides whether the
     * toolbar is shown or hidden with it. Returning true consumes every touch event.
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
        // The stat records whether the video was playing before the toggle, since it is read
        // before startPausePlayer runs.
        mPlayPauseButton.setOnClickListener(view -> {
            if (mVideoView != null && getActivity() != null) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("is_playing", mVideoView.isPlaying());

                StatsManager.handleStat(getActivity(), 4001, properties);
            }
            startPausePlayer();
        });

        mVideoView.setOnTouchListener((view, motionEvent) -> setTouchListener(motionEvent));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, and only while the fragment is in the foreground
                // and the duration is known, which excludes the updates the refresh loop makes.
                if (fromUser && !mIsPausedState && mVideoView != null && mVideoView.getDuration() > 0) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the refresh loop keeps it from moving the thumb while the user drags it.
                stopProgressAutomation();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startProgressAutomation();
            }
        });
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
    }

    private void startPausePlayer() {
        // The button image shows the action the next tap will take: play while paused, pause while
        // playing.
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

    private void startProgressAutomation() {
        // Removing the previous runnable first keeps at most one refresh loop queued.
        stopProgressAutomation();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
                // The runnable posts itself again, so the loop runs until stopProgressAutomation
                // removes it.
                mHandler.postDelayed(this, DEFAULT_UPDATE_PERIOD);
            }
        };
        mHandler.postDelayed(mRunnable, DEFAULT_UPDATE_PERIOD);
    }

    private void stopProgressAutomation() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Setting the URI makes the player prepare the stream, and playback then starts from
     * onPrepared. Without an address the host activity is closed, whatever its type.
     */
    private void playVideo() {
        mMediaController.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);

        if (mUri != null) {
            mVideoView.setVideoURI(mUri);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mIsPausedState = false;

        // Resumes whichever player was active when the fragment was stopped; PHASE_UNKNOWN means
        // the asset answer has not arrived, and the request already in flight will start playback.
        switch (mPhase) {
            case PHASE_PREROLL_VIDEO:
                if (mPrerollVideo != null) {
                    mPrerollVideo.onStart();
                }
                break;
            case PHASE_POSTROLL_VIDEO:
                if (mPostrollVideo != null) {
                    mPostrollVideo.onStart();
                }
                break;
            case PHASE_VIDEO:
                // Falls into the empty default, so no further action follows.
                playVideo();
            default:
                // Do nothing
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stop();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here rather than in onCreate, so the view already exists for loadData's
        // check.
        loadData();
    }

    public void stop() {
        mIsPausedState = true;

        // Counterpart of onStart: each phase pauses the same player that onStart resumes.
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
                // The position is read before stopPlayback, which ends the stream that onStart
                // later reloads through playVideo.
                mPlayerPosition = mVideoView.getCurrentPosition();
                mVideoView.stopPlayback();
            default:
                // Do nothing
        }
    }

    public void startVideo() {
        // Free videos and cases where AdsUtils refuses ads skip straight to the main video and
        // leave the counter as it is.
        if (!mIsFree && AdsUtils.canShowAds()) {
            CommonsBase.sBrightcoveVideoCounter++;
            // With first=1 and period=2, the counter values 1, 3 and 5 get a pre-roll. A value
            // below 1 for either setting turns pre-rolls off, which also avoids a modulo by zero.
            boolean playPreroll = CommonsBase.sConfiguration.getFirstPrerollVideoAd() >= 1 &&
                    CommonsBase.sConfiguration.getPrerollVideoAdPeriod() >= 1 &&
                    CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPrerollVideoAd() &&
                    (CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPrerollVideoAd()) % CommonsBase.sConfiguration.getPrerollVideoAdPeriod() == 0;
            if (playPreroll) {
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

    @Override
    public void adFinished() {
        // A finished pre-roll hands over to the main video; a finished post-roll ends the session,
        // but it closes only a VideoFenbelixActivity host.
        if (mPhase == PHASE_PREROLL_VIDEO) {
            mPhase = PHASE_VIDEO;
            playVideo();
        } else if (mPhase == PHASE_POSTROLL_VIDEO && getActivity() instanceof VideoFenbelixActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release the player before removing the updates that read its position. An asset answer
        // still to come is cancelled, so it starts nothing.
        mVideoView.release();
        stopProgressAutomation();
        if (mAssetsCall != null) {
            mAssetsCall.cancel();
        }
    }
}
