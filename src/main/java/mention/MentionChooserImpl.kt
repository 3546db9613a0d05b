/*
 * Drives a suggestion panel under a text editor. Each show call subscribes to text changes,
 * debounces them, runs a tokenizer to find the token at the edit point, and then shows or updates
 * a user or hashtag search fragment in one fixed container. Picking an item rewrites the token in
 * the editor. One-shot skip flags stop that rewrite from reopening the panel. The panel slides in
 * and out; hiding removes the fragment once the slide ends, and any selection change or matching
 * empty result hides it.
 */
package mention

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.animation.Animator
import com.jakewharton.rxbinding3.widget.textChangeEvents
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import app.player.SnackbarHelper
import app.ui3.SelectionNotifyingEditText
import redirect.Connectivity
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.odins.R
import java.util.Locale
import java.util.concurrent.TimeUnit

class MentionChooserImpl(private val context: Context,
                         private val rootView: View,
                         val fragmentManager: FragmentManager,
                         val editText: SelectionNotifyingEditText
) : MentionChooser {

  /**
   * Anchored to the editor, so the offline snackbar appears over the typing area.
   */
  private val snackbarHelper = SnackbarHelper(editText)

  enum class MentionType {
    HASHTAGS,
    MENTIONS
  }

  companion object

  private val chooserId = R.id.atmention_chooser
  /**
   * This view is the container that is animated; the fragments are placed in the same id through
   * chooserId.
   */
  private val chooserView: View = rootView.findViewById(R.id.atmention_chooser)

  /**
   * Holds every search subscription. reset() disposes them, and each show call adds one more.
   */
  var disposables = CompositeDisposable()
  /**
   * When true, text events are dropped before the debounce and checked again on delivery, because
   * the flag can change during the 250 ms wait.
   */
  var suppressed = false
    private set

  init {
    // Any cursor or selection move hides the panel, including the move made by insertMention.
    editText.setOnSelectionChanged {
      hide()
    }
  }

  override fun getText(): String? {
    // Returns null for both an empty and an absent editor text, so callers never receive "".
    return if (editText.getText()?.isNotEmpty() ?: false) editText.getText()?.toString() else null
  }

  override fun setActive(active: Boolean) {
    // The flag is stored as given, so passing true stops searches until false is passed.
    this.suppressed = active
  }

  /**
   * Each call starts its own subscription, so calling it twice without reset() runs two pipelines
   * over the same text.
   */
  override fun showMentions(mentions: MutableList<Long>, id: Long) {
    search(AtMentionTokenizer(), MentionType.MENTIONS, id, mentions)
  }

  override fun showHashtags(mentions: MutableList<Long>, id: Long) {
    search(HashtagTokenizer(), MentionType.HASHTAGS, id, mentions)
  }

  override fun hide() {
    // The fragment is removed only in the animation end callback; if the view is not VISIBLE, no
    // animation runs and the fragment stays.
    animateOut {
      removeFragment(fragmentManager, chooserId)
    }
  }

  override fun reset() {
    // Disposes the current subscriptions before a new container replaces the old one.
    disposables.clear()
    disposables = CompositeDisposable()
  }

  private fun search(tokenizer: MentionTokenizer, mentionType: MentionType, id: Long, mentions: MutableList<Long>) {
    // Events pass through the suppression filter, then a 250 ms debounce, then the tokenizer,
    // which emits either a match or EMPTY. observeOn moves delivery back to the main thread
    // because RxJava's debounce emits on its computation scheduler.
    disposables.add(editText.textChangeEvents()
        .filter { !suppressed }
        .debounce(250, TimeUnit.MILLISECONDS)
        .compose(tokenizer)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { mention ->
          if (suppressed) {
            return@subscribe
          }
          if (mention != AtMentionSearch.EMPTY) {

            // insertMention's setText fires a text change that would match the name just inserted;
            // the first non-empty match after a pick is therefore dropped once per type.
            if (skipMentions && mentionType == MentionType.MENTIONS) {
              skipMentions = false
              return@subscribe
            }

            if (skipHashtags && mentionType == MentionType.HASHTAGS) {
              skipHashtags = false
              return@subscribe
            }

            // When offline, the search is not started, a snackbar is shown unless one is already
            // up, and the panel is closed.
            if (!Connectivity.isConnected(context)) {
              if (!snackbarHelper.isSnackbarShown())
                snackbarHelper.showNoInternetIfOffline()
              hide()
              return@subscribe
            }

            if (mentionType == MentionType.HASHTAGS) {
              showView()
              // Both skip flags are set because mention and hashtag pipelines may both be
              // subscribed and both would see the inserted text.
              showHashtagFragment(fragmentManager, chooserId, mention.searchString.toString(), id) { item, keyword ->
                skipMentions = true
                skipHashtags = true
                mention.insertMention(editText, item.text, keyword)
                hide()
              }
            }

            if (mentionType == MentionType.MENTIONS) {

              showView()
              showMentionFragment(fragmentManager, chooserId, mention.searchString.toString(), id) { user, keyword ->
                skipMentions = true
                skipHashtags = true
                // Inserts "@" plus the display name in place of the typed token, then adds the
                // user id to the caller's list, which this class changes in place.
                mention.insertMention(editText, "@${user.displayName}", keyword)
                mentions.add(user.id.toLong())
                hide()
              }
            }

          } else {
            // An empty result closes the panel only when the fragment shown belongs to this
            // pipeline's type. This keeps the hashtag stream's empty results from closing an open
            // user list, and the reverse.
            if (isShowingFor(fragmentManager, chooserId, mentionType)) {
              hide()
            }
          }
        })
  }

  /**
   * One-shot flags that are set on a pick and cleared by the next non-empty match of their own
   * type.
   */
  private var skipMentions = false
  private var skipHashtags = false

  /**
   * Runs only when the panel is GONE: the view starts 128 dp below its place and slides up to 0
   * over 300 ms. A panel that is already shown is left alone.
   */
  private fun showView() {
    chooserView.let { view ->
      if (view.visibility == View.GONE) {
        view.visibility = View.VISIBLE
        view.translationY = chooserView.dpToPx(128)

        view.animate().translationY(0f).setDuration(300).setListener(object : Animator.AnimatorListener {

          override fun onAnimationRepeat(animation: Animator?) {
          }

          override fun onAnimationCancel(animation: Animator?) {
          }

          override fun onAnimationEnd(animation: Animator?) {
            view.visibility = View.VISIBLE
          }

          override fun onAnimationStart(animation: Animator?) {
            view.visibility = View.VISIBLE
          }

        }).start()

      }
    }
  }

  /**
   * Runs only when the panel is VISIBLE: the view slides down 128 dp over 300 ms, runs onEnd, and
   * only then is set to GONE.
   */
  private fun animateOut(onEnd: () -> Unit) {
    chooserView.let { view ->
      if (view.visibility == View.VISIBLE) {
        view
            .animate()
            .translationY(chooserView.dpToPx(128))
            .setDuration(300)
            .setListener(object : Animator.AnimatorListener {

              override fun onAnimationRepeat(animation: Animator?) {
              }

              override fun onAnimationCancel(animation: Animator?) {
              }

              override fun onAnimationEnd(animation: Animator?) {
                onEnd.invoke()
                view.visibility = View.GONE
              }

              override fun onAnimationStart(animation: Animator?) {
                view.visibility = View.VISIBLE
              }
            }).start()
      }
    }
  }


  /**
   * Uses replace, so the container holds at most one suggestion fragment at a time.
   */
  private fun showFragment(fragmentManager: FragmentManager, chooserId: Int, fragment: androidx.fragment.app.Fragment) {
    fragmentManager
        .beginTransaction()
        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down)
        .replace(chooserId, fragment)
        .commit()
  }

  /**
   * True only when the fragment in the container is the user search for MENTIONS or the hashtag
   * search for HASHTAGS; an empty container gives false.
   */
  fun isShowingFor(fragmentManager: FragmentManager, chooserId: Int, mentionType: MentionType): Boolean {
    val fragment = fragmentManager.findFragmentById(chooserId)
    val mentionCheck = (fragment is UserSearchFragment && mentionType == MentionType.MENTIONS)
    val hashTagCheck = (fragment is HashtagSearchFragment && mentionType == MentionType.HASHTAGS)
    return mentionCheck || hashTagCheck
  }

  /**
   * Does nothing when the container holds no fragment.
   */
  fun removeFragment(fragmentManager: FragmentManager, chooserId: Int) {
    fragmentManager.findFragmentById(chooserId)?.let { fragment ->
      fragmentManager
          .beginTransaction()
          .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down)
          .remove(fragment)
          .commit()
    }
  }

  /**
   * A ready hashtag fragment that is already shown is reused, gets a lowercased search and keeps
   * its existing click handler. Otherwise a new fragment gets the handler and the search and id as
   * arguments, and replaces whatever is in the container.
   */
  private fun showHashtagFragment(fragmentManager: FragmentManager, chooserId: Int, search: String, id: Long, onItemClick: (HashtagSearchItem, keyword: String) -> Unit) {
    val fragment = fragmentManager.findFragmentById(chooserId)
    if (fragment is HashtagSearchFragment) {
      if (fragment.isReady()) {
        fragment.search(search.lowercase(Locale.getDefault()))
        return
      }
    }

    val hashtagSearchFragment = HashtagSearchFragment()
    hashtagSearchFragment.onItemClick = onItemClick
    hashtagSearchFragment.arguments = MentionSearchFragment.createArgs(search, id)
    showFragment(fragmentManager, chooserId, hashtagSearchFragment)
  }

  /**
   * Works like the hashtag version, but a reused user fragment gets the search text as typed, with
   * no lowercasing.
   */
  private fun showMentionFragment(fragmentManager: FragmentManager, chooserId: Int, search: String, id: Long, onItemClick: (Friend, keyword: String) -> Unit) {
    val fragment = fragmentManager.findFragmentById(chooserId)
    if (fragment is UserSearchFragment) {
      if (fragment.isReady()) {
        fragment.search(search)
        return
      }
    }

    val userSearchFragment = UserSearchFragment()
    userSearchFragment.onItemClick = onItemClick
    userSearchFragment.arguments = MentionSearchFragment.createArgs(search, id)
    showFragment(fragmentManager, chooserId, userSearchFragment)
  }

}
