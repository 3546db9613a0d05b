package app.wall.preview

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.odins.R

/**
 * Opens the post editor (PostOnWallFragment) in the main screen's navigation graph: to create a
 * post on a group's wall, or to edit one. x and y are where its reveal starts.
 */
class PostOnWallNavigation {

    data class Args(
        val group: String?,
        val action: PostOnWallFragment.ActionType,
        val postId: Long = -1,
        val postText: String? = null,
        val link: Boolean = false,
        val x: Int = 0,
        val y: Int = 0,
        val mentions: List<Long>? = null,
        val streamId: String? = null
    )

    fun open(fragment: Fragment, args: Args) {
        val bundle = PostOnWallFragment.createArgs(
            args.group, PostOnWallFragment.ScreenType.POST, args.action, args.postId, args.postText,
            args.link, args.x, args.y, args.streamId, args.mentions
        )
        NavHostFragment.findNavController(fragment).navigate(R.id.postOnWallFragment, bundle)
    }

    companion object {
        /**
         * Shows a wall's add-post button: a tap opens the editor for a new post on groupKey, revealed
         * from the button. Nothing shows without a group to post to.
         */
        fun bindAddPostButton(fragment: Fragment, groupKey: String?) {
            val button = fragment.view?.findViewById<View>(R.id.add_post_button) ?: return
            button.visibility = if (groupKey == null) View.GONE else View.VISIBLE
            button.setOnClickListener {
                val args = Args(groupKey, PostOnWallFragment.ActionType.CREATE,
                    x = (button.x + button.width / 2).toInt(), y = (button.y + button.height / 2).toInt())
                PostOnWallNavigation().open(fragment, args)
            }
        }
    }
}
