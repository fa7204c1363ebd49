/*
 * Checks that PrefsStore keeps its six values outside any one instance: a store built later over
 * the same application reads back what another store wrote.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsStoreTest {
    /**
     * Builds a new store on each call and lists the values in a fixed order, which the expected
     * lists below follow.
     */
    private fun values() = PrefsStore(RuntimeEnvironment.getApplication()).run {
        listOf(
            isLoadBannersWasShown, lastSavedLoginCookie, lastTimeAskedGpsPermission,
            lastTimeAskedNotificationPermission, isShowForceGpsPermission,
            isShowForceNotificationPermission
        )
    }

    @Test
    fun valuesSetThroughOneStoreAreReadThroughAnother() {
        // Defaults before anything is written: false, null, -1 for both timestamps, false, false.
        assertEquals(listOf(false, null, -1L, -1L, false, false), values())
        PrefsStore(RuntimeEnvironment.getApplication()).apply {
            isLoadBannersWasShown = true
            lastSavedLoginCookie = "login=1"
            lastTimeAskedGpsPermission = 5L
            lastTimeAskedNotificationPermission = 7L
            isShowForceGpsPermission = true
            isShowForceNotificationPermission = true
        }
        assertEquals(listOf(true, "login=1", 5L, 7L, true, true), values())
    }
}
