/*
 * Holds one dialog's events in a single-event LiveData typed as MutableLiveData, carrying show,
 * content, dismiss, cancel and action events.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.events2.SingleLiveEvent as MutableEventData

@Suppress("EXPERIMENTAL_API_USAGE")
class DialogViewModel : ViewModel() {

    val events: MutableLiveData<DialogEvent> = MutableEventData()

    sealed class DialogEvent {
        data class ShowEvent(val dialog: Dialog) : DialogEvent()
        data class ContentEvent(val content: ViewGroup) : DialogEvent()
        data class DismissEvent(val dialog: Dialog) : DialogEvent()
        data class CancelEvent(val dialog: DialogInterface) : DialogEvent()
        data class ActionEvent(val dialog: DialogInterface) : DialogEvent()
    }

    /**
     * Makes a new DialogViewModel whatever class is asked for; the unchecked cast holds only when
     * DialogViewModel is requested, as every call here does.
     */
    companion object Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return DialogViewModel() as T
        }
    }

    fun clear() {
        events.value = null
    }
}
