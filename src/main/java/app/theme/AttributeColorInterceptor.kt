package app.theme

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import io.github.inflationx.viewpump.InflateRequest
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor
import java.util.Locale

/**
 * An interceptor that processes views
 * and tints them with the given tint colors.
 *
 * @param colorScheme     [ColorStore] that defines a user color scheme.
 * @param colorSchemeAttrs [Map] that maps color scheme attribute references to their attribute resource ids.
 * @param entries The [ResourceEntry] instances for those views that need to be tinted.
 * */
class AttributeColorInterceptor(
    private val colorScheme: RawColorSource,
    private val colorSchemeAttrs: Map<String, Int>,
    private val entries: List<ResourceEntry<View>>,
) : Interceptor {

    /**
     * The pattern admits only #RGB, #RGBA, #RRGGBB and #RRGGBBAA. Color.parseColor rejects the 3-
     * and 4-digit forms, so those still reach its catch.
     */
    companion object {
        /**
         * The hex color pattern used to check if a resolved color can be used for tinting.
         */
        private val HEX_COLOR_PATTERN = "^#(?:[0-9a-fA-F]{3,4}){1,2}$".toRegex()
    }

    /**
     * Gets a list of all attribute names.
     *
     * @param attrs The [AttributeSet] to query.
     * @return The list of all attribute names.
     */
    private fun attributeNames(attrs: AttributeSet): List<String> =
        (0 until attrs.attributeCount).map { index ->
            attrs.getAttributeName(index)
        }

    /**
     * Gets the index of the attributes with that [resourceId].
     *
     * @param request The [de.b_2] of the current view inflation.
     * @param attrs The [AttributeSet] to query.
     * @param resourceId The android attribute resource id.
     * @return The index of the value if found, otherwise -1.
     */
    private fun attributeIndex(request: InflateRequest, attrs: AttributeSet, resourceId: Int): Int {
        // The attribute is matched by its entry name, without its package, so an attribute from
        // another package that has the same name matches as well.
        val attributeNames = attributeNames(attrs)
        val name = request.context.resources.getResourceEntryName(resourceId)
        return attributeNames.indexOf(name)
    }

    /**
     * Gets the value at index [i] from the provided [attrs].
     *
     * @param attrs The [AttributeSet] to query.
     * @param i The value index to query.
     * @return The value at index [i] if [i] is not -1 otherwise null.
     */
    private fun attributeValue(attrs: AttributeSet, i: Int): String? {
        val attrsValues = (0 until attrs.attributeCount).map { index ->
            attrs.getAttributeValue(index)
        }
        // -1 is the "not found" value from indexOf, so it maps to null and never reaches the list
        // lookup.
        return if (i != -1) attrsValues[i] else null
    }

    /**
     * Tries to resolve a color from the given [attrs] at index [i].
     *
     * @param context The [Context] used to access resources.
     * @param attrs The [AttributeSet] to query.
     * @param i The attribute index of the color.
     * @return The tint color if one could be found, null otherwise
     */
    private fun resolveColor(context: Context, attrs: AttributeSet, i: Int): Int? {
        if (i < 0) return null
        return try {
            // The default -1 shows that the value is an inline literal and not a resource
            // reference.
            val attributeResourceValue = attrs.getAttributeResourceValue(i, -1)
            if (attributeResourceValue != -1) {
                // Only color resources are resolved, so a reference to a drawable, dimension or
                // other type yields no tint.
                if (context.resources.getResourceTypeName(attributeResourceValue) == "color") {
                    ContextCompat.getColor(context, attributeResourceValue)
                } else null
            } else {
                val attributeValue = attrs.getAttributeValue(i)
                if (HEX_COLOR_PATTERN.matches(attributeValue)) {
                    try {
                        Color.parseColor(attributeValue)
                    } catch (_: IllegalArgumentException) {
                        null
                    }
                } else null
            }
        } catch (_: Resources.NotFoundException) {
            null
        }
    }

    /**
     * Resolves a color from a color scheme attribute [attrRef].
     *
     * @param context The [Context] used to access resources.
     * @param attrRef The color scheme attribute name.
     * @return The color if the attribute could be found. Null otherwise.
     */
    private fun colorFromScheme(context: Context, attrRef: String): Int? {
        val attrResId = colorSchemeAttrs[attrRef] ?: return null
        val attrName = context.resources.getResourceEntryName(attrResId)
        // An invalid stored hex string makes Color.parseColor throw here, because nothing catches
        // it.
        return colorScheme.colors[attrName]?.let { Color.parseColor(it) }
    }

    /**
     * Resolves the tint color of [view] from its attributes, its style or the color scheme
     * and applies it with the modifier of the entry.
     *
     * @param view The inflated view to tint.
     * @param m The entry that describes which attribute is tinted and how.
     */
    private fun applyTint(request: InflateRequest, view: View, attrs: AttributeSet, m: ResourceEntry<View>) {
        // The lookup order is the inline attribute value, then the explicit style="...", then the
        // default style attribute of the theme.
        val (_, targetResourceId, styleAttrId, modify) = m
        val context = request.context
        val index = attributeIndex(request, attrs, targetResourceId)
        val styleIndex = attributeNames(attrs).indexOfFirst { it == "style" }
        val style = if (styleIndex == -1) -1 else attrs.getAttributeResourceValue(styleIndex, -1)
        val colorAttrRef = when (val value = attributeValue(attrs, index)) {
            null -> when {
                style != -1 -> attrReferenceFor(context, style, intArrayOf(targetResourceId))
                styleAttrId != null -> {
                    val styleTypedValue = resolveThemeAttribute(context, styleAttrId)
                    attrReferenceFor(context, styleTypedValue.resourceId, intArrayOf(targetResourceId))
                }
                else -> null
            }
            else -> value
        }
        // The color scheme takes priority. The color declared on the view is used only when the
        // scheme has no match for the reference.
        val tint =
            colorAttrRef?.let { colorFromScheme(context, it) }
                ?: resolveColor(context, attrs, index)
        tint?.let { modify(view, attrs, it) }
    }

    /**
     * For example "post_tint" becomes "postTint" and "Top_bar" becomes "topBar". Empty parts leave
     * no trace.
     */
    fun toCamelCase(input: String): String {
        val parts = input.split('_')
        val camelCase = parts.joinToString("", transform = { part ->
            part.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        })
        return if (camelCase.isNotEmpty()) camelCase[0].lowercase(Locale.getDefault()) + camelCase.substring(1) else ""
    }

    private fun attrReferenceFor(context: Context, themeId: Int, attrs: IntArray?): String? {
        if (themeId == -1 || attrs == null) return null
        val theme = context.theme
        val arr = theme.obtainStyledAttributes(themeId, attrs)
        return try {
            // Only index 0 is read, because each caller passes a one-element attribute array.
            val id = arr.getResourceId(0, -1)
            if (id != -1) {
                "?attr/${toCamelCase(context.resources.getResourceEntryName(id))}"
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            // The TypedArray is recycled on every path, including the null returns and the caught
            // exceptions.
            arr.recycle()
        }
    }

    private fun resolveThemeAttribute(context: Context, attr: Int): TypedValue {
        val typedValue = TypedValue()
        context.theme.run {
            resolveAttribute(
                attr,
                typedValue,
                true,
            )
        }
        return typedValue
    }

    /**
     * The view has to be inflated before it can be tinted, so the chain proceeds first. The
     * response is returned unchanged when no attributes or no view are available.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val request = chain.request()
        val response = chain.proceed(request)
        val attrs = request.attrs ?: return response
        val view = response.view ?: return response
        entries.filter { m ->
            m.expectedType.isAssignableFrom(view.javaClass)
        }.forEach { m ->
            applyTint(request, view, attrs, m)
        }
        return response
    }
}
