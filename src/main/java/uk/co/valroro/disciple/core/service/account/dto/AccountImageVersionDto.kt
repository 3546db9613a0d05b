/*
 * Mutable image-version record whose width and height default to 0, not null.
 */
package uk.co.valroro.disciple.core.service.account.dto

class AccountImageVersionDto(
	var baseUrl: String? = null,
	var thumbnailUrl: String? = null,
	var extension: String? = null,
	var mimeType: String? = null,
	var width: Int? = 0,
	var height: Int? = 0
)
