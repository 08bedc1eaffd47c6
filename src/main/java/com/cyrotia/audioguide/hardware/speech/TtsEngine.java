/*
 * Wraps one Android TextToSpeech engine for the app: init creates it, and the platform later calls
 * onInit, which picks the speech locale from the destination_language preference or the device
 * locale and posts a CounterEvent. enqueue appends and speakNow flushes; both tag each utterance
 * with the music stream, an id and a preference-derived volume, and both replace the engine-wide
 * progress listener before speaking. setLanguage2 switches locale and records the outcome in
 * languageSwitched, while the logging helpers only inspect engines, locales and voices. Speaking
 * calls do nothing while engine is null, before init or after a failed onInit.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.CounterEvent;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.LocaleUtils;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Abstraction of Text-to-speech engine, provides some useful features
 */
public final class TtsEngine implements TextToSpeech.OnInitListener {
    
	/**
	 * Log tag for AppLog messages.
	 */
	private static final String LC = "TTS Helper";
	
	/**
	 * The instance is created when Holder is first loaded, on the first getInstance or init call.
	 */
	static final class Holder {
    	private static volatile TtsEngine instance = new TtsEngine();
	}
	
	public static final TtsEngine getInstance() {
    	return Holder.instance;
    }

	/**
	 * Status of the TTS engine
	 */
	public volatile static int status = -1;
	
	private TextToSpeech engine;
	
	/**
	 * Turns a TextToSpeech language support code into its constant name for log text; any other
	 * value is named with its number.
	 */
	private static String supportCodeName(int supportCode) {
		String name = "";
		switch (supportCode) {
		case TextToSpeech.LANG_NOT_SUPPORTED:       name = "LANG_NOT_SUPPORTED"; break;
		case TextToSpeech.LANG_MISSING_DATA:        name = "LANG_MISSING_DATA"; break;
		case TextToSpeech.LANG_AVAILABLE:           name = "LANG_AVAILABLE"; break;
		case TextToSpeech.LANG_COUNTRY_AVAILABLE:   name = "LANG_COUNTRY_AVAILABLE"; break;
		case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:    name = "LANG_COUNTRY_VAR_AVAILABLE"; break;
		default: name = "Unknown support code " + String.valueOf(supportCode); break;
		}
		return name;
	}

	/**
	 * Answers whether an installed offline voice exists for the locale. With includeCountry true,
	 * the voice locale must equal it; otherwise a voice whose lowercased name starts with the
	 * language plus a dash also counts, such as "en-" for English.
	 */
	private static boolean isLanguageSupported(final TextToSpeech tts, final Locale locale, final boolean includeCountry) {
		new StringBuilder()
					.append("isLanguageSupportedByTtsEngine21(")
					.append(tts)
					.append(",")
					.append(locale)
					.append(")").toString();
		// A missing engine or locale answers false before any voice is read.
		if (tts == null) return false;
		if (locale == null) return false;
		try {
			new StringBuilder().append("isLanguageSupportedByTtsEngine21: default tts engine=").append(tts.getDefaultEngine()).toString();
			
				// getVoices belongs to the API 21 Voice API; any exception in this loop, including
				// one from a null voice set, is caught below.
				for (Voice voice : tts.getVoices()) {
					if (!voice.isNetworkConnectionRequired()
						&&
							(voice.getLocale().equals(locale) ||
									(!includeCountry &&
									 (voice.getName().toLowerCase(LocaleUtils.english).startsWith(locale.getLanguage().toLowerCase(LocaleUtils.english) + "-")
									 )
									)
							)
							&&
							!voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)
					)
					return true;
				}
			return false;
		} catch (Exception e) {
			AppLog.error("TTS Helper", "Problem with tts voices support on the device", e);
		}
		// After a logged exception the answer is true, so a device whose voices cannot be read is
		// treated as supporting the locale.
		return true;
	}

	/**
	 * Debug pass over the engine's locales and voices: each locale is classed as exact offline
	 * support, offline support by language only, or unsupported, using isLanguageSupported.
	 */
	private void logExtendedInfo() {
        try {
            // The legacy pass has its own try, so its failure still lets the voice pass below run.
            logLegacyVoices();
        } catch (Exception e) {
            AppLog.error("TTS Helper", "Legacy TTS API try failed!", e);
        }
	    
	    try {
            new StringBuilder()
                    .append("Extended info on TTS for API 21 (Lollipop) and above. Current API level is ")
                    .append(Build.VERSION.SDK_INT).toString();
	        {
	            // getVoices() – API21
	            Voice defaultVoice = engine.getDefaultVoice();
	            new StringBuilder()
	                    .append("defaultVoice:").append(defaultVoice.toString())
	                    .toString();
	            
	            Set<Locale> availableLocales = engine.getAvailableLanguages();
	            for (Locale locale : availableLocales) {
	              new StringBuilder().append("-\t").append(locale.toString()).toString();
	              
	              boolean isExactlySupported = isLanguageSupported(engine, locale, true);
	              boolean isSupported = true;
	              // The looser check runs only when the exact one fails, so isSupported stays true
	              // for exact matches.
	              if (!isExactlySupported) isSupported = isLanguageSupported(engine, locale, false);
	              
                  new StringBuilder()
                          .append("... ")
                          .append(isExactlySupported ? "++ exact offline support ++" : (isSupported ? "++ not exact offline support ++" : "-- not supported --")).toString();

	            }
	            Set<Voice> voices = engine.getVoices();
	            for (Voice voice : voices) {
                  new StringBuilder()
                          .append("-\t").append(voice).toString();
	                {
                        voice.isNetworkConnectionRequired();
                        
	                    Iterator<String> featureSetIt = voice.getFeatures().iterator();
	                    while(featureSetIt.hasNext()) {
	                        String feature = featureSetIt.next();
	                        feature.equals(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS);
	                        feature.equals(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED);
	                    }
	                    
	                }
	            }
	        }
	    } catch (Exception e) {
		    // An engine without the Voice API, or with a null default voice, ends the whole pass
		    // here.
		    AppLog.error(LC, "Current TTS Engine doesn't support Voices!!", e);
	    }
	}

	/**
	 * Volume for KEY_PARAM_VOLUME as text from 0 to 1: mute gives 0, otherwise 1 - ln(max(1, 100 -
	 * v)) / ln(100) for preference volume v. So v = 0 gives 0, v = 90 gives 1 - ln 10 / ln 100 =
	 * 0.5, and v = 100 gives 1; the max keeps the logarithm defined at or above 100.
	 */
	private static String getVolume() {
		if (AppPreferences.getInstance().isMute()) return "0";
		return Float.toString((float)(1 - Math.log(Math.max(1, 100 - AppPreferences.getInstance().getAudioVolume())) / Math.log(100)));
	}

	/**
	 * Locale the engine speaks in, or null without an engine. From Lollipop on, the selected
	 * voice's locale is preferred, falling back to getLanguage when there is no voice or the Voice
	 * API throws.
	 */
	private Locale getCurrentLocale() {
		if (engine == null) return null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    try {
	            return engine.getVoice() == null ? engine.getLanguage() : engine.getVoice().getLocale();
	        } catch (Exception e) {
	            AppLog.error(LC, "Current TTS Engine doesn't support Voices!!", e);
	        }
	    }
	    
		return engine.getLanguage();
	}
	
	/**
	 * Asks the engine about every locale the JVM knows and collects those supported at the
	 * locale's own level of detail.
	 */
	private void logLegacyVoices() {
        new StringBuilder()
                .append("Extended info on TTS for API less than 21 (Lollipop). Current API level is ")
                .append(Build.VERSION.SDK_INT).toString();

        Locale[] availableLocales = Locale.getAvailableLocales();
        List<Locale> listAvailableLocales = new ArrayList<Locale>();
        for (Locale locale : availableLocales) {
            // Each locale has its own try, so one failing query does not stop the loop.
            try {
                // TextToSpeech.LANG_MISSING_DATA 	Language data is missing.
                // TextToSpeech.LANG_AVAILABLE 	Language is available for the locale, but not the country and variant.
                // TextToSpeech.LANG_COUNTRY_AVAILABLE 	Language is available for the locale and country, but not the 		variant.
                // TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE 	Language is available for the locale, country and variant.
                // TextToSpeech.LANG_NOT_SUPPORTED
                int supportCode = engine.isLanguageAvailable(locale);

                boolean isLocaleSupported = true;
                boolean isLocaleCountryVariantDefined = locale.getVariant() != null && locale.getVariant().length() > 0;
                boolean isLocaleCountryDefined = locale.getCountry() != null && locale.getCountry().length() > 0;

                // A locale counts only if the code matches its detail: language-only needs
                // LANG_AVAILABLE, language plus country needs LANG_COUNTRY_AVAILABLE, and
                // LANG_COUNTRY_VAR_AVAILABLE always counts. So en_US answered with LANG_AVAILABLE
                // is left out.
                isLocaleSupported = (!isLocaleCountryVariantDefined && !isLocaleCountryDefined && supportCode == TextToSpeech.LANG_AVAILABLE)
                        || (!isLocaleCountryVariantDefined && isLocaleCountryDefined && supportCode == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                        || supportCode == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
                if (isLocaleSupported) {
                    listAvailableLocales.add(locale);
                    new StringBuilder()
                                .append("Locale ").append(locale).append(" is supported with support_code ").append(supportCodeName(supportCode))
                                .append(" for country=").append(locale.getCountry())
                                .append(" and variant=").append(locale.getVariant()).toString();
                }
            } catch (Exception e) {
                AppLog.error(LC, "ttsInfoLegacy() fail for locale=" + locale + ": ", e);
            }
        }
	}

	/**
	 * TTS helper method: Switches the language of speech to the specified locale
	 *
	 * - a null locale falls back to English
	 * - returns -42 if there is no TTS engine
	 * - returns LANG_COUNTRY_VAR_AVAILABLE (2) if the TTS already uses the locale
	 * - returns -666 if the TTS engine doesn't support the locale
	 * - otherwise tries to switch the TTS to the locale and returns the code returned from the TTS engine
	 *
	 * @param desiredLocale (optional) locale to switch to
	 * @return code which TTS returns as a result of the call
	 */
	public int setLanguage2(Locale desiredLocale) {
		new StringBuilder()
							.append("setLanguage(").append(desiredLocale)
							.append(")").toString();
		if (desiredLocale == null) {
			desiredLocale = LocaleUtils.english;
		}
	  	// Without an engine, languageSwitched is cleared as well.
	  	if (engine == null) {
			languageSwitched = false;
			return -42;
		}

    	Locale currentLocale = getCurrentLocale();
	    new StringBuilder()
	    		.append("TTS Locale switch request: from ").append(currentLocale).append(" to ").append(desiredLocale).toString();
		// check if current locale is not null and it's equals to the new desired locale, that we don't want to switch TTS locale
    	if (currentLocale != null && currentLocale.equals(desiredLocale)) {
		    new StringBuilder()
					.append("tts has been already switched to the locale: ").append(currentLocale.toString()).toString();
	    	// The locale already in use still counts as switched, and setLanguage is not called.
	    	languageSwitched = true;
	    	return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
    	}

		new StringBuilder()
				.append("isTtsLanguageAvailableOffline(").append(desiredLocale)
				.append(")").toString();
		DeviceUtils deviceUtils = DeviceUtils.getInstance();
		new StringBuilder()
				.append("getAvailableTtsLanguages:").append(CommonUtils.listToString(deviceUtils.availableTtsLanguages)).toString();
		List offlineLanguages = deviceUtils.availableTtsLanguages;
		if (desiredLocale != null && offlineLanguages != null) {
			offlineLanguages.contains(desiredLocale.toString());
		}

		// check if specified language is available for TTS
		int supportCode = engine.isLanguageAvailable(desiredLocale);
		new StringBuilder()
				.append("isTtsLanguageAvailable(").append(desiredLocale).append("):").append(supportCode)
				.append(":").append(supportCodeName(supportCode)).toString();
	    // Negative availability codes stop here before setLanguage and leave languageSwitched as
	    // it was.
	    if (supportCode < 0) {
		    new StringBuilder()
						.append("Requested language (").append(desiredLocale).append(") is not available for TTS in use (").append(engine.getDefaultEngine()).append(").").toString();
			return -666;
		}

	    new StringBuilder()
						.append("going to switch to language/locale: ").append(desiredLocale.toString()).toString();
		// setLanguage can still fail after a non-negative availability answer, so its own result
		// decides what is logged and recorded.
		int setLangResult = engine.setLanguage(desiredLocale);
        // Any negative result is logged with a reason. LANG_MISSING_DATA has the same value, -1,
        // as TextToSpeech.ERROR and is reported under that case.
        if (setLangResult < TextToSpeech.LANG_AVAILABLE) {
            String errStr = "TTS locale " + desiredLocale.getLanguage() + "_" + desiredLocale.getCountry() + " initialisation failed due to ";
            switch (setLangResult) {
            case TextToSpeech.LANG_NOT_SUPPORTED:
              errStr += "there is no support for the language (or TTS engine is yet not ready)";
              break;
            case TextToSpeech.ERROR:
              errStr += "a generic TTS operation failure or because of there is no necessary TTS data";
              break;
            case TextToSpeech.ERROR_SERVICE:
              errStr += "a TTS service failure";
              break;
            case TextToSpeech.ERROR_NETWORK_TIMEOUT:
              errStr += "a failure caused by network timeout";
              break;
            case TextToSpeech.ERROR_NOT_INSTALLED_YET:
              errStr += "a failure caused by an unfinished download of the voice data";
              break;
            case TextToSpeech.ERROR_INVALID_REQUEST:
              errStr += "a failure caused by an invalid request";
              break;
            default:
              errStr += "unknown reason with code [" + setLangResult + "]";
              break;
            }
            AppLog.wtf(LC, errStr);
        }

        // Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED mark the switch as failed; every other
        // result, including the other negative codes above, sets languageSwitched true.
        if (setLangResult != TextToSpeech.LANG_MISSING_DATA && setLangResult != TextToSpeech.LANG_NOT_SUPPORTED) {
            new StringBuilder()
					.append("tts has been switched to locale: ").append(getCurrentLocale().toString()).toString();
            languageSwitched = true;
        } else {
            new StringBuilder()
                    .append("tts locale ").append(desiredLocale.getLanguage()).append("_").append(desiredLocale.getCountry())
                    .append(" initialisation failed due to there is no ")
                    .append(setLangResult == TextToSpeech.LANG_MISSING_DATA ? "necessary TTS data" : "support")
                    .append("  for the language (or TTS engine is yet not ready)").toString();
            languageSwitched = false;
        }

		return setLangResult;
	}
	
	/**
	 * Appends text behind whatever is queued. The listener is engine-wide, so setting it here
	 * makes it receive callbacks for every utterance still queued, even ones enqueued with an
	 * earlier listener; utteranceId is what tells them apart.
	 */
	public void enqueue(String text, UtteranceProgressListener callback, String utteranceId) {
		if (engine != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            // Volume is read on each call, so a preference change applies from the next utterance.
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, getVolume());
			engine.setOnUtteranceProgressListener(callback);
			engine.speak(text, TextToSpeech.QUEUE_ADD, params);
		}
	}
	
	/**
	 * Same parameters as enqueue, but QUEUE_FLUSH drops every pending utterance before this one is
	 * spoken.
	 */
	public void speakNow(String text, UtteranceProgressListener callback, String utteranceId) {
		if (engine != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
			params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, getVolume());
			engine.setOnUtteranceProgressListener(callback);
			engine.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}
	}
	
	/**
	 * True from init until a failed onInit clears the engine; it does not show whether onInit has
	 * succeeded yet.
	 */
	public boolean isAvailable() {
		boolean ret = engine != null;
        new StringBuilder().append("tts is ").append(ret ? "available" : "absend").toString();
		return ret;
	}

    /**
     * Result of the last setLanguage2 call that reached a decision; the -666 path leaves it
     * unchanged.
     */
    public static volatile boolean languageSwitched = false;

    /**
     * Queues 2000 ms of silence behind current speech; returns TextToSpeech.ERROR without an
     * engine.
     */
    public int playSilence() {
    	return engine == null ? TextToSpeech.ERROR : engine.playSilence(2000, TextToSpeech.QUEUE_ADD, null);
    }
    
    public void stopSpeaking() {
    	// stop ends the current utterance and discards the queue.
    	if (engine != null) engine.stop();
    }
    
	@Override
	public void onInit(int state) {
		// The platform calls this once the engine created in init is ready or has failed.
		if (state == TextToSpeech.SUCCESS) {
			String packageName = AGApplication.getAppContext().getPackageName();
			if (packageName != null && !packageName.isEmpty()) {
				packageName.split(".");
				packageName.endsWith("hotels");
			}
			
			// A stored destination_language overrides the device locale; if neither yields a
			// locale, English is used.
			final String userSpecifiedLanguageStr = AppPreferences.getInstance().preferences.getString("destination_language", null);

			Locale destinationLanguage = AGApplication.getAppContext().getResources().getConfiguration().locale;
            new StringBuilder().append("deviceLocale=").append(destinationLanguage).toString();
			if (userSpecifiedLanguageStr != null) {
			    destinationLanguage = LocaleUtils.getLocaleForLanguage2(userSpecifiedLanguageStr);
			}
            new StringBuilder().append("calculated locale:").append(destinationLanguage).toString();
            if (destinationLanguage == null) {
                destinationLanguage = LocaleUtils.english; //if destination language is not set lets default it to English
            }
            setLanguage2(destinationLanguage);

            // When AGApplication.debug is set, engines and voices are inspected on a background
            // thread, and onPostExecute on the main thread hands the language list to AppData.
            if (AGApplication.debug) {
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        final List<TextToSpeech.EngineInfo> enginesInfoList = engine.getEngines();
                        for (int i = 0; i < enginesInfoList.size(); ++i) {
                            new StringBuilder().append("TTS engine[").append(i).append("]:").append(enginesInfoList.get(i).toString()).toString();
                        }

                        // Debug code: inspect the current TTS engine and supported languages
                        {
                            engine.getDefaultEngine();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                logLegacyVoices();
                            } else {
                                logExtendedInfo();
                            }
                        }
                        return LocaleUtils.getLanguages();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        List languages = (List) o;
                        if (languages != null) {
                            new StringBuilder().append("list of supported TTS languages is about to be set to ").append(CommonUtils.listToString(languages)).toString();
                            AppData.getInstance().setListOfSupportedContentLanguages(languages);
                        }
                        super.onPostExecute(languages);
                    }
                }.execute();
            }
			// status 0 marks a ready engine, and the same value goes out in the CounterEvent.
			status = 0;
			RouteController.getInstance().post(new CounterEvent(status));
		} else {
			AppLog.wtf(LC, "TTS Initilization Failed");
			// The engine is shut down and cleared, so speaking calls become no-ops until init runs
			// again; the event carries 0 while status keeps its earlier value.
			if (engine != null) engine.shutdown();
			engine = null;
			RouteController.getInstance().post(new CounterEvent(0));
		}
	}
	

	private TtsEngine() {
	}

	/**
	 * If the com.google.android.tts package is installed, each call stops, shuts down and replaces
	 * any engine with one bound to that package; otherwise a default engine is created only when
	 * none exists. This singleton is the OnInitListener, so onInit follows later.
	 */
	public static void init(Context context) {
		TtsEngine tts = Holder.instance;
		if (DeviceUtils.getInstance().isPackageInstalled("com.google.android.tts")) {
			tts.stopSpeaking();
			if (tts.engine != null) {
				tts.engine.shutdown();
			    tts.engine = null;
			}
			tts.engine = new TextToSpeech(context, tts, "com.google.android.tts");
		} else {
			if (tts.engine == null) {
				tts.engine = new TextToSpeech(context, tts);
			}
		}
		// An empty engine list sets status 1 and posts it at once, without waiting for onInit.
		if (tts.engine.getEngines().isEmpty()) {
			status = 1;
			RouteController.getInstance().post(new CounterEvent(status));
		}
	}
}
