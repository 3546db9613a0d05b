/*
 * Listens to upload status and keeps the id from the most recent completed upload, which
 * buildAvatarRequest puts into the request's file_url; started, failed and cancelled events change
 * nothing.
 */
package app.account2

import upload.UploadStatusListener
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarRequestDto

class AvatarRequestHolder : UploadStatusListener {

    private var avatarId = ""

    override fun onUploadStarted(resourceType: String?) {}

    override fun onUploadCompleted(id: String) {
        avatarId = id
    }

    override fun onUploadFailed(giphy: String) {}

    override fun onUploadCancelled(id: String) {}

    /**
     * Call after onUploadCompleted; before that, the request carries the initial value of
     * avatarId.
     */
    fun buildAvatarRequest(): CreateAvatarRequestDto {
        return CreateAvatarRequestDto(
                file_url = avatarId
        )
    }
}
