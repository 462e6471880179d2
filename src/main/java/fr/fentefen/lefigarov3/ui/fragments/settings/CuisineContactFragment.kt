/*
 * Builds the same contact list layout as ContactFragment, but keeps the CuisineHelpTopics entries
 * that match the current premium state. Each row shows the topic text, and a tap opens a contact
 * mail through UtilsBase.sendContactMail. The separator is hidden on the last row, and onStart
 * sends the same stat id as ContactFragment.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.model.CuisineHelpTopics
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.util.ArrayList

class CuisineContactFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_contact, container, false)

        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener { if (activity != null) activity!!.onBackPressed() }

        val helpItems = view.findViewById<ViewGroup>(R.id.help_items)
        helpItems.removeAllViews()

        val topics = ArrayList<CuisineHelpTopics>()
        for (topic in CuisineHelpTopics.values()) {
            // UtilsBase.isPremium() is evaluated for each topic. A topic flagged both isSubscriber
            // and isNotSubscriber is listed in either state, and one with neither flag is never
            // listed.
            if (UtilsBase.isPremium() && topic.isSubscriber || !UtilsBase.isPremium() && topic.isNotSubscriber) {
                topics.add(topic)
            }
        }
        run {
            var i = 0
            for (topic in topics) {
                val helpItem = inflater.inflate(R.layout.view_contact_item, helpItems, false)
                val text = helpItem.findViewById<TextView>(R.id.contact_item_text)
                text.setText(getString(topic.topicId))

                // Comparing against the last index hides the separator only under the final row.
                // With a single topic, that row has none.
                if (i == topics.size - 1) {
                    val separator = helpItem.findViewById<View>(R.id.contact_item_separator)
                    separator.visibility = View.GONE
                }
                ++i
                val layout = helpItem.findViewById<View>(R.id.contact_item_layout)
                // Unlike ContactFragment, the subject resource is resolved with no format
                // argument.
                layout.setOnClickListener { UtilsBase.sendContactMail(activity, getString(topic.subjectId), getString(topic.topicId)) }
                helpItems.addView(helpItem)
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        StatsManager.handleStat(activity, 132, null)
    }

    companion object {

        fun newInstance(): CuisineContactFragment {
            return CuisineContactFragment()
        }
    }
}
