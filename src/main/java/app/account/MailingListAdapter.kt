/*
 * Shows one checkbox row per MailingItem and records the user's choices directly on those item
 * objects. Checking a box sets that item's optOut, and getOptedOutIds later scans the same list to
 * collect the ids of opted-out items. setMailingItems replaces the list and redraws every row, so
 * the edits land on the objects the caller passed in. Checkbox tint and text colour are read from
 * the custom theme on each bind.
 */
package app.account

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R.id as ViewIds
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.replaceAlpha
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem
import uk.co.valroro.odins.R
import app.views.applyTextColor

class MailingListAdapter : RecyclerView.Adapter<MailingListAdapter.ViewHolder>() {

    /**
     * Starts empty, so the item count is zero until setMailingItems is called.
     */
    private var mailingItems: List<MailingItem> = emptyList()

    fun getOptedOutIds(): ArrayList<String> {
        val returnList =
            ArrayList<String>()
        for (item in mailingItems) {
            // Comparing with true treats a null optOut as not opted out; the same check is used
            // when binding.
            if (item.optOut == true) {
                returnList.add(item.id.toString())
            }
        }
        return returnList
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The listener is cleared first because a recycled row still holds the listener from its
        // previous position. Without this, setting isChecked below would write the new value into
        // that other item.
        viewHolder.itemView.findViewById<CheckBox>(ViewIds.element)?.setOnCheckedChangeListener(null)
        viewHolder.itemView.findViewById<CheckBox>(ViewIds.element)?.isChecked =
            mailingItems[position].optOut == true

        viewHolder.itemView
            .findViewById<CheckBox>(ViewIds.element)?.text =
            mailingItems[position].name

        viewHolder.setOptOut(mailingItems[position].optOut == true)

        // The lambda captures position as it is at bind time, so a toggle updates the item this
        // row was bound to.
        viewHolder.itemView
            .findViewById<CheckBox>(ViewIds.element)?.setOnCheckedChangeListener { _, isOptOut ->
                mailingItems[position].optOut = isOptOut
            }

        // The minus sign negates the state, so the first entry matches unchecked boxes.
        // ColorStateList picks the first entry that matches: post_detail after replaceAlpha(0.2f)
        // when unchecked, post_tint when checked.
        val colorStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            viewHolder.itemView.context.getCustomThemeFromContext()
                .getColor("post_detail")
                .replaceAlpha(0.2f),
            viewHolder.itemView.context.getCustomThemeFromContext()
                .getColor("post_tint")
        )

        viewHolder.itemView
            .findViewById<CheckBox>(ViewIds.element).buttonTintList = ColorStateList(
            colorStates,
            colors
        )

        viewHolder.itemView
            .findViewById<CheckBox>(ViewIds.element).applyTextColor(
            viewHolder.itemView.context.getCustomThemeFromContext().getColor(
                "post_text"
            )
        )
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.mailing_list_element, viewGroup, false)
        return ViewHolder (
            view
        )
    }

    override fun getItemCount() = mailingItems.size

    @SuppressLint("NotifyDataSetChanged")
    fun setMailingItems(itemList: List<MailingItem>) {
        this.mailingItems = itemList
        // Every row is rebound, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Any position past the end, including every position when the list is empty, yields 0
        // instead of throwing.
        return if (mailingItems.isNotEmpty() && mailingItems.size > position) {
            mailingItems[position].id.toLong()
        } else 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var optOut: Boolean = false

        fun setOptOut(optOut: Boolean) {
            this.optOut = optOut
        }
    }
}
