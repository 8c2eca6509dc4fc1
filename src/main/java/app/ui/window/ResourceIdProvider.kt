/*
 * Declares one contract for types that hand out a resource id as an Int.
 */
package app.ui.window

interface ResourceIdProvider {
  fun getResourceId(): Int
}
