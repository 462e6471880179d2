/*
 * Wraps a single Link from a reply, which may be null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

import fr.fentefen.lefigarov3.data.model.graphql.Link

class CTALinkResponse(val link: Link?)
