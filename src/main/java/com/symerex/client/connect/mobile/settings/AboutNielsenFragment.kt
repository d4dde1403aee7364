package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.webview.BaseWebFragment
import com.symerex.client.util.StringUtils
import app.dialog.AlertBuilder
import app.dialog.SimpleAlertDialog
import nielsen.bridge.NielsenManager

/**
 * This class is used to load the About Nielsen page in a web view.
 */
class AboutNielsenFragment : BaseWebFragment() {

  /**
   * URL loaded by the web view.
   */
  val webViewUrl: String = NielsenManager.getOptOutUrl()

  /**
   * Provide fragment argument to the BaseWebFragment for loading web view url.
   */
  override fun getFragmentArgs(): Bundle {
      val args = Bundle()
      args.putString("webViewUrl", webViewUrl)
      return args
    }

  override fun getPageName() = "Settings/Legal/About Nielsen"

  /**
   * When the page becomes visible and the opt-out URL does not pass validation, an alert is shown
   * instead of relying on the web view.
   */
  public override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser && !StringUtils.isValidUrl(webViewUrl)) {
      val alert: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
      alert.titleId = R.string.about_nielsen
      alert.message = "Invalid URL"
      alert.hasTitle = true
      // The alert is shown without an activity, so it does not depend on this fragment being
      // attached.
      alert.showWithoutActivity()
    }
  }

  override fun onNavigateTo(tag: String?) {}
}
