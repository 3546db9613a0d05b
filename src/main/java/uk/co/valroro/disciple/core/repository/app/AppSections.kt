/*
 * Supplies navigation sections from the latest configuration snapshot, read again on every call.
 */
package uk.co.valroro.disciple.core.repository.app

import config.ConfigurationRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto

class AppSections( val configurationService: ConfigurationRepository) {

    /**
     * Builds a new list of only the well-formed navigation items on each read; the list is empty
     * when there is no snapshot or no navigation.
     */
    val wellFormedSections: List<SectionDto>
        get() = configurationService.latestConfiguration.value
                ?.navigation?.filterTo(ArrayList()) { it.isWellFormed() } ?: emptyList()

    /**
     * Null when no snapshot exists or it defines no home item.
     */
    fun home(): SectionDto? {
        val config = configurationService.latestConfiguration.value
        return config?.homeNavigationItem
    }
}
