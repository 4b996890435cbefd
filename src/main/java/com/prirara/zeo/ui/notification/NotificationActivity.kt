/*
 * Shows a list of notifications passed in as a JSON string extra. onCreate pulls the extra's
 * notify array, passes it through DialerHelper.removeUnquotedSpaces, decodes it with Moshi into
 * Notification records and hands them to NotifyAdapter. An empty result or any failure shows the
 * empty view instead. The action bar's up arrow finishes the activity.
 */
package com.prirara.zeo.ui.notification

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zayan.ui2.R


import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import org.json.JSONObject

import app.dialer.DialerHelper

class NotificationActivity : AppCompatActivity() {

    /**
     * Property names must match the JSON keys. Because every property is a non-null String and
     * KotlinJsonAdapterFactory is used, a missing or null key makes fromJson throw, and that path
     * ends in the catch.
     */
    data class Notification(val img: String, val desc: String, val act :String,val date:String)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_recyclerview)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPrimary)))


        val emptyView: TextView = findViewById(R.id.empty)
        val notificationList: RecyclerView = findViewById(R.id.notificationsList)

        try {
            // The extra must be a JSON object with a notify array. Anything else throws while
            // parsing.
            val c = intent.getStringExtra("jsonArray")
            // The array is turned back into text before the spaces are stripped, because Moshi
            // reads from a string here.
            val parsed= DialerHelper.removeUnquotedSpaces(JSONObject(c).getJSONArray("notify").toString().trim())
            notificationList.layoutManager = LinearLayoutManager(this)

            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // Builds the runtime type List<Notification> explicitly, because generic type
            // arguments are erased at runtime.
            val type = Types.newParameterizedType(List::class.java, Notification::class.java)
            val adapter: JsonAdapter<List<Notification>> = moshi.adapter(type)

            // the whole document must be read, or fromJson throws
            val notifications = adapter.fromJson(parsed)
            // A literal JSON null decodes to null, and it is treated the same as an empty list.
            if (notifications.isNullOrEmpty()) {
                emptyView.visibility = TextView.VISIBLE
                notificationList.visibility = RecyclerView.GONE
            } else {
                val viewAdapter = NotifyAdapter(notifications)
                notificationList.adapter = viewAdapter
                notificationList.visibility = RecyclerView.VISIBLE
                emptyView.visibility = TextView.GONE
            }
        } catch (e: Exception) {
            // Every exception leads to the same screen as an empty list: the message is shown and
            // the list is hidden.
            e.printStackTrace()
            emptyView.visibility = TextView.VISIBLE
            notificationList.visibility = RecyclerView.GONE
        }

    }

    /**
     * android.R.id.home is the up arrow enabled on the action bar in onCreate.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
