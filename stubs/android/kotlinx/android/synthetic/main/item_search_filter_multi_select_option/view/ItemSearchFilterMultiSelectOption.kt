/*
 * Stand-in for the view property that the kotlinx.android.synthetic plugin generated from the
 * layout item_search_filter_multi_select_option: it looks its view up by id under the given view.
 */
package kotlinx.android.synthetic.main.item_search_filter_multi_select_option.view

import android.view.View
import uk.co.valroro.domain.members.filters.view.MultiSelectOptionView
import uk.co.valroro.odins.R

val View.multiSelectOptionView: MultiSelectOptionView
    get() = findViewById(R.id.multiSelectOptionView)
