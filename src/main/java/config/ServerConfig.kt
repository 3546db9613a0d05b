/*
 * Holds process-wide mutable address overrides that start as null, meaning the built-in resource
 * values apply; setting one redirects that service for the rest of the process. @JvmStatic exposes
 * each as a static getter and setter for Java callers.
 */
package config

/**
 * Debug override of the backend address; when set and non-empty it is used instead of
 * R.string.disciple_server.
 */
object ServerConfig {
    @JvmStatic
    var SERVER_ENDPOINT_OVERRIDE: String? = null

    /**
     * Debug overrides of the settings s3_endpoint and giphy_server (the S3 and Giphy replacements
     * of the backend replacement); used when set and non-empty.
     */
    @JvmStatic
    var S3_ENDPOINT_OVERRIDE: String? = null

    /**
     * Same rule as the S3 override: null or empty leaves the configured value in place.
     */
    @JvmStatic
    var GIPHY_SERVER_OVERRIDE: String? = null

    /**
     * Override of the PubNub network's address (R.string.pubnub_origin), like the backend's above.
     */
    @JvmStatic
    var PUBNUB_ORIGIN_OVERRIDE: String? = null

    /**
     * Override of the connectivity check's pinged host (R.string.connectivity_ping_host).
     */
    @JvmStatic
    var PING_HOST_OVERRIDE: String? = null

    /**
     * Overrides of the Sentry DSN (R.string.sentry_dsn) and of the remote log host
     * (R.string.papertrail_host), pointing them at the replacements of another backend port.
     */
    @JvmStatic
    var SENTRY_DSN_OVERRIDE: String? = null

    @JvmStatic
    var PAPERTRAIL_HOST_OVERRIDE: String? = null
}
