/*
 * Makes a bottom sheet dialog open fully expanded when it is shown, rather than at its collapsed
 * height.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.DialogInterface
import android.view.View
import com.fortcollins.tv.platform.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Dialog show listener that ensures the bottom sheet dialog is expanded when shown.
 */
class BottomSheetExpandListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // Throws ClassCastException if this listener is attached to any other kind of dialog.
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheetInternal: View? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        // If the sheet view is not found, the dialog keeps its default state.
        if (bottomSheetInternal != null) {
            BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
