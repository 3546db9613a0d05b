/*
 * Drives a compose-or-edit screen for wall posts. onCreate reads the arguments that
 * Args.createArgs writes. onViewCreated binds the views, builds postOptions and wires every
 * button. Attachments collect in mediaAdapter, and a link preview is loaded from the typed text.
 * The post button runs onPostClick, which builds an upload list on an io thread, calls
 * postsRepository.createPost and then broadcasts a PostCreatedEvent. The save button sends an
 * UpdatePostRequest instead. postOptions, mentions, mediaAdapter and the
 * hasPendingChanges/allowExit flags are shared by all these paths. Subscriptions go into
 * disposables3 and are dropped when the view is destroyed.
 */
package uk.co.valroro.domain.wall.addpost

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import account.AccountRepository
import app.dialog.showFragmentDialog as showDialog
import analytics.PostAnalytics
import app.ui.attrs.getCustomThemeFromFragment
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import app.di.AppConnectivity
import app.dialogs.MediaChoice
import app.dialogs.PostSettingsDialogFragment
import dialogs.createMediaPicker
import dialogs.showConfirmDialog
import core.either.Either
import events2.EventBus
import events.PostCreatedEvent
import events.PostUpdatedEvent
import giphy3.createGiphyNavigation
import app.player.LinkPreviewLoader
import app.player.SnackbarHelper
import app.glide.ImageLoader
import java.io.File
import java.util.EnumSet
import java.util.Locale
import javax.inject.Inject
import app.keyboard.KeyboardListener
import livestream.createLiveStreamNavigation
import app.media.CachedUriResolver
import app.media.IntentHelper
import app.media.NavigationHandler
import media.PendingFileStore
import app.media.PermissionRequester
import mention.MentionChooser
import mention.MentionChooserFactoryImpl
import redirect.Connectivity
import org.joda.time.DateTime
import app.picker.PickRequestCode
import app.posts2.PostsRepository2
import app.wall.preview.ImagePreviewAdapter
import app.wall.preview.ImagePreviewItem
import app.fragment.CircularRevealFragment
import playback2.PlaybackSession
import app.ui.ThemeColorProvider
import app.ui.share.ScreenConfig
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.domain.giphy.GiphyNavigation
import uk.co.valroro.domain.livechat.LiveStreamNavigation
import uk.co.valroro.odins.R
import upload.ProgressListener
import app.ui3.SelectionNotifyingEditText

/**
 * Edit mode exists only when actionType is EDIT and screenType is POST. That pair hides the attach
 * row, pre-fills the text, switches the toolbar and routes the save button to editPost.
 */
abstract class PostOnWallFragment : CircularRevealFragment(), ThemeColorProvider {

    /**
     * Stays 0 unless the arguments carry "postId". createArgs stores it only for ids of 0 or more.
     * The value goes to editPost as a string and to the mention chooser.
     */
    var postId: Long = 0

    /**
     * Null when the arguments carry no "screenType". COMMENT also hides the subscriber-only option
     * in setupSettingsDialog.
     */
    var screenType: ScreenType? = null

    var actionType: ActionType? = null

    /**
     * When true, trackedMediaType reports Meme whatever the post contains.
     */
    var isMeme: Boolean = false

    /**
     * The path returned by currentPath() is the file read back for PICK_VIDEO and PICK_CAMERA
     * results. The same store is handed to PermissionRequester when permission results arrive.
     */
    val permissionRequester = PendingFileStore()

    /**
     * Used when postOptions is built. onActivityResult copies it into postOptions.mediaType after
     * every successful pick. Video picks and the go-live callback set it to Video.
     */
    var mediaType: PostRequestOptionsDto.MediaType? = null

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var appConnectivity: AppConnectivity

    @Inject
    lateinit var network: Connectivity

    @Inject
    lateinit var previewCardRepository2: PreviewCardRepository2

    /**
     * Created on first access, and the hosting activity must already be attached because it
     * supplies the LayoutInflater. NONE means no locking, so only the main thread should touch it.
     */
    val previewHelper: LinkPreviewLoader by lazy(LazyThreadSafetyMode.NONE) {
        LinkPreviewLoader(
            LayoutInflater.from(activity), previewCardRepository2
        )
    }

    @Inject
    lateinit var postsRepository: PostsRepository2

    @Inject
    lateinit var localDataStorage: PlaybackSession

    val giphyNavigation: GiphyNavigation = createGiphyNavigation()

    /**
     * Assigned in onCreate, so nothing may read it earlier.
     */
    lateinit var liveStreamNavigation: LiveStreamNavigation

    /**
     * All the lateinit views below are filled by bindViews during onViewCreated. Reading any of
     * them before that throws UninitializedPropertyAccessException.
     */
    lateinit var addGifButton: View
    lateinit var goLiveButton: View
    lateinit var postSettingsButton: View
    lateinit var groupName: TextView
    lateinit var groupArrow: View
    lateinit var loader: RelativeLayout
    lateinit var postMessageText: SelectionNotifyingEditText

    lateinit var addFromCamera: ImageView
    lateinit var addFromGallery: ImageView

    lateinit var linkPreview: LinearLayout

    lateinit var imageContainer: RecyclerView
    lateinit var bottomActionWrap: ViewGroup
    lateinit var viewContainer: View
    lateinit var contentView: View

    lateinit var progressBar: CircleProgressBar

    lateinit var pic: ImageView

    lateinit var cogwheelButton: View
    /**
     * Rebuilt on every setupSettingsDialog call and cleared in onDestroy.
     */
    var settingsDialog: PostSettingsDialogFragment? = null

    /**
     * Looked up in the hosting activity's layout, not in this fragment's view. The lazy result is
     * cached after the first lookup, and it is null when the activity lacks the id, which is why
     * every use goes through ?. calls.
     */
    val saveButton: TextView? by lazy {
        requireActivity().findViewById<TextView>(R.id.profile_save_button)
    }

    val postButton: TextView? by lazy {
        requireActivity().findViewById<TextView>(R.id.post_button)
    }

    /**
     * Created in onViewCreated. onBackPressed dereferences it with !!, so the view must exist
     * before back is handled.
     */
    var keyboardWatcher: KeyboardListener? = null

    /**
     * setupPostOptions uses groupKey!!, so the arguments must contain "groupKey". finishOrBack
     * compares it with postOptions.wall to detect a change of group.
     */
    var groupKey: String? = null

    /**
     * When true, finishOrBack always goes back instead of opening another group's wall.
     */
    var oneFeed = false

    /**
     * Set when a create or update is submitted. finishOrBack opens the chosen group's wall only
     * after this is true, so discarding a draft just goes back.
     */
    var hasPendingChanges: Boolean = false

    /**
     * Built in setupPostOptions. Its wall is replaced by the group selector result, and the
     * settings dialog listener replaces the whole object. Many methods read it with !!, so it must
     * exist before they run.
     */
    var postOptions: PostRequestOptionsDto? = null

    /**
     * Seeded from "post_mentions". The same list instance goes to the mention chooser and is later
     * sent with createPost or UpdatePostRequest.
     */
    val mentions = ArrayList<Long>()

    var suggestionsHelper: MentionChooser? = null

    /**
     * Holds the original text in edit mode and null when creating. onBackPressed, showExitDialog
     * and hasTextChanged all branch on it.
     */
    var postText: String? = null

    /**
     * When true, back navigation is passed on without asking to discard the post.
     */
    var allowExit: Boolean = false

    /**
     * When present, onViewCreated attaches a live stream item as soon as the view is ready.
     */
    var liveStreamId: String? = null

    /**
     * Resolved by refreshGroupName from postOptions.wall. It is null when the account has no group
     * with that key. It feeds the permission checks in setupSettingsDialog and is sent with
     * createPost.
     */
    var group: Group? = null

    var keyboardShown: Boolean = false

    /**
     * clear() disposes pending subscriptions, so a createPost or editPost result arriving after
     * onDestroyView never reaches the old views. The composite stays usable for a recreated view.
     */
    val disposables3 = CompositeDisposable()

    /**
     * The adapter calls this lambda, which re-evaluates the media button limit and whether posting
     * or saving is allowed.
     */
    val mediaAdapter = ImagePreviewAdapter { updateMediaButtons(); updatePostButtonState() }

    // Theme text colour sent along with post updates
    var postTextStyle: Int = 0

    /**
     * Every key is optional, and a missing key leaves the field at its default. The keys match
     * those written by Args.createArgs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveStreamNavigation = createLiveStreamNavigation(this)
        val args = arguments
        if (args != null) {
            if (args.containsKey("postId")) {
                postId = args.getLong("postId")
            }
            if (args.containsKey("screenType")) {
                screenType = args.getSerializable("screenType") as ScreenType
            }
            if (args.containsKey("actionType")) {
                actionType = args.getSerializable("actionType") as ActionType
            }
            if (args.containsKey("groupKey")) {
                groupKey = args.getString("groupKey")
            }
            if (args.containsKey("postText")) {
                postText = args.getString("postText")
            }
            if (args.containsKey("live_Stream_id")) {
                liveStreamId = args.getString("live_Stream_id")
            }
            if (args.containsKey("post_mentions")) {
                val longArray = args.getLongArray("post_mentions")
                if (longArray != null) {
                    mentions.addAll(longArray.asList())
                }
            }
            // False unless the key exists and holds true. createArgs always writes it.
            oneFeed = args.containsKey("oneFeed") && args.getBoolean("oneFeed")
        }
        postTextStyle = getCustomThemeFromFragment().getColor("post_text")
    }

    override fun onDestroy() {
        super.onDestroy()
        settingsDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same composite can accept subscriptions if the view is
        // created again.
        disposables3.clear()
    }

    /**
     * Runs after onViewCreated, so postOptions already exists for refreshGroupName. This also
     * refreshes the label after returning from the group selector.
     */
    override fun onResume() {
        super.onResume()
        refreshGroupName()
        // Paired with release() in onPause, so preview loading only listens while the screen is
        // resumed.
        previewHelper.subscribeToCardLoaded(true)
        updatePostButtonState()
        // The emitted account is ignored. The subscription is only tracked so it is disposed with
        // the view.
        val disposable = accountRepository.loadAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
        disposables3.add(disposable)
    }

    override fun onPause() {
        super.onPause()
        previewHelper.release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards the result together with the pending file store. super is not called.
        PermissionRequester().onRequestPermissionsResult(permissionRequester, requireActivity(), requestCode, grantResults)
    }

    override fun layoutId(): Int = R.layout.popup_newpost

    /**
     * Both colours come from the fragment's custom theme by key.
     */
    override fun backgroundColor(): Int = getCustomThemeFromFragment().getColor("post_background")

    override fun bottomBarVisibility(): Int = View.GONE

    /**
     * Only an EDIT of a POST gets the editing title. Editing a comment still shows the create
     * title.
     */
    override fun toolbarConfig(): ScreenConfig {
        return if (actionType == ActionType.EDIT && screenType == ScreenType.POST) {
            ScreenConfig.editing(getString(R.string.editing_post))
        } else {
            ScreenConfig.creating(getString(R.string.create_post))
        }
    }

    override fun getAccentColor(): Int = getCustomThemeFromFragment().getColor("top_bar_background")

    /**
     * The keyboard is opened only after the reveal animation ends.
     */
    override fun onRevealFinished() {
        showKeyboard()
        keyboardShown = true
    }

    /**
     * Order matters here. bindViews must come first because every later step touches the views.
     * setupPostOptions must precede refreshGroupName and setupSettingsDialog, which read
     * postOptions!! and the resolved group.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        keyboardWatcher = KeyboardListener(view)
        // The callback is empty. Only isKeyboardOpen() is queried later, from onBackPressed.
        keyboardWatcher!!.listenForKeyboard { }
        if (activity is BaseActionBarActivity) {
            (activity as BaseActionBarActivity).updateActionBar()
        }
        val account = accountRepository.getCurrentAccount()
        setupImageContainer()
        setupTextWatcher()
        setupMediaButtons()
        setupPostButton()
        setupSaveButton()
        // Requires a signed-in account, since account!! throws otherwise.
        ImageLoader.loadAvatar(account!!.avatar, pic, account.id.toLong(), 400.0f)
        setupPostOptions()
        refreshGroupName()
        setupSettingsDialog()
        setupGifButton()
        setupGoLiveButton()
        suggestionsHelper = MentionChooserFactoryImpl().createChooser(
            activity as Context,
            viewContainer,
            requireActivity().supportFragmentManager,
            postMessageText
        )
        // Edit mode needs postText in the arguments, because postText!! is used to put the cursor
        // at the end. Only create mode attaches the link preview watcher.
        if (actionType == ActionType.EDIT && screenType == ScreenType.POST) {
            bottomActionWrap.visibility = View.GONE
            postMessageText.setText(postText)
            postMessageText.setSelection(postText!!.length)
        } else {
            previewHelper.setContainer(linkPreview)
            previewHelper.watchEditText(postMessageText)
        }
        setupSuggestions()
        mediaAdapter.imageWidth = imageContainer.paddingLeft
        // hasPreview counts toward canPost, so the buttons are re-evaluated whenever the preview
        // appears or disappears.
        previewHelper.getVisibilitySubject().subscribe { updatePostButtonState() }
        if (liveStreamId != null) {
            // Only postOptions.mediaType is set to Video here. The mediaType field keeps its
            // value.
            mediaAdapter.addPreviewItem(ImagePreviewItem.LiveStreamItem(liveStreamId!!))
            imageContainer.visibility = View.VISIBLE
            updateMediaButtons()
            updatePostButtonState()
            postOptions?.mediaType = PostRequestOptionsDto.MediaType.Video
        }
    }

    /**
     * Looks up every view in the fragment's own layout. The post and save buttons are the
     * exception, resolved lazily from the activity.
     */
    private fun bindViews(view: View) {
        addGifButton = view.findViewById(R.id.add_gif_button)
        goLiveButton = view.findViewById(R.id.go_live_button)
        postSettingsButton = view.findViewById(R.id.post_settings_button)
        groupName = view.findViewById(R.id.label_group_name)
        groupArrow = view.findViewById(R.id.group_arrow)
        loader = view.findViewById(R.id.loader)
        postMessageText = view.findViewById(R.id.newPostText)
        addFromCamera = view.findViewById(R.id.addFromCamera)
        addFromGallery = view.findViewById(R.id.addFromGallery)
        linkPreview = view.findViewById(R.id.link_preview)
        imageContainer = view.findViewById(R.id.image_container)
        bottomActionWrap = view.findViewById(R.id.attachLayout)
        viewContainer = view.findViewById(R.id.view_container)
        contentView = view.findViewById(R.id.content)
        progressBar = view.findViewById(R.id.progress_bar)
        pic = view.findViewById(R.id.statusitem_postedbythumb)
        cogwheelButton = view.findViewById(R.id.advanced_options_button)
    }

    /**
     * Only RESULT_OK is handled. The image container is made visible for every such result, group
     * selection included. Any exception is printed and swallowed, which also skips the button
     * updates and the mediaType copy at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val resolver = CachedUriResolver(requireContext())

        if (resultCode == Activity.RESULT_OK) {
            try {
                imageContainer.visibility = View.VISIBLE
                when (PickRequestCode.fromRequestCode(requestCode)) {
                    // A new wall takes the picked group's key. The settings dialog is rebuilt
                    // afterwards because its admin and sharing flags depend on the new group.
                    PickRequestCode.SELECT_GROUP -> {
                        val group: Group? = data?.extras?.getParcelable("GROUP")
                        if (group != null) {
                            val slug = group.key
                            if (slug != null) {
                                postOptions?.wall = slug
                                refreshGroupName()
                                setupSettingsDialog()
                            }
                        }
                    }
                    // A single uri is used only when clipData is absent or empty. For multiple
                    // picks, imageCount counts all adapter items once any ImageItem exists and
                    // counts 0 otherwise.
                    PickRequestCode.PICK_MEDIA -> {
                        val uri: String? = data?.data?.toString()
                        val cachedUri: String? =
                            if (data != null && uri != null) resolver.getCachedUri(uri) else null
                        val clipData = data?.clipData
                        if (cachedUri != null && (clipData == null || clipData.itemCount < 1)) {
                            mediaAdapter.addPreviewItem(ImagePreviewItem.ImageItem(requireActivity(), cachedUri))
                        } else if (clipData != null) {
                            // Example: 3 images already attached and 4 picked gives 3+4=7>5, so a
                            // warning shows. The loop then adds 2 more and stops at five. With
                            // only a gif attached, imageCount is 0 and no warning shows, but the
                            // loop still stops at five.
                            val imageCount = if (mediaAdapter.items.filterIsInstance<ImagePreviewItem.ImageItem>().any()) mediaAdapter.itemCount else 0
                            if ((imageCount + clipData.itemCount) > 5) {
                                SnackbarHelper(requireActivity()).showMessage(getString(R.string.error_posting_too_many_assets))
                            }
                            var i = 0
                            while (i < clipData.itemCount) {
                                if (mediaAdapter.itemCount == 5) break
                                mediaAdapter.addPreviewItem(ImagePreviewItem.ImageItem(requireActivity(), clipData.getItemAt(i++).uri.toString()))
                            }
                        }
                    }
                    PickRequestCode.PICK_VIDEO -> {
                        // The path was stored in the pending file store before the video capture
                        // started. The item is added only if validateType passes.
                        val filePath = permissionRequester.currentPath()
                        ImagePreviewItem.VideoItem(activity as Context, filePath, "file://$filePath")
                                .takeIf { it.validateType() }
                                ?.also { mediaAdapter.addPreviewItem(it) }
                    }
                    PickRequestCode.PICK_MEDIA_VIDEO -> {
                        // mediaType becomes Video even when validation rejects the file. data!!
                        // throws on a null intent, and the catch below swallows it.
                        mediaType = PostRequestOptionsDto.MediaType.Video
                        val uri = resolver.getCachedUri(data!!.data?.toString())
                        ImagePreviewItem.VideoItem(activity as Context, null, uri.toString())
                                .takeIf { it.validateType() }
                                ?.also { mediaAdapter.addPreviewItem(it) }
                    }
                    PickRequestCode.PICK_CAMERA -> {
                        // The photo lands at the path stored before the camera was launched.
                        val filePath = permissionRequester.currentPath()
                        mediaAdapter.addPreviewItem(ImagePreviewItem.ImageItem(activity as Context, "file://$filePath"))
                    }
                    else -> {
                    }
                }

                updateMediaButtons()
                updatePostButtonState()
                // Runs for every successful request code, so a group selection also overwrites
                // postOptions.mediaType with the current mediaType field.
                postOptions!!.mediaType = mediaType
                postButton?.isEnabled = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uploads the attached media and creates the post.
     */
    private fun onPostClick(a: PostOnWallFragment, view: View) {
        // An offline tap only shows a snackbar. A form with no text, attachment or preview does
        // nothing at all.
        if (!a.network.isConnected()) {
            SnackbarHelper(a.activity).showNoConnection()
            return
        }
        if (a.hasText() || a.hasAttachments() || a.hasPreview()) {
            // Inputs stay disabled and the loader visible until a result arrives. The error branch
            // re-enables them through showErrorMessage.
            a.setInputsEnabled(false)
            val post = a.postMessageText

            a.loader.visibility = View.VISIBLE

            // The text is captured now, so edits made during the upload are not sent.
            val text = post.editableText.toString()

            // Maps each adapter item, in order, to one UploadMediaFile. Image compression is
            // passed as a lambda rather than run here. The whole list is built inside
            // fromCallable, so it happens on the io scheduler.
            fun buildUploadMediaFileList(a: PostOnWallFragment): List<UploadMediaFile> {
                val uploadFiles = ArrayList<UploadMediaFile>()
                val iterator = a.mediaAdapter.items.iterator()

                while (iterator.hasNext()) {
                    when (val item = iterator.next()) {
                        is ImagePreviewItem.GiphyItem ->
                            uploadFiles.add(UploadMediaFile.createGif(item.giphyId))
                        is ImagePreviewItem.ImageItem ->
                            uploadFiles.add(UploadMediaFile.createImage(item.itemId) { item.compressImage() })
                        is ImagePreviewItem.VideoItem ->
                            uploadFiles.add(UploadMediaFile.createVideo(File(item.uri)))
                        is ImagePreviewItem.LiveStreamItem ->
                            uploadFiles.add(UploadMediaFile.createLiveStream(item.streamId))
                    }
                }

                return uploadFiles
            }

            // getWallId supplies the link preview's canonical URL, not postOptions.wall. The
            // progress listener moves progressBar as the repository reports upload progress.
            fun uploadPostMedia(a: PostOnWallFragment, text: String, it: List<UploadMediaFile>) =
                a
                        .postsRepository
                        .createPost(a.postOptions!!,
                                text,
                                a.mentions,
                                a.getWallId(),
                                it,
                                object : ProgressListener {
                                    override fun onProgress(progress: Int) {
                                        a.progressBar.setProgress(progress)
                                    }
                                },
                                a.group
                        )

            // Left shows an error and re-enables the form. Right stores the wall label and fills
            // group, publishedAt and content on the returned post before broadcasting
            // PostCreatedEvent. It then sets the "on_post_change" result and leaves.
            fun sendPostResults(it: Either<BasicError, Post>) {
                it.fold({ error: BasicError ->
                    a.showErrorMessage(error)
                }, { postResponse: Post ->
                    a.trackedMediaType(postResponse, a.isMeme)
                    a.localDataStorage.setLabel(a.postOptions!!.wall)
                    postResponse.group = a.group
                    postResponse.publishedAt = DateTime.now()
                    postResponse.content = text
                    EventBus.post(PostCreatedEvent(postResponse))
                    a.setFragmentResult("on_post_change", Bundle.EMPTY)
                    a.finishOrBack()
                })
            }
            // The shared options object is changed in place. mediaType is reset to None before
            // upload, replacing what onActivityResult copied in.
            val mediaItem: PostRequestOptionsDto = a.postOptions!!
            mediaItem.mediaType = PostRequestOptionsDto.MediaType.None
            // Set before the request, so finishOrBack can open the chosen group's wall after
            // success.
            a.hasPendingChanges = true
            // The list is built and createPost is subscribed on io via flatMap. The result is
            // delivered on the main thread.
            a.disposables3.add(Observable.fromCallable { buildUploadMediaFileList(a) }
                    .flatMap { uploadPostMedia(a, text, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { d -> sendPostResults(d) }
            )
        }
    }

    /**
     * Sends the edited text and post options to the server.
     */
    private fun updatePost(fragment: PostOnWallFragment, view: View) {
        // Sends the current text with the subscriber, sharing and wall values from postOptions. No
        // loader is shown for this path.
        val request = UpdatePostRequest(
                fragment.postMessageText.text.toString(),
                fragment.postOptions!!.subscriberOnly,
                fragment.postOptions!!.sharingDisabled,
                fragment.postOptions!!.wall,
                fragment.mentions
        )
        // Lets finishOrBack switch to the new group's wall if the wall was changed.
        fragment.hasPendingChanges = true
        fragment.setInputsEnabled(false)
        fragment.postsRepository
                .editPost(fragment.postId.toString(), request, fragment.postTextStyle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { a -> handleUpdatePostResponse(fragment, a) }
                .apply { fragment.disposables3.add(this) }
    }

    /**
     * An error only re-enables the inputs and shows no message. On success, PostUpdatedEvent fires
     * only when the response carries a post, but the fragment result and finishOrBack always run.
     */
    private fun handleUpdatePostResponse(a: PostOnWallFragment, details: Either<BasicError, UpdatePostResponse>) {
        details.fold(
                { _: BasicError? -> a.setInputsEnabled(true) },
                { result: UpdatePostResponse? ->
                    val updatedPost = result?.post
                    if (updatedPost != null) {
                        EventBus.post(PostUpdatedEvent(updatedPost))
                    }
                    a.setFragmentResult("on_post_change", Bundle.EMPTY)
                    a.finishOrBack()
                }
        )
    }

    /**
     * Checks run in a fixed order: meme, GIF, video, photo, none. For example, a post that has
     * both a gif and an image reports GIF.
     */
    fun trackedMediaType(post: Post, isMeme: Boolean): PostAnalytics.MediaType {
        return if (isMeme) PostAnalytics.MediaType.Meme
        else if (post.hasGif()) PostAnalytics.MediaType.GIF
        else if (post.hasVideo()) PostAnalytics.MediaType.Video
        else if (post.hasImage()) PostAnalytics.MediaType.Photo
        else PostAnalytics.MediaType.None
    }

    /**
     * Only error code 500 gets the server-error text. Every other code gets the generic posting
     * error.
     */
    fun showErrorMessage(error: BasicError) {
        loader.visibility = View.INVISIBLE
        if (error.errorCode == 500) {
            SnackbarHelper(activity).showMessage(getString(R.string.server_error_try_again_later))
        } else {
            SnackbarHelper(activity).showMessage(getString(R.string.error_posting))
        }
        setInputsEnabled(true)
    }

    /**
     * Covers save, post, camera, gallery and the text field. The gif, go-live and settings buttons
     * are not touched.
     */
    fun setInputsEnabled(enabled: Boolean) {
        saveButton?.isEnabled = enabled
        postButton?.isEnabled = enabled
        addFromCamera.isEnabled = enabled
        addFromGallery.isEnabled = enabled
        postMessageText.isEnabled = enabled
    }

    /**
     * Re-enables the settings button that its click handler disabled. If the account has no group
     * matching postOptions.wall, group becomes null and the label keeps its previous text.
     */
    fun refreshGroupName() {
        postSettingsButton.isEnabled = true
        val account = accountRepository.getCurrentAccount()!!
        val group = account.findGroup(postOptions!!.wall)
        this.group = group
        if (group != null) {
            groupName.text = group.name
        }
    }

    /**
     * Opens the chosen group's wall when the post went to another group, otherwise goes back.
     */
    fun finishOrBack() {
        // Example: a post created from group A whose wall was changed to B, with oneFeed false,
        // opens B's wall. Discarding a draft leaves hasPendingChanges false, so that case just
        // goes back.
        if (!oneFeed && groupKey != postOptions?.wall && hasPendingChanges) {
            openGroupChooser()
            return
        }
        // Set first so that, if the back press reaches this fragment's onBackPressed, no exit
        // dialog is shown.
        allowExit = true
        activity?.onBackPressed()
    }

    /**
     * Hashtag suggestions appear only when the app enables them.
     */
    fun setupSuggestions() {
        suggestionsHelper?.showMentions(mentions, postId)
        if (appRepository.areHashtagsEnabled) {
            suggestionsHelper?.showHashtags(mentions, postId)
        }
        // Enables posting for any text length, whitespace included, unlike hasText.
        postButton?.isEnabled = postMessageText.text.toString().length > 0
    }

    /**
     * Checks run in order. An allowed exit passes through. An open keyboard is hidden and the
     * dialog is asked. In edit mode, unchanged text leaves without asking. In create mode postText
     * is null, so even an empty form asks.
     */
    override fun onBackPressed(): Boolean {
        if (allowExit) {
            return super.onBackPressed()
        }
        if (keyboardWatcher!!.isKeyboardOpen()) {
            hideKeyboard()
            showExitDialog()
            return true
        }
        if (postText != null && postMessageText.text.toString() == postText) {
            return super.onBackPressed()
        }
        showExitDialog()
        return true
    }

    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(postMessageText.windowToken, 0)
    }

    /**
     * Enables the camera and gallery buttons while fewer than five media items are attached.
     */
    fun updateMediaButtons() {
        if (mediaAdapter.itemCount < 5) {
            addFromCamera.isEnabled = true
            addFromCamera.setColorFilter(getCustomThemeFromFragment().getColor("post_tint"))
            addFromGallery.isEnabled = true
            addFromGallery.setColorFilter(getCustomThemeFromFragment().getColor("post_tint"))
        } else {
            val disabledColor = ContextCompat.getColor(requireActivity(), R.color.fixed_color_grey_80_opacity_50)
            addFromCamera.isEnabled = false
            addFromCamera.setColorFilter(disabledColor)
            addFromGallery.isEnabled = false
            addFromGallery.setColorFilter(disabledColor)
        }
    }

    fun updatePostButtonState() {
        val canPost = hasText() || hasAttachments() || hasPreview()
        postButton?.isEnabled = canPost
        // && binds tighter than ||, so saving needs changed non-blank text, or any attachment, or
        // a preview. For example, an edit with unchanged text and no media keeps save disabled.
        val canSave = hasText() && hasTextChanged() || hasAttachments() || hasPreview()
        saveButton?.isEnabled = canSave
    }

    /**
     * Both pickers hide the mention suggestions before opening.
     */
    fun setupMediaButtons() {
        addFromGallery.visibility = View.VISIBLE
        addFromGallery.setOnClickListener {
            suggestionsHelper?.hide()
            showGalleryPicker()
        }
        addFromCamera.visibility = View.VISIBLE
        addFromCamera.setOnClickListener {
            suggestionsHelper?.hide()
            showCameraPicker()
        }
    }

    /**
     * Shows the settings cogwheel only to users who may change post options in this group.
     */
    fun setupSettingsDialog() {
        val account = accountRepository.getCurrentAccount()
        val isGroupAdmin = account != null && group?.userRole == UserRole.ADMIN
        val canManageSharing = account != null &&
                (account.isSuperAdmin() || account.role == RoleType.ARTIST) &&
                group?.isSharingEnabled() == true
        val showSubscriberOption = account != null && account.canUseAdvancedOptions() && screenType != ScreenType.COMMENT
        if (isGroupAdmin || showSubscriberOption || canManageSharing) {
            cogwheelButton.visibility = View.VISIBLE
        } else {
            cogwheelButton.visibility = View.GONE
        }
        settingsDialog = PostSettingsDialogFragment.newInstance(postOptions, showSubscriberOption, isGroupAdmin, canManageSharing)
        settingsDialog!!.setListener { options ->
            postOptions = options
            refreshGroupName()
        }
        cogwheelButton.setOnClickListener {
            settingsDialog!!.show(childFragmentManager, PostSettingsDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Hidden unless the app enables gif upload. When the adapter already holds any
     * ImagePreviewItem, the user must confirm the "replace" dialog before the gif picker opens.
     */
    fun setupGifButton() {
        addGifButton.visibility = View.GONE
        if (appRepository.isGifUploadEnabled()) {
            addGifButton.visibility = View.VISIBLE
            addGifButton.setOnClickListener {
                if (!network.isConnected()) {
                    SnackbarHelper(activity).showNoConnection()
                    return@setOnClickListener
                }
                if (mediaAdapter.items.filterIsInstance<ImagePreviewItem>().any()) {
                    requireActivity().showConfirmDialog(
                        getString(R.string.warning),
                        getString(R.string.warning_replace_post_media),
                        getString(R.string.replace),
                        onConfirm = { _, _ -> pickGif() }
                    )
                } else {
                    pickGif()
                }
            }
        }
    }

    /**
     * Shown only to accounts that can go live. The callback sets mediaType to Video even when no
     * stream id comes back, and it adds the stream item only when one does.
     */
    fun setupGoLiveButton() {
        goLiveButton.visibility = View.GONE
        val account = accountRepository.getCurrentAccount()
        if (account != null && account.canGoLive()) {
            goLiveButton.visibility = View.VISIBLE
            goLiveButton.setOnClickListener {
                hideKeyboard()
                liveStreamNavigation.start(postOptions?.wall, { streamId: String?, _: String? ->
                    mediaType = PostRequestOptionsDto.MediaType.Video
                    if (streamId != null) {
                        mediaAdapter.addPreviewItem(ImagePreviewItem.LiveStreamItem(streamId))
                    }
                })
            }
        }
    }

    fun setupImageContainer() {
        imageContainer.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        imageContainer.adapter = mediaAdapter
    }

    /**
     * The state is evaluated once here. Later changes come from the text watcher, the adapter
     * callback and the preview subscription.
     */
    fun setupPostButton() {
        updatePostButtonState()
        postButton?.setOnClickListener { view -> onPostClick(this, view) }
    }

    /**
     * groupKey!! makes "groupKey" a required argument. The arrow appears only for accounts with
     * more than one group. A click disables the button until refreshGroupName re-enables it, and
     * edit mode hides the button entirely.
     */
    fun setupPostOptions() {
        postOptions = PostRequestOptionsDto(groupKey!!, false, false, true, mediaType)
        val account = accountRepository.getCurrentAccount()!!
        val hasSeveralGroups = account.groups.size > 1
        postSettingsButton.setOnClickListener {
            postSettingsButton.isEnabled = false
            // Either early return leaves the button disabled and opens no selector.
            val wall = postOptions?.wall ?: return@setOnClickListener
            val group = accountRepository.getCurrentAccount()?.findGroup(wall) ?: return@setOnClickListener
            NavigationHandler.create(requireActivity()).openGroupSelector(group)
        }
        if (hasSeveralGroups) {
            groupArrow.visibility = View.VISIBLE
        } else {
            groupArrow.visibility = View.GONE
        }
        if (actionType == ActionType.EDIT) {
            postSettingsButton.visibility = View.GONE
        } else {
            postSettingsButton.visibility = View.VISIBLE
        }
    }

    fun setupTextWatcher() {
        postMessageText.addTextChangedListener(object : TextWatcher {
            // Every edit re-runs the button checks, which is how typing enables post and save.
            override fun afterTextChanged(s: Editable) {
                updatePostButtonState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun setupSaveButton() {
        // The save button sends an update, while the post button creates a new post.
        saveButton?.setOnClickListener { view -> updatePost(this, view) }
    }

    /**
     * Returns if post text has characters other than whitespace
     */
    fun hasText(): Boolean {
        // The predicate trims every char up to and including space, so control characters count as
        // blank. For example, "  \n\t" gives false.
        return postMessageText.text.toString().trim { it <= ' ' }.isNotEmpty()
    }

    /**
     * Returns if the post form has any media attachments
     */
    fun hasAttachments(): Boolean {
        return mediaAdapter.itemCount > 0
    }

    /**
     * Returns if a link preview is shown
     */
    fun hasPreview(): Boolean {
        return previewHelper.getResponse() != null
    }

    /**
     * Returns the preview's canonical URL. Its value depends on whatever preview is currently
     * loaded.
     */
    fun getWallId() = previewHelper.getCanonicalUrl()

    /**
     * Dialog to accept discarding the changes and leaving the screen
     */
    fun showExitDialog() {
        // Create mode shows no title and the discard text. Edit mode shows the edit-specific title
        // and text.
        val (title: String?, content: String) = if (postText == null) {
            null to requireContext().resources.getString(R.string.cancel_post_dialog_text)
        } else {
            requireContext().resources.getString(R.string.cancel_post_edit_dialog_title) to requireContext().getString(R.string.cancel_post_edit_dialog_text)
        }

        // The dialog cannot be dismissed by tapping outside or by back, so one of the two buttons
        // must be pressed. Yes goes through finishOrBack, and no clears allowExit.
        showDialog("PostOnWallFragment#showExitDialog") {
            setTitle(title)
            message = content
            setPositiveText(getString(R.string.yes_button))
            setNegativeText(getString(R.string.no_button))
            setPositiveListener { finishOrBack() }
            setNegativeListener { allowExit = false }
            setOnShowListener { dialog ->
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
            }
        }.show()
    }

    fun showCameraPicker() {
        hideKeyboard()
        val types = EnumSet.of(MediaChoice.TAKE_PHOTO, MediaChoice.TAKE_VIDEO)
        // The tag string names this picker dialog. The camera picker offers photo and video
        // capture.
        createMediaPicker(requireActivity(), "PostOnWallFragment#showAddFromCameraDialog", types).show()
    }

    fun showGalleryPicker() {
        hideKeyboard()
        val types = EnumSet.of(MediaChoice.GALLERY_PHOTOS, MediaChoice.GALLERY_VIDEOS)
        createMediaPicker(requireActivity(), "PostOnWallFragment#showAddFromGalleryDialog", types).show()
    }

    fun showKeyboard() {
        // Focus is requested first, because the input method shows for the focused view.
        postMessageText.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(postMessageText, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Opens giphy and attaches the chosen gif
     */
    fun pickGif() {
        // Nothing is attached when giphy returns null or a result without an image.
        suggestionsHelper?.hide()
        giphyNavigation.open { result ->
            if (result != null) {
                val image = result.image
                if (image != null) {
                    mediaAdapter.addPreviewItem(ImagePreviewItem.GiphyItem(result.id, image))
                }
            }
        }
    }

    /**
     * Opens the wall of the group the post was made in
     */
    fun openGroupChooser() {
        // Set so the back press that follows navigation leaves without the exit dialog.
        allowExit = true

        NavigationHandler
                .create(requireActivity())
                .openGroupWall(postOptions!!.wall)
    }

    /**
     * Checks if the text was changed whilst in edit state
     */
    fun hasTextChanged(): Boolean {
        val postMessageTextstr = if (postMessageText.text != null) postMessageText.text.toString() else ""

        // Elvis binds tighter than !=, so this compares the text with postText or "". In create
        // mode, any non-empty text therefore counts as changed.
        return postMessageTextstr != postText ?: ""
    }

    class EntryPoint : PostOnWallFragmentBase()

    /**
     * Screen context chosen by the caller through createArgs.
     */
    enum class ScreenType {
        POST,
        COMMENT
    }

    /**
     * EDIT alone hides the group settings button. Combined with POST, it enables full edit mode.
     */
    enum class ActionType {
        CREATE,
        EDIT
    }

    companion object Args {

        fun pathExists(filePath: String): Boolean {
            return fileExists(File(filePath))
        }

        /**
         * For media document uris, the document id is split on ':' and the second part is used as
         * the MediaStore video _id. An id without ':' makes splits[1] throw. Only the video table
         * is queried, so a non-video document yields null. The cursor is closed whether or not a
         * row was found.
         */
        fun getRealPath(realPath1: String?, path: String?, context: Context): String? {
            var realPath = realPath1
            val uri = Uri.parse(path)
            if (uri.toString().lowercase(Locale.getDefault()).contains("providers.media.document")) {
                val id = DocumentsContract.getDocumentId(uri)
                val splits = id.split(":").toTypedArray()

                val id2 = splits[1]
                val proj = arrayOf(MediaStore.Video.Media.DATA)
                val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "_id=?", arrayOf(id2), null)
                realPath = if (cursor != null) {
                    val pathIndex = cursor.getColumnIndex(proj[0])
                    if (cursor.moveToFirst()) cursor.getString(pathIndex) else null
                } else null
                cursor?.close()
            } else {
                // Checked after the media document case; any uri containing "content" goes through
                // IntentHelper, and one matching none of the patterns keeps the passed-in path.
                if (uri.toString().lowercase(Locale.getDefault()).contains("content")) {
                    realPath = IntentHelper.getFilePathFromUri(context, uri)
                } else if (uri.toString().lowercase(Locale.getDefault()).contains("file://")) realPath = uri.path
            }

            return realPath
        }

        /**
         * Writes the same keys that onCreate reads, and skips null values. An id below 0 is not
         * stored, so the fragment keeps postId 0. x and y give the reveal origin under
         * CircularRevealFragment.Factory keys. oneFeed is always written.
         */
        fun createArgs(
                key: String?,
                s_Type: ScreenType?,
                a_Type: ActionType?,
                id: Long,
                text: String?,
                boolean: Boolean,
                x: Int,
                y: Int,
                streamId: String?,
                mentions: List<Long>?
        ): Bundle {
            return Bundle().apply {
                key?.let { putString("groupKey", key) }
                s_Type?.let { putSerializable("screenType", s_Type) }
                a_Type?.let { putSerializable("actionType", a_Type) }
                if (id >= 0) putLong("postId", id)
                text?.let { putString("postText", it) }
                mentions?.let { putLongArray("post_mentions", mentions.toLongArray()) }
                with(CircularRevealFragment.Factory) {
                    putInt(keyFabX, x)
                    putInt(keyFabY, y)
                }
                putBoolean("oneFeed", boolean)
                streamId?.let { putString("live_Stream_id", streamId) }
            }
        }

        /**
         * Whether a picked video can be posted: a file of a video type the app uploads (mp4, 3gp,
         * mov, webm, mkv).
         */
        fun isSupportedType(uri: String): Boolean =
            uri.substringAfterLast('.', "").lowercase(Locale.ROOT) in listOf("mp4", "3gp", "mov", "webm", "mkv")

        /**
         * pathExists wraps a path string into a File and delegates here.
         */
        fun fileExists(file: File): Boolean {
            return file.exists()
        }
    }
}
