/*
 * Turns SVG text into a Picture inside Glide's pipeline, optionally recoloured. Inline hex fill
 * and stroke declarations are stripped on every call. When the request carries tintOption, a
 * stylesheet setting every element's fill and stroke to the tint's RGB goes to the renderer.
 */
package app.image

import android.graphics.Picture
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG

class PictureTranscoder : ResourceTranscoder<String, Picture> {

    /**
     * The render step is kept in a var so it can be replaced. The default renders with the given
     * options, which are null when no tint was set.
     */
    internal var renderer: (SVG, RenderOptions?) -> Picture = { svg, renderOptions ->
        svg.renderToPicture(renderOptions)
    }

    override fun transcode(
            toTranscode: Resource<String>,
            options: Options
    ): Resource<Picture> {
        // For example, 0xFF3366CC gives ff3366cc from toHexString and then #3366cc.
        val tintColor = options[tintOption]
        // RGB part of the tint, alpha dropped
        val color = tintColor?.let {
            "#" + Integer.toHexString(it).takeLast(6)
        }

        val svgOptions = color?.let { RenderOptions.create().css(applyColorStyle(it)) }

        val svg = SVG.getFromString(applyPatterns(toTranscode.get()))
        val picture = renderer(svg, svgOptions)
        return SimpleResource(picture)
    }

    private fun applyColorStyle(color: String): String {
        return "* { fill: $color; stroke: $color; }"
    }

    // Strips inline fill and stroke colours so the tint stylesheet applies
    private fun applyPatterns(originalSvg: String): String {
        return originalSvg.replace(fillPattern, "")
          .replace(strokePattern, "")
    }

    companion object {
        /**
         * A memory-only option with no default, so it reads as null when a request does not set
         * it.
         */
        internal val tintOption: Option<Int> = Option.memory("tint")
        /**
         * Matches compact declarations such as fill:#abc; or fill:#aabbccdd;, with 3, 4, 6 or 8
         * hex digits and a trailing semicolon.
         */
        private val fillPattern = Regex("fill:#(?:[0-9a-fA-F]{3,4}){1,2};")
        private val strokePattern = Regex("stroke:#(?:[0-9a-fA-F]{3,4}){1,2};")
    }
}
