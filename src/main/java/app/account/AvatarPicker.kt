/*
 * Handles picking an avatar for an Activity. requestPermissions asks for storage permissions under
 * the CHANGE_AVATAR request code. onActivityResult later takes the picked image for that same
 * code, decodes it, saves it through ImageLoader keyed by the current account id, and can hand the
 * bitmap and its file path back to the caller.
 */
package app.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import app.glide.ImageLoader
import app.media.BitmapHelper
import app.media.PermissionCallback
import app.media.PermissionRequester
import app.media.UriPathResolver
import app.media.addStoragePermissions
import app.picker.PickRequestCode
import account.AccountRepository

class AvatarPicker(
    private val activity: Activity,
    private val accountRepository: AccountRepository
) {
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        loadBitmap: Boolean,
        function: (Bitmap, String) -> Unit
    ) {
        // Other request codes and results that are not OK are ignored. For a match, data, its Uri,
        // the resolved path and the current account must all be non-null.
        if (requestCode == PickRequestCode.CHANGE_AVATAR.ordinal && resultCode == Activity.RESULT_OK) {
            val uri = data!!.data!!
            var path = UriPathResolver.getPath(activity, uri)!!

            // A path without a scheme is treated as a local file
            if (!path.contains("://")) {
                path = "file://$path"
            }

            val resultUri = Uri.parse(path)
            // If decoding yields null, the method returns before saving or calling back.
            val image = BitmapHelper.decodeUri(activity, resultUri) ?: return

            val currentAccount = accountRepository.getCurrentAccount()!!
            ImageLoader.saveAvatar(activity, image, currentAccount.id.toLong())

            // The avatar is saved whether or not loadBitmap is set; the flag only controls the
            // callback.
            if (loadBitmap) {
                function(image, resultUri.path!!)
            }
        }
    }

    fun requestPermissions(
        permissionHelper: PermissionRequester,
        permissionListener: PermissionCallback
    ) {
        val permissions = ArrayList<String>()

        addStoragePermissions(permissions)

        permissionHelper.requestPermissions(
            activity,
            permissions,
            PickRequestCode.CHANGE_AVATAR,
            permissionListener
        )
    }

}
