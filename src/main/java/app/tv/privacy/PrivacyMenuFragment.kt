/*
 * Shows the privacy settings screen. It inflates a fixed layout, and once the view exists it
 * creates fresh viewership and personalized ads managers. These managers decide which sections are
 * visible and which status text each one shows. Each section is shown or hidden together with its
 * separator, and a status reads "allow" only when its manager reports acceptance. The two
 * clickable labels get their click handlers in onViewCreated, and onResume then moves focus into
 * the screen, falling back to the first focusable view when no view matches the preferred id.
 */
package app.tv.privacy

import android.view.accessibility.AccessibilityEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.legal.PersonalizedAdsManager
import app.legal.ViewershipDataManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.TextViewEx
import app.mainmenu.TvBaseFragment
import app.connect.component.ConnectComponentImpl

class PrivacyMenuFragment : TvBaseFragment() {
    /**
     * Resolved when the fragment is constructed, and the cast throws if the app dependencies are
     * not a ConnectComponentImpl. It localizes the allow and do-not-allow status strings.
     */
    val localizer = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

    /**
     * Both are assigned in onViewCreated, and reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSharingView: AnimatedTextView
    lateinit var personalizedAdsView: AnimatedTextView

    /**
     * Recreated on every onViewCreated, so the screen reflects the managers as they were when the
     * view was built.
     */
    var viewershipSettings: ViewershipDataManager? = null
    var adsSettings: PersonalizedAdsManager? = null

    // No preferred view id, so onResume falls back to the first focusable view
    val focusViewId: Int = -1

    public override fun getTitle(): String? {
        return "Privacy"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.tv_privacy_menu_fragment,
            container,
            false
        )
    }

    public override fun onResume() {
        super.onResume()
        // Only this branch sends a focus accessibility event; the fallback below only requests
        // focus.
        val focus = view?.findViewById<View?>(focusViewId)
        if (focus != null) {
            focus.requestFocus()
            focus.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        } else {
            val fragmentView = view
            if (fragmentView != null) {
                // Takes the first view in the list returned for FOCUS_DOWN. Nothing is focused
                // when the list is null or empty, or when the view is gone.
                val focusables = fragmentView.getFocusables(View.FOCUS_DOWN)
                val firstFocusable = if (focusables == null) null else focusables.firstOrNull()
                if (firstFocusable != null) {
                    firstFocusable.requestFocus()
                }
            }
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewershipSettings = ViewershipDataManager()
        adsSettings = PersonalizedAdsManager()

        val middleSeparator = view.findViewById<View>(R.id.mid_separator)!!
        val adsSection = view.findViewById<View>(R.id.personalized_ads_section)!!

        // The ads section and the middle separator always share visibility, so a separator is
        // never shown without its section.
        if (adsSettings?.shouldShowAgreement() == true) {
            adsSection.setVisibility(View.VISIBLE)
            middleSeparator.setVisibility(View.VISIBLE)
        } else {
            adsSection.setVisibility(View.GONE)
            middleSeparator.setVisibility(View.GONE)
        }

        val viewershipSection = view.findViewById<View>(R.id.viewership_data_sharing_section)!!
        val endSeparator = view.findViewById<View>(R.id.end_separator)!!

        // Same pairing for the viewership section and the end separator, driven by whether data
        // sharing is enabled.
        if (viewershipSettings?.isDataSharingEnabled() == true) {
            viewershipSection.setVisibility(View.VISIBLE)
            endSeparator.setVisibility(View.VISIBLE)
        } else {
            viewershipSection.setVisibility(View.GONE)
            endSeparator.setVisibility(View.GONE)
        }

        val vdsStatus = view.findViewById<TextViewEx>(R.id.viewership_sharing_status)!!
        // A null manager and a false result both lead to the "do not allow" text.
        val isVdsAccepted: Boolean =
            (viewershipSettings?.isAccepted() == true)
        if (isVdsAccepted) {
            vdsStatus.setText(localizer.getResolvedString(R.string.allow))
        } else {
            vdsStatus.setText(localizer.getResolvedString(R.string.do_not_allow))
        }

        val pasStatus = view.findViewById<TextView>(R.id.personalized_ads_status)!!
        val isPasAccepted: Boolean = (adsSettings?.isAccepted() == true)
        if (isPasAccepted) {
            pasStatus.setText(localizer.getResolvedString(R.string.allow))
        } else {
            pasStatus.setText(localizer.getResolvedString(R.string.do_not_allow))
        }

        this.dataSharingView = view.findViewById<View?>(R.id.viewership_data_sharing_txt) as AnimatedTextView
        dataSharingView.setSelectable(false)
        this.dataSharingView.setOnClickListener(SeriesOptionsClickListener(this, 15))

        personalizedAdsView = view.findViewById<View?>(R.id.personalized_ads_txt) as AnimatedTextView

        personalizedAdsView.setSelectable(false)
        personalizedAdsView.setOnClickListener(
            androidx.media3.ui.e_2(
                this,
                17
            )
        )
    }

    companion object {
        const val INITIAL_VALUE: Int = 0
    }
}
