/*
 * Decides whether the rate-me widget may be shown and handles its buttons, keeping counters and
 * timestamps in a private SharedPreferences file. canShowRateMe combines a last-seen check, cached
 * in memory until resetVisibilityInfo, with minimum-usage, vote and close checks read fresh on
 * each call. formatView wires the widget: every vote is counted and sends a stat. A negative or
 * neutral vote opens a feedback pop-up that leads to a contact mail, and a happy vote opens the
 * store page. Votes and closes notify the main home-page section URI so its observers can refresh.
 */
package fr.fentefen.lefigarov3.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fr.fentefen.article_hp.R
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.fragments.HPFragment

import java.util.concurrent.TimeUnit

object RateMeUtils {
    /**
     * This flag and the next field form a per-process cache of the last-seen check;
     * resetVisibilityInfo clears this flag so the check is redone.
     */
    private var wasVisibilityBasingOnLastSeenDefined = false
    private var canShowWidgetBasingOnLastSeen = false
    /**
     * Ensures the seen timestamp is written at most once until resetVisibilityInfo is called.
     */
    private var wasSeeingWidgetTimestampSet = false

    /**
     * A missing counter reads as 0, so this stays false until some code stores a value of 1 or
     * more. A null context also gives false.
     */
    private fun isMinimumRequirementMet(context: Context?): Boolean {
        var isMinimumRequirementMet = false
        if (context != null) {
            val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
            isMinimumRequirementMet = sharedPreferences.getInt("com.lefigaro.recipe.data.rate_me_minimum_requirement_number", 0) >= 1
        }
        return isMinimumRequirementMet
    }

    /**
     * A single recorded vote hides the widget from then on.
     */
    private fun isVotingNotBlockingDisplaying(context: Context?): Boolean {
        var isVotingNotBlockingDisplaying = false
        if (context != null) {
            val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
            isVotingNotBlockingDisplaying = sharedPreferences.getInt("com.lefigaro.recipe.data.rate_me_vote_number", 0) < 1
        }
        return isVotingNotBlockingDisplaying
    }

    /**
     * Shows again only after fewer than 2 closes and at least 10 days since the last close. After
     * one close at time T, it may show from T+10 days; a second close blocks it for good. A
     * missing timestamp reads as 0, so the time check passes.
     */
    private fun isClosingNotBlockingDisplaying(context: Context?): Boolean {
        var isClosingNotBlockingDisplaying = false
        if (context != null) {
            val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
            val numberOfClose = sharedPreferences.getInt("com.lefigaro.recipe.data.rate_me_close_number", 0)
            val lastClose = sharedPreferences.getLong("com.lefigaro.recipe.data.rate_me_close_timestamp", 0)
            isClosingNotBlockingDisplaying = numberOfClose < 2 && lastClose + TimeUnit.DAYS.toMillis(10) <= System.currentTimeMillis()
        }
        return isClosingNotBlockingDisplaying
    }

    /**
     * A null context or a disabled global flag gives false before any preferences are read.
     */
    fun canShowRateMe(context: Context?): Boolean =
            if (context == null || ArticleCommons.CAN_SHOW_RATE_ME.not()) false
            else {
                val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
                // Because the 5-day check runs once per cache cycle, the timestamp that
                // userHasSeenWidget writes does not hide the widget for the rest of that cycle. If
                // it was last seen 3 days ago, the result stays false until a reset.
                if (wasVisibilityBasingOnLastSeenDefined.not()) {
                    wasVisibilityBasingOnLastSeenDefined = true
                    val lastSeeing = sharedPreferences.getLong("com.lefigaro.recipe.data.rate_me_last_seeing_timestamp", 0)
                    canShowWidgetBasingOnLastSeen = lastSeeing + TimeUnit.DAYS.toMillis(5) < System.currentTimeMillis()
                }
                // The && short-circuits, so the later preference reads are skipped once a check
                // fails.
                canShowWidgetBasingOnLastSeen &&
                        isMinimumRequirementMet(context) &&
                        isVotingNotBlockingDisplaying(context) &&
                        isClosingNotBlockingDisplaying(context)
            }

    /**
     * Stat 5001 is sent on every call, but the seen timestamp only on the first call after a
     * reset. A null context still sets the flag without writing anything.
     */
    fun userHasSeenWidget(context: Context?) {
        StatsManager.handleStat(context, 5001, null)
        if (wasSeeingWidgetTimestampSet.not()) {
            wasSeeingWidgetTimestampSet = true
            context?.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putLong("com.lefigaro.recipe.data.rate_me_last_seeing_timestamp", System.currentTimeMillis())
                    ?.apply()
        }
    }

    private fun sendFeedbackStat(context: Context, value: String) {
        StatsManager.handleStat(context, 5002, HashMap<String, Any>().apply {
            put("value", value)
        })
    }

    private const val NOT_HAPPY_STAT = "very unsatisfied"
    private const val NEUTRAL_STAT = "unsatisfied"
    private const val HAPPY_STAT = "satisfied"

    /**
     * The options and mail-subjects arrays are indexed in parallel, so each subject array needs at
     * least as many entries as its options array.
     */
    private fun preparePopUp(view: View, isNeutral: Boolean, hpFragment: HPFragment?) {
        val neutralHeaderRes = if (isNeutral) R.string.hp_rate_me_neutral_header else R.string.hp_rate_me_not_happy_header
        val neutralOptionsArrayRes = if (isNeutral) R.array.hp_rate_me_neutral_options else R.array.hp_rate_me_not_happy_options
        val neutralMailSubjectsArrayRes = if (isNeutral) R.array.hp_rate_me_neutral_mail_subjects else R.array.hp_rate_me_not_happy_mail_subjects
        view.findViewById<View>(R.id.rate_me_pop_up_background).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.rate_me_pop_up_header).setText(neutralHeaderRes)
        view.findViewById<ViewGroup>(R.id.rate_me_pop_up_items).run {
            // Removing old items first stops a repeated vote from stacking duplicate options.
            removeAllViews()
            val layoutInflater = LayoutInflater.from(view.context)
            view.resources.getStringArray(neutralOptionsArrayRes).forEachIndexed { index, it ->
                addView(layoutInflater.inflate(R.layout.view_rate_me_single_feedback_item, this, false).apply {
                    findViewById<TextView>(R.id.text).text = it
                    findViewById<View>(R.id.clickable).setOnClickListener {
                        // Each item captures its own index, which later selects the matching mail
                        // subject.
                        sendFeedbackMail(view, neutralMailSubjectsArrayRes, index, hpFragment, isNeutral)
                    }
                })
            }
            view.findViewById<View>(R.id.rate_me_pop_up_close).setOnClickListener {
                view.findViewById<View>(R.id.rate_me_pop_up_background).visibility = View.GONE
            }
        }
    }

    fun formatView(view: View, popUpView: View, hpFragment: HPFragment?) {
        view.findViewById<View>(R.id.rate_me_close).setOnClickListener {
            StatsManager.handleStat(view.context, 5004, null)
            // Closing records the dismissal and notifies observers; the widget itself is not
            // hidden here.
            userClosedWidget(view.context)
        }
        view.findViewById<View>(R.id.rate_me_not_happy_clickable).setOnClickListener {
            sendFeedbackStat(view.context, NOT_HAPPY_STAT)
            // The vote is recorded before the pop-up opens, so later canShowRateMe calls return
            // false whatever the pop-up outcome.
            userVoted(view.context)
            preparePopUp(popUpView, false, hpFragment)
        }
        view.findViewById<View>(R.id.rate_me_neutral_clickable).setOnClickListener {
            sendFeedbackStat(view.context, NEUTRAL_STAT)
            userVoted(view.context)
            preparePopUp(popUpView, true, hpFragment)
        }
        view.findViewById<View>(R.id.rate_me_happy_clickable).setOnClickListener {
            sendFeedbackStat(view.context, HAPPY_STAT)
            userVoted(view.context)
            UtilsBase.openGooglePlay(view.context, "com.lefigaro.recipe")
        }
    }

    /**
     * The chosen subject string is used as a format pattern, with the app name as its only
     * argument. The pop-up is then hidden, and the confirmation text is handed to the fragment
     * when one is given.
     */
    private fun sendFeedbackMail(view: View, neutralMailSubjectsArrayRes: Int, index: Int, hpFragment: HPFragment?, isNeutral: Boolean) {
        StatsManager.handleStat(view.context, 5003, HashMap<String, Any>().apply {
            put("value", if (isNeutral) NEUTRAL_STAT else NOT_HAPPY_STAT)
        })
        UtilsBase.sendContactMail(
                view.context,
                String.format(
                        view.resources.getStringArray(neutralMailSubjectsArrayRes)[index],
                        view.resources.getString(R.string.help_app_name)), null)
        view.findViewById<View>(R.id.rate_me_pop_up_background).visibility = View.GONE
        hpFragment?.fragmentShouldDisplayToastOnStart(view.resources.getString(R.string.hp_rate_me_feedback_sent))
    }

    /**
     * canShowWidgetBasingOnLastSeen is left as is; it is overwritten on the next canShowRateMe
     * call because the defined flag is now false.
     */
    fun resetVisibilityInfo() {
        wasVisibilityBasingOnLastSeenDefined = false
        wasSeeingWidgetTimestampSet = false
    }

    private fun userClosedWidget(context: Context?) {
        context?.let {
            val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                // Read, increment and write happen in one editor; apply() saves asynchronously.
                putInt("com.lefigaro.recipe.data.rate_me_close_number", sharedPreferences.getInt("com.lefigaro.recipe.data.rate_me_close_number", 0) + 1)
                putLong("com.lefigaro.recipe.data.rate_me_close_timestamp", System.currentTimeMillis())
                putString("com.lefigaro.recipe.data.rate_me_close_build_version_name", "1.0.4")
                apply()
            }
            // Notifies observers of the main home-page section URI so that content can reload and
            // re-check visibility.
            context.contentResolver.notifyChange(ArticleDatabaseContract.SectionEntry.buildSectionCategory(GraphQLCategories.MAIN_HP), null)
        }
    }

    private fun userVoted(context: Context?) {
        context?.let {
            val sharedPreferences = context.getSharedPreferences("com.lefigaro.recipe.data", Context.MODE_PRIVATE)
            sharedPreferences.edit().apply {
                // Same read-increment-write pattern as the close counter; any value of 1 or more
                // blocks display in isVotingNotBlockingDisplaying.
                putInt("com.lefigaro.recipe.data.rate_me_vote_number", sharedPreferences.getInt("com.lefigaro.recipe.data.rate_me_vote_number", 0) + 1)
                putLong("com.lefigaro.recipe.data.rate_me_vote_timestamp", System.currentTimeMillis())
                putString("com.lefigaro.recipe.data.rate_me_vote_build_version_name", "1.0.4")
                apply()
            }
            context.contentResolver.notifyChange(ArticleDatabaseContract.SectionEntry.buildSectionCategory(GraphQLCategories.MAIN_HP), null)
        }
    }
}
