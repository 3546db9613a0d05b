/*
 * Supplies the combinators around Either: extraction to a nullable, wrapping of plain values and
 * throwables, right-biased mapping and chaining, suspend variants, and a coroutine wrapper that
 * turns a thrown error into a BasicError Left. Several functions are aliases of others under
 * different names.
 */
package core.either

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * A Right holding null and a Left both give null here, so the result cannot tell them apart.
 */
fun <L, R> Either<L, R>.rightOrNull(): R? = fold({ null }, { it })

fun <L, R> Either<L, R>.leftOrNull(): L? = fold({ it }, { null })

fun <L> L.toLeft(): Either<L, Nothing> = Either.Left(this)

fun <R> R.toRight(): Either<Nothing, R> = Either.Right(this)

/**
 * A throwable becomes a Left holding the BasicError built from it.
 */
fun Throwable.toLeft(): Either<BasicError, Nothing> = Either.Left(toBasicError())

fun Throwable.toBasicError(): BasicError = BasicError(this)

fun Throwable.asBasicError(): BasicError = toBasicError()

fun <R> Throwable.toEitherBasicError(): Either<BasicError, R> = toLeft()

/**
 * A Left passes through untouched; only a Right value goes through fn.
 */
infix fun <L, R, T> Either<L, R>.map(fn: (R) -> T): Either<L, T> = fold({ Either.Left(it) }, { Either.Right(fn(it)) })

fun <L, R, T> Either<L, R>.mapRight(fn: (R) -> T): Either<L, T> = map(fn)

/**
 * Stops at the first Left: fn runs only on a Right and its own Either is returned as is, e.g.
 * Right(2) with a function giving Left(e) ends as Left(e).
 */
fun <L, R, T> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> = fold({ Either.Left(it) }, fn)

suspend fun <L, R, T> Either<L, R>.flatMapSuspend(fn: suspend (R) -> Either<L, T>): Either<L, T> = when (this) {
    is Either.Left -> this
    is Either.Right -> fn(value)
}

suspend fun <L, R, T> Either<L, R>.foldSuspend(leftTransformOp: suspend (L) -> T, rightTransformOp: suspend (R) -> T): T = when (this) {
    is Either.Left -> leftTransformOp(value)
    is Either.Right -> rightTransformOp(value)
}

/**
 * Gives the Right value, or throws the Left's exception (or one carrying its message).
 */
fun <R> Either<BasicError, R>.getOrThrow(): R = fold({ throw it.exception ?: IllegalStateException(it.errorMessage) }, { it })

fun <R> Either<BasicError, R>.unwrapOrThrow(): R = getOrThrow()

/**
 * Runs call on dispatcher; a thrown error comes back as a Left instead of being rethrown.
 */
suspend fun <T> safeApiCall(dispatcher: CoroutineDispatcher, call: suspend () -> T): Either<BasicError, T> =
    withContext(dispatcher) {
        try {
            Either.Right(call())
        } catch (throwable: Throwable) {
            // Catching Throwable also catches a coroutine's CancellationException, so a cancelled
            // call comes back as a Left as well.
            throwable.toLeft()
        }
    }
