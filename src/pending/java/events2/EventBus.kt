package events2

import be.m_2
import cf.b_2

/**
 * Process-wide publisher; subscribers filter by class, so subtypes also match.
 */
object EventBus {
    private val publisher = b_2.N0<Any>()

    fun <T> eventsOfType(eventType: Class<T>): m_2<T> {
        return publisher.g0(eventType)
    }

    fun post(event: Any) {
        publisher.e(event)
    }
}
