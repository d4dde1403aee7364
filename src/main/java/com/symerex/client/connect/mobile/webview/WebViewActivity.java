/*
 * Hosts a single web fragment, copying the web-view extras from the launching intent into the
 * fragment's argument Bundle and placing it in main_layout. The fragment-type extra picks the
 * fragment: "ExternalLinkWebFragment" throws, and any other value or none gives a WebFragment. The
 * stored type also decides up navigation: the privacy policy and external link types just finish,
 * while others use the default behaviour. setupToolbar sets the title and the up arrow from the
 * same intent.
 */
package com.symerex.client.connect.mobile.webview;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import app.dialog.ErrorAlertDialog;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.util.StringUtils;

public class WebViewActivity extends BaseMobileActivity {
    public String webFragmentType;

    @Override
    public final ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return null;
    }

    @Override
    public final void refreshUI(String userName) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        String fragType = getIntent().getStringExtra("webviewWebfragmentType");
        BaseWebFragment webFragment;
        if (fragType != null) {
            this.webFragmentType = fragType;
            if ("ExternalLinkWebFragment".equals(fragType)) {
                // The exception is thrown from onCreate, so launching with this type ends the
                // activity instead of showing a page.
                throw new IllegalStateException("External App Linking is no longer supported.");
            } else {
                webFragment = new WebFragment();
            }
        } else {
            webFragment = new WebFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
        // getExtras() is called on the intent directly, so these lines rely on the intent carrying
        // extras; absent booleans read as false.
        bundle.putBoolean("webViewButtonActionVisibility",
                getIntent().getExtras().getBoolean("webViewButtonActionVisibility"));
        bundle.putBoolean("webViewControlVisibility", getIntent().getExtras().getBoolean("webViewControlVisibility"));
        bundle.putString("webViewButtonText", getIntent().getStringExtra("webViewButtonText"));
        bundle.putString("webViewButtonAction", getIntent().getStringExtra("webViewButtonAction"));
        bundle.putString("webViewTitleText", getIntent().getStringExtra("webViewTitleText"));
        webFragment.setArguments(bundle);
        // replace removes any fragment already in main_layout before the new one is added under
        // the tag "WebFragment".
        transaction.replace(
                R.id.main_layout,
                webFragment,
                "WebFragment"
        );
        transaction.commit();
    }

    @Override
    public final boolean navigateUpTo(Intent upIntent) {
        // webFragmentType is null when the extra was absent; calling equalsIgnoreCase on the
        // constants handles that, and the method returns true on both paths.
        if ("privacyPolicyWebFragment".equalsIgnoreCase(this.webFragmentType)
                || "ExternalLinkWebFragment".equalsIgnoreCase(this.webFragmentType)) {
            finish();
        } else {
            super.navigateUpTo(upIntent);
        }
        return true;
    }

    @Override
    public final void setupToolbar() {
        super.setupToolbar();
        // Runs from onCreate before the fragment exists, reading the up-navigation and title
        // extras straight from the intent.
        boolean isShowUpNavigation = getIntent().getExtras().getBoolean("webViewShowUpNavigation");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            if (isShowUpNavigation) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            String title = getIntent().getExtras().getString("webViewTitleText");
            if (StringUtils.isNotEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }
}
