/*
 * Converts activity DTOs from the service layer into NotificationActivity models, one per DTO in
 * the same order; mapActivities hands each element to mapActivity.
 */
package activities

import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivityDto

public object ActivityMapper {
    public fun mapActivities(dto: ActivitiesResponseDto): List<NotificationActivity> {
        return dto.activities.map { this.mapActivity(dto = it) }
    }

    public fun mapActivity(dto: ActivityDto): NotificationActivity {
        // Fields are copied unchanged except imageUrl, where a null becomes an empty string.
        return NotificationActivity(id = dto.id, seen = dto.seen, text =
        dto.text, happenedAt = dto.happenedAt, action = dto.action,
                actionV2 = dto.actionV2, imageUrl = dto.imageUrl ?: "", userId =
        dto.userId)
    }
}
