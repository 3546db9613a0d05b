/*
 * Fetches the device's Firebase push token, registers it with the backend through GcmRepository
 * and reports the outcome to an optional callback. register starts the chain, send skips a token
 * this instance already had accepted, and clear resets that memory and drops requests still in
 * flight. registrationId and the stored KEY_UUID preference change only when the backend accepts a
 * token.
 */
package gcm

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.di.DeviceIdProvider
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.disciple.core.repository.gcm.GcmRepository

/**
 * Registers this device for push notifications: the device's push token from Firebase Cloud
 * Messaging is sent to the backend (POST /api/v1/device_tokens) for the signed-in account, and
 * kept as the device id (DeviceIdProvider) that the log-out sends, so the backend forgets it then.
 */
class GcmManager(private val gcmRepository: GcmRepository) {

    interface Callback {
        fun onSuccess()
        fun onError()
    }

    private val disposables = CompositeDisposable()

    /**
     * The token last registered with the backend; null before that and after clear().
     */
    var registrationId: String? = null
        private set

    fun register(activity: Activity, callback: Callback?) {
        // The Firebase task's listeners run on the main thread; a failed token fetch only reaches
        // onError and is not retried.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                send(activity.getSharedPreferences(DeviceIdProvider.KEY_PREFERENCES, Context.MODE_PRIVATE), token, callback)
            }
            .addOnFailureListener { callback?.onError() }
    }

    /**
     * A token already registered for this session is not sent again on every resume.
     */
    private fun send(deviceId: SharedPreferences, token: String, callback: Callback?) {
        // Only a token equal to the last accepted one takes this path; a new token, or any token
        // after clear, goes to the backend.
        if (token == registrationId) {
            callback?.onSuccess()
            return
        }
        // The request is kept in disposables so clear can cancel it, and its result is handled on
        // the main thread, where the callback runs.
        disposables.add(gcmRepository.registerForPush(token)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                result.fold({ callback?.onError() }, {
                    registrationId = token
                    deviceId.edit().putString(DeviceIdProvider.KEY_UUID, token).apply()
                    callback?.onSuccess()
                })
            })
    }

    fun subscribe(activity: Activity, callback: Callback) = register(activity, callback)

    /**
     * Forgets the registration on log-out, so the next account registers the device again.
     */
    fun clear() {
        // Disposing pending requests means a reply that would arrive after clear neither sets
        // registrationId nor calls its callback.
        disposables.clear()
        registrationId = null
    }
}
