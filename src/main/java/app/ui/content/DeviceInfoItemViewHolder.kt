/*
 * Holds the title, value and root views of one device info row, looked up once when the holder is
 * created so binding does not search the layout again.
 */
package app.ui.content

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R

class DeviceInfoItemViewHolder(itemView: View) :
  RecyclerView.ViewHolder(itemView) {
  val titleView: TextView
  val valueView: TextView
  val itemRoot: View

  init {
    titleView = (itemView.findViewById<View>(R.id.device_info_title) as TextView)
    valueView = (itemView.findViewById<View>(R.id.device_info_value) as TextView)
    this.itemRoot = itemView.findViewById<View>(R.id.device_info_item_root) as View
  }
}
