/*
 * Shows a day-by-day weather list built from the Meteo data already held by AppData. When that
 * data is absent, the screen instead opens the url passed in its intent, either in WebActivity or
 * in an outside viewer, or shows a toast that the network is down, and then closes itself.
 * Otherwise onCreate turns the daily data from today onward into DayForecast items, gives today
 * and tomorrow three-hourly HourEntry rows through addHourForecast, appends a link item for the
 * url, and hands the list to HotelWeatherAdapter. A services list fragment kept under the tag
 * "777" shares the screen, and while its view is visible onBackPressed closes it instead of
 * leaving.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelWeatherAdapter;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.MeteoDaysData;
import com.cyrotia.mtg.model.mobile.MeteoHoursData;
import com.cyrotia.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelInfoWeatherActivity extends AGActionBarActivity {



    private HotelWeatherAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Weather page address from the intent extra "url", empty when absent; it is opened directly
     * when no Meteo data exists, and otherwise carried by the last list item.
     */
    private String url;

    /**
     * One row of the adapter's list: either a day built in onCreate from the daily data, or the
     * closing link item that sets only url. It is an inner, not static, class, so onCreate creates
     * it with this.new.
     */
    public final class DayForecast {
        /**
         * Three-hourly rows for the first two kept days (today and tomorrow); later days and the
         * link item leave it null.
         */
        public List<HourEntry> hours;
        public String url;
        /**
         * Every item made here, day or link, gets the value 1.
         */
        public int viewType;
        public String dayName;
        public String dayLabel;
        public String minTemp;
        public String maxTemp;
        public String description;
        /**
         * Coarse weather kind chosen from the daily code in onCreate, with "sunny" for any code
         * not listed there.
         */
        public String icon;
        public String sunHours;
        public String precipitation;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public float windDirection;
        /**
         * Formed straight from the daily code as "w_" plus the number, unlike the hourly icon
         * keys, which go through getWeatherIcon.
         */
        public String iconKey;

        public DayForecast() {
        }
    }

    /**
     * An hourly row as display strings, in the order addHourForecast adds them: hour, icon key,
     * temperature, wind direction, wind speed, the "w_drop" marker and the precipitation text.
     */
    public final class HourEntry {
        public List<String> cells;

        public HourEntry() {
        }
    }

   

    /**
     * Builds one HourEntry from position index of the hourly lists and appends it to
     * forecast.hours, which must already be a list. The hour label comes from the caller; every
     * other cell is read from data at the same index, so all hourly lists must be at least that
     * long.
     */
    private void addHourForecast(String hour, MeteoHoursData data, int index, DayForecast forecast) {
        HourEntry entry = this.new HourEntry();
        entry.cells = new ArrayList<String>();
        entry.cells.add(hour);
        String icon = getWeatherIcon(data.getPictocode().get(index));
        entry.cells.add(icon);

        // intValue truncates toward zero and only positive values get a "+" prefix: 21.7 gives
        // "+21℃", 0.4 gives "0℃" and -3.2 gives "-3℃", the minus coming from the number itself.
        int temperature = data.getTemperature().get(index).intValue();
        String tString = "";
        if (temperature > 0) {
            tString = "+";
        }
        tString = tString + temperature + "℃";
        entry.cells.add(tString);
        entry.cells.add("" + data.getWinddirection().get(index));
        // Adding 0.5 before the cast rounds non-negative speeds to the nearest whole m/s, e.g. 3.4
        // gives "3 m/s" and 3.5 gives "4 m/s".
        String wString = ((int) (data.getWindspeed().get(index) + 0.5)) + " m/s";
        entry.cells.add(wString);
        entry.cells.add("w_drop");
        // Precipitation is summed over this hour and the two before it, matching the three-hour
        // spacing of the slots; at index 0 or 1 the missing earlier hours count as 0, and any
        // exception while reading one also leaves it 0.
        double d1 = data.getPrecipitation().get(index);
        double d2 = 0;
        double d3 = 0;
        try {
            if (index > 0)
                d2 = data.getPrecipitation().get((index - 1));
        } catch (Exception e) {
        }
        try {
            if (index > 1)
                d3 = data.getPrecipitation().get((index - 2));
        } catch (Exception e) {
        }
        // Rounds the three-hour sum, e.g. 0.4 + 0.3 + 0.2 = 0.9, plus 0.5 is 1.4, giving 1.
        int precipitation = (int)(d1+ d2 + d3+ 0.5);
        // The second figure first truncates each of the same three values to an int, then divides
        // their sum by 3 even when fewer than three hours exist: 2.9, 1.2 and 0.8 give (2 + 1 + 0)
        // / 3 = 1, and a lone 5.7 at index 0 gives 5 / 3 = 1.
        float pp1 = data.getPrecipitation().get(index).intValue();
        float pp2 = 0;
        float pp3 = 0;
        try {
            if (index > 0)
                pp2 = data.getPrecipitation().get((index - 1)).intValue();
        } catch (Exception e) {
        }
        try {
            if (index > 1)
                pp3 = data.getPrecipitation().get((index - 2)).intValue();
        } catch (Exception e) {
        }
        int pp = (int)((pp1+ pp2 + pp3)/3);
        String pString = precipitation + " mm, " + pp + "%";
        entry.cells.add(pString);
        forecast.hours.add(entry);
    }

    /**
     * Maps an hourly code to an icon key by fixed ranges checked in order; codes 1 to 35 all hit a
     * branch, while zero, negative values and anything above 35 fall to "w_16".
     */
    private static String getWeatherIcon(int picto) {
        String result = "";
        if ((picto>0 && picto<=3) || (picto>=13 && picto<=15)) {
            result = "w_1";
        } else if (picto>=4 && picto<=6) {
            result = "w_2";
        } else if ((picto>=7 && picto<=12) || (picto>=19 && picto<=21)) {
            result = "w_3";
        } else if (picto==22) {
            result = "w_4";
        } else if (picto>=16 && picto<=18) {
            result = "w_5";
        } else if (picto==23) {
            result = "w_6";
        } else if (picto>=27 && picto<=28) {
            result = "w_8";
        } else if (picto==26 || picto==29) {
            result = "w_9";
        } else if (picto==25 || picto==33) {
            result = "w_12";
        } else if (picto==24 || picto==34) {
            result = "w_13";
        } else if (picto==31) {
            result = "w_14";
        } else if (picto==32) {
            result = "w_15";
        } else if (picto==35) {
            result = "w_35";
        } else if (picto==30) {
            result = "w_30";
        } else {
            result = "w_16";
        }
        return result;
    }



    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout)findViewById(R.id.serviceListContainer);
        // While the services bar is shown in its container, back does not leave the screen. It
        // calls closeServicesList instead.
        if (actionBarHelper==null || actionBarHelper.getView()==null
                || actionBarHelper.getView().getVisibility()!=View.VISIBLE
                || serviceListContainer==null) {
            // This normal path is also taken when no fragment was attached in onCreate or its view
            // is hidden; the move_back animations replace the default exit transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        } else {
            closeServicesList();
        }

    }



    /**
     * Sets up the services fragment, the title and a one-column list, then either redirects to the
     * url and finishes, or builds the forecast items from AppData's Meteo. Uses the inherited
     * fields actionBarHelper, screenSizeClass and displayMetrics.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_weather);
        recyclerView = (RecyclerView) findViewById(R.id.gridRecyclerView);

        // A missing "url" extra becomes the empty string, which the later checks treat as no link.
        url = getIntent().getExtras().getString("url", "");
        // Services list fragment
        if (savedInstanceState==null) {
            // Because && binds tighter than ||, the fragment is added when the services cache file
            // exists and is non-empty, or when the network is up; otherwise no fragment is
            // attached and isSoundOn is set false.
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if (cacheFile.exists() && cacheFile.length()!=0 || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                // Retaining the instance lets it survive recreation, where the else branch below
                // finds it again by the same "777" tag and points it at the new activity.
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = cacheFile;
                actionBarHelper.selectedSlug = "weather";
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {
                isSoundOn = false;
            }
        } else {
            // If no fragment carries the tag, setting activity throws, the exception is swallowed
            // and actionBarHelper stays null, which onBackPressed treats as the normal back case.
            try {
                actionBarHelper = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
            }
        }


        // Title
        String destName = "";
        // The title suffix prefers the loaded destination's name, then the stored real destination
        // name, and stays empty when neither exists.
        if(AppData.getInstance().getDestination()!=null) destName = AppData.getInstance().getDestination().getName();
        else if(AppPreferences.getInstance().getRealDestinationName()!=null) destName = AppPreferences.getInstance().getRealDestinationName();
        chooseFilter(getResources().getString(R.string.weather) + " " + destName);

        // Grid
        recyclerView.setNestedScrollingEnabled(false);
        // A single-column grid, so each forecast item spans the full width.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Data
        Meteo meteo = AppData.getInstance().getMeteo();
        // Without Meteo data nothing is listed: a non-empty url is opened if the network is up,
        // otherwise a centred toast reports no network. In every case the activity finishes and
        // returns before any data is read.
        if (meteo==null) {
            if (!url.isEmpty()) {
                if (DeviceUtils.isNetworkAvailable()) {
                    Intent gs_intent;
                    // AppData.useEmbededBrowser decides per url between the in-app WebActivity,
                    // which reads it from "key_url", and an ACTION_VIEW intent handled outside the
                    // app.
                    if (AppData.useEmbededBrowser(url)) {
                        gs_intent = new Intent(this, WebActivity.class);
                        gs_intent.putExtra("key_url", url);
                    } else {
                        gs_intent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(url));
                    }
                    startActivity(gs_intent);
                    overridePendingTransition(R.anim.move_in, R.anim.move_out);
                } else {
                    Toast toast = Toast.makeText(getBaseContext(),
                            R.string.network_unavailable, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            finish();
            return;
        }
        // The daily lists are read in parallel by index i, so string dates, parsed dates, codes,
        // temperatures and the other values must all line up.
        MeteoDaysData dd = meteo.getData_day();
        List<String> dates = dd.getTime();
        List<Date> dates2 = dd.getTimeAsDate();
        // The pattern E yields the short weekday name in the default locale, later recased so only
        // the first letter is upper case, e.g. "mon" becomes "Mon".
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("E");
        List<DayForecast> dayForecasts = new ArrayList<DayForecast>();

        // Midnight today and midnight tomorrow in local time; the hourly loops compare them by
        // equals against dates parsed with the date-only pattern, which also land on local
        // midnight.
        Calendar todayC = Calendar.getInstance();
        todayC.set(Calendar.HOUR_OF_DAY, 0);
        todayC.set(Calendar.MINUTE, 0);
        todayC.set(Calendar.SECOND, 0);
        todayC.set(Calendar.MILLISECOND, 0);
        Date today = todayC.getTime();

        Calendar tomorrowC = Calendar.getInstance();
        tomorrowC.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowC.set(Calendar.MINUTE, 0);
        tomorrowC.set(Calendar.SECOND, 0);
        tomorrowC.set(Calendar.MILLISECOND, 0);
        tomorrowC.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = tomorrowC.getTime();

        MeteoHoursData hourlyData = meteo.getData_1h();
        // Current time cut to the minute; today's hourly slots must be strictly after it.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Date nowDate = now.getTime();


        Calendar prevTime = Calendar.getInstance();
        prevTime.add(Calendar.HOUR_OF_DAY, -3);
        prevTime.set(Calendar.SECOND, 0);
        prevTime.set(Calendar.MILLISECOND, 0);
        prevTime.getTime();
        int indDay = 0;
        // If the first daily date lies after today's midnight, the loop stops at once and no day
        // items are made; earlier dates are skipped. indDay counts only kept days, so the first
        // kept one is labelled today and the second tomorrow.
        for (int i=0; i<dates2.size(); i++) {
            Date date = dates2.get(i);
            if (i==0 && date.after(today)) {
                break;
            }

            if (date.before(today)) {
                continue;
            }
            DayForecast dayForecast = this.new DayForecast();
            dayForecast.viewType = 1;
            String dayName = dayNameFormat.format(date);
            dayName = dayName.substring(0,1).toUpperCase() + dayName.substring(1).toLowerCase();
            dayForecast.dayName = dayName;
            if (indDay==0) {
                dayForecast.dayLabel = getResources().getString(R.string.today);
            } else if (indDay==1) {
                dayForecast.dayLabel = getResources().getString(R.string.tomorrow);
            } else {
                // From the third kept day on, the label drops the first five characters of the
                // date string, so a value shaped like yyyy-MM-dd keeps MM-dd.
                String day = dates.get(i).substring(5);
                dayForecast.dayLabel = day;
            }

            // The daily code picks a coarse kind; 1, 0 and any code of 18 or above stay "sunny".
            Integer dPicto = dd.getPictocode().get(i);
            int picto = dPicto;
            String type = "sunny";
            if (picto==2) {
                type = "partly_cloudy";
            } else if(picto==3) {
                type = "cloudy";
            } else if(picto==4 || picto==5 || picto==12 || picto==13) {
                type = "fog";
            } else if(picto==6 || picto==7 || picto==14 || picto==16) {
                type = "rain";
            } else if(picto==8) {
                type = "rain_with_thunder";
            } else if((picto>=9 && picto<=11) || picto==15 || picto==17) {
                type = "snow";
            }
            dayForecast.icon = type;
            // The description is looked up by the resource name "w_cd_" plus the code, so each
            // daily code needs a matching string resource; getIdentifier returns 0 for a missing
            // name.
            String icCdString = "w_cd_" + dPicto;
            dayForecast.description = getString(getResources().getIdentifier(icCdString, "string", getPackageName()));
            dayForecast.iconKey = "w_" + dPicto;

            // Same signing rule as the hourly rows: values are truncated, and "+" appears only
            // above zero.
            int maxTemp = dd.getTemperature_max().get(i).intValue();
            int minTemp = dd.getTemperature_min().get(i).intValue();
            String maxTempString = "";
            if (maxTemp > 0) maxTempString = "+";
            maxTempString += maxTemp + "℃";
            dayForecast.maxTemp = maxTempString;
            String minTempString = "";
            if (minTemp > 0) minTempString = "+";
            minTempString += minTemp + "℃";
            dayForecast.minTemp = minTempString;
            dayForecast.sunHours = dd.getSunHours().get(i);
            // Daily rainfall is rounded to whole mm, e.g. 2.6 gives "3 mm", while the probability
            // is appended as given.
            String pp = ((int)(dd.getPrecipitation().get(i) + 0.5)) + " mm, " + dd.getPrecipitation_probability().get(i) + "%";
            dayForecast.precipitation = pp;
            dd.getRelativehumidity_mean().get(i);
            dayForecast.humidity = dd.getRelativehumidity_mean().get(i) + "%";
            dd.getSealevelpressure_mean().get(i);
            dayForecast.pressure = dd.getSealevelpressure_mean().get(i) + " hPa";
            dayForecast.windDirection = dd.getWinddirection().get(i);
            // Mean wind speed is not rounded here, unlike the hourly rows.
            dayForecast.windSpeed =  dd.getWindspeed_mean().get(i) + " m/s";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            // The whole hourly time list is rescanned for each of the first two days; every later
            // day skips both blocks below.
            List<String> dates1h = hourlyData.getTime();

            // Hourly entries dated before today are skipped. Once today's block has started, the
            // first entry of another date ends the scan, which assumes the hourly times are in
            // order. Unparseable times are skipped.
            if (indDay==0) {
                dayForecast.hours = new ArrayList<>();
                boolean isFinished = false;
                for (int k=0; k<dates1h.size(); k++) {
                    String date1h = dates1h.get(k);
                    Date d = null;
                    Date day = null;
                    try {
                        d = sdf1.parse(date1h);
                        day = sdf2.parse(date1h);
                        if (day.equals(today)) {
                            isFinished = true;
                        } else {
                            if (isFinished) break;
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    try {
                        Calendar dC = Calendar.getInstance();
                        dC.setTime(d);
                        int dH = dC.get(Calendar.HOUR_OF_DAY);
                        // Only the slots at 02, 05, … 23 that lie strictly after now are kept: at
                        // 10:30 today's rows are 11, 14, 17, 20 and 23, and from 23:00 on the list
                        // stays empty.
                        if (dH == 2 && d.after(nowDate)) {
                            addHourForecast("02", hourlyData, k, dayForecast);
                        } else if (dH == 5 && d.after(nowDate)) {
                            addHourForecast("05", hourlyData, k, dayForecast);
                        } else if (dH == 8 && d.after(nowDate)) {
                            addHourForecast("08", hourlyData, k, dayForecast);
                        } else if (dH == 11 && d.after(nowDate)) {
                            addHourForecast("11", hourlyData, k, dayForecast);
                        } else if (dH == 14 && d.after(nowDate)) {
                            addHourForecast("14", hourlyData, k, dayForecast);
                        } else if (dH == 17 && d.after(nowDate)) {
                            addHourForecast("17", hourlyData, k, dayForecast);
                        } else if (dH == 20 && d.after(nowDate)) {
                            addHourForecast("20", hourlyData, k, dayForecast);
                        } else if (dH == 23 && d.after(nowDate)) {
                            addHourForecast("23", hourlyData, k, dayForecast);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Tomorrow gets every one of the eight slots found for its date, with no time filter.
            if (indDay==1) {
                dayForecast.hours = new ArrayList<>();
                boolean isFinished = false;
                for (int k=0; k<dates1h.size(); k++) {
                    String date1h = dates1h.get(k);
                    Date d = null;
                    Date day = null;
                    try {
                        d = sdf1.parse(date1h);
                        day = sdf2.parse(date1h);
                        if (day.equals(tomorrow)) {
                            isFinished = true;
                        } else {
                            if (isFinished) break;
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    try {
                        Calendar dC = Calendar.getInstance();
                        dC.setTime(d);
                        int dH = dC.get(Calendar.HOUR_OF_DAY);
                        if (dH == 2) {
                            addHourForecast("02", hourlyData, k, dayForecast);
                        } else if (dH == 5) {
                            addHourForecast("05", hourlyData, k, dayForecast);
                        } else if (dH == 8) {
                            addHourForecast("08", hourlyData, k, dayForecast);
                        } else if (dH == 11) {
                            addHourForecast("11", hourlyData, k, dayForecast);
                        } else if (dH == 14) {
                            addHourForecast("14", hourlyData, k, dayForecast);
                        } else if (dH == 17) {
                            addHourForecast("17", hourlyData, k, dayForecast);
                        } else if (dH == 20) {
                            addHourForecast("20", hourlyData, k, dayForecast);
                        } else if (dH == 23) {
                            addHourForecast("23", hourlyData, k, dayForecast);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            dayForecasts.add(dayForecast);
            indDay++;
        }
        // The link item sets only url and viewType, leaving every other field null.
        if (url!=null && !url.isEmpty()) {
            DayForecast moreWeather = this.new DayForecast();
            moreWeather.viewType = 1;
            moreWeather.url = url;
            dayForecasts.add(moreWeather);
        }

        // The side margin is 12 dp, or 18 dp for size classes 1 and 2, converted to pixels; at
        // density 2 that is 24 or 36 px. The same p is passed to the adapter.
        float borderLeft = 12;
        if (screenSizeClass==1 || screenSizeClass==2) borderLeft = 18;
        int p = (int) (borderLeft * displayMetrics.density);

        int orientation = getResources().getConfiguration().orientation;
        if (screenSizeClass==0) {
            recyclerView.setPadding(p, 0, p, p);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the side padding makes the content as wide as the screen height
                // minus 2p: at 1920×1080 px with p = 24, the offset is (1920 − 1080 + 48) / 2 =
                // 444, leaving 1032 px.
                float leftOffset = ((float)displayMetrics.widthPixels - (float)displayMetrics.heightPixels + (float)p*2f)/2f;
                recyclerView.setPadding((int)leftOffset, 0, (int)leftOffset, p);
            }
        } else if (screenSizeClass==1 || screenSizeClass==2) {
            float maxWidth = 480f;
            if (screenSizeClass==2) maxWidth = 560f;
            // Size classes 1 and 2 centre a column capped at 480 dp, or 560 dp for class 2: a 1600
            // px wide screen at density 2 with 480 dp gets (1600 − 960) / 2 = 320 px on each side.
            // Other size classes get no padding here.
            float leftOffset = ((float)displayMetrics.widthPixels - maxWidth * displayMetrics.density)/2f;
            recyclerView.setPadding((int)leftOffset, 0, (int)leftOffset, p);
        }

        // Set the adapter to the RecyclerView
        adapter = new HotelWeatherAdapter(this, dayForecasts, p);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen's identifier in AppPreferences as the last page whenever the
        // activity is destroyed, including after the early finish when no data exists.
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoWeatherActivity");
    }
}
