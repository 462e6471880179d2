/*
 * Shows one Pleiads document, fetched by id or by url, as a RecyclerView of bricks, and tracks
 * viewing time and stats across the fragment lifecycle and an external visibility flag. The id,
 * url and visibility come from the arguments or saved state. onActivityCreated starts the
 * asynchronous load, and its callback stores the model, sizes the content, refreshes the adapter
 * and sets up the scroll arrow. onStart and onStop register and release the gyroscope observer and
 * the shake detector, and start or stop the arrow pulse. A device shake swaps the media shown by
 * magic-ball bricks.
 */
package fr.fenbelix.pleiads.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.gjiazhe.panoramaimageview.GyroscopeObserver;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.seismic.ShakeDetector;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.communication.PleiadsRestClient;
import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.data.model.Text;
import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fenbelix.pleiads.utils.StatsUtils;
import fr.fenbelix.pleiads.utils.VideoUtils;
import fr.fenbelix.pleiads.utils.ViewUtils;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PleiadsFragment extends BaseFragment implements ShakeDetector.Listener, FragmentVisibility {

    private static final String TAG = PleiadsFragment.class.getSimpleName();

    /**
     * Read for shake handling and passed to time measurement; nothing in this class adds to it.
     */
    private List<BricksAdapter.ViewHolder> mViewHolders = new ArrayList<>();
    private Pleiads mPleiads;
    private RecyclerView mRecyclerView;
    private GyroscopeObserver mGyroscopeObserver;
    private Map<TextView, Text> mTexts = new HashMap<>();
    private ShakeDetector mShakeDetector;
    /**
     * Screen height and width in pixels, set by setDimensions; mWidth may be narrowed to the
     * document's maximum content width.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Starts muted; handleMute flips it and setVolume applies it as 1 or 0.
     */
    private boolean mSoundOption = false;
    private List<VideoView> mVideos = new ArrayList<>();
    private String mUrl;
    private String mId;
    private boolean mIsFragmentVisible = false;
    /**
     * True between onStart and onStop; animateArrow pulses the arrow only while it is set.
     */
    private boolean mIsStarted = false;
    /**
     * Set by initializedStats. setFragmentVisible checks it so that becoming visible after the
     * load does not send the opening stat again.
     */
    private boolean mWasStatsInitiliazed = false;

    /**
     * The keys here match the ones saveState writes, so populateArguments can read them through
     * restoreState.
     */
    public static PleiadsFragment newInstance(String id, String url, boolean isVisible) {
        Bundle args = new Bundle();
        args.putString("pleiads_id", id);
        args.putString("url", url);
        args.putBoolean("visible", isVisible);
        PleiadsFragment fragment = new PleiadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void populateArguments(Bundle args) {
        restoreState(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pleiads_fragment_pleiads, container, false);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleMute();
            }
        });

        // The adapter gets this fragment. loadView calls notifyDataSetChanged on it once the data
        // arrives.
        final BricksAdapter adapter = new BricksAdapter(this);

        mRecyclerView = view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls hide the arrow. Hiding it first sends animateArrow into
                // its clearAnimation branch, which stops the pulse.
                if (getView() != null && dy > 0) {
                    getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.GONE);
                    animateArrow();
                }
                // Runs on every scroll event, in either direction.
                ViewUtils.calculateViews(PleiadsFragment.this);
            }
        });

        mGyroscopeObserver = new GyroscopeObserver();
        mGyroscopeObserver.setMaxRotateRadian(Math.PI / 2);
        // This fragment is the listener, so shakes reach hearShake; the detector is started and
        // stopped with onStart and onStop.
        mShakeDetector = new ShakeDetector(this);

        //back button is only shown inside PleiadsActivity
        if (!(getActivity() instanceof PleiadsActivity)) {
            view.findViewById(R.id.back).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only once the view exists. The callback's view steps still check
        // getView, in case the response arrives after the view is gone.
        loadPleiad();
    }

    @Override
    public void onDestroyView() {
        // Timing is logged while the model and videos are still held, before the videos are
        // released.
        StatsUtils.logGATiming(getActivity(), mPleiads);
        for (VideoView video : mVideos) {
            video.release();
        }
        // Cleared so that a recreated view starts with an empty video list.
        mVideos.clear();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before startMeasuringTime, so measurement gets the current mHeight.
        setDimensions();
        if (mIsFragmentVisible) {
            startMeasuringTime();
            ViewUtils.calculateViews(this);
        }
        mGyroscopeObserver.register(getActivity());

        mIsStarted = true;
        // Runs after mIsStarted is set, so a visible arrow starts pulsing.
        animateArrow();

        final SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mShakeDetector.start(sensorManager);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Playback stops before the watch span is closed.
        VideoUtils.stopAllVideos(mVideos);

        if (mIsFragmentVisible) {
            stopMeasuringTime();
        }

        mIsStarted = false;
        // mIsStarted is already false here, so animateArrow clears the pulse.
        animateArrow();
        mGyroscopeObserver.unregister();

        mShakeDetector.stop();
    }

    @Override
    protected void saveState(@NonNull Bundle bundle) {
        bundle.putString("url", mUrl);
        bundle.putString("pleiads_id", mId);
        bundle.putBoolean("visible", mIsFragmentVisible);
    }

    @Override
    protected void restoreState(@NonNull Bundle bundle) {
        mUrl = bundle.getString("url");
        mId = bundle.getString("pleiads_id");
        // A missing key counts as not visible.
        mIsFragmentVisible = bundle.getBoolean("visible", false);
    }

    @Override
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        // Becoming visible opens a watch span and sends the opening stat once the model is loaded.
        // Becoming hidden closes the span and stops every video.
        if (isVisible) {
            startMeasuringTime();
            ViewUtils.calculateViews(PleiadsFragment.this);
            // stats are initialized on load if the data is not there yet
            if (!mWasStatsInitiliazed && mPleiads != null) initializedStats();
        } else {
            stopMeasuringTime();
            VideoUtils.stopAllVideos(mVideos);
        }
    }

    /**
     * Stamps the start time and sends the stat; callers make sure mPleiads is not null.
     */
    private void initializedStats() {
        mWasStatsInitiliazed = true;
        mPleiads.setStartWatchingTime(System.currentTimeMillis());
        StatsUtils.sendStat(getActivity(), mPleiads);
    }

    private void loadPleiad() {
        // Nothing is fetched when both the url and the id are empty. When both are set, the id is
        // used.
        if (!TextUtils.isEmpty(mUrl) || !TextUtils.isEmpty(mId)) {
            Callback<Pleiads> callback = new Callback<Pleiads>() {
                @Override
                public void onResponse(Call<Pleiads> call, Response<Pleiads> response) {
                    // formatBricks runs before anything reads the bricks. setDimensions runs again
                    // because only now can the model's max width narrow the content.
                    if (response != null && response.body() != null) {
                        mPleiads = response.body();
                        mPleiads.formatBricks();

                        // When the fragment is hidden at load time, setFragmentVisible(true) sends
                        // this stat later instead.
                        if (mIsFragmentVisible) initializedStats();

                        setDimensions();
                        loadView();
                        setArrow();
                    } else if (response.errorBody() != null) {
                        Log.w(TAG, "failure - downloadPleiadsByUrl " + response.errorBody().toString());
                    } else {
                        Log.w(TAG, "failure - downloadPleiadsByUrl");
                    }
                }

                @Override
                public void onFailure(Call<Pleiads> call, Throwable t) {
                    Log.w(TAG, "failure - downloadPleiadsByUrl " + t.toString());
                }
            };
            if (!TextUtils.isEmpty(mId)) {
                PleiadsRestClient.get().getPlaiadsById(mId).enqueue(callback);
            } else {
                PleiadsRestClient.get().getPlaiadsByUrl(mUrl).enqueue(callback);
            }
        }
    }

    private void loadView() {
        // Skipped when there is no model yet or the view has been destroyed.
        if (mPleiads != null && getView() != null) {
            ViewGroup background = getView().findViewById(R.id.main_background);
            ViewUtils.handleBackground(this, background, mPleiads.getBackground(), true);

            ViewUtils.loadHeader(this);

            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void setDimensions() {
        if (getView() != null) {
            mHeight = UtilsBase.getScreenHeight(getActivity());
            mWidth = UtilsBase.getScreenWidth(getActivity());

            // For example, on a 1080 px screen where dpToPx gives 900 px, sides = (1080 - 900) / 2
            // = 90 px of padding on each side and mWidth becomes 900. At 1200 px, the padding is
            // reset to 0 and mWidth stays 1080.
            if (mPleiads != null && mPleiads.getMaxWidth() > 0) {
                int maxWidth = UtilsBase.dpToPx(getActivity(), mPleiads.getMaxWidth());

                if (maxWidth < mWidth) {
                    final int sides = (mWidth - maxWidth) / 2;
                    mWidth = maxWidth;

                    getView().findViewById(R.id.recycler).setPadding(sides, 0, sides, 0);
                } else {
                    getView().findViewById(R.id.recycler).setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    private void setArrow() {
        if (getView() != null && mPleiads != null) {
            // NO hides the arrow. Any other value shows it with that value's graphic and starts
            // the pulse.
            if (mPleiads.getArrowAnimation() == Pleiads.ARROW_ANIMATION.NO) {
                getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.pleiads_arrow_animation)).setImageResource(mPleiads.getArrowAnimation().getGfxId());
                animateArrow();
            }
        }
    }

    private void animateArrow() {
        if (getView() != null) {
            // The lifecycle, scrolling and setArrow all call this, so it alone decides between
            // starting the pulse and clearing it.
            if (mIsStarted && getView().findViewById(R.id.pleiads_arrow_animation).getVisibility() == View.VISIBLE) {
                Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.hearth_beat);
                getView().findViewById(R.id.pleiads_arrow_animation).startAnimation(pulse);
            } else {
                getView().findViewById(R.id.pleiads_arrow_animation).clearAnimation();
            }
        }
    }

    private void startMeasuringTime() {
        // The start time is stamped only when a model exists, but StatsUtils is called even when
        // mPleiads is null.
        if (mPleiads != null) mPleiads.setStartWatchingTime(System.currentTimeMillis());
        StatsUtils.startMeasureTime(mHeight, mPleiads, mViewHolders);
    }

    private void stopMeasuringTime() {
        // Adds the elapsed span to the running total; for example, a total of 5000 ms with a start
        // at 10000 and a stop at 13000 gives 8000.
        if (mPleiads != null)
            mPleiads.setWatchingTime(mPleiads.getWatchingTime() + System.currentTimeMillis() - mPleiads.getStartWatchingTime());
        StatsUtils.stopMeasureTime(mPleiads);
    }

    public void handleMute() {
        if (getView() != null) {
            // The mute view's selected state means sound on, and each tap inverts it.
            mSoundOption = !getView().findViewById(R.id.mute).isSelected();
            getView().findViewById(R.id.mute).setSelected(mSoundOption);
            for (VideoView video : mVideos) {
                // Only videos that are playing get the new volume; the others are left untouched
                // here.
                if (video.isPlaying()) {
                    video.setVolume(mSoundOption ? 1 : 0);
                    video.start();
                }
            }
        }
    }

    public void showSnack(String message) {
        if (getView() != null) {
            // Stays for 10 * 1000 ms, or 10 seconds, and the max lines are lifted so that long
            // messages show in full.
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.main_view), message, 10 * 1000);
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(Integer.MAX_VALUE);
            snackbar.show();
        }
    }

    @Override
    public void hearShake() {
        if (mViewHolders != null) {
            long now = System.currentTimeMillis();
            for (BricksAdapter.ViewHolder viewHolder : mViewHolders) {
                // Acts only on magic-ball bricks that have at least two medias.
                if (viewHolder != null && viewHolder.getBrick() != null && viewHolder.itemView != null && viewHolder.getBrick().getType() == Brick.TYPE.MAGIC_BALL && viewHolder.getBrick().getMedias() != null && viewHolder.getBrick().getMedias().size() > 1) {
                    Random random = new Random();
                    // Draws from 1 to size - 1, so index 0 is never picked by a shake; with 4
                    // medias, nextInt(3) + 1 gives 1, 2 or 3. With 2 medias the only result is 1,
                    // so once item 1 is active, further shakes change nothing.
                    int random_index = random.nextInt(viewHolder.getBrick().getMedias().size() - 1) + 1;
                    final Brick brick = viewHolder.getBrick();
                    // Drawing the active index again does nothing.
                    if (random_index != brick.getActiveNestedItem()) {
                        // Watch time is booked only while the brick is visible. It closes the
                        // outgoing media's span and opens the incoming one at the same moment,
                        // now.
                        if (brick.isVisible()) {
                            ((PleiadsMedia) brick.getMedias().get(brick.getActiveNestedItem())).setWatchingTime(((PleiadsMedia) brick.getMedias().get(brick.getActiveNestedItem())).getWatchingTime() + now - ((PleiadsMedia) brick.getMedias().get(brick.getActiveNestedItem())).getStartWatchingTime());
                            ((PleiadsMedia) brick.getMedias().get(brick.getActiveNestedItem())).setVisible(false);
                            ((PleiadsMedia) brick.getMedias().get(random_index)).setStartWatchingTime(now);
                            ((PleiadsMedia) brick.getMedias().get(random_index)).setVisible(true);
                        }

                        // The active index moves even when the brick is not visible. After that,
                        // the image, the fade-in and the CTA are refreshed for the new media.
                        brick.setActiveNestedItem(random_index);
                        ViewUtils.handleImageMedia(mWidth, viewHolder.itemView.findViewById(R.id.media_layout), (PleiadsMedia) brick.getMedias().get(random_index), false);
                        AnimatorSet mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.pleiads_fade_in);
                        mSetRightOut.setTarget(viewHolder.itemView.findViewById(R.id.media_layout).findViewById(R.id.image));
                        mSetRightOut.start();
                        ViewUtils.handleCTA(this, viewHolder.itemView.findViewById(R.id.clickable_media), ((PleiadsMedia) brick.getMedias().get(random_index)).getCta());
                        // The pixel tracker is sent only for a media whose tracked flag is still
                        // false.
                        if (!((PleiadsMedia) brick.getMedias().get(random_index)).isWasPixelTracked()) {
                            StatsUtils.sendPixelTracker(getActivity(), (PleiadsMedia) brick.getMedias().get(random_index));
                        }
                    }
                }
            }
        }
    }

    //getter

    public GyroscopeObserver getGyroscopeObserver() {
        return mGyroscopeObserver;
    }

    public int getHeight() {
        return mHeight;
    }

    public Pleiads getPleiads() {
        return mPleiads;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Map<TextView, Text> getTexts() {
        return mTexts;
    }

    public List<VideoView> getVideos() {
        return mVideos;
    }

    public List<BricksAdapter.ViewHolder> getViewHolders() {
        return mViewHolders;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isFirstBrickWithMargin() {
        // True when there is no model, no header, or a header that is not drawn over the content.
        return mPleiads == null || mPleiads.getHeader() == null || !mPleiads.getHeader().isOverContent();
    }

    public boolean isSoundOption() {
        return mSoundOption;
    }
}
