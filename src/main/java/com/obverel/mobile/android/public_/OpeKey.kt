/*
 * Pairs each key constant with the string value it carries.
 */
package com.obverel.mobile.android.public_

enum class OpeKey(val value: String) {
    ITEM_URI("ope_item_uri"),
    USER_AGENT("ope_user_agent")
}
