/*
 * Shows the operator list in a vertical RecyclerView inside a full-screen dialog and passes taps
 * straight to the given listener. Back presses and outside touches do not close it, so it stays
 * open until code dismisses it.
 */
package app.operator

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.operator2.OperatorSelectionState
import app.ui.FullScreenDialog
import com.fortcollins.tv.platform.R

class OperatorDialog(context: Context,
                     val operatorManager: OperatorSelectionState,
                     val onOperatorSelectedListener: OperatorAdapter.OnOperatorSelectedListener)
                    : FullScreenDialog(context) {

    lateinit var operatorRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.operator_list_dialog)
        // The layout must contain filter_list, or the !! throws.
        operatorRecyclerView = findViewById(R.id.filter_list)!!

        operatorRecyclerView.adapter = OperatorAdapter(operatorManager, onOperatorSelectedListener)
        operatorRecyclerView.layoutManager = LinearLayoutManager(context)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
