/*
 * Uploads a post's media to S3 with session credentials taken from the upload parameters. It
 * returns a BlockingFuture that completes with the generated file name, bucket and key, or fails
 * with a RuntimeException. uploadMedia picks the path by media type. Videos are read from a file
 * through TransferUtility, whose transfer listener settles the future. Images come from an
 * in-memory buffer through one putObject call, whose progress listener settles it. Both paths
 * build their client through createS3Client and name each object as key prefix, slash, a random
 * UUID, underscore, then the original file name.
 */
package app.upload

import android.content.Context
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.event.ProgressEvent
import com.amazonaws.event.ProgressListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import app.posts.PostMediaUploader
import app.posts.service.ProgressCallback
import future.BlockingFuture
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import buffer.MediaBuffer
import config.ServerConfig
import uk.co.valroro.odins.R

class S3MediaUploader(private val context: Context) : PostMediaUploader {
    override fun uploadMedia(
        uploadParametersDto: S3UploadParametersDto,
        uploadMediaFileDto: UploadMediaFileDto,
        progressCallback: ProgressCallback
    ): BlockingFuture<UploadMediaFileResultDto> = when (uploadMediaFileDto.type) {
        UploadMediaFileTypeDto.VIDEO -> uploadVideo(uploadParametersDto, uploadMediaFileDto, progressCallback)
        UploadMediaFileTypeDto.IMAGE -> uploadImage(uploadParametersDto, uploadMediaFileDto, progressCallback)
        else -> BlockingFuture<UploadMediaFileResultDto>().apply {
            completeExceptionally(RuntimeException("Invalid image type"))
        }
    }

    private fun uploadVideo(
        dto: S3UploadParametersDto,
        uploadMediaFileDto: UploadMediaFileDto,
        progressCallback: ProgressCallback?
    ): BlockingFuture<UploadMediaFileResultDto> {
        // Sets the AWS SDK request logger to its most detailed level on every video upload.
        Logger.getLogger("com.amazonaws.request").level = Level.FINEST
        val s3Client = createS3Client(dto)

        val transferUtility = TransferUtility.builder()
            .s3Client(s3Client)
            .context(context)
            .build()

        // The random UUID keeps keys unique even when two files share a name; it is also returned
        // as generatedFilename.
        val generatedFilename = UUID.randomUUID().toString()
        // A null policy or keyPrefix is rendered by the string template as the text null. The file
        // is required to be non-null here.
        val keyName = "${dto.policy?.keyPrefix}/${generatedFilename}_${uploadMediaFileDto.file!!.name}"
        // Videos take the bucket from dto.bucketName, whereas images take it from
        // dto.policy.bucket.
        val bucket = dto.bucketName

        val metadata = ObjectMetadata().apply {
            contentLength = uploadMediaFileDto.file!!.length()
            contentType = "video/mp4"
        }

        // The transfer starts here; its outcome reaches the caller only through the listener
        // attached just below.
        val uploadObserver = transferUtility.upload(bucket, keyName, uploadMediaFileDto.file, metadata)

        val resultFuture = BlockingFuture<UploadMediaFileResultDto>()
        uploadObserver.setTransferListener(
            UploadTransferListener(
                progressCallback,
                resultFuture,
                generatedFilename,
                bucket,
                keyName
            )
        )
        return resultFuture
    }

    private fun createS3Client(dto: S3UploadParametersDto): AmazonS3Client {
        // A missing policy region falls back to an empty name passed to Region.getRegion.
        val region = dto.policy?.region ?: ""
        // The credentials object reads the dto on each call, so the client uses whatever values
        // the dto holds when it signs.
        val awsCredentials = S3SessionCredentials(dto)
        val s3Client = AmazonS3Client(
            awsCredentials,
            Region.getRegion(region),
            ClientConfiguration()
        )

        // The S3 host is a setting (R.string.s3_endpoint, or its ServerConfig override); an empty
        // one means Amazon's, reached in accelerate mode through the bucket's transfer
        // acceleration endpoint.
        val endpoint = ServerConfig.S3_ENDPOINT_OVERRIDE?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.s3_endpoint)
        if (endpoint.isEmpty()) {
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
        } else {
            // A custom host gets path-style access, so the bucket name goes in the URL path
            // instead of the host name.
            s3Client.setEndpoint(endpoint)
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }

        return s3Client
    }

    private fun uploadImage(
        dto: S3UploadParametersDto,
        uploadMediaFileDto: UploadMediaFileDto,
        progressCallback: ProgressCallback?
    ): BlockingFuture<UploadMediaFileResultDto> {
        Logger.getLogger("com.amazonaws.request").level = Level.FINEST
        // Images must arrive as a MediaBuffer; a null buffer throws here, before the future is
        // created.
        val baos = uploadMediaFileDto.baos!!

        val bucket = dto.policy?.bucket ?: ""

        val s3Client = createS3Client(dto)
        val generatedFilename = UUID.randomUUID().toString()
        val keyName = "${dto.policy?.keyPrefix}/${generatedFilename}_${uploadMediaFileDto.fileName}"

        val metadata = ObjectMetadata().apply {
            contentLength = baos.size().toLong()
            contentType = "image/jpeg"
        }

        // Each request reads from a new input stream on the buffer, with the buffer size as the
        // declared content length.
        val request = PutObjectRequest(
            bucket,
            keyName,
            baos.newInputStream(),
            metadata
        )

        val resultFuture = BlockingFuture<UploadMediaFileResultDto>()
        // The listener adds each event's bytesTransferred to this captured total, turning
        // per-event deltas into a running count.
        var bytesTotal: Long = 0
        request.generalProgressListener = ProgressListener { event ->
            bytesTotal += event.bytesTransferred
            reportProgress(
                bytesTotal,
                baos,
                progressCallback,
                resultFuture,
                generatedFilename,
                bucket,
                keyName,
                event
            )
        }

        // AmazonS3Client.putObject runs on the calling thread, and any exception it throws reaches
        // the caller directly rather than through the future.
        s3Client.putObject(request)

        return resultFuture
    }

    private fun reportProgress(
        bytesTotal: Long,
        baos: MediaBuffer,
        progressCallback: ProgressCallback?,
        resultFuture: BlockingFuture<UploadMediaFileResultDto>,
        generatedFilename: String,
        bucket: String,
        keyName: String,
        event: ProgressEvent
    ) {
        // Example: 512 bytes sent of a 2048-byte buffer reports 0.25. A total of zero reports 0.0.
        val progress = if (bytesTotal > 0) bytesTotal.toDouble() / baos.size() else 0.0
        progressCallback?.onProgress(progress)

        // Progress is reported before the event code is checked, so terminal events also produce a
        // progress call.
        if (event.eventCode == ProgressEvent.COMPLETED_EVENT_CODE) {
            resultFuture.complete(
                UploadMediaFileResultDto(
                    generatedFilename,
                    bucket,
                    keyName
                )
            )
        }
        // A failure of a single part fails the whole upload, just as a full failure does.
        if (event.eventCode == ProgressEvent.FAILED_EVENT_CODE || event.eventCode == ProgressEvent.PART_FAILED_EVENT_CODE) {
            resultFuture.completeExceptionally(
                RuntimeException(
                    "Upload failed"
                )
            )
        }

        if (event.eventCode == ProgressEvent.CANCELED_EVENT_CODE) {
            resultFuture.completeExceptionally(
                RuntimeException(
                    "Upload canceled"
                )
            )
        }
    }

    /**
     * Missing credential fields are returned as empty strings, not null.
     */
    private class S3SessionCredentials(private val dto: S3UploadParametersDto) : AWSSessionCredentials {
        override fun getSessionToken(): String = dto.credentials?.sessionToken ?: ""

        override fun getAWSAccessKeyId(): String = dto.credentials?.accessKeyId ?: ""

        override fun getAWSSecretKey(): String = dto.credentials?.secretAccessKey ?: ""
    }

    private class UploadTransferListener(
        private val progressCallback: ProgressCallback?,
        private val resultFuture: BlockingFuture<UploadMediaFileResultDto>,
        private val generatedFilename: String,
        private val bucket: String,
        private val keyName: String
    ) : TransferListener {
        /**
         * Only COMPLETED, CANCELED and FAILED settle the future; every other state, including
         * null, leaves it pending.
         */
        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                TransferState.COMPLETED -> resultFuture.complete(
                    UploadMediaFileResultDto(
                        generatedFilename,
                        bucket,
                        keyName
                    )
                )
                TransferState.CANCELED -> resultFuture.completeExceptionally(
                    RuntimeException(
                        "Upload canceled"
                    )
                )
                TransferState.FAILED -> resultFuture.completeExceptionally(
                    RuntimeException(
                        "Upload failed"
                    )
                )
                else -> { /* do nothing */ }
            }
        }

        /**
         * The SDK exception is not attached; the future fails with the same generic message as a
         * FAILED state.
         */
        override fun onError(id: Int, ex: Exception?) {
            resultFuture.completeExceptionally(
                RuntimeException(
                    "Upload failed"
                )
            )
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            // Example: 3 145 728 of 12 582 912 bytes gives 0.25. A total of zero or less reports
            // 0.0.
            val progress = if (bytesTotal > 0) bytesCurrent.toDouble() / bytesTotal else 0.0
            progressCallback?.onProgress(progress)
        }
    }
}
