package fr.fentefen.lefigarov3.data.model.helper

/**
 * A category offered in the widget and offline settings besides the downloaded ones.
 */
class WidgetOfflineCategory(val name: String, val categoryId: Long)
