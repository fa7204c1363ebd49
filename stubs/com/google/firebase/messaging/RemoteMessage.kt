// Stand-in for Firebase Cloud Messaging's pushed message, built by the host that delivers it.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(
    val messageId: String?,
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(
        val title: String?,
        val body: String?,
        val imageUrl: Uri?,
        val color: String?
    )
}
