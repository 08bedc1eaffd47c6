/*
 * Shows a map for picking a destination, with one of two marker sets at a time: country labels
 * below zoom level 7 and city markers at level 7 and above. onZoomChanged clears the outgoing set
 * when the zoom crosses that level and asks the attached activity to supply the other set. Both
 * sets live in concurrent maps from their model object to the marker shown on the map. A tapped
 * marker is resolved back to its key through those maps and passed to the city or country
 * listener. Map setup happens only outside edit mode, so anything that touches mapView needs a
 * real runtime.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.CitySelectionListener;
import com.cyrotia.audioguide.ui.components.CountrySelectionListener;
import com.cyrotia.audioguide.ui.components.MapView;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.concurrent.ConcurrentHashMap;

public class ChooseDestinationMapView extends LinearLayout{

	public MapView mapView;
	
	/**
	 * Public so callers can store city markers here directly; each entry pairs a city with the
	 * marker currently on the map, and the zoom and tap handlers rely on this map matching what
	 * the map shows.
	 */
	public ConcurrentHashMap<City,Marker> cityMarkers = new ConcurrentHashMap<City,Marker>();
	/**
	 * Country entries, keyed by the callback object that supplies the country's id, location and
	 * city list.
	 */
	private ConcurrentHashMap<CityDrawableCallback,Marker> countryMarkers = new ConcurrentHashMap<CityDrawableCallback, Marker>();

	private DisplayMetrics displayMetrics;
	private HotelInfoStartPageActivity activity;
	private CitySelectionListener cityListener;
	private CountrySelectionListener countryListener;
	/**
	 * Starts at 6 to match the zoom set in the constructor, so the first crossing of level 7 is
	 * detected.
	 */
	private int lastZoom=6;

	private MapViewListener mapListener = new MapViewListener() {
		
		@Override
		public void onTapMap(MapView mapView, LatLng p) {
		}

		@Override
		public void onMapMove(MapView mapView) {
		}

		@Override
		public void onMapRotate(MapView mapView, float rotation) {
		}

		@Override
		public void onLongPressMap(MapView mapView, LatLng p) {
			
		}

		@Override
		public void onHidemarker(MapView mapView, Marker overlay) {
		}

		@Override
		public void onShowMarker(MapView mapView, Marker overlay) {
		}

		@Override
		public void onTapMarker(MapView mapView, Marker overlay) {
			// On a ConcurrentHashMap, contains tests values, so this asks whether the tapped
			// marker is a city marker; the loop then scans the keys to find the city that owns it.
			// If no city listener is set, a city marker falls through to the country branch and
			// finds no match there.
			if(cityListener!=null && cityMarkers.contains(overlay)){
				for(City c:cityMarkers.keySet()){
					if(cityMarkers.get(c).equals(overlay)){
						cityListener.onCitySelected(c);
						break;
					}
				}
			}else if(countryListener!=null && countryMarkers.contains(overlay)){
				for(CityDrawableCallback c:countryMarkers.keySet()){
					if(countryMarkers.get(c).equals(overlay)){
						countryListener.onCountrySelected(c);
						break;
					}
				}
			}
		}

		@Override
		public void onLongPressMarker(MapView mapView, Marker overlay) {
		}

	};

	public ChooseDestinationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The native map library is loaded before the layout holding the map view is inflated.
		System.loadLibrary("vtm-jni");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.choose_destination_map_view_layout, this);

		// In the layout editor the map is not set up and mapView stays null; getZoom covers that
		// case by returning 6.
		if (isInEditMode())
			return;

		mapView = (MapView)this.findViewById(R.id.mapView);
		mapView.setMapViewListener(mapListener);
		((VtmMapViewAdapter)mapView).setChooseDestinationMapView(this);
		mapView.setUserLocationTrackingMode(TrackingMode.NONE);

		mapView.setMapCenter(new LatLng(47.05632400512695,8.31980991363525));
		mapView.setZoom(6F);

		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Unknown countries are ignored; the marker leaves the map view before its entry leaves the
	 * map.
	 */
	private void removeCountryMarker(CityDrawableCallback country){
		
		if(!countryMarkers.containsKey(country)){
			return;
		}
		
		mapView.removeMarker(countryMarkers.get(country));
		mapView.invalidate();
		
		countryMarkers.remove(country);
		
	}
	
	// Renders the country label layout into a bitmap drawable
	private Drawable createCountryLabel(CityDrawableCallback country){
		
		RelativeLayout labelView = (RelativeLayout) ((LayoutInflater) AGApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_country_label_layout_2, null);
		
		TextView citiesNbrTV = (TextView) labelView.findViewById(R.id.citiesNbrTV);
		// Any failure reading the city count, such as a null list, leaves the layout's default
		// text in place.
		try {
			citiesNbrTV.setText(String.valueOf(country.cities.size()));
		} catch (Exception e) {
		}
		
		ImageView flagImg = (ImageView) labelView.findViewById(R.id.flagImg);


        Drawable countryImg = AppData.getInstance().getBackgroundImageByName("images/countries/"+country.id+".png", null, flagImg, true,
                true, false, this, null, country);
        // A null result keeps whatever image the layout defines for the flag.
        if (countryImg!=null) {
			flagImg.setImageDrawable(countryImg);
        }
		
		labelView.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the label take its content size. It is then laid out at the origin
		// and drawn into its cache, and the cache is copied into a new bitmap before caching is
		// switched off, so the icon does not depend on the cache.
		labelView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		labelView.layout(0, 0, labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
		labelView.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(labelView.getDrawingCache());
		labelView.setDrawingCacheEnabled(false);
		Drawable markerIcon = new BitmapDrawable(getResources(), b);
		return markerIcon;
	}

	// Swaps city and country markers when the zoom crosses level 7
	public final synchronized void onZoomChanged(){

		// getZoom truncates the float zoom, so a zoom of 6.9 counts as 6.
		int newZoom = getZoom();

		if(this.lastZoom != newZoom){
			// Example: from 6 to 8 crosses the threshold and swaps to cities; from 8 to 7 stays on
			// the city side and only records the level; from 7 to 6 swaps back to countries.
			if((this.lastZoom < 7 && newZoom < 7) || (this.lastZoom >= 7 && newZoom >= 7)){
				this.lastZoom = newZoom;
				return;
			}
			// Only the outgoing markers are removed here; the incoming ones come from the
			// activity, so with no activity set the map is left with neither set.
			if(newZoom < 7){
				removeAllCityMarkers();
				if(activity != null)
					activity.showCountries();
			}else{
				removeAllCountryMarkers();
				if(activity != null)
					activity.showCities();
			}
			this.lastZoom = newZoom;
		}
	}

	/**
	 * Every city gets the same bitmap built from one layout, with nothing city-specific in it.
	 */
	public Drawable getCityMarkerDrawable(){
		
		RelativeLayout labelView = (RelativeLayout) ((LayoutInflater) AGApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_city_label_layout_2, null);
		
		labelView.setDrawingCacheEnabled(true);
		labelView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		labelView.layout(0, 0, labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
		labelView.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(labelView.getDrawingCache());
		labelView.setDrawingCacheEnabled(false);
		Drawable markerIcon = new BitmapDrawable(getResources(), b);
		
		return markerIcon;
		
	}
	
	public final void refreshCityMarker(City city){
		
		// Only cities that already have a marker are refreshed; the marker keeps its position and
		// only its image is swapped.
		if(!cityMarkers.containsKey(city)){
			return;
		}
		
		mapView.updateMarkerDrawable(cityMarkers.get(city), getCityMarkerDrawable());

		mapView.invalidate();
		
	}
	
	public final void addCountryMarker(CityDrawableCallback country){
		
		// Adding a country that already has a marker replaces that marker, so each country shows
		// at most one.
		if(countryMarkers.containsKey(country)){
			removeCountryMarker(country);
		}
		
		Drawable d = createCountryLabel(country);

		Marker m = new Marker(country.location);
		m.setAnchor(new PointF(0F, 0F));
		m.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

		m.setMarker(d);
		
		// The entry is recorded before the marker reaches the map, so the tap handler can resolve
		// it as soon as it is shown.
		countryMarkers.put(country, m);
		
		mapView.addMarker(m);
		mapView.invalidate();

	}
	
	public final void removeAllCityMarkers(){
		
		// Iterating a concurrent key set while it changes does not throw, and the containsKey
		// check skips entries removed in the meantime. The map view is not invalidated here.
		for(City city:cityMarkers.keySet()){
			if(cityMarkers.containsKey(city)){
				mapView.removeMarker(cityMarkers.get(city));	
			}
		}
		cityMarkers.clear();
		
	}
	
	public final void refreshCountryMarker(CityDrawableCallback country){
		
		if(!countryMarkers.containsKey(country)){
			return;
		}
		
		// The label is rebuilt in full so that a changed city count or flag image shows.
		Drawable d = createCountryLabel(country);
		
		mapView.updateMarkerDrawable(countryMarkers.get(country), d);
		mapView.invalidate();
	}
	
	public final void removeAllCountryMarkers(){
		
		for(CityDrawableCallback country:countryMarkers.keySet()){
			if(countryMarkers.containsKey(country)){
				mapView.removeMarker(countryMarkers.get(country));	
			}
		}
		countryMarkers.clear();
		
	}


	public int getZoom() {
		// Returns 6, the starting zoom, when the map was never set up.
		if(mapView != null)
			return (int)mapView.getZoomLevel();
		else
			return 6;
	}

	public HotelInfoStartPageActivity getActivity() {
		return activity;
	}
	
	public void setActivity(HotelInfoStartPageActivity activity) {
		this.activity = activity;
	}
	
	public void setPause(boolean pause){
		// Needs the map set up; in edit mode mapView is null.
		mapView.getMap().setPaused(pause);
	}

	public void setCitySelectedEventListener(CitySelectionListener listener){
		this.cityListener = listener;
	}

	public void setCountrySelectedEventListener(CountrySelectionListener listener){
		this.countryListener = listener;
	}

}
