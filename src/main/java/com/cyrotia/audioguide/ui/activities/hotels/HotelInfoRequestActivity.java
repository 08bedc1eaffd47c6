/*
 * Shows the description of one node, chosen by the nodeId extra, as HTML in a WebView built in
 * code, with the node name as the title. Links that AppData picks for the embedded browser open in
 * WebActivity, and other links fall back to the WebView's default handling. The WebView is created
 * in onCreate, added to the web_container frame and released in onDestroy. Nothing is loaded when
 * the intent carries no extras.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.mtg.model.hotel.Node;

public class HotelInfoRequestActivity extends AGActionBarActivity {

    private Node node;
    private WebView webView;
    private FrameLayout webContainer;

    /**
     * The reverse slide animation is applied after the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_hotel_info_request);

        chooseFilter((String) null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String nodeId = extras.getString("nodeId");
            node = AppData.getInstance().getNodeById(nodeId);
            if (node != null) {
                // cityNodeSelected is updated only when the node is found; otherwise it keeps its
                // inherited value.
                cityNodeSelected = AppData.getInstance().isCityNode(node.getId());
            }
            webContainer = (FrameLayout) findViewById(R.id.web_container);
            webView = new WebView(this);
            WebViewClient wvc = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // After handing the URL to WebActivity, returning true stops the WebView from
                    // loading it as well. Non-http URLs and those useEmbededBrowser rejects get
                    // the default client behaviour.
                    if (url.startsWith("http") && AppData.useEmbededBrowser(url)) {
                        Intent intent = new Intent(HotelInfoRequestActivity.this, WebActivity.class);
                        intent.putExtra("key_url", url);
                        HotelInfoRequestActivity.this.startActivity(intent);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };
            webView.setWebViewClient(wvc);
            webContainer.addView(webView);

            // The page is a static HTML string, loaded with storage, caching, form saving,
            // geolocation and JavaScript all turned off.
            WebSettings webSettings = webView.getSettings();
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDatabaseEnabled(false);
            webSettings.setDomStorageEnabled(false);
            webSettings.setGeolocationEnabled(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(false);

            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Screen size is measured in dp, and both sides above 500 dp give font size 20,
            // otherwise 16. A 1080x1920 screen at density 3 is 360x640 dp and gets 16; a 1600x2560
            // screen at density 2 is 800x1280 dp and gets 20.
            float width = displayMetrics.widthPixels / displayMetrics.density;
            float height = displayMetrics.heightPixels / displayMetrics.density;

            int fontSize = 16;
            if (width > 500 && height > 500) {
                fontSize = 20;
            }
            webSettings.setDefaultFontSize(fontSize);

            // A missing node gives an empty body on the grey background instead of failing.
            String body = "<html><body bgcolor=#F1F1F1>" + (node != null ? node.getDescription() : "") + "</body></html>";
            webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

            if (node != null && node.getName() != null) {
                titleView.setText(node.getName());
                updateTitleLayout();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up WebView
        if (webContainer != null && webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
        }
    }
}
