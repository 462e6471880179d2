/*
 * Recipe search screen: an EditText drives a child HPFragment, obtained from the application for
 * GraphQLCategories.SEARCH_RECIPE. Text edits are debounced. Each change cancels the pending
 * mInputRunnable and, at three or more characters, posts it again for one second later; shorter
 * text clears stored search articles and resets the child at once. When the runnable fires, it
 * clears the child and either schedules GraphQLSearchWorker when the network is available or runs
 * a local database search. Stored search articles are removed again when the view is destroyed.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLSearchWorker;
import fr.fentefen.lefigarov3.ui.fragments.helpers.SearchSentence;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class CuisineSearchFragment extends Fragment implements SearchSentence {

    /**
     * Counted on the raw text, so spaces count toward the minimum.
     */
    private static final int SEARCH_MINIMAL_CHARACTERS = 3;

    private EditText mSentenceEditText;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler mInputHandler = new Handler();

    /**
     * Stays null until onActivityCreated places the child fragment.
     */
    private HPFragment mFragment = null;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSentenceEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSentenceEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static CuisineSearchFragment newInstance() {
        return new CuisineSearchFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The application must implement HPFragment.HPFragmentInterface, or this cast throws.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        transaction.replace(R.id.fragment_container, mFragment = ((HPFragment.HPFragmentInterface) getActivity().getApplication()).getHPFragment(GraphQLCategories.SEARCH_RECIPE, true));
        transaction.commitAllowingStateLoss();
        showKeyboard();
        mSentenceEditText.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cuisine_search, container, false);

        mSentenceEditText = view.findViewById(R.id.search_edit_text);
        mSentenceEditText.requestFocus();

        mSentenceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: if "tar" is typed and then "tart" within a second, the first post is
                // removed and only "tart" is searched, 1000 ms after the last change.
                mInputHandler.removeCallbacks(mInputRunnable);
                if (s.toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
                    mInputHandler.postDelayed(mInputRunnable, 1000);
                } else {
                    ArticleDatabaseService.removeSearchArticles(getActivity());
                    mFragment.resetView();
                }
                // The close button is visible whenever any text is present, even below the search
                // minimum.
                if (getView() != null) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        getView().findViewById(R.id.search_close).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.search_close).setVisibility(View.GONE);
                    }
                }
            }
        });

        // The done action only sends event 26 with the query and never starts a search itself.
        // Returning false leaves the default handling of the action in place.
        mSentenceEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && mSentenceEditText.getText().toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("query", mSentenceEditText.getText().toString());
                StatsManager.handleStat(getActivity(), 26, parameters);
            }
            return false;
        });

        // Adds the no-suggestions flag with a bitwise OR, and only when the flag is not already
        // set.
        if (UtilsBase.hasNougat()) {
            int nativeIMEFlag = 0x80000; // InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            if ((mSentenceEditText.getInputType() & nativeIMEFlag) != nativeIMEFlag) // Deactivate predictions
                mSentenceEditText.setInputType(mSentenceEditText.getInputType() | nativeIMEFlag);
        }

        // Clearing the text goes through afterTextChanged, which cancels any pending search and
        // clears the results.
        view.findViewById(R.id.search_close).setOnClickListener(v -> mSentenceEditText.setText(""));

        return view;
    }

    @Override
    public String isSearchValid() {
        // Returns the current text when it meets the minimum length, and null otherwise or when
        // there is no view.
        return getView() != null && mSentenceEditText != null && mSentenceEditText.getText().toString().length() >= SEARCH_MINIMAL_CHARACTERS ? mSentenceEditText.getText().toString() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ArticleDatabaseService.removeSearchArticles(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsManager.handleStat(getActivity(), 25, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    private Runnable mInputRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is checked again when the runnable fires. The blank check rejects input
            // such as "   ", which passes the length test.
            if (getView() != null && !isDetached() && !mSentenceEditText.getText().toString().trim().isEmpty() && mSentenceEditText.getText().toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
                mFragment.clearItems();
                mFragment.resetView();
                if (UtilsBase.isNetworkAvailable(getActivity())) {
                    // The search starts at page 0.
                    GraphQLSearchWorker.Companion.scheduleWork(mSentenceEditText.getText().toString(), 0, GraphQLCategories.SEARCH_RECIPE);
                } else {
                    ArticleDatabaseService.searchArticles(getActivity(), mSentenceEditText.getText().toString());
                }
            }
        }
    };

    @Override
    public void setSearchSentence(String sentence) {
        // setText fires the text watcher, so a sentence of three or more characters schedules the
        // debounced search; the caret then moves to the end.
        mSentenceEditText.setText(sentence);
        mSentenceEditText.setSelection(sentence.length());
        hideKeyboard();
    }
}
