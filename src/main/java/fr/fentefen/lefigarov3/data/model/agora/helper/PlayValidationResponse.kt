/*
 * Carries one nullable id; nothing here checks it, so callers must handle null.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper

class PlayValidationResponse(val id: String?)
