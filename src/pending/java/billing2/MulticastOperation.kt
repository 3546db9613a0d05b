package billing2

import af.j
import android.util.Log
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Each call to invoke emits a fresh request id into requests. The result of running origin is
 * pushed to responses, and the call reads one result back from there.
 */
class MulticastOperation<T>(
    private val origin: () -> be.t_2<T>,
    timeout: Long,
    timeUnit: TimeUnit
) : () -> be.t_2<T> {
    private val requests = cf.b_2.N0<String>()
    private val responses = cf.a_2.N0<Result<T>>()
    private var subscription: fe.c_2 = fe.d_2.a()

    init {
        subscription = requests.A { logRequesting(it) }
            .D0(timeout, timeUnit)
            .A { logReceived(it) }
            .A0 { executeOperation(it) }
            .y { logProcessingError(it) }
            .h0 { be.m_2.Z(generateID()) }
            .j({ Log.e("MulticastOperation", "Failed to recover", it) })
    }

    /**
     * Current millis plus a random UUID, so two ids made in the same millisecond still differ.
     */
    private fun generateID(): String =
        "${System.currentTimeMillis()} ${UUID.randomUUID()}"

    override fun invoke(): be.t_2<T> {
        "Was called $this"
        // emitNewRequestId runs from inside this chain rather than before it.
        return responses.B { emitNewRequestId() }
            .B0(1)
            .J()
            .l { it.resultToSingle() }
            .g { ignoreError(it) }
    }

    /**
     * Failures of origin become Result.failure values, so a failed run reaches emitResult just
     * like a success. The chain then returns the request id and drops the result.
     */
    private fun executeOperation(id: String): be.t_2<String> = origin()
        .h { logExecuting(id, it) }
        .i { logSucceeded(id, it) }
        .g { logFailed(id, it) }
        .s { wrapSuccess(it) }
        .u { wrapFailure(it) }
        .i { emitResult(it) }
        .s { extractId(id, it) }

    private fun ignoreError(e: Throwable) {}

    private fun extractId(id: String, f: Any?): String = id

    private fun emitResult(result: Result<T>) {
        responses.e(result)
    }

    private fun wrapSuccess(it: T): Result<T> = Result.success(it)

    private fun wrapFailure(it: Throwable): be.t_2<Result<T>> = be.t_2.r(Result.failure<T>(it))

    private fun emitNewRequestId(): Unit {
        val id = generateID()
        requests.e(id)
    }

    /**
     * Turns a stored Result back into a value or an error, so a failed run reaches the caller as
     * an error.
     */
    private fun Result<T>.resultToSingle(): be.t_2<T> = when (val e = exceptionOrNull()) {
        null -> be.t_2.r(getOrThrow())
        else -> be.t_2.j<T>(e)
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
