/*
 * Delivers messages and tokens straight to FirebaseCloudMessagingService and inspects what the
 * shadowed NotificationManager received. The tests cover a full payload whose picture comes from a
 * local one-shot HTTP server, defaults for missing fields, where a tap leads depending on the
 * redirect host, a failed image fetch, and what a new token does.
 */
package com.solvivel.demobitrix.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.solvivel.demobitrix.presentation.MainActivity
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseCloudMessagingServiceTest {
    private val service = Robolectric.setupService(FirebaseCloudMessagingService::class.java)
    private val manager = shadowOf(
        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    )

    /**
     * The data map holds redirectUrl only when one is given. The default notification has every
     * field null, so leaving it out still sends a notification payload, while passing null sends
     * data only.
     */
    private fun push(
        id: String?,
        redirectUrl: String? = null,
        notification: RemoteMessage.Notification? =
            RemoteMessage.Notification(null, null, null, null)
    ) = service.onMessageReceived(
        RemoteMessage(id, listOfNotNull(redirectUrl?.let { "redirectUrl" to it }).toMap(), notification)
    )

    @Test
    fun notificationPayloadIsShownWithItsPictureAndTheConnectionIsClosed() {
        val png = File("src/main/res/drawable/ic_message.png").readBytes()
        ServerSocket(0).use { server ->
            val closed = Executors.newSingleThreadExecutor().submit<Boolean> {
                // Serves one connection: it skips the request headers up to the blank line, sends
                // the PNG, then waits up to 3 seconds. If read() returns -1, the client closed the
                // socket; a timeout or error gives false.
                server.accept().use { socket ->
                    socket.soTimeout = 3000
                    val request = socket.getInputStream().bufferedReader()
                    while (request.readLine().isNotEmpty()) continue
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${png.size}\r\n\r\n".toByteArray() + png)
                    runCatching { request.read() == -1 }.getOrDefault(false)
                }
            }
            val image = Uri.parse("http://127.0.0.1:${server.localPort}/p.png")
            push("42", notification = RemoteMessage.Notification("Title", "Body", image, "#FF0000"))
            // get() blocks until the server thread ends, so this fails unless the service closed
            // its connection.
            assertTrue(closed.get())
        }
        // The message id 42 is expected to become the notification id.
        val n = manager.getNotification(42)
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Color.RED, n.color)
        assertEquals("localhost/firebase", n.channelId)
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun missingTitleBodyAndIdGiveDefaultsAndDataOnlyPostsNothing() {
        push("7", notification = null)
        assertEquals(0, manager.size())
        push(null)
        // With no message id, the notification is expected under id 1, with the default title, the
        // default text and the colour #2E7D32.
        val n = manager.getNotification(1)
        assertEquals("Оповещение", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Нажмите, чтобы прочитать", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Color.parseColor("#2E7D32"), n.color)
    }

    @Test
    fun tapOpensSiteLinksInTheAppAndOthersOutside() {
        fun tap(url: String?): Intent {
            push("3", url)
            return shadowOf(manager.getNotification(3).contentIntent).savedIntent
        }
        // first: Robolectric merges, where Android replaces, the extras of an updated PendingIntent
        val plain = tap(null)
        assertEquals(MainActivity::class.java.name, plain.component?.className)
        assertNull(plain.getStringExtra("redirectUrl"))
        // shop.LOCALHOST counts as the site because it is a subdomain of localhost, ignoring case.
        // notlocalhost ends with the letters but not with .localhost, so it is expected to open
        // outside the app.
        val inApp = tap("https://shop.LOCALHOST/a")
        assertEquals(MainActivity::class.java.name, inApp.component?.className)
        assertEquals("https://shop.LOCALHOST/a", inApp.getStringExtra("redirectUrl"))
        val outside = tap("https://notlocalhost/a")
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(Uri.parse("https://notlocalhost/a"), outside.data)
    }

    @Test
    fun unreachableImageGivesNull() {
        // Closing the socket at once leaves a port with nothing listening, so the fetch is refused
        // and null is expected.
        val port = ServerSocket(0).use { it.localPort }
        assertNull(service.fetchBitmap("http://127.0.0.1:$port/p.png"))
    }

    @Test
    fun newTokenSubscribesAndSetsTheCookie() {
        service.onNewToken("tok")
        // A new token is expected to subscribe to allDevices and to set the token as a cookie for
        // the site.
        assertTrue("allDevices" in FirebaseMessaging.getInstance().topics)
        assertEquals("MN_ANDROID_PUSH_TOKEN=tok", CookieManager.getInstance().getCookie("https://localhost"))
    }
}
