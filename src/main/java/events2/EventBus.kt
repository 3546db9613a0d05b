/*
 * Process-wide event bus: post pushes any object into one PublishSubject, and eventsOfType filters
 * that stream by class, subclasses included; subscribers see only events posted after they
 * subscribe.
 */
package events2

import io.reactivex.Observable as m_2
import io.reactivex.subjects.PublishSubject as b_2

object EventBus {
    private val publisher = b_2.create<Any>()

    fun <T> eventsOfType(eventType: Class<T>): m_2<T> {
        return publisher.ofType(eventType)
    }

    fun post(event: Any) {
        publisher.onNext(event)
    }
}
