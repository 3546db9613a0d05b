/*
 * Configures Glide through this app module, with manifest module parsing turned off so that only
 * this class applies. applyOptions hands the builder an h_2 built from 1024 * 1024 = 1,048,576.
 * registerComponents passes the registry an SvgTranscoder for String to Picture and a
 * StreamStringDecoder for InputStream to String.
 */
package uk.co.valroro.image

import android.content.Context
import android.graphics.Picture

import app.glide.SvgTranscoder
import app.glide.StreamStringDecoder

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

import x2.h_2

class DiscipleGlideModule public constructor() : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.b(h_2(1024 * 1024L))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.u(String::class.java, Picture::class.java, SvgTranscoder())
                .b(InputStream::class.java, String::class.java, StreamStringDecoder())
    }
}
