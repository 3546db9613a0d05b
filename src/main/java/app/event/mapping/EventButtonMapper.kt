/*
 * Builds an EventButton from its DTO, substituting empty text and false for missing fields, and
 * asks the injected PaywallPlanMapper which plans unlock the button under the given paywall.
 */
package app.event.mapping

import billing2.PaywallPlanMapper
import billing5.Paywall
import events.EventButton
import uk.co.valroro.disciple.core.service.events.dto.EventButtonDto

class EventButtonMapper(val getRequiredSubscription: PaywallPlanMapper) {

    fun map(dto: EventButtonDto, paywall: Paywall): EventButton? {
        val id = dto.id?.toString()
        // A DTO without an id maps to null, so callers must filter nulls out.
        if (id == null) return null
        return EventButton(
            id = id,
            title = dto.title ?: "",
            url = dto.url ?: "",
            secret = dto.secret ?: false,
            requiredPlans = getRequiredSubscription.getAvailablePlans(paywall, dto)
        )
    }
}
