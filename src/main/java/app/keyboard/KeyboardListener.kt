/*
 * Detects the soft keyboard from layout changes. Each global layout compares the root view's
 * height with the content view's, and an ObservableValue reports open/closed changes to the
 * callback given to listenForKeyboard. While the keyboard is closed, the listener keeps the
 * leftover difference as an offset and the decor parent's height, which restoreDecorHeight
 * reapplies briefly.
 */
package app.keyboard

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.appsflyer.R
import util.DimensionUtils

open class KeyboardListener(val contentView: View) {

	private var keyboardListener: ObservableValue<KeyboardInfo>? = null
	private var keyboardHeight = DimensionUtils.dpToPx(contentView.context, 320)
	private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
	var keyboardOffset = 0
	var savedDecorHeight = 0

	/**
	 * Pins the decor parent to the saved height, then returns it to MATCH_PARENT after 25 ms.
	 */
	fun restoreDecorHeight() {
		if (savedDecorHeight > 0) {
			getDecorParent().layoutParams.height = savedDecorHeight
			contentView.postDelayed({ resetDecorHeight() }, 25)
		}
	}

	private fun getDecorParent(): View {
		val rootView = contentView.rootView
		(rootView.findViewById(R.id.decor_content_parent) as View?)?.let {
			return it.parent as View
		}
		return rootView
	}

	fun listenForKeyboard(onChanged: (KeyboardInfo) -> Unit = {}) {
		keyboardListener = ObservableValue(onChanged)
		contentView.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
	}

	fun stopListening() {
		contentView.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
	}

	private fun onGlobalLayout() {
		val rootHeight = contentView.rootView.height
		val kbHeightCalc = rootHeight - contentView.height

		// Example: root 2000 px and content 1900 px while closed give an offset of 100. Content of
		// 1100 px then gives 900 px, which is above 150 dp at density 2, so the height is 800.
		if (DimensionUtils.pxToDp(contentView.context, kbHeightCalc) > 150) {
			// 99% of the time the height diff will be due to a keyboard.
			keyboardHeight = kbHeightCalc - keyboardOffset
			keyboardListener?.value = KeyboardInfo(true, keyboardHeight)

		} else {
			// Keyboard is hiding
			savedDecorHeight = getDecorParent().height
			keyboardOffset = kbHeightCalc
			keyboardListener?.value = KeyboardInfo(false, keyboardHeight)
		}
	}

	fun getKeyboardHeight() = keyboardHeight

	fun isKeyboardOpen() = keyboardListener?.value?.open ?: false

	private fun resetDecorHeight() {
		getDecorParent().layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
	}
}
