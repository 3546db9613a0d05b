/*
 * Shows a horizontally scrolling row of groups driven by a HorizontalGroupViewModel. bind observes
 * the model's group list and turns each update into per-group item view models, reused by group
 * id, which are submitted to the adapter. The scroll position is saved into the model on item
 * clicks and on unsubscribe, so a later bind can restore it.
 */
package app.horizontalgroup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.lifecycle.ViewModelView
import app.groupwidget.HorizontalGroupWidgetListener
import app.groupwidget.HorizontalGroupWidgetVM
import kotlinx.android.synthetic.main.widget_horizontal_group_list.*
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.odins.R

class HorizontalGroupListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr),  ViewModelView<HorizontalGroupViewModel> {


    override var vm: HorizontalGroupViewModel? = null
    var adapter: HorizontalGroupAdapter? = null
    /**
     * Item view models keyed by group id; entries are never removed here, so a group that
     * disappears and comes back gets its old view model again.
     */
    private val itemViewModels : MutableMap<String,HorizontalGroupWidgetVM> = mutableMapOf()
    /**
     * Kept as a single instance so detachViewModel removes exactly the observer that bind added.
     */
    private val groupsObserver: Observer<List<GroupListEntry>> = Observer { updateGroups(it) }

    private val itemListener = object : HorizontalGroupWidgetListener {
        override fun onItemClicked(horizontalGroupWidgetVM: HorizontalGroupWidgetVM) {
            // Stores the position in the view model before the listener reacts to the click.
            saveScrollState()
            vm?.notifyItemClicked(horizontalGroupWidgetVM)
        }
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.widget_horizontal_group_list, this, true)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }






    override fun bind(owner: LifecycleOwner, vm: HorizontalGroupViewModel) {
        // Drops the previous model's observer without saving state, so the current position is not
        // written into the old model.
        detachViewModel(false)
        // Created once, with the first owner; later binds reuse it.
        if (adapter == null) {
            adapter = HorizontalGroupAdapter(owner)
            recyclerView.adapter = adapter
        }
        this.vm = vm
        vm.groupsLiveData.observe(owner, groupsObserver)
        // Null on a first bind, which leaves the list at its start.
        vm.savedState?.let{
            recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }


    override fun unsubscribe() {
        detachViewModel(true)
    }

    fun detachViewModel(saveState: Boolean) {
        if (saveState) {
            saveScrollState()
        }
        vm?.groupsLiveData?.removeObserver(groupsObserver)
        vm = null
    }

    fun saveScrollState() {
        vm?.let {
            it.savedState = recyclerView.layoutManager?.onSaveInstanceState()
        }
    }

    // Reuses the item view models of already known groups and creates them for new ones
    fun updateGroups(groups: List<GroupListEntry>?) {
        groups?.let {
            val itemVMs = it.map { entry ->
                if (itemViewModels.containsKey(entry.id)) {
                    // For a known group, the existing view model gets the new entry through
                    // postValue, so the adapter keeps the same item object.
                    itemViewModels[entry.id]!!.apply {
                        entryLiveData.postValue(entry)
                    }
                } else {
                    HorizontalGroupWidgetVM(entry.id, entry, itemListener).apply {
                        itemViewModels[entry.id] = this
                    }
                }
            }
            // Nothing is shown if bind has not yet created the adapter.
            adapter?.submitList(itemVMs)
        }
    }

}
