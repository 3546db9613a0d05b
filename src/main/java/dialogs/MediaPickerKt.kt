/*
 * Builds a picker dialog with one text row per requested media choice, in the enum's declaration
 * order because an EnumSet iterates that way, and routes each tap to a gallery or camera launcher.
 * The shown Dialog is captured through the show listener so a row tap can close it before
 * launching.
 */
package dialogs

import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.showDialogWithBuilder
import app.dialogs.MediaChoice
import app.picker.PickRequestCode
import java.util.EnumSet
import media.PendingFileStore
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.odins.R

/**
 * A dialog listing the given media sources; a tap on one starts the system's picker or camera for
 * the activity's result (photos from the gallery come back as PICK_MEDIA, videos as
 * PICK_MEDIA_VIDEO, a photo taken as PICK_CAMERA and a video taken as PICK_VIDEO).
 */
fun createMediaPicker(activity: FragmentActivity, tag: String, types: EnumSet<MediaChoice>): ThemedDialog {
    // Stays null until the show listener fires; a tap before that launches without dismissing.
    var shownDialog: Dialog? = null
    return activity.showDialogWithBuilder(tag) {
        setCancelText(activity.getString(R.string.cancel_button))
        showListener = { shownDialog = it }
        contentListener = { content ->
            for (choice in types) {
                val label = when (choice) {
                    MediaChoice.TAKE_PHOTO -> R.string.media_take_photo
                    MediaChoice.TAKE_VIDEO -> R.string.media_take_video
                    MediaChoice.GALLERY_PHOTOS -> R.string.media_gallery_photos
                    MediaChoice.GALLERY_VIDEOS -> R.string.media_gallery_videos
                }
                // Rows are added only inside the content listener, so an empty set gives a dialog
                // with just the cancel button.
                content.addView(TextView(content.context).apply {
                    setText(label)
                    // The padding is in raw pixels, not dp, so the row height varies with screen
                    // density.
                    setPadding(0, 24, 0, 24)
                    setOnClickListener {
                        shownDialog?.dismiss()
                        when (choice) {
                            // Camera choices go through a new PendingFileStore instance, while
                            // gallery choices use its static helper with a MIME filter and a
                            // request code.
                            MediaChoice.TAKE_PHOTO -> PendingFileStore().onPhotoCameraGranted(activity)
                            MediaChoice.TAKE_VIDEO -> PendingFileStore().onVideoCameraGranted(activity)
                            MediaChoice.GALLERY_PHOTOS -> PendingFileStore.pickFromGallery(activity, "image/*", PickRequestCode.PICK_MEDIA)
                            MediaChoice.GALLERY_VIDEOS -> PendingFileStore.pickFromGallery(activity, "video/*", PickRequestCode.PICK_MEDIA_VIDEO)
                        }
                    }
                })
            }
        }
    }
}
