/*
 * WorkManager job that runs the injected ProductLoader on each execution and reports how it ended.
 */
package uk.co.valroro.feature.paywall.data.verify

import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import billing5.ProductLoader
import io.reactivex.Single

class VerifyPurchasesRxWorker(
    private val context: Context,
    workParams: WorkerParameters,
    private val restoreOwnedSubscriptions: ProductLoader,
) : RxWorker(context, workParams) {

    override fun createWork(): Single<Result> {
        // A normal completion becomes Result.success(); any error becomes Result.failure(), which
        // WorkManager does not retry.
        return restoreOwnedSubscriptions()
            .toSingleDefault(Result.success())
            .onErrorReturn { Result.failure() }
    }
}
