/*
 * Immutable snapshot of one avatar, held in AvatarWidgetViewModel's live data.
 */
package avatar

import app.glide.ImageLoader

data class AvatarData(
	val userId: String,
	val url: String?,
	val badge: String?,
	val badgeImage: String?,
	val isVerified: Boolean,
	val placeHolderId: ImageLoader.AvatarType
)
