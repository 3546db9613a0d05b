package activities

import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.disciple.core.service.activities.dto.ActivitiesResponseDto
import uk.co.valroro.disciple.core.service.activities.dto.ActivityDto

/**
 * Converts activity DTOs into NotificationActivity models with no filtering, so output order and
 * size match the input.
 */
public object ActivityMapper {
    public fun mapActivities(dto: ActivitiesResponseDto): List<NotificationActivity> {
        return dto.getActivities().map { this.mapActivity(dto = it) }
    }

    public fun mapActivity(dto: ActivityDto): NotificationActivity {
        return NotificationActivity(id = dto.getId(), seen = dto.getSeen(), text =
        dto.getText(), happenedAt = dto.getHappenedAt(), action = dto.getAction(),
                actionV2 = dto.getActionV2(), imageUrl = dto.getImageUrl() ?: "", actorId =
        dto.getUserId())
    }
}
