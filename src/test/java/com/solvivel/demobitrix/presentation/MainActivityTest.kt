/*
 * Starts MainActivity with a given intent and reads which URL its WebView was asked to load, both
 * with and without the redirectUrl extra.
 */
package com.solvivel.demobitrix.presentation

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun loadedUrl(intent: Intent): String? {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // setContentView made the WebView the only child of the content frame, and Robolectric's
        // shadow records the URL it was asked to load.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return shadowOf(content.getChildAt(0) as WebView).lastLoadedUrl
    }

    @Test
    fun plainStartOpensTheSite() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Expects the web_host string to resolve to localhost in this build.
        assertEquals("https://localhost", loadedUrl(intent))
    }

    @Test
    fun redirectUrlOpensThatPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("redirectUrl", "https://localhost/news/1")
        assertEquals("https://localhost/news/1", loadedUrl(intent))
    }
}
