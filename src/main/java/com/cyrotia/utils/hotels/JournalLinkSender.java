package com.cyrotia.utils.hotels;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;

/**
 * Makes the journal public on the journal server and, once the server reports it public, offers
 * its web link for sending. Starts on construction.
 */
public class JournalLinkSender extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final String journalUuid;

    public JournalLinkSender(Activity activity, String journalUuid) {
        this.activity = activity;
        this.journalUuid = journalUuid;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread("https://journal-service.example/rest/journal/access/" + journalUuid + "/pub");
        return responseData != null && responseData.getCode() == 200 && responseData.getBody() != null
                && "pub".equals(responseData.getBody().get("access"));
    }

    @Override
    protected void onPostExecute(Boolean isPublic) {
        if (!isPublic) return;
        String url = "http://journal-service.example/" + AppPreferences.getInstance().getDestinationLanguage() + "/#/journal/display/" + journalUuid;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
