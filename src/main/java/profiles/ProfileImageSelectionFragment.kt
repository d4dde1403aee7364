/*
 * Builds the avatar picker at run time, with no layout file. onCreateView returns an empty frame,
 * and onViewCreated then places a leanback vertical grid fragment inside it as a child. The grid's
 * adapter gets the avatar manager's unmatched content once, and AvatarPresenter draws each item as
 * a round, square image loaded through FrescoImage. A click publishes the picked ContentData on
 * the shared subject before popping back, so the details screen must already be subscribed to
 * receive it.
 */
package profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridPresenter
import app.mainmenu.TvBaseFragment
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.FragmentNavigator

/**
 * Grid of the avatar images no other profile uses. A click hands the image to the profile details
 * screen through ProfileImageSubjects and goes back to it.
 */
class ProfileImageSelectionFragment : TvBaseFragment() {

    override fun getTitle() = "Profile Image Selection"

    /**
     * The frame needs an id because the child grid is later placed into it by that id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = VerticalGridSupportFragment()
        grid.gridPresenter = VerticalGridPresenter().apply { numberOfColumns = 5 }
        grid.adapter = ArrayObjectAdapter(AvatarPresenter()).apply {
            // The adapter copies the list at this point, so avatars taken by other profiles later
            // are not removed from this grid.
            addAll(0, ProfileAvatarManager.getInstance().unmatchedContent)
        }
        // The item is cast to ContentData, so the adapter must hold only ContentData. A
        // PublishSubject keeps no past value, so a subscriber that arrives late misses the pick.
        grid.onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            ProfileImageSubjects.selectedContentSubject.onNext(item as ContentData)
            (uiFragmentInterface as FragmentNavigator).doPop(true)
        }
        childFragmentManager.beginTransaction().replace(view.id, grid).commit()
    }

    /** One round avatar image per item, sized like the profile image. */
    class AvatarPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
            // Width and height come from the same dimension, so each cell is square.
            // onBindViewHolder reads this size back from the layout params.
            val size = parent.resources.getDimensionPixelSize(R.dimen.profile_image_size)
            val image = SimpleDraweeView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(size, size)
            // The cell must be focusable so the D-pad can move across the cells and click them.
            image.isFocusable = true
            image.hierarchy.roundingParams = RoundingParams.asCircle()
            return ViewHolder(image)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            val image = viewHolder.view as SimpleDraweeView
            val builder = FrescoImage.Builder(image)
            // The image source comes from the content, and the request is sized to the cell set in
            // onCreateViewHolder.
            builder.setFromContent(item as ContentData)
            builder.width = image.layoutParams.width
            builder.height = image.layoutParams.height
            builder.aspect = FrescoImage.ImageAspect.LOGO
            builder.apply()
        }

        /**
         * Clearing the image means a recycled cell does not keep showing the previous avatar.
         */
        override fun onUnbindViewHolder(viewHolder: ViewHolder) {
            (viewHolder.view as SimpleDraweeView).setImageURI(null as String?)
        }
    }
}
