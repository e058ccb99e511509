/*
 * Renders payment combos as RecyclerView rows with a name, a duration in days and a dollar price.
 * Taps on each row's get button go to the listener given at construction, along with the row view
 * and its position. The Context used for string lookup is taken from the parent in
 * onCreateViewHolder.
 */
package com.braradex.braradex.webtv.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braradex.braradex.webtv.R
import com.braradex.braradex.webtv.models.ComboClass
import com.braradex.braradex.webtv.models.OnRecyclerItemClickListener
import com.braradex.braradex.webtv.util.LocaleHelper
import com.braradex.braradex.webtv.views.MagoTextView
import java.text.DecimalFormat

internal class ComboAdapter(private val comboList: List<ComboClass>, private val onRecyclerItemClickListener: OnRecyclerItemClickListener) : RecyclerView.Adapter<ComboAdapter.ComboViewHolder>() {
    private lateinit var context: Context
    /**
     * DecimalFormat pattern with at least one integer digit and exactly two decimals, so 5 becomes
     * 5.00 and 0.5 becomes 0.50.
     */
    private val pointsPattern = "#0.00"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComboViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payment_combo_item, parent, false)
        context = parent.context
        return ComboViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComboViewHolder, position: Int) {
        holder.view.findViewById<MagoTextView>(R.id.combo_title).setText(comboList.get(position).name)

        // The number is formatted with the app's locale; for example, a duration of 30 gives "30 "
        // followed by the localized days string.
        holder.view.findViewById<MagoTextView>(R.id.combo_duration).text = String.format(LocaleHelper.getLocale(), "%d %s", comboList.get(position).duration, context.getString(R.string.days))

        holder.view.findViewById<MagoTextView>(R.id.combo_price).text = "$ " + DecimalFormat(pointsPattern).format(comboList.get(position).value)

        holder.view.findViewById<TextView>(R.id.combo_get_btn).setOnClickListener {
            onRecyclerItemClickListener.onItemClick(holder.view, position)
        }
    }

    override fun getItemCount(): Int {
        return comboList.size
    }

    internal class ComboViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
