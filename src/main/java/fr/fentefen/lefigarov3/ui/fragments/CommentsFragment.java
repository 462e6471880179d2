package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;

import com.google.android.material.snackbar.Snackbar;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Comments of an article, shown from the article's web page, over the article screen. The host
 * reports comment events to it as snack messages.
 */
public class CommentsFragment extends WebViewFragment {

    public static CommentsFragment newInstance(int snackMessage, String articleId, String title, String url, String domain, String otherFrom) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showPostMessage() {
        showSnackMessage(getString(R.string.comments_post_sent));
    }

    public void showSnackMessage(String text) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar.make(getView(), text, Snackbar.LENGTH_LONG);
            UtilsBase.formatSnackBar(snackbar.getView());
            snackbar.show();
        }
    }
}
