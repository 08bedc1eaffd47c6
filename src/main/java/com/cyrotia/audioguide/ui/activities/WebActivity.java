/*
 * Shows a web address, or an embedded YouTube player, in a WebView that is created in code and
 * placed in the web_container frame. onCreate takes the address from the key_url extra or, if that
 * is missing, from the intent's data URI, mapping its scheme to http or https. Links starting with
 * "http" load in place, and other schemes are handed to other apps. Back presses walk the WebView
 * history before leaving the activity, and onDestroy detaches and destroys the WebView. A services
 * list fragment is added under the tag "777" on first creation, unless there is neither a cached
 * services file nor a network connection.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;

import java.io.File;

public class WebActivity extends AGActionBarActivity {

    private FrameLayout webContainer;
    private WebView webView;


    @Override
    public void onBackPressed() {
        // Steps back through the page history first; the activity only closes when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        defaultSetupOnCreate = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        homeVisible = false;
        isScrollable = false;
        webContainer = (FrameLayout) findViewById(R.id.web_container);

        String title = getString(R.string.external_web_link);
        // get title from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The title extra overrides the default string when it is present.
            title = extras.getString("title", title);
        }

        // A null bundle means first creation, so the fragment is created here; on recreation the
        // retained one is looked up instead.
        if (savedInstanceState == null) {
            File servicesCacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            //if no cached services, just switch sound off
            if ((!servicesCacheFile.exists() || servicesCacheFile.length() == 0) && !DeviceUtils.isNetworkAvailable()) {
                isSoundOn = false;
            } else {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = servicesCacheFile;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer,
                        actionBarHelper, "777").commit();
            }
        } else {
            try {
                // If no fragment has this tag, the assignment below throws a NullPointerException,
                // which is swallowed, leaving actionBarHelper null.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception ignore) {
            }
        }
        //choose site filter
        chooseFilter(title);



        webView = new WebView(this);

        WebViewClient webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches https addresses. Returning true in both branches
                // means the WebView never handles the link on its own.
                if (url.startsWith("http")) {
                    webView.loadUrl(url);
                    return true;
                } else {
                    // Non-web schemes go to whichever app handles ACTION_VIEW for them; if none
                    // exists, the click is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app handles this scheme
                    }
                    return true;
                }


            }
        };

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webClient);
        webContainer.addView(webView);

        //noinspection deprecation
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This setting exists only from API 17, hence the version check.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);

        //noinspection deprecation
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //noinspection deprecation
        webView.setScrollbarFadingEnabled(true);


        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie control exists only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.setAcceptCookie(true);

        //noinspection deprecation
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("key_url");
        if (url == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = intent.getScheme();
                if (scheme != null) {
                    String urlString = uri.toString();
                    // A scheme ending in "s" maps to https and any other scheme maps to http.
                    // replace() swaps every occurrence of the scheme text in the whole URL, not
                    // just the prefix.
                    String newScheme = scheme.endsWith("s") ? "https" : "http";
                    new StringBuilder("mapScheme(").append(scheme).append(")=").append(newScheme);
                    url = urlString.replace(scheme, newScheme);
                }
            }
        }
        if (url != null) {
            Uri test = Uri.parse(url);
            if (test.getScheme() == null) {
                url = "http://" + url;
            }
        }


        // Embed addresses on the YouTube hosts are shown in landscape and full screen, on black,
        // inside an iframe page instead of being loaded directly.
        if ((url.toLowerCase().contains("www.youtube.com") ||url.toLowerCase().contains("https://youtu.be"))&& url.toLowerCase().contains("embed") ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            findViewById(R.id.bar).setVisibility(View.GONE);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.setBackgroundColor(getResources().getColor(R.color.color_black));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            webContainer.setPadding(0, 0, 0, 0);

            // The container's padding-bottom of 56.25% equals 9/16 of its width, which gives the
            // absolutely positioned iframe a 16:9 box. The URL is HTML-encoded before it goes into
            // the src attribute.
            String html = "<style>body\n" +
                    "{\n" +
                    "    background-color: black;\n" +
                    "}" +
                    ".iframe-container{\n" +
                    "  position: relative;\n" +
                    "  width: 100%;\n" +
                    "  padding-bottom: 56.25%; \n" +
                    "  height: 0;\n" +
                    "}\n" +
                    ".iframe-container iframe{\n" +
                    "  position: absolute;\n" +
                    "  top:0;\n" +
                    "  left: 0;\n" +
                    "  width: 100%;\n" +
                    "  height: 100%;\n" +
                    "}" +
                    "</style>" +
                    "<body>" +
                    "<div class =\"iframe-container\">" +
                    "<iframe width=\"100%\" height=\"100%\" src=" +
                    "\"" + TextUtils.htmlEncode(url) +
                    "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>" +
                    "</div>" +
                    "</body>";
            // With a null base URL, the page is loaded from the string and only the iframe fetches
            // remote content.
            webView.loadDataWithBaseURL(null, html,
                    "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);

        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container before destroy() is called.
        if (webContainer != null && webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
        }
    }

}
