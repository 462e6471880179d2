/*
 * Offers a choice between the FAQ web page and the contact topic list, plus a back button. All
 * three clicks are routed through a single onClick. The location value travels under the
 * "location" key: newInstance writes it, restoreState reads it, and saveState writes it back.
 * onStart reports it with a stat only when it is non-null. Choosing contact pushes ContactFragment
 * onto the back stack, so pressing back returns to this screen.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.fentefen.article_hp.R
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment
import fr.fentefen.lefigarov3.utils.BaseActivityHelper

import java.util.HashMap

class FaqContactFragment : BaseFragment(), View.OnClickListener {

    /* Fields */
    var location: String? = null

    /* Events */
    override fun onClick(v: View?) {

        // A null view gives a null id, so no branch runs.
        val id = v?.id
        if(id != null && id == R.id.back){
            if (activity != null) activity!!.onBackPressed()
        } else if(id != null && id == R.id.faq_contact_faq){
            // The shared counter is decremented before the web view activity is opened.
            CommonsBase.sStoppedActivitiesCounter--
            StatsManager.handleStat(activity, 119, null)
            BaseActivityHelper.openWebViewActivity(activity, CommonsBase.URL_FAQ, null)
        } else if(id != null && id == R.id.faq_contact_contact){

            // The container is made visible before the replace, so the pushed ContactFragment can
            // be seen.
            if (activity != null && activity!!.findViewById<View>(R.id.fragment_container) != null){
                activity!!.findViewById<View>(R.id.fragment_container).visibility = View.VISIBLE
            }

            val fragmentManager = parentFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // The four animations apply in order to enter, exit, pop enter and pop exit.
            transaction.setCustomAnimations(R.anim.enter_children, R.anim.exit_parent, R.anim.enter_parent, R.anim.exit_children)
            transaction.replace(R.id.fragment_container, ContactFragment.newInstance())
            transaction.addToBackStack(null)
            // Committing while allowing state loss lets the transaction run even after the
            // activity state has been saved, but it may be dropped if that state is later
            // restored.
            transaction.commitAllowingStateLoss()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_faq_contact, container, false)
        // This fragment is the click listener for all three views.
        view.findViewById<View>(R.id.back).setOnClickListener(this)
        view.findViewById<View>(R.id.faq_contact_faq).setOnClickListener(this)
        view.findViewById<View>(R.id.faq_contact_contact).setOnClickListener(this)

        return view
    }

    override fun onStart() {
        super.onStart()
        if (location != null) {
            val stats = HashMap<String, Any>()
            stats["location"] = location!!
            StatsManager.handleStat(activity, 133, stats)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun populateArguments(savedInstanceState: Bundle?) {
        restoreState(savedInstanceState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // If the bundle is null or has no "location" key, location is null and onStart sends no
        // stat.
        location = savedInstanceState?.getString("location")
    }

    override fun saveState(outState: Bundle?) {
        outState?.putString("location", location)
    }

    companion object {

        /**
         * The location is stored in the arguments under the same key that restoreState reads.
         */
        fun newInstance(location: String): FaqContactFragment{
            val fragment = FaqContactFragment()
            val args = Bundle()
            args.putString("location", location)
            fragment.arguments = args
            return fragment
        }
    }
}
