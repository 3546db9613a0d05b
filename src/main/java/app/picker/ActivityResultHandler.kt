/*
 * Turns the result of a picker activity into a single call on a MediaPickerListener. The request
 * code is mapped back to a PickRequestCode by ordinal, and the picked Uri string is converted
 * through the CachedUriProvider before it is passed on.
 */
package app.picker

import android.app.Activity
import android.content.Intent
import app.comments2.MediaPickerListener
import app.media.CachedUriProvider
import app.media.CachedUriResolver
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

class ActivityResultHandler {

    fun handleResult(requestCode: Int, resultCode: Int, intent: Intent?, cachedUriProvider: CachedUriProvider, listener: MediaPickerListener?) {
        // Any result other than RESULT_OK, such as a cancel, is ignored.
        if (resultCode != Activity.RESULT_OK) return
        // Codes outside the enum's ordinals give null and end in the else branch; for example, 4
        // maps to PICK_GIPHY.
        val activityResultRequestCode = PickRequestCode.fromRequestCode(requestCode)
        when (activityResultRequestCode) {
            PickRequestCode.PICK_MEDIA -> {
                // A missing intent or data string means no call is made.
                intent?.dataString?.let { dataString ->
                    listener?.onTextEntered(cachedUriProvider.getCachedUri(dataString) ?: "")
                }
            }
            PickRequestCode.PICK_CAMERA -> {
                listener?.onDismissed()
            }
            PickRequestCode.PICK_VIDEO -> {
                listener?.onCancelled()
            }
            PickRequestCode.PICK_MEDIA_VIDEO -> {
                intent?.dataString?.let { dataString ->
                    listener?.onUrlClicked(cachedUriProvider.getCachedUri(dataString) ?: "")
                }
            }
            PickRequestCode.PICK_GIPHY -> {
                // Only a GifResult stored under this extra key is forwarded.
                intent?.getParcelableExtra<GifResult>("GIPHY_PARCELABLE")?.let {
                    listener?.onGifSelected(it)
                }
            }
            else -> {}
        }
    }

	fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, activity: Activity) {
		handleResult(requestCode, resultCode, intent, CachedUriResolver(activity), null)
	}
}
