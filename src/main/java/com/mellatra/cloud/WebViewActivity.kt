/*
 * Displays a web page in a WebView with JavaScript enabled, taking the address and the title from
 * intent extras; the back icon closes the screen.
 */
package com.mellatra.cloud

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.mellatra.cloud.base.BaseActivity

/**
 * Shows the page at extra_url under the title extra_title.
 */
class WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // With a WebViewClient set, links followed in the page load in this WebView instead of
            // being handed to another app.
            webViewClient = WebViewClient()
            // Without the URL extra nothing is loaded; a missing title extra leaves the title
            // empty.
            intent.getStringExtra(EXTRA_URL)?.let { loadUrl(it) }
        }
    }

    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"
    }
}
