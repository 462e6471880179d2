/*
 * Lets the user type a name and create a new recipe collection from it. The text field drives
 * everything: each edit calls setViews, which turns the add button on only while the field holds
 * text. A tap on that button calls addCollection. If a saved category already has that name, it
 * only shows a snack. Otherwise it records a stat, inserts the category through the content
 * resolver, shows a confirmation and goes back.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import fr.fentefen.lefigarov3.ArticleCommons
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.graphql.SavedCategory
import fr.fentefen.lefigarov3.data.stats.StatsManager
import fr.fentefen.lefigarov3.ui.activities.helper.SnackMessageSimplified

class CreateCollectionFragment : Fragment() {

    /**
     * Assigned in onCreateView, so it stays null until the view is inflated; every reader goes
     * through a null check or a safe call.
     */
    private var editText: EditText? = null

    /**
     * Does nothing while the field is empty or the fragment has no activity, so a tap that comes
     * in after detaching is ignored.
     */
    private fun addCollection() {
        val text = editText?.text?.toString()
        val canProceed = editText != null && text != null && text.isNotEmpty()
        val activity = this@CreateCollectionFragment.activity
        if (canProceed && activity != null) {
            val collectionName = editText!!.text.toString()
            // The lookup uses the exact typed string, so "Soups" and "Soups " count as different
            // names.
            if (ArticleDirectDatabase.getSavedCategory(activity, collectionName) != null) {
                if (activity is SnackMessageSimplified) {
                    activity.showSnack(getString(R.string.recipe_add_collection_exists, collectionName))
                }
            } else {
                StatsManager.handleStat(activity, 22012, hashMapOf<String, Any>("booklet_name" to collectionName, "location" to "bookletPage"))

                val savedCategory = SavedCategory(collectionName, ArticleCommons.RECIPE_SAVED_CATEGORY, "")
                val contentValues = savedCategory.contentValues
                this@CreateCollectionFragment.activity?.contentResolver?.insert(ArticleDatabaseContract.SavedCategoryEntry.CONTENT_URI, contentValues)
                if (activity is SnackMessageSimplified) {
                    activity.showSnack(getString(R.string.recipe_add_collection_created, collectionName))
                }
                // Leaves the screen only on the success branch; after a duplicate snack the user
                // stays here to edit the name.
                this@CreateCollectionFragment.activity?.onBackPressed()
            }
        }
    }

    /**
     * Sets enabled and clickable from the same flag, so the button never looks active while
     * ignoring taps.
     */
    private fun setViews() {
        val text = editText?.text?.toString()
        val canProceed = editText != null && text != null && text.isNotEmpty()
        view?.findViewById<View>(R.id.add_collection_background)?.isEnabled = canProceed
        view?.findViewById<View>(R.id.add_collection_clickable)?.isClickable = canProceed
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs once the view exists, so a fresh, empty field starts with the button disabled.
        setViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_create_collection, container, false)
        view.findViewById<View>(R.id.add_collection_clickable).setOnClickListener { addCollection() }
        view.findViewById<View>(R.id.back).setOnClickListener {  activity?.onBackPressed() }
        editText = view.findViewById(R.id.add_collection_edit_text)
        // Only onTextChanged is used, so the button state is rechecked on every keystroke and
        // deletion.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setViews()
            }
        })
        return view
    }

    companion object {

        fun newInstance(): CreateCollectionFragment = CreateCollectionFragment()
    }
}
