package com.symerex.client.connect.core.epg

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * Styles shared by every program cell of the guide, read once from the app resources: the title
 * colour of the program on now and of later ones, and the title's left padding.
 */
object EpgResources {
    @JvmField
    val textColor: ColorStateList =
        ColorStateList.valueOf(ContextCompat.getColor(AppManager.appContext, R.color.selected_text_color_normal_state))

    @JvmField
    val futureTextColor: ColorStateList =
        ColorStateList.valueOf(ContextCompat.getColor(AppManager.appContext, R.color.non_selected_text_color_normal_state))

    @JvmField
    val leftPadding: Int = AppManager.appContext.resources.getDimensionPixelSize(R.dimen.epg_program_view_left_padding)

    /** Left icon of a title without a recording; none, so a recorded icon set earlier is cleared. */
    @JvmField
    val tileBackground: Drawable? = null
}
