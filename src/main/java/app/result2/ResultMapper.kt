/*
 * Function type mapping a boolean to a DeleteResult emitted as an rx Single.
 */
package app.result2

import rx.Single

interface ResultMapper : (Boolean) -> Single<DeleteResult>
