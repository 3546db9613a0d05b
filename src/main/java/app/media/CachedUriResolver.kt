/*
 * Copies the content behind a URI into the app cache directory, using the resolver's display name
 * as the file name, and returns a file URI for the copy. It returns null when no descriptor is
 * opened or when the resolved path falls outside the cache directory.
 */
package app.media

import android.content.Context
import android.net.Uri
import com.amazonaws.util.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class CachedUriResolver(private val context: Context) : CachedUriProvider {
    override fun getCachedUri(url: String?): String? {
        val inputUri = Uri.parse(url)
        try {
            val result = context.contentResolver.openFileDescriptor(inputUri, "r", null) ?: return null
            val cacheDir = context.cacheDir
            val cacheFile = File(cacheDir, context.contentResolver.getDisplayName(inputUri))
            // Rejects names such as ones containing ".." that resolve outside cacheDir; the
            // trailing separator stops a sibling directory like "cache2" from passing the prefix
            // check.
            if (!cacheFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                result.close()
                return null
            }
            val fd = result.fileDescriptor
            // Nested use blocks close the output, the input and the descriptor even if the copy
            // throws.
            result.use { FileInputStream(fd).use { input -> FileOutputStream(cacheFile).use { output -> IOUtils.copy(input, output) } } }
            return Uri.fromFile(cacheFile).toString()
        } catch (e: FileNotFoundException) {
            "Failed to getCachedUri($url)"
        }
        // Reached only after a FileNotFoundException, because the try block either returns or
        // throws.
        return null
    }
}
