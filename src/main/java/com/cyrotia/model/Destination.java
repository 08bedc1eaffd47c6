/*
 * Holds the settings of one destination: app links and colours, gallery look, languages, map
 * areas, logos, sync status and media sizes. It reports itself to HasMedia as not a hotel. The
 * static getTitle picks a display name from the per-language details in DestinationInfo and falls
 * back across languages when the preferred one has none. An instance initializer sets defaults for
 * colours, view type, image interval, time shift, status and the media flags before the
 * constructor body runs. Several getters create an empty object or collection on first call and
 * store it, so they never return null and callers may add to what they get back.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.HasMedia;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Destination implements  HasMedia
{
	public static final String EMPTY_DESTINATIONID = "6013cb190c0ab3a3829adfdc";
	
	/**
	 * Returns the name from the details for defaultLang. When that language has no entry, it walks
	 * Language.values() in declaration order and returns the first language that has details. For
	 * example, if details exist only for the third declared language and defaultLang has none, the
	 * third language's name is returned. It returns null when dest is null or has no details at
	 * all. Reading dest.getDestinationInfo() creates and stores an empty DestinationInfo on a
	 * destination that had none.
	 */
	public static String getTitle( Destination dest, Language defaultLang)
	{
		// getDestinationInfo never yields null here because it creates one on demand; the size
		// check sends an empty details map straight to the null result.
		if ( dest != null && dest.getDestinationInfo() != null &&  dest.getDestinationInfo().getDetails() != null && dest.getDestinationInfo().getDetails().size() != 0  )
		{
			DestinationDetails details = dest.getDestinationInfo().getDetails().get( defaultLang);
			if ( details != null )
				return details.getName();
			else
			{
				for ( Language lang : Language.values())
				{
					DestinationDetails availableDet = dest.getDestinationInfo().getDetails().get( lang );
					if ( availableDet !=null && availableDet != null )
						return availableDet.getName();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Media sizes are plain counters set by callers; this class does not compute them.
	 */
	private long adsMediaSize;
	private String androidLink;

	private String appPrimaryColor;
	private String contentDestination;
	private String countryId; 
	private DestinationInfo destinationInfo;

	private String galleryFontColor;
	private String galleryBGColor;
	private String galleryGradientBGColor;
	private String id;
	
	private int imageInterval;
	
	private String iosLink;
	private Map<Language, Long> langMediaSizes;
	private List<Language> languages;
	
	private Location location;
	private ImageFile logo;
	private StructureNode.LVIEW_TYPE lview;
	private List<MapArea> maps;
	private long mediaSize;
	private String name;
	private String password;
	private List<Language> publicLanguages;
	public boolean pushEnabled;
	private String qrUrl;
	private boolean enableVideos;
	private boolean enableFiles;
	private boolean advertisementPlaceHolder;

	private String replacedByDestination;
	private String salesOfDestination;
	private ImageFile secondLogo;
	private String slug;
	private SyncStatus status;
	private int timeZoneGmtShift;
	private int zoom;
	{
		// Instance initializer, run for every constructor before its body: a new destination
		// starts with status New, view ROND, imageInterval 5, GMT shift 2, videos and files
		// enabled, and no advertisement placeholder.
		this.advertisementPlaceHolder = false;
		this.status = SyncStatus.New;
		this.lview = StructureNode.LVIEW_TYPE.ROND;
		this.galleryFontColor = "#FFFFFF";
		this.galleryBGColor = "#CECECE";
		this.galleryGradientBGColor = "#808080";
		this.timeZoneGmtShift = 2;
		// A TreeMap keeps the sizes ordered by the Language enum's declaration order;
		// getLangMediaSizes substitutes a HashMap only if this field is later set to null.
		this.langMediaSizes = new TreeMap<Language, Long>();
		this.imageInterval= 5;
		this.enableVideos = true;
		this.enableFiles = true;
	}
	
	public Destination()
	{
		super();
	}
	public long getAdsMediaSize()
	{
		return this.adsMediaSize;
	}

	public String getAndroidLink()
	{
		return this.androidLink;
	}

	public String getAppPrimaryColor()
	{
		return this.appPrimaryColor;
	}

	public String getContentDestination()
	{
		return this.contentDestination;
	}

	public String getCountryId()
	{
		return this.countryId;
	}

	/**
	 * Creates and stores an empty DestinationInfo when none is set, so a setDestinationInfo(null)
	 * is replaced on the next read.
	 */
	public DestinationInfo getDestinationInfo()
	{
		if ( this.destinationInfo == null )
		{
			this.destinationInfo = new DestinationInfo();
		}
		return this.destinationInfo;
	}

	public String getGalleryBGColor()
	{
		return this.galleryBGColor;
	}

	public String getGalleryFontColor()
	{
		return this.galleryFontColor;
	}

	public String getGalleryGradientBGColor()
	{
		return this.galleryGradientBGColor;
	}
	@Override
	public String getId()
	{
		return this.id;
	}
	public int getImageInterval()
	{
		return this.imageInterval;
	}
	public String getIosLink()
	{
		return this.iosLink;
	}
	@Override
	public Map<Language, Long> getLangMediaSizes()
	{
		if ( this.langMediaSizes == null )
		{
			this.langMediaSizes = new HashMap<Language, Long>();
		}
		return this.langMediaSizes;
	}
	/**
	 * Lazily creates and stores an empty list, so additions made through the returned list are
	 * kept by this destination.
	 */
	public List<Language> getLanguages()
	{
		if ( this.languages == null )
		{
			this.languages = new ArrayList<Language>();
		}
		return this.languages;
	}
	/**
	 * Same lazy creation as getLanguages: a missing location becomes a stored empty Location,
	 * never null.
	 */
	public Location getLocation()
	{
		if ( this.location == null )
		{
			this.location = new Location();
		}
		return this.location;
	}
	public ImageFile getLogo()
	{
		return this.logo;
	}
	public StructureNode.LVIEW_TYPE getLview()
	{
		return this.lview;
	}
	public List<MapArea> getMaps()
	{
		if ( this.maps == null )
		{
			this.maps = new ArrayList<MapArea>();
		}
		return this.maps;
	}
	@Override
	public long getMediaSize()
	{
		return this.mediaSize;
	}
	public String getName()
	{
		return this.name;
	}
	public String getPassword()
	{
		return this.password;
	}
	/**
	 * @return the publicLanguages or if not set all languages
	 */
	public List<Language> getPublicLanguages()
	{
		// An empty list is treated like null and both fall back to getLanguages(). That returns
		// the stored languages list itself, so changes to the returned list then alter languages,
		// not publicLanguages.
		if ( this.publicLanguages == null || this.publicLanguages.isEmpty() )
			return getLanguages();
		return this.publicLanguages;
	}
	public String getQrUrl()
	{
		return this.qrUrl;
	}
	public String getReplacedByDestination()
	{
		return this.replacedByDestination;
	}
	public String getSalesOfDestination()
	{
		return this.salesOfDestination;
	}
	public ImageFile getSecondLogo()
	{
		return this.secondLogo;
	}
	public String getSlug()
	{
		return this.slug;
	}
	public SyncStatus getStatus()
	{
		return this.status;
	}
	public int getTimeZoneGmtShift()
	{
		return this.timeZoneGmtShift;
	}
	public int getZoom()
	{
		return this.zoom;
	}

	public boolean isAdvertisementPlaceHolder()
	{
		return this.advertisementPlaceHolder;
	}

	public boolean isEnableFiles()
	{
		return this.enableFiles;
	}

	public boolean isEnableVideos()
	{
		return this.enableVideos;
	}

	/**
	 * Fixed false: through HasMedia a Destination is never treated as a hotel.
	 */
	@Override
	public boolean isHotel()
	{
		return false;
	}

	public boolean isPushEnabled()
	{
		return this.pushEnabled;
	}

	public void setAdsMediaSize(long adsMediaSize)
	{
		this.adsMediaSize = adsMediaSize;
	}

	public void setAdvertisementPlaceHolder(boolean advertisementPlaceHolder)
	{
		this.advertisementPlaceHolder = advertisementPlaceHolder;
	}
	
	public void setAndroidLink(String androidLink)
	{
		this.androidLink = androidLink;
	}

	public void setAppPrimaryColor(String appPrimaryColor)
	{
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setContentDestination(String contentDestination)
	{
		this.contentDestination = contentDestination;
	}

	public void setCountryId(String countryId)
	{
		this.countryId = countryId;
	}

	public void setDestinationInfo(DestinationInfo destinationInfo)
	{
		this.destinationInfo = destinationInfo;
	}

	/**
	 * @param enableFiles the enableFiles to set
	 */
	public void setEnableFiles( boolean enableFiles )
	{
		this.enableFiles = enableFiles;
	}

	/**
	 * @param enableVideos the enableVideos to set
	 */
	public void setEnableVideos( boolean enableVideos )
	{
		this.enableVideos = enableVideos;
	}

	public void setGalleryBGColor(String galleryBGColor)
	{
		this.galleryBGColor = galleryBGColor;
	}

	public void setGalleryFontColor(String galleryFontColor)
	{
		this.galleryFontColor = galleryFontColor;
	}

	public void setGalleryGradientBGColor(String galleryGradientBGColor)
	{
		this.galleryGradientBGColor = galleryGradientBGColor;
	}


	public void setId(String id)
	{
		this.id = id;
	}
	public void setImageInterval(int imageInterval)
	{
		this.imageInterval = imageInterval;
	}
	public void setIosLink(String iosLink)
	{
		this.iosLink = iosLink;
	}
	@Override
	public void setLangMediaSizes(Map<Language, Long> langMediaSizes)
	{
		this.langMediaSizes = langMediaSizes;
	}

	public void setLanguages(List<Language> languages)
	{
		this.languages = languages;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public void setLogo(ImageFile logo)
	{
		this.logo = logo;
	}
	public void setLview(StructureNode.LVIEW_TYPE lview)
	{
		this.lview = lview;
	}
	public void setMaps(List<MapArea> maps)
	{
		this.maps = maps;
	}
	@Override
	public void setMediaSize(long mediaSize)
	{
		this.mediaSize = mediaSize;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @param publicLanguages the publicLanguages to set
	 */
	public void setPublicLanguages( List<Language> publicLanguages )
	{
		this.publicLanguages = publicLanguages;
	}

	public void setPushEnabled(boolean pushEnabled )
	{
		this.pushEnabled= pushEnabled;
	}

	public void setQrUrl(String qrUrl )
	{
		this.qrUrl = qrUrl;
	}

	public void setReplacedByDestination(String replacedByDestination)
	{
		this.replacedByDestination = replacedByDestination;
	}
	public void setSalesOfDestination(String salesOfDestination)
	{
		this.salesOfDestination = salesOfDestination;
	}
	public void setSecondLogo(ImageFile secondLogo)
	{
		this.secondLogo = secondLogo;
	}
	public void setSlug(String slug)
	{
		this.slug = slug;
	}

	public void setStatus(SyncStatus status)
	{
		this.status = status;
	}

	public void setTimeZoneGmtShift(int timeZoneGmtShift)
	{
		this.timeZoneGmtShift = timeZoneGmtShift;
	}


	public void setZoom(int zoom)
	{
		this.zoom = zoom;
	}
}
