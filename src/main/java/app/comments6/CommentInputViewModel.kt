/*
 * Backs a comment input widget: it holds the draft's reply or edit target, mentioned user ids, one
 * media attachment, a pending sticker id and a link preview, and exposes them to the view through
 * LiveData and RxJava subjects. Text typed into the editor passes through textWatcher to the link
 * lookup. Picker callbacks add attachments. The sticker panel opens only after owned products are
 * fetched. submitComment and submitEdit first pass checkCanComment, build a CreateCommentRequest
 * and hand the repository Observable to subscribeToCommentRequest, which resets the draft through
 * onSubmitSuccess or clears the sending flag on failure. Draft text exists only after
 * attachStickerPicker has run, and disposeAll ends the RxJava subscriptions and the preview
 * channel.
 */
package app.comments6

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import account.AccountRepository
import app.cache.PostCache
import app.comments2.CommentController
import app.comments2.GifAttachment
import app.comments2.MediaPickerListener
import app.comments2.MediaThumbnail
import app.comments2.PhotoAttachment
import app.comments2.VideoAttachment
import app.comments3.CommentsRepository
import app.comments5.CreateCommentRequest
import events.CommentEvent
import events.EventBus
import link.AddLinkData
import link.AddLinkViewModel
import app.ui.liveDataOf as mutableLiveDataOf
import app.logging2.LogHub
import app.messages.MessagePoster
import app.sticker.StickerController
import app.sticker.StickerPickerListener
import app.stickers2.StickerPackSource
import subscription.SubscriptionPrompt as SubscriptionEvent
import subscription.SubscriptionViewModel
import billing7.SubscriptionService
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mention.MentionChooser
import mention.MentionChooserFactory
import mention.MentionChooserFactoryImpl
import subscription.SubscriptionApi
import upload.ProgressListener
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.rallavik.CardPreviewResponse
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import app.comments6.CommentInputState as CommentState
import uk.co.valroro.model.AssetType
import uk.co.valroro.odins.R
import app.ui3.SelectionNotifyingEditText as DEditTextSelectable
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData
import java.util.concurrent.TimeUnit

/**
 * Implements both picker listener interfaces, so selections from the sticker controller and the
 * media pickers arrive in the override methods below; atMentionWatcherFactory defaults to
 * MentionChooserFactoryImpl when no factory is passed.
 */
class CommentInputViewModel(
        private val assetType: AssetType,
        private val context: Context,
        stickersRepository: StickerPackSource,
        private val commentsRepositoryV2: CommentsRepository,
        private val appRepository: AppRepository,
        private val parentId: Long,
        private val accountRepository: AccountRepository,
        private val billingService: SubscriptionApi,
        private val billingRepository: SubscriptionService,
        private val previewCardRepository: PreviewCardRepository2,
        private val atMentionWatcherFactory: MentionChooserFactory = MentionChooserFactoryImpl(),
        private val messagePipe: MessagePoster,
        private val discipleEventBus: EventBus,
        private val postsV2Cache: PostCache,
        private val subscriptionVM: SubscriptionViewModel
) : StickerPickerListener, MediaPickerListener {

    /**
     * Holds every RxJava subscription made here, so disposeAll can end them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Edit target: when set, it is sent as the comment id in preference to commentId, and it
     * switches replyHint to the reply label.
     */
    private var editingCommentId: String? = null
    /**
     * Reply or edit target; a non-null value alone makes isSubmittable true and makes
     * startEditComment choose the Reply state.
     */
    private var commentId: Long? = null

    /**
     * Sticker id waiting to be sent: onStickerSelected sets it and submitComment consumes and
     * clears it. A non-null value lets an otherwise empty comment through.
     */
    private var pendingText: String? = null

    var view: CommentController? = null
    var uiState: CommentState? = null
    private lateinit var author: String
    /**
     * File path set by setAssetName and returned by capturedFilePath; onDismissed and onCancelled
     * turn it into a photo or a video attachment.
     */
    private var assetName: String? = null
    /**
     * Cache of owned products: when set, onStickerIconFragmentOpen skips the billing call, and
     * onStickerIconReopen clears it to force a new fetch.
     */
    var ownedProducts: OwnedProductsDto? = null
    /**
     * Editor helper created once by attachStickerPicker and dropped by releaseStickerPicker; while
     * it is null, the draft text reads as null everywhere.
     */
    private var stickerPicker: MentionChooser? = null

    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // start and count describe the inserted range, so start + count - 1 is the last inserted
        // character.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrEmpty()) return

            var command = start + count - 1
            // A deletion at index 0 gives -1 here, so the value is clamped to the first character.
            if (command < 0) command = 0

            // a typed space ends the last word, which is checked for a link
            if (s[command] == ' ') {
                // With no earlier space the word starts at index 0; trim drops the leading space
                // that lastIndexOf leaves in the substring.
                var startStr = s.substring(0, command).lastIndexOf(" ")
                if (startStr < 0) startStr = 0
                val sub = s.substring(startStr, command).trim()
                loadLinkPreview(sub)
            }
        }
    }

    /**
     * Starts true; checkCanComment sets it to its result only on the paths that reach the end of
     * that method.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Emits which picker panel to open, GIF or IMAGES; used when no media is attached or when the
     * open is forced.
     */
    val showMediaPanel: PublishSubject<ImageDisplayMode> = PublishSubject.create()
    /**
     * Receives the picker mode instead of showMediaPanel when an attachment already exists and the
     * open is not forced.
     */
    val imagesSubject: PublishSubject<ImageDisplayMode> = PublishSubject.create()
    val stickerSubject: PublishSubject<StickerPackData> = PublishSubject.create()
    val uiStateLiveData = MutableLiveData<CommentState>()
    val panelStateLiveData = MutableLiveData<PurchaseState>()
    /**
     * Starts false; updateSendEnabled recomputes it from the media, the link and the text.
     */
    val sendEnabledLiveData: MutableLiveData<Boolean> = mutableLiveDataOf(false)
    /**
     * Holds at most one attachment, because addMedia replaces the whole list.
     */
    val mediaItems = MutableLiveData<List<MediaThumbnail>>()
    /**
     * User ids mentioned in the draft; each request carries the list, and it is cleared after a
     * successful submit.
     */
    val mentions = ArrayList<Long>()

    val stickerController = StickerController(context, stickersRepository, billingRepository, this)

    /**
     * Every state other than Pending counts as open, including the Unavailable state set while
     * owned products load.
     */
    val hasPanelOpen get() = panelStateLiveData.value != PurchaseState.Pending

    /**
     * Chooses the label from editingCommentId alone; a blank id counts as no edit.
     */
    val replyHint: CharSequence get() {
        return if (!editingCommentId.isNullOrBlank()) {
            context.resources.getString(R.string.layout_info_label_reply)
        } else {
            context.resources.getString(R.string.layout_info_label_comment)
        }
    }

    /**
     * Holds the draft's link URL and its preview data; the link feeds updateSendEnabled and the
     * request's externalLinkUrl.
     */
    val hashtagSubject = AddLinkViewModel()

    val subscriptionState: LiveData<SubscriptionEvent> get() = subscriptionVM.prompts

    /** The subscription prompts as the input widget's events: the paywall for the prompt's plans. */
    val eventLiveData: LiveData<CommentEvent> get() = subscriptionState.map { (it as SubscriptionEvent.Request).let { r -> CommentEvent.PaywallRequired(r.plans, r.dispatch) } }

    /**
     * True when there is a reply target, a loaded preview, any editor text (empty text counts,
     * since only null is rejected) or an attachment.
     */
    fun isSubmittable(): Boolean {
        return commentId != null ||
            hashtagSubject.getPreview().value != null ||
            stickerPicker?.getText() != null ||
            mediaItems.value?.isNotEmpty() == true
    }

    /**
     * Seeds the LiveData values so they can be read before any action runs.
     */
    init {
        uiStateLiveData.value = CommentState.Idle(false, false)
        panelStateLiveData.value = PurchaseState.Pending
        mediaItems.value = emptyList()
        loadingLiveData.value = true
    }

    fun setAssetName(name: String) {
        this.assetName = name
    }

    fun capturedFilePath(): String? = assetName

    /**
     * Emits the old reply target on commentIdSubject before clearing it; the new Idle state keeps
     * the enabled and sending flags.
     */
    fun resetComment() {
        commentId?.let {
            commentIdSubject.onNext(it)
        }
        hashtagSubject.getPreview().postValue(null)
        hashtagSubject.setLink(null)
        loadingSubject.onNext(true)
        editingCommentId = null
        commentId = null

        currentState.let {
            uiStateLiveData.value = CommentState.Idle(it.isEnabled, it.isSending)
        }
    }

    /**
     * Drops only the reply target; editingCommentId, the preview and the link stay as they are.
     */
    fun clearReplyTarget() {
        commentId = null

        currentState.let {
            uiStateLiveData.value = CommentState.Idle(it.isEnabled, it.isSending)
        }
    }

    /**
     * A null commentId leaves the state Idle; otherwise the state becomes Reply with the author
     * name.
     */
    fun startEditComment(
            editingCommentId: String?,
            commentId: Long?,
            authorId: Long,
            author: String) {
        this.editingCommentId = editingCommentId
        this.commentId = commentId
        this.author = author
        // Adds the author once; the list is cleared by startEditCommentWithText and after a
        // successful submit.
        if (!mentions.contains(authorId)) mentions.add(authorId)

        currentState.let {
            if (commentId == null) {
                uiStateLiveData.value = CommentState.Idle(it.isEnabled, it.isSending)
            } else {
                uiStateLiveData.value = CommentState.Reply(it.isEnabled, it.isSending, author)
            }
        }
    }

    /**
     * commentId must be numeric, because toLong throws NumberFormatException otherwise; the given
     * mentions replace the current list before the Text state carries the text.
     */
    fun startEditCommentWithText(
            editingCommentId: String?, commentId: String, text: CharSequence?, mentions: List<Long>) {
        this.editingCommentId = editingCommentId
        this.commentId = commentId.toLong()

        currentState.let {
            this.mentions.clear()
            this.mentions.addAll(mentions)
            uiStateLiveData.value = CommentState.Text(it.isEnabled, it.isSending, text, mentions)
        }
    }

    /**
     * Emits the reply target id that resetComment is about to clear.
     */
    val commentIdSubject: PublishSubject<Long> = PublishSubject.create()

    /**
     * Falls back to Idle with both flags false when no state has been set.
     */
    private val currentState: CommentState get() = uiStateLiveData.value ?: CommentState.Idle(false, false)


    /**
     * Returns true when the back press was used to close the sticker panel, and false when the
     * caller should handle it.
     */
    fun onBackPressed(): Boolean {
        return if (hasPanelOpen) {
            resetPanelState() //close panel
            true
        } else {
            false
        }
    }

    // panel actions
    fun handleBackPressed() {
        // Works as a toggle: Pending starts the owned-product check that opens the panel,
        // Unavailable means that check is still running and is ignored, and Owned closes the
        // panel.
        when (panelStateLiveData.value ?: PurchaseState.Pending) {
            PurchaseState.Pending -> onStickerIconFragmentOpen()
            PurchaseState.Unavailable -> return
            is PurchaseState.Owned -> panelStateLiveData.value = PurchaseState.Pending
        }
    }

    fun onStickerIconFragmentOpen() {
        // Only a closed panel starts the flow, so a second tap cannot start another load while one
        // runs or while the panel is open.
        if (panelStateLiveData.value != PurchaseState.Pending) return
        panelStateLiveData.value = PurchaseState.Unavailable
        // Owned products come from the cache if it is set, otherwise from billingService inside a
        // coroutine; the LiveData is then updated on the main dispatcher, since setValue must run
        // on the main thread.
        GlobalScope.launch {
            val owned = if (ownedProducts != null) {
                Either.Right(ownedProducts!!)
            } else {
                billingService.getOwnedProducts2()
            }
            withContext(Dispatchers.Main) {
                // On failure the panel returns to Pending, so the next tap retries; on success the
                // products are cached and the panel opens as Owned.
                owned.foldTo({
                    panelStateLiveData.value = PurchaseState.Pending
                    LogHub.log(TAG, it.errorMessage)
                    it.exception?.printStackTrace()
                }, {
                    ownedProducts = it
                    panelStateLiveData.value = PurchaseState.Owned(it)
                })
            }
        }
    }

    /**
     * Clearing the cache makes the next open call billingService again; it still does nothing
     * unless the panel is Pending.
     */
    fun onStickerIconReopen() {
        ownedProducts = null
        onStickerIconFragmentOpen()
    }

    // Media / GIF panel actions
    fun showGifPicker(force: Boolean = false) {
        // With an attachment present and force false, the mode goes to imagesSubject instead of
        // opening the panel; force skips that check.
        val items = mediaItems.value
        if (!items.isNullOrEmpty() && !force) imagesSubject.onNext(ImageDisplayMode.GIF)
        else showMediaPanel.onNext(ImageDisplayMode.GIF)
    }

    // images
    fun showImagePicker(force: Boolean = false) {
        // Follows the same rule as showGifPicker, for the image picker.
        val items = mediaItems.value
        if (!items.isNullOrEmpty() && !force) imagesSubject.onNext(ImageDisplayMode.IMAGES)
        else showMediaPanel.onNext(ImageDisplayMode.IMAGES)
    }

    /**
     * Forces the chosen picker open; any other mode does nothing.
     */
    fun openMediaPicker(mediaPicker: ImageDisplayMode) {
        when (mediaPicker) {
            ImageDisplayMode.GIF -> showGifPicker(true)
            ImageDisplayMode.IMAGES -> showImagePicker(true)
            else -> {}
        }
    }

    /**
     * Send state is recomputed because the attachment may have been the only content.
     */
    fun clearMedia() {
        mediaItems.value = emptyList()
        updateSendEnabled()
    }

    /**
     * Empties the whole draft after a server success: panel closed, targets cleared, sending
     * false, upload progress hidden, link and preview removed, mentions and media emptied.
     */
    fun onSubmitSuccess() {
        currentState.let {
            panelStateLiveData.value = PurchaseState.Pending
            commentId = null
            editingCommentId = null
            uiStateLiveData.value = CommentState.Idle(it.isEnabled, false)
            loadingSubject.onNext(true)
            discipleEventBus.post(CommentEvent.Loading(false, 0))
            hashtagSubject.setPreview(null)
            hashtagSubject.setLink(null)
            mentions.clear()

            mediaItems.value = emptyList()
        }
    }

    /**
     * When a post requires plans, it asks for a subscription whose callback refreshes the post,
     * and it returns false.
     */
    fun checkCanComment(): Boolean {
        var result = true

        subscriptionVM.run {
            if (canInteract()) {
                // Non-post assets need no plan check; returning here leaves loadingLiveData
                // unchanged.
                if (assetType != AssetType.posts) return true

                // A post missing from the cache blocks the comment, again without touching
                // loadingLiveData.
                val post = postsV2Cache.getPost(parentId.toString()) ?: return false
                if (post.hasRequiredPlans()) {
                    requireSubscription(SubscriptionEvent.Request(post.requiredPlans) {
                        view?.refreshPost()
                    })
                    result = false
                }
            } else {
                // Users who cannot interact are shown the subscription prompt instead.
                showSubscriptionPrompt()
                result = false
            }
        }

        loadingLiveData.value = result
        return result
    }

    fun resetPanelState() {
        panelStateLiveData.value = PurchaseState.Pending
    }

    // state
    fun setSending(sending: Boolean) {
        // Rebuilds the same state variant with only the sending flag changed, keeping its text,
        // mentions or author.
        currentState.let {
            uiStateLiveData.value = when (it) {
                is CommentState.Idle -> CommentState.Idle(it.isEnabled, sending)
                is CommentState.Text -> CommentState.Text(it.isEnabled, sending, it.text, it.mentions)
                is CommentState.Reply -> CommentState.Reply(it.isEnabled, sending, it.author)
            }
        }

        // Ending a send also resets upload progress by posting a Loading event with false and 0.
        if (!sending) {
            discipleEventBus.post(CommentEvent.Loading(false, 0))
        }
    }

    /**
     * Replaces any earlier attachment, so a draft holds one media item at most.
     */
    fun addMedia(item: MediaThumbnail) {
        mediaItems.value = listOf(item)
        updateSendEnabled()
    }

    /**
     * Send is enabled by an attachment, a link or non-empty editor text; with no editor helper the
     * text counts as absent.
     */
    fun updateSendEnabled() {
        sendEnabledLiveData.value = (mediaItems.value ?: listOf()).isNotEmpty()
                || hashtagSubject.getLink() != null
                || stickerPicker?.getText()?.isNotEmpty() ?: false

    }

    /**
     * Builds and posts a new comment or reply from the editor text, the one attachment, the link
     * and any pending sticker id.
     */
    fun submitComment() {
        if (!checkCanComment()) return

        // text
        val commentText = stickerPicker?.getText()

        // media
        var items = mediaItems.value ?: emptyList()
        val hasMedia = items.isNotEmpty()

        // link
        val hasLink = hashtagSubject.getLink() != null

        // Returns when there is nothing to send: no text, no media, no link and no sticker.
        if (commentText.isNullOrEmpty() && !hasMedia && !hasLink && pendingText == null) return

        // The first attachment's media type enum name, lowercased, becomes the request's
        // mediaType.
        val mediaType = when {
            items.isNotEmpty() -> items[0].mediaType.name.lowercase()
            else -> null
        }

        val requestBody = CreateCommentRequest(
                content = commentText,
                mediaType = mediaType,
                stickerId = pendingText,
                mentions = mentions,
                externalLinkUrl = hashtagSubject.getLink()
        )
        // Cleared before posting so the sticker is not added to the next comment as well.
        pendingText = null

        val _mediaItems = ArrayList<UploadMediaFile>()

        // set media
        if (hasMedia) {
            // GIFs are sent by id with the provider set, photos as bytes read from the attachment
            // inside the lambda given to createImage, and videos as a file from getFile.
            when (items[0]) {
                is GifAttachment -> {
                    requestBody.gif_provider = "giphy"
                    requestBody.gif_ids = mutableListOf(
                            (items[0] as GifAttachment).gifResult.id
                    )
                    _mediaItems.add(UploadMediaFile.createGif(
                            (items[0] as GifAttachment).gifResult.id)
                    )
                }
                is PhotoAttachment -> {
                    _mediaItems.add(UploadMediaFile.createImage("") {
                        (items[0] as PhotoAttachment).readBytes(context)
                    })
                }
                is VideoAttachment -> {
                    val fileName = (items[0] as VideoAttachment).getFile(context)
                    _mediaItems.add(UploadMediaFile.createVideo(fileName))
                }
            }
        }

        // The edit target takes precedence over the reply target; when both are null, no id is
        // sent.
        val id = editingCommentId ?: commentId?.toString()
        // The start of upload progress is posted only when files are uploaded; later progress
        // comes from the listener.
        if(_mediaItems.size > 0)
            discipleEventBus.post(CommentEvent.Loading(true, 0))
        setSending(true)
        // On success the attachment list is cleared first, then onSubmitSuccess resets the rest of
        // the draft.
        subscribeToCommentRequest(commentsRepositoryV2.postCommentWithMedia(
                assetType.name,
                parentId.toString(),
                id,
                requestBody,
                _mediaItems,
                object : ProgressListener {
                    override fun onProgress(progress: Int) {
                        discipleEventBus.post(CommentEvent.Loading(true, progress))
                    }
                }

        )) { mediaItems.value = emptyList() }
    }

    /**
     * Saves the editor text to the comment in commentId. It needs non-empty text and a commentId,
     * and the boolean passed to postComment tells whether editingCommentId is set.
     */
    fun submitEdit() {
        if (!checkCanComment()) return

        val commentText = if (!stickerPicker?.getText().isNullOrEmpty()) stickerPicker?.getText() else null
        if (commentText.isNullOrEmpty()) return

        commentId?.let { commentId ->
            setSending(true)
            // Results are debounced by 200 ms before the success callback highlights the returned
            // comment.
            val edit = commentsRepositoryV2.postComment(commentId.toString(),
                    CreateCommentRequest(
                            content = commentText,
                            mentions = mentions
                    ), editingCommentId != null)
                    .debounce(200, TimeUnit.MILLISECONDS)
            subscribeToCommentRequest(edit) {
                view?.setHighlightedComment(it.comment.id, true)
            }

        }
    }

    /**
     * Creates the editor helper only on the first call and reuses it afterwards; each call passes
     * the mention list and parent id to showMentions, and to showHashtags when the app features
     * enable hashtags.
     */
    fun attachStickerPicker(activity: FragmentActivity,
                            view: View,
                            fragmentManager: FragmentManager,
                            editText: DEditTextSelectable
    ) {
        if (stickerPicker == null) stickerPicker = atMentionWatcherFactory.createChooser(activity, view, fragmentManager, editText)

        stickerPicker?.showMentions(mentions, parentId)
        if (appRepository.appFeatures().areHashtagsEnabled()) {
            stickerPicker?.showHashtags(mentions, parentId)
        }
    }

    /**
     * After this the draft text reads as null until attachStickerPicker runs again.
     */
    fun releaseStickerPicker() {
        stickerPicker?.reset()
        stickerPicker = null
    }

    fun setInputEnabled(enabled: Boolean) {
        stickerPicker?.setActive(enabled)
    }

    /**
     * When subscribeToChannel returns a value for the word, that value is stored as the draft link
     * right away; the getLinkPreview result is only logged, and errors go to messagePipe.
     */
    private fun loadLinkPreview(link: String) {
        previewCardRepository.subscribeToChannel(link)
                ?.let {
                    previewCardRepository.getLinkPreview(it)
                            .subscribe({
                                logPreviewResult(it)
                            }, {
                                messagePipe.postException(it)
                            }).also { disposables.add(it) }
                    hashtagSubject.setLink(it)
                }
    }

    /**
     * Runs the request on the io scheduler and handles results on the main thread. A Left result
     * or a stream error only clears the sending flag, while a Right runs the callback and then
     * onSubmitSuccess.
     */
    private fun <O> subscribeToCommentRequest(m: Observable<Either<BasicError, O>>,
                                              function: ((O) -> (Unit))? ) {
        m.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    result.fold({ error ->
                        setSending(false)
                    }, {
                        function?.invoke(it)
                        onSubmitSuccess()
                    })
                }, { t ->
                    setSending(false)
                })
                .also { disposables.add(it) }
    }

    /**
     * Logs only whether the preview succeeded; the string value is not used.
     */
    private fun logPreviewResult(result: Either<BasicError, String>) {
        if(result.isLeft)
            LogHub.log(TAG, "preview loading error")
        else
            LogHub.log(TAG, "preview loaded")
    }

    // interface listeners
    override fun onTextEntered(dataString: String) {
        // These listener callbacks wrap the received string as an attachment: a photo here, a
        // video in onUrlClicked.
        addMedia(PhotoAttachment(dataString))
    }

    override fun onUrlClicked(dataString: String) {
        addMedia(VideoAttachment(dataString))
    }

    override fun onGifSelected(gifResult: GifResult) {
        addMedia(GifAttachment(gifResult))
    }

    override fun onStickerSelected(stickerPack: StickerPackData, sticker: StickerData) {
        // Selecting a sticker sends it at once, together with any draft text, media or link.
        pendingText = sticker.id
        submitComment()
    }

    override fun onDismissed() {
        capturedFilePath()?.let {
            addMedia(PhotoAttachment("file://$it"))
        }
    }

    override fun onStickerPackSelected(it: StickerPackData) {
        stickerSubject.onNext(it)
    }

    override fun onCancelled() {
        capturedFilePath()?.let { addMedia(VideoAttachment(it)) }
    }

    fun disposeAll() {
        // clear disposes the current subscriptions but keeps the composite usable for new ones.
        disposables.clear()
        previewCardRepository.unsubscribe()
    }

    /**
     * Emits true whenever resetComment or onSubmitSuccess resets the draft.
     */
    val loadingSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Each call adds a separate subscription, which lasts until disposeAll.
     */
    fun observeCardPreview() {
        previewCardRepository.onCardLoaded()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onCardPreview(it)
                }, {
                    logCardError(it)
                })
                .also { disposables.add(it) }
    }

    private fun logCardError(error: Throwable) {
        LogHub.logError(TAG, "previewCardRepository.onCardLoaded()", error)
    }

    private fun onCardPreview(cardPreview: CardPreviewResponse) {
        // Cards without an external link are ignored.
        cardPreview.externalLink ?: return

        val link = cardPreview.externalLink?.ogMetadata?.url
                ?: cardPreview.externalLink?.canonicalUrl
                ?: ""

        hashtagSubject.setPreview(AddLinkData(
                title = cardPreview.externalLink?.ogMetadata?.title,
                site = Uri.parse(link).host,
                image = cardPreview.externalLink?.ogMetadata?.image
        ))
        hashtagSubject.setLink(link)
    }

    companion object {
        private const val TAG = "CommentInputWidgetVM"
    }
}
