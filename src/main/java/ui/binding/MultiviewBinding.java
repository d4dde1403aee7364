/*
 * Holds typed references to the views of a multiview layout, found once by bind. bind looks up the
 * player frame, then the footer's four children, the guideline, spinner and border view, the pin
 * overlay's two children and finally the message text. It builds the nested footer and pin overlay
 * bindings as it goes. The first missing view stops the search with a NullPointerException that
 * names its resource, resolved through the parent the failed lookup searched.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import com.fortcollins.tv.platform.databinding.MultiviewFooterBinding;
import com.fortcollins.tv.platform.databinding.MultiviewPinOverlayBinding;

public final class MultiviewBinding {
    public final FrameLayout playerContainer;
    /**
     * The view passed to bind, cast to ConstraintLayout.
     */
    public final ConstraintLayout rootView;

    /**
     * Wraps the logo, channel number, program details and program title found inside the footer
     * view.
     */
    public final MultiviewFooterBinding footerBinding;
    /**
     * Wraps the message and title found inside the pin layout, which serves as both its root and
     * content layout.
     */
    public final MultiviewPinOverlayBinding pinOverlayBinding;
    public final ProgressBar spinner;
    public final View borderLayout;
    public final TextView oohMessage;

    /**
     * Before each lookup, its ID is stored in rootId for root children, footerId for footer children or
     * pinId for pin children, so the exception names the first view that is missing.
     */
    public static MultiviewBinding bind(View view) {
        int rootId = R.id.fl_player_view;
        // A view of another type at this ID fails the cast with ClassCastException rather than the
        // missing-view exception. The same holds for every cast below.
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_player_view);
        // Every break to this label falls through to the final throw, which reports rootId using the
        // root view's resources.
        missing:
        {
            if (frameLayout != null) {
                rootId = R.id.footer_layout;
                View footerView = view.findViewById(R.id.footer_layout);
                if (footerView != null) {
                    // Footer children are searched for only inside footerView, so a view with the
                    // same ID elsewhere in the layout is not picked up.
                    int footerId = R.id.iv_channel_logo;
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) footerView.findViewById(R.id.iv_channel_logo);
                    if (simpleDraweeView != null) {
                        footerId = R.id.tv_channel_number;
                        TextView textView = (TextView) footerView.findViewById(R.id.tv_channel_number);
                        if (textView != null) {
                            footerId = R.id.tv_program_details;
                            TextView textView2 = (TextView) footerView.findViewById(R.id.tv_program_details);
                            if (textView2 != null) {
                                footerId = R.id.tv_program_title;
                                TextView textView3 = (TextView) footerView.findViewById(R.id.tv_program_title);
                                if (textView3 != null) {
                                    // The footer view is cast to ConstraintLayout here, so the
                                    // footer's root must be one.
                                    MultiviewFooterBinding footerBinding = new MultiviewFooterBinding((ConstraintLayout) footerView, simpleDraweeView, textView, textView2, textView3);
                                    rootId = R.id.guideline_horizontal_80;
                                    // The guideline is only checked for presence, and no field
                                    // keeps it.
                                    if (((Guideline) view.findViewById(R.id.guideline_horizontal_80)) != null) {
                                        rootId = R.id.multi_view_spinner;
                                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.multi_view_spinner);
                                        if (progressBar != null) {
                                            rootId = R.id.mv_border_layout;
                                            View borderView = view.findViewById(R.id.mv_border_layout);
                                            if (borderView != null) {
                                                // The cast of the root runs only after the border
                                                // view is found. A root of another type therefore
                                                // passes the earlier lookups and fails here.
                                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                                rootId = R.id.mv_pin_layout;
                                                View pinView = view.findViewById(R.id.mv_pin_layout);
                                                if (pinView != null) {
                                                    // pinId tracks the pin overlay's children the way
                                                    // footerId tracks the footer's.
                                                    int pinId = R.id.multiview_pin_overlay_msg;
                                                    TextView textView4 = (TextView) pinView.findViewById(R.id.multiview_pin_overlay_msg);
                                                    if (textView4 != null) {
                                                        pinId = R.id.multiview_pin_overlay_title;
                                                        LocalizedTextView localizedTextView = (LocalizedTextView) pinView.findViewById(R.id.multiview_pin_overlay_title);
                                                        if (localizedTextView != null) {
                                                            // pinView is passed as both the root and the content
                                                            // layout of MultiviewPinOverlayBinding, so it must be a
                                                            // LinearLayout.
                                                            MultiviewPinOverlayBinding termsBinding = new MultiviewPinOverlayBinding((LinearLayout) pinView, textView4, localizedTextView, (LinearLayout) pinView);
                                                            rootId = R.id.tv_ooh_message;
                                                            TextView textView5 = (TextView) view.findViewById(R.id.tv_ooh_message);
                                                            if (textView5 != null) {
                                                                // This is the only path that returns a binding, and
                                                                // every other path ends in one of the three throws.
                                                                return new MultiviewBinding(rootLayout, frameLayout, footerBinding, progressBar, borderView, termsBinding, textView5);
                                                            }
                                                            // The ooh message is missing, and rootId already holds
                                                            // its ID.
                                                            break missing;
                                                        }
                                                    }
                                                    // A pin overlay child is missing, and pinId names it.
                                                    // The name is resolved through pinView.
                                                    throw new NullPointerException("Missing required view with ID: ".concat(pinView.getResources().getResourceName(pinId)));
                                                }
                                            }
                                        }
                                    }
                                    // The guideline, spinner, border or pin layout is missing, and
                                    // rootId already holds that ID.
                                    break missing;
                                }
                            }
                        }
                    }
                    // Reached when a footer child is missing. If the logo, number and details are
                    // found but the title is not, footerId is R.id.tv_program_title and that name
                    // is reported through footerView's resources.
                    throw new NullPointerException("Missing required view with ID: ".concat(footerView.getResources().getResourceName(footerId)));
                }
            }
        }
        // If the player frame is missing, rootId still holds R.id.fl_player_view. If the footer is
        // missing, it holds R.id.footer_layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(rootId)));
    }

    /**
     * Each parameter maps to one field. The root layout arrives as constraintLayout, the border as
     * view and the pin overlay binding as termsBinding.
     */
    public MultiviewBinding(ConstraintLayout constraintLayout, FrameLayout frameLayout, MultiviewFooterBinding footerBinding, ProgressBar progressBar, View view, MultiviewPinOverlayBinding termsBinding, TextView textView) {
        this.rootView = constraintLayout;
        this.playerContainer = frameLayout;
        this.footerBinding = footerBinding;
        this.spinner = progressBar;
        this.borderLayout = view;
        this.pinOverlayBinding = termsBinding;
        this.oohMessage = textView;
    }
}
