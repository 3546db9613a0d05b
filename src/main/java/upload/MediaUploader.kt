/*
 * Uploads a list of media files, reporting progress and status through listeners, and emits a
 * result of the listener type T or a BasicError.
 */
package upload

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile

interface MediaUploader{

    fun <T : UploadStatusListener> uploadMedia(
        filesToUpload : List<UploadMediaFile>,
        progressListener: ProgressListener,
        statusListener: T
    ) : m_2<Either<BasicError, T>>

}
