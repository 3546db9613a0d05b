package app.result

import core.either.Either
import core.either.toLeft
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Wraps each value of a service call in a Right and turns a failure into a Left, so the stream
 * reports errors as values and completes normally.
 */
fun <T> Observable<T>.toEither(): Observable<Either<BasicError, T>> =
    map<Either<BasicError, T>> { Either.Right(it) }
        .onErrorReturn { it.toLeft() }
