package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.audioguide.AppPreferences;

/**
 * The signed-in user's token and profile, kept in the app preferences. Getters return "" when a
 * value was never stored.
 */
public class HotelInfoPreferences {

    private static final String TOKEN = "hotelinfo_token";
    private static final String USER_ID = "hotelinfo_user_id";
    private static final String LOGIN = "hotelinfo_login";
    private static final String FIRST_NAME = "hotelinfo_first_name";
    private static final String LAST_NAME = "hotelinfo_last_name";
    private static final String COMPANY_NAME = "hotelinfo_company_name";
    private static final String PROFILE_NAME = "hotelinfo_profile_name";
    private static final String SN_USER = "hotelinfo_sn_user";

    private static String get(String key) {
        String value = AppPreferences.getInstance().getStringByKey(key);
        return value == null ? "" : value;
    }

    private static void store(String key, String value) {
        AppPreferences.getInstance().setString(key, value);
    }

    public static String getToken() {
        return get(TOKEN);
    }

    public static void storeToken(String token) {
        store(TOKEN, token);
    }

    public static String getUserId() {
        return get(USER_ID);
    }

    public static void storeUserId(String userId) {
        store(USER_ID, userId);
    }

    public static String getLogin() {
        return get(LOGIN);
    }

    public static void storeLogin(String login) {
        store(LOGIN, login);
    }

    public static String getFirstName() {
        return get(FIRST_NAME);
    }

    public static void storeFirstName(String firstName) {
        store(FIRST_NAME, firstName);
    }

    public static String getLastName() {
        return get(LAST_NAME);
    }

    public static void storeLastName(String lastName) {
        store(LAST_NAME, lastName);
    }

    public static String getCompanyName() {
        return get(COMPANY_NAME);
    }

    public static void storeCompanyName(String companyName) {
        store(COMPANY_NAME, companyName);
    }

    public static String getProfileName() {
        return get(PROFILE_NAME);
    }

    public static void storeProfileName(String profileName) {
        store(PROFILE_NAME, profileName);
    }

    public static String getSnUser() {
        return get(SN_USER);
    }

    public static void storeSnUser(String snUser) {
        store(SN_USER, snUser);
    }
}
