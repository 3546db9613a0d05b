/*
 * Lets the fragment's component fill a WebViewFragment's injected fields.
 */
package intents;

import uk.co.valroro.domain.webview.WebViewFragment;

public interface WebViewFragmentInjector {

    void inject(WebViewFragment conversationCreateFragment);
}
