package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;

import java.io.File;

public class MediaPathHelper {

    /**
     * Returns a local file path if downloaded, else the remote URL, else null when no map has the
     * image or no container exists.
     */
    public static String getFullImagePath(String path) {
        //if it is a file name and not full path to file
        String imageName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());

        String resPath = null;
        String cityId = null;
        String hotelId = null;
        String cityLang = null;
        String hotelLang = null;
        String prefolder = null;

        AppDataContainer container = AppData.getInstance().getContainer();
        cityId = AppPreferences.getInstance().getDestinationId();
        cityLang = AppPreferences.getInstance().getDestinationLanguage();
        hotelId = AppPreferences.getInstance().getHotelId();
        hotelLang = AppPreferences.getInstance().getHotelLanguage();

        if (container != null) {

            // Checked in order city, hotel, city language, hotel language, city ads; the first map
            // holding the name wins.
            if(container.cityMediaUrls != null && container.cityMediaUrls.containsKey(imageName)) {
                // Name is appended directly, so stored base URLs must end with a separator.
                resPath = container.cityMediaUrls.get(imageName) + imageName;
                prefolder = "city_" + cityId;
            }

            if(resPath ==null && container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(imageName)) {
                resPath = container.hotelMediaUrls.get(imageName) + imageName;
                prefolder = "hotel_" + hotelId;
            }

            if(resPath ==null && container.cityLangMediaUrls != null && container.cityLangMediaUrls.containsKey(imageName)) {
                resPath = container.cityLangMediaUrls.get(imageName) + imageName;
                prefolder = "city_" + cityId + "_" + cityLang;
            }

            if(resPath ==null && container.hotelLangMediaUrls != null && container.hotelLangMediaUrls.containsKey(imageName)) {
                resPath = container.hotelLangMediaUrls.get(imageName) + imageName;
                prefolder = "hotel_" + hotelId +"_" + hotelLang;
            }

            if(resPath ==null && container.cityadsMediaUrls != null && container.cityadsMediaUrls.containsKey(imageName)) {
                resPath = container.cityadsMediaUrls.get(imageName) + imageName;
                prefolder = "cityads_" + cityId;
            }


        }

        if (resPath != null) {
            // Local copy lives under the media root in the folder of the map that matched.
            String fileSdcardDownload = DeviceUtils.getStoragePath() + File.separator + prefolder + File.separator + imageName;
            if (new File(fileSdcardDownload).exists()) {
                return fileSdcardDownload;
            } else {
                return resPath;
            }
        } else {
            //UNABLE TO CONSTRUCT URL FOR LOADING IMAGE
            return resPath;
        }
    }


}
