package app.loading

import model.Identifiable

/**
 * The loading row shown at the end of a feed while its next page loads.
 */
class LoadingWidgetViewModel(override val id: String = "WALL_LOADING") : Identifiable
