/*
 * Lets a ViewModelProvider build a view model by calling the given lambda, ignoring the requested
 * class.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LambdaViewModelFactory<T>(private val creator: () -> T) : ViewModelProvider.Factory {
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        // Because of erasure this cast is unchecked, so a lambda of the wrong type fails only
        // where the result is used.
        @Suppress("UNCHECKED_CAST")
        return creator() as VM
    }
}
