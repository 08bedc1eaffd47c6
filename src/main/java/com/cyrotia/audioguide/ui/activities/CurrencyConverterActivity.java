/*
 * Converts an entered amount between two currencies using per-currency rates. onCreate first takes
 * the currency table, regions, source text and default target from a node's link parameters or
 * from intent extras, then lets the services cache override them. It fills both spinners from one
 * ordered code list. The selected codes live in the AppData singleton: the spinners, the swap
 * button and the amount watcher write there and then call convertAmount, which reads them back.
 * onBackPressed closes the services list first, and onDestroy stores a page id that includes the
 * node id when there is one.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;

import java.io.File;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyConverterActivity extends AGActionBarActivity {

    /**
     * Maps a currency code to its attributes, of which "title" and "rate" are read. It starts
     * empty but is replaced by whatever map the node, extras or services cache supply, which can
     * make it null.
     */
    private Map<String, Map<String, String>> currencies = new HashMap<String, Map<String, String>>();

    private Spinner currencyFromSpinner;
    private Spinner currencyToSpinner;

    private EditText amountField;
    private TextView resultView;
    private TextView sourceView;
    private ImageView swapButton;

    /**
     * Both adapters share one title list, so a position means the same code in either spinner.
     */
    private ArrayAdapter<String> fromAdapter, toAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsEnabled = false;
        beaconVisible = false;

        setContentView(R.layout.currency_converter);

        currencyFromSpinner = (Spinner) findViewById(R.id.currencyFrom);
        currencyToSpinner = (Spinner) findViewById(R.id.currencyTo);
        amountField = (EditText) findViewById(R.id.amount);
        resultView = (TextView) findViewById(R.id.result);
        sourceView = (TextView) findViewById(R.id.source);
        swapButton = (ImageView) findViewById(R.id.changePaces);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // When a node id is present it takes priority over the other extras as the data source
            // below.
            currentNodeId = extras.getString("nodeId", null);
        }

        String title = getResources().getString(R.string.currency_converter_title);
        chooseFilter(title);

        // On a fresh start the services fragment is added only if a non-empty cache exists or the
        // network is reachable, with the currency converter slug preselected. After a recreate the
        // retained fragment is found by tag and given this activity, and failures there are
        // ignored.
        if (savedInstanceState == null) {
            File services = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
        if (services.exists() && services.length() != 0 || DeviceUtils.isNetworkAvailable()) {
            actionBarHelper = new CommonServicesListFragment();
            actionBarHelper.activity = this;
            actionBarHelper.setRetainInstance(true);
            actionBarHelper.cacheFile = services;
            actionBarHelper.selectedSlug = "currencyconverter";
            getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777")
                    .commit();
        } else {
            isSoundOn = false;
        }
        } else {
            try  {
            actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
            actionBarHelper.activity = this;
        } catch (Exception e) {
        }
        }

        Map<String, String> currencyRegions = null;
        String defaultTime = null;
        String source = null;
        String defaultCurrencyTo = null;
        if (currentNodeId != null) {
            Node node = AppData.getInstance().getNodeById(currentNodeId);
            // A node without link parameters cannot supply currencies, so the screen is left
            // through onBackPressed; onCreate still continues after that call.
            if (node == null || node.getLink() == null || node.getLink().getParams() == null) {
                onBackPressed();
            } else {
                Map<String, Object> params = node.getLink().getParams();
                source = (String) params.get("source");
                defaultCurrencyTo = (String) params.get("defaultCurrencyTo");
                currencyRegions = (Map<String, String>) params.get("currencyRegions");
                currencies = (Map<String, Map<String, String>>) params.get("currencies");
                defaultTime = (String) params.get("time");
            }
        } else if (extras != null) {
            source = extras.getString("source");
            defaultCurrencyTo = extras.getString("defaultCurrencyTo");
            defaultTime = extras.getString("time");
            currencyRegions = (Map<String, String>) extras.getSerializable("currencyRegions");
            currencies = (Map<String, Map<String, String>>) extras.getSerializable("currencies");
        }
        // The services cache is read after the node or extras, so a currencyconverter entry there
        // overrides the earlier values; any failure, including a missing cache file, is swallowed
        // and the earlier values stay.
        try {
            File services = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            FileInputStream is = new FileInputStream(services);

            final ServiceData[] servicesData;
            try {
                servicesData = ResourceProvider.getInstance()
                        .parseJson(is, ServiceData[].class);
            } finally {
                is.close();
            }
            for (ServiceData service : servicesData) {
                if (service.getSlug().equals("currencyconverter")) {
                    Map<String, Object> result = service.getData();
                    LinkedTreeMap<String, Map<String, String>> mapCurrencies = (LinkedTreeMap<String, Map<String, String>>) result.get("currencies");
                    // A missing or empty currency map in the cache does not replace the one
                    // already loaded, whereas regions and source are overwritten even when absent.
                    if (mapCurrencies != null && !mapCurrencies.isEmpty()) {
                        currencies = mapCurrencies;
                    }
                    currencyRegions = (LinkedTreeMap<String, String>) result.get("currencyRegions");
                    Map<String, String> cityCurrencies = (Map<String, String>) result.get("cityCurrencies");
                    source = (String) result.get("source");
                    try {
                        defaultTime = (String) result.get("time");
                        try {
                            // baseCurrency is the default target unless cityCurrencies has an
                            // entry for the current destination, e.g. a destination mapped to CHF
                            // makes CHF the default. If cityCurrencies is missing, the lookup
                            // throws and is swallowed, and the baseCurrency value stays.
                            defaultCurrencyTo = (String) result.get("baseCurrency");

                            String currentDestinationId = AppPreferences.getInstance().getDestinationIdOrNull();
                            if (currentDestinationId != null && cityCurrencies.get(currentDestinationId) != null) {
                                defaultCurrencyTo = cityCurrencies.get(currentDestinationId);
                            }
                        } catch (Exception ex2) {
                        }
                    } catch (Exception ex1) {
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }

        // Without currencies there is nothing to convert, so the screen closes.
        if (currencies == null) {
            finish();
            return;
        }

        // The key order fixed here is used for both spinners and every position lookup. A code
        // with a title is shown as e.g. "US Dollar (USD)"; an empty or missing title leaves the
        // bare code.
        final List<String> currencyCodes = new ArrayList<String>(currencies.keySet());
        List<String> currencyTitles = new ArrayList<String>();
        for (String currencyCode : currencyCodes) {
            String currencyTitle = currencies.get(currencyCode).get("title");
            if (currencyTitle != null && !currencyTitle.isEmpty()) {
                currencyCode = currencyTitle + " (" + currencyCode + ")";
            }
            currencyTitles.add(currencyCode);
        }

        sourceView.setText(source + " " + defaultTime);

        // The source currency is chosen only while AppData holds none: the locale's country is
        // looked up in currencyRegions, otherwise the default locale's currency is used if it is
        // in the list, otherwise EUR. E.g. country CH with a region entry mapping to CHF selects
        // CHF.
        if (AppData.getInstance().getSelectedCurrencyFrom() == null) {
            String selectedCurrencyFrom = null;
            String country = getResources().getConfiguration().locale.getCountry();
            if (currencyRegions != null && currencyRegions.containsKey(country)) {
                selectedCurrencyFrom = currencyRegions.get(country);
            } else {
                String currency = NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode();
                if (currencyCodes.contains(currency)) {
                    selectedCurrencyFrom = currency;
                } else {
                    selectedCurrencyFrom = "EUR";
                }
            }
            AppData.getInstance().setSelectedCurrencyFrom(selectedCurrencyFrom);
        }

        // The target defaults to defaultCurrencyTo, which stays null if no data source provided
        // it.
        if (AppData.getInstance().getSelectedCurrencyTo() == null) {
            AppData.getInstance().setSelectedCurrencyTo(defaultCurrencyTo);
        }

        // Initialize the adapters, and add a listener with each one
        fromAdapter = new ArrayAdapter(this, R.layout.currency_dropdown_item, currencyTitles);
        currencyFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to codes because the titles were built in the same order
                // as currencyCodes.
                AppData.getInstance().setSelectedCurrencyFrom(currencyCodes.get(position));
                convertAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing!
            }
        });
        currencyFromSpinner.setAdapter(fromAdapter);
        currencyFromSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyFrom()));

        toAdapter = new ArrayAdapter(this, R.layout.currency_dropdown_item, currencyTitles);
        currencyToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppData.getInstance().setSelectedCurrencyTo(currencyCodes.get(position));
                convertAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing!
            }
        });
        currencyToSpinner.setAdapter(toAdapter);
        currencyToSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyTo()));

        // As the amount text is modified, update the resulting amount
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                convertAmount();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the two stored codes, moves both spinners to match, and recomputes.
                String currencyTo = AppData.getInstance().getSelectedCurrencyTo();
                AppData.getInstance().setSelectedCurrencyTo(AppData.getInstance().getSelectedCurrencyFrom());
                AppData.getInstance().setSelectedCurrencyFrom(currencyTo);

                currencyFromSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyFrom()));
                currencyToSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyTo()));

                convertAmount();
            }
        });

    }

    /**
     * Rates share a common base: the amount is divided by the source rate and multiplied by the
     * target rate, e.g. 100 with source rate 1.0 and target rate 0.9 gives 100 / 1.0 * 0.9 =
     * 90.00. The result stays 0.00 when either code is unknown or the target rate is zero.
     */
    public final void convertAmount()
    {
        double result = 0.0;
        try {
            double dollar = Double.parseDouble(amountField.getText().toString());
            String currencyFrom = AppData.getInstance().getSelectedCurrencyFrom();
            String currencyTo = AppData.getInstance().getSelectedCurrencyTo();
            if (currencies.containsKey(currencyFrom) && currencies.containsKey(currencyTo)
                    && Double.parseDouble(currencies.get(currencyTo).get("rate")) != 0) {
                result = dollar / Double.parseDouble(currencies.get(currencyFrom).get("rate")) * Double.parseDouble(currencies.get(currencyTo).get("rate"));
            }
            //Update the TextView
            resultView.setText(String.format("%.2f", result));

        } catch (NumberFormatException e) {
            // An amount or rate that does not parse, such as an empty field, leaves result at 0.0,
            // so 0.00 is shown.
            resultView.setText(String.format("%.2f", result));
        }
    }

    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE
                && serviceListContainer != null) {
            closeServicesList();
        } else {
            super.onBackPressed();
            // The back animation plays only when the activity really goes back, not when the
            // service list is closed.
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With a node id of 42, for instance, the stored id is
        // "class:.CurrencyConverterActivity:nodeId:42".
        if (currentNodeId == null) {
            AppPreferences.getInstance().setLastPageId("class:.CurrencyConverterActivity");
        } else {
            AppPreferences.getInstance().setLastPageId("class:.CurrencyConverterActivity:nodeId:" + currentNodeId);
        }
    }
}
