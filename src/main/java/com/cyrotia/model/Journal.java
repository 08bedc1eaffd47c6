/*
 * Holds one journal: text fields, access and type, comments, an ordered list of trackers and a map
 * of ways between them. Each way is keyed "t1|t2" from the times of the two trackers it joins. The
 * static helpers use these keys to find trackers by timestamp, and on removal to drop the ways
 * touching a tracker and link the neighbours left behind. getStyle turns the style string into a
 * property map.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Journal
{
	/**
	 * Parses text like "color: red; size:12" into {color=red, size=12}. Pieces with no colon are
	 * skipped, and only the first colon splits, so "a:b:c" gives a -> b:c; a later duplicate key
	 * wins. A null or empty style returns null rather than an empty map.
	 */
	public static Map<String, String> getStyle( Journal item )
	{
		if ( item == null || item.getStyle() == null || item.getStyle().length() == 0 )
			return null;
		Map<String, String> stylesMap = new HashMap<String, String>();
		String[] stylesLines = item.getStyle().trim().split( ";" );
		for ( String singleStype : stylesLines )
		{
			String[] definition = singleStype.split( ":", 2 );
			if ( definition.length < 2 )
				continue;
			stylesMap.put( definition[0].trim(), definition[1].trim() );
		}
		return stylesMap;
	}
	
	/**
	 * Linear scan that returns the first tracker whose time equals timeStamp, or null.
	 */
	public static Tracker getTracker(Journal journal, long timeStamp)
	{
		if ( journal == null || journal.getTrackersList() == null || journal.getTrackersList().size() == 0 )
			return null;

		for ( Tracker tr : journal.getTrackersList())
		{
			if ( tr.getTime() == timeStamp )
				return tr;
		}

		return null;
	}

	/**
	 * Any failure, including a time string that is not a long, yields null.
	 */
	public static Tracker getTracker(Journal journal, String time)
	{
		try
		{
			return getTracker( journal, Long.parseLong( time ) );
		}
		catch ( Exception e )
		{}
		return null;
	}

	/**
	 * Returns null for a null journal or one without trackers, but an empty list when trackers
	 * exist and none match.
	 */
	public static List<Tracker> getTrackersByObjectId(Journal journal, String stId)
	{
		if ( journal == null || journal.getTrackersList() == null || journal.getTrackersList().size() == 0 )
			return null;

		List<Tracker> ret = new ArrayList<Tracker>();

		for ( Tracker tr : journal.getTrackersList())
		{
			if ( tr.getObjectId()!=null && tr.getObjectId().equals( stId ) )
				ret.add( tr );
		}
		
		return ret;
	}

	/** removes tracker and referenced way(s)
	 * @return Tracker removed
	 */
	public static Tracker removeTracker(Journal journal, long timeStamp)
	{
		Tracker tr = getTracker( journal, timeStamp );
		if ( tr == null )
			return null;

		journal.getTrackersList().remove( tr );

		// remove Path if available to this tracker
		if ( journal.getWaysMap() != null && journal.getWaysMap().size() > 0 )
		{
			int changed = 0;
			// Copies the values so entries can be removed from the map during the loop without
			// breaking iteration.
			Collection<Way> ways = new ArrayList<Way>( journal.getWaysMap().values() );
			for ( Way w : ways )
			{
				// A way belongs to the removed tracker when its id starts with "T|" or ends with
				// "|T", where T is the tracker's time.
				if ( w.getId().startsWith( tr.getTime()+"|" ) || w.getId().endsWith( "|"+tr.getTime() ) )
				{
					journal.getWaysMap().remove( w.getId() );
					changed++;
				}
			}
			

			// reconnect consecutive remaining trackers with default ways where missing
			List<Tracker> tracks = journal.getTrackersList();

			// Example: trackers 10, 20, 30 with ways 10|20 and 20|30. Removing 20 drops both ways,
			// then the walk over the remaining 10 and 30 adds a foot way 10|30 with duration and
			// distance -1. Existing ways between neighbours are kept, and nothing is added when no
			// way was removed.
			if ( changed > 0 && tracks != null && tracks.size() > 1 )
			{
				Tracker t1 = null;
				for ( Tracker t0 : tracks )
				{
					if ( t1 != null )
					{
						String sId = ""+ t1.getTime() + "|"+t0.getTime();
						Way way = journal.getWaysMap().get( sId );
						if ( way == null )
						{
							way = new Way();
							way.setId( sId );
							way.setDuration( -1 );// no time
							way.setDistanceRoute( -1 );// no distance known
							way.setWtype( Way.WTYPE.foot );
							journal.getWaysMap().put( sId, way );
						}
					}
					t1 = t0;
				}
			}


		}
		return tr;
	}

	/**
	 * A time string that is not a long returns null without removing anything.
	 */
	public static Tracker removeTracker( Journal journal, String time )
	{
		try
		{
			return removeTracker( journal, Long.parseLong( time ) );
		}
		catch ( Exception e )
		{}
		return null;
	}

	private JACCESS access;
	private List<Comment> comments;
	private long date;
	private String destinationId;
	private String deviceCode;
	private String hotelId;
	private String id;
	private JTYPE jtype;
	private String style;
	private String subtitle;
	private String text;
	private String title;
	private List<Tracker> trackersList;
	private String userId;
	private Map<String, Way> waysMap;
	{
		this.access = null;
		this.status = SyncStatus.New;
	}
	public JACCESS getAccess()
	{
		return this.access;
	}
	public List<Comment> getComments()
	{
		if ( this.comments == null )
		{
			this.comments = new ArrayList<Comment>();
		}
		return this.comments;
	}
	public long getDate()
	{
		return this.date;
	}
	public String getDestinationId()
	{
		return this.destinationId;
	}
	public String getDeviceCode()
	{
		return this.deviceCode;
	}
	public String getHotelId()
	{
		return this.hotelId;
	}
	public String getId()
	{
		return this.id;
	}
	public JTYPE getJtype()
	{
		return this.jtype;
	}

	/**
	 * Declared after the initializer that sets it, which Java allows; having no initializer of its
	 * own, it keeps the New value.
	 */
	private SyncStatus status;

	public SyncStatus getStatus()
	{
		return this.status;
	}
	public String getStyle()
	{
		return this.style;
	}
	public String getSubtitle()
	{
		return this.subtitle;
	}
	public String getText()
	{
		return this.text;
	}
	public String getTitle()
	{
		return this.title;
	}
	/**
	 * @return the trackersList
	 */
	public List<Tracker> getTrackersList()
	{
		if ( this.trackersList == null )
			this.trackersList = new ArrayList<Tracker>();
		return this.trackersList;
	}
	public String getUserId()
	{
		return this.userId;
	}
	/**
	 * @return the waysMap
	 */
	public Map<String, Way> getWaysMap()
	{
		if ( this.waysMap == null )
		{
			this.waysMap = new HashMap<String, Way>();
		}
		return this.waysMap;
	}

	public void setAccess( JACCESS access )
	{
		this.access = access;
	}
	public void setComments( List<Comment> comments )
	{
		this.comments = comments;
	}
	public void setDate( long date )
	{
		this.date = date;
	}
	public void setDestinationId( String destinationId )
	{
		this.destinationId = destinationId;
	}
	public void setDeviceCode( String deviceCode )
	{
		this.deviceCode = deviceCode;
	}
	public void setHotelId( String hotelId )
	{
		this.hotelId = hotelId;
	}
	public void setId( String id )
	{
		this.id = id;
	}
	public void setJtype( JTYPE jtype )
	{
		this.jtype = jtype;
	}
	public void setStatus( SyncStatus status )
	{
		this.status = status;
	}
	public void setStyle( String style )
	{
		this.style = style;
	}
	public void setSubtitle( String subtitle )
	{
		this.subtitle = subtitle;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	/**
	 * @param trackersList the trackersList to set
	 */
	public void setTrackersList( List<Tracker> trackersList )
	{
		this.trackersList = trackersList;
	}

	public void setUserId( String userId )
	{
		this.userId = userId;
	}

	public void setWaysMap( Map<String, Way> wayMap )
	{
		this.waysMap = wayMap;
	}

	public static enum JACCESS
	{
		lnk, pub;
	}
	public static enum JTYPE
	{
		faw, plan, route
	}
}
