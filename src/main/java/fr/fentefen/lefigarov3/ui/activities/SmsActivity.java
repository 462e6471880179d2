/*
 * Shows one conversation as a list of message bubbles. The conversation id and header title come
 * from the saved state bundle, from a VIEW deep link whose last path segment is the id, or from
 * launch extras. onCreate then asks ConvoRestClient for the conversation and hands the returned
 * messages to an inner RecyclerView adapter. The adapter reads the activity's mItems list directly
 * and picks a left or right bubble layout per message. It fills in author colours, avatar and HTML
 * text, plus at most one image, GIF, video thumbnail or embedded HTML block. onStart and onStop
 * record a view stat and register and unregister an orientation observer.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import fr.fentefen.convo.R;
import fr.fentefen.lefigarov3.communication.ConvoRestClient;
import fr.fentefen.lefigarov3.data.model.sms.SmsMessage;
import fr.fentefen.lefigarov3.data.model.sms.SmsResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.views.transformation.CircleTransform;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsActivity extends AppCompatActivity {

    /**
     * Returned by UtilsBase.defineOrientationAndSetListener in onStart and handed back to
     * unRegisterListener in onStop.
     */
    private SettingsContentObserver mObserver;
    /**
     * Id of the conversation to fetch. It stays 0 when no id arrived, and it is the stat title
     * fallback when mTitle is empty.
     */
    private long mConvoId;
    private MessagesAdapter mAdapter;
    private String mTitle;

    /**
     * Starts empty, so the adapter reports zero rows until the request returns. onResponse
     * replaces the whole list rather than adding to it.
     */
    private List<SmsMessage> mItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        // On a fresh launch the launch intent is parsed through onNewIntent. On recreation the id
        // and title come back from the bundle written by onSaveInstanceState, so the intent is not
        // read again.
        if (savedInstanceState == null)
            onNewIntent(getIntent());
        else {
            mConvoId = savedInstanceState.getLong("convo_id");
            mTitle = savedInstanceState.getString("push_title");
        }
        // The header keeps its layout text when no title was supplied, as with deep links, which
        // set only the id.
        if (!TextUtils.isEmpty(mTitle))
            ((TextView) findViewById(R.id.header)).setText(mTitle);

        RecyclerView rv = findViewById(R.id.recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessagesAdapter();
        rv.setAdapter(mAdapter);

        // The request is asynchronous, and Retrofit on Android delivers callbacks on the main
        // thread, so the adapter can be notified directly from onResponse.
        ConvoRestClient.get().getConvo(mConvoId).enqueue(new Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                // Only a non-null body replaces mItems; otherwise the list keeps its previous
                // contents, which are empty on first load.
                if (response != null && response.body() != null) {
                    mItems = response.body().getMessages();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate and the extras read in onNewIntent.
        outState.putLong("convo_id", mConvoId);
        outState.putString("push_title", mTitle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            // A VIEW intent with a data string is treated as a deep link; any other intent is read
            // as an extras-based launch.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                try {
                    // the conversation id is the last path segment of the deep link
                    int lastSlash = data.lastIndexOf("/");
                    // For a link ending in /1234, lastIndexOf gives the slash position and
                    // substring yields "1234". With no slash, lastSlash is -1 and the whole string
                    // is parsed. A non-numeric tail throws NumberFormatException and leaves
                    // mConvoId unchanged.
                    mConvoId = Long.parseLong(data.substring(lastSlash + 1));
                } catch (Exception e) {
                    // The exception is forwarded only when the Application implements
                    // LeFenbelixApplicationInterface; otherwise it is dropped.
                    if (getApplication() instanceof LeFenbelixApplicationInterface)
                        ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
                }
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The id defaults to 0 when the extra is missing. The title may be null, which
                    // onCreate and onStart both check with TextUtils.isEmpty.
                    mConvoId = intent.getLongExtra("convo_id", 0);
                    mTitle = intent.getStringExtra("push_title");
                    UtilsBase.handlePushStat(this, intent);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, Object> statValues = new HashMap<>();
        // The stat title falls back to the numeric id when no title is known, for example "42" for
        // conversation 42 opened by deep link.
        statValues.put("title", !TextUtils.isEmpty(mTitle) ? mTitle : String.valueOf(mConvoId));
        StatsManager.handleStat(this, 2001, statValues);
        // Paired with unRegisterListener in onStop, so the observer is registered once per started
        // period.
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        UtilsBase.unRegisterListener(this, mObserver);
    }

    /**
     * Declared as an inner, non-static class, so it can read mItems and call getResources and
     * getApplication on the activity.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

        /**
         * These are the values returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int CARD_TYPE_LEFT = 1, CARD_TYPE_RIGHT = 2;

        /**
         * Holds no view references; onBindViewHolder looks up every child with findViewById on
         * itemView.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public MessagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                // The default label shares the right-hand branch, so any unknown view type is
                // inflated as a right bubble.
                default:
                case CARD_TYPE_RIGHT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_right, parent, false);
                    ((LinearLayout.LayoutParams)view.findViewById(R.id.main_view).getLayoutParams()).gravity = Gravity.RIGHT;
                    break;
                case CARD_TYPE_LEFT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_left, parent, false);
                    break;
            }
            // JavaScript is enabled so that HTML loaded in the EMBED case can run scripts. Setting
            // a WebViewClient makes link navigation load inside this WebView instead of leaving
            // the app.
            WebView webView = view.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            WebChromeClient client = new WebChromeClient();
            webView.setWebChromeClient(client);
            WebViewClient webClient = new WebViewClient();
            webView.setWebViewClient(webClient);
            // Each view's original background, text colours and icon are stored in its tag.
            // onBindViewHolder restores them when a recycled row's author has no custom colour or
            // image.
            view.findViewById(R.id.main_view).setTag(view.findViewById(R.id.main_view).getBackground());
            view.findViewById(R.id.text).setTag(((TextView) view.findViewById(R.id.text)).getTextColors());
            view.findViewById(R.id.icon).setTag(((ImageView) view.findViewById(R.id.icon)).getDrawable());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            View view = holder.itemView;
            final SmsMessage item = mItems.get(position);

            // Every optional part is hidden and the click listener cleared first, because a
            // recycled view may still show the media of the message it held before.
            view.findViewById(R.id.image_layout).setVisibility(View.GONE);
            view.findViewById(R.id.webview).setVisibility(View.GONE);
            view.findViewById(R.id.clickable).setOnClickListener(null);
            view.findViewById(R.id.play_layout).setVisibility(View.GONE);

            // Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException on
            // other strings. The drawable is mutated so that the MULTIPLY colour filter does not
            // spread to other drawables sharing the same state.
            if (!TextUtils.isEmpty(item.getAuthor().getColorBackground())) {
                Drawable bg = UtilsBase.getDrawable(SmsActivity.this, R.drawable.sms_background).mutate();
                bg.setColorFilter(Color.parseColor(item.getAuthor().getColorBackground()), PorterDuff.Mode.MULTIPLY);
                UtilsBase.setBackground(view.findViewById(R.id.main_view), bg);
            } else
                UtilsBase.setBackground(view.findViewById(R.id.main_view), (Drawable) view.findViewById(R.id.main_view).getTag());

            if (!TextUtils.isEmpty(item.getAuthor().getColorText()))
                ((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor(item.getAuthor().getColorText()));
            else
                ((TextView) view.findViewById(R.id.text)).setTextColor((ColorStateList) view.findViewById(R.id.text).getTag());

            // With no avatar URL, any Picasso load still pending for this recycled ImageView is
            // cancelled first, so it cannot overwrite the restored default icon.
            if (!TextUtils.isEmpty(item.getAuthor().getImageUrl()))
                Picasso.get().load(item.getAuthor().getImageUrl()).transform(new CircleTransform()).into((ImageView) view.findViewById(R.id.icon));
            else {
                Picasso.get().cancelRequest((ImageView) view.findViewById(R.id.icon));
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable((Drawable) view.findViewById(R.id.icon).getTag());
            }

            // The text is parsed as HTML. Empty text is set explicitly so that a recycled row
            // drops the previous message.
            if (!TextUtils.isEmpty(item.getText()))
                ((TextView)view.findViewById(R.id.text)).setText(Html.fromHtml(item.getText()));
            else
                ((TextView)view.findViewById(R.id.text)).setText("");
            ((TextView)view.findViewById(R.id.author)).setText(item.getAuthor().getName());

            // Each branch shows its parts only when the media fields it needs are non-empty;
            // otherwise the row stays text-only after the reset above.
            switch (item.getMediaType())
            {
                default:
                    break;
                case IMAGE:
                    if (!TextUtils.isEmpty(item.getMedia().getUrl())) {
                        view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                        // The height is the sms_image_size dimension divided by the media ratio.
                        // With 300 px and a ratio of 1.5, the layout is 200 px tall; a fractional
                        // result is truncated by the int cast.
                        view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
                        UtilsBase.setImage((ImageView) view.findViewById(R.id.image),
                                UtilsBase.buildImageUrl(item.getMedia().getUrl(), getResources().getDimensionPixelSize(R.dimen.sms_image_size), 0, false, false), true);
                    }
                    break;
                case EMBED:
                    // The embed data is HTML-unescaped, so &lt;iframe&gt; becomes <iframe>, then
                    // loaded as UTF-8 HTML with a null base URL.
                    if (!TextUtils.isEmpty(item.getMedia().getData())) {
                        view.findViewById(R.id.webview).setVisibility(View.VISIBLE);
                        ((WebView)view.findViewById(R.id.webview)).loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(item.getMedia().getData()), "text/html", "utf-8", null);
                    }
                    break;
                case BRIGHTCOVE:
                    // Needs both a thumbnail URL and data; the data is passed on as video_id when
                    // the row is tapped.
                    if (!TextUtils.isEmpty(item.getMedia().getUrl()) && !TextUtils.isEmpty(item.getMedia().getData())) {
                        view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
                        UtilsBase.setImage((ImageView) view.findViewById(R.id.image),
                                UtilsBase.buildImageUrl(item.getMedia().getUrl(), getResources().getDimensionPixelSize(R.dimen.sms_image_size), 0, false, false), true);

                        // The listener captures item, a final local, so each tap opens the media
                        // of the message bound at that time. The next bind clears or replaces the
                        // listener.
                        view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                // A tap does nothing unless the Application implements
                                // LeFenbelixApplicationInterface.
                                if (getApplication() instanceof LeFenbelixApplicationInterface) {
                                    Map<String, Object> extras = new HashMap<>();
                                    extras.put("video_id", item.getMedia().getData());
                                    extras.put("account_id", "YOUR_BRIGHTCOVE_ACCOUNT_ID");
                                    extras.put("policy_key", "YOUR_BRIGHTCOVE_POLICY_KEY");
                                    ((LeFenbelixApplicationInterface)getApplication()).openActivity(SmsActivity.this, 1, extras);
                                }
                            }
                        });
                    }
                    break;
                case GIF:
                    if (!TextUtils.isEmpty(item.getMedia().getUrl())) {
                        view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
                        // asBitmap shows only the GIF's first frame, under the play overlay, until
                        // the row is tapped.
                        Glide.with(SmsActivity.this)
                                .asBitmap()
                                .load(item.getMedia().getUrl())
                                .placeholder(R.drawable.placeholder)
                                .into((ImageView) view.findViewById(R.id.image));

                        view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clickedView) {
                                // A tap reloads the same URL as an animated GIF into the same
                                // ImageView and hides the play overlay. Here view is the bound
                                // itemView, captured as effectively final.
                                Glide.with(SmsActivity.this)
                                        .asGif()
                                        .load(item.getMedia().getUrl())
                                        .into(((ImageView) view.findViewById(R.id.image)));

                                view.findViewById(R.id.play_layout).setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Reads mItems at call time, so replacing the list in onResponse and calling
            // notifyDataSetChanged is enough to show it.
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // isLeft decides the layout, and RecyclerView only rebinds a view into rows of the
            // same type, so a left bubble is never reused for a right message.
            return mItems.get(position).isLeft() ? CARD_TYPE_LEFT : CARD_TYPE_RIGHT;
        }
    }
}
