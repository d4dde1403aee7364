/*
 * Shows the EULA screen. The localized EULA text, formatted with the deep-link base URL, is
 * rendered as HTML with clickable links. The accept button hands off to AcceptClickListener, which
 * records acceptance and finishes this activity. The action bar is hidden before the activity
 * starts, and UI refresh events are ignored.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import app.connect.component.ConnectComponentImpl;
import app.deeplink.DeepLinkUrls;
import app.dialog.ErrorAlertDialog;

public class EulaActivity extends BaseMobileActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final String getScreenName() {
        return "OBE/EULA Detail Page";
    }

    @Override
    public final ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eula);

        // handle clicking on the links in the eula textview
        TextView eulaView = (TextView) findViewById(R.id.eula_textview);
        String htmlString = ( (ConnectComponentImpl) AppManager.component ).getNetworkConfig().getFormattedString(
                R.string.eula_text,
                DeepLinkUrls.baseUrl());
        eulaView.setText(Html.fromHtml(htmlString));
        // Without a link movement method, the anchors from Html.fromHtml are drawn but do not
        // respond to taps.
        eulaView.setMovementMethod(LinkMovementMethod.getInstance());

        // continue setting up the rest of the UI
        Button acceptButton = (Button) findViewById(R.id.accept_eula_button);
        acceptButton.setOnClickListener(new AcceptClickListener(this));
    }

    @Override
    public final void onStart() {
        // Hidden on every start, not only in onCreate, so it stays hidden when the activity
        // returns to the foreground.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        super.onStart();
    }

    @Override
    public final void refreshUI(String eventCode) {
    }
}
