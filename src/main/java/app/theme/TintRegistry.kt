/*
 * Collects ResourceEntry rules, and buildSpec pairs them with theme-attribute keys from ColorRole
 * in an AttributeColorInterceptor reading RawColorSource.
 */
package app.theme

import android.view.View
import io.github.inflationx.viewpump.Interceptor

/**
 * Builder for the Android resource modification specification.
 */
class TintRegistry {

  val modifiers: MutableList<ResourceEntry<out View>> = mutableListOf()

  fun buildSpec(): Interceptor {
    val attrMap = buildAttrMap()
    return AttributeColorInterceptor(RawColorSource, attrMap, this.modifiers as List<ResourceEntry<View>>)
  }

  /**
   * Maps both "?<attrRes>" and "?attr/<actualName>" keys to each role's attrRes; on duplicate keys
   * the later entry wins.
   */
  private fun buildAttrMap(): Map<String, Int> =
    ColorRole.values().associate { "?${it.attrRes}" to it.attrRes }
      .plus(
        ColorRole.values().associate {
          "?attr/${it.actualName}" to it.attrRes
        },
      )
}
