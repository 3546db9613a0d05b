/*
 * Describes the in-app purchase catalogue: named products and subscriptions, each carrying Android
 * store ids, plus two name lists that mark which entries are premium. The methods turn names into
 * store ids and answer lookups by store id.
 */
package uk.co.valroro.disciple.core.service.config.dto

class IapDto {
    val premiumProducts: Array<String?> = emptyArray()
    val premiumSubscriptions: Array<String?> = emptyArray()
    val products: List<IapProductDto> = emptyList()
    val subscriptions: Array<IapSubscriptionDto> = emptyArray()

    val androidPremiumSkus: List<String?>
        get() {
            // Each premium name picks the first product or subscription with that name and adds
            // all of its ids. For example, premiumProducts ["gold"] and a product "gold" with ids
            // ["a","b"] give ["a","b"]. Unknown names add nothing, and duplicate ids are kept.
            val skus = mutableListOf<String?>()

            for (productName in premiumProducts) {
                val prod = findProductByName(productName)
                val ids: List<String?>? = prod?.ids
                skus.addAll(ids ?: emptyList<String>())
            }

            for (subscriptionName in premiumSubscriptions) {
                val sub = findSubscriptionByName(subscriptionName)
                val ids: List<String?>? = sub?.ids
                skus.addAll(ids ?: emptyList<String>())
            }
            return skus
        }

    private fun findSubscriptionByName(productName: String?): IapSubscriptionDto? {
        // Returns the first match, or null when no entry has that name.
        return subscriptions.firstOrNull {
            it.name == productName
        }
    }

    private fun findProductByName(productName: String?): IapProductDto? {
        return products.firstOrNull {
            it.name == productName
        }
    }

    fun getAndroidPremiumSkusAsArray(): Array<String>? {
        val skus = androidPremiumSkus

        return skus.toTypedArray() as Array<String>?
    }

    fun getAndroidProducts(): Array<String?> {
        // Takes only the first Android product id of each product, and drops products that have
        // none.
        return products.mapNotNull { prod ->
            prod.androidProducts.firstOrNull()?.productId
        }.toTypedArray()
    }

    fun getAndroidSubscriptions(): Array<String> {
        // Takes only the first Android subscription id of each subscription, and drops
        // subscriptions that have none.
        return  subscriptions.mapNotNull { sub ->
            sub.androidSubscriptions.firstOrNull()?.subscriptionId
        }.toTypedArray()
    }

    fun isConsumable(productId: String): Boolean {
        // Indexes every Android product id across all products. A later entry with the same id
        // overwrites an earlier one, so its consumable flag wins.
        val consumableSkus = HashMap<String?, IapProductIdDto?>()

        for (product in products) {
            val androidProducts = product.androidProducts
            for (androidProduct in androidProducts) {
                consumableSkus[androidProduct.productId] = androidProduct
            }
        }

        if (consumableSkus.containsKey(productId)) {
            val consumable: IapProductIdDto? = consumableSkus[productId]
            return consumable!!.consumable
        }

        // Ids not found among products, including subscription ids, count as not consumable.
        return false
    }

    override fun toString(): String =
     "Iap(premiumProducts=${premiumProducts.contentToString()}, premiumSubscriptions=${premiumSubscriptions.contentToString()}, products=$products, subscriptions=${subscriptions.contentToString()})"

}
