/*
 * Callbacks through which an article fragment has its host move to the next or previous article
 * and open comments, comment posting, mistake reports, single articles and URLs. The host also
 * shows comment messages through it.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.graphql.Article;

/**
 * Services an ArticleFragment needs from its host activity.
 */
public interface ArticleFragmentHostActivity {
    void informComments(String message, boolean isForPost);

    void moveToNextArticle();

    void moveToPreviousArticle();

    void openComments(int snackMessage, String message, Article article, String otherFrom);

    void openPostComments(Comment parent, String articleId, String dataCommentsUrl, String postCommentUrl, String fromAction);

    void openReportMistake(Article article, String fromAction);

    void openSingleArticleByUrl(String url);

    void openUrl(String url, Fragment parentFragment, String fromAction);
}
