package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.Language;

import java.util.List;

/**
 * Reply of the QR code validation: the partner (hotel) and its destination, the partners loaded before and the partner's questions.
 */
public class QRResponseDataHolder {

    public String hotelId;
    private String hotelName;
    private String hotelPassword;
    private Language hotelLanguage;
    private String hotelImage;
    private String hotelStartpageViewType;
    private String hotelDestinationId;
    private String destinationId;
    private String destinationName;
    private String destinationPassword;
    private Language destinationLanguage;
    private String destinationImage;
    private String userStayId;
    private List<Question> questionAnswers;
    private List<DownloadPartnerInfo> downloadPartnerHistory;
    private String firstHotelId;
    private String firstHotelName;
    private String firstHotelImage;
    private String firstHotelLanguage;
    private String firstHotelDestinationId;
    private String firstHotelStartpageViewType;
    private String firstHotelGalleryFontColor;
    private String firstHotelGradientBGColor;

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelPassword() {
        return hotelPassword;
    }

    public Language getHotelLanguage() {
        return hotelLanguage;
    }

    public String getHotelImage() {
        return hotelImage;
    }

    public String getHotelStartpageViewType() {
        return hotelStartpageViewType;
    }

    public String getHotelDestinationId() {
        return hotelDestinationId;
    }

    public void setHotelDestinationId(String hotelDestinationId) {
        this.hotelDestinationId = hotelDestinationId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationPassword() {
        return destinationPassword;
    }

    public Language getDestinationLanguage() {
        return destinationLanguage;
    }

    public String getDestinationImage() {
        return destinationImage;
    }

    public String getUserStayId() {
        return userStayId;
    }

    public List<Question> getQuestionAnswers() {
        return questionAnswers;
    }

    public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
        return downloadPartnerHistory;
    }

    public String getFirstHotelId() {
        return firstHotelId;
    }

    public String getFirstHotelName() {
        return firstHotelName;
    }

    public String getFirstHotelImage() {
        return firstHotelImage;
    }

    public String getFirstHotelLanguage() {
        return firstHotelLanguage;
    }

    public String getFirstHotelDestinationId() {
        return firstHotelDestinationId;
    }

    public String getFirstHotelStartpageViewType() {
        return firstHotelStartpageViewType;
    }

    public String getFirstHotelGalleryFontColor() {
        return firstHotelGalleryFontColor;
    }

    public String getFirstHotelGradientBGColor() {
        return firstHotelGradientBGColor;
    }
}
