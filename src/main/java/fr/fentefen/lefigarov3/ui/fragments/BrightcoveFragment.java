/*
 * Plays one hosted video in a fragment, with an optional preroll ad before it and postroll ad
 * after it. On activity creation a REST call fetches the video's stream URLs; the HLS URL is
 * preferred and the MP4 URL is the fallback. startVideo then uses a static counter and configured
 * first/period values to decide whether a preroll AdVideo runs first, and adFinished either moves
 * on to the main video or closes the activity. mPhase records which of preroll, main video or
 * postroll is active, so onStart and stop resume or halt the right player. While playing, a
 * Handler runnable copies the position to the SeekBar every second, and a player error switches to
 * the MP4 URL once before giving up.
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
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.data.AdVideo;
import fr.fentefen.lefigarov3.data.BrightcoveDownloadService;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.videos.BrightcoveActivity;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcoveFragment extends BaseFragment implements OnCompletionListener, OnPreparedListener, OnErrorListener, AdVideoListener {

    private static final String TAG = BrightcoveFragment.class.getSimpleName();
    /**
     * Milliseconds between two seek bar updates.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    /**
     * Values for mPhase. PHASE_UNKNOWN is the state before startVideo picks a phase; onStart and
     * stop have no case for it, so they do nothing then.
     */
    private static final int PHASE_UNKNOWN = 0;
    private static final int PHASE_PREROLL_VIDEO = 1;
    private static final int PHASE_VIDEO = 2;
    private static final int PHASE_POSTROLL_VIDEO = 3;
    private String mVideoId;
    private String mPubId;
    private String mPolicyKey;
    private String mAccountId;
    private View mToolbar;
    private View mMediaController;
    private ImageView mPlayPauseButton;
    private SeekBar mSeekBar;
    private VideoView mVideoView;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Starts true and is cleared only by onStart. While it is true, onPrepared neither seeks nor
     * starts, and user drags on the seek bar are ignored.
     */
    private boolean mIsPausedState = true;
    private boolean mSkipAds = false;
    /**
     * Position in milliseconds saved by stop during the main video. onPrepared seeks back to it
     * after onStart reloads the URI.
     */
    private long mPlayerPosition = 0;
    private int mPhase = 0;
    /**
     * Stays null until a stream URL arrives; playBrightcoveVideo finishes the activity if it is
     * still null.
     */
    private Uri mUri = null;
    /**
     * True when the video is free or ads are skipped. startVideo then plays no preroll and leaves
     * the counter alone, and onCompletion plays no postroll.
     */
    private boolean mIsFree = false;
    private AdVideo mPrerollVideo;
    private AdVideo mPostrollVideo;
    /**
     * Set once the MP4 URL is in use, either because no HLS URL existed or because HLS playback
     * failed. A later player error then finishes the activity instead of retrying.
     */
    private boolean mIsMp4Phase;
    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    private Call<FenbelixVideo> mVideoCall;

    /**
     * Called from onActivityCreated for the first load and from onError to fetch the MP4 URL after
     * HLS fails. Without a view it returns before sending anything.
     */
    private void loadBrightcoveData(){
        if(getView() == null){
            return;
        }
        try{
            mVideoCall = BrightcoveRestClient.getBrightcove().getVideo(mPolicyKey, mVideoId, mAccountId);
            mVideoCall.enqueue(new Callback<FenbelixVideo>() {
                @Override
                public void onFailure(Call<FenbelixVideo> call, Throwable t) {
                    Log.w(TAG, "loadBrightcoveData - failure " + t.toString());
                    if(getActivity() instanceof BrightcoveActivity){
                        getActivity().finish();
                    }
                }

                @Override
                public void onResponse(Call<FenbelixVideo> call, Response<FenbelixVideo> response) {
                    FenbelixVideo fenbelixVideo = response.body();
                    // Example: the HLS URL is set and the MP4 URL is empty. On the first call this
                    // test is false and the HLS branch plays. After an error sets mIsMp4Phase, the
                    // same answer makes the test true and the activity finishes.
                    if(fenbelixVideo == null || (TextUtils.isEmpty(fenbelixVideo.getMp4VideoUrl()) && (TextUtils.isEmpty(fenbelixVideo.getHLSVideoUrl()) || mIsMp4Phase))){
                        if(getActivity() instanceof BrightcoveActivity){
                            getActivity().finish();
                        }
                    } else if(mIsMp4Phase || TextUtils.isEmpty(fenbelixVideo.getHLSVideoUrl())){
                        // no HLS stream available (or it already failed), use mp4
                        mUri = Uri.parse(fenbelixVideo.getMp4VideoUrl());

                        // This is the retry path from onError. The phase and ad decisions are
                        // already made, so only the player source changes; no second preroll runs
                        // and the counter is not bumped again.
                        if(mIsMp4Phase){
                            mVideoView.setVideoURI(mUri);
                            return;
                        }
                        // Set before startVideo so that an error on this MP4 stream finishes the
                        // activity instead of asking again.
                        mIsMp4Phase = true;

                        mIsFree = fenbelixVideo.isFree() || mSkipAds;
                        startVideo();
                    } else {
                        mUri = Uri.parse(fenbelixVideo.getHLSVideoUrl());
                        mIsFree = fenbelixVideo.isFree() || mSkipAds;
                        startVideo();
                    }
                }
            });
        }catch (Exception e){
            // Exceptions raised while building or enqueuing the request go to the application's
            // handler when it implements the interface. The fragment is then left with no video.
            if(getActivity() != null && getActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getActivity().getApplication()).handleException(e);
            }
        }
    }

    /**
     * The identifiers are stored under the same keys that populateArguments, saveState and
     * restoreState use.
     */
    public static BrightcoveFragment newInstance(String videoId, String accountId, String pubId, String policyKey, boolean skipAds) {
        BrightcoveFragment fragment = new BrightcoveFragment();
        Bundle args = new Bundle();
        args.putString("video_id", videoId);
        args.putString("pub_id", pubId);
        args.putString("policy_key", policyKey);
        args.putString("account_id", accountId);
        args.putBoolean("skip_ads", skipAds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only loads the source. Playback begins in onPrepared, and only if the fragment is not
     * paused.
     */
    private void playBrightcoveVideo() {
        mMediaController.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        if(mUri != null) {
            mVideoView.setVideoURI(mUri);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Each touch-down toggles the controller and toolbar together. It always returns true, so the
     * video view consumes every touch.
     */
    private boolean setTouchListener(MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(mMediaController.getVisibility() == View.VISIBLE) {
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
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mVideoView != null && getActivity() != null) {
                    // Stat 4001 records whether the video was playing just before the toggle.
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("is_playing", mVideoView.isPlaying());
                    StatsManager.handleStat(getActivity(), 4001, hashMap);
                }
                startPausePlayer();
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return setTouchListener(event);
            }
        });

        // Polling stops while the user drags, so the runnable cannot move the thumb under the
        // finger; it resumes when the drag ends.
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
                // Progress is in milliseconds because onPrepared sets the max to the duration.
                // Seeking is skipped while paused or before a duration is known.
                if (fromUser && !mIsPausedState) {
                    if(mVideoView != null && mVideoView.getDuration() > 0) {
                        mVideoView.seekTo(progress);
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

    /**
     * Any pending runnable is removed first, so repeated calls never leave two update loops
     * running. The new runnable reposts itself every second until stopProgressAutomation removes
     * it.
     */
    private void startProgressAutomation() {
        stopProgressAutomation();
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // The long position is narrowed to int, matching the int max set in onPrepared.
                mSeekBar.setProgress((int)mVideoView.getCurrentPosition());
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
     * Callback from the AdVideo players. The end of the preroll starts the main video. The end of
     * the postroll finishes the activity only when it is a BrightcoveActivity; otherwise nothing
     * happens.
     */
    @Override
    public void adFinished(){
        if(mPhase == PHASE_PREROLL_VIDEO){
            mPhase = PHASE_VIDEO;
            playBrightcoveVideo();
        } else if(mPhase == PHASE_POSTROLL_VIDEO && getActivity() instanceof BrightcoveActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is placed here because loadBrightcoveData does nothing until the view exists.
        loadBrightcoveData();
    }

    @Override
    public void onCompletion() {
        // The counter was already bumped in startVideo. Example with first = 2 and period = 3:
        // postrolls come after videos 2, 5, 8, because (counter - 2) % 3 == 0 for those. Both
        // values must be at least 1, so zero disables postrolls and the modulo never divides by
        // zero.
        if(CommonsBase.sConfiguration.getFirstPostrollVideoAd() >= 1 &&
                CommonsBase.sConfiguration.getPostrollVideoAdPeriod() >= 1 &&
                CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPostrollVideoAd() &&
                (CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPostrollVideoAd()) % CommonsBase.sConfiguration.getPostrollVideoAdPeriod() == 0
                && AdsUtils.canShowAds() && !mIsFree){
            mMediaController.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mPhase = PHASE_POSTROLL_VIDEO;
            mPostrollVideo.startVideo();
        } else if(getActivity() instanceof BrightcoveActivity) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_brightcove, container, false);
        mPlayPauseButton = (ImageView) view.findViewById(R.id.brightcove_play_pause);
        mSeekBar = (SeekBar) view.findViewById(R.id.brightcove_progress);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
        mVideoView.isPlaying();
        mMediaController = view.findViewById(R.id.brightcove_player);
        // Both ad players render into the same video_ad container; the boolean tells the preroll
        // from the postroll.
        mPrerollVideo = new AdVideo(this, (ViewGroup) view.findViewById(R.id.video_ad), true);
        mPostrollVideo = new AdVideo(this, (ViewGroup) view.findViewById(R.id.video_ad), false);
        mToolbar = view.findViewById(R.id.toolbar);
        setupPlayer();
        // A Handler built here takes the current thread's looper, which is the main thread during
        // onCreateView, so the runnable may update views.
        mHandler = new Handler();
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the update runnable is removed. A video answer still to
        // come is cancelled, so it starts nothing.
        mVideoView.release();
        stopProgressAutomation();
        if(mVideoCall != null){
            mVideoCall.cancel();
        }
    }

    @Override
    public boolean onError(Exception e) {
        // A failure in MP4 mode ends playback; a failure in HLS mode triggers one MP4 attempt.
        // Returning true reports the error as handled to the VideoView.
        if(mIsMp4Phase){
            getActivity().finish();
        } else {
            // retry with the mp4 stream
            mIsMp4Phase = true;
            loadBrightcoveData();
        }
        return true;
    }

    @Override
    public void onPrepared() {
        // The max is the duration in milliseconds, so seek bar progress maps straight to seekTo
        // positions.
        mSeekBar.setMax((int)mVideoView.getDuration());
        if (!mIsPausedState) {
            mVideoView.seekTo(mPlayerPosition);
            mVideoView.start();
            mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
            startProgressAutomation();
            // Sent on every prepare while not paused, so the stat also fires when onStart reloads
            // the video after a stop.
            BrightcoveDownloadService.sendBrightcoveStat(getActivity(), mVideoId, mPubId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before the phase switch so that the onPrepared triggered by playBrightcoveVideo
        // starts playback.
        mIsPausedState = false;
        switch (mPhase) {
            case PHASE_PREROLL_VIDEO:
                if(mPrerollVideo != null) {
                    mPrerollVideo.onStart();
                }
                break;
            case PHASE_VIDEO:
                // stop called stopPlayback, so the URI must be loaded again; onPrepared then seeks
                // back to mPlayerPosition.
                playBrightcoveVideo();
                break;
            case PHASE_POSTROLL_VIDEO:
                if(mPostrollVideo != null) {
                    mPostrollVideo.onStart();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing true records the position stat when the fragment leaves the screen.
        stop(true);
    }

    @Override
    protected void populateArguments(Bundle bundle) {
        mVideoId = bundle.getString("video_id");
        mPubId = bundle.getString("pub_id");
        mPolicyKey = bundle.getString("policy_key");
        mAccountId = bundle.getString("account_id");
        mSkipAds = bundle.getBoolean("skip_ads");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Uses the keys that saveState writes. Phase, position and URI are not saved, so a
        // recreated fragment fetches the video and decides on ads again.
        mVideoId = savedInstanceState.getString("video_id");
        mPubId = savedInstanceState.getString("pub_id");
        mPolicyKey = savedInstanceState.getString("policy_key");
        mAccountId = savedInstanceState.getString("account_id");
        mSkipAds = savedInstanceState.getBoolean("skip_ads");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("video_id", mVideoId);
        outState.putString("pub_id", mPubId);
        outState.putString("policy_key", mPolicyKey);
        outState.putString("account_id", mAccountId);
        outState.putBoolean("skip_ads", mSkipAds);
    }

    public void startVideo(){
        // The counter advances only for paid content when ads may be shown, so free videos do not
        // move the ad schedule. Example with first = 1 and period = 2: videos 1, 3 and 5 get a
        // preroll.
        if(!mIsFree && AdsUtils.canShowAds()) {
            CommonsBase.sBrightcoveVideoCounter++;
            if (CommonsBase.sConfiguration.getFirstPrerollVideoAd() >= 1 &&
                    CommonsBase.sConfiguration.getPrerollVideoAdPeriod() >= 1 &&
                    CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPrerollVideoAd() &&
                    (CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPrerollVideoAd()) % CommonsBase.sConfiguration.getPrerollVideoAdPeriod() == 0) {
                mPhase = PHASE_PREROLL_VIDEO;
                mPrerollVideo.startVideo();
            } else {
                mPhase = PHASE_VIDEO;
                playBrightcoveVideo();
            }
        } else {
            mPhase = PHASE_VIDEO;
            playBrightcoveVideo();
        }
    }

    /**
     * Marks the fragment paused and halts whichever player the current phase uses. trackStats
     * decides whether stat 4002 is sent.
     */
    public void stop(boolean trackStats){
        mIsPausedState = true;
        switch (mPhase) {
            case PHASE_PREROLL_VIDEO:
                if(mPrerollVideo != null) {
                    mPrerollVideo.onStop();
                }
                break;
            case PHASE_VIDEO:
                // remember player position
                mPlayerPosition = mVideoView.getCurrentPosition();
                if(getActivity() != null && trackStats) {
                    Map<String, Object> hashMap = new HashMap<>();
                    // The position is sent in whole seconds, for example 65400 ms becomes "65".
                    hashMap.put("player_position", String.valueOf(mPlayerPosition / 1000));
                    StatsManager.handleStat(getActivity(), 4002, hashMap);
                }
                // Playback is stopped, not paused, so onStart must reload the URI through
                // playBrightcoveVideo.
                mVideoView.stopPlayback();
                stopProgressAutomation();
                break;
            case PHASE_POSTROLL_VIDEO:
                if(mPostrollVideo != null) {
                    mPostrollVideo.onStop();
                }
                break;
        }
    }
}
