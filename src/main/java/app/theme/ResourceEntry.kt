package app.theme

import android.util.AttributeSet

/**
 * Describes how to modify a specific type of resource.
 *
 * @param expectedType The view type this rule applies to.
 * @param targetResourceId The resource ID in the view definition to check for.
 * @param styleAttrId An optional style attribute ID to check for.
 * @param modify The function to call to apply the modification.
 */
data class ResourceEntry<T>(
  val expectedType: Class<T>,
  val targetResourceId: Int,
  val styleAttrId: Int?,
  val modify: (view: T, attrs: AttributeSet, color: Int) -> Unit,
)
