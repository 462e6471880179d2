/*
 * Asks the user to confirm logout. Cancel only dismisses the dialog. Accept records stat code 34,
 * logs out, shows toast 3 and then dismisses. Logging out opens the logout web view and removes
 * the stored login flag, token and user. It also clears the matching static fields in CommonsBase,
 * sends login result 6, notifies observers of the section URI, refreshes global stat properties
 * and updates push subscriptions.
 */
package fr.fentefen.lefigarov3.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.FontUtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class LogoutDialog extends DialogFragment {

    public static final String TAG = LogoutDialog.class.getSimpleName();

    public static LogoutDialog newInstance() {
        return new LogoutDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logout, container, false);

        // Semi-bold is applied to the whole view tree first, then logout_info is set back to Open
        // Sans. Reversing the two calls would undo the exception.
        FontUtilsBase.overrideFonts(view, FontUtils.FONT_OPEN_SANS_SEMI_BOLD);
        FontUtils.applyOpenSansFont(view.findViewById(R.id.logout_info));

        view.findViewById(R.id.logout_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.logout_button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before logout changes any stored or static state.
                StatsManager.handleStat(getActivity(), 34, null);

                performLogout(LogoutDialog.this);

                // Shown before dismiss, while getActivity still returns the host activity.
                UtilsBase.showToast(getActivity(), 3);

                // Dismiss comes last, because every earlier step needs getActivity, and
                // getActivity returns null once the fragment is detached.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records stat 33 on each start, so again whenever the dialog becomes visible after being
        // stopped.
        StatsManager.handleStat(getActivity(), 33, null);
    }

    static void performLogout(LogoutDialog dialog) { dialog.logout(); }

    private void logout() {
        BaseActivityHelper.openLogoutWebViewActivity(getActivity());

        // Removes only the login flag key; the other entries in this preferences file stay.
        getActivity().getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                .edit()
                .remove("com.lefigaro.recipe.settings.user_logged_new")
                .apply();
        UtilsBase.removeAgoraToken(getActivity());
        UtilsBase.removeUser(getActivity());
        // The static copies are cleared as well, so in-memory state matches the removed stored
        // data.
        CommonsBase.sUser = null;
        CommonsBase.sAgoraRefreshToken = null;
        CommonsBase.sAgoraToken = null;

        UtilsBase.sendLoginRequestResult(getActivity(), 6);
        // A null observer means every registered observer of the section URI is notified.
        getActivity().getContentResolver()
                .notifyChange(
                        ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(),
                        null
                );
        StatsManager.updateGlobalProperties(getActivity());
        // Passes false to subscribeToAllPushes for all push topics after the user data is cleared.
        OtherDownloadService.subscribeToAllPushes(getActivity(), false);
    }
}
