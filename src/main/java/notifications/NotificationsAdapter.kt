/*
 * Adapter for the notification list that builds a NotificationViewHolder for each item and a
 * NotificationPromptViewHolder for each header, passing each its matching callbacks. The prompt is
 * shown or hidden by swapping the header layouts and resubmitting the current list state.
 */
package notifications

import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity
import uk.co.valroro.odins.R

class NotificationsAdapter(
    private val onClick: (NotificationActivity, Int) -> Unit,
    private val notNowClicked: () -> Unit,
    private val openSettingsClicked: () -> Unit
) : EndlessListAdapter(listItemLayout = R.layout.item_notification_activity) {

    fun showWithoutPrompt() {
        headerLayouts.clear()
        submitList(listState)
    }

    fun showWithPrompt() {
        // Clearing first keeps the prompt layout from being added twice when showWithPrompt is
        // called repeatedly.
        headerLayouts.clear()
        headerLayouts.add(R.layout.header_nc_prompt)
        submitList(listState)
    }

    fun setPromptVisible(visible: Boolean) {
        if (visible)
            showWithPrompt()
        else
            showWithoutPrompt()
    }

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 =
        NotificationViewHolder(view, onClick)
    /**
     * Every header view type gets the prompt holder, whatever viewType is.
     */
    override fun createHeaderViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 =
        NotificationPromptViewHolder(view, notNowClicked, openSettingsClicked)
}
