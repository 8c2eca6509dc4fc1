/*
 * Value type for a store product; only the id and the consumable flag are non-null.
 */
package app.billing

data class InAppProduct(
  val id: String, val title: String?,
  val description: String?,
  val price: String?,
  val consumable: Boolean
)
