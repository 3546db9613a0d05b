/*
 * Obtains a device location and sends it to the account. start connects a Google API client, and
 * onConnected tries the last known fix. When that fix is missing or too coarse, the flow requests
 * coarse-location permission, checks location settings and then listens for live updates. Every
 * candidate fix passes through saveLocationIfAccurate, which stores it, pushes it to the account
 * repository and triggers a disconnect. A refused permission, or a settings check that needs
 * resolution, clears locationAllowed, and that makes every later start call return at once.
 */
package app.upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import account.AccountRepository
import async.AsyncHelper
import app.logging2.LogHub
import app.media.PermissionCallback
import app.media.PermissionRequester
import app.picker.PickRequestCode
import playback2.PlaybackSession
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.odins.R

/**
 * Acts as its own callback for the API client connection, the location updates and the permission
 * result, so one instance carries the whole flow from start to disconnect.
 */
class LocationTracker(
    private val permissionHelper: PermissionRequester,
    private val localDataStorage: PlaybackSession,
    private val accountRepository: AccountRepository
) :
    ConnectionCallbacks, OnConnectionFailedListener, LocationListener,
    PermissionCallback {

    /**
     * Kept from start so that requestLocationPermission has an activity to ask from; while it is
     * null, the permission request is silently skipped.
     */
    private var activity: Activity? = null
    /**
     * Built on the first start that gets past the guards, then reused and reconnected on later
     * starts.
     */
    private var googleApiClient: GoogleApiClient? = null
    private var lastLocation: Location? = null
    /**
     * Starts at 0, so the first start always counts as stale; it is set each time a connection is
     * attempted.
     */
    private var lastRequestTime: Long = 0
    /**
     * Only ever set to false in this class (on denial or RESOLUTION_REQUIRED), so one refusal
     * disables tracking for this instance's lifetime.
     */
    private var locationAllowed: Boolean = true

    private val disposables = CompositeDisposable()

    /**
     * Receives the result of checkLocationSettings; any status code other than the two handled
     * here is ignored, so the flow simply ends.
     */
    private val settingsCallback = ResultCallback<LocationSettingsResult> { result ->
        val status = result.getStatus()
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> requestLocationUpdates()
            // Settings need user action that this class never starts, so tracking is turned off
            // instead of waiting.
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> locationAllowed = false
        }
    }

    override fun onDenied() {
        LogHub.instance.logWarning("DiscipleLocation", "We didn't get permission to get location :(")
        locationAllowed = false
    }

    /**
     * Called after googleApiClient.connect() succeeds; the client is therefore non-null here,
     * which the !! relies on.
     */
    override fun onConnected(connectionHint: Bundle?) {
        Log.e("DiscipleLocation", "onConnected  to Google Location Service: " + connectionHint)
        try {
            val locationServices = LocationServices.FusedLocationApi
            // A SecurityException leaves lastLocation at whatever it held before, and that older
            // value is then tested below.
            lastLocation = locationServices.getLastLocation(googleApiClient!!)
        } catch (securityException: SecurityException) {
            Log.e("DiscipleLocation", "Security Exception: " + securityException)
        }

        if (saveLocationIfAccurate(lastLocation)) {
            Log.e("DiscipleLocation", "Got last location from Google Services with accuracy.")
            // Stop listening since we're good
            AsyncHelper.runAsync(this) { disconnect() }
        } else {
            Log.e("DiscipleLocation","Location is null or inaccurate, checking permissions first...")
            // Permission success leads on to onSuccess, then checkLocationSettings, then
            // requestLocationUpdates, which feeds onLocationChanged.
            requestLocationPermission()
        }
    }

    private fun checkLocationSettings() {
        val locationRequest = LocationRequest.create()

        val requestBuilder = LocationSettingsRequest.Builder()
        requestBuilder.addLocationRequest(locationRequest)

        val locationServices = LocationServices.SettingsApi
        locationServices.checkLocationSettings(googleApiClient!!, requestBuilder.build())
            .setResultCallback(settingsCallback)
    }

    private fun requestLocationPermission() {
        val locationPermissions =
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity?.let {
            permissionHelper.requestPermissionsWithFlag(
                it,
                locationPermissions,
                PickRequestCode.COARSE_LOCATION,
                this,
                true
            )
        }
    }

    /**
     * Connects only when location is usable, the app registration has no valid location, and more
     * than ONE_MINUTE has passed since the last attempt.
     */
    fun start(activity: Activity, appRepository: AppRepository) {
        // locationAllowed turns false once the permission or the location settings are refused. This
        // check must come first so the activity is not stored when location is unusable.
        if (!canUseLocation(activity)) return
        this.activity = activity
        val isLocationStale = isLocationStale()
        val hasValidLocation = appRepository.appRegistration().hasValidLocation()
        val googleApiClientNotInitialized = googleApiClient == null
        // Example: a call 30 000 ms after the previous attempt finds the location not stale and
        // returns without connecting.
        if (hasValidLocation || !isLocationStale) return

        if (googleApiClientNotInitialized) {
            googleApiClient = GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        }

        googleApiClient?.connect()
        // Recorded even if the connection later fails, because onConnectionFailed only logs; any
        // retry inside the next minute is therefore suppressed.
        lastRequestTime = System.currentTimeMillis()
    }

    fun disconnect() {
        // The account update that was just started is left to finish: disconnecting only stops the
        // location updates.
        try {
            googleApiClient?.let {
                // Updates are unregistered before disconnecting, so no further onLocationChanged
                // calls arrive for this listener.
                LocationServices.FusedLocationApi.removeLocationUpdates(
                    it,
                    this
                )
                if (it.isConnected) it.disconnect()
            }
        } catch (error: IllegalStateException) {
            Log.e("DiscipleLocation", "Could not disconnect form googleApi: " + error.message)
        }
    }

    private fun requestLocationUpdates() {
        try {
            val request = LocationRequest.create()
            // Balanced power is enough here, since fixes only need an accuracy radius under
            // MAX_ACCURACY.
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient!!,
                request,
                this
            )
        } catch (securityException: SecurityException) {
            Log.e("DiscipleLocation", "Security Exception: " + securityException)
        } catch (exception: Exception) {
            Log.e("DiscipleLocation", "Exception: " + exception)
        }
    }

    /**
     * Keeps listening until one fix passes the accuracy check; a rejected fix leaves the updates
     * running.
     */
    override fun onLocationChanged(location: Location) {
        if (saveLocationIfAccurate(location)) {
            LogHub.instance.logWarning(
                "DiscipleLocation",
                "Location received is not null and with the right accuracy. Its been saved and reported to the api"
            )
            LogHub.instance.logWarning("DiscipleLocation", "Lets disconnect for now")
            AsyncHelper.runAsync(this) { disconnect() }
        } else {
            LogHub.instance.logWarning(
                "DiscipleLocation",
                "Received location: " + location + " but its invalid due to nullness or poor accuracy. Waiting for more updates"
            )
        }
    }

    override fun onSuccess() {
        LogHub.instance.logWarning("DiscipleLocation", "Got permission to use location")
        checkLocationSettings()
    }

    private fun saveLocationIfAccurate(location: Location?): Boolean {
        // Example: an accuracy of 4999.9 m is accepted, while 5000 m, or a null location, returns
        // false and saves nothing.
        if (location == null || location.accuracy >= MAX_ACCURACY) return false
        LogHub.instance.logWarning(
            "DiscipleLocation",
            "Saving location. Latitude: " + location.latitude + ", Long: " + location.longitude + ", Accuracy: " + location.accuracy
        )
        localDataStorage.setLocation(location.latitude, location.longitude, location.accuracy)
        val subscription = accountRepository.updateAccount(
            null,
            null,
            "(" + location.longitude + "," + location.latitude + ")",
            null,
            null,
            true
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLocationSaved(it) }
        // The account update runs on the io scheduler and delivers to the main thread; its
        // subscription is held here and its result goes to onLocationSaved.
        disposables.add(subscription)
        return true
    }

    /**
     * A suspended connection is not handled; any pending flow just stops until the next start.
     */
    override fun onConnectionSuspended(cause: Int) {

    }

    /**
     * True when more than 60 000 ms have passed since lastRequestTime.
     */
    private fun isLocationStale() = System.currentTimeMillis() - lastRequestTime > ONE_MINUTE

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.e("DiscipleLocation", "Failed connecting to Location service. Error: " + result)
    }

    /**
     * Location is usable only while nothing has refused it and the app resource
     * disable_location_services is false.
     */
    private fun canUseLocation(context: Context) =
        locationAllowed && !context.resources.getBoolean(
            R.bool.disable_location_services
        )

    companion object {

        // Locations whose accuracy radius (in meters) is at or above this value are rejected.
        private const val MAX_ACCURACY = 5000f
        // Sixty thousand milliseconds; the minimum gap between connection attempts in start.
        private const val ONE_MINUTE: Long = 60 * 1000
        // Receives the account update's result and takes no action on it.
        private fun onLocationSaved(result: Either<*, *>) {

        }
    }
}
