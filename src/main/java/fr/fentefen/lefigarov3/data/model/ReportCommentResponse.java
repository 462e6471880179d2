/*
 * Wraps a JSON reply to a comment report; isValid holds only when the nested reportComment carries
 * a non-empty id.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import java.util.List;

public class ReportCommentResponse {

    private Data data;
    private List<Error> errors;

    public boolean isValid() {
        return data != null && data.reportComment != null && !TextUtils.isEmpty(data.reportComment.id);
    }

    private class Error {
        private String message;
    }

    private class Data {
        private Comment reportComment;
    }

    private class Comment {
        private String id;
    }
}
