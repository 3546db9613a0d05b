/*
 * Holds the enabled state of a digest card in LiveData. It passes open, ignore and enable requests
 * to an optional listener, and does nothing when no listener was given.
 */
package dorroren

import androidx.lifecycle.MutableLiveData
import model.Identifiable

/**
 * This class is Email Digest view model
 */
open class DigestEmailViewModel @JvmOverloads constructor(override val id: String = DIGEST_TYPE, listener: DigestEmailListener? = null) :
    Identifiable {

    companion object {

        const val DIGEST_TYPE = "WALL_EMAIIL_DIGEST"
    }

    private var listener: DigestEmailListener? = null
    val enabledData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        this.listener = listener
    }

    fun isEnabled(): Boolean {
        // A null value, as before anything is posted, counts as not enabled.
        return enabledData.value == true
    }

    fun ignore() {
        listener?.onIgnore(this)
    }

    fun open() {
        listener?.onOpen(this)
    }

    fun enable() {
        listener?.onEnable(this)
    }

    fun markEnabled() {
        // postValue hands the change to the main thread, so isEnabled can still return false right
        // after this call.
        enabledData.postValue(true)
    }
}
