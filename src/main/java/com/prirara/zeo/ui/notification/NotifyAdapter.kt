/*
 * Binds a fixed list of Notification records to rows inflated from activity_ads_xtun. Each row
 * shows the description and date text and an image loaded by Glide. Clicking the row or its button
 * opens the record's act string as a URI.
 */
package com.prirara.zeo.ui.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zayan.ui2.R

class NotifyAdapter(private val items: List<NotificationActivity.Notification>) : RecyclerView.Adapter<NotifyAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val desc: TextView = view.findViewById(R.id.adDescriptionTextView)
        val image: ImageView = view.findViewById(R.id.adImageView)
        val adButton: Button = view.findViewById(R.id.adActionButton)
        val date: TextView = view.findViewById(R.id.date)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val item = items[i]
        holder.desc.text = item.desc
        val context = holder.itemView.context
        holder.date.text=item.date
        // Glide loads item.img into the row's image, showing tun_ad until the image arrives.
        com.bumptech.glide.Glide.with(context)

            .load(item.img)
            .placeholder(R.drawable.tun_ad)
            .into(holder.image)
        // The button and the whole row open the same link, so a tap anywhere on the row does the
        // same thing.
        holder.adButton.setOnClickListener { openLink(item, context, it) }
        holder.itemView.setOnClickListener { openLink(item, context, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_ads_xtun, parent, false)
        return ViewHolder(view, parent.context)
    }
    companion object {
        /**
         * Parses act with Uri.parse and starts an ACTION_VIEW intent for it from the given
         * context.
         */
        @JvmStatic
        fun openLink(i: NotificationActivity.Notification, context: Context, view: View) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(i.act))
            context.startActivity(browserIntent)
        }
    }
}
