/*
 * A fun interface, so a Kotlin lambda can stand for it.
 */
package app.posts.service

/**
 * Upload progress of one file, as the fraction of its bytes sent so far (0.0 to 1.0).
 */
fun interface ProgressCallback {
    fun onProgress(progress: Double)
}
