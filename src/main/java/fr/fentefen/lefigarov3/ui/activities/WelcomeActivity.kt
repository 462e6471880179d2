/*
 * Onboarding screen for visitors who are neither logged in nor premium, offering skip, subscribe
 * and login. Each time it resumes it checks the user again, so coming back with a user or premium
 * status moves straight on to the main activity; otherwise it records a stat.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.ActivityHelper
import fr.fentefen.lefigarov3.utils.BaseActivityHelper
import fr.fentefen.lefigarov3.utils.UtilsBase

class WelcomeActivity : AppCompatActivity() {

    /**
     * Finishing after opening the main activity keeps Back from returning to this screen.
     */
    private fun moveToMainActivity() {
        ActivityHelper.openMainActivity(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        findViewById<View>(R.id.welcome_skip_layout).setOnClickListener {
            StatsManager.handleStat(
                this,
                42,
                null
            )
            moveToMainActivity()
        }
        findViewById<View>(R.id.welcome_subscribe).setOnClickListener {
            ActivityHelper.openPremiumSubscribeActivity(
                this,
                6,
                null,
                null
            )
        }
        findViewById<View>(R.id.welcome_login).setOnClickListener {
            val args: MutableMap<String, Any> = HashMap()
            args["location"] = "onboardingScreen"
            StatsManager.handleStat(
                this,
                43,
                args
            )
            BaseActivityHelper.openLoginWebViewActivity(
                this,
                0,
                3
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Any logged-in user or premium status skips onboarding, and only visitors who stay on
        // this screen get the stat.
        if (CommonsBase.sUser != null || UtilsBase.isPremium()) {
            moveToMainActivity()
        } else {
            StatsManager.handleStat(
                this,
                44,
                null
            )
        }
    }
}
