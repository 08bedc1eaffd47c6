package com.cyrotia.audioguide.hardware.progress;
class AppPreferencesAccess { static void put(String k, String v) { com.cyrotia.audioguide.AppPreferences.getInstance().preferences.edit().putString(k, v).commit(); } }
