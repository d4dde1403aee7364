/*
 * Shows the upgrade prompt using the UpgradeCheck held by UpgradeManager. Its message, or a
 * localized default when empty, fills the text view, and its action decides whether the cancel
 * button is offered. A specific activity result and the non-TV back key both broadcast an app
 * close. onResume announces the screen text for accessibility using views that onCreate stores. On
 * TV the back key is ignored, so the screen cannot be left that way.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.UpgradeManager;
import com.symerex.client.rest.data.UpgradeCheck;
import com.symerex.client.util.DeviceUtils;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import app.dialog.ErrorAlertDialog;
import app.localization.LocalizedStrings;

public class ForceUpgradeActivity extends BaseMobileActivity {

    public static final int DEFAULT_VALUE = 0;

    public final LocalizedStrings textProvider =
            ( (ConnectComponentImpl) AppManager.component ).getNetworkConfig();

    public Button upgradeButton;
    public String upgradeMessage;
    public String upgradeSource;
    public TextView titleView;

    @Override
    public final String getScreenName() {
        return "OBE/Force Upgrade";
    }

    @Override
    public final ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_upgrade);

        String action = null;
        // UpgradeCheck may be null, in which case action stays null and the cancel button remains
        // visible.
        UpgradeCheck upgradeCheck = UpgradeManager.getInstance().upgradeCheck;
        if (upgradeCheck != null) {
            action = upgradeCheck.getAction();
        }

        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new SeriesOptionsClickListener(this, 3));

        final Button upgradeCancelButton = (Button) findViewById(R.id.upgrade_cancel_button);
        // findViewById returns null when the inflated layout has no such view, so the cancel
        // wiring is skipped instead of throwing.
        if (upgradeCancelButton != null) {
            upgradeCancelButton.setOnClickListener(new androidx.media3.ui.g_2(this, 4));

            // Only an action of "forced_upgrade", in any letter case, removes the cancel option.
            if ("forced_upgrade".equalsIgnoreCase(action)) {
                upgradeCancelButton.setVisibility(View.GONE);
            }
        }

        TextView textView = (TextView) findViewById(R.id.upgrade_textview);

        upgradeCheck = UpgradeManager.getInstance().upgradeCheck;
        // A null UpgradeCheck and a null or empty message both fall through to the localized
        // default.
        upgradeMessage = (upgradeCheck != null ? upgradeCheck.message : "");
        if (StringUtils.isEmpty(upgradeMessage)) {
            upgradeMessage = textProvider.getResolvedString(R.string.upgrade_message);
        }

        textView.setText(upgradeMessage);

        titleView = (TextView) findViewById(R.id.upgrade_title);
    }

    @Override
    public final void onStart() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        super.onStart();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only this request code triggers the close broadcast; other results reach the
            // superclass and nothing more.
            case 12122:
                ClientUtils.sendCloseAppBroadcast();
                break;
            default:
                // do nothing
        }
    }

    @Override
    public final void onBackPressed() {
        // on TV the upgrade screen cannot be dismissed
        if (AppManager.isTv()) {
            return;
        } else {
            // log that the upgrade screen was dismissed
            EventHub.getInstance().upgradeInfo.update(
                    DeviceUtils.getDeviceId(getApplicationContext()),
                    upgradeSource,
                    null,
                    true);

            // The dismissal is logged before the close broadcast and the superclass back handling
            // run.
            ClientUtils.sendCloseAppBroadcast();

            super.onBackPressed();
        }
    }

    @Override
    public final void refreshUI(String eventCode) {
    }

    @Override
    public final void onResume() {
        super.onResume();

        // send accessibility string describing this screen
        String eventText = new StringBuilder()
                .append(titleView.getText().toString())
                .append("\n")
                .append(upgradeMessage)
                .append("\n")
                .append(upgradeButton.getText().toString())
                .toString();

        // The announcement is the title, the message and the button label, each separated by a
        // newline; it reads titleView and upgradeButton, which onCreate assigns.
        AppManager.mainController.getVoiceOver().announce(eventText);
    }
}
