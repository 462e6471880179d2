/*
 * Lets the user give a saved collection a new id, with a confirm control that is enabled only
 * while the field holds text. On confirm, an id already used by another saved category is refused
 * with a snackbar. Otherwise the old-to-new mapping is recorded in Commons.sRenamedCollections,
 * the category row and its relation rows are rewritten through the content resolver, and the
 * screen closes. The current id travels under the "collection_id" key, which newInstance and
 * saveState write and populateArguments reads.
 */
package fr.fentefen.lefigarov3.ui.fragments

import android.content.ContentValues
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import fr.fentefen.lefigarov3.Commons
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.ui.activities.helper.SnackMessageSimplified

class RenameCollectionFragment : BaseFragment() {
    /**
     * Id of the collection being renamed: it is shown as the hint and both update selections match
     * on it.
     */
    private var collectionId: String? = null
    private var editText: EditText? = null

    private fun renameCollection() {
        val newCollectionId = editText?.text?.toString()
        val activity = activity
        // Nothing happens for an empty field or when the fragment is detached from its activity;
        // setViews normally keeps the confirm control disabled for an empty field.
        if (newCollectionId?.isEmpty() == false && activity != null) {
            // A non-null lookup means the target id is already taken, so no rows are touched; the
            // snackbar appears only if the host activity implements SnackMessageSimplified.
            if (ArticleDirectDatabase.getSavedCategory(activity, newCollectionId) != null) {
                if (activity is SnackMessageSimplified) {
                    activity.showSnack(getString(R.string.recipe_add_collection_exists, newCollectionId))
                }
            } else {
                Commons.sRenamedCollections[collectionId] = newCollectionId
                // Rename the collection itself, then move its saved items to the new id
                val values = ContentValues()
                values.put("_id", newCollectionId)
                activity.contentResolver?.update(
                    ArticleDatabaseContract.SavedCategoryEntry.CONTENT_URI,
                    values,
                    "_id = ?",
                    arrayOf(collectionId)
                )
                val relationValues = ContentValues()
                relationValues.put("saved_category_id", newCollectionId)
                // The selection uses the same old collectionId as the category update, because the
                // field is never reassigned here.
                activity.contentResolver?.update(
                    ArticleDatabaseContract.SavedCategoryRelationEntry.CONTENT_URI,
                    relationValues,
                    "saved_category_id = ?",
                    arrayOf(collectionId)
                )
                if (activity is SnackMessageSimplified) {
                    activity.showSnack(getString(R.string.recipe_collection_renamed, newCollectionId))
                }
                // Only the rename path closes the screen; the taken-id path keeps the form open so
                // another id can be tried.
                activity.onBackPressed()
            }
        }
    }

    /**
     * Copies whether the field has text onto the background's enabled state and the clickable
     * view's clickability, so an empty id can't be submitted by tapping.
     */
    private fun setViews() {
        val collectionName = editText?.text?.toString()
        val enabled = collectionName?.isNotEmpty() ?: false
        val view = view
        view?.findViewById<View>(R.id.add_collection_background)?.isEnabled = enabled
        view?.findViewById<View>(R.id.add_collection_clickable)?.isClickable = enabled
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the initial state once the view exists; the field starts empty, so the control
        // starts disabled.
        setViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_rename_collection, container, false)
        root.findViewById<View>(R.id.add_collection_clickable).setOnClickListener { renameCollection() }
        root.findViewById<View>(R.id.back).setOnClickListener { activity?.onBackPressed() }
        editText = root.findViewById(R.id.add_collection_edit_text)
        if (editText != null) {
            // The current id is only a hint, so the field's real text starts empty.
            editText?.hint = collectionId
            editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    setViews()
                }
            })
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun populateArguments(savedInstanceState: Bundle?) {
        // A null bundle leaves collectionId null.
        collectionId = savedInstanceState?.getString("collection_id")
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        populateArguments(savedInstanceState)
    }

    override fun saveState(outState: Bundle?) {
        outState?.putString("collection_id", collectionId)
    }

    companion object {
        fun newInstance(collectionId: String): RenameCollectionFragment {
            return RenameCollectionFragment().apply {
                arguments = Bundle().apply {
                    putString("collection_id", collectionId)
                }
            }
        }
    }
}
