/*
 * Declares one hook per pick action, each called once that action's permissions are granted; the
 * camera hooks take a plain Activity and the others a FragmentActivity.
 */
package app.media

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * Listen for result of an action
 * <p/>
 * Use this in conjunction with PickRequestCode
 */

interface LifecycleCallbacks {
    fun onPhotoGalleryGranted(activity: FragmentActivity)
    fun onVideoGalleryGranted(activity: FragmentActivity)
    fun onChangeAvatarGranted(activity: FragmentActivity)
    fun onMultiplePhotoGalleryGranted(activity: FragmentActivity)
    fun onPhotoCameraGranted(activity: Activity)
    fun onVideoCameraGranted(activity: Activity)
    fun onAccessPdfGranted(activity: FragmentActivity)
}
