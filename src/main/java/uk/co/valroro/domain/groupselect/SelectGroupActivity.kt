/*
 * Lets the user pick a group and hands it back to the caller as the activity result. onCreate
 * reads any preselected group from the "GROUP" extra, highlights it in the adapter and shows an
 * empty list, then loads the account in the background. When the load completes on the main
 * thread, the progress bar is hidden and the list is filled with the current account's accessible
 * groups. Tapping a group records it and leaves through onBackPressed, which returns the group
 * under "GROUP" with RESULT_OK. The load subscription goes into a disposable bag that is cleared
 * in onDestroy.
 */
package uk.co.valroro.domain.groupselect

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import core.either.Either
import app.groups2.GroupsAdapter
import app.pagelist.ListState
import io.reactivex.schedulers.Schedulers
import app.ui.share.ScreenConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class SelectGroupActivity : SelectGroupActivityBase() {

    /**
     * Holds either the group passed in or the one tapped; non-null makes onBackPressed return
     * RESULT_OK instead of the default back behaviour.
     */
    private var selectedGroup: Group? = null
    private var adapter: GroupsAdapter? = null
    private val disposables = DisposableBag()

    /**
     * Marks the tapped group in the adapter so its row shows the new selection, then exits through
     * onBackPressed so there is one result path.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun finishWithGroup(group: Group) {
        selectedGroup = group
        adapter?.selectedGroup = group
        adapter?.notifyDataSetChanged() //selection status changed. Refresh everything
        onBackPressed()
    }

    /**
     * Runs on the main thread because of observeOn, so it can touch views. The groups come from
     * accountRepository.getCurrentAccount(), not from the emitted value, and replace the empty
     * placeholder list.
     */
    private class AccountLoadCallback(private val bar: ProgressBar, private val activity: SelectGroupActivity): (Either<BasicError, Account>) -> Unit {
        override fun invoke(account: Either<BasicError, Account>) {
            bar.visibility = View.GONE
            val list = activity.accountRepository.getCurrentAccount()!!.accessibleGroups.toMutableList()
            activity.adapter?.submitList(ListState.Refreshing(list))
        }
    }

    private fun loadAccountGroups() {
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        // Loads on the io scheduler and delivers on the main thread; keeping the subscription in
        // the bag lets onDestroy dispose it.
        val disposable =
            accountRepository.loadAccount().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AccountLoadCallback(bar, this)::invoke)
        disposables.add(disposable)
    }

    override fun onBackPressed() {
        if (selectedGroup != null) {
            val bundle = Bundle()
            bundle.putParcelable("GROUP", selectedGroup)

            // Adds to the launch intent, so the result carries its original extras plus "GROUP".
            val intent = intent
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            super.onBackPressed()
        }

        // Runs in both branches, so the slide-down exit animation plays whether or not a group is
        // returned.
        overridePendingTransition(R.anim.blank, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val container = findViewById<FrameLayout>(R.id.container)
        LayoutInflater.from(this).inflate(R.layout.activity_select_group, container, true)

        // Same key that createArgs writes and onBackPressed returns.
        selectedGroup = intent.extras?.getParcelable("GROUP")

        adapter = GroupsAdapter { group, _ -> finishWithGroup(group) }
        adapter?.selectedGroup = this.selectedGroup

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Placeholder until loadAccountGroups delivers the real list.
        adapter?.submitList(ListState.Refreshing<Group>(emptyList()))

        playerController.bind(this)
        playerController.applySettings(this, ScreenConfig.withTitle(getString(R.string.post_to)))

        loadAccountGroups()
    }

    override fun onDestroy() {
        // Disposed before super so a pending load cannot update the adapter after destruction.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {

        fun createArgs(group: Group): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("GROUP", group)

            return bundle
        }
    }
}
