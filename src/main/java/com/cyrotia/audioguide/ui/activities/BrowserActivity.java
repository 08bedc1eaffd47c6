/*
 * Builds and shows the user agreement page. onCreate sets up the action bar flags and the
 * services-list fragment, then reads a bundled agreement footer from assets. It asks
 * fetchAgreement for a title and body, and uses a per-language asset file instead when the fetched
 * parts are too short. The combined HTML goes into a WebView created in code and placed in a
 * container, with storage, caching and JavaScript switched off. onDestroy removes and destroys
 * that WebView and stores a page id recording whether the menu was shown; onBackPressed closes the
 * services list first if it is visible.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;

import crash.log.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user agreement in a {@link android.webkit.WebView}. The terms are fetched from the
 * server; bundled asset files are used when they cannot be loaded.
 */
public class BrowserActivity extends AGActionBarActivity {
    /**
     * Holds the WebView added in onCreate; onDestroy needs both fields to detach and destroy it.
     */
    private FrameLayout webContainer;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, unlike the flags below, so the value is already in place
        // while the base class's onCreate runs.
        adsEnabled = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        buttonsMenuVisible = false;
        homeVisible = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The home control is shown only together with the buttons menu; without extras both
            // stay false.
            buttonsMenuVisible = extras.getBoolean("showMenu", false);
            if (buttonsMenuVisible) {
                homeVisible = true;
            }
        }

        isScrollable = false;

        // On a fresh start the services-list fragment is created only when a non-empty services
        // cache file exists or the network is reachable; otherwise sound is turned off instead.
        if (savedInstanceState == null) {
            File services = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if (services.exists() && services.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                // Retaining the fragment keeps it across configuration changes, which is why the
                // restore branch below looks it up by its tag instead of creating another one.
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = services;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777")
                        .commit();
            } else {
                isSoundOn = false;
            }
        } else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                // The retained fragment still points at the previous activity instance, so its
                // activity field is reset here; if no fragment is found the cast yields null, the
                // field access throws, and the exception is swallowed.
                actionBarHelper.activity = this;
            } catch (Exception e) {
            }
        }

        chooseFilter(getResources().getString(R.string.hotel_info_terms_2));

        // This footer is appended after whichever terms text is chosen below.
        byte[] defaultAgreementBytes = getFileFromAssetsAsByteArray("agreement.htm");

        String defaultAgreement = null;
        try {
            // The placeholder token in the footer is replaced with a locale-specific string; if
            // that resource is missing the token is replaced with an empty string, so the raw
            // placeholder never reaches the page.
            String replaceString = ResourceProvider.getStringForCurrentLocale(R.string.replacement_string_for_agreement_html);
            defaultAgreement = new String(defaultAgreementBytes).replace("%replace_me_from_resources%", replaceString);
        } catch (Resources.NotFoundException e) {
            AppLog.wtf("BrowserActivity", "agreement html replacement string not found");
            defaultAgreement = new String(defaultAgreementBytes).replace("%replace_me_from_resources%", "");
        }


        webContainer = (FrameLayout) findViewById(R.id.web_container);
        webView = new WebView(this);
        webContainer.addView(webView);

        DeviceUtils.isNetworkAvailable();
        // Returns two entries, title then body; each is an empty string when nothing could be
        // fetched for it.
        String[] layersAll = fetchAgreement();

        String content = null;
        // Server text is used only when the title is non-empty and the body has at least 10
        // characters; a body such as "n/a" fails the check and the asset fallback runs.
        if (layersAll[0] != null && !layersAll[0].isEmpty() && layersAll[1] != null && layersAll[1].length() >= 10) {
            content = "<b>"+layersAll[0]+"</b><p>" + layersAll[1] + "<p>" + defaultAgreement;
        } else {
            String currentLang = AppPreferences.getInstance().getCurrentLanguage();

            // Asset names follow terms_<language>.html, so a language value of de looks for
            // terms_de.html; a missing file yields null, and English is tried unless the language
            // already is English.
            byte[] contentByte = getFileFromAssetsAsByteArray("terms_" + currentLang + ".html");
            if (contentByte == null && !currentLang.equalsIgnoreCase("en")) {
                contentByte = getFileFromAssetsAsByteArray("terms_en.html");
            }
            String contentTitle = ResourceProvider.getStringForCurrentLocale(R.string.agreement_terms_title);
            // A blank translated title falls back to the English resource.
            if (contentTitle.trim().isEmpty()) {
                contentTitle = ResourceProvider.getInstance().getAnotherLocaleResource(AGApplication.getAppContext(), R.string.agreement_terms_title, Locale.ENGLISH);
            }
            String[] texts = {contentTitle, new String(contentByte)};

            content = "<b>"+texts[0]+"</b><p>" + texts[1] + "<p>" + defaultAgreement;
        }

        if (content != null && !content.isEmpty()) {
            // Storage, caching, geolocation, form data and scripting are all turned off, so the
            // WebView only renders the static markup assembled above.
            WebSettings settings = webView.getSettings();
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDatabaseEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setGeolocationEnabled(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Pixels are converted to dp; e.g. 1080x1920 px at density 3 gives 360x640 dp and
            // keeps the 16 default font size, while a screen above 500 dp in both directions gets
            // 20.
            float dpWidth  = metrics.widthPixels / metrics.density;
            float dpHeight = metrics.heightPixels / metrics.density;

            int fontSize = 16;
            if (dpWidth > 500 && dpHeight > 500) {
                fontSize = 20;
            }
            settings.setDefaultFontSize(fontSize);

            content = "<html><body style=\"background-color:white;\">"+content+"</body></html>";

            // A null base URL makes the page load as about:blank; the charset is given both in the
            // MIME type and as the encoding argument.
            webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        }
    }

    // Fetches the agreement title and text from the server; missing parts are taken from the English version
    private static String[] fetchAgreement() {
        // The array starts as two empty strings, which is what is returned when neither address
        // can be opened.
        String[] layers = {"", ""};
        String title = "";
        String info = "";
        // The flags record why the first result is incomplete: a failure anywhere, or a "null"
        // name or description. They decide which parts the English request below may overwrite.
        boolean nameNull = false, descNull = false, nullException = false;

        // Permitting everything on the calling thread lets the blocking HTTP reads below run from
        // onCreate without StrictMode rejecting them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuffer output = new StringBuffer("");
        StringBuffer output2 = new StringBuffer("");

        URL url = null;
        try {
            String currentLang = AppPreferences.getInstance().getCurrentLanguage();
            // The first request uses the current language; the English address is used here only
            // if opening this connection throws.
            url = new URL("https://portal.example/rest/site/ldl/" + currentLang + "/:legal:agb:useragree");

            HttpURLConnection urlConn = null;
            try {
                urlConn = (HttpURLConnection) url.openConnection();
            } catch (IOException ioe) {
                url = new URL("https://portal.example/rest/site/ldl/en/:legal:agb:useragree");
                try {
                    urlConn = (HttpURLConnection) url.openConnection();
                } catch (IOException ioe2) {
                    return layers;
                }
            }
            urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConn.setDoInput(true);
            try {
                urlConn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }

                reader.close();

                line = output.toString();

                //itterate jsonarray
                try {
                    JSONArray jsonArrayResult = new JSONArray(line);
                    // With several objects in the array each one overwrites layers, so the last
                    // wins; an empty array leaves both entries empty without setting any flag.
                    for (int i = 0; i < jsonArrayResult.length(); i++) {
                        JSONObject resultObject = jsonArrayResult.getJSONObject(i);
                        title = resultObject.getString("name");
                        info = resultObject.getString("description");

                        // getString returns the text "null" for a JSON null value, so that literal
                        // is treated as missing.
                        if (title == null || title.equals("null"))
                            nameNull = true;
                        if (info == null || info.equals("null"))
                            descNull = true;

                        layers[0] = title;
                        layers[1] = info;
                    }
                } catch (Exception ex) {
                    AppLog.error("BrowserActivity", "ex1 on get TAC", ex);
                    nullException = true;
                }
            } catch (Exception ex) {
                AppLog.error("BrowserActivity", "ex2 on get TAC", ex);
                nullException = true;
            } finally {
                // disconnect runs even when reading or parsing fails.
                urlConn.disconnect();
            }
        } catch (Exception ex) {
            AppLog.error("BrowserActivity", "ex3 on get TAC", ex);
            nullException = true;
        }

        // The second request always uses English and replaces only the parts flagged as missing or
        // failed; e.g. with only descNull set, the localized title stays and just the body comes
        // from the English response. Errors here are swallowed, leaving the first result as it
        // was.
        if (nullException || nameNull || descNull) {
            HttpURLConnection urlConn = null;
            try {
                url = new URL("https://portal.example/rest/site/ldl/en/:legal:agb:useragree");
                try {
                    urlConn = (HttpURLConnection) url.openConnection();
                } catch (IOException ioe) {
                    urlConn = null;
                }
                if (urlConn != null) {
                    urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConn.setDoInput(true);
                    urlConn.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output2.append(line + "\n");
                    }

                    reader.close();

                    line = output2.toString();

                    //itterate jsonarray
                    JSONArray jsonArrayResult = new JSONArray(line);
                    for (int i = 0; i < jsonArrayResult.length(); i++) {
                        JSONObject resultObject = jsonArrayResult.getJSONObject(i);
                        title = resultObject.getString("name");
                        info = resultObject.getString("description");

                        if (nullException || nameNull)
                            layers[0] = title;
                        if (nullException || descNull)
                            layers[1] = info;
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (urlConn != null)
                    urlConn.disconnect();
            }
        }
        return layers;
    }

    /**
     * Reads the whole asset into one array sized by available(); a file that cannot be opened is
     * logged and null is returned.
     */
    private byte[] getFileFromAssetsAsByteArray(String path) {
        byte[] bytes = null;

        try (InputStream input = getAssets().open(path)) {
            int length = input.available();
            bytes = new byte[length];
            input.read(bytes);
        } catch (IOException e) {
            AppLog.error("BrowserActivity", "getFileFromAssetsAsByteArray: ", e);
        }

        return bytes;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detach and destroy the WebView
        if (webContainer != null && webView != null) {
            // The WebView is removed from its parent before destroy() is called on it.
            webContainer.removeAllViews();
            webView.destroy();
        }

        // The stored id encodes the menu flag, e.g. "class:.BrowserActivity:showMenu:true".
        AppPreferences.getInstance().setLastPageId("class:.BrowserActivity:showMenu:" + buttonsMenuVisible);
    }
    
    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        // While the service list view is visible, back is handled by closeServicesList() and the
        // activity does not finish.
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE
                && serviceListContainer != null) {
            closeServicesList();
        } else {
            super.onBackPressed();
        }
    }
}
