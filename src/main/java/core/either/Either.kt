/*
 * Defines a two-case result type whose covariant parameters, with Nothing on the unused side, let
 * a Left or Right fit any Either with a compatible other side. Callers branch through fold or the
 * isLeft and isRight checks.
 */
package core.either

/**
 * A result that holds either an error (Left) or a value (Right). Calls that can fail return an
 * Either instead of throwing, so a failure travels down a stream as an ordinary item.
 */
sealed class Either<out L, out R> {

    /**
     * Left's right side is Nothing, so Left(err) is assignable to an Either with any right type.
     */
    data class Left<out L>(val value: L) : Either<L, Nothing>()

    data class Right<out R>(val value: R) : Either<Nothing, R>()

    val isLeft: Boolean get() = this is Left<L>

    val isRight: Boolean get() = this is Right<R>

    /**
     * Runs ifLeft on the error or ifRight on the value and returns what it gives.
     */
    fun <T> fold(ifLeft: (L) -> T, ifRight: (R) -> T): T = when (this) {
        is Left -> ifLeft(value)
        is Right -> ifRight(value)
    }

    /**
     * Same as fold, under the parameter names its callers use.
     */
    fun <T> foldTo(left: (L) -> T, right: (R) -> T): T = fold(left, right)
}
