/*
 * Report-mistake screen built from the title, url and selection passed as arguments. The title is
 * shown, and the selection line is shown only when the selection is not empty. Send's enabled
 * state follows whether the message holds non-blank text, from the first edit on. Sending joins
 * title, url, the optional selection and the trimmed message into a mail body for
 * UtilsBase.sendContactMail, then goes back. Arguments and saved state use the same three keys.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Form to report a mistake in an article, with the passage the reader selected when there is one.
 * The report goes to the app's contact address, with the article title and url.
 */
public class ReportMistakeFragment extends BaseFragment {

    private String mTitle;
    private String mUrl;
    private String mSelection;

    /**
     * selection may be null or empty; either hides the selection line.
     */
    public static ReportMistakeFragment newInstance(Article article, String selection) {
        ReportMistakeFragment fragment = new ReportMistakeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", article.getTitle());
        bundle.putString("url", article.getUrl());
        bundle.putString("selection", selection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report_mistake, container, false);
        // The back arrow behaves like the system back key.
        root.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) root.findViewById(R.id.report_mistake_article)).setText(mTitle);
        if (!TextUtils.isEmpty(mSelection)) {
            TextView selection = root.findViewById(R.id.report_mistake_selection);
            selection.setText(getString(R.string.report_mistake_selection, mSelection));
            selection.setVisibility(View.VISIBLE);
        }

        EditText text = root.findViewById(R.id.report_mistake_text);
        View send = root.findViewById(R.id.report_mistake_send);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps Send disabled for whitespace-only text; for example, "  \n" trims
                // to length 0.
                send.setEnabled(s.toString().trim().length() > 0);
            }
        });
        send.setOnClickListener(v -> {
            // Body layout: title, newline, url, blank line, then the selection line and a blank
            // line if there is a selection, then the trimmed message.
            StringBuilder body = new StringBuilder(mTitle).append('\n').append(mUrl).append("\n\n");
            if (!TextUtils.isEmpty(mSelection)) {
                body.append(getString(R.string.report_mistake_selection, mSelection)).append("\n\n");
            }
            body.append(text.getText().toString().trim());
            // The mail subject is the report_mistake_subject string formatted with the title.
            UtilsBase.sendContactMail(getActivity(), getString(R.string.report_mistake_subject, mTitle), body.toString());
            // The form closes right after handing off the mail; whether it was sent is not checked
            // here.
            getActivity().onBackPressed();
        });
        return root;
    }

    @Override
    protected void populateArguments(Bundle bundle) {
        // Arguments were written under the same keys that saveState uses, so one reader serves
        // both.
        restoreState(bundle);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mTitle = savedInstanceState.getString("title");
        mUrl = savedInstanceState.getString("url");
        mSelection = savedInstanceState.getString("selection");
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
        outState.putString("selection", mSelection);
    }
}
