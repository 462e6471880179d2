/*
 * Shows a test ad campaign opened from a deeplink and lets the user switch its custom ad keywords
 * on or off. onCreate parses the campaign id through onNewIntent and fetches the campaign in the
 * background. The callback stores the result and calls proceedWithResponse, which either finishes
 * the activity or wires the views. Keywords are kept in the shared map
 * AdsCommons.sTestCampaignKeywords, so the toggle and setInfo both read that map instead of local
 * state.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import fr.fentefen.ads.R
import fr.fentefen.lefigarov3.AdsCommons
import fr.fentefen.lefigarov3.communication.AdRestClient
import fr.fentefen.lefigarov3.data.MainInterstitial
import fr.fentefen.lefigarov3.data.model.AdTestCampaign
import fr.fentefen.lefigarov3.data.model.helper.AdTestCampaignResponse
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.UtilsBase

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestAdCampaignActivity : AppCompatActivity(),
    MainInterstitialHost {

    private var campaignId: String? = null
    private var campaign: AdTestCampaign? = null
    private var mAdView: MainInterstitial? = null
    /**
     * Replaces the shared map's contents with this campaign's keywords; clearing first keeps
     * keywords from an earlier campaign from lingering.
     */
    private fun activateKeywords() {
        AdsCommons.sTestCampaignKeywords?.clear()
        campaign?.customKeywords?.let {
            AdsCommons.sTestCampaignKeywords?.putAll(it)
        }
    }

    /**
     * Runs after both success and failure of the fetch. A null campaign (failure or empty body) or
     * one without keywords ends the activity, since there is nothing to activate.
     */
    private fun proceedWithResponse() {
        campaign?.let {
            if (it.customKeywords.isNullOrEmpty()) {
                finish()
            } else {
                // Keywords are switched on as soon as the campaign loads, so the first status
                // shown is ACTIVE.
                activateKeywords()
                findViewById<View>(R.id.activate_campaign).visibility = View.VISIBLE
                findViewById<TextView>(R.id.header).text = it.header
                if (it.info.isNullOrEmpty()) {
                    findViewById<View>(R.id.label).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.label).text =
                        it.info
                }
                findViewById<View>(R.id.back)?.setOnClickListener {
                    onBackPressed()
                }
                findViewById<View>(R.id.activate_campaign)?.setOnClickListener {
                    // The toggle works on the shared map itself: an empty map means inactive, so
                    // it is filled; otherwise it is cleared. The label and status are then
                    // refreshed.
                    if (AdsCommons.sTestCampaignKeywords.isEmpty()) {
                        activateKeywords()
                    } else
                        AdsCommons.sTestCampaignKeywords.clear()
                    setInfo()
                }
                if (!it.exampleArticleUrl.isNullOrEmpty()) {
                    findViewById<View>(R.id.open_article).visibility = View.VISIBLE
                    findViewById<View>(R.id.open_article)?.setOnClickListener {
                        val args: MutableMap<String, Any?> = HashMap()
                        args["url"] = campaign!!.exampleArticleUrl!!
                        (applicationContext as LeFenbelixApplicationInterface).openActivity(
                            this@TestAdCampaignActivity, 17, args
                        )
                    }
                }
                if ((it.showInterstitialButton == true)) {
                    findViewById<View>(R.id.open_interstitial).visibility = View.VISIBLE
                    findViewById<View>(R.id.open_interstitial)?.setOnClickListener {
                        // Each tap replaces mAdView with a new interstitial, and onPause and
                        // onResume then stop and restart only the latest one.
                        mAdView = MainInterstitial(this)
                        mAdView?.onStart()
                    }
                }
                setInfo()
            }
        } ?: finish()
    }

    /**
     * Lists each keyword as a "key : value" line, so {a=1, b=2} gives "\na : 1\nb : 2". The status
     * is ACTIVE whenever the shared map holds anything. It does nothing while campaign is null,
     * which is why the call from onResume has no effect before the fetch returns.
     */
    private fun setInfo() {
        campaign?.let {
            var info = ""
            it.customKeywords?.let {
                for (key in it.keys) {
                    info += "\n$key : ${it[key]}"
                }
            }
            var status = "ACTIVE"
            var contentRes = R.string.ad_test_campaign_deactivate_keywords
            if (AdsCommons.sTestCampaignKeywords.isEmpty()) {
                status = "NOT ACTIVE"
                contentRes = R.string.ad_test_campaign_activate_keywords
            }
            // The button names the action the next tap performs, the opposite of the current
            // status.
            findViewById<Button>(R.id.activate_campaign).text =
                getText(contentRes)
            findViewById<TextView>(R.id.status).text =
                getString(R.string.ad_test_campaign_status, status, info)
        }
    }

    override fun interstitialDisplayed() {

    }

    override fun interstitialFailed() {
        val snackBar = Snackbar.make(
            findViewById(R.id.main_view),
            getString(R.string.ad_test_campaign_failed_load_interstitial), Snackbar.LENGTH_LONG
        )
        UtilsBase.formatSnackBar(snackBar.view)
        snackBar.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the deeplink parsing so the launching intent fills campaignId.
        onNewIntent(intent)
        campaignId.let {
            // Without an id the layout is never set and the activity finishes before any request
            // is made.
            if (it.isNullOrEmpty()) {
                finish()
            } else {
                setContentView(R.layout.activity_test_ad_campaign)
                AdRestClient.REST_AD_TEST_CAMPAIGN?.getAdTestCampaign(it)?.enqueue(object :
                    Callback<AdTestCampaignResponse> {
                    override fun onResponse(
                        call: Call<AdTestCampaignResponse>,
                        response: Response<AdTestCampaignResponse>
                    ) {
                        campaign = response.body()?.data
                        proceedWithResponse()
                    }

                    // campaign stays null here, so proceedWithResponse finishes the activity.
                    override fun onFailure(
                        call: Call<AdTestCampaignResponse>,
                        t: Throwable
                    ) {
                        proceedWithResponse()
                    }
                })
            }
        }
    }

    /**
     * Takes the id from ACTION_VIEW data. With a prefix of length 10 found at index 5 in a
     * 20-character string, campaignId becomes the substring from index 15, the last 5 characters.
     * The prefix must not start the string and must be followed by at least one character;
     * otherwise campaignId keeps its previous value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent?.let {
            val action = it.action
            val data = it.dataString
            if (Intent.ACTION_VIEW == action && data != null) {
                // the campaign id is whatever follows the deeplink prefix
                val index = data.indexOf(getString(R.string.ad_test_campaign_deeplink))
                if (index > 0 && data.length > index + getString(R.string.ad_test_campaign_deeplink).length) {
                    campaignId =
                        data.substring(index + getString(R.string.ad_test_campaign_deeplink).length)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the current interstitial while the activity is in the background; onResume
        // restarts it.
        mAdView?.onStop()
    }

    override fun onResume() {
        super.onResume()
        setInfo()
        mAdView?.onStart()
    }

}
