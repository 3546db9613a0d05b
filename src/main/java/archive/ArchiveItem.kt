/*
 * Models one archive entry (a folder, file or media item) read from JSON, and derives from it the
 * display image, duration, download eligibility and effective file URL. The fields hold the raw
 * data, and the computed members read `file` first and fall back to `meta`. `PremiumStatus` says
 * how an item is unlocked and maps that to a subscription plan. A locally built placeholder item
 * is told apart from real items by a fixed id.
 */
package archive

import android.content.Context
import billing5.SubscriptionPlan
import com.google.gson.annotations.SerializedName
import model.Identifiable
import network.GsonExclude
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R
import java.util.concurrent.TimeUnit

data class ArchiveItem(
    @SerializedName("id")
    override val id: String,

    @SerializedName("premium_status")
    @GsonExclude val premiumStatus: PremiumStatus,

    @SerializedName("name")
    val name: String,

    @SerializedName("file_type")
    val fileType: FileType = FileType.FOLDER,

    @SerializedName("file")
    val file: PostImage? = null,

    @SerializedName("meta")
    val meta: Metadata2? = null,

    @SerializedName("has_nested_folders")
    val hasNestedFolders: Boolean = false,

    @SerializedName("view_type")
    val viewType: ViewType,

    @SerializedName("content_tags")
    val contentTags: List<String> = emptyList(),

    @SerializedName("published_at")
    val publishedAt: DateTime? = null,

    @SerializedName("display_url")
    val displayUrl: String? = null,

    @SerializedName("is_being_downloaded")
    var isBeingDownloaded: Boolean = false,

    @SerializedName("is_downloaded")
    var isDownloaded: Boolean = false,

    @SerializedName("downloadable")
    val downloadable: Boolean = false,

    @SerializedName("redirected_url")
    var redirectedUrl: String? = null,

    @SerializedName("hide_names")
    val hideNames: Boolean = false

) : Identifiable {
    val isPlaceholder: Boolean
        get() = id == PLACEHOLDER_ID

    // Evaluated once when the item is constructed
    val hasVersions: Boolean = findImage()?.versions != null

    /**
     * The last argument is true only for Subscription, so InAppPurchase and Free items both pass
     * false. The type string is the wire value, such as "Track" for AUDIO.
     */
    fun toMusicAlbum(): MusicAlbum {
        return MusicAlbum(
            id,
            name,
            fileType.value,
            file,
            meta,
            premiumStatus.let { it is ArchiveItem.PremiumStatus.Subscription }
        )
    }

    /**
     * The item needs both the server flag and one of four types, so VIDEO, LIVE_STREAM, UNKNOWN
     * and ARTICLE are never downloadable.
     */
    fun canDownload(): Boolean {
        return downloadable &&
            (fileType == FileType.DOCUMENT
                || fileType == FileType.AUDIO
                || fileType == FileType.FOLDER
                || fileType == FileType.IMAGE)
    }

    /**
     * Builds a new list on each access, with the file's images first and then the cover images; it
     * is empty when both sources are missing.
     */
    val allImages: List<ImageFromApi>
        get() {
            val images = ArrayList<ImageFromApi>()
            file?.imagesFromApi?.let {
                images.addAll(it)
            }

            meta?.coverImage?.let {
                images.addAll(it.imagesFromApi)
            }

            return images
        }

    /**
     * The order of preference is the file image with a non-empty versions list, then the file's
     * plain image, then the meta cover image. A file that matches neither check falls through to
     * meta.
     */
    fun findImage(): ImageFromApi? {
        file?.let {
            it.imageFromApi?.versions?.versions?.let {
                if (it.isNotEmpty()) return file.imageFromApi
            }

            if (file.image != null) {
                return file.image?.imageFromApi
            }
        }

        if (meta != null) {
            return meta.coverImage?.imageFromApi
        }

        return null
    }

    /**
     * meta.duration is read as milliseconds and truncated to seconds, so 125900 gives 125. The
     * file duration is used unconverted, and 0 is the result when neither source exists.
     */
    val durationSeconds: Int
        get() = meta?.duration?.toLong()
            ?.let { TimeUnit.MILLISECONDS.toSeconds(it).toInt() } ?: (file?.duration ?: 0)

    /**
     * A redirect URL, when set, overrides the file's own URL.
     */
    val fileUrl: String?
        get() = redirectedUrl ?: file?.fileUrl

    fun getItemId(): String = id

    fun isDownloadable(): Boolean = downloadable

    fun isMedia(): Boolean {
        return fileType == FileType.VIDEO || fileType == FileType.AUDIO
    }

    sealed class PremiumStatus {
        object Free : ArchiveItem.PremiumStatus()
        data class InAppPurchase(val productName: String) : ArchiveItem.PremiumStatus()
        data class Subscription(val requiredPlans: List<SubscriptionPlan>) : ArchiveItem.PremiumStatus()

        fun isFree(): Boolean {
            return this is Free
        }

        /**
         * InAppPurchase always maps to the premium plan. A Subscription with an empty plan list
         * yields null, like Free.
         */
        fun getPlan(): SubscriptionPlan? {
            return when (this) {
                Free -> null
                is InAppPurchase -> SubscriptionPlan.premium
                is Subscription -> requiredPlans.firstOrNull()
            }
        }

        companion object {
            fun createDefaultSubscription(): ArchiveItem.PremiumStatus {
                return ArchiveItem.PremiumStatus.Subscription(
                    listOf(
                        SubscriptionPlan.premium
                    )
                )
            }
        }
    }

    companion object {
        private const val PLACEHOLDER_ID = "-4365"

        /**
         * Uses the fixed id so that isPlaceholder is true. The name comes from a string resource,
         * so a Context is required.
         */
        fun createPlaceholder(context: Context): ArchiveItem{
            return ArchiveItem(
                PLACEHOLDER_ID,
                premiumStatus = ArchiveItem.PremiumStatus.Free,
                name = context.getString(R.string.downloaded),
                fileType = FileType.UNKNOWN,
                hasNestedFolders = true,
                viewType = ViewType.LIST
            )
        }
    }
}
