package uk.co.valroro.feature.archive.data

import fe.Single
import uh.GET

/**
 * Lists the products the current user owns, used to decide access to archive items.
 */
interface PurserApi{

    @GET("/api/v1/purser/owned_products")
    fun ownedProducts(): Single<OwnedProductsDto>

}
