/*
 * Fragment extension that builds a LiveStreamNavigation from the application's dependency
 * component and ties it to the fragment's lifecycle.
 */
package app.livestream

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import redirect.Connectivity
import app.ui.LambdaViewModelFactory
import uk.co.valroro.domain.livechat.LiveStreamNavigation

fun Fragment.createNavigation(): LiveStreamNavigation {
    val component =
        ld.a_2.a(
            requireContext().applicationContext,
            LiveStreamNavigation.LiveStreamDependencies::class.java
        )
    val viewModelProvider: df.a_2<LiveStreamNavigation.LiveStreamViewModel> = component.viewModelProvider
    val connectivity: Connectivity = component.connectivity
    // ViewModelProvider calls the factory only when it holds no instance for this fragment, so the
    // view model survives configuration changes.
    val viewModelFactory = LambdaViewModelFactory(viewModelProvider::get)
    val viewModel = ViewModelProvider(this, viewModelFactory).get(LiveStreamNavigation.LiveStreamViewModel::class.java)

    val liveStreamNavigation = LiveStreamNavigation(this, viewModel, connectivity)
    // Registering it as an observer lets the navigation react to this fragment's lifecycle events.
    lifecycle.addObserver(liveStreamNavigation)

    return liveStreamNavigation
}
