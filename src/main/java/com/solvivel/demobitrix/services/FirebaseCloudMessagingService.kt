/*
 * Turns incoming push messages that carry a notification payload into system notifications. It
 * also hands each new push token to the web host as a cookie. onMessageReceived picks a title,
 * body, image, color and id, builds a tap target with createContentIntent, and passes everything
 * to showNotification. showNotification downloads any image through fetchBitmap, makes sure the
 * channel exists, then posts the notification. onNewToken subscribes the device to a shared topic
 * and stores the token in the platform CookieManager for the web host.
 */
package com.solvivel.demobitrix.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import util.HostChecker
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solvivel.demobitrix.presentation.MainActivity
import com.solvivel.zelenyjostrov.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class FirebaseCloudMessagingService : FirebaseMessagingService() {

    /**
     * There are three outcomes. If HostChecker matches the URL's host against the web_host string,
     * MainActivity opens with the URL as an extra. Any other URL goes to whatever app handles
     * ACTION_VIEW. With no URL, MainActivity opens plainly.
     */
    private fun createContentIntent(redirectUrl: String?): PendingIntent {
        val intent: Intent = if (redirectUrl != null) {
            val redirectUri = Uri.parse(redirectUrl)
            val redirectHost = redirectUri.host
            val domain = resources.getString(R.string.web_host)
            if (HostChecker.isSameHost(redirectHost, domain)) {
                Intent(
                    this,
                    MainActivity::class.java
                ).apply {
                    action = Intent.ACTION_MAIN
                    putExtra("redirectUrl", redirectUrl)
                }
            } else {
                Intent(Intent.ACTION_VIEW, redirectUri)
            }
        } else {
            Intent(
                this,
                MainActivity::class.java
            ).apply {
                action = Intent.ACTION_MAIN
            }
        }
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops the
        // existing task so the target starts fresh. Newer Android versions require FLAG_IMMUTABLE
        // or FLAG_MUTABLE on a PendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun showNotification(
        title: String,
        message: String,
        notificationId: Int,
        contentIntent: PendingIntent,
        color: String?,
        image: String?
    ) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id and name come from the web_host string, so one host maps to one channel.
        val channelId = "${resources.getString(R.string.web_host)}/firebase"
        val channelName = "${resources.getString(R.string.web_host)}/channel"

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_message)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(contentIntent)
            .setColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.secondary
                )
            )

        // fetchBitmap runs synchronously here. When it returns null, the big-picture style gets no
        // bitmap.
        if (image != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(fetchBitmap(image)))
        }

        // A color from the payload overrides the default secondary color set above. A string that
        // cannot be parsed makes Color.parseColor throw.
        if (null != color) {
            builder.setColor(Color.parseColor(color))
        }

        val notificationChannel: NotificationChannel?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(false)
            notificationChannel.setShowBadge(false)
            notificationChannel.description = "Channel for notifications"
            notificationManager.createNotificationChannel(notificationChannel)
        } else {
            notificationChannel = notificationManager.getNotificationChannel(channelId)
            if (null == notificationChannel) {
                val notificationChannel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableVibration(false)
                notificationChannel.setShowBadge(false)
                notificationChannel.description = "Channel for notifications"
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationId, builder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Only messages with a notification payload are shown. Data-only messages are ignored.
        val notification = remoteMessage.notification
        if (notification != null) {
            // Fallback title and body for when the payload omits them.
            val notificationTitle = notification.title ?: "Оповещение"
            val notificationMessage = notification.body ?: "Нажмите, чтобы прочитать"
            val image = notification.imageUrl?.toString()


            val contentIntent = createContentIntent(remoteMessage.data["redirectUrl"])

            val color = notification.color

            // A numeric message id is used directly: "42" gives 42. A non-numeric id falls back to
            // the current time, truncated to Int and reduced by the modulus. A missing id gives 1,
            // so such messages replace each other.
            val notificationId = remoteMessage.messageId?.let {
                try {
                    it.toInt()
                } catch (e: Exception) {
                    Date().time.toInt() % 267840000
                }
            } ?: 1

            showNotification(
                notificationTitle,
                notificationMessage,
                notificationId,
                contentIntent,
                color,
                image
            )
        }
    }

    /**
     * A blocking image download. Any exception, such as a malformed URL or a network error, is
     * logged and yields null. BitmapFactory also returns null for data it cannot decode. The
     * finally block disconnects the connection whenever it was opened.
     */
    fun fetchBitmap(imageUrl: String): Bitmap? {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(imageUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            Log.e("awesome", "Error in getting notification image: " + e.localizedMessage)
            return null
        } finally {
            connection?.disconnect()
        }
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Runs each time a new token is issued.
        FirebaseMessaging.getInstance().subscribeToTopic("allDevices")

        val domain = resources.getString(R.string.web_host)
        // The leading dot in domain lets the cookie reach subdomains of web_host too, and path=/
        // applies it to every path.
        val pushTokenCookie = "MN_ANDROID_PUSH_TOKEN=${token}; domain=.$domain; path=/"
        CookieManager.getInstance().setCookie("https://$domain", pushTokenCookie)
    }
}
