package app.events2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An [Observer] for [SingleUseEvent]s, simplifying the pattern of checking if the [SingleUseEvent] was already handled.
 *
 * * After the event is handled, the observer won't receive any notifications for that event.
 * */
fun <T> LiveData<SingleUseEvent<T>>.observeEvent(lifecycleOwner: LifecycleOwner, observer: (T) -> Unit) {
	// A null event or one already handled is skipped, so a re-subscribing observer never sees old
	// content again.
	observe(lifecycleOwner, Observer { c ->
		c?.getContentIfNotHandled()?.let(observer)
	})
}

/**
 * Helper for setting a new event on the main thread. (See [SingleUseEvent])
 */
fun <T> MutableLiveData<SingleUseEvent<T>>.setEvent(value: T) {
	this.value = SingleUseEvent(value)
}

/**
 * Helper for posting a new event from any thread. (See [SingleUseEvent])
 */
fun <T> MutableLiveData<SingleUseEvent<T>>.postEvent(value: T) {
	// A null value posts null instead of wrapping it in an event.
	postValue(value?.let { SingleUseEvent(it) })
}
