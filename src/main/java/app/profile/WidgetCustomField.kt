/*
 * Display record for one custom field, built by CustomFieldsViewModel, drawn by AccountHeaderView.
 */
package app.profile

data class WidgetCustomField(
        val value: String,
        val name: String,
        val public: Boolean,
        val iconUrl: String?,
        val prettyString: String?,
        val isUrl: Boolean,
        val isSearchable: Boolean
)
