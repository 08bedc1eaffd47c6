package com.cyrotia.audioguide.data;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import com.graphhopper.util.Helper;
import com.graphhopper.util.Unzipper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.DownloadUrls;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.download.AGDownloadManager;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.DownloadInfoProto;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.download.IDownloadListener;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AdsSettings;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.json.JsonRequestHelper.DownloadDescriptor;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import crash.log.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.concurrent.ConcurrentMap;

public class AppData {

	private static final String LOG_TAG = "AppData";
	

	private volatile DestinationDAO destination = null;

	public Map<String, Node> nodesCity = new HashMap<String, Node>();
	private final List<Node> staticNodes = new ArrayList<Node>();

	private volatile AppDataContainer container = null;
	private AdsSettings adsSettings = null;
	
	private volatile Map<String, Event> poiTodayEvents = null; // this field has a "today events" poi id

	private final ConcurrentMap<String, Integer> citiesTotalPercentsCount;
	private final ConcurrentMap<String, Timer> checkDlsTimer2;

	private Map<String, Integer> currentDlsPercentsForHelps;

	boolean excludeHelpsFromPercentCounting;

	private Set<String> lastReadNews;

	private HotelInfo hotelInfo;
	
	private boolean wasJournalHelpLoaded;
	
	private void setAdsFields(AppDataContainer container) {
		this.adsSettings = container.adsSettings;
		AdsManager.getInstance().loadTimings();
	}

	private void setCurrentDlsPercentsForHelps(Map<String,Integer> currentDlsPercentsForHelps) {
		this.currentDlsPercentsForHelps = currentDlsPercentsForHelps;
	}

	private void setFields(AppDataContainer container) {
		if (container == null || container.destination == null) {
			return;
		}
		this.container = container;

		Context context = AGApplication.getInstance().getApplicationContext();
		
		
		try {		
			
			setFilterAdsCache((container.adsTagIndexDoc != null) ? container.adsTagIndexDoc.adsNodeTagIndex : new AdsNodeTagIndex());
			
			poiTodayEvents = new HashMap<String, Event>();
			if (UserDb.getInstance(context) != null) {
			for (Event event : UserDb.getInstance(context).getEventsByDate(new Date().getTime(), null)) {
				if (event.getType().equals(Event.EventType.POI)) {
					poiTodayEvents.put(event.getObjectId(), event);
				}
			}
		  }
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "Exception!", e);
		}
		
		getDestination().setRootNodeId(AppPreferences.getInstance().getDestinationId());
		
		try {
			staticNodes.clear();
			addStaticCityNodes();

			Node originalRootNode = getDestination().getNodeById(AppPreferences.getInstance()
					.getDestinationId());
			
			// city root node with the static nodes put in front of its children
			Node stubCityRootNode = new Node();
			stubCityRootNode.setId(AppPreferences.getInstance().getDestinationId());
			stubCityRootNode.setName(getDestination().getName());
			
			List<String> stubCityRootNodeChildNodeIds  = new ArrayList<String>();
			
			
			if (originalRootNode != null) {
				stubCityRootNodeChildNodeIds = new ArrayList<String>(originalRootNode.getChildNodeIds());
			}
			
			while (true) {
				try {
					int i = 0;
					for (Node n : staticNodes) {
						stubCityRootNodeChildNodeIds.add(i, n.getId());
						i++;
					}
					break;
				} catch (Exception e) {
					try {
						stubCityRootNodeChildNodeIds.clear();
						if (originalRootNode != null) {
							stubCityRootNodeChildNodeIds = new ArrayList<String>(originalRootNode.getChildNodeIds());
						}
						Thread.sleep(1000);
						continue;
					} catch (InterruptedException e2) {
						
					}
				}
			}
			
			
			stubCityRootNode.setChildNodeIds(stubCityRootNodeChildNodeIds);
			if (originalRootNode != null) {
				stubCityRootNode.setLview(originalRootNode.getLview());
				stubCityRootNode.setGalleryBGColor(originalRootNode.getGalleryBGColor());
				stubCityRootNode.setGalleryFontColor(originalRootNode.getGalleryFontColor());
				stubCityRootNode.setGalleryGradientBGColor(originalRootNode.getGalleryGradientBGColor());
				stubCityRootNode.setFromAttachment(originalRootNode.isFromAttachment());
				if (originalRootNode.isFromAttachment()) {
					stubCityRootNode.setType(IHotelNode.NODE_TYPE.INFO.name());
				}
			}
			
			
			// put city root node
			destination.getParentNodes().put(AppPreferences.getInstance()
					.getDestinationId(),
					stubCityRootNode);
			
			nodesCity.clear();
			nodesCity = new HashMap<String, Node>(destination.getParentNodes());

			
			AppPreferences appPreferences = AppPreferences.getInstance();
			String appPrimaryColor = getDestination().getAppPrimaryColor();
			appPreferences.preferences.edit().putString("city_color", appPrimaryColor)
					.commit();
			
			collectChildNodes(getDestination().getCityRootNode());

			setOffersRootNodeId(container.parentSpecialNodeId);
		} catch (NullPointerException e) {
			AppLog.error(LOG_TAG,
					"The real destination id is not available at this moment. Too early to ask.", e);
		}

		if (AppPreferences.getInstance().getHotelId() != null) {
			hotelInfo = container.hotelInfo;
		}
		if(lastReadNews == null) {
			 BufferedReader br = null;
			 FileReader fr = null;
			 try {
				 String filePath = DeviceUtils.getFilesPath();
				 File f2 = new File(filePath);
				 if(f2.exists()) {
					 f2= new File(filePath, "readnews.txt");
					 if(f2.exists()) {
						fr = new FileReader(f2);
						br = new BufferedReader(fr);
						StringBuilder sb = new StringBuilder();
						String s;
						try {
							while((s = br.readLine()) != null) {
								sb.append(s);
							}
							s = sb.toString();
						}finally {
							br.close();
						}
						Set<String> readNews = new HashSet<String>();
						StringTokenizer st = new StringTokenizer(s, ";");
					    while(st.hasMoreTokens()) {
					    	readNews.add(st.nextToken());
					    }
					    setLastReadNews(readNews);
					 }
				 }
			    } catch (Exception e) {
			        AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			    }
				finally {
			        try {
			            if (br != null)
			                br.close();
			        } catch (Exception e) {
			        	AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			        }
			    }
		}

		
		if(container.hotelImage != null) {
			try{
				AppPreferences.getInstance().setHotelImage(container.hotelImage);
				Map<String, String> partnersData = AppPreferences.getInstance().getMap("partnersData");
				String newPartnersData = partnersData.get(AppPreferences.getInstance().getHotelId());
				if (newPartnersData != null) {
					try {
						String [] values = newPartnersData.split("@@");
						if(!container.hotelImage.equals(values[3])) {
							partnersData.put(
									AppPreferences.getInstance().getHotelId(),
									values[0] + "@@" + values[1] + "@@" + values[2]+ "@@" + container.hotelImage+ "@@" 
							+ values[4] + "@@" + values[5] + "@@" + values[6]+ "@@" + values[7]);
							AppPreferences.getInstance().storeMap(partnersData, "partnersData");
						}
					} catch(Exception e) {
						AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
					}
			}
			} catch(Exception e) {
				AppLog.error(LOG_TAG, "Last read news fires exception: ", e);
			}
		}
		setAdsFields(container);
	}
	
	
	// splits the map into maps of at most ceil(data.size() / size) entries each
	public static List<Map<String,String>> split(Map<String,String> data, int size) 
	{
		Map<String,String> tmpHash = new HashMap<String, String>();
		List<Map<String,String>> outerList = new ArrayList<Map<String, String>>();
		int maxHashSize = data.size() / size;
		if (data.size() % size != 0) { 
			maxHashSize++;
		}
		int count = 0;
		int df = 0;
		for(Map.Entry<String, String> ent : data.entrySet()){
			if (count < maxHashSize) {
				tmpHash.put(ent.getKey(), ent.getValue());
				count++; df++;
			}
			if (count == maxHashSize || df == data.size()) {	
				outerList.add(tmpHash);
				tmpHash = new HashMap<String, String>(); 
				count = 0;
			}
		}
		return outerList;
	}
	
	
	private ArrayList<DownloadDescriptor[]> splitDescriptors(DownloadDescriptor[] downloadDescriptors, int size) {
		ArrayList<DownloadDescriptor[]>dslv = new ArrayList<DownloadDescriptor[]>();
		ArrayList<Map<String,String>> splitList[] = new ArrayList[downloadDescriptors.length];
		for (int i = 0; i < downloadDescriptors.length; i++) {
			if (downloadDescriptors[i] != null) {	
			  splitList[i] = (ArrayList<Map<String, String>>) split(downloadDescriptors[i].mediaFilesToDownload, size);
			} else {
				splitList[i] = new  ArrayList<Map<String,String>>();	
			}
			// fill with empty maps
			while (splitList[i].size() < size) {
			  splitList[i].add(new HashMap<String,String>());
			}
		}
		for (int i = 0; i < size; i++) {
			DownloadDescriptor[] split = new JsonRequestHelper.DownloadDescriptor[downloadDescriptors.length];
			for (int inner = 0; inner < downloadDescriptors.length; inner++) {
				if (downloadDescriptors[inner] != null) {
					split[inner] = new DownloadDescriptor(downloadDescriptors[inner].domainName, (splitList[inner] != null) ? 
							splitList[inner].get(i) : new HashMap<String,String>() , downloadDescriptors[inner].mediaFolder);
				} else {
					split[inner] = null;
				}
			}
			dslv.add(split);
		}
		
		return dslv;
	}
	
	
	private void startDownloadsJournalVideo() {
		wasJournalHelpLoaded = false;
		String localVideoPath = ResourceProvider.getlocalJournalVideoPath();
		String videoUrl = DownloadUrls.getJournalDemoVideoUrl();
		AGDownloadManager
		.getInstance().download(
				new DownloadInfoProto(
						IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
						localVideoPath,
						videoUrl
						), null);
	}
	
	private void startDownloadsTiles(String cityId) {
		String tilesFileName = DeviceUtils.getDownloadPath()
				+ File.separator + cityId + "_2.mbtiles";
		String graphUrl = "http://citydata.example/pub/city/1/" + cityId + "/" + cityId + "_2.mbtiles";
		
		AGDownloadManager
		.getInstance().download(
				new DownloadInfoProto(
						IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
						tilesFileName, graphUrl), null);
		
		Map<String, BoundingBox> map = null;
		AppDataContainer adc = getContainer();
		if (AppPreferences.getInstance().getDestinationId() != null && AppPreferences.getInstance().getDestinationId().equals(cityId)) {
			if (adc != null && adc.mapArea != null && adc.mapArea.getRouteFindingAreas() != null
					&& !adc.mapArea.getRouteFindingAreas().isEmpty()) {
				map = adc.mapArea.getRouteFindingAreas();
			}
		}
			
		if (map  == null && JsonRequestHelper.jDocForCitiesMap != null) {
			JsonDoc jd = JsonRequestHelper.jDocForCitiesMap.get(cityId);
			if (jd != null && jd.mapArea != null && jd.mapArea.getRouteFindingAreas() != null
					&& !jd.mapArea.getRouteFindingAreas().isEmpty()) {
				map = jd.mapArea.getRouteFindingAreas();
			}
		}

		if (map != null && ! map.isEmpty()) {
			
			downloadGraphHopperSubdestination(cityId, map);
		
		} else {
		
			File mapsDirectory = new File(
					DeviceUtils.getDownloadPath() + File.separator + cityId + "_13-gh");
			if (!mapsDirectory.exists() || !mapsDirectory.isDirectory()
				|| (mapsDirectory.list().length == 0)) {
				final String localFileName = DeviceUtils.getDownloadPath()
					+ File.separator + cityId + "_13-gh.ghz";
				graphUrl = "http://citydata.example/pub/city/1/" + cityId + "/" + cityId + "_13-gh.ghz";
				AGDownloadManager
						.getInstance().download(
								new DownloadInfoProto(
										IDownload.DOWTYPE.TYPE_DM_DOWNLOAD,
										localFileName, graphUrl),
								new IDownloadListener() {

									@Override
									public void onDownloadProgressChanged(
											IDownload download, int progress) {
									}

									@Override
									public void onDownloadFinished(
											IDownload download) {
										File destinationFile = new File(
												localFileName);
										if (!destinationFile.exists()) {
											return;
										}
			
										destinationFile.renameTo(new File(
												localFileName + "_"));
			
										HandlerThread ht = new HandlerThread("unzipperTread");
										ht.start();
										Handler handler = new Handler(ht.getLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {
												Unzipper unzipper = new Unzipper();
												try {
													unzipper.unzip(localFileName + "_",
															Helper.pruneFileEnd(localFileName + "_"),
															true);
												} catch (IOException e) {
													AppLog.wtf(LOG_TAG,
															"Could not unzip graphhopper file :" + localFileName);
												}
											}
										});
									}
								});
			}
		}
	}
	
	
	private void updateCityPercents(final String cityId, int summPercents) {
		try {
			Map<String, String> newCitiesViewModeProgress = AppPreferences.getInstance().getMap("citiesViewMode");
			String cityModeRes = newCitiesViewModeProgress.get(cityId);
			if (cityModeRes != null && !cityModeRes.equals("online")) {
				if(excludeHelpsFromPercentCounting) {
					boolean downloadingComplete = ((summPercents >= 100) ? true : false);
					if (downloadingComplete) {
						newCitiesViewModeProgress.put(cityId, "100");
						AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
						citiesTotalPercentsCount.put(cityId, 100);
						
						Timer timer = checkDlsTimer2.get(cityId);
						if (timer != null) {
							timer.cancel();
							checkDlsTimer2.remove(cityId);
						}
						if (cityId.equals(AppPreferences.getInstance().getDestinationId()) && !getAppDataUpdate()) {
							startAppDataUpdate();
						}
					} else { 
						summPercents = 10 + (int) (summPercents * 0.9f);
						Integer prev = citiesTotalPercentsCount.get(cityId);
						prev = (prev == null) ? 0 : prev;
						if (prev.intValue() <= summPercents) {
							newCitiesViewModeProgress.put(cityId, String.valueOf(summPercents));
							AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
							citiesTotalPercentsCount.put(cityId, summPercents);
						}
					}
				} else {
				
				int dlsInProgress = 0;
				boolean finalPercent_10 = true;
				
				try {
					  List<IDownload> dls = DMDownloadManager.getInstance().getDownloadsFromProvider();
					  if (dls != null && currentDlsPercentsForHelps != null && !currentDlsPercentsForHelps.isEmpty()) {
						  
						  for (IDownload dl : dls) {
						  if (dl != null) {
							  String dlStr = dl.toString();
							 
							  if (dlStr.contains("TYPE_DM") && dlStr.contains("::")) {
								  
								  for(String key : currentDlsPercentsForHelps.keySet()) {
									  
									  if (dlStr.contains(key)) {
										  
										  String[] split = dlStr.split("::");
										  if (Integer.parseInt(split[0]) > 0 && Integer.parseInt(split[1]) > 0) {
											 // put the last progress
												 currentDlsPercentsForHelps.put(key, Integer.parseInt(split[2]));
												 
												 // we need to track journal help for summary progress
												 if (dlStr.contains("CyroTia-Journal") && dlStr.contains(".mp4") && !dlStr.contains("INVALID")
														 && Integer.parseInt(split[2]) == 100) {
													 wasJournalHelpLoaded = true;
												 }
										  }
										  break;
									  }
								  }
								  
							  }
						  }
						  }
						 
						  
						  for(String key : currentDlsPercentsForHelps.keySet()) {
							  Integer val = currentDlsPercentsForHelps.get(key);
							  val = (val == null) ? 0 : val;
							  dlsInProgress = dlsInProgress + val.intValue();
							  if (val.intValue() < 100) {
								  finalPercent_10 = false; 
							  }
						  }
					  }
				} catch (Exception e) {
					// fall back to the old progress calculation
					dlsInProgress = -1;
					finalPercent_10 = true;
					AppLog.error(LOG_TAG, "Exception!", e);
				}
				
				
				if (finalPercent_10 && summPercents >= 100  ) {
					newCitiesViewModeProgress.put(cityId, "100");
					AppPreferences.getInstance().storeMap(
							newCitiesViewModeProgress, "citiesViewMode");
					citiesTotalPercentsCount.put(cityId, 100);

					Timer timer = checkDlsTimer2.get(cityId);
					if (timer != null) {
						timer.cancel();
						checkDlsTimer2.remove(cityId);
						
					}
					if (cityId.equals(AppPreferences.getInstance().getDestinationId()) && !getAppDataUpdate()) {
						startAppDataUpdate();
					}
				} else {
					if (dlsInProgress >= 0) {
						// average progress of the helps, 100 when there are none
						int coeff = currentDlsPercentsForHelps.size() > 0 ? dlsInProgress / currentDlsPercentsForHelps.size() : 100;
						 
						summPercents =  10 + (int)(0.8f * summPercents) + (int)(0.1f * coeff);
						
					} else {
						// download manager query failed
						summPercents =  20 + (int)(0.8f * summPercents);
					}
				
					// the stored progress never goes backwards
					Integer prev = citiesTotalPercentsCount.get(cityId);
					prev = (prev == null) ? 0 : prev;
					if (prev.intValue() <= summPercents) {
						newCitiesViewModeProgress.put(cityId, String.valueOf(summPercents));
						AppPreferences.getInstance().storeMap(newCitiesViewModeProgress, "citiesViewMode");
						citiesTotalPercentsCount.put(cityId, summPercents);
					}
				}
				
				
				}
			}
		} catch (Exception ex) {
			AppLog.error(LOG_TAG, "Exception!!!", ex);
			Timer timer = checkDlsTimer2.get(cityId);
			if (timer != null) {
				timer.cancel();
				checkDlsTimer2.remove(cityId);
			}
			citiesTotalPercentsCount.remove(cityId);
			if (!getAppDataUpdate()) {
				startAppDataUpdate();
			}
		}
	}
	
	
}
