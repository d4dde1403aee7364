/*
 * Shared web page screen that hosts a WebView with back, forward and refresh buttons plus an
 * optional action button, all configured from the Bundle a subclass returns from getFragmentArgs.
 * onCreateView reads the URL and visibility flags, loads the page only when it is an http or https
 * URL and shows a toast otherwise. The two inner clients keep the navigation buttons and the
 * progress bar in step with the WebView as pages start, load and change history. onClick maps each
 * button to a WebView navigation call or to the stored action.
 */
package com.symerex.client.connect.mobile.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.UpgradeManager;
import com.symerex.client.connect.mobile.BaseTabFragment;

public abstract class BaseWebFragment extends BaseTabFragment
        implements View.OnClickListener {
    public static final int defaultErrorCode = 0;

    public WebView webView;
    public Button backButton, forwardButton;
    public ProgressBar progressBar;
    /**
     * Set to the action name from the arguments, to "" when the action button is hidden, and left
     * null when there is no Bundle; onClick calls equalsIgnoreCase on the constants, so null
     * simply matches nothing.
     */
    public String buttonAction;

    /**
     * A null return means no page is loaded and none of the buttons or the progress bar are wired
     * up; only the invalid-URL toast is shown.
     */
    public abstract Bundle getFragmentArgs();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_web, container, false);

        webView = view.findViewById(R.id.webview);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new NavigationWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setInitialScale(1);

        boolean isValidUrl = false;
        final Activity activity = getActivity();
        Bundle bundle = getFragmentArgs();

        LocalizedStrings strings = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();

        if (bundle != null) {
            String url = bundle.getString("webViewUrl");
            boolean showControls = bundle.getBoolean("webViewControlVisibility", false);
            String buttonText = "";
            boolean showButtonAction = bundle
                    .getBoolean("webViewButtonActionVisibility", false);
            if (showButtonAction) {
                buttonText = bundle.getString("webViewButtonText");
                buttonAction = bundle.getString("webViewButtonAction");
            } else {
                buttonAction = "";
            }

            // Without a URL in the arguments, the URL is taken from the query parameter named by
            // attributions_link_identifier on the activity intent's data. In that case controls
            // are forced on and the action button off, whatever the arguments said.
            if (url == null || url.isEmpty()) {
                Uri data = activity.getIntent().getData();
                if (data != null) {
                    url = data.getQueryParameter(getString(R.string.attributions_link_identifier));
                }
                showControls = true;
                showButtonAction = false;
            }

            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                isValidUrl = true;
                webView.loadUrl(url);
            }

            if (!isValidUrl && activity != null) {
                LocalizedStrings localizedStrings =
                        ((ConnectComponentImpl) AppManager.component).getNetworkConfig();
                ToastHelper.show(getContext(), localizedStrings.getResolvedString(
                                R.string.toast_webview_not_valid_url));
            }

            // This local Button shadows the buttonAction field; the field still holds the action
            // string that onClick reads.
            Button buttonAction = view.findViewById(R.id.webview_btn_Action);
            if (showButtonAction) {
                buttonAction.setText(buttonText);
                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setOnClickListener(this);
            } else {
                buttonAction.setVisibility(View.GONE);
            }

            RelativeLayout webViewControls = view.findViewById(R.id.webview_controls);
            // Hides the controls only when they are currently visible and shows them when the flag
            // is set, so the layout's own state stays in place otherwise.
            if (!showControls && webViewControls.getVisibility() == View.VISIBLE) {
                webViewControls.setVisibility(View.GONE);
            } else if (showControls) {
                webViewControls.setVisibility(View.VISIBLE);
            }

            progressBar = view.findViewById(R.id.webview_progress);
            // The maximum of 100 matches the 0 to 100 range that WebChromeClient.onProgressChanged
            // reports.
            progressBar.setMax(100);

            backButton = view.findViewById(R.id.webview_btn_back);
            // These are only the initial states; NavigationWebViewClient re-reads canGoBack and
            // canGoForward on each history change and page finish.
            backButton.setEnabled(webView.canGoBack());
            backButton.setOnClickListener(this);

            forwardButton = view.findViewById(R.id.webview_btn_fwd);
            forwardButton.setEnabled(webView.canGoForward());
            forwardButton.setOnClickListener(this);

            Button refreshButton = view.findViewById(R.id.webview_btn_refresh);
            refreshButton.setOnClickListener(this);
        } else if (activity != null) {
            ToastHelper.show(activity, strings.getResolvedString(R.string.toast_webview_not_valid_url));
        }

        return view;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.webview_btn_back) {
            webView.goBack();
        } else if (id == R.id.webview_btn_fwd) {
            webView.goForward();
        } else if (id == R.id.webview_btn_refresh) {
            webView.reload();
        } else if (id == R.id.webview_btn_Action) {
            // "Home" records EULA acceptance and finishes the host activity, and "ForceUpgrade"
            // hands off to UpgradeManager. Case is ignored, and any other value, including "",
            // does nothing.
            if ("Home".equalsIgnoreCase(buttonAction)) {
                AppPreferences.getInstance().setEulaAccepted();
                getActivity().finish();
            } else if ("ForceUpgrade".equalsIgnoreCase(buttonAction)) {
                UpgradeManager.getInstance().launchUpgradeAndExit(getActivity());
            }
        }
    }

    public final class NavigationWebViewClient extends WebViewClient {
        public final void onReceivedError(WebView view, int errorCode, String description,
                                          String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public final void doUpdateVisitedHistory(final WebView view,
                                                 final String url,
                                                 final boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Null checks are needed because the buttons are assigned only when getFragmentArgs
            // returned a Bundle.
            if (BaseWebFragment.this.backButton != null) {
                BaseWebFragment.this.backButton.setEnabled(
                        BaseWebFragment.this.webView.canGoBack()
                );
            }
            if (BaseWebFragment.this.forwardButton != null) {
                BaseWebFragment.this.forwardButton.setEnabled(
                        BaseWebFragment.this.webView.canGoForward()
                );
            }
        }

        public final void onPageStarted(final WebView view, final String url,
                                        final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown when each page starts and hidden again in onPageFinished, while
            // onProgressChanged fills it in between.
            if (BaseWebFragment.this.progressBar != null) {
                BaseWebFragment.this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        public final void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (BaseWebFragment.this.progressBar != null) {
                BaseWebFragment.this.progressBar.setVisibility(View.GONE);
            }
            if (BaseWebFragment.this.backButton != null) {
                BaseWebFragment.this.backButton.setEnabled(
                        BaseWebFragment.this.webView.canGoBack()
                );
            }
            if (BaseWebFragment.this.forwardButton != null) {
                BaseWebFragment.this.forwardButton.setEnabled(
                        BaseWebFragment.this.webView.canGoForward()
                );
            }
        }
    }

    public final class ProgressChromeClient extends WebChromeClient {
        public final void onProgressChanged(final WebView view, final int newProgress) {
            if (BaseWebFragment.this.progressBar != null) {
                // The progress is forwarded to the bar before the default handling runs.
                BaseWebFragment.this.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
