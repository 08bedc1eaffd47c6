/*
 * Maps two-letter language codes to fixed Locale constants and looks them up without regard to
 * case, falling back to English. The static block registers nine codes once at class load.
 * getLanguages exposes the registered codes.
 */
package com.cyrotia.utils;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {

    public final static Locale russian = new Locale("ru", "RU");
    public final static Locale english = new Locale("en", "US");
    public final static Locale german = new Locale("de", "DE");
    public final static Locale spanish = new Locale("es", "ES");
    public final static Locale french = new Locale("fr", "FR");
    public final static Locale italian = new Locale("it", "IT");
    public final static Locale japanese = new Locale("ja", "JP");
    public final static Locale chinese = new Locale("zh", "CN");
    /**
     * Static initializers run in source order, so the static block must stay below every Locale
     * field, including finnish; otherwise it would store null.
     */
    private static HashMap<String, Locale> localeByCode = new HashMap<>();
    public static final Locale finnish = new Locale("fi", "FI");

    static {
        localeByCode.put("en", english);
        localeByCode.put("de", german);
        localeByCode.put("fr", french);
        localeByCode.put("ru", russian);
        localeByCode.put("ja", japanese);
        localeByCode.put("es", spanish);
        localeByCode.put("fi", finnish);
        localeByCode.put("it", italian);
        localeByCode.put("zh", chinese);
    }

    public static List<String> getLanguages() {
        // Returns a copy, so callers cannot change the registry. HashMap gives no defined order to
        // the codes.
        return new ArrayList<>(localeByCode.keySet());
    }

    public static Locale getLocaleOrDefault(String lang) {
        Locale defLang = LocaleUtils.english;
        Locale locale = getLocaleForLanguage2(lang);

        // Null or unregistered codes fall back to English: "PT" gives english and "DE" gives
        // german.
        return locale == null ? defLang : locale;
    }

    public static Locale getLocaleForLanguage2(String lang) {
        if (lang == null) {
            return null;
        }
        // Only exact two-letter codes match after lowercasing, so "EN" finds english but "en-US"
        // finds nothing.
        Locale res = localeByCode.get(lang.toLowerCase());

        if (res != null) {
            return res;
        } else {
            // An unknown code is logged at wtf level before null is returned. A null code returns
            // null without logging.
            AppLog.wtf("LanguageUtils", "getLocaleForLanguage(" + lang + ") not found!");
        }

        return null;
    }
}
