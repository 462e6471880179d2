/*
 * Lists the kinds of home-page entry and flags whether each presents a single article. Gson maps
 * each kind to the JSON string in its annotation. HPItem stores both forms: Gson writes the
 * annotation string into json_data, while the json_type column gets the constant name.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

/**
 * isSingleArticleType is true for kinds such as FIRST or PELLICULE_SINGLE and false for others
 * such as LINK or PELLICULE_MULTI.
 */
enum class HPItemType(val isSingleArticleType: Boolean) {
	@SerializedName("Emphasis") EMPHASIS(true),
	@SerializedName("First") FIRST(true),
	@SerializedName("NormalWithoutPhoto") NORMAL_WITHOUT_PHOTO(true),
	@SerializedName("Normal") NORMAL(true),
	@SerializedName("Link") LINK(false),
	@SerializedName("AdSlot") AD_SLOT(false),
	@SerializedName("Weather") WEATHER(false),
	@SerializedName("Flash") FLASH(true),
	@SerializedName("GameApp") GAME_APP(false),
	@SerializedName("RateMe") RATE_ME(false),
	@SerializedName("DynamicWidget") DYNAMIC_WIDGET(false),
	@SerializedName("Favourite") FAVOURITE(false),
	/**
	 * JSON must contain the annotation string, not the constant name. Renaming this constant keeps
	 * stored json_data readable but changes the json_type column. Changing the annotation would
	 * stop matching entries already stored.
	 */
	@SerializedName("BottomAds") TABOOLA_AD(false),
	@SerializedName("Ensemble") ZOOM(false),
	@SerializedName("Gallery") GALLERY(false),
	@SerializedName("Kiosk") KIOSK(false),
	@SerializedName("ZoomPartner") ZOOM_PARTNER(false),
	@SerializedName("PelliculeSingle") PELLICULE_SINGLE(true),
	@SerializedName("PelliculeMulti") PELLICULE_MULTI(false),
	@SerializedName("Poll") POLL(false),
	@SerializedName("EventPush") EVENT_PUSH(false),
	@SerializedName("NoSearchResult") NO_SEARCH_RESULT(false),
	@SerializedName("SearchLoading") SEARCH_LOADING(false),
	@SerializedName("TopicFirstItem") TOPIC_FIRST_ITEM(false),
	@SerializedName("PartnerTopicLastItem") PARTNER_TOPIC_LAST_ITEM(false),
	@SerializedName("TopicFirstItemMagazine") TOPIC_FIRST_ITEM_MAGAZINE(false),
	@SerializedName("EventFirstItem") EVENT_FIRST_ITEM(true),
	@SerializedName("EventNormal") EVENT_NORMAL(true),
	@SerializedName("EnsebleFirstItem") ENSEMBLE_FIRST_ITEM(true),
	@SerializedName("EnsebleMainItem") ENSEMBLE_MAIN_ITEM(true),
	@SerializedName("EnsebleNormalItem") ENSEMBLE_NORMAL_ITEM(true),
	@SerializedName("EnsebleMoreItems") ENSEMBLE_MORE_ITEMS(false),
	@SerializedName("ZOOM_SINGLE_ITEM") ZOOM_SINGLE_ITEM(true),
	@SerializedName("GALLERY_SINGLE_ITEM") GALLERY_SINGLE_ITEM(true),
	@SerializedName("ASTRO_IN_HP") ASTRO_IN_HP(false),
	@SerializedName("SUBSCRIBE_SPECIAL_OFFER") SUBSCRIBE_SPECIAL_OFFER(false),
	@SerializedName("OPEN_WEBVIEW") OPEN_WEBVIEW(false),
	@SerializedName("SUBSCRIBE_CUISINE") SUBSCRIBE_CUISINE(false),
	@SerializedName("SUBSCRIBE_NEMO_TOP") SUBSCRIBE_NEMO_TOP(false),
	@SerializedName("ESSENTIEL") ESSENTIEL(false),
	@SerializedName("ELECTION_SUBSCRIBE") ELECTION_SUBSCRIBE(false),
	@SerializedName("ELECTION_NOTIFICATION") ELECTION_NOTIFICATION(false),

	@SerializedName("") UNDEFINED(false)
}
