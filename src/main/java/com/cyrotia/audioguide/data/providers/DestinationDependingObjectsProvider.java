/*
 * Maps fixed string keys to localized strings for the "any" destination. A static map, filled once
 * when the class loads, links each key to a string resource id. getStringByName looks up that id
 * and reads the string through the application context.
 */
package com.cyrotia.audioguide.data.providers;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nidwalden.R;

import crash.log.AppLog;

import java.util.HashMap;

public class DestinationDependingObjectsProvider {
    private static final String TAG = "DestinationDependingObjectsProvider";

    public static final String 	DESTLOC_STRING_APP_NAME_SPLASH_FIRST 	= "app_name_splash_first",
            DESTLOC_STRING_APP_NAME_SPLASH_SECOND 	= "app_name_splash_second";

    public static final String DESTINATION_ANY = "any";

    /**
     * Keys are the DESTLOC_ constants and values are the "_any" string resource ids; only the two
     * keys put in the static block are present.
     */
    private static HashMap<String, Integer> any_hm = new HashMap<String, Integer>();

    static {
        any_hm.put(DESTLOC_STRING_APP_NAME_SPLASH_FIRST, R.string.app_name_splash_first_any);
        any_hm.put(DESTLOC_STRING_APP_NAME_SPLASH_SECOND, R.string.app_name_splash_second_any);
    }

    private static String getAnyStringsByName(String name) {
        Integer resId = any_hm.get(name);
        if(resId == null) {
            AppLog.wtf(TAG, "Requested resource not found for destination any: " + name);
        }
        AGApplication.getInstance();
        return AGApplication.getAppContext().getString(resId);
    }

    public static String getStringByName(String name) {
        return getAnyStringsByName(name);
    }
}
