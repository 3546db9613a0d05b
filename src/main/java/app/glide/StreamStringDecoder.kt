/*
 * Registered with Glide, it turns a fetched stream into one String resource.
 */
package app.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.InputStream

/**
 * Reads a downloaded stream as UTF-8 text, so SVG documents can be transcoded to pictures.
 */
class StreamStringDecoder : ResourceDecoder<InputStream, String> {

    override fun handles(source: InputStream, options: Options): Boolean = true

    /**
     * The whole stream is read into memory at once and decoded as UTF-8; width and height are
     * ignored.
     */
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<String> =
        SimpleResource(source.readBytes().toString(Charsets.UTF_8))
}
