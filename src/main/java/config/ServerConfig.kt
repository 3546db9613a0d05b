package config

/**
 * Debug override of the backend address; when set and non-empty it is used instead of
 * R.string.disciple_server.
 */
object ServerConfig {
    @JvmStatic
    var SERVER_ENDPOINT_OVERRIDE: String? = null
}
