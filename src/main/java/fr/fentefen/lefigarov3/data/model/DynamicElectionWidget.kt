/*
 * Holds an election widget's optional call-to-action and embed, and formats when it was last
 * downloaded.
 */
package fr.fentefen.lefigarov3.data.model

import java.util.Date

import org.apache.commons.lang3.time.FastDateFormat

class DynamicElectionWidget(val callToAction: CTA?, val embed: Embed?) {

    /**
     * In epoch milliseconds; left at 0, formattedTime shows the epoch's hour in the default time
     * zone.
     */
    var lastDownloadTimestamp: Long = 0

    val formattedTime: String
        get() = DATE_FORMAT.format(Date(lastDownloadTimestamp))

    companion object{
        val DATE_FORMAT = FastDateFormat.getInstance("HH:mm")
    }

    inner class CTA(val link: String?, val label: String?)

    inner class Embed(val code: String?)
}
