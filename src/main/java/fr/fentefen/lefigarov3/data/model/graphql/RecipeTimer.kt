/*
 * Describes a recipe timer ending at the epoch-millisecond endTime and recomputes the time left
 * from the clock on every read.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import java.util.concurrent.TimeUnit

class RecipeTimer(val id: String, val title: String, val step: String?, val url: String, val endTime: Long, val timeSet: Int) {
	
	val remainingTimeString: String
		get() {
			// With 3725 seconds left this gives 01:02:05, and a timer that has ended shows
			// 00:00:00.
			val remaining = remainingTime
			val seconds = if (remaining < 0) 0L else remaining
			return String.format(
				"%02d:%02d:%02d",
				seconds / 3600, seconds / 60 % 60,
				seconds % 60
			)
		}
	
	val remainingTime: Long
		get() = TimeUnit.MILLISECONDS.toSeconds(endTime - System.currentTimeMillis())
}
