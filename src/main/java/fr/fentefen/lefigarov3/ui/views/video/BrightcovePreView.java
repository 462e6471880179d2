/*
 * Shows a thumbnail and duration for a Brightcove video and opens the Brightcove player activity
 * on tap. The BodyItem overload resolves a policy key and a formatted duration, then delegates to
 * the full setData. That method resets the image, starts an asynchronous image request through
 * BrightcoveRestClient and installs the click listener. requestImage tags the ImageView with the
 * content id, so a late response only fills a view that is still bound to that id.
 */
package fr.fentefen.lefigarov3.ui.views.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.utils.MediaUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcovePreView extends VideoPreView {

    private static final String TAG = BrightcovePreView.class.getSimpleName();

    public BrightcovePreView(Context context) {
        super(context);
    }

    public BrightcovePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcovePreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrightcovePreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This shorter form passes no article, position or time, so the duration label is hidden and
     * no stat is sent on click.
     */
    public void setData(String contentId, String accountId, String policyKey) {
        setData(contentId, accountId, policyKey, null, 0, null);
    }

    public void setData(String contentId, String accountId, String policyKey, final Article article, int position, String time) {
        final ImageView imageView = (ImageView) findViewById(R.id.video_image);
        // The placeholder goes in first so a reused view never shows the previous video's
        // thumbnail while the new one loads.
        imageView.setImageResource(R.drawable.placeholder);

        if (!TextUtils.isEmpty(time)) {
            findViewById(R.id.article_video_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.article_video_time)).setText(time);
        } else {
            findViewById(R.id.article_video_time).setVisibility(View.GONE);
        }

        // All three identifiers are needed. If any is empty, no image is requested and any earlier
        // click listener is cleared.
        if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(policyKey) && !TextUtils.isEmpty(accountId)) {
            requestImage(contentId, imageView, policyKey, accountId);

            final String finalTime = time;
            final String finalPolicyKey = policyKey;
            final String finalAccountId = accountId;
            final String finalContentId = contentId;
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (article != null) {
                        // An empty duration is reported as null.
                        String duration = TextUtils.isEmpty(finalTime) ? null : finalTime;
                        sendStat(article, duration);
                    }
                    MediaActivityHelper.openBrightcoveActivity(getContext(), finalContentId, finalAccountId, finalPolicyKey, false);
                }
            });
        } else {
            // Clearing the tag makes any pending response for an earlier id fail the tag check, so
            // the placeholder stays.
            imageView.setTag(R.id.video_image, null);
            setOnClickListener(null);
        }
    }

    public static void requestImage(final String contentId, final ImageView imageView, String policyKey,
                                    String accountId) {

        // The tag is set before the request is enqueued. If the view is rebound from id A to id B
        // before the reply arrives, A's response sees tag B and is dropped.
        imageView.setTag(R.id.video_image, contentId);
        Call<FenbelixVideo> videoCall = BrightcoveRestClient.getBrightcove().getVideo(policyKey, contentId, accountId);
        videoCall.enqueue(new Callback<FenbelixVideo>() {

            @Override
            public void onResponse(Call<FenbelixVideo> call, Response<FenbelixVideo> response) {
                FenbelixVideo body = response.body();
                if (body != null) {
                    if (contentId.equals(imageView.getTag(R.id.video_image))) {
                        UtilsBase.setImage(imageView, body.getImage(), true);
                    }
                } else if (response.errorBody() != null) {
                    Log.w(TAG, "requestImage " + contentId + " " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<FenbelixVideo> call, Throwable t) {
                Log.w(TAG, "requestImage " + contentId + " " + t.toString());
            }
        });

    }

    @Override
    public void setData(BodyItem bodyItem, Article article, int position) {
        // The policy key comes from MediaUtils, using the body item or its account id.
        String policyKey = MediaUtils.getPolicyKeyByBodyItemOrAccountId(getContext(), bodyItem);
        String time = UtilsBase.getDurationString(bodyItem.getDuration());
        setData(bodyItem.getId(), bodyItem.getAccountId(), policyKey, article, position, time);
    }
}
