/*
 * Holds the optional partner items for the top, middle and bottom slots.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class PartnerNew(
    val topPartner: SinglePartnerItem?,
    val middlePartner: SinglePartnerItem?,
    val bottomPartner: SinglePartnerItem?
)
