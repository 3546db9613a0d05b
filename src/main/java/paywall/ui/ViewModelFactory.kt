/*
 * Builds a ViewModelProvider.Factory that ignores the requested class and returns a fresh instance
 * from the given Provider, cast to the requested type.
 */
package paywall.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

inline fun <reified VM : ViewModel> createViewModelFactory(provider: Provider<VM>): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: VM = provider.get()
        return viewModel as T
    }
}
