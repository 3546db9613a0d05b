package button

import androidx.lifecycle.MutableLiveData

/**
 * Action button state; a tap is passed to the listener with this view model.
 */
class ButtonWidgetVM(private val listener: WallListener? = null) {
    val buttonState = MutableLiveData<ButtonState>()

    fun setButton(state: ButtonState) {
        buttonState.value = state
    }

    fun onButtonClick() {
        listener?.onButtonTapped(this)
    }
}
