/*
 * Downloads archive items for offline use and records their download state in per-account shared
 * preferences. downloadArchiveItem picks a path by file type: audio and PDF files are streamed to
 * app-specific external storage, and every path also pulls the item's images into Glide's disk
 * cache. Each path marks the item as in progress, persists it, does the work on the io scheduler,
 * then persists and emits the final flags on itemStatusObservable. The stored JSON list is read by
 * loadDownloadedItems and is edited by downloadItemToShared and removeItem. clear() disposes every
 * running download and pending write.
 */
package uk.co.valroro.feature.archive.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import account.AccountRepository
import archive.ArchiveItem
import archive.FileType
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import redirect.Connectivity
import redirect.RedirectResolver
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import uk.co.valroro.activity.NoPdfViewerActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI

class ArchiveItemDownloader(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val redirectHeadRequest: RedirectResolver,
    private val gsonBuilder: GsonBuilder,
    retrofit: Retrofit
) {

    private companion object {
        private val TAG = ArchiveItemDownloader::class.java.simpleName

        /**
         * Preference key under which the JSON array of downloaded items is stored.
         */
        const val KEY_DOWNLOADED = "DOWNLOAD"

        const val PDF_MIME_TYPE = "application/pdf"
    }

    private val gson = gsonBuilder.create()
    private val compositeDisposable = CompositeDisposable()
    /**
     * A PublishSubject delivers only to subscribers present at emission time, so a status emitted
     * before subscribing is not replayed.
     */
    private val _itemStatusObservable = io.reactivex.subjects.PublishSubject.create<ArchiveItem>()
    val itemStatusObservable: Observable<ArchiveItem> = _itemStatusObservable.share()

    private val archiveService = retrofit.create(Api::class.java)

    private fun downloadAudioFile(archiveItem: ArchiveItem) {
        // Network and write errors are turned into a final emission with both flags false, so
        // callers see a result rather than an error.
        val disposable = Single.just(archiveItem)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { item ->
                item.isBeingDownloaded = true
                item.isDownloaded = false
                // Saves the in-progress state before the network call, so a list read during the
                // download already contains the item.
                downloadItemToShared(item)
                return@map item
            }
            .flatMap { archiveService.downloadFile(it.fileUrl) }
            .map { body ->
                downloadImages(archiveItem)
                // The audio file is named by the item id, not the display name, so it needs no
                // path check.
                val file = File(application.getExternalFilesDir("TrackDownloads4"), archiveItem.getItemId())
                // A failed write throws, so onErrorReturn marks the item as not downloaded.
                if (!writeResponseBodyToDisk(file, body)) throw IllegalStateException("Could not write audio file")
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = true
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .onErrorReturn { error ->
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = false
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .subscribe(
                Consumer<ArchiveItem> { _itemStatusObservable.onNext(it) },
                Consumer<Throwable> { Log.e(TAG, "downloadAudioFile()", it) }
            )

        // Kept so clear() can cancel the stream while the body is still being read.
        compositeDisposable.add(disposable)
    }

    /**
     * Gathers the baseUrl of every version of every image, e.g. two images with three versions
     * each give six URLs. Each URL is fetched with a blocking get(), so this must run off the main
     * thread. all() stops at the first failed download.
     */
    private fun downloadImages(archiveItem: ArchiveItem): Boolean {
        val downloads1 = archiveItem.allImages
            .flatMap { it.versions.versions.values.map { version -> version.baseUrl } }

        return downloads1.all {
            val isSuccess = Glide.with(application)
                .downloadOnly()
                .load(it)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .submit()
                .get() != null
            // Glide caches the files and is tied to the application lifecycle
            isSuccess
        }
    }

    /**
     * Used for items without an audio or document file: the only work is caching the item's
     * images. Flags and emissions follow the same pattern as the file downloads.
     */
    private fun downloadImagesFile(archiveItem: ArchiveItem) {
        val disposable = Observable.just(archiveItem)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map<ArchiveItem> { item ->
                item.isBeingDownloaded = true
                item.isDownloaded = false
                downloadItemToShared(item)
                downloadImages(item)
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = true
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .onErrorReturn { error ->
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = false
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .subscribe(
                Consumer { _itemStatusObservable.onNext(it) },
                Consumer { Log.e(TAG, "downloadImagesFile()", it) }
            )

        compositeDisposable.add(disposable)
    }

    private fun downloadItemToShared(archiveItem: ArchiveItem) {
        // Items that are not downloadable are never written to the stored list.
        if (!archiveItem.isDownloadable()) return

        // Each call runs its read-modify-write on the single scheduler, so calls run one at a
        // time in the order they were made.
        val disposable = Completable.fromCallable {
            val downloadedItems = loadDownloadedItems()
            val item = downloadedItems.find { it.id == archiveItem.id }
            val newItems =
                if (item != null)
                    // An existing entry with the same id is replaced in place, so there are no
                    // duplicates and the order is kept; a new id is appended at the end.
                    downloadedItems.map { if (it.id == archiveItem.id) archiveItem else it }
                else
                    downloadedItems.plus(archiveItem)
            val json = gson.toJson(newItems)
            getSharedPreferences()
                .edit()
                .putString(KEY_DOWNLOADED, json)
                .commit()
        }.subscribeOn(Schedulers.single())
            .subscribe({}, Consumer<Throwable> { Log.e(TAG, "downloadItemToShared()", it) })

        compositeDisposable.add(disposable)
    }

    interface Api {

        @GET
        @Streaming
        fun downloadFile(@Url url: String?): Single<ResponseBody>
    }

    private fun downloadPdfFile(archiveItem: ArchiveItem) {
        val disposable = Single.just(archiveItem)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { item ->
                item.isBeingDownloaded = true
                item.isDownloaded = false
                downloadItemToShared(item)
                return@map item
            }
            .map {
                // The redirect is resolved first and the final URL is downloaded; the resolved URL
                // is also stored on the item.
                val redirectUrl = redirectHeadRequest.resolveRedirect(URI.create(archiveItem.fileUrl)).toString()
                it.redirectedUrl = redirectUrl
                return@map redirectUrl
            }
            .flatMap { archiveService.downloadFile(it) }
            .map { body ->
                downloadImages(archiveItem)
                // resolveInDir returns null when the display name would place the file outside the
                // documents folder, and that case fails the download.
                val file = resolveInDir(application.getExternalFilesDir("DocumentDownloads4"), "${archiveItem.name}.pdf")
                    ?: throw IllegalArgumentException("Invalid file name for archive item")
                if (!writeResponseBodyToDisk(file, body)) {
                    // Deletes the partly written file so openLocalPdf does not later find and open
                    // a truncated PDF.
                    file.delete()
                    throw IllegalStateException("Could not write PDF file")
                }
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = true
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .onErrorReturn { error ->
                archiveItem.isBeingDownloaded = false
                archiveItem.isDownloaded = false
                downloadItemToShared(archiveItem)
                archiveItem
            }
            .subscribe(
                Consumer<ArchiveItem> { _itemStatusObservable.onNext(it) },
                Consumer<Throwable> { Log.e(TAG, "downloadPdfFile()", it) }
            )

        compositeDisposable.add(disposable)
    }

    // user specific shared preferences
    private fun getSharedPreferences() : SharedPreferences {
        // Throws when there is no current account; inside the Rx chains this becomes an error that
        // is logged.
        val userId = accountRepository.getCurrentAccount()?.id
            ?: throw IllegalArgumentException("Trying to access the user session data, but there is no active session")
        // Adding the user id to the file name gives every account its own downloaded list.
        val sharedPrefs = application.getSharedPreferences(
            application.packageName + "archive_shared" + userId,
            Context.MODE_PRIVATE
        )
        return sharedPrefs
    }

    // PDF Methods

    private fun openLocalPdf(archiveItem: ArchiveItem): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        // The path is rebuilt the same way downloadPdfFile builds it, so a file downloaded from
        // there is found here.
        val file = resolveInDir(application.getExternalFilesDir("DocumentDownloads4"), "${archiveItem.name}.pdf")
            ?: return false
        if (!file.exists()) return false
        // A FileProvider content URI with a read grant lets an outside viewer open a file in
        // app-specific storage.
        intent.setDataAndType(FileProvider.getUriForFile(application, "uk.co.valroro.odins.provider", file), PDF_MIME_TYPE)
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            application.startActivity(intent)
        } catch (e: Exception) {
            // If no app can handle the PDF, an info screen is shown instead, and the method still
            // reports that the local file was handled.
            val infoIntent = Intent(application, NoPdfViewerActivity::class.java)
            infoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            application.startActivity(infoIntent)
        }
        return true
    }

    private fun openRemotePdf(archiveItem: ArchiveItem): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(archiveItem.fileUrl), PDF_MIME_TYPE)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            application.startActivity(intent)
        } catch (e: Exception) {
            // When nothing can show the remote URL, the PDF is downloaded instead; the result
            // arrives later on itemStatusObservable.
            downloadPdfFile(archiveItem)
        }
        return true
    }

    /**
     * Returns the file only when its canonical path is strictly inside the canonical directory.
     * For example, the name "../x.pdf" resolves to the parent folder and gives null, while "a.pdf"
     * is accepted.
     */
    private fun resolveInDir(dir: File?, name: String): File? {
        val base = (dir ?: File("")).canonicalFile
        val file = File(dir, name)
        return if (file.canonicalPath.startsWith(base.path + File.separator)) file else null
    }

    /**
     * Copies the body to the file in 4096-byte chunks and overwrites any existing file. Any
     * exception gives false instead of being thrown, and the finally block closes both streams on
     * success and on failure.
     */
    private fun writeResponseBodyToDisk(file: File, body: ResponseBody): Boolean {

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            val fileReader = ByteArray(4096)
            val fileSize = body.contentLength()
            var fileSizeDownloaded = 0
            var lastProgress = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)

            while (true) {
                val read = inputStream.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)

                fileSizeDownloaded += read

                val progress = (fileSizeDownloaded.toFloat() / fileSize * 100).toInt()
                if (progress > lastProgress) {
                    lastProgress = progress
                }
            }

            outputStream.flush()

            return true
        } catch (e: Exception) {
            return false
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    /**
     * Offline requests, and items that are already downloaded or in progress, only re-emit the
     * item unchanged, so subscribers still get one status per call.
     */
    fun downloadArchiveItem(archiveItem: ArchiveItem) {

        // check network connection
        if (Connectivity.Util.isOnline(application)) {

            // check if the Archive item is downloaded already
            if (archiveItem.isDownloaded || archiveItem.isBeingDownloaded) {
                _itemStatusObservable.onNext(archiveItem)
            } else {
                // This file is trying to be stored on the local storage
                when {
                    // A file URL is needed for the audio and document paths; items without one
                    // fall back to caching only their images.
                    archiveItem.fileUrl != null && archiveItem.fileType == FileType.AUDIO ->
                        downloadAudioFile(archiveItem)
                    archiveItem.fileUrl != null && archiveItem.fileType == FileType.DOCUMENT -> {
                        downloadPdfFile(archiveItem)
                    }
                    else ->
                        downloadImagesFile(archiveItem)
                }
            }
        } else {
            // There is no internet connection
            _itemStatusObservable.onNext(archiveItem)
        }
    }

    fun loadDownloadedItems(filterViewable : Boolean = false): List<ArchiveItem> {
        // A missing key gives an empty array, and JSON that cannot be parsed also gives an empty
        // list instead of an error.
        val json = getSharedPreferences().getString(KEY_DOWNLOADED, "[]")
        val type = object : TypeToken<List<ArchiveItem>>() {}.type

        return try {
            val list: List<ArchiveItem> = gson.fromJson(json, type)
            (
                if (filterViewable) list.filter { it.isDownloaded }
                else list
                )
                .map { it.copy(premiumStatus = ArchiveItem.PremiumStatus.Free) } // force item public for downloaded item
        } catch (e: Exception) {
            listOf<ArchiveItem>()
        }
    }

    /**
     * Local first: the remote URL is used only when no local copy can be resolved or found.
     */
    fun openPdf(archiveItem: ArchiveItem) {
        // Check if it's a local pdf
        if (openLocalPdf(archiveItem)) return
        // PDF is not stored locally, open the remote one
        openRemotePdf(archiveItem)
    }


    /**
     * Does nothing when no entry has the item's id. Only the stored entry is removed; files on
     * disk and cached images are left in place.
     */
    fun removeItem(archiveItem: ArchiveItem) {
        val disposable = Completable.fromCallable {
            val downloadedItems = loadDownloadedItems()
            val mutableList = downloadedItems.toMutableList()
            mutableList.find { it.id == archiveItem.id }?.let { itemToDelete ->
                mutableList.remove(itemToDelete)
                val json = gson.toJson(mutableList)
                getSharedPreferences()
                    .edit()
                    .putString(KEY_DOWNLOADED, json)
                    .commit()
            }
        }.subscribeOn(Schedulers.computation())
            .subscribe({},Consumer<Throwable> { Log.e(TAG, "removeItem()", it) })
        compositeDisposable.add(disposable)
    }

    fun clear() {
        // Disposes every subscription added so far, which cancels running downloads and pending
        // preference writes. After clear() the container can still take new subscriptions, so
        // later downloads still work.
        compositeDisposable.clear()
    }
}
