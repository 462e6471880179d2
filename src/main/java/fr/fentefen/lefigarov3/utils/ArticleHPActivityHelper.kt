/*
 * Starts SingleSectionCategoryActivity from the given Context, passing the category id, label,
 * ranking type and URL as intent extras under fixed string keys that the receiving activity must
 * read back under the same names.
 */
package fr.fentefen.lefigarov3.utils

import android.content.Context
import android.content.Intent

import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity

object ArticleHPActivityHelper {
    fun openSingleSectionCategoryActivity(context: Context, categoryId: Long, label: String?, typeRanking: String?, url: String?) {
        val intent = Intent(context, SingleSectionCategoryActivity::class.java).apply {
            putExtra("category_id", categoryId)
            putExtra("label", label)
            putExtra("type_ranking", typeRanking)
            putExtra("url", url)
        }
        context.startActivity(intent)
    }
}
