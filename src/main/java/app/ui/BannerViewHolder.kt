/*
 * Plain row holder; BannerAdapter finds child views on each bind.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BannerViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView)
