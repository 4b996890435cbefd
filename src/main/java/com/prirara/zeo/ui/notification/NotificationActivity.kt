package com.prirara.zeo.ui.notification

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zayan.ui2.R

import textutil.TextNormalizer

import jsonmapping.JsonConverter
import jsonmapping.JsonMapper
import jsonmapping.JsonMappingException
import jsonmapping.JsonStreamReader

import jsonfactories.DefaultAdapterFactory
import jsontypes.TypeUtils
import textio.TextBuffer

import org.json.JSONObject

import app.dialer.DialerHelper

class NotificationActivity : AppCompatActivity() {

    data class Notification(val img: String, val desc: String, val act :String,val date:String)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_recyclerview)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPrimary)))


        val emptyView: TextView = findViewById(R.id.empty)
        val notificationList: RecyclerView = findViewById(R.id.notificationsList)

        try {
            val c = intent.getStringExtra("jsonArray")
            val parsed= DialerHelper.removeUnquotedSpaces(TextNormalizer.normalize(JSONObject(c).getJSONArray("notify").toString()).toString())
            notificationList.layoutManager = LinearLayoutManager(this)

            val builder = JsonMapper.Builder()
            builder.factories.add(builder.insertIndex++, DefaultAdapterFactory())
            val moshi = JsonMapper(builder)
            val type = TypeUtils.GenericType(null, List::class.java, Notification::class.java)
            val adapter: JsonConverter<Any> = moshi.adapter(type)

            val buffer = TextBuffer()
            buffer.writeUtf8(parsed)
            val reader = JsonStreamReader(buffer)
            val result = adapter.fromJson(reader)
            // 10 is the end-of-document token
            if (reader.peek() != 10) {
                throw JsonMappingException("JSON document was not fully consumed.")
            }
            val myLines = result as List<Notification>?
            if (myLines.isNullOrEmpty()) {
                emptyView.visibility = TextView.VISIBLE
                notificationList.visibility = RecyclerView.GONE
            } else {
                val viewAdapter = NotifyAdapter(myLines)
                notificationList.adapter = viewAdapter
                notificationList.visibility = RecyclerView.VISIBLE
                emptyView.visibility = TextView.GONE
            }
        } catch (e: org.json.JSONException) {
            e.printStackTrace()
            emptyView.visibility = TextView.VISIBLE
            notificationList.visibility = RecyclerView.GONE
        }

    }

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
