/*
 * Turns an incoming push message's extras into deep-link arguments and either hands them to an
 * attached view or posts a system notification that reopens the app. onReceive runs the base
 * receiver first, logs the extras, then stops on null or empty input. bundleToArguments builds the
 * arguments and handleDeepLink chooses the route. postNotification packs the serialized arguments
 * into a launch intent wrapped in a PendingIntent, and the companion keys name that extra and the
 * notification channel.
 */
package uk.co.valroro.gcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.JsonObject

import javax.inject.Inject

import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.odins.R

import app.logging2.LogHub

import app.gcm.BaseGcmReceiver

class GcmReceiverNew : BaseGcmReceiver() {
    /**
     * Injected, so it must be set before onReceive runs; it decides whether a view is there to
     * take the message.
     */
    @Inject lateinit var pnManager: DeepLinkExecutor

    fun handleDeepLink(arguments: DeepLinkArguments, context: Context) {
        // An attached view gets the arguments even when the message is empty; only the
        // notification path needs non-empty text.
        if (pnManager.isViewAttached()) pnManager.sendGcmToView(arguments)
        else if (!arguments.message.isNullOrEmpty()) {
            postNotification(context, arguments)
        }
    }

    fun bundleToArguments(bundle: Bundle): DeepLinkArguments {
        val jsonObject = JsonObject()
        // Only whitelisted keys present in the bundle are copied, as string properties. A
        // non-string value reads as null and is stored by Gson as JsonNull. A key listed in both
        // sets is written again by the second pass with the same value.
        DeepLinkArguments.JSON_ROOT_KEYS.forEach { key -> if (bundle.containsKey(key)) jsonObject.addProperty(key, bundle.getString(key)) }
        DeepLinkArguments.MSG_KEYS.forEach { msgKey -> if (bundle.containsKey(msgKey)) jsonObject.addProperty(msgKey, bundle.getString(msgKey)) }
        return DeepLinkArguments.create(jsonObject)
    }

    fun postNotification(context: Context, arguments: DeepLinkArguments?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, StartupActivity.EntryPoint::class.java)

        arguments?.let {
            intent.putExtra("PN", Gson().toJson(it.root))
            intent.putExtra("APPWASDEAD", DiscipleApplication.wasAppDead())
            intent.putExtra(EXTRA_REDUCED_API, it.reducedApi)
        }

        // Millis modulo Integer.MAX_VALUE always fits a non-negative Int, e.g. 2,147,483,650 gives
        // 3; the result serves as notification ID, request code and action.
        val notifyID = (System.currentTimeMillis() % Integer.MAX_VALUE).toInt()
        // With the request code, a distinct action keeps this intent from matching an earlier one,
        // so FLAG_CANCEL_CURRENT leaves the PendingIntents of older notifications intact.
        intent.action = notifyID.toString()
        val pendingIntent = PendingIntent.getActivity(context, notifyID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every post; creating a channel again with the same ID does not add a second
            // one.
            notificationManager.createNotificationChannel(
                    NotificationChannel(NOTIFICATION_CHANNEL_02_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH))
        }
        // Lights blink 1000 ms on and 1000 ms off. The vibrate pattern waits 200 ms, then
        // alternates 200 ms on and off. With null arguments the content text and big text are
        // null.
        notificationManager.notify(notifyID, NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_02_ID)
                .setSmallIcon(R.drawable.ref_push_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))
                .setContentTitle(context.getString(R.string.artist_name))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(Color.rgb(255, 255, 255), 1000, 1000)
                .setVibrate(longArrayOf(200, 200, 200, 200))
                .setStyle(NotificationCompat.BigTextStyle().bigText(arguments?.message))
                .setContentText(arguments?.message)
                .setContentIntent(pendingIntent).build())
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        LogHub.debug("PN", intent?.describeExtras())

        if (context == null || intent == null) return
        // Null or empty extras end here without a deep link or notification.
        intent.extras?.takeIf { !it.isEmpty }?.let { bundleToArguments(it) }?.let { handleDeepLink(it, context) }
    }

    fun Intent.describeExtras(): String = extras?.let { "${it.size()} $it" } ?: "extras==null"

    companion object {
        @JvmField val EXTRA_REDUCED_API = "reduced_api_requests_until"
        @JvmField val NOTIFICATION_CHANNEL_02_ID = "channel-02"
    }
}
