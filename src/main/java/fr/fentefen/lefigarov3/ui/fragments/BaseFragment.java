/*
 * Abstract fragment whose onCreate calls populateArguments and then restoreState, so saved values
 * overwrite values from the arguments. onSaveInstanceState calls saveState after the base class
 * has saved its own state.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Reads the arguments into fields through populateArguments when created, and keeps those
 * fields across recreation through saveState and restoreState.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Called only when arguments were set, and before restoreState.
     */
    protected abstract void populateArguments(Bundle args);

    protected abstract void saveState(Bundle outState);

    /**
     * Called only when the fragment is recreated with saved state.
     */
    protected abstract void restoreState(Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            populateArguments(getArguments());
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }
}
