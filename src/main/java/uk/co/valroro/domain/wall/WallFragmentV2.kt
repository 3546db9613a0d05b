package uk.co.valroro.domain.wall

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group

/**
 * The wall screen of a group (its Hilt base is WallBaseFragment). So far only the arguments it is
 * opened with: the keys the wall reads back (app.feed.WallFactory).
 */
abstract class WallFragmentV2 : Fragment() {

    companion object {
        /**
         * A group's wall by key; a top-level wall (a main-screen tab) listens for updates from the
         * start.
         */
        fun createGroupArgs(groupId: String?, leftIconMode: LeftIconMode, shouldStartListener: Boolean): Bundle = bundleOf(
            "ARG_GROUP_KEY" to groupId,
            "ARG_LEFT_ICON_MODE" to leftIconMode,
            "ARG_IS_TOP_LEVEL" to shouldStartListener
        )

        /**
         * The wall of a group already loaded; expandedOnStart opens it with the header expanded.
         */
        fun createGroupWallArgs(group: Group, leftIconMode: LeftIconMode, expandedOnStart: Boolean = false): Bundle = bundleOf(
            "ARG_GROUP" to group,
            "ARG_LEFT_ICON_MODE" to leftIconMode,
            "ARG_EXPANDED_ON_START" to expandedOnStart
        )
    }
}
