/*
 * Shows event banners in a RecyclerView. Each row loads a background image and a banner image with
 * Glide and has Escape and Next buttons. Callers set the data, the button colors and two click
 * listeners through setters. Changing the data or the colors rebinds every row. Next on the last
 * banner fires the escape listener, so one close callback covers both buttons.
 */
package app.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solvivel.demobitrix.data.local.entity.EventBannerEntity
import com.solvivel.zelenyjostrov.R

class BannerAdapter : RecyclerView.Adapter<BannerViewHolder>() {
    /**
     * Replaced as a whole by setBanners. It starts empty, so getItemCount is 0 until data arrives.
     */
    private var banners: List<EventBannerEntity> = listOf()

    /**
     * Color strings that Color.parseColor reads at bind time. While null, the buttons keep the
     * colors from their layout.
     */
    private var textColor: String? = null
    private var backgroundColor: String? = null

    private var onEscListener: (() -> Unit)? = null
    private var onNextListener: (() -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setBanners(ls: List<EventBannerEntity>) {
        banners = ls
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setColors(
        textColor: String?,
        backgroundColor: String?
    ) {
        this.textColor = textColor
        this.backgroundColor = backgroundColor
        notifyDataSetChanged()
    }

    fun setOnEscClickListener(f: (() -> Unit)?) {
        onEscListener = f
    }

    fun setOnNextClickListener(f: (() -> Unit)?) {
        onNextListener = f
    }

    /**
     * Example: with 3 banners, pos 2 is the last, so Next calls onEscListener instead of
     * onNextListener. If the chosen listener is unset, the tap does nothing.
     */
    private fun onNextClick(pos: Int, view: View) {
        (if (pos ==  banners.size - 1) onEscListener else onNextListener)?.invoke()
    }

    private fun onEscClick(view: View) {
        onEscListener?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.f_banner_item, parent, false)
        return BannerViewHolder(view)
    }

    override fun getItemCount(): Int = banners.size

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Fill controls
        val view = holder.itemView
        val e = banners[position]
        val backgroundImage = view.findViewById<ImageView>(R.id.banner_background)
        val bannerImage = view.findViewById<ImageView>(R.id.banner_image)

        Glide.with(view.context)
            .load(e.bgImage)
            .placeholder(R.drawable.background_white)
            .into(backgroundImage)

        Glide.with(view.context)
            .load(e.image)
            .placeholder(R.drawable.background_white)
            .into(bannerImage)

        val escBtn = view.findViewById<Button>(R.id.esc)
        val nextBtn = view.findViewById<Button>(R.id.next)

        // onEscClick reads onEscListener at click time, so a listener swapped after binding takes
        // effect without a rebind. Next instead captures the position the row was bound at.
        escBtn.setOnClickListener(this::onEscClick)
        nextBtn.setOnClickListener { v -> onNextClick(position, v) }

        // A color string that cannot be parsed makes Color.parseColor throw while the row is
        // bound.
        textColor?.let {
            escBtn.setTextColor(Color.parseColor(it))
            nextBtn.setTextColor(Color.parseColor(it))
        }

        backgroundColor?.let {
            escBtn.setBackgroundColor(Color.parseColor(it))
            nextBtn.setBackgroundColor(Color.parseColor(it))
        }
    }
}
