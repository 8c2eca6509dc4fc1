/*
 * Retrofit endpoint returning owned products as an OwnedProductsDto.
 */
package uk.co.valroro.feature.archive.data

import io.reactivex.Single
import retrofit2.http.GET

interface PurserApi{

    @GET("/api/v1/purser/owned_products")
    fun ownedProducts(): Single<OwnedProductsDto>

}
