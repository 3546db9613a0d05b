/*
 * Appends the storage permissions to the caller's list, and adds media-location access only on
 * Android Q and later; duplicates are not checked.
 */
package app.media

import android.Manifest
import android.os.Build

fun addStoragePermissions(permissionsRequired: MutableList<String>) {
    permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        permissionsRequired.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
    }
}
