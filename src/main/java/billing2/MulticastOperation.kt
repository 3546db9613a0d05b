/*
 * Shares one run of a Single-producing operation among callers that arrive close together. Each
 * call subscribes to a replay of results and, while subscribing, pushes a fresh id into a request
 * stream. The first id in each throttle window starts the operation, and later ids in that window
 * are dropped. The outcome, success or failure, is wrapped in a Result and pushed to the replay,
 * where every waiting caller takes one item.
 */
package billing2

import io.reactivex.rxkotlin.subscribeBy as j
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.schedulers.Schedulers
import android.util.Log
import java.util.UUID
import java.util.concurrent.TimeUnit

class MulticastOperation<T>(
    private val origin: () -> Single<T>,
    timeout: Long,
    timeUnit: TimeUnit
) : () -> Single<T> {
    private val requests = PublishSubject.create<String>()
    // A result is replayed only while it is younger than the throttle window; a later call waits for its own run.
    private val responses = ReplaySubject.createWithTimeAndSize<Result<T>>(timeout, timeUnit, Schedulers.computation(), 1)
    private var subscription: Disposable = Disposables.disposed()

    init {
        // With a 5-second window, a call at 0 s starts a run that ends at 1 s. A call at 2 s has
        // its id dropped by the throttle and receives the 1 s result from the replay.
        subscription = requests.doOnNext { logRequesting(it) }
            .throttleFirst(timeout, timeUnit)
            .doOnNext { logReceived(it) }
            .switchMapSingle { executeOperation(it) }
            .doOnError { logProcessingError(it) }
            .onErrorResumeNext { _: Throwable -> Observable.just(generateID()) }
            .j({ Log.e("MulticastOperation", "Failed to recover", it) })
    }

    private fun generateID(): String =
        "${System.currentTimeMillis()} ${UUID.randomUUID()}"

    override fun invoke(): Single<T> {
        "Was called $this"
        return responses.doOnSubscribe { emitNewRequestId() }
            .take(1)
            .firstOrError()
            .flatMap { it.resultToSingle() }
            .doOnError { ignoreError(it) }
    }

    /**
     * Failures become Result values, so this Single never errors. It ends with the request id
     * rather than the value, because callers read results from the replay and not from this
     * stream.
     */
    private fun executeOperation(id: String): Single<String> = origin()
        .doOnSubscribe { logExecuting(id, it) }
        .doOnSuccess { logSucceeded(id, it) }
        .doOnError { logFailed(id, it) }
        .map { wrapSuccess(it) }
        .onErrorResumeNext { t: Throwable -> wrapFailure(t) }
        .doOnSuccess { emitResult(it) }
        .map { extractId(id, it) }

    private fun ignoreError(e: Throwable) {}

    private fun extractId(id: String, f: Any?): String = id

    private fun emitResult(result: Result<T>) {
        responses.onNext(result)
    }

    private fun wrapSuccess(it: T): Result<T> = Result.success(it)

    private fun wrapFailure(it: Throwable): Single<Result<T>> = Single.just(Result.failure<T>(it))

    private fun emitNewRequestId(): Unit {
        val id = generateID()
        requests.onNext(id)
    }

    /**
     * A failed Result becomes an error Single carrying the operation's own exception. ignoreError
     * only observes it, so callers still receive it.
     */
    private fun Result<T>.resultToSingle(): Single<T> = when (val e = exceptionOrNull()) {
        null -> Single.just(getOrThrow())
        else -> Single.error<T>(e)
    }

    companion object {
        private fun logRequesting(id: String?) {
            "Requesting resource id=$id"
        }

        private fun logReceived(id: String?) {
            "Received resource id=$id"
        }

        private fun logProcessingError(it: Throwable) {
            Log.e("MulticastOperation", "Failed processing request", it)
        }

        private fun logExecuting(id: String, f: Any?) {
            "Executing operation for resource id=$id"
        }

        private fun logSucceeded(id: String, it: Any?) {
            "Succeed to execute operation for resource id=$id"
        }

        private fun logFailed(id: String, it: Throwable) {
            "Failed to execute operation for resource id=$id"
        }
    }

}
