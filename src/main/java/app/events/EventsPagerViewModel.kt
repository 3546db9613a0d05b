/*
 * Holds the state of the events list screen. Repository results are written into a PageListStore,
 * whose state subject is observed once from init and reposted to the events LiveData. Refresh,
 * single-event load and RSVP update each observe on the io scheduler, which is why every LiveData
 * write uses postValue. Any failure posts true to error. Loaded and updated events are wrapped in
 * SingleUseEvent for one-shot handling. Every subscription goes into one CompositeDisposable,
 * which onCleared clears.
 */
package app.events

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.addTo as a
import io.reactivex.rxkotlin.subscribeBy as g
import io.reactivex.rxkotlin.subscribeBy as j
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import events.Event
import events.EventListItem
import events.RsvpState
import app.events2.SingleUseEvent
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import app.event.mapping.EventRepository

class EventsPagerViewModel(
    private val eventsRepository: EventRepository) : ViewModel() {

    companion object {
        private const val TAG = "EventsPagerActivityVM"
    }

    val events = MutableLiveData<ListState<EventListItem>>()
    val loadedEvent = MutableLiveData<SingleUseEvent<Event>>()
    val error = MutableLiveData<Boolean>()
    val updatedEvent = MutableLiveData<SingleUseEvent<Event>>()

    private val disposables = CompositeDisposable()

    private val listManager: EndlessManager<EventListItem> = PageListStore()

    init {
        // Seeds an empty Ready state, so observers have a value before the first refresh
        // completes.
        events.value = ListState.Ready(emptyList())
        // Subscribes to the store exactly once here; observeEvents is public, and calling it again
        // would add a second subscription posting the same states.
        observeEvents()
    }

    fun refresh2() {
        val disposable = eventsRepository.getEvents()
            .observeOn(Schedulers.io())
            .g(
                { error ->
                    Log.e(TAG, "refresh()", error)
                    this.error.postValue(true)
                },
                listManager::setItems
            )
        disposable.a(disposables)
    }

    fun loadEvent(eventId: String) {
        val disposable = eventsRepository.getEvent(eventId)
            .observeOn(Schedulers.io())
            .g(
                { error ->
                    Log.e(TAG, "loadEvent($eventId)", error)
                    this.error.postValue(true)
                },
                { event ->
                    loadedEvent.postValue(SingleUseEvent(event))
                }
            )
        disposable.a(disposables)
    }

    fun observeEvents() {
        val disposable = listManager.stateSubject()
            .j(
                onError = { error ->
                    Log.e(TAG, "error of observing list manager", error)
                    this.error.postValue(true)
                },
                onNext = { events.postValue(it) }
            )
        disposable.a(disposables)
    }

    fun updateRsvp(queryEvent: Event, rsvp: RsvpState) {
        val disposable = this.eventsRepository.sendRsvp(queryEvent.id, rsvp)
            .observeOn(Schedulers.io())
            .map { event ->
                // Swap the updated event into the list held by the list manager
                val mappedList = listManager.stateSubject().value?.items?.map {
                    // Only items whose id matches the returned event are replaced. For example,
                    // items A, B and C with an update to B become A, EventEntry(B'), C.
                    when {
                        it.id == event.id -> EventListItem.EventEntry(event)
                        else -> it
                    }
                } ?: emptyList()
                // Runs inside map, so the store is updated before updatedEvent is posted.
                listManager.setItems(mappedList)

                event
            }.g(
                { error ->
                    Log.e(TAG, "onUpdateEventRsvp(${queryEvent.id}, ${rsvp})", error)
                    this.error.postValue(true)
                },
                { updatedEvent.postValue(SingleUseEvent(it)) }
            )
        disposable.a(disposables)
    }

    fun showError() {
        error.postValue(true)
    }

    override fun onCleared() {
        // Disposes the store observation as well as any request still in flight.
        disposables.clear()
    }

    fun findEvent(eventId: String): EventListItem? {
        // Reads the last value already delivered to events; because writes use postValue, a state
        // posted just before may not be visible yet.
        return this.events.value?.items?.find { it.id == eventId }
    }
}
