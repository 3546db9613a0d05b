/*
 * Stores a TokenStore into a WebViewFragment's loginDataVault field, replacing any earlier value.
 */
package intents;

import session.TokenStore;

import uk.co.valroro.domain.webview.WebViewFragment;

public final class WebViewFragmentSetters {

    public static void injectLoginDataVault(WebViewFragment webViewFragment, TokenStore tokenStore) {
        webViewFragment.loginDataVault = tokenStore;
    }
}
