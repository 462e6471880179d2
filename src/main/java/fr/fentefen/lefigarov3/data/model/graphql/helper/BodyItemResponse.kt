/*
 * Maps one structured body block from a GraphQL response, read through Gson, onto BodyItem. The
 * __typename value picks the BodyItemType. The bodyItems getter then reshapes fields for that
 * type: it strips HTML from links, appends embed scripts, builds Facebook iframe markup, wraps
 * table HTML, swaps in video source URLs and resolves file display types. It returns a list with
 * one BodyItem, or an empty list when the type is unknown. Paywall data replaces the text when
 * present, and thumbnail data overwrites the inherited image and credit.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.Html
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType
import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience
import fr.fentefen.lefigarov3.data.model.graphql.FileDisplayType
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.Link
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem

/**
 * Parameters without val go straight to BodyItem. The superclass call passes 0 in the two places
 * that bodyItems fills from the paywall, and passes no audiences.
 */
class BodyItemResponse(
    @SerializedName("__typename")
    val wsType: String?,
    type: BodyItemType,
    fileDisplayType: FileDisplayType?,
    text: String?,
    title: String?,
    level: Int = 0,
    url: String?,
    id: String?,
    link: Link?,
    caption: String?,
    slides: List<PhotoItem>?,
    list: List<String>?,
    listType: String?,
    accountId: String?,
    policyKey: String?,
    duration: Int = 0,
    credit: String?,
    sourceCode: String?,
    val thumbnail: ThumbnailResponse?,
    val prefix: String?,
    val paywall: PaywallResponse?,
    val src: String?,
    val display: String?,
    val script: String?,
    val permalink: String?,
    val iframe : IframeResponse?,
    val items: List<BodyItemResponse>?,
    val audiences : List<BroadcastAudienceResponse>?,
    val anchor: String?,
    image: Image?,
    ) :
    BodyItem(
        type,
        fileDisplayType,
        text,
        level,
        0,
        0,
        title,
        url,
        link,
        id,
        caption,
        slides,
        list,
        listType,
        accountId,
        policyKey,
        duration,
        credit,
        sourceCode,
        image,
        anchor != null && anchor.isNotEmpty(),
        null
    ) {

    /**
     * Scans every enum value for the first whose type equals wsType. A null or unmatched wsType
     * gives UNDEFINED, which makes bodyItems return an empty list.
     */
    private fun getBodyItemType(): BodyItemType {
        var type = BodyItemType.UNDEFINED

        for (itemType in BodyItemType.values()) {
            if (itemType.type == this.wsType) {
                type = itemType
                break
            }
        }

        if (type == BodyItemType.FILE && this.url != null && this.url.isNotEmpty()) {
            val fileDisplayType = FileDisplayType.getType(display)
        }

        return type
    }

    /**
     * Returns null when audiences is null; otherwise it converts each response one by one into a
     * new list, so an empty input gives an empty list.
     */
    private fun getBroadcastAudience() : MutableList<BroadcastAudience>? {
        return audiences?.let { audienceResponses ->
            val audiences = mutableListOf<BroadcastAudience>()
            audienceResponses.forEach { audienceResponse ->
                audiences.add(audienceResponse.getBroadcastAudience())
            }
            audiences
        }
    }

    val bodyItems: MutableList<BodyItem>
        get() {
            val list = mutableListOf<BodyItem>()
            // Writes into the inherited image and credit, so the thumbnail's values stay on this
            // object after the call and are used for the item built below.
            if (thumbnail != null) {
                image = thumbnail.image
                credit = thumbnail.credit
            }

            val type = getBodyItemType()
            // Local copies start from the inherited values, and only the branch for the resolved
            // type changes them; other types pass them through unchanged.
            var content = this.text
            var sourceCode = this.sourceCode
            var canonicalUrl = this.url
            var title = this.title

            if (type != BodyItemType.UNDEFINED) {
                var fileDisplayType : FileDisplayType? = null

                if (type == BodyItemType.LINK) {
                    // For LINK, the title's HTML becomes the plain-text content, and the stripped
                    // prefix becomes the title; a null prefix gives a null title.
                    content = Html.fromHtml(this.title).toString().trim()
                    title = this.prefix?.let { Html.fromHtml(it).toString().trim() }
                } else if (type == BodyItemType.TWEET || type == BodyItemType.INSTAGRAM) {
                    if (!TextUtils.isEmpty(script)) {
                        // The script is added after any existing source code, and with null source
                        // code only the script remains.
                        sourceCode = (sourceCode ?: "") + script
                    }
                } else if (type == BodyItemType.FACEBOOK) {
                    // Three cases are tried in order. An iframe with a src and attributes uses
                    // those attributes. An iframe with only a src uses fixed values equal to
                    // AttributesResponse's defaults. Otherwise a permalink is wrapped in a plugin
                    // URL at width 500. If none applies, sourceCode is kept as it was.
                    if (iframe != null
                        && !TextUtils.isEmpty(iframe.src)
                        && iframe.attributes != null) {
                        sourceCode = """<div class="fig-embed"><iframe src="${iframe.src}" width="${iframe.attributes.width}" height="${iframe.attributes.height}" style="${iframe.attributes.style}" frameborder="${iframe.attributes.frameborder}" scrolling="${iframe.attributes.scrolling}" allowtransparency="${iframe.attributes.allowtransparency}" allow="${iframe.attributes.allow}"> </iframe> </div>"""
                    } else if (iframe != null
                        && !TextUtils.isEmpty(iframe.src)
                    ) {
                        sourceCode = """<div class="fig-embed"><iframe src="${iframe.src}" width="500" height="417" style="border:none;overflow:hidden" frameborder="0" scrolling="no" allowtransparency="true" allow="encrypted-media"> </iframe> </div>"""
                    } else if (!TextUtils.isEmpty(permalink)) {
                        sourceCode = """<div class="fig-embed"><iframe src="https://www.facebook.com/plugins/post.php?href=${permalink}&width=500" width="500" height="417" style="border:none;overflow:hidden" frameborder="0" scrolling="no" allowtransparency="true" allow="encrypted-media"> </iframe> </div>"""
                    }
                } else if (type == BodyItemType.TABLE) {
                    if (!TextUtils.isEmpty(content)) {
                        // Table rows arrive as text and are wrapped in a table element, so
                        // "<tr>…</tr>" becomes "<table><tr>…</tr></table>"; empty text leaves
                        // sourceCode unchanged.
                        sourceCode = "<table>$content</table>"
                    }
                } else if (type == BodyItemType.VIDEO_WEBVIEW) {
                    if (!TextUtils.isEmpty(src)) {
                        // The src replaces the URL only when it is non-empty.
                        canonicalUrl = src
                    }
                } else if (type == BodyItemType.FILE) {
                    // Only FILE items get a display type; every other type passes null.
                    fileDisplayType = FileDisplayType.getType(display)
                }

                // Paywall text, when present, replaces the content, and the percentage and
                // character offset default to 0 without a paywall. this.list is named explicitly
                // because the local list hides the property. An anchor counts only when it is
                // non-null and non-empty.
                list +=  BodyItem(type,
                    fileDisplayType,
                    paywall?.text ?: content,
                    level,
                    paywall?.remainingToReadPercent ?: 0,
                    paywall?.charsBefore ?: 0,
                    title,
                    canonicalUrl,
                    link,
                    id,
                    caption,
                    slides,
                    this.list,
                    listType,
                    accountId,
                    policyKey,
                    duration,
                    credit,
                    sourceCode,
                    image,
                    anchor != null && anchor.isNotEmpty(),
                    getBroadcastAudience()
                )
            }

            // Holds at most one item, so callers can concatenate the lists from many blocks.
            return list
        }
}
