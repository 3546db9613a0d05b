package session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.events2.SingleUseEvent
import app.events2.postEvent

class SessionEvents {

    /**
     * Every SessionEvents instance observes the same shared LiveData, so an event emitted from one
     * reaches observers of all.
     */
    private val _events: MutableLiveData<SingleUseEvent<AuthEvent>> = sharedEvents

    val events: LiveData<SingleUseEvent<AuthEvent>>
        get() = _events

    fun emitUnauthenticated() {
        "Issued unauthenticated() event for $sharedEvents"
        // Wrapped as a single-use event so it is handled once even when several observers see it;
        // posted, as the auth interceptor emits it from a network thread.
        sharedEvents.postEvent(AuthEvent.Unauthenticated)
    }

    sealed class AuthEvent {
        object Unauthenticated : AuthEvent()
    }

    companion object {
        // Single instance shared by all SessionEvents to hold login events
        private val sharedEvents = MutableLiveData<SingleUseEvent<AuthEvent>>()
    }
}
