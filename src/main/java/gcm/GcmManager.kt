package gcm

import android.app.Activity

/**
 * Registers this device for push notifications. No push provider (Firebase Cloud Messaging) ships
 * with this build, so there is never a device token to send to the backend: registration finishes
 * at once, and the callers' flows go on as after a successful registration.
 */
class GcmManager {

    interface Callback {
        fun onSuccess()
        fun onError()
    }

    fun register(activity: Activity, callback: Callback?) {
        callback?.onSuccess()
    }

    fun subscribe(activity: Activity, callback: Callback) = register(activity, callback)

    /**
     * Forgets the registration on log-out.
     */
    fun clear() {}
}
