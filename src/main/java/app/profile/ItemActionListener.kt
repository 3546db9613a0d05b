/*
 * Custom field item callbacks; onItemAction also passes a value, and onItemSelected does not.
 */
package app.profile

interface ItemActionListener {
    fun onItemAction(model: CustomFieldsViewModel, customId: String, value: String)
    fun onItemSelected(model: CustomFieldsViewModel, customId: String)
}
