/*
 * Shows the premium subscription plans as swipeable tabs, one page per PremiumSubscription value,
 * and buys the selected plan through the Play BillingClient. onCreate reads the launch data,
 * builds and connects the billing client, then sets up the pager; both the initial selection and
 * later page changes go through onCardSelected. onCardSelected sets currentSelection, which the
 * subscribe button buys. The shared params map is filled when a billing flow is launched and
 * reused by the purchase listener. A matched purchase updates the CommonsBase globals, is
 * persisted, routes the user onward, is acknowledged, and then the activity finishes.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import fr.fentefen.lefigarov3.AgoraCommons
import fr.fentefen.lefigarov3.Commons
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.OtherDownloadService
import fr.fentefen.lefigarov3.data.model.helper.PremiumSubscription
import fr.fentefen.lefigarov3.data.stats.FacebookStats
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.data.workers.AgoraSubscriptionWorker
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver
import fr.fentefen.lefigarov3.ui.activities.helper.SimpleZoomOutPageTransformer
import fr.fentefen.lefigarov3.ui.fragments.SubscriptionLandingV1Fragment
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.Utils
import fr.fentefen.lefigarov3.utils.UtilsBase

class SubscriptionLandingV1Activity : AppCompatActivity(), View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Re-applied from onStart, onActivityResult and onDismiss so the bars are hidden again when
     * the activity comes back to the front or a dialog closes. It does nothing unless
     * UtilsBase.hasKitKat() returns true.
     */
    private fun enableImmersiveMode() {
        if (UtilsBase.hasKitKat()) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE  or  // do not shift layout
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  or  // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN  or  // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Filled from the intent extras or the saved bundle. It is sent with the view and purchase
     * stats and stored as the purchase source.
     */
    private var location = 0
    private var articleTitle: String? = null
    private var url: String? = null

    /**
     * Restores the launch data on recreation. A null bundle or a missing key gives location 0 and
     * null strings.
     */
    private fun getData(data: Bundle?) {
        location = data?.getInt("location", 0) ?: 0
        articleTitle = data?.getString("article_title")
        url = data?.getString("url")
    }

    /**
     * Picks the plan whose id equals the configured default. When no plan matches, it keeps
     * currentSelection (PLUS at first) but still calls onCardSelected so the pager, bottom button
     * text and view stat are set. It must run after mViewPager is assigned, or the pager is not
     * moved.
     */
    private fun initialSelection() {
        var optionSelected = false
        for (premiumSubscription in PremiumSubscription.values()) {
            if (premiumSubscription.id ==  CommonsBase.sConfiguration.defaultSubscriptionPlan) {
                optionSelected = true
                onCardSelected(premiumSubscription)
                break
            }
        }
        if (!optionSelected) {
            onCardSelected(currentSelection)
        }
    }

    /**
     * Does nothing unless the client exists and setup reported OK. params is cleared and refilled
     * here, and the billing listener sends the same map with its cancel and success stats, so
     * those stats carry these fields. Stat 10 is sent even when no SkuDetails are cached for the
     * id. In that case no flow is launched and processedSubscriptionId keeps its old value.
     */
    private fun makeSubscriptionPurchase(place: Int, purchaseId: String?, articleTitle: String?) {
        if(billingClient != null && canMakePurchase) {
            try {
                params.clear()
                params["location"] = place
                params["purchase_id"] = purchaseId
                if (articleTitle != null) {
                    params["article_title"] = articleTitle
                }
                params["subscription_name"] = currentSelection.fbName
                StatsManager.handleStat(this, 10, params)

                if(Commons.sSkuDetails[purchaseId] != null) {
                    processedSubscriptionId = purchaseId
                    billingClient?.launchBillingFlow(this, BillingFlowParams.newBuilder()
                        .setSkuDetails(Commons.sSkuDetails[purchaseId]!!)
                        .build())
                }
            } catch (excep: Exception) {
                // Exceptions from the stats call or the flow launch are handed to
                // Utils.handleException and not rethrown.
                Utils.handleException(excep)
            }
        }
    }

    /**
     * Pager index at the last user swipe, -1 until the first swipe.
     */
    private var mSwipeTab = -1
    /**
     * The getter of this shared map is exposed to the JVM as getParams_2.
     */
    @get:JvmName("getParams_2")
    val params: MutableMap<String, Any?> = HashMap()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        enableImmersiveMode()
    }

    override fun onClick(v: View?) {
        // The subscribe button buys whatever onCardSelected last stored in currentSelection.
        when (v?.id) {
            R.id.close -> onBackPressed()
            R.id.subscribe -> {
                val productId = currentSelection.subscriptionId
                makeSubscriptionPurchase(location, productId, articleTitle)
            }
            R.id.subscription_connect_top -> BaseActivityHelper.openLoginWebViewActivity(this, 0, 5)

            else -> {
            }
        }
    }

    /**
     * Recomputes the tablet flag and margins for the new screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onChange()
    }
    /**
     * Returned by defineOrientationAndSetListener in onStart and released in onStop.
     */
    private var observer: SettingsContentObserver? = null
    private var billingClient: BillingClient? = null

    /**
     * True only after setup finished with OK, and reset on disconnect; until then subscribe taps
     * send nothing.
     */
    private var canMakePurchase = false

    /**
     * Starting plan, and the fallback when the configured default matches no plan id.
     */
    private var currentSelection: PremiumSubscription = PremiumSubscription.PLUS

    /**
     * Product of the last launched flow. The listener only accepts a purchase whose first sku
     * equals it.
     */
    private var processedSubscriptionId: String? = null

    /**
     * Registered only between onStart and onStop. It closes the landing when a login broadcast
     * arrives and the user is now premium.
     */
    private val feedbackReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "fenbelix.action.LOGIN" && UtilsBase.isPremium()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_landing_v1)

        // A first launch reads the intent extras through onNewIntent. A recreation reads the saved
        // bundle instead.
        if (savedInstanceState == null) {
            onNewIntent(intent)
        } else {
            getData(savedInstanceState)
        }

        val mActivity = this
        billingClient = BillingClient.newBuilder(mActivity)
            .setListener { responseCode, purchases ->
                if (responseCode != null && responseCode.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancel reuses params from the launch, so stat 12 carries the same location
                    // and purchase_id.
                    StatsManager.handleStat(mActivity, 12, params)
                } else if (responseCode != null && responseCode.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // find the completed purchase matching the product whose billing flow was launched
                    val purchase = purchases.stream()
                        .filter { p: Purchase? ->
                            p != null
                                    && p.purchaseState == Purchase.PurchaseState.PURCHASED
                                    && p.skus.isNotEmpty()
                                    && p.skus[0] != null
                                    && !p.skus[0].isNullOrEmpty()
                                    && p.skus[0] == processedSubscriptionId
                        }
                        .findFirst()
                        .orElse(null)
                    // A pending purchase or one for another sku matches nothing; the activity then
                    // stays open and nothing is recorded.
                    if (purchase != null) {
                        params["transaction_id"] = purchase.orderId
                        StatsManager.handleStat(mActivity, 11, params)
                        Utils.sendAdjustSubscription(purchase)
                        // The globals are set before saveSubscriptionStatus persists them. The
                        // premium level comes from currentSelection at callback time, not from the
                        // purchase.
                        CommonsBase.sIsPremiumSubscription = true
                        CommonsBase.sIsPremiumSubscriptionAutoRenew = purchase.isAutoRenewing
                        CommonsBase.sPremiumLevelFromSubscription = currentSelection.premiumLevel
                        CommonsBase.sPremiumSubscriptionStartDate = purchase.purchaseTime
                        CommonsBase.sPremiumSubscriptionId = purchase.skus[0]
                        // Notifies observers of the section and article content URIs so their data
                        // can reload with the new premium status.
                        contentResolver.notifyChange(ArticleDatabaseContract.SectionEntry.CONTENT_URI, null)
                        contentResolver.notifyChange(ArticleDatabaseContract.ArticleEntry.CONTENT_URI, null)
                        UtilsBase.saveSubscriptionStatus(mActivity)
                        // The token is stored only for plans above level 1, marked as unused and
                        // with the source location. commit writes synchronously before the next
                        // steps run.
                        if (purchase.purchaseToken != null && currentSelection.premiumLevel > 1) {
                            getSharedPreferences("com.lefigaro.recipe.settings", Context.MODE_PRIVATE)
                                .edit()
                                .putString("com.lefigaro.recipe.settings.subscription_token", purchase.purchaseToken)
                                .putString("com.lefigaro.recipe.settings.subscription_id", purchase.skus[0])
                                .putBoolean("com.lefigaro.recipe.settings.subscription_token_used", false)
                                .putString("com.lefigaro.recipe.settings.purchase_url", url)
                                .putString("com.lefigaro.recipe.settings.purchase_source", AgoraCommons.getLocation(location))
                                .commit()
                        }
                        OtherDownloadService.subscribeToAllPushes(mActivity, false)
                        // Plans above level 1 either schedule the subscription worker for a known
                        // user or send an unknown user to account creation. Lower plans just go
                        // back.
                        if (currentSelection.premiumLevel > 1) {
                            if (CommonsBase.sUser != null) {
                                AgoraSubscriptionWorker.Companion.scheduleWork()
                            } else {
                                StatsManager.setGlobalProperties(mActivity)
                                BaseActivityHelper.openLoginCreateSubscriptionActivity(mActivity, 6)
                            }
                        } else {
                            onBackPressed()
                        }
                        // Only an unacknowledged purchase is acknowledged; the result is ignored
                        // apart from a log call. finish() then runs in every matched case, even
                        // after a login screen was opened.
                        if(!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                            billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult: BillingResult? -> Log.d("", "") }
                        }

                        finish()
                    }
                }
            }
            .enablePendingPurchases()
            .build()
        // Connecting is asynchronous. A tap before onBillingSetupFinished reports OK is ignored
        // because canMakePurchase is still false.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    canMakePurchase = true
                }
            }
            override fun onBillingServiceDisconnected() {
                canMakePurchase = false
            }
        })

        findViewById<View>(R.id.close).setOnClickListener(this)
        findViewById<View>(R.id.subscribe).setOnClickListener(this)
        findViewById<View>(R.id.subscription_connect_top).setOnClickListener(this)

        mViewPager = findViewById<ViewPager>(R.id.pager)
        mTabLayout = findViewById<TabLayout>(R.id.tab)

        // The adapter is set before initialSelection so setting currentItem lands on a real page.
        mViewPager?.adapter = ItemsAdapter(supportFragmentManager, this)
        mViewPager?.setPageTransformer(true, SimpleZoomOutPageTransformer())
        initialSelection()

        mTabLayout?.setupWithViewPager(mViewPager)

        // Added after initialSelection, so the initial page set does not reach onPageSelected.
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var mPreviousState = 0
            override fun onPageScrollStateChanged(state: Int) {
                // A drag followed by settling marks a user swipe. The stat name is read from
                // STAT_TABS by the current page index, so the page count must not exceed that
                // list's size.
                if (mPreviousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    val map: MutableMap<String, Any?> = HashMap()
                    mSwipeTab = mViewPager!!.currentItem
                    map["type"] = STAT_TABS[mSwipeTab]
                    StatsManager.handleStat(this@SubscriptionLandingV1Activity, 13, map)
                }
                mPreviousState = state
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Maps the page position to the plan with the same id, falling back to SOLO.
            // onCardSelected then sets currentItem to the page already shown.
            override fun onPageSelected(position: Int) {
                var selectedPack: PremiumSubscription = PremiumSubscription.SOLO
                for (premiumSubscription in PremiumSubscription.values()) {
                    if (premiumSubscription.id == position) {
                        selectedPack = premiumSubscription
                        break
                    }
                }
                onCardSelected(selectedPack)
            }
        })

    }

    /**
     * Nulling the client makes makeSubscriptionPurchase return early after the connection ends.
     */
    override fun onDestroy() {
        if(billingClient != null) {
            billingClient?.endConnection()
            billingClient = null
        }
        super.onDestroy()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        onChange()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Overwrites the launch data. Missing extras or a null intent give location 0 and null
        // strings.
        location = intent?.getIntExtra("location", 0) ?: 0
        articleTitle = intent?.getStringExtra("article_title")
        url = intent?.getStringExtra("url")
    }

    override fun onStart() {
        super.onStart()
        // An already premium user leaves before any listener or receiver is registered.
        if (UtilsBase.isPremium()) {
            finish()
            return
        }
        observer = UtilsBase.defineOrientationAndSetListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("fenbelix.action.LOGIN")
        val messageManager = LocalBroadcastManager.getInstance(this)
        messageManager.registerReceiver(feedbackReceiver, intentFilter)
        enableImmersiveMode()
        val map: MutableMap<String, Any?> = HashMap()
        map["location"] = location
        // Stat 30 records the view with the launch location. The Facebook stat then logs the
        // subscription id of the current plan.
        StatsManager.handleStat(this, 30, map)
        sendFacebookStat()
        // The connect button is hidden when a user is known.
        if (CommonsBase.sUser != null) {
            findViewById<View>(R.id.subscription_connect_top).visibility = View.GONE
        }
        onChange()
    }
    private fun onChange() {
        // Recomputes the tablet flag, which setMargins reads next.
        CommonsBase.sIsTabletVersion = Utils.isTabletVersion(UtilsBase.getScreenSize(this))
        setMargins()
    }

    private fun sendViewItemStat() {
        val source: MutableMap<String, Any?> = HashMap()
        // STAT_TABS is indexed by the plan id, so every plan id must be 0, 1 or 2.
        source["type"] = STAT_TABS[currentSelection.id]
        source["purchase_id"] = currentSelection.subscriptionId
        StatsManager.handleStat(this, 14005, source)
    }

    override fun onStop() {
        super.onStop()
        // Undoes both registrations from onStart.
        UtilsBase.unRegisterListener(this,observer)
        val messageManager = LocalBroadcastManager.getInstance(this)
        messageManager.unregisterReceiver(feedbackReceiver)
    }
    /**
     * The phone layout uses the smaller horizontal inset and the phone background; the tablet
     * layout uses the wider inset and another background. The inset pads the pager and sets both
     * side margins of the tab row. param and param2 are the same LayoutParams object.
     */
    private fun setMargins() {
        val lefRight: Int
        val background: Int
        if (!CommonsBase.sIsTabletVersion) {
            lefRight = resources.getDimensionPixelSize(R.dimen.activity_double_and_half_margin)
            background = R.drawable.new_subscription_landing_background_smartphone
        } else {
            lefRight = resources.getDimensionPixelSize(R.dimen.activity_eight_margin)
            background = R.drawable.welcome_top_gfx
        }
        findViewById<View>(R.id.main_background).setBackgroundResource(background)
        findViewById<View>(R.id.pager).setPadding(lefRight, 0, lefRight, 0)
        val param = findViewById<View>(R.id.tab).layoutParams as ViewGroup.MarginLayoutParams
        param.leftMargin = lefRight
        val param2 = findViewById<View>(R.id.tab).layoutParams as ViewGroup.MarginLayoutParams
        param2.rightMargin = lefRight
    }

    private fun sendFacebookStat() {
        // Passes the plan's subscription id as the logged value.
        val totalAmount = currentSelection.subscriptionId
        FacebookStats.logViewSubscription(totalAmount)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        enableImmersiveMode()
    }

    private var mViewPager: ViewPager? = null
    private var mTabLayout: TabLayout? = null

    companion object {
        /**
         * fbName values of SOLO, PLUS and EXTRA, in that order.
         */
        val STAT_V2_TABS = arrayListOf(
            PremiumSubscription.SOLO.fbName,
            PremiumSubscription.PLUS.fbName,
            PremiumSubscription.EXTRA.fbName
        )
        /**
         * Stat names indexed by plan id and pager position.
         */
        val STAT_TABS = arrayListOf(
            "landingPremium_Solo",
            "landingPremium_Premium",
            "landingPremium_PremiumPlus"
        )
    }

    /**
     * One page per PremiumSubscription value. A position is mapped to the plan with the same id,
     * falling back to SOLO. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's
     * fragment is resumed.
     */
    class ItemsAdapter(fragmentManager: FragmentManager, val context: Context) : FragmentPagerAdapter(fragmentManager,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getItem(position: Int): Fragment {
            var premiumSubscription: PremiumSubscription = PremiumSubscription.SOLO
            for (p in PremiumSubscription.values()) {
                if (p.id == position) {
                    premiumSubscription = p
                    break
                }
            }
            return SubscriptionLandingV1Fragment.newInstance(premiumSubscription)
        }

        /**
         * The tab label is the plan's name string, found by the same id lookup.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            var premiumSubscription: PremiumSubscription = PremiumSubscription.SOLO
            for (p in PremiumSubscription.values()) {
                if (p.id == position) {
                    premiumSubscription = p
                    break
                }
            }
            return context.getString(premiumSubscription.nameId)
        }
        override fun getCount(): Int {
            return PremiumSubscription.values().size
        }


    }
    /**
     * The single place currentSelection changes. It syncs the pager when one exists, writes the
     * plan price into the bottom button text and sends view stat 14005.
     */
    private fun onCardSelected(premiumSubscription: PremiumSubscription) {
        currentSelection = premiumSubscription
        if(mViewPager != null) {
            mViewPager?.currentItem = premiumSubscription.id
        }
        findViewById<TextView>(R.id.button_bottom).text = getString(R.string.subscription_landing_v1_button_bottom_new, getString(currentSelection.priceId))
        sendViewItemStat()
    }
}
