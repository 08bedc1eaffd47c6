/*
 * Wraps the app's default SharedPreferences in one process-wide instance, which init creates from
 * a Context and getInstance returns. Most methods read or write a single named key, and every
 * write goes through commit, so it reaches storage on the calling thread before the method
 * returns. Set-valued keys are changed by copying the stored set, editing the copy and writing the
 * whole copy back. A change listener registered at construction turns changes to the volume and
 * mute keys into RouteController events, and keeps the device ringer mode in step with the mute
 * flag.
 */
package com.cyrotia.audioguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.event.FlagEvent;
import com.cyrotia.audioguide.ui.event.IdleEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppPreferences {

    /**
     * Volatile so that the double-checked locking in init hands other threads a fully built
     * instance; it stays null until init runs.
     */
    private static volatile AppPreferences instance;
    private static String preferencesName = "Preferences";

    /**
     * Used only by the change listener, to switch the ringer mode when mute changes.
     */
    final AudioManager audioManager;

    /**
     * The default SharedPreferences for the Context given to init; being public, callers can also
     * read or edit it directly, bypassing the typed helpers.
     */
    public final SharedPreferences preferences;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * listener referenced nowhere else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Both volume keys only dispatch an IdleEvent, and the new value is not part of the
            // event.
            if (key.equals("audio_volume")) {
                RouteController.getInstance().dispatch(new IdleEvent());
            } else if (key.equals("notification_volume")) {
                RouteController.getInstance().dispatch(new IdleEvent());
            } else if (key.equals("mute")) {
                // The event carries the newly written mute value, and isMute reads the same key,
                // so both agree: mute selects vibrate and unmute selects the normal ringer mode.
                RouteController.getInstance().dispatch(new FlagEvent(preferences.getBoolean("mute", false)));

                if (isMute()) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        }
    };

    private AppPreferences(Context context) {
        PackageManager packageManager = context.getPackageManager();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String dataDir = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The listener is registered as soon as the single instance exists, and nothing in this
        // class unregisters it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Stores the whole map as one JSON object string under key; any exception is printed and not
     * rethrown.
     */
    public synchronized void storeMap(Map<String, String> map, String key) {

        try {
            // Example: a map of a to 1 and b to 2 becomes the text of a JSON object with those two
            // string members, in the map's iteration order.
            JSONObject json = new JSONObject(map);
            String jsonString = json.toString();
            SharedPreferences.Editor editor = preferences.edit();
            // The removal is committed on its own before the new string is put and committed
            // through the same editor, so each call writes to storage twice.
            editor.remove(key).commit();
            editor.putString(key, jsonString);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses storeMap: a missing key falls back to an empty JSON object, which gives an empty
     * map.
     */
    public synchronized Map<String, String> getMap(String key) {
        Map<String, String> outputMap = new HashMap<String, String>();
        try {
            String jsonString = preferences.getString(key, (new JSONObject()).toString());
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String localKey = keysItr.next();
                // The cast expects every stored value to be a string; a non-string value throws,
                // the exception is printed, and the entries copied so far are returned.
                String value = (String) jsonObject.get(localKey);
                outputMap.put(localKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    /**
     * Returns null until init has run, so callers must not use it before then.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Double-checked locking: the outer check keeps repeat calls cheap, and the inner check under
     * the lock stops two threads from both creating an instance. Only the first Context passed in
     * is used, and later calls do nothing.
     */
    protected static void init(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
    }

    public void setOwnerIdToUnsubscribe(String ownerId) {
        preferences.edit().putString("owner_id_to_unsubscribe", ownerId).commit();
    }

    public void setRealDestinationName(String name) {
        preferences.edit().putString("real_destination_name", name).commit();
    }

    public void setCurrentJournalId(String currentJournalId) {
        preferences.edit().putString("current_journal_id", currentJournalId).commit();
    }

    public void setCurrentLanguage(String currentLanguage) {
        preferences.edit().putString("current_language", currentLanguage).commit();
    }

    public void setDestinationId(String destinationId) {
        preferences.edit().putString("destination_id", destinationId).commit();
    }

    public void clearDestinationId() {
        preferences.edit().remove("destination_id").commit();
    }

    /**
     * A null or empty id is ignored, so any stored hotel id stays in place instead of being
     * cleared.
     */
    public void setHotelId(String hotelId) {
        if (hotelId != null && !hotelId.isEmpty()) {
            preferences.edit().putString("hotelId", hotelId).commit();
        }
    }

    public void setHotelName(String hotelName) {
        preferences.edit().putString("hotel_name", hotelName).commit();
    }

    /**
     * Same guard as setHotelId: null or empty leaves the stored city id unchanged.
     */
    public void setHotelCityId(String hotel_city_id) {
        if (hotel_city_id != null && !hotel_city_id.isEmpty()) {
            preferences.edit().putString("hotelCityId", hotel_city_id).commit();
        }
    }

    public void setLastPageId(String lastPageId) {
        preferences.edit().putString("last_page_id", lastPageId).commit();
    }

    public void setFirstRun(boolean isFirstRun) {
        preferences.edit().putBoolean("is_first_run", isFirstRun).commit();
    }

    /**
     * A stored language always wins. Without one, the device language is used if it appears in the
     * supported_languages_array resource, and en otherwise. Example: device language de, listed,
     * gives de; device language ja, not listed, gives en.
     */
    public String getCurrentLanguage() {
        CharSequence[] supportedLanguageArray = AGApplication.getAppContext().getResources().getTextArray(R.array.supported_languages_array);
        boolean matchesAG = false;
        for (CharSequence language : supportedLanguageArray) {
            if (language.toString().equals(Locale.getDefault().getLanguage()))
                matchesAG = true;
        }

        return preferences.getString("current_language", matchesAG ? Locale.getDefault().getLanguage() : "en");
    }


    /**
     * Returns null when no destination is stored, where getDestinationId returns an empty string
     * instead.
     */
    public String getDestinationIdOrNull() {
        return preferences.getString("destination_id", null);
    }

    public String getDestinationId() {
        return preferences.getString("destination_id", "");
    }

    public String getRealDestinationName() {
        return preferences.getString("real_destination_name", null);
    }

    public String getHotelId() {
        return preferences.getString("hotelId", null);
    }
    /**
     * Returns an empty string, not null, when nothing is stored.
     */
    public String getContactTracing() {
        return preferences.getString("contact_tracing", "");
    }

    public String getHotelName() {
        return preferences.getString("hotel_name", null);
    }

    public String getHotelCityId() {
        return preferences.getString("hotelCityId", null);
    }

    public String getLastPageId() {
        return preferences.getString("last_page_id", null);
    }

    /**
     * True only for a stored, non-empty hotel id, read through getHotelId twice.
     */
    public boolean hasHotel() {
        boolean hasHotel = getHotelId() != null && !getHotelId().isEmpty();
        return hasHotel;
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
     * called.
     */
    public boolean isFirstRun() {
        return preferences.getBoolean("is_first_run", true);
    }

    public boolean isSpeechAlways() {
        return preferences.getBoolean("speech_always", true);
    }

    public boolean isAutoplay() {
        return preferences.getBoolean("autoplay", false);
    }

    public boolean isGpsShowAccuracyCircle() {
        return preferences.getBoolean("gps_show_accuracy_circle", false);
    }

    public boolean isRepeatPoiNotification() {
        return preferences.getBoolean("repeat_poi_notification", false);
    }

    /**
     * Defaults to 100 when unset; no range is enforced here.
     */
    public int getAudioVolume() {
        return preferences.getInt("audio_volume", 100);
    }

    public boolean isMute() {
        return preferences.getBoolean("mute", false);
    }

    /**
     * Returns a boxed Boolean that defaults to true, so mobile data counts as allowed until it is
     * switched off.
     */
    public Boolean isMobileConnectionAllowed() {
        return preferences.getBoolean("mobile_connection_allowed", true);
    }

    public void setSpeechAlways(boolean isSpeechAlways) {
        preferences.edit().putBoolean("speech_always", isSpeechAlways).commit();
    }

    public void setMobileConnectionAllowed(boolean mobileConnectionAllowed) {
        preferences.edit().putBoolean("mobile_connection_allowed", mobileConnectionAllowed).commit();
    }

    public void setFirstDownloadPartner(String firstDownloadPartner) {
        preferences.edit().putString("first_download_partner", firstDownloadPartner).commit();
    }

    public void setFirstDownloadPartnerBgColor(String firstDownloadPartnerBgColor) {
        preferences.edit().putString("first_download_partner_bg_color", firstDownloadPartnerBgColor).commit();
    }

    public void setFirstDownloadPartnerFontColor(String firstDownloadPartnerFontColor) {
        preferences.edit().putString("first_download_partner_font_color", firstDownloadPartnerFontColor).commit();
    }

    public void setSecondDownloadPartner(String secondDownloadPartner) {
        preferences.edit().putString("second_download_partner", secondDownloadPartner).commit();
    }

    public void setOverwriteDestColorText(String overwriteDestColorText) {
        preferences.edit().putString("overwrite_dest_color_text", overwriteDestColorText).commit();
    }

    public void setOverwriteDestColor(String overwriteDestColor) {
        preferences.edit().putString("overwrite_dest_color", overwriteDestColor).commit();
    }

    public void setDestinationImage(String destinationImage) {
        preferences.edit().putString("destination_image", destinationImage).commit();
    }

    public void setDestinationLanguage(String destinationLanguage) {
        preferences.edit().putString("destination_language", destinationLanguage).commit();
    }

    public String getFirstDownloadPartner() {
        return preferences.getString("first_download_partner", null);
    }

    public String getOverwriteDestColorText() {
        return preferences.getString("overwrite_dest_color_text", null);
    }

    public String getOverwriteDestColor() {
        return preferences.getString("overwrite_dest_color", null);
    }

    public String getDestinationImage() {
        return preferences.getString("destination_image", null);
    }

    /**
     * Defaults to the string form of Language.en when unset.
     */
    public String getDestinationLanguage() {
        return preferences.getString("destination_language", Language.en.toString());
    }

    /**
     * The set returned by SharedPreferences must not be modified in place, which is why the add
     * and remove helpers copy it first.
     */
    public Set<String> getIntroFiles() {
        return preferences.getStringSet("intro_files_set", new HashSet<String>());
    }

    /**
     * Copies the set, adds the hash and writes the copy back. It returns true only when the hash
     * was new, but commits in either case; for example, adding h1 to a set already holding h1
     * returns false and rewrites the same set.
     */
    public boolean addIntroFile(String hash) {
        Set<String> set = new HashSet<String>(getIntroFiles());
        boolean result = set.add(hash);
        preferences.edit().putStringSet("intro_files_set", set).commit();
        return result;
    }

    /**
     * Latitude and longitude default to 0 when no position has been stored.
     */
    public float getStoredLatitude() {
        return preferences.getFloat("stored_latitude", 0f);
    }

    public void setStoredLatitude(float storedLatitude) {
        preferences.edit().putFloat("stored_latitude", storedLatitude).commit();
    }

    public float getStoredLongitude() {
        return preferences.getFloat("stored_longitude", 0f);
    }

    public void setStoredLongitude(float storedLongitude) {
        preferences.edit().putFloat("stored_longitude", storedLongitude).commit();
    }

    public void setStoredZoom(int storedZoom) {
        preferences.edit().putInt("stored_zoom", storedZoom).commit();
    }

    /**
     * These shown-once flags default to false, and their mark methods only ever set them to true.
     */
    public boolean isAskedForHealthNotifications() {
        return preferences.getBoolean("is_asked_for_health_notifications", false);
    }

    public void markAskedForHealthNotifications() {
        preferences.edit().putBoolean("is_asked_for_health_notifications", true).commit();
    }

    public boolean isGeoMapHelpShown() {
        return preferences.getBoolean("was_geo_map_help_shown", false);
    }

    public void markGeoMapHelpShown() {
        preferences.edit().putBoolean("was_geo_map_help_shown", true).commit();
    }

    public boolean isJournalHelpShown() {
        return preferences.getBoolean("was_journal_help_shown", false);
    }

    public void markJournalHelpShown() {
        preferences.edit().putBoolean("was_journal_help_shown", true).commit();
    }

    public Set<String> getIntroHealthFiles() {
        return preferences.getStringSet("intro_health_files_set", new HashSet<String>());
    }


    /**
     * Zero means no time has been stored yet.
     */
    public long getChatLastDateGetMessages() {
        return preferences.getLong("chat_last_date_get_messages", 0L);
    }

    public void setChatLastDateGetMessages(long chatLastDateGetMessages) {
        preferences.edit().putLong("chat_last_date_get_messages", chatLastDateGetMessages).commit();
    }

    public String getChatProfileId() {
        return preferences.getString("chat_profile_id", null);
    }

    public String getChatMyPrivateKey() {
        return preferences.getString("chat_my_private_key", null);
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getHotelsWithActiveChatExist() {
        return preferences.getInt("hotels_with_active_chat_exist", 0);
    }

    public void setHotelsWithActiveChatExist(int hotelsWithActiveChatExist) {
        preferences.edit().putInt("hotels_with_active_chat_exist", hotelsWithActiveChatExist).commit();
    }

    /**
     * Same copy, add and write-back steps as addIntroFile, applied to the health intro set.
     */
    public boolean addIntroHealthFile(String hash) {
        Set<String> set = new HashSet<String>(getIntroHealthFiles());
        boolean result = set.add(hash);
        preferences.edit().putStringSet("intro_health_files_set", set).commit();
        return result;
    }

    public void setPartnersListUpdated(boolean updated) {
        preferences.edit().putBoolean("partners_list_updated", updated).commit();
    }

    public boolean isPartnersListUpdated() {
        return preferences.getBoolean("partners_list_updated", false);
    }

    public long getLastTimeStampFromServer() {
        return preferences.getLong("last_time_stamp_from_server", 0L);
    }

    public void setLastTimeStampFromServer(long lastTimeStampFromServer) {
        preferences.edit().putLong("last_time_stamp_from_server", lastTimeStampFromServer).commit();
    }

    /**
     * Returns false when ownerId was absent, but still rewrites the unchanged set.
     */
    public boolean removeMustBePushOwner(String ownerId) {
        Set<String> set = new HashSet<String>(getMustBePushOwners());
        boolean result = set.remove(ownerId);
        preferences.edit().putStringSet("must_be_push_owners", set).commit();
        return result;
    }


    public boolean removeDisPushOwner(String ownerId) {
        Set<String> set = new HashSet<String>(getDisPushOwners());
        boolean result = set.remove(ownerId);
        preferences.edit().putStringSet("dis_push_owners", set).commit();
        return result;
    }

    /**
     * The dis and en owner sets are separate keys, so adding an owner here leaves the en set
     * untouched.
     */
    public boolean addDisPushOwner(String ownerId) {
        Set<String> set = new HashSet<String>(getDisPushOwners());
        boolean result = set.add(ownerId);
        preferences.edit().putStringSet("dis_push_owners", set).commit();
        return result;
    }

    public Set<String> getDisPushOwners() {
        return preferences.getStringSet("dis_push_owners", new HashSet<String>());
    }

    public boolean removeEnPushOwner(String ownerId) {
        Set<String> set = new HashSet<String>(getEnPushOwners());
        boolean result = set.remove(ownerId);
        preferences.edit().putStringSet("en_push_owners", set).commit();
        return result;
    }

    public boolean addEnPushOwner(String ownerId) {
        Set<String> set = new HashSet<String>(getEnPushOwners());
        boolean result = set.add(ownerId);
        preferences.edit().putStringSet("en_push_owners", set).commit();
        return result;
    }

    public Set<String> getEnPushOwners() {
        return preferences.getStringSet("en_push_owners", new HashSet<String>());
    }

    public Set<String> getMustBePushOwners() {
        return preferences.getStringSet("must_be_push_owners", new HashSet<String>());
    }

    public void setLastTimeStartFillAppContainer(long lastTimeStartFillAppContainer) {
        preferences.edit().putLong("last_time_start_fill_app_container", lastTimeStartFillAppContainer).commit();
    }

    public void setStayId(String stayId) {
        preferences.edit().putString("stay_id", stayId).commit();
    }

    /**
     * Defaults to the string -1, not null, when no stay is stored.
     */
    public String getStayId() {
        return preferences.getString("stay_id", "-1");
    }

    public void setObbUriPath(String obbPathString) {
        preferences.edit().putString("obb_uri_path_string", obbPathString).commit();
    }

    public void setTimeCount(int timeCount) {
        preferences.edit().putInt("time_count", timeCount).commit();
    }

    public int getTimeCount() {
        return preferences.getInt("time_count", 0);
    }

    public long getLastTimeStartFillAppContainer() {
        return preferences.getLong("last_time_start_fill_app_container", 0L);
    }

    /**
     * Generic access for keys chosen by the caller. getStringByKey returns null when the key is
     * absent, and getString throws if the key holds a non-string value.
     */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }


    public void removeKey(String key) {
        preferences.edit().remove(key).commit();
    }

    public String getStringByKey(String key) {

        return preferences.getString(key, null);
    }

    public void disableOldPath() {
        preferences.edit().putBoolean("use_old_path", false).commit();
    }

    public void setDestinationPassword(String password) {
        preferences.edit().putString("destination_password", password).commit();
    }

    public void setHotelPassword(String password) {
        preferences.edit().putString("hotel_password", password).commit();
    }

    public void setHotelImage(String hotelImage) {
        preferences.edit().putString("hotel_image", hotelImage).commit();
    }

    public String getHotelImage() {
        return preferences.getString("hotel_image", null);
    }

    public void setHotelLanguage(String hotelLanguage) {
        preferences.edit().putString("hotel_language", hotelLanguage).commit();
    }

    public long getLastNotificationTimeStamp() {
        return preferences.getLong("last_notification_time_stamp", 0L);
    }

    public void setLastNotificationTimeStamp(long timeStamp) {
        preferences.edit().putLong("last_notification_time_stamp", timeStamp).commit();
    }

    /**
     * Defaults to the string form of Language.en, like getDestinationLanguage.
     */
    public String getHotelLanguage() {
        return preferences.getString("hotel_language", Language.en.toString());
    }

    public Set<String> getNotifications() {
        return preferences.getStringSet("notifications_set", new HashSet<String>());
    }

    /**
     * Goes through setNotifications, so the copy is written back even when the timestamp was
     * absent.
     */
    public boolean removeNotification(String timeStampString) {
        Set<String> set = new HashSet<String>(getNotifications());
        boolean result = set.remove(timeStampString);
        setNotifications(set);
        return result;
    }

    public boolean addNotification(String timeStampString) {
        Set<String> set = new HashSet<String>(getNotifications());
        boolean result = set.add(timeStampString);
        setNotifications(set);
        return result;
    }

    /**
     * Stores the given set as it is; pass a fresh set rather than the one returned by
     * getNotifications.
     */
    public void setNotifications(Set<String> set) {
        preferences.edit().putStringSet("notifications_set", set).commit();
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getJournalDayNumber() {
        return preferences.getInt("journal_day_number", 0);

    }

    public boolean isNetworkPopupShown() {
        return preferences.getBoolean("is_network_popup_shown", false);
     }

    public void markNetworkPopupShown() {
        preferences.edit().putBoolean("is_network_popup_shown", true).commit();
    }

}
