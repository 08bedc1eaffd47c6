/*
 * Holds the loaded data of one destination and its hotel: DAOs, index documents, media URL maps,
 * timestamps, ad settings and entries, weather and crowd info. The constructor copies every
 * argument into its field, then looks up the current hotel id in the "partnersInAlterMode"
 * preference map while holding FirebaseService.lock. For "state_2" or "state_0" it sets the
 * alter-mode flag on this object and in HotelInfoDocWrapper, and swaps in hotelInfoDoc2 or
 * hotelInfoDoc3 and the DAO's hotel image. All fields are public and can be changed after
 * construction.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;

import java.util.List;
import java.util.Map;

public class AppDataContainer {
    public DestinationDAO destination;
    public PoiTagIndexDoc poiTagIndexDoc;
    public MapArea mapArea;
    public NodeIndexDoc nodeIndexDoc;

    /**
     * Besides its own role, supplies the hotel image that replaces hotelImage when the partner
     * state is "state_0" or "state_2".
     */
    public HotelDAO hotelInfo;

    public String cityJsonDbTimestamp;
    public String hotelJsonDbTimestamp;

    public DestinationInfoDoc  destinationInfoDoc;
    public Map<String, String> attachNameToDocId;
    /**
     * Starts as the constructor argument but may be replaced by hotelInfoDoc2 or hotelInfoDoc3
     * depending on the partner state.
     */
    public HotelInfoDoc hotelInfoDoc;
    public String hotelImage;

    public AdvertisementDAO adsDAO;

    public Map<String, String> cityMediaUrls;
    public Map<String, String> cityLangMediaUrls;
    public Map<String, String> hotelMediaUrls;
    public Map<String, String> hotelLangMediaUrls;

    public String cityadsJsonTimestamp;

    public String parentSpecialNodeId;

    public AdsSettings adsSettings;

    public Map<String, String> cityadsMediaUrls;
    public List<AdsEntry> advertisments;
    public AdsNodeTagIndexDoc adsTagIndexDoc;

    public Meteo meteo;
    public MapClusterListDoc crowdInfo;

    public Map<String, String> mediaAttributes;

    /**
     * Used as hotelInfoDoc when the partner state is "state_2".
     */
    public HotelInfoDoc hotelInfoDoc2;

    /**
     * Used as hotelInfoDoc when the partner state is "state_0".
     */
    public HotelInfoDoc hotelInfoDoc3;

    /**
     * True only when the state is "state_2"; with no hotel id, no map entry or another state it
     * keeps the default false.
     */
    public boolean isAlterModeForPartner;

    public AppDataContainer(DestinationDAO destination,
                            HotelDAO hotelInfo,
                            AdvertisementDAO adsDAO,
                            PoiTagIndexDoc poiTagIndexDoc,
                            DestinationInfoDoc destinationInfoDoc,
                            HotelInfoDoc hotelInfoDoc,
                            MapArea mapArea,
                            NodeIndexDoc nodeIndexDoc,
                            Map<String, String> attachNameToDocId,
                            String parentSpecialNodeId,
                            String hotelImage,
                            Map<String, String> cityMediaUrls,
                            Map<String, String> cityLangMediaUrls,
                            Map<String, String> hotelMediaUrls,
                            Map<String, String> hotelLangMediaUrls,
                            String cityJsonDbTimestamp,
                            String hotelJsonDbTimestamp,
                            String cityadsJsonTimestamp,
                            AdsSettings adsSettings,
                            Map<String, String> cityadsMediaUrls,
                            List<AdsEntry> advertisments,
                            AdsNodeTagIndexDoc adsTagIndexDoc,
                            Meteo meteo,
                            MapClusterListDoc crowdInfo,
                            Map<String, String> mediaAttributes,
                            HotelInfoDoc hotelInfoDoc2,
                            HotelInfoDoc hotelInfoDoc3) {

        // All arguments are stored before the partner check, because that check overwrites
        // hotelInfoDoc and hotelImage; doing it the other way round would undo the swap.
        this.destination = destination;
        this.hotelInfo = hotelInfo;
        this.adsDAO = adsDAO;
        this.poiTagIndexDoc = poiTagIndexDoc;
        this.destinationInfoDoc = destinationInfoDoc;
        this.hotelInfoDoc = hotelInfoDoc;
        this.mapArea = mapArea;
        this.nodeIndexDoc = nodeIndexDoc;
        this.attachNameToDocId = attachNameToDocId;
        this.cityMediaUrls = cityMediaUrls;
        this.cityLangMediaUrls = cityLangMediaUrls;
        this.hotelMediaUrls = hotelMediaUrls;
        this.hotelLangMediaUrls = hotelLangMediaUrls;
        this.parentSpecialNodeId = parentSpecialNodeId;
        this.hotelImage= hotelImage;

        this. cityJsonDbTimestamp= cityJsonDbTimestamp;
        this. hotelJsonDbTimestamp = hotelJsonDbTimestamp;

        this.cityadsJsonTimestamp = cityadsJsonTimestamp;


        this.adsSettings = adsSettings;
        this.cityadsMediaUrls = cityadsMediaUrls;
        this.advertisments = advertisments;
        this.adsTagIndexDoc = adsTagIndexDoc;

        this.meteo = meteo;
        this.crowdInfo = crowdInfo;
        this.mediaAttributes = mediaAttributes;
        this.hotelInfoDoc2 = hotelInfoDoc2;
        this.hotelInfoDoc3 = hotelInfoDoc3;

        // With no hotel id the partner check is skipped, and the HotelInfoDocWrapper flag keeps
        // whatever value it had.
        String hotelId = AppPreferences.getInstance().getHotelId();
        if (hotelId != null){
            // Reads the preference map while holding the same lock as FirebaseService, so it reads
            // the map at a point where that service is not in the middle of a locked change.
            synchronized (FirebaseService.lock) {
                Map<String, String> partnersInAlterMode = AppPreferences.getInstance().getMap("partnersInAlterMode");
                String hotelState = partnersInAlterMode.get(hotelId);
                // For "state_2" an image from the DAO replaces the argument, and a non-null
                // hotelInfoDoc2 replaces hotelInfoDoc; a null one keeps the argument.
                if (hotelState != null && hotelState.equals("state_2")) {
                    isAlterModeForPartner = true;
                    HotelInfoDocWrapper.setAlterModeForPartner(true);
                    if (hotelInfo != null && hotelInfo.getHotelImage() != null) {
                        this.hotelImage = hotelInfo.getHotelImage();
                    }
                    if (hotelInfoDoc2 != null) {
                        this.hotelInfoDoc = hotelInfoDoc2;
                    }
                }
                // For "state_0" a non-null hotelInfoDoc3 replaces hotelInfoDoc, and the DAO's
                // image replaces hotelImage the same way.
                if (hotelState != null && hotelState.equals("state_0")) {
                    isAlterModeForPartner = false;
                    HotelInfoDocWrapper.setAlterModeForPartner(false);
                    if (hotelInfoDoc3 != null) {
                        this.hotelInfoDoc = hotelInfoDoc3;
                    }
                    if (hotelInfo != null && hotelInfo.getHotelImage() != null) {
                        this.hotelImage = hotelInfo.getHotelImage();
                    }
                }
            }
        }
        AppPreferences.getInstance().getDestinationIdOrNull();


    }
}
