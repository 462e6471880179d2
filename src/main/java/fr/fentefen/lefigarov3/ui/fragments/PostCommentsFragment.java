package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;

import fr.fentefen.lefigarov3.data.model.Comment;

/**
 * Comment form of an article, or reply form when a parent comment is given, shown from the web
 * page at postCommentUrl.
 */
public class PostCommentsFragment extends WebViewFragment {

    public static PostCommentsFragment newInstance(Comment parent, String articleId, String dataCommentsUrl, String postCommentUrl, String fromAction) {
        PostCommentsFragment fragment = new PostCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", postCommentUrl);
        fragment.setArguments(bundle);
        return fragment;
    }
}
