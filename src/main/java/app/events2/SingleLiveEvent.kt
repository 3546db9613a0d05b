/*
 * Every setValue raises a shared pending flag, and each wrapped observer delivers only after
 * lowering it, so an observer that resubscribes, which LiveData hands the stored value, finds the
 * flag already down.
 */
package app.events2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [MutableLiveData] that hands each new value to its observers once: an observer that subscribes
 * later, for example after a configuration change, does not receive the last value again.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Posts a value from any thread.
     */
    fun post(value: T) {
        // postValue hands the value to the main thread, where it goes through setValue and raises
        // the flag.
        postValue(value)
    }
}
