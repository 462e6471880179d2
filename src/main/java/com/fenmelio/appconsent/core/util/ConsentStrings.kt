/*
 * Encodes the saved State as an IAB TCF v2 core string. iabBits turns purposes, special features
 * or vendors into one bit per IAB id. toTCString writes fixed-width fields as '0'/'1' characters,
 * pads them to whole bytes and Base64url-encodes the result without padding.
 */
package com.fenmelio.appconsent.core.util

import android.util.Base64
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.reducer.State

/**
 * One '1' or '0' per IAB id, from 1 to the highest id of the list (the IABTCF_*Consents form).
 */
internal fun <T> List<T>.iabBits(iabId: (T) -> Int?, status: (T) -> ConsentStatus?): String {
    val allowed = mapNotNull { item -> iabId(item)?.takeIf { status(item) == ConsentStatus.ALLOWED } }.toSet()
    // Example: ids 1, 3 and 5 with 1 and 5 allowed give max 5 and "10001". An empty list, or one
    // without ids, gives "".
    val max = mapNotNull(iabId).maxOrNull() ?: 0
    return (1..max).joinToString("") { if (it in allowed) "1" else "0" }
}

internal fun State.purposes() = getConsentables().filter { it.type == ConsentableType.PURPOSE }

internal fun State.specialFeatures() = getConsentables().filter { it.type == ConsentableType.SPECIAL_FEATURE }

internal fun State.vendors() = vendorList?.vendors.orEmpty()

/**
 * The IAB TCF v2 core string of the saved consent, or null before any choice is saved.
 */
internal fun State.toTCString(language: String, country: String): String? {
    val notice = notice ?: return null
    // With no saved choice there is nothing to encode, even when a notice is cached.
    if (consentTime == 0L) return null
    val bits = StringBuilder()
    // Writes value in size bits, most significant first; int(5, 4) appends 0101.
    fun int(value: Long, size: Int) {
        for (i in size - 1 downTo 0) bits.append(if (((value shr i) and 1L) == 1L) '1' else '0')
    }
    // Each letter becomes 6 bits, counting from A=0, so "fr" gives 5 and 17. A one-letter code is
    // padded with A.
    fun letters(code: String) = code.uppercase().padEnd(2, 'A').take(2).forEach { int((it - 'A').toLong().coerceIn(0, 63), 6) }
    fun field(flags: String, size: Int) = bits.append(flags.take(size).padEnd(size, '0'))
    // TCF times count deciseconds, and the created and last-updated fields share the consent time.
    val deciseconds = consentTime / 100
    int(2, 6)
    int(deciseconds, 36)
    int(deciseconds, 36)
    int(notice.cmpId.toLong(), 12)
    int(notice.cmpVersion.toLong(), 12)
    int(1, 6)
    letters(language)
    int((vendorList?.version ?: 0).toLong(), 12)
    int(4, 6)
    int(1, 1)
    int(0, 1)
    field(specialFeatures().iabBits({ it.iabId }, { it.status }), 12)
    field(purposes().iabBits({ it.iabId }, { it.status }), 24)
    field(purposes().iabBits({ it.iabId }, { it.legintStatus }), 24)
    int(0, 1)
    letters(country)
    for (vendorBits in listOf(vendors().iabBits({ it.iabId }, { it.status }), vendors().iabBits({ it.iabId }, { it.legintStatus }))) {
        // Each vendor section is the max id in 16 bits, a 0 bit choosing bit-field encoding, then
        // the bits themselves.
        int(vendorBits.length.toLong(), 16)
        int(0, 1)
        bits.append(vendorBits)
    }
    // Zero publisher restrictions.
    int(0, 12)
    // Example: 213 bits get three zero bits to reach 216, which is 27 bytes.
    while (bits.length % 8 != 0) bits.append('0')
    val bytes = ByteArray(bits.length / 8) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
    return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
