/*
 * Shows a privacy policy page whose address is fetched at start-up from a text file on the web.
 * onCreate starts a background thread that downloads the file line by line, then, back on the UI
 * thread, loads the first line into the WebView if the device is online. The WebView client opens
 * every followed link inside the same view and shows a loading dialog from page start to page
 * finish. The dialog is held in a static field, so each new one first dismisses the one before.
 */
package com.tallazo.autobluetooth.bc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class eu_consent_PrivacyPolicyActivity extends Activity {
    protected WebView webView;

    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;

    List<String> addressList = new ArrayList<>();
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eu_consent_privacy_policy );
        // The download runs off the main thread because network access there is not allowed; the
        // WebView is configured below while it runs.
        new Thread(new Runnable() {
            public void run() {

                addressList = getTextFromWeb("https://policy-host.example/AppPolicy/PolicyLink.txt");

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Offline, or when the file gave no lines, nothing is loaded and the page
                        // stays blank.
                        if (eu_consent_Class.isOnline(eu_consent_PrivacyPolicyActivity.this)) {
                            if (addressList.size() != 0) {
                                url = addressList.get(0);
                                Log.e("url",""+url);
                                webView.loadUrl(url);
                            }
                        }
                    }
                });
            }
        }).start();


        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // url is assigned only in the UI callback above, which can run after this line, so it may
        // still be null here.
        Log.e("url1",""+url);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start, including redirects and followed links, replaces the dialog with a
            // fresh one.
            ShowLoadingDialog("Fetching Privacy & Policy");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DismissLoadingDialog();
        }
    }

    /**
     * Each call dismisses the previous dialog, then builds a new one and replaces the static
     * reference.
     */
    public void LoadingDialog(String msg) {
        DismissLoadingDialog();
        loading_dialog = new Dialog(this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loading_dialog.setContentView(R.layout.eu_consent_dialog_loading);

        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);

        Typeface roboto_regular = Typeface.createFromAsset(getAssets(), eu_consent_Helper.roboto_font_path);

        loading_dialog_message.setTypeface(roboto_regular);

        loading_dialog_message.setText(msg);
        try {

            // Any exception from show() is swallowed, so a failed show leaves the static field
            // pointing at an unshown dialog.
            loading_dialog.show();
        }catch (Exception e){

        }
    }
    private void ShowLoadingDialog(String msg) {
        LoadingDialog(msg);
    }

    private static void DismissLoadingDialog() {
        // Null until the first page starts, so an early page finish does nothing.
        if (loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }



    /**
     * Finishes the activity directly instead of calling the default back behaviour.
     */
    public void onBackPressed() {
        BackScreen();
    }

    void BackScreen(){
        finish();

    }
    /**
     * Returns one list entry per line of the response; on any failure it returns the lines read so
     * far, which may be none, and the caller checks for an empty list.
     */
    public List<String> getTextFromWeb(String address) {

        List<String> text = new ArrayList<String>();
        try {
            URL oracle = new URL(address);
            URLConnection yc = oracle.openConnection();
            InputStream inputStream = yc.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String inputLine;

            while ((inputLine = in.readLine()) != null)
                text.add(inputLine);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
