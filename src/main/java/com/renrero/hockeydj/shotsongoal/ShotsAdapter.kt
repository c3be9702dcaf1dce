/*
 * Binds each ShotsOnGoalModel to a row that shows its full-style date and both team names with
 * their shot counts, and forwards taps to a ShotsAdapterListener. The activity owns the list, and
 * refreshList swaps in whatever list it passes and redraws every row.
 */
package com.renrero.hockeydj.shotsongoal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrero.hockeydj.R
import java.text.DateFormat

class ShotsAdapter(
    var items: ArrayList<ShotsOnGoalModel>,
    val context: Context,
    val listener: ShotsAdapterListener
) : RecyclerView.Adapter<ShotsAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHome = view.findViewById<TextView>(R.id.tv_home)
        val tvVisitor = view.findViewById<TextView>(R.id.tv_visitor)
        val tvDate = view.findViewById<TextView>(R.id.tv_date)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShotsAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.shots_view_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShotsAdapter.ViewHolder, position: Int) {
        val date = DateFormat.getDateInstance(DateFormat.FULL).format(items[position].datetime)
        holder.tvDate.setText(date)
        // A row shows each name with its shots in brackets, so home "Hawks" with 12 shots reads
        // "Hawks [12]".
        holder.tvHome.setText(items[position].home + " [" + items[position].homeShots.toString() + "]")
        holder.tvVisitor.setText(items[position].visitor + " [" + items[position].visitorShots.toString() + "]")

        // Listeners are set on every bind, so a reused row reports the position and game it now
        // shows.
        holder.itemView.findViewById<RelativeLayout>(R.id.layout_delete).setOnClickListener({
            listener.onDeleteClicked(items[position])
        })

        holder.itemView.findViewById<LinearLayout>(R.id.layout_shots).setOnClickListener({
            listener.onViewClicked(position, items[position])
        })
    }

    /**
     * Replacing the reference keeps the adapter sharing the caller's list, and
     * notifyDataSetChanged rebinds all rows because no finer change is reported.
     */
    fun refreshList(list: ArrayList<ShotsOnGoalModel>) {
        items = list
        notifyDataSetChanged()
    }

    interface ShotsAdapterListener {
        fun onDeleteClicked(shots: ShotsOnGoalModel)
        fun onViewClicked(index: Int, shots: ShotsOnGoalModel)
    }
}
