/*
 * Turns a Uri returned by a picker into a FileSource: a plain file path when one can be found,
 * otherwise a document handle read through the content resolver. resolvePath is the entry point.
 * It checks the scheme, then the document provider's authority, and for each provider it either
 * parses the document id, queries the MediaStore _data column through queryDataColumn, or falls
 * back to a DocumentHandle. Content Uris that are not documents go to getPath, which usually
 * copies the content into app-specific external storage with copyUriToFile.
 */
package app.media

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile as DocumentHandle
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

object UriPathResolver {

    /**
     * Copies the Uri's bytes into a new file under the app's external files directory and returns
     * its absolute path, or an empty string when an IOException occurs.
     */
    fun copyUriToFile(context: Context, uri: Uri): String {
        var inputStream: InputStream? = null
        var outputStream: BufferedOutputStream? = null
        var filePath = ""
        try {
            inputStream = context.contentResolver.openInputStream(uri)
            val storageDir = context.getExternalFilesDir(null)
            // The name is IMG_ plus a random UUID with a .jpg extension, whatever the content
            // actually is, so repeated calls never overwrite each other.
            filePath = storageDir?.absolutePath + "/IMG_" + UUID.randomUUID() + ".jpg"
            outputStream = BufferedOutputStream(FileOutputStream(filePath))
            val buffer = ByteArray(20048)
            var read = inputStream!!.read(buffer)
            // Copies chunk by chunk until read returns -1 at the end of the stream.
            while (read > 0) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Any IOException while opening or copying discards the path, so the caller gets an
            // empty string.
            filePath = ""
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // buffered output flush and close.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    fun queryDataColumn(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<String>?
    ): String? {
        // Returns the first row's _data value, or null when the query gives no cursor or no rows;
        // the finally block closes the cursor on every path, including the early return.
        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(
                column
        )
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider does not expose the _data column; the downloads loop in
                // resolvePath catches that.
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Drive.
     */
    fun isGoogleDriveUri(uri: Uri): Boolean {
        val authority = uri.authority
        return "com.google.android.apps.docs.storage" == authority
    }


    /**
     * Only content Uris give a path: under the isGooglePhotosUri authority the Uri's last path
     * segment is returned as is, and any other content Uri is copied to a local file. Other
     * schemes return null.
     */
    fun getPath(context: Context, uri: Uri): String? {
        var path: String? = null
        if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            if (isGooglePhotosUri(uri)) {
                path = uri.lastPathSegment
            } else {
                path = copyUriToFile(context, uri)
            }
        }

        return path
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun resolvePath(context: Context, uri: Uri): FileSource? {

        // Anything that is not exactly a content Uri is treated as a plain path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            // uri.path may be null, and forPath then returns null.
            return FileSource.forPath(uri.path)
        }

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // A document id such as primary:DCIM/a.jpg splits into [primary, DCIM/a.jpg] and
                // maps to the external storage root plus /DCIM/a.jpg.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return FileSource.forPath(Environment.getExternalStorageDirectory().toString() + "/" + split[1])
                }
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Ids with the raw: prefix carry the file path itself; for example,
                // raw:/storage/emulated/0/Download/a.pdf gives /storage/emulated/0/Download/a.pdf.
                if (id != null && id.startsWith("raw:")) {
                    return FileSource.forPath(id.substring(4))
                }

                val contentUriPrefixesToTry = listOf("content://downloads/public_downloads", "content://downloads/my_downloads", "content://downloads/all_downloads")

                val paths = mutableListOf<String>()
                for (contentUriPrefix in contentUriPrefixesToTry) {
                    var path: String? = null
                    try {
                        val contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), id!!.toLong())
                        path = queryDataColumn(context, contentUri, null, null)
                    } catch (e: Exception) {
                    }
                    if (path == null) continue
                    paths.add(path)

                }

                // The first prefix that produced a path wins, even though every prefix was
                // queried.
                val firstPath = paths.firstOrNull()

                if (firstPath == null) {
                    // When no prefix gives a path, the document is read through the content
                    // resolver instead.
                    val documentUri = DocumentHandle.fromSingleUri(context, uri)
                    return FileSource.forDocument(documentUri)
                } else return FileSource.forPath(firstPath)

            } else if (isGoogleDriveUri(uri)) {
                // Documents from this authority are always read through the content resolver,
                // never as a path.
                val documentUri = DocumentHandle.fromSingleUri(context, uri)
                return FileSource.forDocument(documentUri)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Media document ids have the form type:id, for example image:57, where the type
                // picks the MediaStore table and the id becomes the _id selection argument.
                val type = split[0]

                var contentUri: Uri? = null
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                // Types other than image, video or audio have no table here, so the document is
                // read directly.
                if (contentUri == null) {
                    return FileSource.forDocument(DocumentHandle.fromSingleUri(context, uri))
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                val path = queryDataColumn(context, contentUri, selection, selectionArgs)
                // A missing row or a null _data value gives a null FileSource.
                return FileSource.forPath(path)
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            // Reached by content Uris that are not documents.
            return FileSource.forPath(getPath(context, uri))
        } else if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
            return FileSource.forPath(uri.path)
        }

        // Document Uris from unrecognised authorities, and external storage ids whose volume is
        // not primary, end here with null.
        return null
    }
}
