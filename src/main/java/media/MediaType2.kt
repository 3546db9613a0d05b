/*
 * Sorts media items into kinds, and maps server type strings onto those kinds. Each kind also
 * points to an asset kind, from which it takes its server asset string. Live streams share the
 * video asset kind, and folders, documents and articles have no asset.
 */
package media

import android.text.TextUtils

enum class MediaType2(val assetTypeInternal: AssetType2) {
    IMAGE(AssetType2.IMAGE_ASSET),
    VIDEO(AssetType2.VIDEO_ASSET),
    LIVE_STREAM(AssetType2.VIDEO_ASSET),
    AUDIO(AssetType2.AUDIO_ASSET),
    FOLDER(AssetType2.NO_ASSET),
    DOCUMENT(AssetType2.NO_ASSET),
    UNKNOWN(AssetType2.UNKNOWN_ASSET),
    ARTICLE(AssetType2.NO_ASSET);

    val serverAssetType: String?
        get() = assetTypeInternal.serverAssetType

    companion object {
        fun fromServerType(typeString: String?): MediaType2 {
            // A null or empty type means a folder. For example, "" gives FOLDER, not UNKNOWN.
            if (TextUtils.isEmpty(typeString)) {
                return MediaType2.FOLDER
            }
            // Matching is exact and case-sensitive, so "image" gives UNKNOWN while "Image" gives
            // IMAGE.
            when (typeString) {
                "Image" -> return MediaType2.IMAGE
                "Video" -> return MediaType2.VIDEO
                "Track" -> return MediaType2.AUDIO
                else -> return if ("Document" == typeString) {
                    MediaType2.DOCUMENT
                } else if ("Article" == typeString) {
                    MediaType2.ARTICLE
                } else {
                    MediaType2.UNKNOWN
                }
            }
        }
    }
}
