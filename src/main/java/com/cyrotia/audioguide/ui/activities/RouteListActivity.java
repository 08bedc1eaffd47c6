/*
 * Shows the route list and reacts to route picks, either in one pane or in two panes with a detail
 * pane. onCreate picks the mode from whether the layout has a detail container, and it may prompt
 * to install a speech engine. RouteListFragment reports each pick through onRouteSelected as a
 * list position string. In two panes that route goes into the embedded detail fragment. In one
 * pane it starts RouteDetailActivity, or RouteActivity when the picked route matches the current
 * one. The isRestoring flag and the shared DeviceUtils suppressNavigation flag block those
 * launches until they are cleared.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.appcompat.widget.Toolbar;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

import java.util.List;
import java.util.Map;

import crash.log.AppLog;

public class RouteListActivity extends AGActionBarActivity implements RouteListFragment.OnRouteSelectedListener {

	/**
	 * Set only when the layout contains route_detail_container; it selects the two-pane branch in
	 * onRouteSelected.
	 */
	private boolean detailsPaneAvailable;
	private RouteDetailFragment detailFragment;
	/**
	 * True while the activity is rebuilt from saved state. The list fragment then replays its
	 * saved position through onRouteSelected, and this flag keeps that replay from starting
	 * another activity.
	 */
	private boolean isRestoring;

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		switch ( requestCode ) {
			// 103 is the request code used below to open the store page for the speech package. On
			// return the engine is initialised again, whatever the result code.
			case 103: {
				TtsEngine.init( getApplicationContext() );
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		this.isRestoring = savedInstanceState != null;
		setContentView( R.layout.activity_route_list );

		// Set up the action bar.
		final Toolbar toolbar = ( Toolbar ) findViewById( R.id.app_actionbar );
		setSupportActionBar( toolbar );

		getSupportActionBar().setTitle( DestinationDependingObjectsProvider.getStringByName( "app_name_splash_first" ) );
		getSupportActionBar().setSubtitle( DestinationDependingObjectsProvider.getStringByName( "app_name_splash_second" ) );

		// Check whether the layout contains the route detail container. If so, we are in two-pane mode
		// and must add the detail fragment.
		if ( findViewById( R.id.route_detail_container ) != null ) {
			// The detailed fragment will be included as we are using the large layout
			this.detailsPaneAvailable = true;

			detailFragment = new RouteDetailFragment();

			// Replacing rather than adding leaves at most one detail fragment in the container.
			getFragmentManager().beginTransaction().replace( R.id.route_detail_container, this.detailFragment ).commit();

			// In two-pane mode, list items should be given the 'activated' state when touched.
			RouteListFragment listFragment = ( RouteListFragment ) getFragmentManager().findFragmentById( R.id.route_list );
			// Single choice mode also makes the list fragment check position 0 when nothing is
			// checked, so the detail pane is filled at start.
			listFragment.getListView().setChoiceMode( AbsListView.CHOICE_MODE_SINGLE );
		}

		// The prompt appears only when the engine is unavailable, the Google TTS package is absent
		// and the network is available.
		if ( !TtsEngine.getInstance().isAvailable() && !DeviceUtils.getInstance().isPackageInstalled( "com.google.android.tts" )
				&& DeviceUtils.getInstance().isNetworkAvailable() ) {
			AlertDialogBuilder.getInstance()
					.createDialogFromResources( this,
							R.string.attention,
							R.string.tts_install_text,
							R.string.dialog_ok,
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int which ) {
									try {
										final Intent intent = new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( "market://details?id=com.google.android.tts" ) );
										startActivityForResult( intent, 103 );
									} catch ( ActivityNotFoundException e ) {
										AppLog.error( "RouteListActivity", "Failed to install Google TTS from Google Play", e );
									}
								}
							},
							null )
					.show();
		}
	}

	@Override
	public final void onRouteSelected( String id ) {
		// Pending speech callbacks are dropped and the player is started or resumed before any
		// route is shown.
		SpeechQueue.getInstance().callbackQueue.clear();
		TtsPlayer.getInstance().playOrResume();

		if ( this.detailsPaneAvailable ) {

			// Look up the route by its string id
			IPoiSummary selectedItem = null;
			String selectedItemId = null;
			try {
				// The id is a list position, so a reverse lookup finds the string key whose
				// integer value equals it. For example, id "2" with entry k→2 gives getRoute(k).
				Map<String, Integer> routesStringIdsToIntegers = AppData.getInstance().getRoutesStringIdsToIntegers();
				for ( Map.Entry<String, Integer> entry : routesStringIdsToIntegers.entrySet() ) {
					if ( entry.getValue().equals( Integer.parseInt( id ) ) ) {
						selectedItemId = entry.getKey();
						break;
					}
				}
				if ( selectedItemId != null ) {
					selectedItem = AppData.getInstance().getRoute( selectedItemId );
				}
			} catch ( Exception e ) {
			}

			// Fall back to the list position
			if ( selectedItem == null ) {
				List<IPoiSummary> listRelatedPois = AppData.getInstance().getRoutes();
				selectedItem = listRelatedPois.get( Integer.parseInt( id ) );
			}
			this.detailFragment.showRoute( selectedItem );
		} else {
			// One-pane mode compares the pick with the route already selected in AppData.
			IPoiSummary selectedItem = AppData.getInstance().getSelectedRoute();
			if ( selectedItem != null ) {

				// Look up the route by its string id
				IPoiSummary selectedItemNew = null;
				String selectedItemId = null;
				try {
					Map<String, Integer> routesStringIdsToIntegers = AppData.getInstance().getRoutesStringIdsToIntegers();
					for ( Map.Entry<String, Integer> entry : routesStringIdsToIntegers.entrySet() ) {
						if ( entry.getValue().equals( Integer.parseInt( id ) ) ) {
							selectedItemId = entry.getKey();
							break;
						}
					}
					if ( selectedItemId != null ) {
						selectedItemNew = AppData.getInstance().getRoute( selectedItemId );
					}
				} catch ( Exception e ) {
				}

				// Fall back to the list position
				if ( selectedItemNew == null ) {
					List<IPoiSummary> listRelatedPois = AppData.getInstance().getRoutes();
					selectedItemNew = listRelatedPois.get( Integer.parseInt( id ) );
				}

				// Picking the route that has the same sort index as the current one opens
				// RouteActivity instead of the detail screen. Both flags are cleared once it
				// starts.
				if ( selectedItemNew.getSortIndex() == selectedItem.getSortIndex() && !DeviceUtils.getInstance().suppressNavigation && !this.isRestoring ) {
					Intent routeIntent = new Intent( this, RouteActivity.class );
					startActivity( routeIntent );

					DeviceUtils.getInstance().suppressNavigation = false;
					this.isRestoring = false;
					return;
				}
			}
			Intent detailIntent;
			// Otherwise the detail screen opens with the position string under "item_id", unless
			// navigation is suppressed or a restore is in progress.
			if ( !DeviceUtils.getInstance().suppressNavigation && !this.isRestoring ) {
				detailIntent = new Intent( this, RouteDetailActivity.class );
				detailIntent.putExtra( "item_id", id );
				startActivity( detailIntent );

				DeviceUtils.getInstance().suppressNavigation = false;
				this.isRestoring = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Because both flags are cleared here, only selections replayed before the activity
		// resumes are held back.
		DeviceUtils.getInstance().suppressNavigation = false;
		this.isRestoring = false;
	}
}
