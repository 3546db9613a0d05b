/*
 * Wraps either a file path or a document handle so callers can open the ExifInterface reader,
 * aliased as MediaReader, the same way for both. PathSource builds the reader from the path
 * directly. DocumentSource opens an input stream through the content resolver and yields null if
 * no stream is returned. The companion factories turn a null argument into a null source.
 */
package app.media

import android.content.Context
import androidx.documentfile.provider.DocumentFile as DocumentHandle
import androidx.exifinterface.media.ExifInterface as MediaReader

sealed class FileSource {

    abstract fun openStream(context: Context): MediaReader?

    class PathSource(val path: String) : FileSource() {
        override fun openStream(context: Context): MediaReader? {
            return MediaReader(path)
        }
    }

    class DocumentSource(val document: DocumentHandle) : FileSource() {
        override fun openStream(context: Context): MediaReader? {
            return context.contentResolver.openInputStream(document.uri)?.let { MediaReader(it) }
        }
    }

    companion object FileSourceCompanion {

        fun forPath(path: String?): PathSource? {
            return path?.let { PathSource(it) }
        }

        fun forDocument(document: DocumentHandle?): DocumentSource? {
            return document?.let { DocumentSource(it) }
        }
    }
}
