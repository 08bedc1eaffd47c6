/*
 * Captures List<DownloadPartnerInfo> so QRCodeData can fetch a matching Gson list adapter.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QRCodeDatadownloadPartnerHistoryTypeToken extends TypeToken<List<DownloadPartnerInfo>> {
}
