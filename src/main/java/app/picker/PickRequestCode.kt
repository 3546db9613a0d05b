package app.picker

/**
 * Request codes are ordinals, so reordering or inserting constants changes every code in use.
 */
enum class PickRequestCode {
    PICK_MEDIA,
    PICK_CAMERA,
    PICK_VIDEO,
    PICK_MEDIA_VIDEO,
    PICK_GIPHY,
    GOOGLE_SIGN_IN,
    SUBSCRIPTION_PAGE_REQUEST,
    POST_UPDATED,
    MEDIAPICKERFRAGMENT_PHOTO_CAMERA,
    MEDIAPICKERFRAGMENT_VIDEO_CAMERA,
    MEDIAPICKERFRAGMENT_PHOTO_GALLERY,
    MEDIAPICKERFRAGMENT_MULTIPLE_PHOTO_GALLERY,
    MEDIAPICKERFRAGMENT_VIDEO_GALLERY,
    ACCESS_PDF_REQUEST,
    CHANGE_AVATAR,
    COARSE_LOCATION,
    WEBVIEW_FILE_LOAD,
    PROFILE_CHANGED,
    SELECT_GROUP
    ;

    // Auxiliary object for quick constant lookup from its ordinal, which serves as the request code
    companion object {
        /**
         * The map is built once from ordinal to constant, so lookup needs no scan.
         */
        private val map = PickRequestCode.values().associateBy(PickRequestCode::ordinal)
        fun fromRequestCode(type: Int) = map[type]
    }
}
