/*
 * Exposes one private SharedPreferences file as typed properties. Each getter reads a fixed key
 * and returns a default when the key is absent. Each setter writes the value back with apply().
 * apply() updates the in-memory copy at once and saves to disk in the background, so a read right
 * after a write already sees the new value.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences

class PrefsStore(context: Context) {
    private var p: SharedPreferences = context.getSharedPreferences(
        "com.solvivel.zelenyjostrov_sharedpref",
        Context.MODE_PRIVATE
    )

    /**
     * False until it is first set.
     */
    var isLoadBannersWasShown: Boolean
        get() = p.getBoolean("SP_LOAD_BANNERS_WAS_SHOWN", false)
        set(value) {
            p.edit().putBoolean("SP_LOAD_BANNERS_WAS_SHOWN", value).apply()
        }

    /**
     * Null when nothing has been stored. Setting null removes the key, because putString with a
     * null value acts like remove.
     */
    var lastSavedLoginCookie: String?
        get() = p.getString("com.solvivel.zelenyjostrovLAST_SAVED_LOGIN_COOKIE", null)
        set(value) {
            p.edit().putString("com.solvivel.zelenyjostrovLAST_SAVED_LOGIN_COOKIE", value).apply()
        }

    /**
     * Reads as -1 until a value has been stored; the same holds for the notification timestamp
     * below.
     */
    var lastTimeAskedGpsPermission: Long
        get() = p.getLong("com.solvivel.zelenyjostrov_lastTimeAskedGpsPermission", -1L)
        set(value) {
            p.edit().putLong("com.solvivel.zelenyjostrov_lastTimeAskedGpsPermission", value).apply()
        }

    var lastTimeAskedNotificationPermission: Long
        get() = p.getLong("com.solvivel.zelenyjostrov_lastTimeAskedNotificationPermission", -1L)
        set(value) {
            p.edit().putLong(
                "com.solvivel.zelenyjostrov_lastTimeAskedNotificationPermission",
                value
            ).apply()
        }

    /**
     * Both force flags read false until they are explicitly set.
     */
    var isShowForceGpsPermission: Boolean
        get() = p.getBoolean("com.solvivel.zelenyjostrov_showForceGpsPermission", false)
        set(value) {
            p.edit().putBoolean("com.solvivel.zelenyjostrov_showForceGpsPermission", value).apply()
        }
    var isShowForceNotificationPermission: Boolean
        get() = p.getBoolean("com.solvivel.zelenyjostrov_showForceNotificationPermission", false)
        set(value) {
            p.edit()
                .putBoolean("com.solvivel.zelenyjostrov_showForceNotificationPermission", value)
                .apply()
        }
}
