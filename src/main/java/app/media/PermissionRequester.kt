/*
 * Sends runtime permission requests keyed by a PickRequestCode and turns the result into follow-up
 * calls. Each request stores its PermissionCallback and rationale flag in shared fields, so only
 * the latest request's callback is answered. The activity must pass its result to
 * onRequestPermissionsResult, which routes a grant to the matching LifecycleCallbacks hook and
 * then reports to the stored callback. A separate helper gives Uri read and write access to every
 * app that can handle an intent.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.picker.PickRequestCode
import async.AsyncHelper
import androidx.core.app.ActivityCompat as PermissionRequests
import uk.co.valroro.domain.webview.WebViewFragment
import uk.co.valroro.odins.R

class PermissionRequester {
    /**
     * Replaced by every request method and read when a result arrives.
     */
    var callback: PermissionCallback? = null
    /**
     * When true, a denied result shows no missing-permission toast.
     */
    var rationaleEnabled = false

    /**
     * Helper to grant uri permissions to any apps which wish to read/write to this uri.
     * Make sure to call this before launching an activity that wishes to use this file.
     */
    fun grantUriPermissionToTargets(context: Context, intent: Intent, fileUri: Uri) {

        // Only activities that match with MATCH_DEFAULT_ONLY get the grant; if none resolve,
        // nothing is granted.
        val resInfoList = context.packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    fun onRequestPermissionsResult(lifeCycleCallback: LifecycleCallbacks?, activity: FragmentActivity, requestCode: Int, grantResults: IntArray) {

        // Counts as granted only when there is at least one result and all of them are
        // PERMISSION_GRANTED, so an empty array is treated as a denial; for example, [GRANTED,
        // DENIED] becomes false at the second entry.
        var isGranted = grantResults.isNotEmpty()

        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false
                break
            }
        }

        if (isGranted) {
            // The request code is the enum ordinal sent by the request methods; any code without a
            // branch here only reaches the callback below.
            when (PickRequestCode.fromRequestCode(requestCode)) {
                PickRequestCode.MEDIAPICKERFRAGMENT_PHOTO_CAMERA -> {
                    lifeCycleCallback?.onPhotoCameraGranted(activity)
                }
                PickRequestCode.MEDIAPICKERFRAGMENT_VIDEO_CAMERA -> {
                    lifeCycleCallback?.onVideoCameraGranted(activity)
                }
                PickRequestCode.MEDIAPICKERFRAGMENT_PHOTO_GALLERY -> {
                    lifeCycleCallback?.onPhotoGalleryGranted(activity)
                }
                PickRequestCode.MEDIAPICKERFRAGMENT_MULTIPLE_PHOTO_GALLERY -> {
                    lifeCycleCallback?.onMultiplePhotoGalleryGranted(activity)
                }
                PickRequestCode.MEDIAPICKERFRAGMENT_VIDEO_GALLERY -> {
                    lifeCycleCallback?.onVideoGalleryGranted(activity)
                }
                PickRequestCode.ACCESS_PDF_REQUEST -> {
                    lifeCycleCallback?.onAccessPdfGranted(activity)
                }
                PickRequestCode.CHANGE_AVATAR -> {
                    lifeCycleCallback?.onChangeAvatarGranted(activity)
                }
                PickRequestCode.WEBVIEW_FILE_LOAD -> {
                    // Looks among the child fragments of the primary navigation fragment; if no
                    // WebViewFragment is found, control falls through to the callback.
                    val frags = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
                    if (frags != null)
                        for (frag in frags) {
                            if (frag is WebViewFragment) {
                                frag.openFileChooser()
                                // Returning here skips the PermissionCallback and the toast for a
                                // webview file load.
                                return
                            }
                        }
                }
                else -> {}
            }
        }

        // callback and rationaleEnabled are read inside the AsyncHelper lambdas, not captured when
        // this method is entered.
        AsyncHelper.runAsync(this) {
            AsyncHelper.runOnUiThread(it) {
                if (isGranted) {
                    callback?.onSuccess()
                } else {
                    callback?.onDenied()
                    if (!rationaleEnabled) {
                        Toast.makeText(activity, R.string.missing_permission, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun requestPermissions(activity: Activity,
                           permissionList: List<String>,
                           reqCode: PickRequestCode,
                           callback: PermissionCallback?) {

        PermissionRequests.requestPermissions(activity, permissionList.toTypedArray(), reqCode.ordinal)
        this.callback = callback
        // Resets the flag, so a denial shows the toast even if an earlier request turned it off.
        rationaleEnabled = false
    }

    fun requestPermissionsWithFlag(activity: Activity,
                                   permissionList: List<String>,
                                   reqCode: PickRequestCode,
                                   callback: PermissionCallback?,
                                   rationaleEnabled: Boolean) {
        PermissionRequests.requestPermissions(activity, permissionList.toTypedArray(), reqCode.ordinal)
        this.callback = callback
        this.rationaleEnabled = rationaleEnabled
    }

    fun requestPermissionsNoCallback(activity: Activity,
                                     permissionList: List<String>,
                                     reqCode: PickRequestCode,
                                     ) {
        // Passes a null callback, so the result only triggers LifecycleCallbacks hooks and, on
        // denial, the toast.
        requestPermissionsWithFlag(activity, permissionList, reqCode, null, false)
    }

}
