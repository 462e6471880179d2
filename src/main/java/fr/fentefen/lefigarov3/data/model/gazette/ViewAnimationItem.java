/*
 * Reveals a TextView's text one character at a time by having a Handler re-post a Runnable every
 * 50 ms until the whole text shows. The constructor captures the current text and builds the
 * handler and runnable only for a TextView of TYPE_ON. startTyping then clears the view and starts
 * the chain.
 */
package fr.fentefen.lefigarov3.data.model.gazette;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import fr.fentefen.lefigarov3.utils.UtilsBase;

public class ViewAnimationItem {

    private final int TYPE_DELAY = 50;
    private int mPosition;
    private View view;
    private AnimationType type;
    private CharSequence mText;

    private Handler mHandler;
    private Runnable mRunnable;


    public ViewAnimationItem(final View view, AnimationType type) {
        this.view = view;
        this.type = type;
        // For any other view or type, mText and mHandler stay null, so startTyping does nothing.
        if (view instanceof TextView && type.equals(AnimationType.TYPE_ON)) {
            mText = ((TextView) view).getText();
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {

                    mPosition++;
                    // This branch cuts the text to its first mPosition characters. The other
                    // branch sets the full text and paints the rest in color 0, which is fully
                    // transparent, so the hidden characters still take up their place in the
                    // layout.
                    if (UtilsBase.hasJellyBean() && ((TextView) view).getShadowRadius() > 0) {
                        CharSequence text = mText.subSequence(0, mPosition);
                        ((TextView) view).setText(text);
                    } else {
                        SpannableString spannableString = new SpannableString(mText);
                        spannableString
                                .setSpan(new ForegroundColorSpan(0), mPosition, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((TextView) view).setText(spannableString);

                    }

                    // For "abc", the runs at 50, 100 and 150 ms show 1, 2 and 3 characters, and
                    // the third run stops the chain.
                    if (mPosition < mText.length()) {
                        mHandler.postDelayed(this, TYPE_DELAY);
                    }
                }
            };
        }
    }

    public void startTyping() {
        if (!TextUtils.isEmpty(mText)) {
            mPosition = 0;
            ((TextView) view).setText("");
            // Removing any pending run keeps a restart from running two chains at once.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, TYPE_DELAY);
        }
    }

    public AnimationType getType() {
        return type;
    }

    public View getView() {
        return view;
    }
}
