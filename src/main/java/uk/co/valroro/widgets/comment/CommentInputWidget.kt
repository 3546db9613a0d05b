/*
 * Renders a comment composer view and keeps it in step with a CommentInputViewModel: clicks,
 * typing and focus are forwarded to the view model, and the view model's LiveData and Rx streams
 * drive visibility, text, attachments, the sticker panel, dialogs and pickers. The host calls
 * attach with a fragment and paywall navigation to reach activity-level views and keyboard
 * tracking, and bind with a lifecycle owner to start observing; unsubscribe and detach release
 * them. Child views are looked up once through getCachedView and reused. The view model's uiState
 * holds the previously rendered state, so each new CommentInputState is compared with it before
 * being stored.
 */
package uk.co.valroro.widgets.comment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.comments2.MediaThumbnail
import app.comments6.CommentInputState
import app.comments6.CommentInputViewModel
import app.comments6.ImageDisplayMode
import app.comments6.PurchaseState as StickerFragmentVisibility
import app.comments6.StickerPackDetailsDialog
import app.dialogs.DialogTags
import app.dialogs.MediaChoice
import dialogs.showConfirmDialog
import dialogs.createMediaPicker as showMediaPicker
import app.disposable.Disposables
import app.emailconfirmation.showIfUnconfirmedForActivity
import events.CommentEvent
import uk.co.valroro.odins.R.id as ViewIds
import app.keyboard.KeyboardListener
import app.lifecycle.ViewModelView
import app.lifecycle.nonNullObserver
import app.picker.PickRequestCode
import app.sticker.StickerPageListView
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.replaceAlpha
import app.ui3.findFragmentActivity
import app.ui3.hideKeyboardFrom
import app.ui3.setDimmed
import app.ui3.setGone
import app.ui3.setVisibleOrInvisible
import views.hide as hideView
import views.unhide as showView
import app.views.applyEnabledColor
import clicks.bind as bindClick
import billing5.SubscriptionPlan
import analytics.PostAnalytics as PostTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import paywall.ui.PaywallNavigation
import uk.co.valroro.domain.giphy.GiphyActivity
import uk.co.valroro.helpers.RoundRectCornerImageView
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import app.ui3.SelectionNotifyingEditText as DEditTextSelectable
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.widgets.link.AddLinkWidget
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import java.util.EnumSet

class CommentInputWidget
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr),
        ViewModelView<CommentInputViewModel>,
        Disposables {
        // Maps a view id to the child found for it. It is filled lazily by getCachedView, and only
        // ids that were actually found are stored.
        val viewCache = mutableMapOf<Int, View>()

        // Host fragment set by attach and cleared by detach; the media picker, Giphy launch and
        // sticker sheet do nothing while it is null.
        private var fragment: Fragment? = null

        // Forwards loadingLiveData values to onSavingChanged. It is kept as a field so the
        // instance registered in bind is a fixed one.
        private val savingObserver: Observer<Boolean> =
            Observer { enable ->
                onSavingChanged(enable)
            }

        // Holds every Rx subscription made in bind; getTrash returns it, so addDisposable and
        // clearDisposables act on this container.
        private val trash = CompositeDisposable()

        override fun getTrash() = trash

        override var vm: CommentInputViewModel? = null

        // Private alias for vm; both names read and write the same property.
        private var viewModel: CommentInputViewModel?
            get() = vm
            set(value) { vm = value }

        // Set in bind and cleared in unsubscribe. The delayed sticker-panel callback checks it, so
        // the panel is not shown after unsubscribe.
        private var lifecycleOwner: LifecycleOwner? = null

        // These four observers wrap the rendering methods through nonNullObserver. They are stored
        // in fields so unsubscribe can remove exactly the instances that bind registered.
        private val viewStateData = nonNullObserver(::viewStateChange)

        private val stickerVisibilityData = nonNullObserver(::updateStickerVisibility)

        private val attachmentsData = nonNullObserver(::updateAttachments)

        private val postButtonData = nonNullObserver(::updatePostButtonState)

        // Supplied by attach and used only to launch the paywall for PaywallRequired events.
        private var paywallNavigation: PaywallNavigation? = null

        // Keyboard tracker built in attach over the activity root. It supplies the keyboard height
        // for the sticker panel and the open or closed state for the media bar. Before attach it
        // is null, and the sticker panel then gets height 0.
        private var mediaBar: KeyboardListener? = null

        // Sticker grid currently inside stickersContainer. showStickerPanel creates it, and it is
        // unsubscribed and dropped when the panel state returns to Pending.
        private var stickersView: StickerPageListView? = null

        // Looked up by attach in the host activity rather than in this widget's layout, so the
        // sticker panel appears wherever the activity places this container.
        private var stickersContainer: FrameLayout? = null

        init {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // The layout is inflated with attachToRoot true, so its views become children of this
            // FrameLayout and findViewById on the widget reaches them.
            LayoutInflater.from(context).inflate(R.layout.widget_comment_input, this, true)

            // Click handlers only forward to the view model, so taps do nothing before bind. The
            // sticker-mode icon calls handleBackPressed.
            getCachedView<DImageView>(ViewIds.stickerModeIcon)?.bindClick { viewModel?.handleBackPressed() }
            getCachedView<AppCompatImageView>(ViewIds.attachButton)?.bindClick { viewModel?.showImagePicker() }
            getCachedView<AppCompatImageView>(ViewIds.galleryButton)?.bindClick { viewModel?.showGifPicker() }
            getCachedView<RelativeLayout>(ViewIds.mediaRemove)?.bindClick { viewModel?.clearMedia() }

            // Post submits a new comment, and the stop-reply cross clears the reply target.
            getCachedView<DTextView>(ViewIds.postButton)?.bindClick { viewModel?.submitComment() }
            getCachedView<DImageView>(ViewIds.stopReplyButton)?.bindClick { viewModel?.clearReplyTarget() }

            // Cancel and save belong to the edit layout that the CommentInputState.Text case
            // shows.
            getCachedView<DTextView>(ViewIds.cancelButton)?.bindClick { viewModel?.resetComment() }
            getCachedView<DTextView>(ViewIds.saveButton)?.bindClick { viewModel?.submitEdit() }

            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // Runs after every change, including the programmatic setText calls in
                    // viewStateChange and onResetInput, so send-enabled state is recomputed for
                    // those too.
                    override fun afterTextChanged(s: Editable?) {
                        viewModel?.updateSendEnabled()
                    }
                },
            )

            // Gaining focus asks the view model whether the user may comment; losing focus is
            // ignored.
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setOnFocusChangeListener { _, enable -> if (enable) viewModel?.checkCanComment() }
            // The hint uses the theme's post_text colour with its alpha replaced by 0.4, so it
            // reads as a faded version of that colour.
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setHintTextColor(
                context
                    .getCustomThemeFromContext()
                    .color(
                        "post_text",
                    ).replaceAlpha(0.4f),
            )

            // Post and save start out drawn as disabled until sendEnabledLiveData reports a value.
            updatePostButtonState(false)
        }

        // Renders one CommentInputState. While loading, the action buttons give way to the
        // progress bar and the state is not stored. Otherwise the state's case picks the visible
        // controls. The Reply and Text cases rewrite the text field only when they differ from the
        // stored viewModel.uiState, so the store at the end must come after those checks.
        private fun viewStateChange(inputState: CommentInputState) {
            if (inputState.isLoading) {
                getCachedView<DTextView>(ViewIds.cancelButton)?.hideView()
                getCachedView<DTextView>(ViewIds.saveButton)?.setVisibleOrInvisible(false)

                getCachedView<DTextView>(ViewIds.postButton)?.hideView()
                getCachedView<ProgressBar>(ViewIds.progressBar)?.showView()
            } else {
                getCachedView<ProgressBar>(ViewIds.progressBar)?.hideView()

                when (inputState) {
                    is CommentInputState.Reply -> {
                        getCachedView<DImageView>(ViewIds.stickerModeIcon)?.showView()
                        getCachedView<DTextView>(ViewIds.postButton)?.showView()
                        getCachedView<DTextView>(ViewIds.cancelButton)?.hideView()
                        getCachedView<DTextView>(ViewIds.saveButton)?.hideView()
                        getCachedView<LinearLayout>(ViewIds.layoutInfo)?.showView()

                        // Reply Text
                        getCachedView<DImageView>(ViewIds.stopReplyButton)?.showView()
                        // The mention is the reply target's username prefixed with @, for example
                        // @alice. It fills both the banner and the text field.
                        val usernameHint = "@${inputState.username()}"
                        val welcomeText = resources.getString(R.string.replying_to_label, usernameHint)

                        // The label string is parsed as HTML in compact mode, so markup in the
                        // replying_to_label resource renders as styling.
                        val displayText = HtmlCompat.fromHtml(welcomeText, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        getCachedView<DTextView>(ViewIds.replyText)
                            ?.apply { setText(displayText) }

                        val state = viewModel?.uiState
                        // The field is rewritten only when switching into a reply or changing the
                        // reply target. Re-emitting the same Reply state therefore leaves what the
                        // user typed untouched.
                        if (state !is CommentInputState.Reply ||
                            state.username() != inputState.username()
                        ) {
                            viewModel?.setInputEnabled(true)
                            // This is empty when the previous state was not a reply, so
                            // buildReplyText then matches only text that begins with a bare @.
                            val previousUsername =
                                (state as? CommentInputState.Reply)?.username().orEmpty()
                            val newText =
                                buildReplyText(
                                    getCachedView<DEditTextSelectable>(ViewIds.commentText)?.text.toString(),
                                    previousUsername,
                                    usernameHint,
                                )
                            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setText(newText)
                            viewModel?.setInputEnabled(false)
                            // The cursor moves to the end so typing continues after the mention.
                            if (newText.isNotEmpty()) {
                                getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setSelection(newText.length)
                            }
                        }
                    }
                    is CommentInputState.Text -> {
                        getCachedView<DImageView>(ViewIds.stickerModeIcon)?.hideView()
                        getCachedView<DTextView>(ViewIds.postButton)?.hideView()
                        getCachedView<DTextView>(ViewIds.cancelButton)?.showView()
                        getCachedView<DTextView>(ViewIds.saveButton)?.showView()
                        getCachedView<LinearLayout>(ViewIds.layoutInfo)?.showView()

                        // Reply Text
                        getCachedView<DImageView>(ViewIds.stopReplyButton)?.hideView()
                        // The edited comment's text is loaded only when entering Text from another
                        // state, so later Text emissions keep the user's edits. A null text gives
                        // an empty field.
                        if (viewModel?.uiState !is CommentInputState.Text) {
                            getCachedView<DTextView>(ViewIds.replyText)?.setText(viewModel?.replyHint)
                            viewModel?.setInputEnabled(true)
                            val newText = inputState.text()?.toString() ?: ""
                            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setText(newText)
                            viewModel?.setInputEnabled(false)
                            if (newText.isNotEmpty()) {
                                getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setSelection(newText.length)
                            }
                        }
                    }
                    is CommentInputState.Idle -> {
                        // Idle shows post and the sticker icon and hides the info bar with its
                        // reply banner.
                        getCachedView<DImageView>(ViewIds.stickerModeIcon)?.showView()
                        getCachedView<DTextView>(ViewIds.postButton)?.showView()
                        getCachedView<DTextView>(ViewIds.cancelButton)?.hideView()
                        getCachedView<DTextView>(ViewIds.saveButton)?.hideView()
                        getCachedView<LinearLayout>(ViewIds.layoutInfo)?.hideView()
                    }
                    else -> {}
                }

                // Stored last so the next call compares against the state rendered now; loading
                // states never reach this line.
                viewModel?.uiState = inputState
            }
        }

        // Swaps the leading mention, and the parameters are positional: the second receives the
        // previous username without @, the third the new mention with @. With text @alice hello,
        // previous alice and new @bob, the result is @bob, a space, then everything after @alice.
        // Text that doesn't start that way becomes just the new mention and a space, and the old
        // text is dropped.
        private fun buildReplyText(
            text: String,
            usernameHint: String,
            newUsername: String,
        ): String {
            return if (text.startsWith("@$usernameHint")) {
                "$newUsername ${text.substring(usernameHint.length + 1)}"
            } else {
                "$newUsername "
            }
        }

        // Only the first thumbnail is rendered, and later items are not shown. An empty list hides
        // the thumbnail area.
        private fun updateAttachments(list: List<MediaThumbnail>) {
            if (list.isEmpty()) {
                hideAttachments()
            } else {
                updateMediaThumbnail(list[0])
            }
        }

        // Applies the same enabled colour to post and save, because each state shows only one of
        // them.
        private fun updatePostButtonState(canPost: Boolean) {
            getCachedView<DTextView>(ViewIds.postButton)?.applyEnabledColor(canPost)
            getCachedView<DTextView>(ViewIds.saveButton)?.applyEnabledColor(canPost)
        }

        // Reacts to the sticker panel state. Pending collapses the activity container to height 0,
        // empties it, and unsubscribes and drops the sticker grid. Unavailable leaves the panel as
        // it is. Owned hides the keyboard and shows the panel 200 ms later.
        private fun updateStickerVisibility(curCommentState: StickerFragmentVisibility) {
            val threadName = Thread.currentThread().name
            "input : $curCommentState Thread $threadName"
            if (curCommentState == StickerFragmentVisibility.Pending) {
                stickersContainer?.let { container ->
                    container.layoutParams.height = 0
                    container.removeAllViews()
                    container.isSelected = false
                    stickersView?.unsubscribe()
                    stickersView = null
                }
            } else if (curCommentState == StickerFragmentVisibility.Unavailable) {
                return
            } else if (curCommentState is StickerFragmentVisibility.Owned) {
                context?.let { curContext ->
                    getCachedView<DEditTextSelectable>(ViewIds.commentText)?.hideKeyboardFrom()
                    // The delay lets the keyboard close first. lifecycleOwner is checked inside
                    // the callback because unsubscribe may run during the wait.
                    getCachedView<DEditTextSelectable>(ViewIds.commentText)?.postDelayed(
                        {
                            if (lifecycleOwner != null) {
                                showStickerPanel(curContext, curCommentState)
                            }
                        },
                        200L,
                    )
                }
            }
        }

        // Requires bind to have run, since lifecycleOwner and viewModel are dereferenced with !!,
        // and is called only for Owned states, which the cast relies on. It sizes the container,
        // binds a new grid to the view model's stickerController, feeds it the owned products,
        // adds it, then marks the sticker icon selected.
        private fun showStickerPanel(
            curContext: Context,
            curCommentState: StickerFragmentVisibility,
        ) {
            mediaBar?.restoreDecorHeight()
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setDimmed(true)
            stickersContainer?.let { container ->
                container.layoutParams.height = getStickersHeight()
                stickersView =
                    StickerPageListView(curContext).apply {
                        bind(lifecycleOwner!!, viewModel!!.stickerController)
                    }
                viewModel!!.stickerController.setProducts((curCommentState as StickerFragmentVisibility.Owned).products)
                stickersView?.let {
                    container.addView(it)
                }
            }
            getCachedView<DImageView>(ViewIds.stickerModeIcon)?.isSelected = true
        }

        // Panel height is the media-bar dimension plus the last keyboard height; for example, 48
        // px and an 800 px keyboard give 848 px. With no keyboard height recorded, or before
        // attach, the result is 0 and the panel stays collapsed.
        private fun getStickersHeight(): Int {
            return mediaBar?.let {
                if (mediaBar!!.getKeyboardHeight() > 0) {
                    resources.getDimension(R.dimen.stickers_media_bar_height).toInt() + (mediaBar?.getKeyboardHeight() ?: 0)
                } else {
                    0
                }
            } ?: 0
        }

        // Shows the thumbnail area for one item. The play indicator appears only for videos, and
        // the image and overlay are hidden before the thumbnail binds itself into the area, so
        // anything it does not reveal stays hidden.
        private fun updateMediaThumbnail(thumbnail: MediaThumbnail) {
            // Hide play button for non-video thumbnails
            getCachedView<RelativeLayout>(ViewIds.btnPlay)?.setGone(thumbnail.mediaType != PostTracker.MediaType.Video)
            getCachedView<RelativeLayout>(ViewIds.mediaThumb)?.showView()

            getCachedView<RelativeLayout>(ViewIds.mediaThumb)?.run {
                findViewById<RoundRectCornerImageView>(ViewIds.mediaThumbImage)?.hideView()
            }

            getCachedView<RelativeLayout>(ViewIds.mediaThumb)?.run {
                findViewById<RoundRectCornerImageView>(ViewIds.mediaThumbOverlay)?.hideView()
            }

            getCachedView<RelativeLayout>(ViewIds.mediaThumb)?.run {
                thumbnail.bindThumbnail(this)
            }
        }

        private fun hideAttachments() {
            // GONE also removes the thumbnail's space from the layout.
            getCachedView<RelativeLayout>(ViewIds.mediaThumb)?.visibility = View.GONE
        }

        // The fragment must have a created activity, because requireActivity throws otherwise.
        // This method looks up activity-level views and starts keyboard tracking on root_view,
        // falling back to the window's decor view. It shows the media bar only while the keyboard
        // is open, both right away and on every later change.
        fun attach(
            fragment: Fragment,
            paywallNavigation: PaywallNavigation,
        ) {
            this.fragment = fragment
            this.paywallNavigation = paywallNavigation
            fragment.requireActivity().apply {
                stickersContainer = findViewById(R.id.add_comment_stickers_view_container)

                val view = findViewById<View>(R.id.root_view) ?: window.decorView
                mediaBar = KeyboardListener(view)
                getCachedView<LinearLayout>(ViewIds.mediaBarLayout)?.setGone(!mediaBar!!.isKeyboardOpen())

                mediaBar?.listenForKeyboard {
                    getCachedView<LinearLayout>(ViewIds.mediaBarLayout)?.setGone(!it.open)
                }
            }
        }

        /*
     * Renders the view whenever changes in the loading view-model
     * property occurs.
     * */
        private fun onSavingChanged(loading: Boolean) {
            // Focus is dropped only when loading ends; the keyboard is hidden in both cases.
            if (!loading) {
                getCachedView<EditText>(ViewIds.commentText)?.clearFocus()
            }
            getCachedView<DTextView>(ViewIds.saveButton)?.setDimmed(!loading)
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setDimmed(!loading)
            getCachedView<DTextView>(ViewIds.saveButton)?.setDimmed(!loading)

            hideKeyboardFrom()
        }

        // Counterpart of attach: it stops keyboard callbacks, so the media bar is no longer
        // toggled. Observers and Rx subscriptions are released by unsubscribe, not here.
        fun detach() {
            fragment = null

            mediaBar?.stopListening()
        }

        // LiveData observers follow the owner's lifecycle. The Rx streams subscribe on the io
        // scheduler, deliver on the main thread, and each Disposable goes into trash for
        // unsubscribe to clear. An error on any stream reaches a handler that does nothing, and
        // under Rx rules that stream then delivers nothing further.
        override fun bind(
            owner: LifecycleOwner,
            vm: CommentInputViewModel,
        ) {
            viewModel = vm
            lifecycleOwner = owner
            vm.observeCardPreview()
            vm.uiStateLiveData.observe(owner, viewStateData)
            vm.panelStateLiveData.observe(owner, stickerVisibilityData)
            vm.mediaItems.observe(owner, attachmentsData)
            vm.sendEnabledLiveData.observe(owner, postButtonData)
            getCachedView<AddLinkWidget>(ViewIds.linkWidget)?.bind(
                owner,
                vm.hashtagSubject,
            )
            // Events are handled as they arrive, turning into paywall or email-confirmation
            // prompts.
            vm.eventLiveData.observe(owner) { handleEvent(it) }

            // Observes UI events
            vm.showMediaPanel
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onOpenMediaPicker(it)
                }, {
                    onOpenMediaPickerError(it)
                }).also { addDisposable(it) }

            vm.imagesSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onShowReplaceAttachment(it)
                }, {
                    onReplaceAttachmentError(it)
                }).also { addDisposable(it) }

            vm.loadingSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResetInput(it)
                }, {
                    onResetInputError(it)
                }).also { addDisposable(it) }

            vm.stickerSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onStickerPackSelected(it)
                }, {
                    onStickerPayWallError(it)
                }).also { addDisposable(it) }

            vm.commentIdSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onEditCommentReset(it)
                }, {
                    onEditCommentError(it)
                }).also { addDisposable(it) }

            // The view model's watcher is added after the one from init, so both run on each edit.
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.addTextChangedListener(vm.textWatcher)
            vm.loadingLiveData.observe(owner, savingObserver)
        }

        // Reverses bind. It removes the view model's watcher and the four stored observers, and
        // lets the link widget and view model release their own subscriptions. It then clears
        // lifecycleOwner, so a pending sticker-panel callback is skipped, and disposes everything
        // in trash.
        override fun unsubscribe() {
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.removeTextChangedListener(viewModel?.textWatcher)
            getCachedView<AddLinkWidget>(ViewIds.linkWidget)?.unsubscribe()

            viewModel?.disposeAll()
            viewModel?.uiStateLiveData?.removeObserver(viewStateData)
            viewModel?.panelStateLiveData?.removeObserver(stickerVisibilityData)
            viewModel?.mediaItems?.removeObserver(attachmentsData)
            viewModel?.sendEnabledLiveData?.removeObserver(postButtonData)

            lifecycleOwner = null
            clearDisposables()
        }

        // Only PaywallRequired and EmailUnconfirmed are acted on; other events are ignored.
        private fun handleEvent(event: CommentEvent) {
            when {
                event is CommentEvent.PaywallRequired -> {
                    // The paywall offers only the event's plans that are also premium plans,
                    // passed by name; with plans A and B where only B is premium, just B is
                    // offered. onPurchased runs only on PurchaseSuccess.
                    paywallNavigation?.launch(
                        (event.plans intersect SubscriptionPlan.premiumPlans()).map { it.name }.toSet(),
                    ) { purchased ->
                        if (purchased is PaywallNavigation.PurchaseResult.PurchaseSuccess) {
                            event.onPurchased.invoke()
                        }
                    }
                }

                event is CommentEvent.EmailUnconfirmed -> {
                    findFragmentActivity()?.showIfUnconfirmedForActivity()
                }
            }
        }

        // The dialog and button index go unused; confirming reopens the picker for the same
        // display mode.
        private fun onReplaceConfirmed(
            displayMode: ImageDisplayMode,
            dialogInterface: DialogInterface,
            i: Int,
        ) {
            viewModel?.openMediaPicker(displayMode)
        }

        /*
     *  Shows the replace warning if already attached an image or GIF
     * */
        private fun showReplaceWarning(displayMode: ImageDisplayMode) {
            val title = context.getString(R.string.warning)
            val body = context.getString(R.string.warning_replace_post_media)
            val positiveBtn = context.getString(R.string.replace)

            context.run {
                showConfirmDialog(
                    title,
                    body,
                    positiveBtn,
                    onConfirm = { dialogInterface, i ->
                        onReplaceConfirmed(displayMode, dialogInterface, i)
                    },
                )
            }
        }

        /*
    * Shows the media picker dialog
    * */
        private fun startMediaPicker() {
            // Hide the keyboard before showing the media picker.
            hideKeyboardFrom()

            // Shows the media picker
            fragment?.activity?.run {
                // Offers camera photo, camera video, gallery photos and gallery videos. Nothing
                // opens if the fragment is detached or has no activity.
                showMediaPicker(
                    this,
                    "CommentInputWidget#startMediaPicker",
                        EnumSet.of(
                            MediaChoice.TAKE_PHOTO,
                            MediaChoice.TAKE_VIDEO,
                            MediaChoice.GALLERY_PHOTOS,
                            MediaChoice.GALLERY_VIDEOS,
                        ),
                ).show()
            }
        }

        // The result returns to the fragment's onActivityResult with PICK_GIPHY's ordinal as the
        // request code, so the handler must match that value. Nothing happens without a fragment.
        private fun startGiphy() {
            fragment?.apply {
                startActivityForResult(Intent(requireContext(), GiphyActivity::class.java), PickRequestCode.PICK_GIPHY.ordinal)
            }
        }

        // IMAGES opens the device media picker and GIF opens Giphy; any other mode is ignored.
        private fun onOpenMediaPicker(displayMode: ImageDisplayMode) {
            when (displayMode) {
                ImageDisplayMode.IMAGES -> startMediaPicker()
                ImageDisplayMode.GIF -> startGiphy()
                else -> {
                    /* no-op */
                }
            }
        }

        private fun onOpenMediaPickerError(error: Throwable) {
            // Do nothing
        }

        // This stream emits when media is already attached, so the user confirms before the picker
        // replaces it.
        private fun onShowReplaceAttachment(displayMode: ImageDisplayMode) {
            showReplaceWarning(displayMode)
        }

        private fun onReplaceAttachmentError(error: Throwable) {
            // Do nothing
        }

        // Clears the field whatever flag is emitted; the text watchers then run for the empty
        // text.
        private fun onResetInput(resetInput: Boolean) {
            getCachedView<DEditTextSelectable>(ViewIds.commentText)?.setText("")
            hideKeyboardFrom()
        }

        private fun onResetInputError(error: Throwable) {
            // Do nothing
        }

        // Runs when the sticker sheet invokes its purchase listener, letting the view model reopen
        // the sticker state.
        private fun onStickerDialogDismissed() {
            viewModel?.onStickerIconReopen()
        }

        private fun onStickerPackSelected(stickerPack: StickerPackData) {
            // The keyboard is hidden before the sheet appears.
            hideKeyboardFrom()
            showStickerSheet(stickerPack)
        }

        private fun showStickerSheet(stickerPack: StickerPackData) {
            // The sheet is shown only when an attached fragment has a fragment manager; otherwise
            // the dialog instance is simply discarded.
            val dialog = StickerPackDetailsDialog.newInstance(stickerPack)
            fragment?.let { safeFrag ->
                safeFrag.fragmentManager?.let { manager ->
                    dialog.show(manager, DialogTags.Sticker.tag())
                    dialog.purchaseListener = StickerPackDetailsDialog.PurchaseListener {
                        onStickerDialogDismissed()
                    }
                }
            }
        }

        private fun onStickerPayWallError(error: Throwable) {
            // Do nothing
        }

        // The emitted comment id, which may be null, is not used.
        private fun onEditCommentReset(resetInput: Long?) {
            // Do nothing
        }

        // Returns the cached view for id, calling findViewById on first use. A missing view
        // returns null through the non-local return, so nothing is cached and the lookup repeats
        // next time. The cast is unchecked, so a wrong type argument fails with ClassCastException
        // where the result is used, not here.
        @Suppress("UNCHECKED_CAST")
        fun <T : View> getCachedView(id: Int): T? = viewCache.getOrPut(id) { findViewById<View>(id) ?: return null } as T?

        private fun onEditCommentError(error: Throwable) {
            // Do nothing
        }

        // Returns the view model's onBackPressed answer, or false before bind.
        fun isPostEnabled(): Boolean = viewModel?.onBackPressed() ?: false

        // Returns the view model's isSubmittable answer, or false before bind.
        fun isStickerMode(): Boolean = viewModel?.isSubmittable() ?: false

        // Delegates to the view model's onSubmitSuccess and does nothing before bind.
        fun clearInput() {
            viewModel?.onSubmitSuccess()
        }
    }
