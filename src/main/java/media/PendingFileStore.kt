/*
 * Answers media permission grants by launching a document picker or a camera app for a result,
 * using PickRequestCode's ordinal as the request code. A capture first picks a cache file path and
 * hands the camera a FileProvider uri for it. That path lives in a companion field shared by all
 * instances.
 */
package media

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.media.LifecycleCallbacks
import app.picker.PickRequestCode
import java.io.File

/**
 * Keeps the path of the file the camera writes a photo or video into, and starts the pickers whose
 * permission was granted. The path is kept for the app's process, so the screen that reads the
 * result finds it.
 */
class PendingFileStore : LifecycleCallbacks {

    /**
     * Null until a capture starts. Each capture replaces it, even one later cancelled, and gallery
     * picks leave it unchanged.
     */
    fun currentPath(): String? = pendingPath

    override fun onPhotoGalleryGranted(activity: FragmentActivity) = pickFromGallery(activity, "image/*", PickRequestCode.PICK_MEDIA)

    override fun onVideoGalleryGranted(activity: FragmentActivity) = pickFromGallery(activity, "video/*", PickRequestCode.PICK_MEDIA_VIDEO)

    override fun onChangeAvatarGranted(activity: FragmentActivity) = pickFromGallery(activity, "image/*", PickRequestCode.CHANGE_AVATAR)

    override fun onMultiplePhotoGalleryGranted(activity: FragmentActivity) = pickFromGallery(activity, "image/*", PickRequestCode.PICK_MEDIA)

    override fun onPhotoCameraGranted(activity: Activity) = capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, "jpg", PickRequestCode.PICK_CAMERA)

    override fun onVideoCameraGranted(activity: Activity) = capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, "mp4", PickRequestCode.PICK_VIDEO)

    override fun onAccessPdfGranted(activity: FragmentActivity) = pickFromGallery(activity, "application/pdf", PickRequestCode.ACCESS_PDF_REQUEST)

    companion object {
        private var pendingPath: String? = null

        fun pickFromGallery(activity: Activity, type: String, requestCode: PickRequestCode) {
            // Multiple selection is allowed only for PICK_MEDIA, which both photo gallery grants
            // use; video, avatar and PDF picks return one item.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == PickRequestCode.PICK_MEDIA)
            // Results are matched by ordinal, so reordering PickRequestCode changes the codes that
            // results arrive with.
            activity.startActivityForResult(intent, requestCode.ordinal)
        }

        /**
         * The camera app writes into a new file of the app's cache, whose path is kept for the result.
         */
        fun capture(activity: Activity, action: String, extension: String, requestCode: PickRequestCode) {
            // The name carries the current time in milliseconds, as capture_<millis>.jpg, so
            // captures seldom reuse a name; the file itself is not created here.
            val file = File(activity.cacheDir, "capture_${System.currentTimeMillis()}.$extension")
            pendingPath = file.absolutePath
            // getUriForFile throws IllegalArgumentException unless a provider with the authority
            // packageName.fileprovider is configured to cover the cache directory.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(intent, requestCode.ordinal)
        }
    }
}
