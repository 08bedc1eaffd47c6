/*
 * Drives a notebook panel from a few fields: refresh2 reads the mode and the held journals and
 * rebuilds tab backgrounds, list data or the editor, and for a route journal a card grid plus a
 * route layer and numbered markers on the map. Map taps reach onMarkerSelected, which writes the
 * tapped position into the edited or selected tracker and calls refresh2 again. Ways are keyed by
 * the times of the two consecutive trackers they join. refresh2 queues ways without points in
 * routeData.wayKeysActual. onRouteCalculated works that queue one way at a time, then
 * updateRouteLines and updateSummary bring the map paths and totals up to date.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.Destination;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notebook panel with three tabs (notebook, points, routes) and editors for single entries and
 * route journals; as a MarkerSelectListener it receives map taps through onMarkerSelected and
 * turns them into positions.
 */
public final class NotebookRouteView
  extends LinearLayout
  implements MarkerSelectListener
{
  /**
   * Picks which branch of refresh2 runs and how onMarkerSelected treats a map tap.
   */
  private ViewMode mode;
  private HotelInfoRouteActivity activity;
  private Button tabNotebook;
  private Button tabPoints;
  private Button tabRoutes;
  /**
   * Shared list adapter; in the three view modes refresh2 gives it trackers or journals, or an
   * empty list rather than null when there is nothing to show.
   */
  private NotebookAdapter listView;
  
  /**
   * Request codes carrying a numeric id.
   */
  public static enum JournalRequest{GETJOURNALS(1);public final int id;

    private JournalRequest(int id) 
    {
      this.id = id;
    }
  }

  private Destination destination;
  
  private LinearLayout notebookPanel;
  private TextView titleView;
  private TextView pointsHint;
  private TextView routesHint;
  private LinearLayout editPanel;
  private TextView editHint;
  private EditText titleInput;
  private TextView positionLabel;
  /**
   * Holds a view id that is compared with the three tab ids to give each tab a white or gray
   * background.
   */
  private int selectedTab;
  /**
   * Journal listed in VIEW_NB; its title is also appended to the header.
   */
  private Journal currentJournal;
  /**
   * Journal listed in VIEW_FAW; its tracker count also decides whether the points hint shows.
   */
  private Journal fawJournal;
  /**
   * Journals listed in VIEW_ROUTE; their count decides whether the routes hint shows.
   */
  private List<Journal> routeJournals;
  /**
   * Route point currently selected in the card grid; null means the next map tap appends a new
   * point, and the add card is then highlighted.
   */
  private Tracker selectedTracker;
  
  private LinearLayout moveHelpPanel;
  private TextView helpText;
  private TextView moveText;
  private GridLayout routeCardGrid;
  private LinearLayout routeActionPanel;
  private TextView routeSummary;
  
  private RouteMapFragment mapActivity;
  /**
   * Re-renders the panel for the current mode and is called again after each map-tap edit. View
   * modes only refill the list adapter; edit modes toggle panels; EDIT_JOURNAL on a route rebuilds
   * all cards and map overlays from scratch and then starts the route calculation queue.
   */
  private void refresh2() {
	    StringBuilder debInfo = new StringBuilder();
	    debInfo.append("refresh() ").append(this.mode == null ? "N" : this.mode.name()).append(" isInit=").append(this.initialized);
	    if (this.initialized)
	    {
	      // Guarded by initialized, so the activity is not called before that flag is set.
	      this.activity.showNotebook(null);
	    }
	    // Header is the destination name, or "-" without one, then the current journal title if
	    // any; e.g. destination "Lake" and journal "Day 1" give "Lake Day 1".
	    String info = this.destination == null ? "-" : this.destination.getName();
	    if (this.currentJournal != null) {
	      info = info + " " + (this.currentJournal.getTitle() == null ? "" : this.currentJournal.getTitle());
	    }
	    this.titleView.setText(info);
	    
	    this.tabNotebook.setBackgroundResource(this.selectedTab == R.id.notebook_tab_notebook ? R.drawable.ic_tab_bg_white : R.drawable.ic_tab_bg_gray);
	    this.tabPoints.setBackgroundResource(this.selectedTab == R.id.notebook_tab_points ? R.drawable.ic_tab_bg_white : R.drawable.ic_tab_bg_gray);
	    this.tabRoutes.setBackgroundResource(this.selectedTab == R.id.notebook_tab_routes ? R.drawable.ic_tab_bg_white : R.drawable.ic_tab_bg_gray);
	    boolean hasData;
	    if (this.mode == ViewMode.VIEW_NB)
	    {
	      hasData = false;
	      // A null tracker list and an empty one are handled alike and fall through to an empty
	      // list with no owning journal.
	      if ((this.currentJournal != null) && (this.currentJournal.getTrackersList() != null) && (this.currentJournal.getTrackersList().size() > 0))
	      {
	        hasData = true;
	        this.listView.setData(Tracker.class, this.currentJournal, this.currentJournal.getTrackersList());
	      }
	      if (!hasData) {
	        this.listView.setData(Tracker.class, null, new ArrayList());
	      }
	    }
	    else if (this.mode == ViewMode.VIEW_FAW)
	    {
	      hasData = false;
	      if ((this.fawJournal != null) && (this.fawJournal.getTrackersList() != null) && (this.fawJournal.getTrackersList().size() > 0))
	      {
	        hasData = true;
	        this.listView.setData(Tracker.class, this.fawJournal, this.fawJournal.getTrackersList());
	      }
	      new StringBuilder().append(" journalFaw=").append(this.fawJournal != null ? Integer.valueOf(this.fawJournal.getTrackersList().size()) : "N");
	      if (!hasData) {
	        this.listView.setData(Tracker.class, null, new ArrayList());
	      }
	    }
	    else if (this.mode == ViewMode.VIEW_ROUTE)
	    {
	      if ((this.routeJournals != null) && (this.routeJournals.size() > 0)) {
	        this.listView.setData(Journal.class, null, this.routeJournals);
	      }
	      else {
	        this.listView.setData(Journal.class, null, new ArrayList());
	      }
	    }
	    else if (this.mode == ViewMode.EDIT_NOTE || this.mode == ViewMode.EDIT_FAW || this.mode == ViewMode.EDIT_POI){
	      if (this.editedTracker != null) {
	        // A tracker with no type shows the notebook panel instead of the editor; the points
	        // and routes hints appear only when fawJournal has trackers or routeJournals is
	        // non-empty.
	        if (this.editedTracker.getType() == null)
	        {
	          this.notebookPanel.setVisibility(View.VISIBLE);
	          this.editPanel.setVisibility(View.GONE);
	          this.positionLabel.setVisibility(View.GONE);
	          this.pointsHint.setVisibility(this.fawJournal == null || this.fawJournal.getTrackersList().size() == 0 ? View.GONE : View.VISIBLE);
	          this.routesHint.setVisibility(this.routeJournals == null || this.routeJournals.size() == 0 ? View.GONE : View.VISIBLE);
	        }
	        else
	        {
	          this.notebookPanel.setVisibility(View.GONE);
	          this.editPanel.setVisibility(View.VISIBLE);
	          // Only EDIT_FAW and EDIT_POI show a position; a tracker at exactly 0,0 counts as not
	          // set, otherwise the label reads "lat , lng", e.g. "47.0 , 8.3".
	          if ((this.mode == ViewMode.EDIT_FAW) || (this.mode == ViewMode.EDIT_POI))
	          {
	            this.positionLabel.setVisibility(View.VISIBLE);
	            this.positionLabel.setText(AGApplication.getInstance().getResources().getString(R.string.position) + " : " + ((this.editedTracker.getLng() == 0.0D) && (this.editedTracker.getLat() == 0.0D) ? "not set" : new StringBuilder().append(this.editedTracker.getLat()).append(" , ").append(this.editedTracker.getLng())));
	          }
	          else
	          {
	            this.positionLabel.setVisibility(View.GONE);
	          }
	        }
	      }
	      
	      // The route-editing views belong to EDIT_JOURNAL, so every plain edit mode hides them.
	      this.moveHelpPanel.setVisibility(View.GONE);
	      this.moveText.setVisibility(View.GONE);
	      this.routeCardGrid.setVisibility(View.GONE);
	      this.routeActionPanel.setVisibility(View.GONE);
	    }
	    else if (this.mode == ViewMode.EDIT_JOURNAL)
	    {
	      this.notebookPanel.setVisibility(View.GONE);
	      this.positionLabel.setVisibility(View.GONE);
	      // The grid is emptied first so each refresh builds every card anew from the journal's
	      // tracker list.
	      this.routeCardGrid.removeAllViews();
	      new StringBuilder().append("editJournal = ").append(this.editedJournal);
	      if (this.editedJournal != null)
	      {
	        this.editPanel.setVisibility(View.VISIBLE);
	        if (this.editedJournal.getJtype() == Journal.JTYPE.route)
	        {
	          // mapMoveMode swaps the help and toggle texts between moving the map and editing
	          // points.
	          this.helpText.setText(this.routeData.mapMoveMode ? R.string.nb_hlp_mvmap : R.string.nb_hlp_edpoints);
	          this.moveText.setText(this.routeData.mapMoveMode ? R.string.nb_route_move : R.string.nb_map_move);
	          
	          this.moveHelpPanel.setVisibility(View.VISIBLE);
	          this.moveText.setVisibility(View.VISIBLE);
	          this.routeCardGrid.setVisibility(View.VISIBLE);
	          this.routeActionPanel.setVisibility(View.VISIBLE);
	          // These lookups are refilled together with the cards, so they only refer to views
	          // inflated in this pass.
	          this.routeData.trackerByView.clear();
	          this.routeData.wayByView.clear();
	          this.routeData.trackerByTime.clear();
	          this.routeData.addButton = null;
	          this.routeData.wayKeysActual.clear();
	          LayoutInflater inflater = LayoutInflater.from(this.activity);
	          if (this.editedJournal.getTrackersList().size() > 0)
	          {
	            new StringBuilder().append("POINTS ").append(this.editedJournal.getTrackersList().size());
	            // Collects each tracker's coordinates in list order for the route layer and the
	            // numbered markers.
	            LatLng[] p = new LatLng[this.editedJournal.getTrackersList().size()];
	            for (int i = 0; i < this.editedJournal.getTrackersList().size(); i++)
	            {
	              Tracker tracker = this.editedJournal.getTrackersList().get(i);
	              // Trackers are indexed by their time as text, the same text used in way keys, so
	              // onRouteCalculated can find a way's two endpoints.
	              this.routeData.trackerByTime.put("" + tracker.getTime(), tracker);
	              CardView tracker_view = (CardView)inflater.inflate(R.layout.notebook_route_card, this.routeCardGrid, false);
	              TextView tracker_text = (TextView)tracker_view.findViewById(R.id.nb_card_text);
	              ImageButton tracker_del = (ImageButton)tracker_view.findViewById(R.id.nb_card_del);
	              // Cards are numbered from 1 in list order.
	              tracker_text.setText("" + (i + 1));
	              tracker_text.setOnClickListener(this.cardClickListener);
	              // Both the label and the card start a drag on long press; CardDragListener
	              // climbs from the label up to the card.
	              tracker_text.setOnLongClickListener(this.routeData.cardDragListener);
	              tracker_view.setOnLongClickListener(this.routeData.cardDragListener);
	              // Only the selected point is highlighted and shows its delete button.
	              if (tracker == this.selectedTracker)
	              {
	                tracker_view.setBackgroundColor(getResources().getColor(R.color.color_green));
	                tracker_del.setVisibility(View.VISIBLE);
	                tracker_del.setOnClickListener(this.routeData.deleteClickListener);
	              }
	              else
	              {
	                tracker_del.setVisibility(View.GONE);
	              }
	              // Label and card both map to the tracker, so a click or drag on either resolves
	              // to it.
	              this.routeData.trackerByView.put(tracker_text, tracker);
	              this.routeData.trackerByView.put(tracker_view, tracker);
	              
	              this.routeCardGrid.addView(tracker_view);
	              p[i] = new LatLng(tracker.getLat(),tracker.getLng());
	              // Each tracker except the last is followed by a way card leading to the next
	              // tracker.
	              Tracker tracker2 = i < this.editedJournal.getTrackersList().size() - 1 ? this.editedJournal.getTrackersList().get(i + 1) : null;
	              if (tracker2 != null)
	              {
	                // The key joins the two tracker times with '|', e.g. times 1000 and 2000 give
	                // "1000|2000"; reordering points therefore produces new keys.
	                String keyWay = "" + tracker.getTime() + "|" + tracker2.getTime();
	                // For a new pair the way may still be missing here; updateWayCard then returns
	                // without touching the card, and a default way is created further down.
	                Way way = this.editedJournal.getWaysMap().get(keyWay);
	                CardView way_view = (CardView)inflater.inflate(R.layout.notebook_route_card, this.routeCardGrid, false);
	                TextView way_text = (TextView)way_view.findViewById(R.id.nb_card_text);
	                way_text.setTextSize(14.0F);
	                way_text.setTextColor(-16777216);
	                ImageButton way_icon = (ImageButton)way_view.findViewById(R.id.nb_card_type);
	                // Label and icon are registered under the key plus ":text" or ":icon", so
	                // updateWayCard can find them when a result arrives later.
	                this.routeData.wayCardViews.put(keyWay + ":text", way_text);
	                
	                this.routeData.wayCardViews.put(keyWay + ":icon", way_icon);
	                updateWayCard(way);
	                way_icon.setVisibility(View.VISIBLE);
	                way_view.setBackgroundColor(getResources().getColor(R.color.color_light_gray));
	                way_text.setOnClickListener(this.cardClickListener);
	                way_icon.setOnClickListener(this.cardClickListener);
	                this.routeData.wayByView.put(way_text, way);
	                this.routeData.wayByView.put(way_icon, way);
	                // Every way between consecutive trackers starts out pending; those that
	                // already have calculated points are taken out below.
	                this.routeData.wayKeysActual.put(keyWay, "");
	                this.routeCardGrid.addView(way_view);
	              }
	            }
	            // The trailing "( + )" card is highlighted when no point is selected, showing that
	            // the next tap appends a point.
	            View add_buton_view = inflater.inflate(R.layout.notebook_route_card, this.routeCardGrid, false);
	            TextView add_buton_text = (TextView)add_buton_view.findViewById(R.id.nb_card_text);
	            add_buton_text.setText("( + )");
	            add_buton_text.setOnClickListener(this.cardClickListener);
	            if (this.selectedTracker == null) {
	              add_buton_view.setBackgroundColor(getResources().getColor(R.color.color_green));
	            }
	            this.routeData.addButton = add_buton_text;
	            
	            this.routeCardGrid.addView(add_buton_view);
	            // Ways whose key no longer matches a consecutive pair are deleted from the
	            // journal; ways still present that already have points leave the pending set, so
	            // only new or reset ways get recalculated.
	            if (this.editedJournal.getWaysMap().size() > 0)
	            {
	              List<String> remMaps = new ArrayList();
	              for (Way w : this.editedJournal.getWaysMap().values()) {
	                if (this.routeData.wayKeysActual.get(w.getId()) == null)
	                {
	                  remMaps.add(w.getId());
	                }
	                else if (this.routeData.wayPoints.get(w) != null)
	                {
	                  this.routeData.wayKeysActual.remove(w.getId());
	                }
	              }
	              new StringBuilder().append("to remove ways : ").append(remMaps);
	              // Deletion runs after the loop so the map is not changed while its values are
	              // being iterated.
	              for (String key : remMaps) {
	                this.editedJournal.getWaysMap().remove(key);
	              }
	            }
	            new StringBuilder().append("routeData.wayKeysActual = ").append(this.routeData.wayKeysActual);
	            // Pending keys with no way yet get a foot way with duration and distance -1, the
	            // value updateSummary skips as not calculated.
	            if (this.routeData.wayKeysActual.size() > 0) {
	              for (String key : this.routeData.wayKeysActual.keySet()) {
	                if (this.editedJournal.getWaysMap().get(key) == null)
	                {
	                  Way w = new Way();
	                  w.setId(key);
	                  w.setDuration(-1);
	                  w.setDistanceRoute(-1);
	                  w.setWtype(Way.WTYPE.foot);
	                  this.editedJournal.getWaysMap().put(w.getId(), w);
	                }
	              }
	            }
	            // The previous route layer and numbered markers are removed before new ones are
	            // drawn into overlays.
	            clearOverlays();
	            getResources().getColor(R.color.color_red);
	            this.mapActivity.drawRouteLayers(this.mapActivity.mapView, p, 3, true, false, this.overlays);
	            // Markers are numbered from 1, matching the card labels.
	            int n = 1;
	            for (int i = 0; i < p.length; i++)
	            {
	              this.mapActivity.addNumberedMarker(this.mapActivity.mapView,p[i],n++,this.overlays);
	            }
	            this.mapActivity.mapView.invalidate();
	          }
	          // The queue starts only when no way is being calculated; a result still in flight
	          // continues the queue itself.
	          if (this.routeData.routeListener.currentWay == null) {
	            onRouteCalculated(null, 0.0D, 0L);
	          }
	          updateSummary();
	        }
	        else
	        {
	          // Journals of other types get the editor without the route grid and actions.
	          this.routeCardGrid.setVisibility(View.GONE);
	          this.routeActionPanel.setVisibility(View.GONE);
	        }
	      }
	      else
	      {
	        this.editPanel.setVisibility(View.GONE);
	        this.routeCardGrid.setVisibility(View.GONE);
	        this.routeActionPanel.setVisibility(View.GONE);
	      }
	    }
	  }
  /**
   * Tracker whose card is being dragged, set by CardDragListener on long press.
   */
  private Tracker draggedTracker;
  /**
   * Pin for the last tapped position; onMarkerSelected removes the previous one on every tap.
   */
  private Marker editMarker;
  private Tracker editedTracker;
  private Journal editedJournal;
  private RouteData routeData;
  private View.OnClickListener cardClickListener;
  /**
   * Route layer and numbered markers drawn for the edited route; clearOverlays takes the RoutePath
   * and Marker entries off the map.
   */
  private List<Object> overlays;
  
  /**
   * Route-editing state shared by refresh2, onMarkerSelected, onRouteCalculated and
   * updateRouteLines.
   */
  final class RouteData
  {
    public Map<Object, Tracker> trackerByView;
    public Map<Object, Way> wayByView;
    public Map<String, Tracker> trackerByTime;
    public Object addButton;
    /**
     * Used as a set of way keys still waiting for calculation; the values are empty strings.
     */
    public Map<String, String> wayKeysActual;
    /**
     * Way card label and icon views, keyed by way key plus ":text" or ":icon".
     */
    public Map<String, Object> wayCardViews;
    /**
     * Calculated polyline per way; its presence marks a way as done, and removing it makes the
     * next refresh2 queue the way again.
     */
    public Map<Way, ArrayList<LatLng>> wayPoints;
    /**
     * Dashed paths currently added to the map, per way.
     */
    public Map<Way, RoutePath> wayPaths;
    public NotebookRouteView.RouteCalculationListener routeListener;
    public boolean mapMoveMode;
    public NotebookRouteView.CardDragListener cardDragListener;
    public View.OnClickListener deleteClickListener;
  }
  
  /**
   * On long press from a number label it climbs two parents to the card, starts a drag with the
   * card as local state, hides the card, and looks up the dragged tracker from the card view;
   * returning true consumes the press.
   */
  final class CardDragListener implements View.OnLongClickListener {
	    NotebookRouteView owner;

	    @Override
	    public final boolean onLongClick(View v)
	    {
	      View titleView = v;
	      if ((titleView instanceof TextView)) {
	        titleView = (View)titleView.getParent().getParent();
	      }
	      titleView.startDrag(ClipData.newPlainText("", ""),
	        new View.DragShadowBuilder(titleView), titleView, 0);
	      titleView.setVisibility(View.INVISIBLE);
	      
	      this.owner.draggedTracker = this.owner.routeData.trackerByView.get(titleView);
	      return true;
	    }
  }
  
  /**
   * Hands asynchronous path results to onRouteCalculated; currentWay marks the way whose
   * calculation is in flight and is null when the queue is idle.
   */
  final class RouteCalculationListener implements GraphHoperEventListener
  {
    NotebookRouteView owner;
    
    public Way currentWay;
    
    @Override
    public final void onPathCalculated(ArrayList<LatLng> points, double distance, long time)
    {
      this.owner.onRouteCalculated(points, distance, time);
    }
    
    @Override
    public final void onDataLoadingFinished() {}
  }
  
  protected NotebookRouteView()
  {
    super(null);
  }

  /**
   * Applies a map tap by mode and returns true when it was used: EDIT_FAW moves the edited tracker
   * anywhere, EDIT_POI needs a tapped marker and copies a POI's id and title unless its id is
   * "hotel_location", and EDIT_JOURNAL on a route appends or moves a point. Other cases redraw the
   * map and return false.
   */
  @Override
  public final boolean onMarkerSelected(LatLng point, Marker marker)
  {
    new StringBuilder().append("onMarkerSelected ").append(this.mode).append(" ").append(marker).append(" editMarker=").append(this.editedTracker);
    // The previous tap pin is removed first, whatever the mode.
    if (this.editMarker != null) {
      this.mapActivity.mapView.removeMarker(this.editMarker);
    }
    if (this.mode == ViewMode.EDIT_FAW)
    {
      if (this.editedTracker != null)
      {
        this.editedTracker.setLng(point.getLng());
        this.editedTracker.setLat(point.getLat());
        this.editMarker = createMarker(point);
        refresh2();
        return true;
      }
    }
    else if (this.mode != ViewMode.EDIT_JOURNAL)
    {
      if (this.mode == ViewMode.EDIT_POI)
      {
        if ((this.editedTracker != null) && (marker != null))
        {
          this.editedTracker.setLng(point.getLng());
          this.editedTracker.setLat(point.getLat());
          Object relatedObject = marker.getRelatedObject();
          new StringBuilder().append(" > relatedObject=").append(relatedObject).append(" : ").append(relatedObject == null ? "NNN" : relatedObject.getClass().getName());
          if ((relatedObject != null) && (relatedObject instanceof AGPoi))
          {
            AGPoi poi = (AGPoi)relatedObject;
            if (!poi.getId().equals("hotel_location"))
            {
              this.editedTracker.setObjectId(poi.getId());
              this.editedTracker.setTitle(poi.poi.getTitle());
              this.titleInput.setText(this.editedTracker.getTitle());
            }
          }
          refresh2();
          return true;
        }
      }
    }
    else
    {
      new StringBuilder().append("CW : ").append(this.editedJournal == null ? "N" : (Object)this.editedJournal.getJtype());
      if ((this.editedJournal != null) && (this.editedJournal.getJtype() == Journal.JTYPE.route))
      {
        if (this.selectedTracker == null)
        {
          // With no point selected, a new route tracker keyed by the current time is appended and
          // becomes selected, so later taps move it instead of adding more.
          this.selectedTracker = new Tracker();
          this.selectedTracker.setTime(System.currentTimeMillis());
          this.selectedTracker.setType(Tracker.TYPE.route);
          this.editedJournal.getTrackersList().add(this.selectedTracker);
        }
        else
        {
          // drop the calculated paths of the ways that touch the moved point
          for (Way way : this.editedJournal.getWaysMap().values())
          {
            // Matches ways that start or end with this tracker's time, e.g. time 2000 matches
            // "1000|2000" and "2000|3000".
            if (!way.getId().startsWith(this.selectedTracker.getTime() + "|") && !way.getId().endsWith("|" + this.selectedTracker.getTime())) {
              continue;
            }
            // Without points the way is queued again on the next refresh2.
            this.routeData.wayPoints.remove(way);
            RoutePath path = this.routeData.wayPaths.get(way);
            if (path != null)
            {
              this.mapActivity.mapView.removePath(path);
              this.routeData.wayPaths.remove(way);
            }
            new StringBuilder().append("remove path :").append(way.getId());
          }
        }
        this.selectedTracker.setLng(point.getLng());
        this.selectedTracker.setLat(point.getLat());
        this.editMarker = createMarker(point);
        refresh2();
        return true;
      }
    }
    // Unused taps still redraw the map, since the old pin was already removed.
    this.mapActivity.mapView.invalidate();
    return false;
  }
  
  /**
   * Shows text as the edit hint, or clears and hides the hint for null.
   */
  private void setEditText(String text)
  {
    if (text == null)
    {
      this.editHint.setText("");
      this.editHint.setVisibility(View.GONE);
    }
    else
    {
      this.editHint.setText(text);
      this.editHint.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Removes each RoutePath and Marker in overlays from the map, matching exact classes, then
   * empties the list; returns false when the list was already empty.
   */
  private boolean clearOverlays()
  {
    if (this.overlays.size() > 0)
    {
      for (Object ov : this.overlays) {
        if (ov.getClass() == RoutePath.class) {
        	mapActivity.mapView.removePath((RoutePath)ov);
        } else if (ov.getClass() == Marker.class) {
        	mapActivity.mapView.removeMarker((Marker)ov);
        }
      }
      this.overlays.clear();
      return true;
    }
    return false;
  }
  
  /**
   * Totals distance and duration over ways with a duration of 0 or more, skipping the -1
   * placeholders. E.g. ways (1200, 15) and (-1, -1) give distance 1200 and duration 15, and since
   * only 1 of 2 ways is counted, both parts get "[?]".
   */
  private void updateSummary()
  {
    String sRouteSummary = "";
    if ((this.editedJournal != null) && (this.editedJournal.getWaysMap().size() > 0))
    {
      int nAll = 0;
      int nCalculated = 0;
      int distance = 0;
      int duration = 0;
      for (Way w : this.editedJournal.getWaysMap().values())
      {
        if (w.getDuration() >= 0)
        {
          duration += w.getDuration();
          distance += w.getDistanceRoute();nCalculated++;
        }
        nAll++;
      }
      // Each part appears only for a positive total, and the two are separated by two spaces.
      if (distance > 0)
      {
        sRouteSummary = AGApplication.getInstance().getResources().getString(R.string.route_distance) + " " + CommonUtils.formatDistance((double)distance);
        if (nCalculated < nAll) {
          sRouteSummary = sRouteSummary + "[?]";
        }
      }
      if (duration > 0)
      {
        if (sRouteSummary.length() > 0) {
          sRouteSummary = sRouteSummary + "  ";
        }
        sRouteSummary += AGApplication.getInstance().getResources().getString(R.string.route_time) + " " + CommonUtils.formatDuration(duration);
        if (nCalculated < nAll) {
          sRouteSummary = sRouteSummary + "[?]";
        }
      }
    }
    this.routeSummary.setText(sRouteSummary);
  }
  
  /**
   * Updates one way card through the views registered under its key: the icon by transport type,
   * with the walk icon for foot and any other type, and the text as "->" plus distance and, on a
   * new line, duration when positive. Returns at once for null.
   */
  private void updateWayCard(Way wPars)
  {
    Way w = wPars;
    if (w == null) {
      return;
    }
    TextView tracker_text = (TextView)this.routeData.wayCardViews.get(w.getId() + ":text");
    ImageButton way_icon = (ImageButton)this.routeData.wayCardViews.get(w.getId() + ":icon");
    if (way_icon != null)
    {
      int resim = R.drawable.ic_directions_walk_black_24dp;
      if (w != null) {
        if (w.getWtype() == Way.WTYPE.bike) {
          resim = R.drawable.ic_directions_bike_black_24dp;
        } else if (w.getWtype() == Way.WTYPE.car) {
          resim = R.drawable.ic_directions_car_black_24dp;
        } else if (w.getWtype() == Way.WTYPE.bus) {
          resim = R.drawable.ic_directions_bus_black_24dp;
        } else if (w.getWtype() == Way.WTYPE.train) {
          resim = R.drawable.ic_train_black_24dp;
        } else if (w.getWtype() == Way.WTYPE.ship) {
          resim = R.drawable.ic_transport_boat_black_24dp;
        }
      }
      way_icon.setImageResource(resim);
    }
    if (tracker_text != null)
    {
      // E.g. distance 0 and duration 0 leave just "->".
      String txt = "->";
      if (w.getDistanceRoute() > 0) {
        txt = "->" + CommonUtils.formatDistance((double)w.getDistanceRoute());
      }
      if (w.getDuration() > 0)
      {
        if (txt.length() > 0) {
          txt = txt + "\n";
        }
        txt = txt + CommonUtils.formatDuration(w.getDuration());
      }
      tracker_text.setText(txt);
    }
  }
  
  // Stores the result for the current way and starts the calculation of the next pending one.
  private void onRouteCalculated(ArrayList<LatLng> points, double distance, long time)
  {
    ArrayList<LatLng> points2 = points;
    // Loops while a way can be settled at once: non-foot ways get a straight haversine distance,
    // foot ways get -1 when GraphHopper is not ready, and the next pass stores that value on
    // currentWay.
    while (this.routeData.wayKeysActual.size() != 0)
    {
      new StringBuilder().append("refreshRoute : ").append(this.routeData.wayKeysActual.size());
      // currentWay is null on the first call from refresh2, so nothing is stored then.
      if (this.routeData.routeListener.currentWay != null)
      {
        this.routeData.routeListener.currentWay.setDistanceRoute((int)distance);
        // Milliseconds become whole minutes, e.g. 750000 ms gives 12; a negative distance stores
        // -1 so updateSummary treats the way as not calculated.
        this.routeData.routeListener.currentWay.setDuration(distance < 0.0D ? -1 : (int)(time / 60000.0F));
        // Only a result with points records wayPoints and refreshes the way card; immediate
        // results store numbers only.
        if (points2 != null)
        {
          this.routeData.wayPoints.put(this.routeData.routeListener.currentWay, points2);
          updateWayCard(this.routeData.routeListener.currentWay);
        }
        this.routeData.wayKeysActual.remove(this.routeData.routeListener.currentWay.getId());
      }
      // Queue empty: draw paths for the calculated ways, clear currentWay so refresh2 can start a
      // new queue, and refresh the totals.
      if (this.routeData.wayKeysActual.size() == 0)
      {
        updateRouteLines();
        this.mapActivity.mapView.invalidate();
        this.routeData.routeListener.currentWay = null;
        updateSummary();
        return;
      }
      // Takes the first pending key; which one comes first depends on the map's iteration order.
      String key = (String)this.routeData.wayKeysActual.keySet().toArray()[0];
      this.routeData.routeListener.currentWay = this.editedJournal.getWaysMap().get(key);
      // Splits the key back into the two tracker times, e.g. "1000|2000" gives from 1000 and to
      // 2000.
      String[] ids = this.routeData.routeListener.currentWay.getId().split("\\|");
      Tracker from = this.routeData.trackerByTime.get(ids[0]);
      Tracker to = this.routeData.trackerByTime.get(ids[1]);
      if (this.routeData.routeListener.currentWay.getWtype() == Way.WTYPE.foot)
      {
        if (GraphHopperHelper.getInstance().isReady())
        {
          // Returns to wait; onPathCalculated calls back into this method with the result for
          // currentWay.
          GraphHopperHelper.getInstance().calcPath(from.getLat(), from.getLng(), to.getLat(), to.getLng(), this.routeData.routeListener);
          return;
        }
        distance = -1.0D;
      }
      else
      {
        distance = GeoMath.haversineDistance(from.getLat(), from.getLng(), to.getLat(), to.getLng());
      }
      // Results settled here carry no time and no points.
      time = -1L;
      points2 = null;
    }
  }
  
  /**
   * First removes from the map the paths of ways no longer in the edited journal, then adds a red
   * dashed path for each journal way that has points but no path yet; returns true only when a
   * path was removed.
   */
  private boolean updateRouteLines()
  {
    boolean updated = false;
    List<RoutePath> delPaths = new ArrayList();
    for (Way w : this.routeData.wayPaths.keySet())
    {
      RoutePath rp = this.routeData.wayPaths.get(w);
      if (rp != null) {
        if ((this.editedJournal == null) || (this.editedJournal.getWaysMap().get(w.getId()) == null)) {
          delPaths.add(rp);
        }
      }
    }
    for (RoutePath rp : delPaths)
    {
    	mapActivity.mapView.removePath(rp);
      updated = true;
    }
    if ((this.editedJournal != null) && (this.editedJournal.getWaysMap().size() > 0)) {
      for (Way w : this.editedJournal.getWaysMap().values()) {
        if ((this.routeData.wayPoints.get(w) != null) && (this.routeData.wayPaths.get(w) == null))
        {
          RoutePath rp = new RoutePath();
          rp.points = ((ArrayList)this.routeData.wayPoints.get(w));
          Paint mPaintRoute = new Paint();
          mPaintRoute.setColor(ContextCompat.getColor(this.activity, R.color.color_red));
          mPaintRoute.setAntiAlias(true);

          mPaintRoute.setStyle(Paint.Style.STROKE);
          mPaintRoute.setStrokeWidth(2.0F);

          // Dash pattern of 40 drawn, 40 skipped, starting at phase 0.
          PathEffect effect = new DashPathEffect(new float[] { 40.0F, 40.0F }, 0.0F);
          mPaintRoute.setPathEffect(effect);
          rp.paint = mPaintRoute;
          mapActivity.mapView.addPath(rp);
          this.routeData.wayPaths.put(w, rp);
          
        }
      }
    }
    return updated;
  }
  
  /**
   * Gates the activity call at the top of refresh2.
   */
  private boolean initialized;

  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }
  
  @Override
  protected final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Clears the app-wide position selector once the view leaves the window.
    AppData.getInstance().setPositionSelector(null);
  }
  
  
  /**
   * VIEW_ modes fill the list; EDIT_ modes drive the editor and how map taps are applied.
   */
  public enum ViewMode{VIEW_NB, VIEW_FAW, VIEW_ROUTE, EDIT_NOTE, EDIT_FAW, EDIT_JOURNAL, EDIT_POI}
  
  /**
   * Adds a red pin scaled to the selected-marker width with its aspect ratio kept, e.g. a 60x90
   * bitmap at width 40 becomes 40x60, hotspot at the bottom centre, and returns it so the caller
   * can remove it later.
   */
  private Marker createMarker(LatLng gp)
  {
    Marker marker = new Marker(gp);
    android.graphics.Bitmap markerBitmap = ((android.graphics.drawable.BitmapDrawable)mapActivity.getResources().getDrawable(R.drawable.redpinshadowed)).getBitmap();
    int markerWidth = (int)mapActivity.getResources().getDimension(R.dimen.map_marker_selected_size);
    markerBitmap = Bitmap.createScaledBitmap(markerBitmap, markerWidth, markerBitmap.getHeight() * markerWidth / markerBitmap.getWidth(), false);
    marker.setAnchor(new PointF(0.0F, 0.0F));
    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
    marker.setMarker(new BitmapDrawable(mapActivity.getResources(), markerBitmap));
    mapActivity.mapView.addMarker(marker);
    mapActivity.mapView.invalidate();
    return marker;
  }

	
}
