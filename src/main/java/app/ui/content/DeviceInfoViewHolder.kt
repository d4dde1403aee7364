/*
 * Looks up the device info list and system header once from the given view. The casts throw if the
 * layout lacks these ids or types.
 */
package app.ui.content

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R

data class DeviceInfoViewHolder(val view: View) {
  val deviceInfoList: RecyclerView
  val systemHeader: TextView

  init {
    deviceInfoList = (view.findViewById<View>(R.id.device_info_list) as RecyclerView)
    systemHeader = (view.findViewById<View>(R.id.system_header) as TextView)
  }
}
