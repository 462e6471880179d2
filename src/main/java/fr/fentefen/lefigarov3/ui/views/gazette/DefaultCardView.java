package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;

/**
 * Base of the gazette cards: inflates the subclass layout, then lets it bind its views. A card is
 * told when its slide changes, when it becomes visible or hidden, and when its host starts or
 * stops.
 */
public abstract class DefaultCardView extends FrameLayout {

    GazetteSlide mSlide;
    boolean mIsViewVisible;

    public DefaultCardView(Context context) {
        super(context);
        setup();
    }

    public DefaultCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DefaultCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public DefaultCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        inflate(getContext(), getLayoutId(), this);
        init();
    }

    public void setSlide(GazetteSlide slide) {
        mSlide = slide;
        dataChanged();
    }

    public void setViewVisible(boolean isVisible) {
        mIsViewVisible = isVisible;
        visibilityChanged();
    }

    abstract int getLayoutId();

    abstract void init();

    abstract void dataChanged();

    abstract void visibilityChanged();

    public abstract void onStart();

    public abstract void onStop();
}
