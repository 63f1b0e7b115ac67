/*
 * Shows the privacy policy page in a WebView, with a loading dialog over it until the page reports
 * full progress. While it is open it clears eu_consent_Helper.is_show_open_ad, and it sets the
 * flag back to true on a back press. Links inside the page open in the same WebView.
 */
package com.tallazo.autobluetooth.bc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    protected WebView privacy_web_view;
    /**
     * Static, so it holds the dialog of the most recent instance, and DismissLoadingDialog checks
     * both null and isShowing before closing it.
     */
    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;
    String dialog_message = "Fetching Privacy & Policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_policy);

        eu_consent_Helper.is_show_open_ad = false;

        ShowLoadingDialog(dialog_message);

        privacy_web_view = findViewById(R.id.privacy_web_view);
        privacy_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true also clears disk-cached files, so the page is fetched fresh each time.
        privacy_web_view.clearCache(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        privacy_web_view.getSettings().setUseWideViewPort(true);
        privacy_web_view.getSettings().setLoadWithOverviewMode(true);
        privacy_web_view.getSettings().setSupportZoom(true);
        privacy_web_view.getSettings().setBuiltInZoomControls(true);
        privacy_web_view.loadUrl("http://privacy-policy.example/PrivacyPolicy.html");
    }

    private void ShowLoadingDialog(String message) {
        loading_dialog = new Dialog(this, R.style.TransparentBackground);

        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loading_dialog.setContentView(R.layout.dialog_loading);
        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(message);

        loading_dialog.show();
    }

    private void DismissLoadingDialog() {
        if(loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive its activity.
        DismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling super; BackScreen restores the ad flag and finishes.
        BackScreen();
    }

    private void BackScreen() {
        eu_consent_Helper.is_show_open_ad = true;
        finish();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of opening an external browser.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // onPageFinished can fire for partial loads or redirects, so the dialog closes only at
            // progress 100. Otherwise it stays until onDestroy.
            if (privacy_web_view.getProgress()==100) {
                DismissLoadingDialog();
            }
        }
    }
}
