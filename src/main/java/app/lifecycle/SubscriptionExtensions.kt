/*
 * Subscribes Rx subjects into the owner's disposable for a scope. Values are delivered on the
 * Android main thread, and each error goes to the MessagePoster, which also ends that
 * subscription. Disposing the scope cancels these subscriptions. The LiveData helpers instead
 * observe with the owner's lifecycleOwner.
 */
package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.messages.MessagePoster
import io.reactivex.subjects.Subject as d_2
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction

fun <T: Any> ScopedDisposables.subscribeWithTimeout(
    scope: LifecycleScope, subject: d_2<T>, call: KFunction<Unit>, time: Long, messagePipe: MessagePoster) {
    // The timeout covers the first item and each gap after it, so a silence longer than time
    // milliseconds ends the stream with a timeout error posted to messagePipe.
    disposableFor(scope).add(subject.timeout(time, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ response -> (call as (T) -> Unit)(response) }, { error -> messagePipe.postException(error) })
    )
}


fun <T> ScopedDisposables.subscribeToSubject(
    scope: LifecycleScope, subject: d_2<T>, call: (T) -> Unit, messagePipe: MessagePoster) {
    disposableFor(scope).add(subject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ value -> call(value)
            },
                    { error -> messagePipe.postException(error) }))
}

fun <T> ScopedDisposables.subscribeKFunction(
        scope: LifecycleScope, subject: d_2<T>, call: KFunction<Unit>, messagePipe: MessagePoster) {
    disposableFor(scope).add(subject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ value -> (call as (T) -> Unit)(value)
            },
                    { error -> messagePipe.postException(error) }))
}

/**
 * The same subscriptions in the static form some callers use, with the owner first.
 */
@JvmName("subscribeToSubjectOf")
fun <T> subscribeToSubject(owner: ScopedDisposables, key: LifecycleScope, subject: d_2<T>, onNext: (T) -> Unit, errorHandler: MessagePoster) =
        owner.subscribeToSubject(key, subject, onNext, errorHandler)

@JvmName("subscribeKFunctionOf")
fun <T> subscribeKFunction(owner: ScopedDisposables, scope: LifecycleScope, subject: d_2<T>, call: KFunction<Unit>, messagePipe: MessagePoster) =
        owner.subscribeKFunction(scope, subject, call, messagePipe)

/**
 * A null change is replaced by the default b, so call always gets a Boolean.
 */
fun booleanObserver(call: (Boolean) -> Unit, b: Boolean) = Observer<Boolean> { changed -> call(changed ?: b) }

/**
 * Null values are dropped without calling call.
 */
fun <T> nonNullObserver(call: (T) -> Unit) = Observer<T> { changed -> if (changed != null) call(changed)
}

fun <T: Any> ScopedDisposables.observeLiveData(field: LiveData<T>, observer: Observer<T>) =
        field.observe(this.lifecycleOwner, observer)
