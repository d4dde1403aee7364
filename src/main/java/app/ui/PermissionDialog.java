/*
 * Full-screen, non-cancellable dialog that lists the permissions the app needs, with one button
 * whose label depends on mode. onCreate builds the details as HTML, one buildDetailHtml section
 * per permission, and Html.fromHtml styles it while PermissionIconGetter resolves each img tag.
 * Device type, a location feature flag and the Android version decide which sections appear.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import app.connect.component.ConnectComponentImpl;
import app.flags.FeatureOverrides;
import app.localization.LocalizedStrings;
import app.dialog.BaseAlertDialog;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.core.util.ClientUtils;

public final class PermissionDialog extends FullScreenDialog {
    public final BaseAlertDialog.ButtonClickListener callback;
    public final int mode;
    public static final int defaultMode = 0;

    // Resolves the icon names used in the permission details HTML
    public static final class PermissionIconGetter implements Html.ImageGetter {
        /**
         * Maps each icon name from an img tag to a drawable; unmatched names fall back to the id
         * in the default branch.
         */
        @Override
        public Drawable getDrawable(String resourceName) {
            Context context = AppManager.getAppContext();
            int i;
            switch (resourceName) {

                case "ic_phone.png":
                    i = R.drawable.ic_phone;
                    break;
                case "ic_folder.png":
                    i = R.drawable.ic_folder;
                    break;
                case "ic_location.png":
                    i = R.drawable.ic_location;
                    break;
                default:
                    i = 2131231160;
                    break;
            }
            // The cast requires a bitmap drawable; any other drawable type throws
            // ClassCastException here.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ClientUtils.getDrawableCompat(context, i);
            if (bitmapDrawable != null) {
                int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_right_padding);
                int dimensionPixelSize2 = context.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_bottom_padding);
                // Bounds grow by the right and bottom padding dimensions, so a 48 by 48 icon with
                // paddings 16 and 8 gets 64 by 56 bounds, and top gravity keeps the bitmap at the
                // top with the extra height below it.
                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth() + dimensionPixelSize, bitmapDrawable.getIntrinsicHeight() + dimensionPixelSize2);
                bitmapDrawable.setGravity(Gravity.TOP);
            }
            return bitmapDrawable;
        }
    }

    public PermissionDialog(Context context, int i, BaseAlertDialog.ButtonClickListener callback) {
        super(context);
        this.callback = callback;
        this.mode = i;
    }

    /**
     * Builds one section: the img tag names the icon for PermissionIconGetter, the resolved title
     * is bold in the given colour, and the resolved detail follows in small text after two breaks.
     */
    public static String buildDetailHtml(int resView, int respDetail, String iconName, String color) {
        return String.format("<img src=\"%s\"/><b><font color=\"%s\">%s</font></b><br/><br/><small>%s</small>", new Object[]{iconName, color, ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(resView), ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(respDetail)});
    }

    /**
     * Only logs when the activity is null or destroyed; otherwise it posts work to the activity's
     * main looper, so that work runs on the UI thread whichever thread calls this.
     */
    public final void showOverlay(final Activity context) {
        EventHub.getInstance().debug("LocationChecker", "showing Permission overlay");
        if (context == null || context.isDestroyed()) {
            EventHub.getInstance().debug("r", "Context not available to show dialog!");
        } else {
            new Handler(context.getMainLooper()).post(new androidx.activity.b_2(this, 11));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_permission_info);
        // Back presses and outside touches cannot cancel it, so it closes only when code dismisses
        // it.
        setCancelable(false);
        androidx.media3.ui.d_2 clickListener = new androidx.media3.ui.d_2(this, 3);
        ((LocalizedTextView) findViewById(R.id.dialog_permission_title_detail)).setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(R.string.dialog_permission_detail_msg, new Object[]{((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.app_name)}));
        Button button = (Button) findViewById(R.id.dialog_permission_btn);
        LocalizedStrings networkConfig = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        // Mode 1 shows the give-permissions label; every other mode, including defaultMode 0,
        // shows go-to-settings.
        if (this.mode != 1) {
            button.setText(networkConfig.getResolvedString(R.string.go_to_settings_text));
        } else {
            button.setText(networkConfig.getResolvedString(R.string.give_permissions_text));
        }
        button.setOnClickListener(clickListener);
        TextView localizedTextView = (LocalizedTextView) findViewById(R.id.dialog_permission_details_text);
        // Masking with 16777215 drops the alpha byte so six hex digits remain, e.g. 0xFF3366CC
        // formats as #3366CC.
        String titleColor = String.format("#%06X", new Object[]{Integer.valueOf(ClientUtils.getColorCompat(getContext(), R.color.permission_dialog_detail_title_text_color) & 16777215)});
        String locationHtml = "";
        // The location section appears only off TV and when the location check flag is on, read
        // after the override check.
        if (!AppManager.isTv()) {
            ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider().getClass();
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
            if (FeatureFlags.INSTANCE.getEnableLocationCheck()) {
                locationHtml = buildDetailHtml(R.string.permission_location_title, R.string.permission_location_details, "ic_location.png", titleColor);
            }
        }
        String detailsHtml = locationHtml;
        // Below API 23 the phone permission section is appended as well
        if (Build.VERSION.SDK_INT < 23) {
            // The phone section follows two breaks, so without a location section the text starts
            // with blank lines; on TV at API 23 or above the text is empty.
            detailsHtml = locationHtml + "<br/><br/>"
                    + buildDetailHtml(R.string.permission_phone_title, R.string.permission_phone_details, "ic_phone.png", titleColor)
                    .toString();
        }
        // fromHtml calls PermissionIconGetter for each img src, so an icon name passed to
        // buildDetailHtml needs a case there or gets the fallback.
        Spanned fromHtml = Html.fromHtml(detailsHtml, new PermissionIconGetter(), null);
        localizedTextView.setText(fromHtml);
    }
}
