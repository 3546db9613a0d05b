/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout activity_article (the plugin is not available here): each property looks its view up by id
 * in the fragment's view.
 */
package kotlinx.android.synthetic.main.activity_article

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.valroro.odins.R

/**
 * This throws when the fragment has no view, whereas the plugin's generated lookup gives null.
 */
val Fragment.articleBottomBar: View
    get() = requireView().findViewById(R.id.articleBottomBar)

val Fragment.comment_button: View
    get() = requireView().findViewById(R.id.comment_button)

val Fragment.share_post_button: View
    get() = requireView().findViewById(R.id.share_post_button)

val Fragment.like_post_button: View
    get() = requireView().findViewById(R.id.like_post_button)

val Fragment.likeIcon: ImageView
    get() = requireView().findViewById(R.id.likeIcon)

val Fragment.likeProgressBar: ProgressBar
    get() = requireView().findViewById(R.id.likeProgressBar)

val Fragment.like_count: TextView
    get() = requireView().findViewById(R.id.like_count)

val Fragment.textView7: TextView
    get() = requireView().findViewById(R.id.textView7)
