/*
 * Shows the privacy policy page in a WebView with a progress bar during loading.
 * LoadingWebViewClient extends PolicyWebViewClient: it shows the bar when a page starts, and its
 * superclass hides the bar when the page finishes. A delayed task then hides the bar again after
 * one second unless another page has started meanwhile. Every link opens inside the same WebView.
 */
package com.prirara.zeo.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zayan.ui2.R;

public class privacypolicyActivity extends AppCompatActivity {
    /**
     * The single page loaded in onCreate.
     */
    public final String pageUrl = "https://www.acmevoice.example/Privacy.html";
    public ProgressBar progressBar;
    public WebView webView;

    public final class LoadingWebViewClient extends PolicyWebViewClient {
        /**
         * True from onPageStarted until onPageFinished; the delayed task reads it.
         */
        public boolean loading = false;

        final class HideProgressTask implements Runnable {
            @Override
            public final void run() {
                if (!loading) {
                    privacypolicyActivity.this.progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reusing one task instance means each finished page posts the same Runnable.
         */
        public final HideProgressTask hideProgressTask = new HideProgressTask();

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set before showing the bar so that a pending hide task from an earlier page sees a
            // load in progress and does nothing.
            loading = true;
            privacypolicyActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The superclass call already hides the bar immediately.
            super.onPageFinished(view, url);
            loading = false;
            // Runs on the progress bar's UI handler after 1000 ms and hides the bar only if no new
            // page has started by then.
            privacypolicyActivity.this.progressBar.postDelayed(this.hideProgressTask, 1000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable( getResources().getColor(R.color.actionbar_color)));



        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // The client is installed before loadUrl, so the first page's start and finish events
        // reach it.
        webView.setWebViewClient(new LoadingWebViewClient());
        webView.loadUrl(pageUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }
    public  class PolicyWebViewClient extends WebViewClient {
        /**
         * Loads every navigated URL in this WebView. Returning true tells the WebView the request
         * is handled, so no other app is launched.
         */
        @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the progress bar after the page is fully loaded.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }

    @Override
    public final boolean onSupportNavigateUp() {

        finish();
        // Returning true marks up navigation as handled after the activity finishes.
        return true;
    }
}
