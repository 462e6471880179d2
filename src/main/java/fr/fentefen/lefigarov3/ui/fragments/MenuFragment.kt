/*
 * Builds the app's settings and account menu screen. onCreateView inflates the layout, wires the
 * menu rows to onClick, and adds one row for each AppMenu entry that links to another app.
 * setUserStatus rebuilds the account block on every onStart, and again whenever a local LOGIN or
 * PREMIUM broadcast arrives while the fragment is started. onClick either acts at once or returns
 * a child fragment, which then replaces the shared container and goes on the back stack. Two
 * fields carry state while the user is away on the subscription page: one schedules IABSyncJob on
 * return, the other drives a one-time snackbar.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.OtherDownloadService
import fr.fentefen.lefigarov3.data.model.AppMenu
import fr.fentefen.lefigarov3.data.scheduler.IABSyncJob
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.dialogs.LogoutDialog
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender
import fr.fentefen.lefigarov3.ui.fragments.settings.CuisineContactFragment
import fr.fentefen.lefigarov3.ui.fragments.settings.FontSizeFragment
import fr.fentefen.lefigarov3.ui.fragments.settings.LegalFragment
import fr.fentefen.lefigarov3.ui.fragments.settings.NotificationsFragment
import fr.fentefen.lefigarov3.utils.ActivityHelper
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.UtilsBase
import java.util.HashMap

class MenuFragment : Fragment(), View.OnClickListener, StatsSender {
    /**
     * Created in onActivityCreated, registered in onStart and unregistered in onStop, so the `!!`
     * in those methods depends on onActivityCreated having run first.
     */
    private var loginFeedbackReceiver: BroadcastReceiver? = null

    /**
     * Set only by the cancel-subscription tap and cleared on the next onStart, so IABSyncJob is
     * scheduled once per tap, on return to this fragment.
     */
    private var cancelSubscriptionClicked = false
    /**
     * Auto-renew flag captured at the cancel tap. For example, saved true and later read as false
     * by setUserStatus shows the snackbar and resets this to false, so the message appears once.
     */
    private var savedAutoRenewState = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)

        view.findViewById<View>(R.id.menu_help).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_contact).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_alerts).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_text_size).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_gdpr).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_legales).setOnClickListener(this)

        view.findViewById<View>(R.id.menu_user_login).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_user_subscribe).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_cancel_subscription).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_logout).setOnClickListener(this)

        val appsLayout = view.findViewById<ViewGroup>(R.id.menu_apps_layout)
        // Iterates indices rather than values so the index can be compared with the last position
        // to hide that row's separator.
        for (i in AppMenu.values().indices) {
            val appMenu = AppMenu.values()[i]
            // The entry with this package name gets no row.
            if (appMenu.packageName != "com.lefigaro.recipe") {
                val appView = inflater.inflate(R.layout.view_menu_app_item, appsLayout, false)
                appView.findViewById<TextView>(R.id.menu_app_title).setText(getString(appMenu.stringId))
                appView.findViewById<ImageView>(R.id.menu_app_gfx).setImageResource(appMenu.gfxId)
                // The open or download label is chosen once, when the row is inflated.
                appView.findViewById<TextView>(R.id.menu_app_status).setText(
                    getString(if (UtilsBase.isAppInstalled(activity, appMenu.packageName)) R.string.menu_open else R.string.menu_download))

                if (i == AppMenu.values().size - 1)
                    appView.findViewById<View>(R.id.menu_app_separator).visibility = View.GONE

                // Installation is checked again at click time, so the stat id (3 if installed, 16
                // if not) matches the current state before openOrInstallApp runs.
                appView.findViewById<View>(R.id.menu_app_layout).setOnClickListener {
                    val mapStat: MutableMap<String, Any> = HashMap()
                    mapStat["app_name"] = getString(appMenu.stringId)
                    mapStat["app_id"] = appMenu.packageName
                    mapStat["location"] = "mainMenu"
                    StatsManager.handleStat(activity,
                        if (UtilsBase.isAppInstalled(activity, appMenu.packageName)) 3 else 16,
                        mapStat)
                    UtilsBase.openOrInstallApp(activity, appMenu.packageName)
                }
                appsLayout.addView(appView)
            }
        }

        UtilsBase.handlePushPopUp(view, activity)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // setUserStatus reads global CommonsBase state, so the broadcast only triggers a refresh
        // and its extras are not used.
        loginFeedbackReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "fenbelix.action.LOGIN" || intent.action == "fenbelix.action.PREMIUM") {
                    setUserStatus()
                }
            }
        }

        // Runs once per activity creation. The view already exists here, so the notification label
        // is updated too.
        sendStat()
    }

    override fun onStart() {
        super.onStart()

        val intentFilter = IntentFilter()
        intentFilter.addAction("fenbelix.action.LOGIN")
        intentFilter.addAction("fenbelix.action.PREMIUM")
        // The onStart/onStop pairing means broadcasts sent while stopped are missed; the
        // setUserStatus call just below covers them.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(loginFeedbackReceiver!!, intentFilter)

        setNotificationText()
        setUserStatus()

        // The flag is consumed before the job is scheduled, so a later onStart without a new tap
        // schedules nothing.
        if (cancelSubscriptionClicked) {
            cancelSubscriptionClicked = false
            IABSyncJob.makeJob(context)
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(loginFeedbackReceiver!!)
    }

    /**
     * Besides recording stat 41, this refreshes the alerts label so it matches the current
     * settings.
     */
    override fun sendStat() {
        setNotificationText()
        StatsManager.handleStat(activity, 41, null)
    }

    /**
     * Shows the "on" text and arrow only when the app preference (true when absent) and the system
     * notification setting are both enabled; otherwise the "off" text with no arrow. Each view
     * access uses `view?.`, so the method does nothing when no view exists. onClick repeats the
     * same test for the alerts row.
     */
    private fun setNotificationText() {
        val sharedPreferences = activity?.getSharedPreferences("com.lefigaro.recipe.settings", 0)
        if (sharedPreferences != null &&
            sharedPreferences.getBoolean("com.lefigaro.recipe.settings.notifications", true) &&
            UtilsBase.areSystemNotificationEnabled(context)) {
            view?.findViewById<TextView>(R.id.menu_alerts_text)?.setText(R.string.menu_alerts)
            view?.findViewById<View>(R.id.menu_alerts_arrow)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.menu_alerts_text)?.setText(R.string.menu_alerts_off)
            view?.findViewById<View>(R.id.menu_alerts_arrow)?.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless system notifications are enabled. It records stat 40, writes the
     * preference synchronously with commit, subscribes to all pushes, and then redraws the label.
     */
    fun enabledNotification() {
        if (UtilsBase.areSystemNotificationEnabled(context)) {
            val sharedPreferences = activity?.getSharedPreferences("com.lefigaro.recipe.settings", 0)

            StatsManager.handleStat(activity, 40, null)

            sharedPreferences?.edit()?.putBoolean("com.lefigaro.recipe.settings.notifications", true)?.commit()
            OtherDownloadService.subscribeToAllPushes(activity, false)

            setNotificationText()
        }
    }

    /**
     * Hides every account view first, then shows one subset. No user and not premium shows login
     * and subscribe. No user but premium shows login, plus the user block and play info when
     * sIsPremiumSubscription is set. User and premium shows the user block, email, status and
     * logout. User and not premium shows the user block, email, subscribe and logout.
     */
    private fun setUserStatus() {
        view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_login_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_mail)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_status)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_play_info)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_user_subscribe_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.menu_logout_layout)?.visibility = View.GONE

        view?.findViewById<View>(R.id.menu_user_icon)?.isSelected = UtilsBase.isPremium()
        view?.findViewById<TextView>(R.id.menu_user_mail)?.text = CommonsBase.sUser?.email

        if (CommonsBase.sUser == null && !UtilsBase.isPremium()) {
            view?.findViewById<View>(R.id.menu_user_login_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_subscribe_layout)?.visibility = View.VISIBLE
        } else if (CommonsBase.sUser == null) {
            if (CommonsBase.sIsPremiumSubscription) {
                view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.menu_play_info)?.visibility = View.VISIBLE
            }
            view?.findViewById<View>(R.id.menu_user_login_layout)?.visibility = View.VISIBLE
        } else if (UtilsBase.isPremium()) {
            view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_mail)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_status)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_logout_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.menu_user_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_mail)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_user_subscribe_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.menu_logout_layout)?.visibility = View.VISIBLE
        }

        // The cancel row is decided apart from the branches above: it shows only for an
        // auto-renewing premium subscription.
        if (CommonsBase.sIsPremiumSubscription && CommonsBase.sIsPremiumSubscriptionAutoRenew) {
            view?.findViewById<View>(R.id.menu_cancel_subscription_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.menu_cancel_subscription_layout)?.visibility = View.GONE
        }

        // Auto-renew was on when the cancel link was used and is now off
        if (CommonsBase.sIsPremiumSubscription && !CommonsBase.sIsPremiumSubscriptionAutoRenew && savedAutoRenewState) {
            // requireView would throw without a view, so the check keeps savedAutoRenewState set
            // until a view is present.
            if (view != null) {
                savedAutoRenewState = false
                val snackbar = Snackbar.make(requireView().findViewById(R.id.main_view),
                    R.string.menu_user_cancel_subscription_snack, Snackbar.LENGTH_LONG)
                // Replaces the LENGTH_LONG duration with 5000 milliseconds.
                snackbar.setDuration(5000)
                UtilsBase.formatSnackBar(snackbar.view)
                val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                // Lifts the line limit so the full message is shown.
                textView.maxLines = Int.MAX_VALUE
                snackbar.show()
            }
        }
    }

    override fun onClick(v: View?) {
        // Each branch returns a fragment to show, or null when it handled the click itself or the
        // id is not matched.
        val fragment: Fragment? = when (v?.id) {
            R.id.menu_user_login -> {
                // A premium subscription without a user leads to account creation for that
                // subscription; otherwise the web login opens.
                if (CommonsBase.sIsPremiumSubscription) {
                    val map = HashMap<String, Any>()
                    map["location"] = "associer_compte"
                    StatsManager.handleStat(activity, 130, map)
                    BaseActivityHelper.openLoginCreateSubscriptionActivity(activity, 6)
                } else {
                    BaseActivityHelper.openLoginWebViewActivity(activity, 0, 3)
                }
                null
            }
            R.id.menu_user_subscribe -> {
                val map = java.util.HashMap<String, Any>()
                StatsManager.handleStat(context, 14004, map)
                ActivityHelper.openPremiumSubscribeActivity(activity, 6, null, null)
                null
            }
            R.id.menu_logout -> {
                LogoutDialog.newInstance().show(parentFragmentManager, LogoutDialog.TAG)
                null
            }
            R.id.menu_help -> {
                CommonsBase.sStoppedActivitiesCounter--
                StatsManager.handleStat(activity, 119, null)
                BaseActivityHelper.openWebViewActivity(activity, CommonsBase.URL_FAQ, null)
                null
            }
            R.id.menu_gdpr -> {
                CommonsBase.sStoppedActivitiesCounter--
                CommonsBase.sAppConsent.presentNotice(true)
                null
            }
            R.id.menu_legales -> LegalFragment.newInstance()
            R.id.menu_contact -> CuisineContactFragment.newInstance()
            R.id.menu_text_size -> FontSizeFragment.newInstance()
            // When notifications are fully on, the settings fragment opens. Otherwise it enables
            // them if the system allows it, shows the push pop-up when UtilsBase says so, or asks
            // for the permission.
            R.id.menu_alerts -> {
                val sharedPreferences = activity?.getSharedPreferences("com.lefigaro.recipe.settings", 0)
                if (sharedPreferences != null &&
                    sharedPreferences.getBoolean("com.lefigaro.recipe.settings.notifications", true) &&
                    UtilsBase.areSystemNotificationEnabled(context)) {
                    NotificationsFragment.newInstance()
                } else {
                    if (UtilsBase.areSystemNotificationEnabled(context)) {
                        enabledNotification()
                    } else if (UtilsBase.shouldShowNotificationPopUp(activity)) {
                        UtilsBase.showPushPopUp(view)
                    } else {
                        UtilsBase.requestNotificationPermission(activity)
                    }
                    null
                }
            }
            // Stores the tap in preferences with apply, which writes asynchronously, and also in
            // the fields. Both fields are set before the external page opens, so the onStart that
            // follows the return sees them.
            R.id.menu_cancel_subscription -> {
                StatsManager.handleStat(context, 14010, null)
                context?.getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putBoolean("com.lefigaro.recipe.settings.cancel_subscription_clicked", true)
                    ?.apply()

                cancelSubscriptionClicked = true
                savedAutoRenewState = CommonsBase.sIsPremiumSubscriptionAutoRenew
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CommonsBase.URL_MANAGE_SUBSCRIPTION)))
                null
            }
            else -> null
        }

        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, but the transaction can then be lost when the state is restored.
        if (fragment != null) {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.addToBackStack(null)
            transaction.commitAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment starts with no saved state apart from what it reads
         * from CommonsBase and preferences.
         */
        fun newInstance() = MenuFragment()
    }
}
