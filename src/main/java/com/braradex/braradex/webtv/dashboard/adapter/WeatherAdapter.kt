/*
 * Binds a list of WeatherResponse entries to RecyclerView rows, one row per entry. Each row shows
 * a day-of-week label, the temperature truncated to a whole number with a °C suffix, and an icon
 * drawable chosen by name. The Context captured in onCreateViewHolder is reused by
 * onBindViewHolder for resource lookups and Glide, so binding depends on a holder having been
 * created first, which RecyclerView does before any bind.
 */
package com.braradex.braradex.webtv.dashboard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.braradex.braradex.webtv.R
import com.braradex.braradex.webtv.models.WeatherResponse
import com.braradex.braradex.webtv.util.Utils

internal class WeatherAdapter(private val weatherList: List<WeatherResponse>) : RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder>() {
    /**
     * Set from the parent view in onCreateViewHolder; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.weather_item, parent, false)
        context = parent.context
        return WeatherViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeatherViewHolder, position: Int) {
        val textView = holder.itemView.findViewById<TextView>(R.id.weather_day)
        textView.text = Utils.getDayOfWeek(weatherList[position].date)

        val textViewTemp: TextView = holder.itemView.findViewById(R.id.weather_temp)
        // toInt truncates toward zero, so 21.8 shows as 21°C and -0.5 as 0°C.
        textViewTemp.text = "${weatherList[position].main.temp.toInt()}°C"

        // Only load the icon when a matching "weather_<icon>" drawable exists
        if (context.resources.getIdentifier("weather_" + weatherList[position].weather.icon, "drawable", context.packageName) != 0) {
            // The same identifier is looked up again here. If nothing matches, the icon a recycled
            // view showed is cleared below.
            Glide.with(context)
                    .load(context.resources.getDrawable(context.resources.getIdentifier("weather_" + weatherList[position].weather.icon, "drawable", context.packageName)))
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.weather_icon))
        } else {
            Glide.with(context).clear(holder.itemView.findViewById<AppCompatImageView>(R.id.weather_icon))
        }
    }

    override fun getItemCount(): Int {
        return weatherList.size
    }

    internal class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
