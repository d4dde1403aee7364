/*
 * Binds each entry of the selection state's emptyList to an inflated operator_item row that shows
 * its operatorName, and reports taps to the listener by row index; OperatorDialog hosts it.
 */
package app.operator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.operator2.OperatorSelectionState
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.TextViewEx

/**
 * Lists the loaded operators; a tap on a row tells the selection listener its index.
 */
class OperatorAdapter(val operatorManager: OperatorSelectionState, val onOperatorSelectedListener: OperatorAdapter.OnOperatorSelectedListener)
    : RecyclerView.Adapter<OperatorAdapter.OperatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperatorAdapter.OperatorViewHolder {
        // create a new view
        var v = LayoutInflater.from(parent.context)
            .inflate(R.layout.operator_item, parent, false)

        return OperatorViewHolder(v)
    }

    override fun onBindViewHolder(holder: OperatorAdapter.OperatorViewHolder, position: Int) {
        val item = operatorManager.emptyList[position]

        holder.operatorName.text = item?.operatorName
        // adapterPosition is read at tap time, so the index matches the row's current place even
        // after items move; it is RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener { onOperatorSelectedListener.onOperatorSelected(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        // The count and the rows both read emptyList, so any change to it needs an adapter
        // notification before the next layout.
        return operatorManager.emptyList.size
    }

    /**
     * Told the index of the chosen operator.
     */
    interface OnOperatorSelectedListener {
        fun onOperatorSelected(operatorIndex: Int)
    }

    inner class OperatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val operatorName: TextViewEx

        init {
            operatorName = view.findViewById<TextViewEx>(R.id.operator)!!
        }
    }
}
