/*
 * Wraps a JSON reply whose data.addComment text signals success and whose errors list carries
 * failure messages.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

import java.util.List;

public class PostCommentResponse {

    private Data data;
    private List<Error> errors;

    /**
     * Returns addComment on success, otherwise the first non-empty error message, otherwise an
     * empty string. For example, errors [null, "x"] yield x.
     */
    public String getMessage() {
        String message = "";
        if (isValid()) {
            return data.addComment;
        } else if (errors != null) {
            for (Error error : errors) {
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    return error.message;
                }
            }
        }

        return message;
    }

    public boolean isValid() {
        return data != null && !TextUtils.isEmpty(data.addComment);
    }

    private class Error {
        private String message;
    }

    private class Data {
        private String addComment;
    }
}
