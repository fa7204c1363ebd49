package com.solvivel.demobitrix.presentation

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solvivel.zelenyjostrov.R

/**
 * The site in a WebView that fills the screen. A notification's tap passes the page to open in the
 * "redirectUrl" extra; without it the site's start page opens.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Links followed in the page stay in the WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(
            intent.getStringExtra("redirectUrl")
                ?: "https://${resources.getString(R.string.web_host)}"
        )
    }
}
