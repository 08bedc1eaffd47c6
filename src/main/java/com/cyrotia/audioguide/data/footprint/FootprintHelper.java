/*
 * Handles footprint QR codes, visit records and visitors. A QR string holds a partner id, a table
 * id and a base64 event name joined by "_", using the same "dash" and "underscore" escaping as
 * shared points. The raw string is kept in preferences. Each visit record is written to two tables
 * of a local SQLite database: a history table and an outbox. sendVisitInfoToServer posts the
 * outbox entries on a background HandlerThread and deletes those that were delivered. Visitors
 * live in a third table of the same database.
 */
package com.cyrotia.audioguide.data.footprint;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootprintHelper {
	
	public final static String PARTNER_ID_KEY = "partnerId";
	
	public final static String TABLE_ID_KEY = "tableId";
	
	public final static String EVENT_NAME_KEY = "eventName";
	
	public final static String QR_STRING_KEY = "qrString";
	
	public final static String LOCAL_VISIT_INFO_TABLE_NAME = "localVisitInfo";
	
	public final static String SERVER_VISIT_INFO_TABLE_NAME = "serverVisitInfo";
	
	public final static String VISITORS_TABLE_NAME = "visitors";
	
	public static boolean checkFootprintQr (String code) {
		try {
			Map <String, String> map = getFootprintFieldsFromQr(code);
			// Parsing always puts three distinct keys, so this is true whenever parsing succeeds;
			// any exception, such as fewer than four "_"-separated chunks, gives false.
			return map.values().size() == 3;
		} catch (Exception e) {
			return false;
		}		
	}
	
	public static void storeFootprintQR(String code) {
		AppPreferences.getInstance().setString(QR_STRING_KEY, code);
	}
	
	public static String getFootprintQR() {
		return AppPreferences.getInstance().getStringByKey(QR_STRING_KEY);
	}

	public static Map<String, String> getFootprintFieldsFromQr (String code) {
		// Chunk 0 is the prefix, e.g. "...footprint_p1_t7_X" gives partner "p1", table "t7" and
		// the decoded X; every "dash" is turned back into "-" first.
		code = code.replace("dash", "-");
		Map <String, String> map = new HashMap<>();
		String [] chunks = code.split("_");
		map.put(PARTNER_ID_KEY, chunks[1]);
		map.put(TABLE_ID_KEY, chunks[2]);
		// "underscore" is restored to "_" before the base64 decode.
		map.put(EVENT_NAME_KEY, CommonUtils.base64Decode(chunks[3].replace("underscore", "_")));
		return map;
	}
	
	public static String getFootprintStringFromFields (String partnerId, String tableId, String eventName) {
		// Inverse of getFootprintFieldsFromQr, escaping "_" and "-" in the same way.
		String shareString = "https://share.example/mobileapp?footprint_"+
		partnerId + "_"+ tableId + "_"+ CommonUtils.base64Encode(eventName).replace("_", "underscore");
		
		shareString = shareString.replace("-", "dash");
		
		return shareString;
	}
	
	public static void addVisitInfo (VisitInfo vi) {
		// The same record goes into both tables under the same id; only the outbox copy is removed
		// after delivery.
		SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME , vi, vi.getId());
		SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), SERVER_VISIT_INFO_TABLE_NAME, vi, vi.getId());
	}
	
	public static Map <String, VisitInfo> getVisitInfos () {
		return SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME, VisitInfo.class);
	}
	
	public static void addVisitor (Visitor visitor) {
		SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME , visitor, visitor.getId());
	}
	
	public static void updateVisitor (Visitor visitor) {
		// An update is a delete followed by an insert under the same id.
		removeVisitor(visitor.getId());
		addVisitor(visitor);
	}
	
	public static void removeVisitor (String id) {
		SQLiteHelper.removeObjectFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME , id);
	}
	
	public static List<Visitor> getVisitors () {
		return new ArrayList<>( SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class).values());
	}
	
	public static Visitor getVisitor (String id) {
		return SQLiteHelper.getItemFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class, id);
	}
	
	public static void sendVisitInfoToServer() {
		if (!DeviceUtils.isDownloadAllowed()) {
			return;
		}
		
		final String dpPath = ResourceProvider.getLocalVisitInfoDBPath();
		// Read only to decide whether to start a thread; the runnable reads the table again, so
		// records added in between are also sent.
		Map<String, VisitInfo> services = SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class);
		
		if (!services.isEmpty()) {
			final HandlerThread htThread = new HandlerThread("sendVisitInfoTread");
			htThread.start();
			Handler sendInfoHandler = new Handler(htThread.getLooper()); 
			sendInfoHandler.post(new Runnable() {
				
				@Override
				public void run() {
					for (VisitInfo vi : SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME 
							, VisitInfo.class).values()) {
						
						// The token is set again before each request.
						HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
						
						ResponseHolder resp = HttpRequestHelper
							.sendHttpRequest("https://api.example/rest/health/myvisits", vi, ResponseData.class);
					
						// a response without body and code counts as delivered, as does 409 (already stored)
						if ((resp != null && resp.getResponse() == null && resp.getResponseCode() == null) ||
								( resp != null && resp.getResponseCode() != null && resp.getResponseCode().equals("409"))) {						
							// Any other outcome, including a null response, keeps the row for the
							// next call.
							SQLiteHelper.removeObjectFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, vi.getId());
						} 
						
					}
					// The thread stops after a single pass; each call starts a new one.
					htThread.quit();
				}  
			});
		}
	}
}
