/*
 * Builds a fragment's LiveStreamNavigation from application-level Hilt entry point dependencies.
 * Its view model is scoped to the fragment, and the navigation is attached as a lifecycle
 * observer.
 */
package livestream

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.LambdaViewModelFactory
import dagger.hilt.android.EntryPointAccessors
import uk.co.valroro.domain.livechat.LiveStreamNavigation

/**
 * The go-live navigation of a screen: its view model is kept by the fragment, and it follows the
 * fragment's lifecycle (it registers for the broadcast screen's result when the fragment is
 * created).
 */
fun createLiveStreamNavigation(fragment: Fragment): LiveStreamNavigation {
    // requireContext throws unless the fragment is attached, so this must be called from attach
    // onwards.
    val dependencies = EntryPointAccessors.fromApplication(
        fragment.requireContext().applicationContext,
        LiveStreamNavigation.LiveStreamDependencies::class.java
    )
    // The lambda runs only when the fragment's ViewModelStore has no LiveStreamViewModel yet, so a
    // recreated fragment reuses the existing one.
    val viewModel = ViewModelProvider(fragment, LambdaViewModelFactory { dependencies.viewModel().get() })
        .get(LiveStreamNavigation.LiveStreamViewModel::class.java)
    return LiveStreamNavigation(fragment, viewModel, dependencies.network()).also {
        fragment.lifecycle.addObserver(it)
    }
}
