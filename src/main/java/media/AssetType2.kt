/*
 * Lists asset kinds, with a server string only for image and video.
 */
package media

enum class AssetType2(val serverAssetType: String?) {
    IMAGE_ASSET("image"),
    VIDEO_ASSET("video"),
    AUDIO_ASSET(null),
    NO_ASSET(null),
    UNKNOWN_ASSET(null)

}
