/*
 * Pairs each consent type constant with its lowercase string identifier.
 */
package com.obverel.mobile.android.public_

enum class ConsentType(val typeString: String) {
    TCF_2("tcf2"),
    USP("usp"),
    IMPLIED("implied"),
}
