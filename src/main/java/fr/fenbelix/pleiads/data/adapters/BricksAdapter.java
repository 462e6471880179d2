/*
 * RecyclerView adapter that renders the bricks of the fragment's current Pleiads. It reads the
 * list from the fragment on each call instead of keeping a copy, so a change there shows only
 * after a notify call. Every brick inflates the same layout, adjusted by type: text hides the
 * media area, while panorama and video swap the image for their own view. State is shared with the
 * fragment: each created holder joins its holder list, and each text view joins its text map.
 */
package fr.fenbelix.pleiads.data.adapters;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.gjiazhe.panoramaimageview.PanoramaImageView;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.data.model.Text;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fenbelix.pleiads.utils.ViewUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.Collections;
import java.util.List;

/**
 * Shows the bricks of the fragment's Pleiads, one view type per brick type. Every view holder
 * created is listed in the fragment, which follows them on screen.
 */
public class BricksAdapter extends RecyclerView.Adapter<BricksAdapter.ViewHolder> {

    private final PleiadsFragment mFragment;

    public BricksAdapter(PleiadsFragment fragment) {
        mFragment = fragment;
    }

    /**
     * A missing Pleiads or brick list counts as zero bricks.
     */
    private List<Brick> getBricks() {
        Pleiads pleiads = mFragment.getPleiads();
        return pleiads != null && pleiads.getBricks() != null ? pleiads.getBricks() : Collections.<Brick>emptyList();
    }

    @Override
    public int getItemCount() {
        return getBricks().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is mapped back through values() in onCreateViewHolder, so both depend on the
        // same enum order.
        return getBricks().get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_brick, parent, false);
        Brick.TYPE type = Brick.TYPE.values()[viewType];
        if (type == Brick.TYPE.TEXT) {
            // Text bricks show only their background and texts.
            view.findViewById(R.id.media_layout).setVisibility(View.GONE);
        } else if (type == Brick.TYPE.PANORAMA) {
            view.findViewById(R.id.image).setVisibility(View.GONE);
            PanoramaImageView panorama = view.findViewById(R.id.pleiads_panorama);
            panorama.setVisibility(View.VISIBLE);
            // The panorama is driven by the fragment's gyroscope observer.
            panorama.setGyroscopeObserver(mFragment.getGyroscopeObserver());
        } else if (type == Brick.TYPE.VIDEO) {
            view.findViewById(R.id.image).setVisibility(View.GONE);
            view.findViewById(R.id.pleiads_video).setVisibility(View.VISIBLE);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder stays in the fragment's list; nothing in this adapter removes it.
        mFragment.getViewHolders().add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Brick brick = getBricks().get(position);
        // The holder remembers its brick, which getBrick exposes and onViewRecycled clears.
        holder.mBrick = brick;
        View view = holder.itemView;

        // The first brick leaves room for the header, or for the buttons when there is no header.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        Pleiads.Header header = mFragment.getPleiads().getHeader();
        // Example: position 0 with the margin on gets the header height, or the top bar height
        // when there is no header. Later positions, or the margin off, get 0. The reset to 0
        // matters because recycled views keep their old params.
        params.topMargin = position > 0 || !mFragment.isFirstBrickWithMargin() ? 0
                : header != null ? ViewUtils.getHeaderHeight(view.getContext(), header)
                : view.getResources().getDimensionPixelSize(R.dimen.pleiads_top_bar_height);
        view.setLayoutParams(params);

        ViewUtils.handleBackground(mFragment, view.findViewById(R.id.pleiads_brick_background), brick.getBackground(), false);

        PleiadsMedia media = brick.getActiveMedia();
        View mediaLayout = view.findViewById(R.id.media_layout);
        // Image and magic-ball bricks share the image handling.
        if (brick.getType() == Brick.TYPE.IMAGE || brick.getType() == Brick.TYPE.MAGIC_BALL) {
            ViewUtils.handleImageMedia(mFragment.getWidth(), mediaLayout, media, true);
        } else if (brick.getType() == Brick.TYPE.PANORAMA) {
            // The media area is sized from the fragment width and the media's ratio.
            ViewUtils.resize(mediaLayout, mFragment.getWidth(), media.getRatio());
            UtilsBase.setImage(view.findViewById(R.id.pleiads_panorama), media.getImage(), false);
        } else if (brick.getType() == Brick.TYPE.VIDEO) {
            ViewUtils.resize(mediaLayout, mFragment.getWidth(), media.getRatio());
            ViewUtils.prepareVideo(mFragment, (VideoView) view.findViewById(R.id.pleiads_video), media.getVideo());
        }
        // Runs for every type; a brick without active media passes a null CTA.
        ViewUtils.handleCTA(mFragment, view.findViewById(R.id.clickable_media), media != null ? media.getCta() : null);

        bindTexts(view.findViewById(R.id.pleiads_texts), brick.getTexts());
    }

    /**
     * A brick scrolled away is off screen before its view holder shows another one.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        ViewUtils.updateBrick(mFragment, holder, false);
        // Cleared only after updateBrick, so that call still sees the brick being left.
        holder.mBrick = null;
    }

    private void bindTexts(ViewGroup container, List<Text> texts) {
        // Old text views leave the fragment's map first, since removeAllViews alone would leave
        // them there.
        for (int i = 0; i < container.getChildCount(); i++) {
            mFragment.getTexts().remove(container.getChildAt(i));
        }
        container.removeAllViews();
        for (Text text : texts) {
            TextView textView = new TextView(container.getContext());
            textView.setText(text.getText());
            textView.setTextColor(ViewUtils.parseColor(text.getColor(), textView.getCurrentTextColor()));
            // A size or line spacing of zero or less keeps the TextView's default. Spacing is a
            // multiplier, so 1.5 gives one and a half lines.
            if (text.getSize() > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getSize());
            if (text.getLineSpacing() > 0) textView.setLineSpacing(0, text.getLineSpacing());
            textView.setTypeface(text.getFont());
            // Any alignment other than center or right, including null, aligns to the start.
            textView.setGravity("center".equals(text.getAlignment()) ? Gravity.CENTER_HORIZONTAL
                    : "right".equals(text.getAlignment()) ? Gravity.END : Gravity.START);
            container.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each view is mapped to its Text so the fragment can find the text behind a view.
            mFragment.getTexts().put(textView, text);
        }
        // An empty text list hides the container.
        container.setVisibility(texts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null while the holder is not bound to a brick.
         */
        private Brick mBrick;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public Brick getBrick() {
            return mBrick;
        }
    }
}
