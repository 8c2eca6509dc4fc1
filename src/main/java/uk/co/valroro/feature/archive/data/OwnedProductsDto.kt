/*
 * Holds the Gson-parsed owned products and checks whether a named product is among them.
 */
package uk.co.valroro.feature.archive.data

import com.google.gson.annotations.SerializedName

data class OwnedProductsDto(

    @SerializedName("products")
    private var products: List<Item>? = null
){
    data class Item(

        @SerializedName("name")
        val name: String
    )

    /**
     * A null list or null entries count as not owned, giving false instead of throwing.
     */
    fun contains(productName: String): Boolean = products
        ?.filterNotNull()
        .orEmpty()
        .find { it.name == productName } != null
}
