// Stand-in for Firebase Cloud Messaging's topic subscriptions: with no push server here, the one
// instance per process keeps the topics subscribed to, so they can be read back.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
