/*
 * Turns a fragment into a deep link callback. When the returned lambda gets a link string, it
 * parses it into DeepLinkArguments and hands it to the executor, with a navigator built from the
 * fragment's NavController and activity.
 */
@file:JvmName("DeepLinkExecutorExtKt")

package uk.co.valroro.disciple.core.deeplink

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import deeplink.DeepLinkNavigator

fun Fragment.startDeepLink(deepLinkExecutor: DeepLinkExecutor) : (String) -> Unit {
    return { deepLink: String ->
        val navController: NavController = this.findNavController()
        val activity = requireActivity()
        val deepLinkArguments = DeepLinkArguments.create(deepLink)
        val deepLinkHandler: DeepLinkHandler = DeepLinkHandler.create(activity, navController)
        val navigationHandler: NavigationHandler = NavigationHandler.create(activity)
        val deepLinkNavigator  = DeepLinkNavigator(deepLinkHandler, navigationHandler)
        // appWasDead is false, so the current navigation stack is kept.
        deepLinkExecutor.execute(deepLinkNavigator, appWasDead = false, deepLinkArguments)
    }
}
