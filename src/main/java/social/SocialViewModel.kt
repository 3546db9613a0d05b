/*
 * Backs the comment, share and like controls with a SocialState held in LiveData. Reading state
 * falls back to a default SocialState while the LiveData is empty, and writing it publishes a new
 * snapshot. Click handlers forward to the listener only while the matching action is enabled.
 */
package social

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.media.CompactNumberFormatter
import haptics.HapticFeedback
import uk.co.valroro.odins.R

class SocialViewModel(
	private val application: Application,
	private var heptic: HapticFeedback,
	private var listener: SocialActionListener?
) {

	private var isActive = true
	val stateLiveData = MutableLiveData<SocialState>()

	init {
		// Runs after stateLiveData is created, so the first published value is a default state
		// with all three actions enabled.
		setAllEnabled(true)
	}

	var state: SocialState
		get() = stateLiveData.value ?: SocialState()
		set(value) {
			stateLiveData.value = value
		}

	/*
	 * State Values
	 */

	val commentEnabled: Boolean
		get() = stateLiveData.value?.commentEnabled ?: true

	var isLikeProgressVisible: Boolean
		get() = state.likeProgressVisible
		set(value) {
			// Mutates the current snapshot in place and posts it again; if the LiveData holds no
			// value, it stays empty.
			val current = stateLiveData.value
			current?.likeProgressVisible = value
			stateLiveData.value = current
		}

	val likeEnabled: Boolean
		get() = stateLiveData.value?.likeEnabled ?: true

	val liked: Boolean
		get() = state.liked

	var isShareProgressVisible: Boolean
		get() = state.shareProgressVisible
		set(value) {
			val current = stateLiveData.value
			current?.shareProgressVisible = value
			stateLiveData.value = current
		}

	val likeCount: Long
		get() = stateLiveData.value?.likeCount ?: 0

	/*
	 * Handlers
	 */
	fun setAllEnabled(enabled: Boolean) {
		state = state.copyState(
			commentEnabled = enabled,
			shareEnabled = enabled,
			likeEnabled = enabled
		)
	}

	// Onclicks

	fun onCommentClick() {
		if (state.commentEnabled) {
			listener?.onCommentClicked()
		}
	}

	fun onShareClick() {
		if (state.shareEnabled) {
			listener?.onShareClicked()
		}
	}

	fun onLikeClick() {
		if (state.likeEnabled) {
			listener?.onLikeClicked()
		}
	}

	fun onLikeToggle() {
		if (state.likeEnabled) {
			// Vibrates only when turning a like on. The listener gets the opposite of the current
			// liked flag, so with no state yet it receives true and no vibration happens.
			if ((stateLiveData.value?.liked == false)) {
				vibrate()
			}
			listener?.onLikeStateChanged(!((stateLiveData.value?.liked == true)))
		}
	}

	// LikeCount formatting

	fun formatLikeCount(likeCount: Long): String {
		return likeCount.let {
			// Counts of zero or below show the button label instead of a number; for example 0
			// shows the label and 1500 goes through CompactNumberFormatter.
			if (it > 0) {
				CompactNumberFormatter.format(it)
			} else {
				application.getString(R.string.video_like_button_text)
			}
		}
	}

	fun vibrate() {
		heptic.vibrate()
	}
}
