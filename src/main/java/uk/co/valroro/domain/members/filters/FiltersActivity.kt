/*
 * Shows a screen of search filters taken from filtersDataSource and lets the user change, clear,
 * apply or abandon them. Each filter list emitted by the manager's LiveData rebuilds the filter
 * views, and each view's change callback refreshes the button states and the selected count. Clear
 * resets both the manager and every Clearable row. Back calls resetFilters before leaving, while
 * apply just returns RESULT_OK and finishes.
 */
package uk.co.valroro.domain.members.filters

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.ui.share.ScreenConfig
import app.ui.LambdaViewModelFactory
import javax.inject.Inject
import uk.co.valroro.odins.R.id as ViewIds
import app.members.search.FilterSource
import app.members.search.FiltersViewModel
import app.members.search.SearchFilterManager
import ui.search.filter.Clearable
import ui.search.filter.SearchFilterView
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import clicks.bind as bindClick
import app.ui3.setEnabledState

class FiltersActivity : FiltersActivityBase() {

    @Inject
    lateinit var filtersDataSource: SearchFilterManager

    val viewModel: FiltersViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { FiltersViewModel(filtersDataSource) })[FiltersViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val container: ViewGroup = findViewById(R.id.container)

        // The filters layout is attached inside the shared container of activity_main, so its ids
        // are looked up on the activity.
        LayoutInflater.from(this)
            .inflate(R.layout.activity_members_filters, container, true)

        // FiltersActivityBase injected filtersDataSource before onCreate. viewModel is lazy, so its
        // factory first reads filtersDataSource at loadFilters.
        playerController.applySettings(
            this,
            ScreenConfig.ForActivity(this)
        )

        filtersDataSource.getFiltersLiveData().observe(this) { filters ->
            renderFilters(filters)
        }

        viewModel.loadFilters()


        val clearButton = findViewById<DTextView>(ViewIds.btn_clear)
        clearButton.bindClick  {
            filtersDataSource.clearFilters()
            val filtersView = findViewById<LinearLayout>(ViewIds.filtersView)
            // Only direct children of filtersView are checked. With no children the range 0..-1 is
            // empty and nothing runs.
            for (i in 0..filtersView.childCount - 1) {
                val childView = filtersView.getChildAt(i)
                if(childView is Clearable){

                    childView.clear()
                }
            }
        }

        findViewById<DTextView>(ViewIds.apply_button).setOnClickListener { onApplyClicked(it) }
    }

    /**
     * Resets the manager before the default handling, so backing out discards pending choices,
     * unlike apply.
     */
    override fun onBackPressed() {
        filtersDataSource.resetFilters()
        super.onBackPressed()
    }

    private fun renderFilters(filters: List<FilterSource>) {
        // Each emission replaces the whole list, so repeated emissions do not stack duplicate
        // rows.
        findViewById<LinearLayout>(ViewIds.filtersView).removeAllViews()
        filters.forEachIndexed { index, filterSource ->
            // Filters without a label are not shown
            if (!filterSource.label.isNullOrBlank()) {
                val filterView = SearchFilterView(this)
                filterView.bindFilter(filterSource) { refreshButtons() }
                // index counts every filter, including skipped ones. For labels [null, "Age"],
                // "Age" is at index 1, so no row shows the divider.
                if (index == 0) filterView.showDivider()
                findViewById<LinearLayout>(ViewIds.filtersView).addView(filterView)
            }
        }
    }

    private fun refreshButtons() {
        val clearButton = findViewById<DTextView>(ViewIds.btn_clear)
        // Clear is enabled while anything is selected, and apply only while the selection differs
        // as hasNewFilters reports.
        clearButton.setEnabledState(filtersDataSource.hasSelectedFilter())

        val applyButton = findViewById<DTextView>(ViewIds.apply_button)
        applyButton.setEnabledState(filtersDataSource.hasNewFilters())

        findViewById<DTextView>(ViewIds.selected_count).text =
            getString(R.string.n_selected, filtersDataSource.selectedCount())
    }

    /**
     * The result carries no Intent data, only the OK code.
     */
    private fun onApplyClicked(view: View) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object
}
