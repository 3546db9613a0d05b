/*
 * Only bucketName is required; policy and credentials default to null, so callers reach them only
 * after a null check.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Temporary upload rights from POST /api/v1/federated_credentials: the bucket, the key prefix and
 * region the policy allows, and session credentials.
 */
data class S3UploadParametersDto(
    val bucketName: String,
    val policy: Policy? = null,
    val credentials: Credentials? = null
) {

    /**
     * The policy carries its own bucket beside bucketName, and either one may be null.
     */
    data class Policy(
        val keyPrefix: String? = null,
        val region: String? = null,
        val bucket: String? = null
    )

    /**
     * The session token goes with the key pair; each of the three may be missing.
     */
    data class Credentials(
        val sessionToken: String? = null,
        val accessKeyId: String? = null,
        val secretAccessKey: String? = null
    )
}
