package fr.fentefen.lefigarov3.data.model.graphql

import fr.fentefen.base.R

/**
 * Badge of an article on the lists. A gfxId of -1 means no badge.
 */
enum class ArticleInternalType(val gfxId: Int, val stringId: Int) {
    DIAPORAMA(R.drawable.media_hp_slide_show, R.string.article_internal_type_diaporama),
    VIDEO(R.drawable.media_hp_video, R.string.article_internal_type_video),
    RECIPE(-1, 0),
    UNDEFINED(-1, 0)
}
