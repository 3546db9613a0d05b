/*
 * Implements every LifecycleCallbacks hook as a no-op, so an open subclass can override only the
 * grants it handles; PermissionRequester calls these when a matching request is granted.
 */
package app.media

import android.app.Activity
import androidx.fragment.app.FragmentActivity

open class LifecycleCallbacksAdapter: LifecycleCallbacks {
    override fun onPhotoGalleryGranted(activity: FragmentActivity) {}

    override fun onVideoGalleryGranted(activity: FragmentActivity) {}

    override fun onMultiplePhotoGalleryGranted(activity: FragmentActivity) {}

    override fun onPhotoCameraGranted(activity: Activity) {}

    override fun onVideoCameraGranted(activity: Activity) {}

    override fun onAccessPdfGranted(activity: FragmentActivity) {}

    override fun onChangeAvatarGranted(activity: FragmentActivity) {}
}
