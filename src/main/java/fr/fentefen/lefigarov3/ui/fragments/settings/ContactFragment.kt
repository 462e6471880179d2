/*
 * Builds a contact screen that lists the HelpTopics entries matching whether CommonsBase.sUser is
 * set, one row per kept topic, and a tap on a row starts a contact mail for that topic.
 * onCreateView filters the enum, then inflates, labels and wires each row into the help_items
 * container. onStart reports a stat each time the fragment becomes visible.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import fr.fentefen.article_hp.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.data.model.HelpTopics
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.utils.UtilsBase

import java.util.ArrayList

class ContactFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_contact, container, false)

        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener { if (activity != null) activity!!.onBackPressed() }

        val helpItems = view.findViewById<ViewGroup>(R.id.help_items)
        // The container is emptied so that only the generated topic rows remain in it.
        helpItems.removeAllViews()

        val topics = ArrayList<HelpTopics>()
        for (topic in HelpTopics.values()) {
            // Since && binds tighter than ||, a topic is kept when a user is set and it is flagged
            // isConnected, or when no user is set and it is flagged isNotConnected.
            if (CommonsBase.sUser != null && topic.isConnected || CommonsBase.sUser == null && topic.isNotConnected) {
                topics.add(topic)
            }
        }
        run {
            var i = 0
            for (topic in topics) {
                val helpItem = inflater.inflate(R.layout.view_contact_item, helpItems, false)
                val text = helpItem.findViewById<TextView>(R.id.contact_item_text)
                text.setText(getString(topic.getTopicId()))

                // The counter is checked before it is incremented, so with 3 topics only the third
                // row (i == 2) loses its separator.
                if (i == topics.size - 1) {
                    val separator = helpItem.findViewById<View>(R.id.contact_item_separator)
                    separator.visibility = View.GONE
                }
                ++i
                val layout = helpItem.findViewById<View>(R.id.contact_item_layout)
                // The subject string resource is formatted with the app name as its argument, and
                // activity is read when the row is tapped.
                layout.setOnClickListener { UtilsBase.sendContactMail(activity, getString(topic.getSubjectId(), getString(R.string.help_app_name)), getString(topic.getTopicId())) }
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

        fun newInstance(): ContactFragment {
            return ContactFragment()
        }
    }
}
