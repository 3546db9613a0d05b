/*
 * A callable type whose invoke returns an RxJava Completable.
 */
package billing5

import io.reactivex.Completable as b_2

interface ProductLoader {
	operator fun invoke(): b_2
}
