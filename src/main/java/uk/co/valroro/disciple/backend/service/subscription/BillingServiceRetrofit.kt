/*
 * Declares the purchase endpoints: listing owned products, listing the Android products for a
 * named product, and posting an Android purchase. factory.create builds the proxy from a Retrofit
 * instance.
 */
package uk.co.valroro.disciple.backend.service.subscription

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Body
import uk.co.valroro.disciple.core.service.subscription.dto.AndroidProductsResponseDto
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.disciple.core.service.subscription.dto.PurchaseRequestDto
import uk.co.valroro.disciple.core.service.subscription.dto.PurchaseResponseDto

interface BillingServiceRetrofit {

    /**
     * These methods return DTOs directly rather than Observables, so the Retrofit given to create
     * needs a call adapter that accepts plain return types.
     */
    @GET("/api/v1/purser/owned_products")
    fun getOwnedProducts(): OwnedProductsDto

    @GET("/api/v1/purser/products/{product_name}/android_products")
    fun getAndroidProducts(@Path("product_name") productName: String): AndroidProductsResponseDto

    @POST("/api/v1/purchases/android")
    fun purchase(@Body request: PurchaseRequestDto): PurchaseResponseDto

    companion object factory {

        fun create(retrofit: Retrofit): BillingServiceRetrofit {
            return retrofit.create(BillingServiceRetrofit::class.java)
        }
    }
}
