// Stand-in for Firebase Cloud Messaging's service base class: Google's push server and the app's
// Firebase project can't be had here, so the host delivers messages and tokens by calling these.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
