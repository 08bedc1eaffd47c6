/*
 * Loads one URL, taken from intent extras, into a WebView that is built at runtime and added to a
 * container, with optional toolbar hiding and two zoom-related layouts. It also attaches a
 * services list fragment, which is retained across configuration changes and found again by tag
 * when the activity is recreated. Links inside the page load in the same WebView, the back key
 * walks its history, and SSL errors cancel the load. Web file inputs open an external chooser
 * activity, whose result returns through onActivityResult to the stored callback. With no network
 * it shows a toast and creates no WebView.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;

import java.io.File;

/**
 * Shows external web pages in a WebView.
 */
public class WebActivity2 extends AGActionBarActivity {
    /**
     * Single-Uri upload callback, answered and cleared in the pre-Lollipop branch of
     * onActivityResult for request code 1.
     */
    private ValueCallback<Uri> fileCallback;
    private FrameLayout webContainer;
    private WebView webView;
    private boolean hideToolbar = false;

    private WebActivity2 activity = this;

    @Override
    public void onCreate(Bundle icicle) {
        // Set before super.onCreate so the base class already sees the value during its own
        // onCreate.
        defaultSetupOnCreate = false;
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_browser_2);

        homeVisible = false;
        isScrollable = false;

        this.webContainer = findViewById(R.id.web_container);
        String title = getString(R.string.external_web_link);
        String url = "";
        boolean isZoom = false;

        // Without extras the defaults stay: localized title, empty URL, zoom flag false and
        // toolbar shown. Any extras bundle also turns off the buttons menu, the home button and
        // chat.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title", title);
            url = extras.getString("key_url", "");
            // isZoom holds the key_no_zoom value; when it is false, the page gets overview mode, a
            // wide viewport and zoom controls below.
            isZoom = extras.getBoolean("key_no_zoom", false);
            hideToolbar = extras.getBoolean("key_hide_toolbar", false);
            buttonsMenuVisible = false;
            homeVisible = false;
            chatEnabled  = false;
        }

        // On a fresh start the fragment is added only when a non-empty cache file exists or the
        // network is up, since && binds tighter than ||. It is retained so rotation keeps it;
        // otherwise sound is switched off.
        if (icicle == null) {
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if (cacheFile.exists() && cacheFile.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                this.actionBarHelper = new CommonServicesListFragment();
                this.actionBarHelper.activity = this;
                this.actionBarHelper.setRetainInstance(true);
                this.actionBarHelper.cacheFile = cacheFile;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, this.actionBarHelper, "777").commit();
            } else {
                isSoundOn = false;
            }
        } else {
            // On recreation the retained fragment is found by the same tag and linked to this new
            // activity instance. Any exception, such as a null result from the lookup, is ignored.
            try {
                this.actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                this.actionBarHelper.activity = this;
            } catch (Exception e) {}
        }

        this.chooseFilter(title);

        if (hideToolbar) {
            View view = this.findViewById(R.id.bottom_toolbar);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Returning here leaves webView null, which is why onDestroy and onBackPressed check it
        // before use.
        if (!DeviceUtils.isNetworkAvailable()) {
            AGActionBarActivity.showToast(this.getResources().getString(R.string.network_unavailable));
        	return;
        }

        this.webView = new WebView(this);

        // The height starts as WRAP_CONTENT and is replaced with the display height in
        // onPageFinished.
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.webView.getSettings().setDomStorageEnabled(true);

        if (!isZoom) {
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
        } else {
            // In zoom mode the bar is hidden and a back arrow is shown in its place.
            View view = this.findViewById(R.id.bar);
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            view = this.findViewById(R.id.web_arrow_back);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // WebView expects each callback to get a value, so any chooser still pending is
                // answered with null before the new one is stored.
                if (WebActivity2.this.filePathCallback != null) {
                    WebActivity2.this.filePathCallback.onReceiveValue(null);
                    WebActivity2.this.filePathCallback = null;
                }

                WebActivity2.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();

                try  {
                    // Request code 100 is the one onActivityResult checks on Lollipop and later.
                    WebActivity2.this.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the intent, the callback is dropped and false is
                    // returned, telling WebView this callback will not be invoked.
                    WebActivity2.this.filePathCallback = null;
                    Toast.makeText(AGApplication.getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }
        });

        this.webContainer.addView(this.webView);
        this.webView.loadUrl(url);

        // The spinner stays visible until onPageFinished hides it.
        RelativeLayout relativeLayout = findViewById(R.id.spinnerRL);
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both checks are needed because onCreate can return before the WebView exists; the
        // WebView is detached from its container before destroy is called.
        if (this.webContainer != null && this.webView != null) {
            this.webContainer.removeAllViews();
            this.webView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below KitKat the result is ignored, including the super call. From KitKat up to
        // Lollipop, request code 1 passes the data Uri on an OK result and null otherwise, and any
        // other code shows a toast. On Lollipop and later, only code 100 is handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (requestCode == 100 && this.filePathCallback != null) {
                // parseResult converts the chooser result into Uris. The callback is cleared after
                // answering so the next chooser starts fresh.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                this.filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
            }
        } else if (requestCode == 1) {
            if (this.fileCallback == null) {
                return;
            }

            Uri resultUri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                resultUri = intent.getData();
            }

            this.fileCallback.onReceiveValue(resultUri);
            this.fileCallback = null;
        } else {
            Toast.makeText(AGApplication.getContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first steps back through page history and leaves the activity only when
        // there is none.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pending file chooser callback for Lollipop and later; at most one is held at a time, set in
     * onShowFileChooser and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Takes a View so it matches the onClick handler signature, and does the same as the back key.
     */
    public void goBack(View view) {
        this.onBackPressed();
    }

    public void noAction(View view) {
    }

    final class PageWebViewClient extends WebViewClient {
        private PageWebViewClient() {
        }

        /**
         * Each navigation loads in this same WebView; returning true keeps the system from opening
         * the link in another app.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String link) {
            webView.loadUrl(link);
            return true;
        }

        @Override
        public final void onPageStarted(WebView webView, String link, Bitmap bitmap) {
            super.onPageStarted(webView, link, bitmap);
        }

        @Override
        public final void onPageFinished(WebView webView, String link) {
            super.onPageFinished(webView, link);

            // After each page load, the WebView height is set to the full display height in
            // pixels, and requestLayout applies the change.
            webView.getLayoutParams().height = WebActivity2.this.getResources().getDisplayMetrics().heightPixels;
            webView.requestLayout();

            // stop spinner
            RelativeLayout relativeLayout = (RelativeLayout)WebActivity2.this.findViewById(R.id.spinnerRL);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler httpAuthHandler, SslError error) {
            // Any SSL error cancels the request instead of proceeding; the null check keeps a
            // missing handler from throwing.
            if (httpAuthHandler != null) {
                httpAuthHandler.cancel();
            }
        }
    }
}
