/*
 * Converts between uppercase hexadecimal text and byte arrays, two characters per byte.
 */
package com.obverel.mobile.android.internal.extensions

internal fun String.hexStringToByteArray(): ByteArray {
    val chars = "0123456789ABCDEF"
    val len = this.length

    val data = ByteArray((len / 2))
    var i = 0
    var j = 0
    while (i < len) {
        // Each pair forms one byte: "1F" gives (1 shl 4) or 15 = 31.
        data[j] = ((chars.indexOf(this[i]) shl 4) or chars.indexOf(this[i + 1])).toByte()
        i += 2
        j++
    }
    return data
}

internal fun ByteArray.toHexString(): String {
    val builder = StringBuilder()
    val arrayIndex = "0123456789ABCDEF".toCharArray()
    for (byteValue in this) {
        // Masking before shifting drops sign bits, so byte -1 gives index 15, "F".
        val firstHex = byteValue.toInt() and 0xF0 shr 4
        val secondHex = byteValue.toInt() and 0x0F
        builder.append(arrayIndex[firstHex])
        builder.append(arrayIndex[secondHex])
    }
    return builder.toString()
}
