/*
 * Background worker that stores analytics events in SQLite and uploads them in batches.
 * onHandleWork either enqueues an event or deletes rows already marked as sent. Enqueuing writes
 * the event to the database and, if no batch is pending, starts a 15-second timer on the main
 * looper. When the timer fires, sendEventsInQueue builds a packet from all unsent rows and posts
 * it as JSON to the analytics URL. It marks those events sent when the status is below 400; on
 * failure they stay pending for the next batch.
 */
package uk.co.valroro.analytics

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import account.AccountRepository
import app.logging2.LogHub
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.jetbrains.anko.async
import uk.co.valroro.disciple.core.repository.app.AppRepository
import util.getVersionCode
import javax.inject.Inject

class AnalyticsService : Hilt_AnalyticsService() {

    @Inject
    lateinit var accountRepository: AccountRepository
    @Inject
    lateinit var appRepository: AppRepository
    private val dbHelper : AnalyticsDbHelper = AnalyticsDbHelper(this)

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Clears the flag before uploading, so an event that arrives during the upload schedules a
     * fresh batch.
     */
    private val task = Runnable {
        LogHub.instance.logWarning("AnalyticsService", "Executing Batch Upload")
        isBatchUploadScheduled = false
        sendEventsInQueue()
    }

    companion object {
        private const val BATCH_TIME_SECONDS = 15
        /**
         * Static, so the flag outlives one service instance. If the service is destroyed before
         * the task runs, onDestroy removes the callback and clears the flag, so the next event
         * schedules the batch again (the pending events stay in the database).
         */
        private var isBatchUploadScheduled: Boolean = false
    }

    private fun enqueue(event: AnalyticsEvent) {
        val row = dbHelper.addEvent(event)
        if(!isBatchUploadScheduled) {
            LogHub.instance.logWarning("AnalyticsService", "Scheduling new batch upload in ${BATCH_TIME_SECONDS} secs")
            // BATCH_TIME_SECONDS of 15 becomes 15000 ms. Later events in that window join the same
            // batch because the flag is already set.
            handler.postDelayed(task, BATCH_TIME_SECONDS.toLong() * 1000)
            isBatchUploadScheduled = true
        }
        LogHub.instance.logWarning("AnalyticsService", "AnalyticsService Enqueuing eventID: ${event.id}, row: $row")
    }

    override fun onHandleWork(intent: Intent) {
        when (intent.action) {
            "ACTION_EVENT" -> intent.getParcelableExtra<AnalyticsEvent>("ARG_EVENT")?.let { event -> enqueue(event) }
            "ACTION_CLEANUP" -> dbHelper.cleanSentEvents()
        }
    }

    private fun getEventsToSend() : AnalyticsPacket? {
        val appId = appRepository.applicationId() ?: ""
        val appVersion = getVersionCode(this).toString()
        val userId = accountRepository.getCurrentAccount()?.id ?: ""
        val platformName = "android"
        val platformVersion = Build.VERSION.RELEASE

        // Without an application id nothing is sent, and the rows stay unsent.
        if(appId.isEmpty()) {
            return null
        }

        return AnalyticsPacket(
            app_id = appId,
            app_version = appVersion,
            platform_name = platformName,
            user_id = userId,
            platform_version = platformVersion,
            events = dbHelper.getPendingEvents()
        )
    }

    /**
     * Blocks until the response arrives and returns only its status code.
     */
    private fun sendNetworkData(url: String, body: String): Int {
        LogHub.instance.logWarning("AnalyticsService", "AnalyticsService Sending data to server $body")
        val mediaType = "application/json".toMediaType()
        val requestBody = body.toRequestBody(mediaType)
        val request = Request.Builder().url(url)
            .post(requestBody)
            .build()
        val client = OkHttpClient()
        return client.newCall(request).execute().code
    }

    private fun sendEventsInQueue() {
        // The task runs on the main looper, so the database read and the blocking HTTP call are
        // moved off that thread.
        async {
            val url = appRepository.analyticsUrl()
            val events : AnalyticsPacket? = getEventsToSend()

            if(events?.events != null && events.events.isNotEmpty()){
                LogHub.instance.logWarning("AnalyticsService", "AnalyticsService Sending events[${events.events.size}]: ${events.events}")

                val response = sendNetworkData(url, Gson().toJson(events))

                // Status codes such as 200 or 302 count as success; a 4xx or 5xx leaves the events
                // pending. Only the events in this packet are flagged, by id.
                if(response < 400) {
                    dbHelper.markAllEventsAsSent(events.events)
                }
            }
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(task)
        isBatchUploadScheduled = false
        super.onDestroy()
    }
}
