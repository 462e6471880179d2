/*
 * Shows a full-screen splash ad, either an image or a muted video, picked from the active
 * campaigns, then hands off to the main screen. onCreate chooses the asset through
 * getItemToDisplay, which rotates through assets using a counter in preferences. If no asset is
 * found, it goes straight to the main screen. onStart posts closeRunnable after a delay: an image
 * ad then closes by itself, while a video ad shows the close button and allows back to proceed.
 * Video completion or error also proceeds, and onStop removes the pending runnable, so returning
 * to the foreground restarts the timer.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.devbrackets.android.exomedia.core.video.scale.ScaleType
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import fr.fentefen.ads.R
import fr.fentefen.lefigarov3.AdsCommons
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign
import fr.fentefen.lefigarov3.data.model.AdSplashscreenItem
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver
import fr.fentefen.lefigarov3.ui.views.FocusPointImageView
import fr.fentefen.lefigarov3.utils.UtilsBase
import java.io.File

class AdSplashscreenActivity : AppCompatActivity(), OnPreparedListener, OnCompletionListener, OnErrorListener {
    private var mVideoView: VideoView? = null
    private var adSplashscreenItem: AdSplashscreenItem? = null
    /**
     * Set only by closeRunnable for non-image ads; until then the back key and the close button
     * fall through to the default back behaviour, which leaves without opening the main screen.
     */
    private var canMoveToMainMenu = false
    private var adCampaign: AdSplashCampaign? = null
    private var observer: SettingsContentObserver? = null

    /**
     * The first campaign, in list order, whose start and end dates strictly surround now and which
     * has at least one valid asset wins. Only that campaign's assets are collected. Campaigns
     * without valid assets add nothing, so the loop stops at the first one that contributes.
     */
    private fun getItemToDisplay() {
        val now: Long = System.currentTimeMillis()
        val splashscreenItems: ArrayList<AdSplashscreenItem> = ArrayList<AdSplashscreenItem>()
        for (adSplashscreenCampaign: AdSplashCampaign in AdsCommons.sAdSplashCampaigns) {
            if (adSplashscreenCampaign.startDate < now && adSplashscreenCampaign.endDate > now) {
                for (asset: AdSplashscreenItem in adSplashscreenCampaign.assets) {
                    if (asset.isValid()) {
                        splashscreenItems.add(asset)
                    }
                }
            }
            if (!splashscreenItems.isEmpty()) {
                adCampaign = adSplashscreenCampaign
                break
            }
        }
        if (!splashscreenItems.isEmpty()) {
            // The counter grows by one on every display and persists across launches. For example,
            // with 3 assets and a stored 4 the counter becomes 5 and index 5 % 3 = 2 is shown.
            val adSplashscreenCounter: Int =
                getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE).getInt(
                    "com.lefigaro.recipe.data.ad_splashscreen_counter", 0
                ) + 1
            getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE).edit().putInt(
                "com.lefigaro.recipe.data.ad_splashscreen_counter", adSplashscreenCounter
            ).apply()
            adSplashscreenItem = splashscreenItems.get(adSplashscreenCounter % splashscreenItems.size)
        }
    }

    private var closeHandler: Handler? = null
    /**
     * Image ads leave automatically when the delay ends. Video ads only reveal the close button
     * and unlock back navigation, letting the video keep playing.
     */
    private val closeRunnable: Runnable = Runnable {
        if (adSplashscreenItem?.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) {
            startMainActivity()
        } else {
            canMoveToMainMenu = true
            findViewById<View>(R.id.close_ad).visibility = View.VISIBLE
        }
    }

    /**
     * Nothing is opened when the application does not implement the interface, but the activity
     * still finishes.
     */
    private fun startMainActivity() {
        if (application is LeFenbelixApplicationInterface) {
            (application as LeFenbelixApplicationInterface).openActivity(
                this, 2, null
            )
        }
        finish()
    }

    override fun onBackPressed() {
        if (canMoveToMainMenu) {
            startMainActivity()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getItemToDisplay()
        // When no ad is chosen, no layout is set and the activity hands off at once.
        if (adSplashscreenItem == null || adCampaign == null) {
            startMainActivity()
            return
        }
        setContentView(R.layout.activity_ad_splashscreen)
        val dir =
            getDir("ads", Context.MODE_PRIVATE)
        // Assets are read from the private "ads" directory, inside a subfolder named after the
        // campaign id and then by the asset's resource name.
        val dirFile = File(dir, adCampaign?.id?.toString())
        val filePath = File(dirFile, adSplashscreenItem?.resourceName).path
        if (adSplashscreenItem?.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) {
            // createFromPath returns null when the file cannot be decoded, leaving the image empty
            // until the timer closes the activity.
            val drawable: Drawable? = Drawable.createFromPath(filePath)
            val center = adSplashscreenItem?.focusPoint
            if (center != null) {
                findViewById<FocusPointImageView>(R.id.ad_splashscreen_image).setFocusPoint(
                    center.x, center.y
                )
            }
            findViewById<FocusPointImageView>(R.id.ad_splashscreen_image).setImageDrawable(drawable)
        } else {
            // Playback is muted and only starts in onPrepared, once the video has loaded.
            mVideoView = findViewById(R.id.ad_splashscree_video)
            mVideoView?.setOnPreparedListener(this)
            mVideoView?.setOnCompletionListener(this)
            mVideoView?.setOnErrorListener(this)
            mVideoView?.setScaleType(ScaleType.CENTER_CROP)
            mVideoView?.setVolume(0f)
            mVideoView?.setVideoPath(filePath)
        }
        // The close button routes through onBackPressed, so it leads to the main screen only after
        // canMoveToMainMenu is set.
        findViewById<View>(R.id.close_ad).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onPrepared() {
        mVideoView?.visibility = View.VISIBLE
        mVideoView?.start()
    }

    override fun onStart() {
        super.onStart()
        observer = UtilsBase.defineOrientationAndSetListener(this)
        val handler = Handler()
        closeHandler = handler
        // The delay is 3000 ms for images and 6000 ms for everything else.
        handler.postDelayed(
            closeRunnable,
            if (adSplashscreenItem?.adType == AdSplashscreenItem.AD_TYPE.IMAGE.type) IMAGE_DISPLAY_TIME else CROSS_DISPLAY_TIME
        )
    }

    /**
     * Removing the callback stops closeRunnable from firing while stopped. Because onStart posts a
     * fresh one, the full delay restarts on return.
     */
    override fun onStop() {
        super.onStop()
        UtilsBase.unRegisterListener(this, observer)
        if (closeHandler != null) {
            closeHandler!!.removeCallbacks(closeRunnable)
            closeHandler = null
        }
    }

    override fun onCompletion() {
        startMainActivity()
    }

    /**
     * Returning true marks the error as handled; any playback error skips straight to the main
     * screen.
     */
    override fun onError(e: Exception?): Boolean {
        startMainActivity()
        return true
    }

    companion object {
        val IMAGE_DISPLAY_TIME = 3000L
        val CROSS_DISPLAY_TIME = 6000L
    }
}
