/*
 * Turns custom user fields and their stored values into display items for the header, publishes
 * them through items, and forwards row clicks to an ItemActionListener. buildFieldItems pairs each
 * field with its value by field id, picks a social icon URL by the value's url type and emits a
 * freshly built list that replaces the previous one.
 */
package app.profile

import androidx.lifecycle.MutableLiveData
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto

class CustomFieldsViewModel(val controller: ItemActionListener, val customId: String = CustomFieldsViewModel.CUSTOM_USER_FIELDS_WIDGET) : Identifiable {


    companion object {
        const val CUSTOM_USER_FIELDS_WIDGET = "CUSTOM_USER_FIELDS_WIDGET";
    }

    override val id: String get() {
        return customId;
    }

    val items = MutableLiveData<ArrayList<WidgetCustomField>>();

    fun buildFieldItems(fields: ArrayList<CustomUserField>, values: ArrayList<CustomValue>, socialMediaData: UrlIconsDto?) {
        val fieldsArray = fields;
        // If two values share a fieldId, toMap keeps the last one.
        val valuesMap = values.map { it.fieldId to it }.toMap();
        // Output order follows fields; values with no matching field are dropped.
        val fieldToValuePair = fieldsArray.map { it to valuesMap[it.id] };
        val nestedItems = ArrayList<WidgetCustomField>();
        fieldToValuePair.forEach {
            val item = it;
            val field: CustomUserField = item.first;
            // Fields without a value are skipped
            val value: CustomValue = item.second ?: return@forEach;

            // A null socialMediaData or an unlisted type yields no icon, so the header draws the
            // field as a text row.
            val iconUrl: String? = when(value.urlType) {
                UrlType.FACEBOOK -> socialMediaData?.facebook?.second
                UrlType.INSTAGRAM -> socialMediaData?.instagram?.second
                UrlType.LINKEDIN -> socialMediaData?.linkedin?.second
                UrlType.SOUNDCLOUD -> socialMediaData?.soundcloud?.second
                UrlType.REDDIT -> socialMediaData?.reddit?.second
                UrlType.SPOTIFY -> socialMediaData?.spotify?.second
                UrlType.TWITTER -> socialMediaData?.twitter?.second
                else -> null
            }

            val customWidget = WidgetCustomField(
                    value.value, field.shortTitle ?: field.title, field.isPublic, iconUrl, value.formatValue(field.valueType), field.valueType == ValueType.URL, field.searchable);
            nestedItems.add(customWidget);
        }
        // LiveData.setValue must be called on the main thread.
        items.value = nestedItems;
    }

    fun submitField(name: String, value: String) {
        controller.onItemAction(this, name, value)
    }

    fun onLinkClick(value: String) {
        controller.onItemSelected(this, value);
    }
}
