/*
 * Declares the contract for uploading one post media file with S3 upload parameters, reporting
 * progress through a callback.
 */
package app.posts

import app.posts.service.ProgressCallback
import future.BlockingFuture
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto

interface PostMediaUploader {

    /**
     * Returns a BlockingFuture that holds the upload result; how the upload runs is left to
     * implementations.
     */
    fun uploadMedia(
            s3UploadParametersDto: S3UploadParametersDto,
            uploadMediaFileDto: UploadMediaFileDto,
            uploadProgressCallback: ProgressCallback
    ): BlockingFuture<UploadMediaFileResultDto>

}
