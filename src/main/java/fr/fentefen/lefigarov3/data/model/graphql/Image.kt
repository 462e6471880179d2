package fr.fentefen.lefigarov3.data.model.graphql

class Image(val url: String, val width: Int = 0, val height: Int = 0) {

    /**
     * width / height, or 0 when either is unknown.
     */
    val imageRatio: Float
        get() = if (width > 0 && height > 0) width.toFloat() / height else 0f
}
