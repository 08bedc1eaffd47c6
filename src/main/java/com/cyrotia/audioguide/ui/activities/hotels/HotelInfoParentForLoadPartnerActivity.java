/*
 * Turns a scanned QR code, given as a destination id and a blob id, into a loaded partner and
 * destination. resolveQrCode checks for a stored token and user id. Without them it registers the
 * device anonymously through AnonymousRegisterTask under tag "R_A", carrying the ids as auxiliary
 * data; with them it calls validateQrCode, which runs QrValidateTask under tag "scan".
 * applyQrResponse takes a validation response and writes destination and hotel fields into
 * AppPreferences, including the "citiesData" and "partnersData" maps. It also resets AppData,
 * settles the first and second download partners, starts a worker thread for chat sync and media
 * download, and relaunches HotelInfoHotelAndCityEnterActivity. All state is shared through the
 * AppPreferences, AppData and HotelInfoPreferences singletons.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.chat.ChatKey;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.List;
import java.util.Map;
import java.util.Random;

import crash.log.AppLog;

/**
 * Parent activity for navigation to Partner content
 */
public class HotelInfoParentForLoadPartnerActivity extends TaskActivity<Object, Void, ResponseHolder<Object>> {

    /**
     * Background task that validates a QR code; params[0] is the QRData built by validateQrCode,
     * and the reply is parsed into a QRResponseDataHolder wrapped in the returned object.
     */
    protected static final class QrValidateTask extends AGAsyncTask {

        @Override
        public final Object doInBackground(final Object[] params) {
            // The stored token is set on the helper before the request so the validation call
            // carries it.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return HttpRequestHelper.sendHttpRequest("http://tours.example/rest/qrresolver/validateWithConfirmation", params[0], QRResponseDataHolder.class);
        }
    }

    // random name of 10 lowercase letters for the worker thread
    protected static String randomThreadName() {
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(10);
        for (int j = 0; j < 10; j++) {
            // nextFloat is in [0, 1), so times 26 and truncated it gives 0 to 25, always a letter
            // 'a' to 'z'; e.g. 0.5f gives 13, which is 'n'.
            sb.append((char) ('a' + (int) (rnd.nextFloat() * 26)));
        }
        return sb.toString();
    }

    /**
     * Runs once on the worker thread started by applyQrResponse: it may sync chat messages, then
     * fills the app data container and downloads media. Each step's exception is logged and does
     * not stop the next step.
     */
    private static void runChatTask(HandlerThread threadFetchMessages) {
        try {
            //fetch messages from the API and save to local DB
            if(AppPreferences.getInstance().getHotelsWithActiveChatExist() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && DeviceUtils.isNetworkAvailable()){
                try{
                    final ChatSync.FetchMessagesTask fetchMessagesTask = new ChatSync.FetchMessagesTask();
                    fetchMessagesTask.fetchMessages();
                }catch(Exception exc){
                    AppLog.error("HotelInfoParentForLoadPartnerActivity", "Exception!!!", exc);
                }
            }else if(AppPreferences.getInstance().getHotelsWithActiveChatExist() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && DeviceUtils.isNetworkAvailable() && AppPreferences.getInstance().getHotelId() != null){
                try{
                    boolean isNewChat = true;
                    List<ChatKey> chatHotels = ChatDB.getInstance().getAllAllowedHotels();
                    for (ChatKey ch : chatHotels) {
                        if(AppPreferences.getInstance().getHotelId().equals(ch.id)){
                            isNewChat = false;
                            break;
                        }
                    }
                    if(isNewChat){
                        final ChatSync.FetchMessagesTask fetchMessagesTask = new ChatSync.FetchMessagesTask();
                        fetchMessagesTask.fetchMessages();
                    }
                }catch(Exception exc){
                    AppLog.error("HotelInfoParentForLoadPartnerActivity", "Exception!!!", exc);
                }

            }
            // Media is downloaded only when filling the container returns a non-null result.
            if (JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false) != null) {
                downloadMedia();
            }
        }catch(Exception exc){
            AppLog.error("HotelInfoParentForLoadPartnerActivity", "Exception!!!", exc);
        }finally{
            // Runs even after an exception, so the looper ends once pending messages are handled
            // and each thread serves exactly one task.
            threadFetchMessages.quitSafely();
        }
    }

    /**
     * Downloads the media of the loaded destination and partner, their progress kept in the maps
     * citiesViewMode and hotelsLoad. A destination without a view mode is taken for offline use.
     */
    static void downloadMedia() {
        final String cityId = AppPreferences.getInstance().getDestinationId();
        final Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
        // The view-mode map is written back only when this destination has no entry yet, so an
        // existing mode is never overwritten.
        if (viewModes.get(cityId) == null) {
            viewModes.put(cityId, "0");
            AppPreferences.getInstance().storeMap(viewModes, "citiesViewMode");
        }
        // Uses the destination id and language that applyQrResponse stored before starting the
        // worker thread.
        JsonRequestHelper.downloadCityBasesAndFiles(cityId, AppPreferences.getInstance().getDestinationLanguage());
        AppData.getInstance().startTimerForHotel();
    }

    /**
     * The QRData becomes params[0] of QrValidateTask; the "scan" tag marks the task's result.
     */
    protected final void validateQrCode(final String destinationId, final String blobId) {
        final QRData qrData = new QRData(destinationId, blobId);
        executeWithTag(new QrValidateTask(), qrData, "scan");
    }

    /**
     * Switches the app to the hotel and destination in the response. The response and its
     * destination and hotel languages must be non-null, since toString is called on them. Failures
     * while storing the bundled questions are logged and do not stop the switch.
     */
    protected final void applyQrResponse(final QRResponseDataHolder response) {
        //this clause stores all questions that came with our hotel
        try {
            if (response.getQuestionAnswers() != null) {
                for (final Question question : response.getQuestionAnswers()) {
                    QuestionsHelper.addQuestionToLocalDb(question);
                }
            }
        } catch (final Exception e) {
            AppLog.error("HotelInfoParentForLoadPartnerActivity", "Exception!!!", e);
        }

        final String destinationName = response.getDestinationName();
        final String destinationLanguage = response.getDestinationLanguage().toString();
        final String destinationPassword = response.getDestinationPassword();
        final String destinationImage = response.getDestinationImage();
        String currentStayId = response.getUserStayId();
        final String currentLanguage = AppPreferences.getInstance().getCurrentLanguage();

        final Map<String, String> map = AppPreferences.getInstance().getMap("citiesData");
        // Six fields joined by "@@": destination name, language, password, image, stay id and
        // current app language, e.g. "N@@de@@p@@i@@s1@@en"; a later scan of the same destination
        // replaces its entry.
        map.put(response.getDestinationId(), destinationName + "@@" + destinationLanguage + "@@" + destinationPassword + "@@" + destinationImage + "@@" + currentStayId + "@@" + currentLanguage);
        AppPreferences.getInstance().storeMap(map, "citiesData");

        AppPreferences.getInstance().setStayId(response.getUserStayId());

        // The previous hotel and destination ids are captured before clearDestinationId and
        // setHotelId overwrite them. An empty destination id counts as none, and getDestinationId
        // must not return null.
        String oldHotelId = null;
        if (AppPreferences.getInstance().getHotelId() != null) oldHotelId = new String(AppPreferences.getInstance().getHotelId());
        String oldDestinationId = !AppPreferences.getInstance().getDestinationId().isEmpty() ? AppPreferences.getInstance().getDestinationId() : null;
        AppPreferences.getInstance().clearDestinationId();
        //initializing values here from the AppData class
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);

        AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);
        AppData.getInstance().setTimeOfLastCycle(0);
        AppData.getInstance().setCurrentSubdestinationId(null);
        AppPreferences.getInstance().setLastPageId(null);

        //stopping the cycle of AppData update
        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();
        AppPreferences.getInstance().setDestinationId(response.getDestinationId());

        //Following line signalizes that caching might be done...
        AppData.cachingFinished = false;
        AppData.clearFilter();

        AppPreferences.getInstance().setRealDestinationName(response.getDestinationName());
        AppPreferences.getInstance().setDestinationLanguage(response.getDestinationLanguage().toString());
        AppPreferences.getInstance().setDestinationPassword(response.getDestinationPassword());
        AppPreferences.getInstance().setDestinationImage(response.getDestinationImage());
        AppPreferences.getInstance().setHotelId(response.getHotelId());
        // Both caches are cleared only after the new destination and hotel ids are stored.
        CacheManager.clearCache();
        CacheManager.clearImageCache();

        AppPreferences.getInstance().setHotelLanguage(response.getHotelLanguage().toString());
        AppPreferences.getInstance().setHotelPassword(response.getHotelPassword());
        AppPreferences.getInstance().setHotelName(response.getHotelName());
        AppPreferences.getInstance().setHotelImage(response.getHotelImage());
        AppPreferences.getInstance().setHotelCityId(response.getHotelDestinationId());
        // Read before this hotel's entry is added below, so it tells whether any partner was
        // already known; the no-details branch of the first-partner logic uses it.
        boolean prevPartners = !AppPreferences.getInstance().getMap("partnersData").isEmpty();

        syncPartners(response);

        StringBuilder val = new StringBuilder();
        // Eight fields joined by "@@": hotel name, hotel language, password, image, current time
        // in ms, destination id, app language and start page view type; stored under the hotel id,
        // replacing any older entry.
        val.append(response.getHotelName()).append("@@").append(response.getHotelLanguage().toString()).append("@@").append(response.getHotelPassword()).append("@@").append(response.getHotelImage()).append("@@").append(System.currentTimeMillis()).append("@@").append(response.getDestinationId())
                .append("@@").append(AppPreferences.getInstance().getCurrentLanguage()).append("@@").append(response.getHotelStartpageViewType());

        String partnerKey = response.getHotelId();
        Map<String, String> partnersMap = AppPreferences.getInstance().getMap("partnersData");
        partnersMap.put(partnerKey, val.toString());
        AppPreferences.getInstance().storeMap(partnersMap, "partnersData");

        // Stays true unless the scanned hotel matches the hotel that was active before this scan.
        boolean firstPartnerStar = true;
        if (oldHotelId != null) if(oldHotelId.equals(response.getHotelId()))
            firstPartnerStar = false;
        String currentFDP = response.getFirstHotelId();
        // This branch runs when a first download partner is stored and the response names no first
        // hotel or the same one. With none named, the stored value becomes "noFDPForever". Any
        // non-empty hotel id differing from the stored value then becomes the second partner; e.g.
        // stored "h1", none named, hotel "h2" gives first "noFDPForever", second "h2".
        if(AppPreferences.getInstance().getFirstDownloadPartner() != null && (currentFDP == null || currentFDP.isEmpty() || currentFDP.equals(AppPreferences.getInstance().getFirstDownloadPartner()))) {
            if (!AppPreferences.getInstance().getFirstDownloadPartner().equals("noFDPForever") && (currentFDP == null || currentFDP.isEmpty())) {
                AppPreferences.getInstance().setFirstDownloadPartner("noFDPForever");
            }
            if (response.getHotelId() != null && !response.getHotelId().isEmpty() && !response.getHotelId().equals(AppPreferences.getInstance().getFirstDownloadPartner())) {
                AppPreferences.getInstance().setSecondDownloadPartner(response.getHotelId());
            }
        } else {
            String firstHotelName = response.getFirstHotelName();
            String firstHotelImage = response.getFirstHotelImage();
            String firstHotelDestinationId = response.getFirstHotelDestinationId();
            String firstHotelLanguage = response.getFirstHotelLanguage();
            String firstHotelStartpageViewType = response.getFirstHotelStartpageViewType();

            // If any first-hotel detail is missing, "noFDPForever" is stored when the hotel id is
            // empty, partners were known before, or a destination was loaded before. Otherwise
            // this hotel becomes the first partner; e.g. a fresh install scanning "h2" stores
            // "h2".
            if (currentFDP == null || currentFDP.isEmpty() || firstHotelName == null || firstHotelName.isEmpty() || firstHotelImage == null || firstHotelImage.isEmpty() ||
                    firstHotelLanguage == null || firstHotelLanguage.isEmpty() ||  firstHotelDestinationId == null || firstHotelDestinationId.isEmpty()) {
                if (response.getHotelId() == null || response.getHotelId().isEmpty() || prevPartners || oldDestinationId != null)
                    AppPreferences.getInstance().setFirstDownloadPartner("noFDPForever");
                else
                    AppPreferences.getInstance().setFirstDownloadPartner(response.getHotelId());
            }else {
                // With full first-hotel details, an empty hotel id sets nothing. A first hotel
                // equal to the scanned one becomes the first partner. Otherwise the first hotel
                // gets a "partnersData" entry if absent, becomes the first partner, and the
                // scanned hotel becomes the second.
                if (response.getHotelId() != null && !response.getHotelId().isEmpty()) {
                    if (currentFDP.equals(response.getHotelId())) {
                        AppPreferences.getInstance().setFirstDownloadPartner(response.getHotelId());
                    } else {
                        if (partnersMap.get(currentFDP) == null) {
                            final long currentChecktime = System.currentTimeMillis();
                            final String destinationLanguage1 = AppPreferences.getInstance().getCurrentLanguage();

                            String partnerKey2 = currentFDP;
                            // Same eight-field layout as the scanned hotel's entry, but a fixed
                            // literal takes the password field and the first hotel's own details
                            // fill the rest.
                            partnersMap.put(partnerKey2, firstHotelName + "@@" + firstHotelLanguage + "@@" + "0123456789" + "@@" + firstHotelImage + "@@" + currentChecktime + "@@" + firstHotelDestinationId + "@@" + destinationLanguage1 + "@@" + firstHotelStartpageViewType);
                            AppPreferences.getInstance().storeMap(partnersMap, "partnersData");
                        }
                        AppPreferences.getInstance().setFirstDownloadPartner(currentFDP);
                        AppPreferences.getInstance().setSecondDownloadPartner(response.getHotelId());

                        String firstHotelGalleryFontColor = response.getFirstHotelGalleryFontColor();
                        // Colors are copied only when the response supplies them, so a stored
                        // color survives a reply without one.
                        if (firstHotelGalleryFontColor != null) {
                            AppPreferences.getInstance().setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
                        }
                        String firstHotelGradientBGColor = response.getFirstHotelGradientBGColor();
                        if (firstHotelGradientBGColor != null) {
                            AppPreferences.getInstance().setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
                        }
                    }
                }
            }

        }
        String rootLink = "http://tours.example/static/mtg/output/";
        AppPreferences.getInstance().setObbUriPath(rootLink + "/" + response.getHotelId() + "/");
        AppData.getInstance().setWasContainerUpdated(false);
        // Checked because the container was set to null earlier in this method.
        if (AppData.getInstance().getContainer() != null) {
            AppData.getInstance().getContainer().hotelInfo = null;
        }

        // A fresh, randomly named HandlerThread per scan runs the sync off the UI thread;
        // runChatTask quits it when done.
        HandlerThread threadFetchMessages = new HandlerThread(HotelInfoParentForLoadPartnerActivity.randomThreadName());
        threadFetchMessages.start();
        new Handler(threadFetchMessages.getLooper()).post(() -> HotelInfoParentForLoadPartnerActivity.runChatTask(threadFetchMessages));

        FirebaseService.contextValuesStatus.set(1);
        FirebaseService.requestPartnerContextValues();

        // The fill start time is stored before the next activity starts so it is set when that
        // activity reads it.
        AppPreferences.getInstance().setLastTimeStartFillAppContainer(System.currentTimeMillis());
        Intent myIntent = new Intent(HotelInfoParentForLoadPartnerActivity.this, HotelInfoHotelAndCityEnterActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("startGetFullCouchJson", true);
        b.putBoolean("hotelContentAutoStart", true);

        myIntent.putExtras(b);
        // finishAffinity closes the existing activities of this task before the enter activity
        // starts, so the hotel content opens without the old screens behind it.
        finishAffinity();
        startActivity(myIntent);

        finish();
    }

    /**
     * Token and user id must be non-null. When either is empty the device registers anonymously
     * with the ids joined as "destinationId|blobId", e.g. "d1|b9"; without a device id only an
     * error toast is shown.
     */
    protected final void resolveQrCode(final String destinationId, final String blobId) {
        final String accessToken = HotelInfoPreferences.getToken();
        final String userId = HotelInfoPreferences.getUserId();

        if (accessToken.isEmpty() || userId.isEmpty()) {
            final String deviceId = DeviceUtils.getDeviceId();
            if (deviceId != null) {
                final String auxiliaryData = destinationId + '|' + blobId;
                final Object[] registerParams = new Object[]{new DeviceForm(deviceId), auxiliaryData};
                executeWithTag(new AnonymousRegisterTask(), registerParams, "R_A");
            } else {
                showToast(getString(R.string.something_went_wrong));
            }
        } else {
            validateQrCode(destinationId, blobId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * x[0] is the two-element array built by resolveQrCode or QrConfirmClickListener: the
     * DeviceForm is posted and the "destinationId|blobId" string is attached to the returned
     * TokenHolder. The attachment happens only when a response body is present, and the result may
     * be null.
     */
    static final class AnonymousRegisterTask extends AGAsyncTask {
        @Override
        public final Object doInBackground(final Object[] x) {
            final ResponseHolder response = HttpRequestHelper.sendHttpRequest("http://tours.example/rest/auth/registerAnonym", ((Object[]) x[0])[0], TokenHolder.class);
            if (response != null && response.getResponse() != null) {
                ((TokenHolder) response.getResponse()).setAuxiliaryData((String) ((Object[]) x[0])[1]);
            }
            return response;
        }
    }
}
