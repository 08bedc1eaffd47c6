package com.cyrotia.audioguide.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.cyrotia.audioguide.nidwalden.R;

import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Masks out the size bits of screenLayout. XLARGE and any larger size class count.
	 */
	private static boolean isXLargeScreen( Context cntx ) {
		return ( ( cntx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_XLARGE );
	}

	/**
	 * A single list is used before Honeycomb or on anything smaller than xlarge. Headers are used
	 * otherwise.
	 */
	private static boolean isSimplePreferences( Context cntx ) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !SettingsActivity.isXLargeScreen( cntx );
	}

	/**
	 * A preference value change listener that updates the preference's summary to reflect its new value.
	 */
	private static OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange( Preference preference, Object value ) {
			final String stringValue = value.toString();
			CharSequence text = null;

			if ( preference instanceof ListPreference ) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list
				final ListPreference listPreference = ( ListPreference ) preference;
				final int index = listPreference.findIndexOfValue( stringValue );
				// A value missing from the entry values leaves text null, which clears the
				// summary.
				if ( index >= 0 ) {
					text = listPreference.getEntries()[ index ];
				}
				preference.setSummary( text );
			} else if ( preference instanceof RingtonePreference ) {
				if ( TextUtils.isEmpty( stringValue ) ) {
					// Empty values correspond to 'silent' (no ringtone).
					preference.setSummary( R.string.pref_ringtone_silent );
				} else {
					final Ringtone ringtone = RingtoneManager.getRingtone( preference.getContext(), Uri.parse( stringValue ) );

					if ( ringtone == null ) {
						// Clear the summary if there was a lookup error.
						preference.setSummary( null );
					} else {
						// Set the summary to reflect the new ringtone display name.
						final String name = ringtone.getTitle( preference.getContext() );
						preference.setSummary( name );
					}
				}
			} else {
				preference.setSummary( stringValue );
			}
			// Always true, so every new value is stored.
			return true;
		}
	};

	@Override
	protected boolean isValidFragment( String fragmentName ) {
		// Accepts every fragment name a header may launch.
		return true;
	}

	@Override
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public void onBuildHeaders( List<Header> target ) {
		// Headers load only in multi-pane mode. In simple mode onPostCreate builds the whole list
		// instead.
		if ( !SettingsActivity.isSimplePreferences( this ) ) {
			loadHeadersFromResource( R.xml.pref_headers, target );
		}
	}

	@Override
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public boolean onIsMultiPane() {
		// isSimplePreferences is false only for xlarge screens on Honeycomb or later, so this is
		// true in that case alone.
		return SettingsActivity.isXLargeScreen( this ) && !SettingsActivity.isSimplePreferences( this );
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );

		// In simple mode the general preferences come first, then a category titled pref_common,
		// then the common preferences, all on one screen. The order of these calls sets the order
		// on screen.
		if ( SettingsActivity.isSimplePreferences( this ) ) {
			final PreferenceCategory fakeHeader = new PreferenceCategory( this );
			addPreferencesFromResource( R.xml.pref_general );

			// add common headers
			final PreferenceCategory fakeHeader2 = new PreferenceCategory( this );
			fakeHeader2.setTitle( R.string.pref_common );
			getPreferenceScreen().addPreference( fakeHeader2 );
			addPreferencesFromResource( R.xml.pref_common_hotelled );
		}
	}

	/**
	 * This fragment shows the common preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public static class CommonPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate( Bundle savedInstanceState ) {
			super.onCreate( savedInstanceState );
			// Uses the same XML as the simple list, so both modes show the same common settings.
			addPreferencesFromResource( R.xml.pref_common_hotelled );
		}
	}
}
