/*
 * Converts domain Badge values into BadgeData and publishes them through LiveData for the section
 * view. Taps on a badge are forwarded to the controller together with this view model.
 */
package app.profile

import androidx.lifecycle.MutableLiveData
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.Badge

class BadgesViewModel(
    private val controller: BadgeListener,
    private val identifier: String = "CUSTOM_USER_FIELDS_WIDGET"
) : Identifiable {
    val badgesLiveData = MutableLiveData<List<BadgeData>>()

    fun updateBadges(badges: List<Badge>) {
        // postValue can be called from any thread; if several lists are posted before delivery,
        // only the latest reaches observers.
        badgesLiveData.postValue(badges.map { badge ->
            BadgeData(
                name = badge.name.orEmpty(),
                iconUrl = badge.svgUrl,
                description = badge.description
            )
        })
    }

    override val id: String get() = identifier

    fun onBadgeClicked(badge: BadgeData) {
        controller.onBadgeClicked(this, badge)
    }
}
