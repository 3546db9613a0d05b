/*
 * Multicasts events through a serialized PublishSubject, so post may be called from any thread;
 * subscribers get only events posted after they subscribe.
 */
package events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's bus for comment, post, profile and membership changes: repositories post a
 * CommentEvent, and screens that show the same data listen through events().
 */
class EventBus {
    private val subject = PublishSubject.create<CommentEvent>().toSerialized()

    fun post(event: CommentEvent) {
        subject.onNext(event)
    }

    fun events(): Observable<CommentEvent> = subject
}
