/*
 * Keeps the paywall's plan items and their checked flags in LiveData for the UI. loadPlans maps
 * every plan of the entity through the factory, checking the first item on the first load and
 * carrying checked flags over on later loads; selectedPlan and buyButtonText read the first
 * checked item. Values are set with setValue, so calls belong on the main thread.
 */
package paywall.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

internal class PlanListViewModel(
    private val planListItemMapper: PlanListItem.PlanListItemFactory,
) :
    ViewModel() {

    private val mutableItems = MutableLiveData<List<PlanListItem>>()

    val items: LiveData<List<PlanListItem>> = mutableItems

    fun loadPlans(paywallEntity: PaywallUIEntity) {
        val oldPlans = items.value.orEmpty()

        mutableItems.value = paywallEntity.allPlans()
            .map { planListItemMapper.create(it) }
            .toMutableList()
            .let {
                // An empty previous list, whether never loaded or loaded with no plans, means the
                // first new item is checked; otherwise plans absent from the old list keep the
                // factory's flag.
                if (oldPlans.isEmpty()) it.selectFirstItem() else oldPlans.mergeSelectedState(it)
            }
    }

    private fun MutableList<PlanListItem>.selectFirstItem(): List<PlanListItem> {
        firstOrNull()?.let { this[0] = it.copy(isChecked = true) }
        return this
    }

    /**
     * Carries the selection state of the receiver's plans over to the matching plans of [newPlans].
     */
    private fun List<PlanListItem>.mergeSelectedState(newPlans: List<PlanListItem>): List<PlanListItem> {
        // associateBy keeps the last item for a repeated plan, so duplicates take the flag of the
        // later one.
        val oldSelectionMap = associateBy { it.plan }

        return newPlans.map { newPlan ->
            val oldPlaceholder = oldSelectionMap[newPlan.plan]
            oldPlaceholder?.let {
                newPlan.copy(isChecked = oldPlaceholder.isChecked)
            } ?: newPlan
        }
    }

    fun selectedPlan(): PlanListItem? =
        mutableItems.value.orEmpty()
            .firstOrNull { it.isChecked }

    fun toggleSelection() {
        // Flips every item, so [true, false] becomes [false, true]; before the first load the
        // value stays null.
        mutableItems.value = items.value?.map { it.copy(isChecked = !it.isChecked) }
    }

    /**
     * The buy button's text: the call to action of the selected plan.
     */
    val buyButtonText: String?
        get() = selectedPlan()?.plan?.cta

    fun selectedPlanId(): String? =
        mutableItems.value.orEmpty()
            .firstOrNull()
            ?.plan
            ?.cta
}
