/*
 * Builds a subscription landing card for one PremiumSubscription. The card holds a users line from
 * its userStringId and one row per entry of the subscription_landing string array, with the first
 * itemsEnabled rows marked selected. The plan travels as an int id under "subscription_id":
 * newInstance and saveState write it, and restoreState, which populateArguments reuses, resolves
 * it back to an enum value. setMargins picks tablet or phone margins and paddings for the card. It
 * applies them on start and whenever the configuration or multi-window mode changes.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.model.helper.PremiumSubscription

class SubscriptionLandingV1Fragment : BaseFragment() {
    /**
     * Stays SOLO when no stored id matches any PremiumSubscription.
     */
    private var premiumSubscription = PremiumSubscription.SOLO

    private fun setMargins() {
        val view = view
        if (view != null) {
            // Tablets get wider card margins and triple padding around the top items; phones use
            // smaller dimensions, with different left and right card margins.
            if (CommonsBase.sIsTabletVersion) {
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).leftMargin = resources.getDimensionPixelSize(R.dimen.activity_one_and_half_margin)
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).rightMargin = resources.getDimensionPixelSize(R.dimen.activity_one_and_half_margin)
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelSize(R.dimen.activity_triple_margin)
                // Only left, top and right padding are set; bottom padding is 0 on both tablet and
                // phone.
                view.findViewById<View>(R.id.layout)?.setPadding(resources.getDimensionPixelSize(R.dimen.activity_triple_margin), resources.getDimensionPixelSize(R.dimen.activity_double_margin), resources.getDimensionPixelSize(R.dimen.activity_triple_margin), 0)
                view.findViewById<View>(R.id.items_top_layout)?.setPadding(
                        resources.getDimensionPixelSize(R.dimen.activity_triple_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_triple_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_triple_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_triple_margin))
            } else {
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).leftMargin = resources.getDimensionPixelSize(R.dimen.half_items_padding)
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).rightMargin = resources.getDimensionPixelSize(R.dimen.half_default_elevation)
                (view.findViewById<View>(R.id.card_view).layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelSize(R.dimen.activity_one_and_half_margin)
                view.findViewById<View>(R.id.layout)?.setPadding(resources.getDimensionPixelSize(R.dimen.activity_one_and_half_margin), resources.getDimensionPixelSize(R.dimen.small_activity_margin), resources.getDimensionPixelSize(R.dimen.activity_one_and_half_margin), 0)
                view.findViewById<View>(R.id.items_top_layout)?.setPadding(
                        resources.getDimensionPixelSize(R.dimen.activity_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_margin),
                        resources.getDimensionPixelSize(R.dimen.activity_margin))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Dimension resources are re-read here, so values that vary by configuration take effect.
        setMargins()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_subscription_landing_v1, container, false)
        rootView.findViewById<TextView>(R.id.subscription_users).text = getString(premiumSubscription.userStringId)
        val items: ViewGroup = rootView.findViewById(R.id.items)
        // Clears any children the layout brings, so only the generated rows remain.
        items.removeAllViews()
        val subscriptionLandingItems = resources.getStringArray(R.array.subscription_landing)
        for (i in subscriptionLandingItems.indices) {
            val item = subscriptionLandingItems[i]
            val itemView = inflater.inflate(R.layout.view_premium_landing_v1_item, items, false)
            // Entries are parsed as HTML, so markup in the string array is rendered as styled
            // text.
            itemView.findViewById<TextView>(R.id.text).text = Html.fromHtml(item)
            // Rows whose index is below itemsEnabled are selected: with itemsEnabled = 3 and five
            // entries, indices 0 to 2 get selected text and icon, and 3 and 4 do not.
            itemView.findViewById<TextView>(R.id.text).isSelected = i < premiumSubscription.itemsEnabled
            itemView.findViewById<ImageView>(R.id.gfx).isSelected = i < premiumSubscription.itemsEnabled
            items.addView(itemView)
        }
        return rootView
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        setMargins()
    }

    override fun onStart() {
        super.onStart()
        setMargins()
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle gives null and keeps the current plan; a bundle without the key gives 0,
        // which changes the plan only if some value's id is 0.
        val subscriptionId: Int? = savedInstanceState?.getInt("subscription_id")
        for (value in PremiumSubscription.values()) {
            if (subscriptionId != null && value.id == subscriptionId) {
                this.premiumSubscription = value
                break
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun populateArguments(savedInstanceState: Bundle?) {
        // Arguments and saved state use the same key, so one lookup serves both.
        restoreState(savedInstanceState)
    }

    override fun saveState(outState: Bundle?) {
        outState?.putInt("subscription_id", premiumSubscription.id)
    }


    companion object {
        fun newInstance(premiumSubscription: PremiumSubscription): SubscriptionLandingV1Fragment {
            val arguments = Bundle()
            // Stored as the int id, which restoreState matches against values().
            arguments.putInt("subscription_id", premiumSubscription.id)
            val fragment = SubscriptionLandingV1Fragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
