package config

import java.io.InputStream

/**
 * Provides the content of a Json configuration file.
 */
fun interface ConfigurationStreamSource {

    /**
     * Each call returns a new stream; the caller owns it and must close it.
     */
    fun openStream(): InputStream
}
