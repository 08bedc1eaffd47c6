/*
 * Lists the routes from AppData and turns clicks and restored state into route selections for the
 * hosting activity. onAttach requires the activity to implement OnRouteSelectedListener and stores
 * it, and onDetach swaps in a listener that does nothing. setActivatedPosition checks the row,
 * records it in activatedPosition and reports the position as a decimal string.
 * onSaveInstanceState keeps that position, and onActivityCreated replays it, so a rebuilt activity
 * receives the selection again.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.ui.adapters.RouteListAdapter;

import java.util.List;

public class RouteListFragment extends ListFragment {

	public interface OnRouteSelectedListener {

		public void onRouteSelected( String routeId );
	}

	/**
	 * Used before attach and after detach, so setActivatedPosition can call the listener without a
	 * null check.
	 */
	private static OnRouteSelectedListener noOpListener = new OnRouteSelectedListener() {

		@Override
		public void onRouteSelected( String id ) {
		}
	};

	private OnRouteSelectedListener listener = noOpListener;
	/**
	 * INVALID_POSITION means no row is selected, and in that case nothing is saved.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		// Sources in order of priority: saved position, then the "item_id" argument parsed as an
		// int, then auto-selecting row 0.
		if ( savedInstanceState != null && savedInstanceState.containsKey( "activated_position" ) ) {
			setActivatedPosition( savedInstanceState.getInt( "activated_position" ) );
		} else if ( getArguments() != null && getArguments().containsKey( "item_id" ) ) {
			final String itemID = getArguments().getString( "item_id" );
			setActivatedPosition( Integer.parseInt( itemID ) );
		} else if ( getListView().getCount() > 0 && getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE && getListView().getCheckedItemPosition() == -1 ) {
			setActivatedPosition( 0 );
		}
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );

		// Fails fast at attach, so a host that cannot receive selections is never used.
		if ( !( activity instanceof OnRouteSelectedListener ) ) {
			throw new IllegalStateException( "Activity must implement fragment's callbacks." );
		}
		this.listener = ( OnRouteSelectedListener ) activity;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );

		// Adapter rows follow this list's order, which is why the positions reported here work as
		// indexes into getRoutes().
		final List<IPoiSummary> routes = AppData.getInstance().getRoutes();

		final ListAdapter adapter = new RouteListAdapter( getActivity(), routes );
		setListAdapter( adapter );
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = noOpListener;
	}

	@Override
	public void onListItemClick( ListView listView, View view, int position, long id ) {
		super.onListItemClick( listView, view, position, id );
		setActivatedPosition( position );
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		if ( this.activatedPosition != ListView.INVALID_POSITION ) {
			outState.putInt( "activated_position", this.activatedPosition );
		}
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		getView().setBackgroundColor( Color.BLACK );
	}

	private void setActivatedPosition( int pos ) {
		// INVALID_POSITION unchecks the previous row without notifying. Any other value checks the
		// row and notifies, for example position 3 becomes "3", which the activity parses back.
		if ( pos == ListView.INVALID_POSITION ) {
			getListView().setItemChecked( this.activatedPosition, false );
		} else {
			getListView().setItemChecked( pos, true );
			this.listener.onRouteSelected( String.valueOf( pos ) );
		}
		this.activatedPosition = pos;

	}

}
