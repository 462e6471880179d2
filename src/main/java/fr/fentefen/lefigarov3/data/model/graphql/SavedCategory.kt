/*
 * Maps a saved category to and from a database row with _id, type and image columns. contentValues
 * does not write isSelected or articles, so those two do not survive a round trip through the row.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.content.ContentValues
import android.database.Cursor

import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import java.util.ArrayList

class SavedCategory(val id: String, val type: String, var image: String?) {
	
	var isSelected: Boolean = false
	
	var articles: List<String> = ArrayList()
	
	val contentValues: ContentValues
		get() {
			val contentValues = ContentValues()
			contentValues.put("_id", id)
			contentValues.put("type", type)
			contentValues.put("image", image)
			return contentValues
		}
	
	companion object {
		fun newInstance(cursor: Cursor): SavedCategory? {
			var category: SavedCategory? = null
			val row = UtilsLowerBase.getHashtable(cursor)
			
			val id = row["_id"]
			val type = row["type"]
			val image = row["image"]
			
			// A row with a missing or empty id or type yields null, while image may be absent.
			if (id != null && id.isNotEmpty() && type != null && type.isNotEmpty()) {
				category = SavedCategory(id, type, image)
			}
			
			return category
		}
	}
}
