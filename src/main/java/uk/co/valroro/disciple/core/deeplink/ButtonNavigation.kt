/*
 * Opens a call-to-action URL in the way its scheme calls for: a mail chooser, the phone dialer, a
 * web view through NavigationHandler, or the app's deep link flow. navigate first classifies the
 * URL with getUriType and builds a NavigationHandler up front. It builds the extra handlers only
 * for deep links. Deep links go through the injected DeepLinkExecutor, which first turns the URL
 * into arguments with create and then runs them with execute.
 */
package uk.co.valroro.disciple.core.deeplink

import android.content.Intent
import android.net.MailTo
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import app.ui.findNavController2
import deeplink.DeepLinkNavigator

class ButtonNavigation(private  val deepLinkExecutor: DeepLinkExecutor) {

    enum class UriType {
        web, tel, mail, deeplink
    }

    private fun getUriType(clicktoActionUrl: String?): UriType {
        var uriType: UriType = UriType.web
        when {
            clicktoActionUrl == null || clicktoActionUrl.startsWith("http:") || clicktoActionUrl.startsWith("https:") -> uriType = UriType.web
            clicktoActionUrl?.startsWith("mailto:") == true -> uriType = UriType.mail
            clicktoActionUrl?.startsWith("tel:") == true -> uriType = UriType.tel
            else -> uriType = UriType.deeplink
        }
        return uriType
    }

    fun navigate(activity: FragmentActivity, clickToActionUrl: String, shouldMinimize : Boolean = false) {

        val uriType = getUriType(clickToActionUrl)
        val navigationHandler: NavigationHandler = NavigationHandler.create(activity)

        when (uriType) {
            UriType.mail -> {
                // If MailTo rejects the address, nothing happens. Otherwise only the recipient is
                // kept, and the mail opens with an empty body.
                if (MailTo.isMailTo(clickToActionUrl)) {
                    val mt: MailTo = MailTo.parse(clickToActionUrl)
                    val mailUrl = "mailto:" + mt.to + "?body=" + Uri.encode("")
                    val i = Intent(Intent.ACTION_SENDTO, Uri.parse(mailUrl))
                    activity.startActivity(Intent.createChooser(i, ""))
                }
            }
            UriType.tel -> {
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(clickToActionUrl))
                activity.startActivity(callIntent)
            }
            UriType.web -> {
                // With shouldMinimize set, the link goes through openWebLinkWithOptions with the
                // fourth flag false. Otherwise it uses the plain openWebLink.
                if(shouldMinimize) {
                    navigationHandler.openWebLinkWithOptions(clickToActionUrl, false, false, shouldMinimize.not(), false, false, "")
                } else {
                    navigationHandler.openWebLink(clickToActionUrl)
                }
            }
            UriType.deeplink -> {
                // shouldMinimize goes into the parsed arguments, while appWasDead is passed as
                // false so the current navigation stack is kept.
                val deepLinkData  = deepLinkExecutor.create(clickToActionUrl, shouldMinimize)
                val navController = activity.findNavController2()
                val deepLinkHandler: DeepLinkHandler = DeepLinkHandler.create(activity, navController)
                val deepLinkNavigator  = DeepLinkNavigator(deepLinkHandler, navigationHandler)
                deepLinkExecutor.execute(deepLinkNavigator, false, deepLinkData)
            }
        }
    }
}
