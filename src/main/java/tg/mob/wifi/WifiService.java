package tg.mob.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormRequest;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.FrmParam;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.StringCallback;
import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.ObjectStore;

/**
 * Finds the networks of nearby contacts in the Wi-Fi scans and logs into them: it joins the
 * network with its key, then runs the provider's form steps (the hotspot's login requests) with the
 * ticket and the user's data. Changes of the list and of a connection are broadcast with the
 * Action names. It starts listening to the scans on first use, with the context given to DbTasks.
 */
public final class WifiService {

  public enum Action { TG_UPDATE_NETS, TG_CONNECT_EVENT }

  /** Test option: networks are joined without running the login steps. */
  public static boolean skipAuth = false;
  /** Test option: the internet checks (CHECK requests) of the login steps are left out. */
  public static boolean checkWan = false;
  /** Test option: a made-up ticket password is sent. */
  public static boolean fakePassword = false;
  /** Test option: a made-up SMS code is sent instead of waiting for the SMS. */
  public static boolean fakeSmsCode = false;

  private static final String TAG = "WifiService";
  private static final String FAKE_CODE = "000000";

  private static Context context;
  private static User user;
  private static LatLng location;
  private static StringCallback logger;
  private static final Map<String, WifiSession> sessions = Collections.synchronizedMap(new LinkedHashMap<String, WifiSession>());
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  private static final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent intent) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          updateNets();
        }
      });
    }
  };

  /**
   * Registers for the scan results and starts a scan, once DbTasks has its context.
   */
  private static synchronized boolean start() {
    if (context == null && DbTasks.getContext() != null) {
      context = DbTasks.getContext().getApplicationContext();
      context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      wifiManager().startScan();
    }
    return context != null;
  }

  public static User getUser() {
    return user;
  }

  public static void setUser(User u) {
    user = u;
  }

  /**
   * The place where the contact of a network name is looked for; the nearest one wins.
   */
  public static void setLocation(LatLng position) {
    location = position;
    start();
  }

  public static void setLogger(StringCallback callback) {
    logger = callback;
  }

  /**
   * The networks seen in the scans, in the order first seen.
   */
  public static List<WifiSession> getConnections() {
    start();
    synchronized (sessions) {
      return new ArrayList<WifiSession>(sessions.values());
    }
  }

  /**
   * Forgets the networks seen so far and scans again, so each is looked up anew.
   */
  public static void reset() {
    sessions.clear();
    if (start()) wifiManager().startScan();
  }

  public static void startConnection(final WifiSession rec) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        rec.reset();
        connect(rec);
      }
    });
  }

  /**
   * Connects to the session's network as the contact's network under the provider, with the given
   * network key; the text goes in as the ticket password.
   */
  public static void startConnectionTest(final WifiSession rec, final String contactId, final String providerId, final String wifiKey, final String ticketPassword) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        rec.reset();
        rec.contact = ObjectStore.getInstance().getObject2(contactId, Contact.class);
        rec.provider = ObjectStore.getInstance().getObject2(providerId, FormDefinition.class);
        rec.wifi = new Wifi();
        rec.wifi.setName(rec.scanResult.SSID);
        rec.wifi.setWkey(wifiKey);
        rec.getAttributes().put(FrmParam.FNAME.ticket_pass.name(), ticketPassword);
        connect(rec);
      }
    });
  }

  private static WifiManager wifiManager() {
    return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * The logger hears each line on the main thread.
   */
  private static void log(final String message) {
    Log.d(TAG, message);
    final StringCallback callback = logger;
    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onResult(message);
        }
      });
    }
  }

  private static void broadcast(Action action) {
    if (context != null) context.sendBroadcast(new Intent(action.name()));
  }

  private static void setState(WifiSession rec, WifiSession.ConnState state) {
    log(rec.scanResult.SSID + " : " + state);
    rec.config = state;
    broadcast(Action.TG_CONNECT_EVENT);
  }

  private static void updateNets() {
    for (ScanResult result : wifiManager().getScanResults()) {
      WifiSession rec = sessions.get(result.BSSID);
      if (rec == null) {
        rec = new WifiSession();
        sessions.put(result.BSSID, rec);
      }
      rec.update(result);
      if (rec.knowledge == WifiSession.KnownState.NODTA) identify(rec);
    }
    broadcast(Action.TG_UPDATE_NETS);
  }

  /**
   * A network is known when the nearest contact with a network of its name is stored.
   */
  private static void identify(WifiSession rec) {
    rec.knowledge = WifiSession.KnownState.UNKNOWN;
    Contact contact = ObjectStore.getInstance().findNearestContact(rec.scanResult.SSID, location);
    if (contact == null || contact.getWifis() == null) return;
    for (Wifi wifi : contact.getWifis()) {
      if (rec.scanResult.SSID.equals(wifi.getName())) {
        rec.contact = contact;
        rec.wifi = wifi;
        rec.provider = ObjectStore.getInstance().getObject2(wifi.getProviderId(), FormDefinition.class);
        rec.knowledge = WifiSession.KnownState.KNOWN;
        return;
      }
    }
  }

  private static void connect(WifiSession rec) {
    if (!start()) return;
    rec.initCookies();
    setState(rec, WifiSession.ConnState.CONNECTINGLAN);
    if (!joinNetwork(rec)) {
      setState(rec, WifiSession.ConnState.ERROR);
      return;
    }
    setState(rec, WifiSession.ConnState.LAN);
    if (skipAuth || rec.provider == null || rec.provider.steps == null) {
      setState(rec, WifiSession.ConnState.WAN);
      return;
    }
    setState(rec, WifiSession.ConnState.SCENARIO);
    try {
      for (FormStep step : rec.provider.steps) {
        rec.stage = step;
        for (FormRequest request : step.getRequests()) {
          rec.state = request;
          if (request.action == FormRequest.FormAction.WAITSMS && !fakeSmsCode) {
            setState(rec, WifiSession.ConnState.WAITSMS);
            return;
          }
          if (request.action == FormRequest.FormAction.CHECK && checkWan) continue;
          int status = send(rec, request);
          if (status >= 400) {
            setState(rec, WifiSession.ConnState.ERROR);
            return;
          }
        }
      }
      setState(rec, WifiSession.ConnState.WAN);
    } catch (Exception e) {
      log("login failed: " + e);
      setState(rec, WifiSession.ConnState.ERROR);
    }
  }

  private static boolean joinNetwork(WifiSession rec) {
    WifiManager wm = wifiManager();
    WifiConfiguration conf = new WifiConfiguration();
    conf.SSID = "\"" + rec.scanResult.SSID + "\"";
    String key = rec.wifi == null ? null : rec.wifi.getWkey();
    if (rec.security == WifiSession.Security.WEP && key != null) {
      conf.wepKeys[0] = "\"" + key + "\"";
      conf.wepTxKeyIndex = 0;
      conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    } else if ((rec.security == WifiSession.Security.WPA || rec.security == WifiSession.Security.PSK) && key != null) {
      conf.preSharedKey = "\"" + key + "\"";
    } else {
      conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    int netId = wm.addNetwork(conf);
    return netId != -1 && wm.enableNetwork(netId, true) && wm.reconnect();
  }

  /**
   * The value of a form field: the user's, the ticket's or the session's data named by the field,
   * else the field's own value.
   */
  private static String valueOf(WifiSession rec, FrmParam param) {
    Object attribute = rec.getAttributes().get(param.getName());
    FrmParam.FNAME field = null;
    for (FrmParam.FNAME f : FrmParam.FNAME.values()) {
      if (f.name().equals(param.getName())) field = f;
    }
    if (field == FrmParam.FNAME.ticket_pass && fakePassword) return FAKE_CODE;
    if (field == FrmParam.FNAME.sms_code && fakeSmsCode) return FAKE_CODE;
    if (attribute != null) return String.valueOf(attribute);
    if (field == FrmParam.FNAME.ticket_user && rec.ticket != null) return rec.ticket.label;
    if (field == FrmParam.FNAME.ticket_pass && rec.ticket != null) return rec.ticket.reference;
    if (field == FrmParam.FNAME.user_fname && user != null) return user.getFirstName();
    if (field == FrmParam.FNAME.user_lname && user != null) return user.getLastName();
    if (field == FrmParam.FNAME.user_mobile && user != null && user.getIdentifications() != null) {
      for (UserIdentification id : user.getIdentifications()) {
        if (id.getMobile() != null) return id.getMobile();
      }
    }
    return param.getValues() == null || param.getValues().isEmpty() ? "" : param.getValues().get(0);
  }

  private static String encode(WifiSession rec, Map<String, FrmParam> params) throws Exception {
    StringBuilder sb = new StringBuilder();
    if (params == null) return "";
    for (Map.Entry<String, FrmParam> e : params.entrySet()) {
      if (sb.length() > 0) sb.append('&');
      sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(valueOf(rec, e.getValue()), "UTF-8"));
    }
    return sb.toString();
  }

  /**
   * Sends one login request with the session's cookies and returns the status code.
   */
  private static int send(WifiSession rec, FormRequest request) throws Exception {
    String query = encode(rec, request.queryParams);
    String urlStr = request.path + (query.isEmpty() ? "" : (request.path.contains("?") ? "&" : "?") + query);
    URL url = new URL(urlStr);
    URI uri = url.toURI();
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    try {
      FormRequest.HttpMethod method = request.method == null ? FormRequest.HttpMethod.GET : request.method;
      conn.setRequestMethod(method.name());
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      for (Map.Entry<String, List<String>> e : rec.cookies.get(uri, new LinkedHashMap<String, List<String>>()).entrySet()) {
        for (String v : e.getValue()) conn.addRequestProperty(e.getKey(), v);
      }
      if (request.headerParams != null) {
        for (Map.Entry<String, FrmParam> e : request.headerParams.entrySet()) {
          conn.setRequestProperty(e.getKey(), valueOf(rec, e.getValue()));
        }
      }
      if (method == FormRequest.HttpMethod.POST) {
        byte[] body = encode(rec, request.bodyParams).getBytes("UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      int status = conn.getResponseCode();
      rec.cookies.put(uri, conn.getHeaderFields());
      log(method + " " + urlStr + " : " + status);
      return status;
    } finally {
      conn.disconnect();
    }
  }
}
