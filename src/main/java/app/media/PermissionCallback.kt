/*
 * PermissionRequester calls onSuccess when every result is granted, otherwise onDenied.
 */
package app.media

/**
 * Call back to run after user has granted/denied permission
 */

interface PermissionCallback {
    fun onSuccess()
    fun onDenied()
}
