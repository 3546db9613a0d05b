package app.archive

import billing2.SubscriptionRestrictions
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The DTO object representing an archive item.
 * It is used to deserialize the JSON data.
 */
data class ArchiveItemDto(
    /**
     * The id of [ArchiveItemDto].
     */
    @SerializedName("id")
    val id: Long? = null,
    /**
     * The name of the item.
     */
    @SerializedName("name")
    val name: String? = null,
    /**
     * The file type of the archive item.
     */
    @SerializedName("file_type")
    val fileType: String? = null,
    /**
     * The file item.
     */
    @SerializedName("file")
    val file: ArchiveImageDto? = null,
    /**
     * The meta item.
     */
    @SerializedName("meta")
    val meta: ArchiveMetadataDto? = null,
    /**
     * If the archive item has folders nested inside.
     */
    @SerializedName("has_nested_folders")
    val hasNestedFolders: Boolean? = null,
    /**
     * The view type of the archive item.
     */
    @SerializedName("view_type")
    val viewType: String? = null,
    /**
     * The name of the product required to access this item.
     */
    @SerializedName("product_name")
    val productName: String? = null,
    /**
     * The content tags of this item.
     */
    @SerializedName("content_tags")
    val contentTags: List<String>? = null,
    /**
     * The publish date for this item.
     */
    @SerializedName("published_at")
    val publishedAt: DateTime? = null,
    /**
     * The display url of this item.
     */
    @SerializedName("display_url")
    val displayUrl: String? = null,
    /**
     * Whether this item can be downloaded.
     */
    @SerializedName("downloadable")
    val downloadable: Boolean? = null,
    /**
     * Whether the names should be hidden.
     */
    @SerializedName("hide_names")
    val hideNames: Boolean? = null,
    /**
     * If this object is premium only. Used as a fallback when the item has no plan restrictions.
     */
    @SerializedName("premium_only")
    val premiumOnly: Boolean? = null,
    /**
     * The plan restrictions for this item.
     */
    @SerializedName("subscription_plan_restrictions")
    override val subscriptionPlanRestrictions: List<SubscriptionRestrictions.PlanRestrictionDto>? = null
) : SubscriptionRestrictions
