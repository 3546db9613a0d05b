/*
 * Turns SVG markup held as a String into an Android Picture for Glide, and can recolor every shape
 * with one tint. transcode reads tintOption from the request Options and turns it into a CSS rule.
 * It strips inline hex fill and stroke declarations from the markup, parses the result with
 * AndroidSVG, and passes the SVG and the optional RenderOptions to renderer, which tests can swap
 * out.
 */
package app.glide

import android.graphics.Picture

import androidx.annotation.VisibleForTesting

import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG

class SvgTranscoder : ResourceTranscoder<String, Picture> {

    /**
     * Receives null RenderOptions when no tint is set, so the SVG then renders with its own
     * colors.
     */
    @VisibleForTesting
    internal var renderer: (SVG, RenderOptions?) -> Picture = { svg, renderOptions -> svg.renderToPicture(renderOptions) }

    override fun transcode(toTranscode: Resource<String>, options: Options): Resource<Picture> {
        // keep only the RGB part of the tint
        val tint = options.get(tintOption)?.let { "#${Integer.toHexString(it).takeLast(6)}" }
        val css = tint?.let { RenderOptions.create().css(buildCss(tint)) }
        val model = toTranscode.get()
        val cleanSvg = SVG.getFromString(removeFillAndStroke(model))
        val picture = renderer(cleanSvg, css)
        return SimpleResource(picture)
    }

    @VisibleForTesting
    internal fun removeFillAndStroke(model: String): String {
        // Only the unspaced form ending in a semicolon is removed, such as "fill:#f00;" inside a
        // style; without this, those inline declarations would outrank the tint stylesheet.
        val patchedModel = model.replace(fillPattern, "")
        return patchedModel.replace(strokePattern, "")
    }

    @VisibleForTesting
    internal fun buildCss(tintHex: String): String = """* { fill: $tintHex; stroke: $tintHex; }"""

    companion object {
        val tintOption: Option<Int> = Option.memory("tint")
        private val fillPattern = Regex("fill:#(?:[0-9a-fA-F]{3,4}){1,2};")
        private val strokePattern = Regex("stroke:#(?:[0-9a-fA-F]{3,4}){1,2};")
    }
}
