package com.obverel.mobile.android.internal.privacy

import androidx.fragment.app.FragmentManager

/**
 * The OpePrivacyWebDialogProvider is the way how can developer open Privacy page.
 * It will load the web page with URL, which came in parameter.
 *
 **/
class OpePrivacyWebDialogProvider {

    companion object {
        const val PRIVACY_DIALOG_TAG = "PRIVACY_DIALOG_TAG"
    }

    /**
     * The callback, if given, runs after the page's opt button is clicked and the SDK has been
     * enabled or disabled.
     */
    fun showPrivacyPage(
        fragmentManager: FragmentManager,
        url: String,
        resultCallback: (() -> Unit)? = null,
    ) {
        val webFragment = OpePrivacyWebFragment.newInstance(url).apply {
            this.resultCallback = resultCallback
        }
        // A fixed tag lets the dialog be found again through the FragmentManager.
        webFragment.show(fragmentManager, PRIVACY_DIALOG_TAG)
    }
}
