/*
 * Chooses the screen header configuration for a feed. A onefeed key gets a follow state backed by
 * the user's followed hashtags; any other key gets a group state built from the group's flags.
 * Each method replaces viewState with one ScreenConfig, and the hashtag request updates it again
 * when its Either result arrives. clear disposes pending requests so their results stop arriving.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import core.either.Either
import app.hashtags2.HashtagRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.ui.liveDataOf
import app.ui.share.ShareState.ShareMode
import app.ui.share.ScreenConfig
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

internal class HashtagFollowViewModel(
    val application: Application,
    val hashtagsRepository: HashtagRepository,
    val groupKey: String,
    private val canModerate: Boolean,
    private val leftIconMode: LeftIconMode?) {

    private val disposables = CompositeDisposable()

    /**
     * Starts from ScreenConfig.initial(false) before any update.
     */
    val viewState: MutableLiveData<ScreenConfig> = liveDataOf(ScreenConfig.initial(false))

    fun clear() {
        // clear, unlike dispose, leaves the container usable, so loadFollowedHashtags can
        // subscribe again afterwards.
        disposables.clear()
    }

    fun updateForGroup(group: Group) {
        // The choice uses the constructor's groupKey, not the passed group, and the onefeed branch
        // never reads the group.
        if (Group.isOnefeedKey(groupKey)) {
            viewState.value = ScreenConfig.FollowState(groupKey)
            loadFollowedHashtags()
        } else {
            // Example: an active group that is not onefeed, without moderation rights, gets
            // allowDisposal true and canModerate false. A missing leftIconMode falls back to NONE.
            viewState.value = ScreenConfig.GroupState(
                    groupTitle = group.name,
                    allowDisposal = group.isActive && !group.isOnefeed,
                    canModerate = canModerate || group.isOnefeed,
                    leftIconMode = leftIconMode ?: LeftIconMode.NONE)

        }
    }

    fun showGroupTitle(displayName: String) {
        val screenConfig: ScreenConfig = ScreenConfig.GroupTitleState(
                groupTitle = displayName)
        viewState.value = screenConfig
    }

    fun showNotice(activePost: Boolean) {
        val screenConfig: ScreenConfig = ScreenConfig.NoticeState(
                ctx = application,
                isActive = activePost)
        viewState.value = screenConfig
    }

    fun loadFollowedHashtags() {
        hashtagsRepository.getFollowedHashtags()
                .subscribe { handleFollowedHashtags(it) }
                .addTo(disposables)
    }

    private fun handleFollowedHashtags(result: Either<BasicError, List<HashtagItem>>) {
        // On an error the follow state is still set, but with ShareMode.NONE.
        result.fold({
            val screenConfig: ScreenConfig = ScreenConfig.FollowState(
                    groupKey = groupKey,
                    forcedShareMode = ShareMode.NONE)
            viewState.value = screenConfig
        }, { hashtags ->
            if (Group.isOnefeedKey(groupKey)) {
                val isFollowing = hashtags.any { hashtag -> hashtag.text == groupKey }
                viewState.value = ScreenConfig.FollowState(
                        groupKey = groupKey,
                        forcedShareMode = if (isFollowing) ShareMode.UNFOLLOW else ShareMode.FOLLOW)
            }
        })
    }
}
