/*
 * Schedules a one-time background purchase-verification job through WorkManager under a single
 * unique name. Because of that name, a new request replaces any pending one, and cancel stops it.
 */
package billing4

import android.app.Application
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import billing.verify.Subscription
import java.util.concurrent.TimeUnit
import uk.co.valroro.feature.paywall.data.verify.VerifyPurchasesRxWorker

class PurchaseVerifier2(
  private val workManager: WorkManager
) : Subscription {

  /**
   * Builder factories, so each request starts from fresh builders.
   */
  private var constraintsFactory: () -> Constraints.Builder = { Constraints.Builder() }
  private var requestFactory: (Class<out ListenableWorker>) -> OneTimeWorkRequest.Builder =
    { worker -> OneTimeWorkRequest.Builder(worker) }

  constructor(context: Application)
    : this(WorkManager.getInstance(context))

  override fun request() {
    val constraints = constraintsFactory()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    // The job runs no sooner than one minute after it is enqueued, and only on a connected
    // network. Linear backoff spaces retries at 10 s, 20 s, 30 s and so on.
    val workRequest = requestFactory(VerifyPurchasesRxWorker::class.java)
        .setInitialDelay(1, TimeUnit.MINUTES)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
        .build()
    // REPLACE cancels a job that is still pending, so repeated calls restart the one-minute delay.
    workManager.enqueueUniqueWork("VERIFY_PURCHASES", ExistingWorkPolicy.REPLACE, workRequest)
  }

  override fun cancel() {
    workManager.cancelUniqueWork("VERIFY_PURCHASES")
  }

  companion object
}
