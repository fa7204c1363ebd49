/*
 * Drives BannerAdapter inside a RecyclerView on a Robolectric activity. It binds two banners, then
 * checks that the first row's image view gets a drawable, that each button calls the expected
 * listener, that clearing a listener silences its button, and that setColors restyles both
 * buttons.
 */
package app.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solvivel.demobitrix.data.local.entity.EventBannerEntity
import com.solvivel.zelenyjostrov.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAdapterTest {
    /**
     * Glide keeps one instance per process, and tearing it down after each test keeps that state
     * out of the next test.
     */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun buttonsCallTheirListenersAndTakeTheColors() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val adapter = BannerAdapter()
        list.adapter = adapter
        activity.setContentView(list)
        adapter.setBanners((1..2).map { EventBannerEntity("http://localhost/$it.png", null) })
        val calls = mutableListOf<String>()
        adapter.setOnEscClickListener { calls += "esc" }
        adapter.setOnNextClickListener { calls += "next" }
        fun item(pos: Int): android.view.View {
            list.scrollToPosition(pos)
            // Scrolling only posts layout work, so idling the main looper runs it and the holder
            // for pos exists and is bound before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            return list.findViewHolderForAdapterPosition(pos)!!.itemView
        }
        assertNotNull(item(0).findViewById<ImageView>(R.id.banner_image).drawable)
        item(0).findViewById<Button>(R.id.esc).performClick()
        item(0).findViewById<Button>(R.id.next).performClick()
        // On the last banner, next is expected to call the escape listener, so the three clicks
        // give esc, next, esc.
        item(1).findViewById<Button>(R.id.next).performClick()
        assertEquals(listOf("esc", "next", "esc"), calls)

        adapter.setOnEscClickListener(null)
        item(1).findViewById<Button>(R.id.next).performClick()
        assertEquals(3, calls.size)

        // #FF0000 and #0000FF parse to Color.RED and Color.BLUE: the first is expected as the text
        // colour and the second as a ColorDrawable background.
        adapter.setColors("#FF0000", "#0000FF")
        for (id in listOf(R.id.esc, R.id.next)) {
            val button = item(1).findViewById<Button>(id)
            assertEquals(Color.RED, button.currentTextColor)
            assertEquals(Color.BLUE, (button.background as ColorDrawable).color)
        }
    }
}
