/*
 * Holds one avatar's state in live data: update replaces it with a new AvatarData, userId reads it
 * back, and notifyListener hands this model to the optional listener.
 */
package avatar

import androidx.lifecycle.MutableLiveData
import app.glide.ImageLoader

class AvatarWidgetViewModel(
	val listener: AvatarWidgetListener? = null
) {

	val avatarLiveData = MutableLiveData<AvatarData>()

	fun notifyListener() {
		listener?.onAvatarClicked(this)
	}

	fun update(
		userId: String,
		avatarUrl: String?,
		badgeName: String?,
		badgeImage: String?,
		verified: Boolean,
		placeHolderId: ImageLoader.AvatarType
	) {
		// Assigning value rather than posting means update must be called on the main thread.
		avatarLiveData.value = AvatarData(userId, avatarUrl, badgeName, badgeImage, verified, placeHolderId)
	}

	/**
	 * Null until update has run at least once.
	 */
	val userId: String? get() {
		return avatarLiveData.value?.userId
	}
}
