/*
 * Upload lifecycle callbacks keyed by upload id.
 */
package upload

interface UploadStatusListener {
    fun onUploadStarted(uploadId: String?)
    fun onUploadCompleted(uploadId: String)
    fun onUploadFailed(uploadId: String)
    fun onUploadCancelled(uploadId: String)
}
