/*
 * Receives integer progress updates during an upload.
 */
package upload

interface ProgressListener {
    fun onProgress(progress: Int)
}
