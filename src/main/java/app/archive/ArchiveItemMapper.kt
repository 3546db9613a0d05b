package app.archive

import archive.ArchiveItem
import archive.FileType
import archive.ViewType
import billing2.PaywallPlanMapper
import billing5.Paywall
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto

/**
 * The mapper to transform the Archive Item DTO to the actual object.
 */
class ArchiveItemMapper(
    private val archiveMetadataMapper: ArchiveMetadataMapper,
    private val archiveImageMapper: ArchiveImageMapper,
    private val getRequiredSubscription: PaywallPlanMapper
) {
    /**
     * Take the raw DTO response and transform it into an ArchiveItem.
     *
     * @param archiveItemDto The item to transform.
     *
     * @return The configured ArchiveItem.
     */
    fun toArchiveItem(
        archiveItemDto: ArchiveItemDto,
        paywall: Paywall,
        ownedProducts: OwnedProductsDto
    ): ArchiveItem = ArchiveItem(
        id = archiveItemDto.id?.toString() ?: "0",
        name = archiveItemDto.name ?: "",
        meta = archiveItemDto.meta?.let { archiveMetadataMapper.toMetadata(it) },
        file = archiveImageMapper.toPostImage(dto = archiveItemDto.file),
        viewType = ViewType.fromValue(value = archiveItemDto.viewType),
        fileType = FileType.fromValue(value = archiveItemDto.fileType),
        hasNestedFolders = archiveItemDto.hasNestedFolders ?: false,
        downloadable = archiveItemDto.downloadable ?: false,
        hideNames = archiveItemDto.hideNames ?: false,
        premiumStatus = archiveItemDto.productName.let { productName ->
            if (productName.isNullOrBlank())
                // When there is no product name, or it is blank, access is decided by the paywall
                // data. Otherwise it is decided by the named in-app product alone, and plan
                // restrictions and premium_only are ignored.
                resolvePaywall(archiveItemDto, paywall)
            else resolveProductAccess(ownedProducts, productName)
        },
        contentTags = archiveItemDto.contentTags.orEmpty(),
        publishedAt = archiveItemDto.publishedAt,
        displayUrl = archiveItemDto.displayUrl
    )

    /**
     * Check if the given String containing an IAP product id, is contained inside the list of owned products.
     *
     * @param ownedProducts The DTO list of owned products.
     * @param productName The name of the target product.
     *
     * @return Free if the product is owned, otherwise an in-app purchase status for the product.
     */
    private fun resolveProductAccess(ownedProducts: OwnedProductsDto, productName: String) =
        if (ownedProducts.contains(productName))
            /**
             * Owning the product unlocks the item, so it is treated exactly like free content.
             */
            ArchiveItem.PremiumStatus.Free
        else ArchiveItem.PremiumStatus.InAppPurchase(productName = productName)

    /**
     * Check if a user has access to the given paywall. Return any appropriate plans that
     * can grant access.
     *
     * @param archiveItemDto The DTO object with the paywall data.
     *
     * @return The premium status of the item.
     */
    private fun resolvePaywall(
        archiveItemDto: ArchiveItemDto,
        paywall: Paywall
    ): ArchiveItem.PremiumStatus {
        // This is a nullable Boolean, so only an explicit true marks the item as premium. Null and
        // false both fall through to free.
        val premiumContent = archiveItemDto.premiumOnly
        // Plan restrictions take priority over premium_only. The flag is used only when the item
        // has no restrictions.
        return if (archiveItemDto.hasPlanRestrictions())
            // If no plan is available to offer, the result is treated as free. For example, if the
            // restrictions yield an empty plan list, the item is unlocked.
            getRequiredSubscription.getAvailablePlans(paywall, archiveItemDto).let { plans ->
                if (plans.isEmpty()) ArchiveItem.PremiumStatus.Free
                else ArchiveItem.PremiumStatus.Subscription(plans)
            }
        else if (premiumContent == true) {
            // Any purchased plan unlocks premium_only content, whichever plan it is.
            if (paywall.hasPurchasedPlan())
                ArchiveItem.PremiumStatus.Free
            else ArchiveItem.PremiumStatus.createDefaultSubscription()
        } else ArchiveItem.PremiumStatus.Free
    }
}
