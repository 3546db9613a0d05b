/*
 * Describes one action button on an Event: a title, a url, a secret flag and the subscription
 * plans it lists. Instances compare by value over all five fields.
 */
package events

import model.Identifiable
import billing5.SubscriptionPlan

class EventButton(override val id: String,
                  val title: String,
                  val url: String,
                  val secret: Boolean,
                  val requiredPlans: List<SubscriptionPlan>) : Identifiable {

    /**
     * True when at least one plan is listed. An empty list means no plan is needed.
     */
    fun hasRequiredPlans(): Boolean {
        return !requiredPlans.isEmpty()
    }

    override fun toString(): String {
        return "EventButton(id=$id, title=$title, url=$url, secret=$secret, requiredPlans=$requiredPlans)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventButton) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (secret != other.secret) return false
        if (requiredPlans != other.requiredPlans) return false

        return true
    }

    /**
     * Uses the same five fields as equals, with secret adding 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (if (secret) 1 else 0)
        result = 31 * result + requiredPlans.hashCode()
        return result
    }
}
