/*
 * Holds a dynamic widget's call to action, embed code, position and date window, plus when it was
 * last downloaded.
 */
package fr.fentefen.lefigarov3.data.model

import java.util.Date

import org.apache.commons.lang3.time.FastDateFormat

class DynamicWidgetItem(val callToAction: CTA?, val embed: Embed?, val position: Int = 0, var startDate: Long = 0, var endDate: Long = 0) {

    var lastDownloadTimestamp: Long = 0

    /* Inner classes ********************************************************/

    inner class CTA(val link: String?,
                    val label: String?)

    inner class Embed(val code: String?)

    /**
     * Formats as 24-hour HH:mm in the default time zone, so a timestamp at 14:05 local time gives
     * "14:05".
     */
    fun getFormattedTime(): String {
        return DATE_FORMAT.format(Date(lastDownloadTimestamp))
    }

    companion object {
        private val DATE_FORMAT = FastDateFormat.getInstance("HH:mm")
    }
}
