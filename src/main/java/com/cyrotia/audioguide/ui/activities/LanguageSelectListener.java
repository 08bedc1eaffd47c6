/*
 * Dialog click handler that switches the app language to the one fixed at construction. It clears
 * the services-loaded marker, stores the language in preferences and points the speech engine at
 * the stored value. It then opens the multi-city start page, passing the new language and the
 * current destination id as extras.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;

import java.util.Locale;

final class LanguageSelectListener implements DialogInterface.OnClickListener {
	
	final AGActionBarActivity activity;
	final String language;

	LanguageSelectListener(AGActionBarActivity activity, String language)
    {
    	super();
    	this.activity = activity;
    	this.language = language;
    }
	
	/**
	 * The clicked index id is not used; the language always comes from the field.
	 */
	public final void onClick( DialogInterface dialog, int id )
    {
		// A null or empty language leaves all state unchanged.
		if (language == null || language.isEmpty())
		{
			return;
		}
		
		// ggf. cached destinations services verwerfen
		AppData.getInstance().setServicesLoaded(0L);
		
		AppPreferences.getInstance().setCurrentLanguage(language);
		
		// The Locale is built from the value read back from preferences, so the speaker uses
		// exactly what was stored.
		ChunkedSpeaker.getInstance().setLanguage(new Locale(AppPreferences.getInstance().getCurrentLanguage()));
		ChunkedSpeaker.getInstance().speakWithListener("", null);

		Intent startPageIntent = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);  
		startPageIntent.putExtra("newLang", language);
		startPageIntent.putExtra("cityId", AppPreferences.getInstance().getDestinationId());
		activity.startActivity(startPageIntent);
	}
}
