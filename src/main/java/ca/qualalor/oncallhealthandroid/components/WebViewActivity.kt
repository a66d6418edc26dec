/*
 * Fills the screen with a bare WebView and loads the address from the `website_address` extra;
 * without that extra the view stays blank and nothing loads.
 */
package ca.qualalor.oncallhealthandroid.components

import android.os.Bundle
import android.webkit.WebView
import ca.qualalor.oncallhealthandroid.activities.OCActivity

/** Shows the page at the `website_address` extra. */
class WebViewActivity : OCActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("website_address")?.let { webView.loadUrl(it) }
    }
}
