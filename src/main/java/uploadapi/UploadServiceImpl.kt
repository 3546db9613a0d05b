/*
 * uploadMedia fetches S3 upload parameters once when any file is an image or video, and uploadAll
 * then walks the files in order. Each upload blocks until done and hands its result to the status
 * listener, while progress is reported as a share of the whole list. The listener itself is
 * returned inside a Right, so the caller reads whatever the callbacks collected.
 */
package uploadapi

import app.posts.PostMediaUploader
import app.posts.service.ProgressCallback
import core.either.Either
import core.either.toLeft
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.upload.UploadServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import upload.MediaUploader
import upload.ProgressListener
import upload.UploadStatusListener

/**
 * Uploads the images and videos of a post, comment or avatar to S3 with credentials fetched from
 * the server, one after the other, and reports each file to the status listener the way the
 * request builders read it: an uploaded image's key through onUploadCompleted, a video's through
 * onUploadCancelled, a GIF id through onUploadFailed and a live stream id through onUploadStarted.
 * A failure arrives as a Left.
 */
class UploadServiceImpl(
    private val awsUploader: PostMediaUploader,
    private val retrofit: UploadServiceRetrofit
) : MediaUploader {

    override fun <T : UploadStatusListener> uploadMedia(
        filesToUpload: List<UploadMediaFile>,
        progressListener: ProgressListener,
        statusListener: T
    ): Observable<Either<BasicError, T>> {
        // GIFs and live streams carry only ids, so a list without images or videos skips the
        // parameters call. The parameters passed on are therefore non-null whenever an image or
        // video needs them.
        val needsCredentials = filesToUpload.any { it.type == UploadMediaFileType.IMAGE || it.type == UploadMediaFileType.VIDEO }
        val uploads: Observable<Either<BasicError, T>> =
            if (needsCredentials) {
                retrofit.retrieveUploadParameters().map { uploadAll(it, filesToUpload, progressListener, statusListener) }
            } else {
                // fromCallable defers the blocking loop until subscription; an empty list emits
                // Right at once.
                Observable.fromCallable { uploadAll(null, filesToUpload, progressListener, statusListener) }
            }
        // Any error from the parameters call or an upload becomes a Left item followed by
        // completion, instead of an onError.
        return uploads.onErrorReturn { it.toLeft() }
    }

    private fun <T : UploadStatusListener> uploadAll(
        parameters: S3UploadParametersDto?,
        filesToUpload: List<UploadMediaFile>,
        progressListener: ProgressListener,
        statusListener: T
    ): Either<BasicError, T> {
        // Progress is spread over the list: with three files, the second at a fraction of 0.5
        // reports (1 + 0.5) * 100 / 3 = 50. A throw from any file stops the loop, and later files
        // are not sent.
        filesToUpload.forEachIndexed { index, file ->
            upload(parameters, file, statusListener) { fraction ->
                progressListener.onProgress(((index + fraction) * 100 / filesToUpload.size).toInt())
            }
        }
        return Either.Right(statusListener)
    }

    private fun upload(
        parameters: S3UploadParametersDto?,
        file: UploadMediaFile,
        statusListener: UploadStatusListener,
        progressCallback: ProgressCallback
    ) {
        // Images are sent from their buffer and videos from their file.
        when (file.type) {
            UploadMediaFileType.IMAGE -> statusListener.onUploadCompleted(
                uploadToS3(parameters!!, UploadMediaFileDto(UploadMediaFileTypeDto.IMAGE, null, file.fileName, file.buffer), progressCallback)
            )
            UploadMediaFileType.VIDEO -> statusListener.onUploadCancelled(
                uploadToS3(parameters!!, UploadMediaFileDto(UploadMediaFileTypeDto.VIDEO, file.file, file.fileName, null), progressCallback)
            )
            // A missing GIF id is reported as an empty string.
            UploadMediaFileType.GIF -> statusListener.onUploadFailed(file.giphyId.orEmpty())
            UploadMediaFileType.LIVE_STREAM -> statusListener.onUploadStarted(file.streamId)
        }
    }

    /**
     * Blocks until S3 has the file and returns the key it was stored under.
     */
    private fun uploadToS3(parameters: S3UploadParametersDto, dto: UploadMediaFileDto, progressCallback: ProgressCallback): String =
        awsUploader.uploadMedia(parameters, dto, progressCallback).get().keyName
}
