/*
 * Follows a single redirect hop. resolveAsync parses a string and runs resolveRedirect on the IO
 * scheduler. resolveRedirect sends a request with redirect following turned off and adds stored
 * credentials only for the server endpoint's authority. It returns the Location target of a 301 or
 * 302 response.
 */
package redirect

import io.reactivex.Single as t_2
import io.reactivex.schedulers.Schedulers as a_2
import app.logging2.LogHub
import session.TokenStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException

class RedirectResolver(
    val loginDataVault: TokenStore,
    private val serverEndpoint: String
) {

    /**
     * If URI.create throws on bad syntax, the Single emits an error instead of running
     * resolveRedirect.
     */
    fun resolveAsync(original: String): t_2<String> {
        return t_2.fromCallable {
            val uri = URI.create(original)
            resolveRedirect(uri).toString()
        }.subscribeOn(a_2.io())
    }

    fun resolveRedirect(original: URI): URI {
        try {
            val originalUrl = original.toURL()
            val conn = originalUrl.openConnection() as HttpURLConnection
            // The session's credentials go only to the app's own server, never to another host.
            loginDataVault.load()?.takeIf { original.authority == URI.create(serverEndpoint).authority }?.let {
                conn.setRequestProperty("X-Secret-Id", it.secretId)
                conn.setRequestProperty("X-Secret", it.secret)
            }
            // With redirects off, the 3xx response itself is read instead of the final page.
            conn.instanceFollowRedirects = false
            conn.connect()

            val responseCode: Int = conn.responseCode
            // Only 301 and 302 count here; 303, 307 and 308 fall through and return the original
            // URI.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                val location = conn.getHeaderField("Location").replace("Location: ", "")
                LogHub.instance.logWarning("RedirectHeadRequest", location)
                return URI(location)
            }
        } catch (exception: MalformedURLException) {
            LogHub.instance.logDebug("RedirectHeadRequest", exception.message)
        } catch (exception: IOException) {
            LogHub.instance.logDebug("RedirectHeadRequest", exception.message)
        } catch (exception: URISyntaxException) {
            LogHub.instance.logDebug("RedirectHeadRequest", exception.message)
        }
        // Reached after any other status code or one of the three caught exceptions.
        return original
    }
}
