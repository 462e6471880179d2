/*
 * Lists the kinds of article body blocks, and each constant's SerializedName matches its type
 * string so that Gson maps the JSON name straight to the constant. Gson turns a name that is not
 * listed here into null, not into UNDEFINED.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class BodyItemType(val type: String) {

    @SerializedName("Paragraph")
    PARAGRAPH("Paragraph"),
    @SerializedName("Heading")
    HEADING("Heading"),
    @SerializedName("Brightcove")
    BRIGHTCOVE("Brightcove"),
    @SerializedName("VideoFenbelix")
    VIDEO_FENBELIX("VideoFenbelix"),
    @SerializedName("Link")
    LINK("Link"),
    @SerializedName("CTALink")
    CTALINK("CTALink"),
    @SerializedName("Quote")
    QUOTE("Quote"),
    @SerializedName("Youtube")
    YOUTUBE("Youtube"),
    @SerializedName("Dailymotion")
    DAILYMOTION("Dailymotion"),
    /**
     * The wire name VideoIframe maps to VIDEO_WEBVIEW, so the constant name differs from the JSON
     * value here.
     */
    @SerializedName("VideoIframe")
    VIDEO_WEBVIEW("VideoIframe"),
    @SerializedName("FreeHtml")
    FREE_HTML("FreeHtml"),
    @SerializedName("Table")
    TABLE("Table"),
    @SerializedName("Instagram")
    INSTAGRAM("Instagram"),
    @SerializedName("Tweet")
    TWEET("Tweet"),
    @SerializedName("Photo")
    PHOTO("Photo"),
    @SerializedName("Facebook")
    FACEBOOK("Facebook"),
    @SerializedName("Quiz")
    QUIZ("Quiz"),
    @SerializedName("SlideShow")
    SLIDE_SHOW("SlideShow"),
    @SerializedName("TVAudience")
    TV_AUDIENCE("TVAudience"),
    @SerializedName("Frame")
    FRAME("Frame"),
    @SerializedName("ParagraphWithPaywall")
    PARAGRAPH_WITH_PAYWALL("ParagraphWithPaywall"),
    @SerializedName("List")
    LIST("List"),
    @SerializedName("File")
    FILE("File"),
    /**
     * The wire name HorizontalRule maps to the DIVIDER constant.
     */
    @SerializedName("HorizontalRule")
    DIVIDER("HorizontalRule"),
    /**
     * UNDEFINED carries the empty name and is also the default type of a BodyItem.
     */
    @SerializedName("")
    UNDEFINED("");
}
