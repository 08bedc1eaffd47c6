package tg.mob.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormRequest;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

/** Handles the link to a WiFi network. */
public final class WifiSession {
  public String label;
  public ScanResult scanResult;
  public Wifi wifi;
  public enum Security { WPA, WEP, PSK, EAP, OPEN };
  public Security security;
  public Contact contact;
  public TargetRef ticket;
  public FormDefinition provider;
  private long firstSeen_ = 0L;
  long lastSeen = 0L;
  public int avgSignal = -1;
  private int sampleCount = 0;
  public enum KnownState { NODTA, KNOWN, UNKNOWN }
  public KnownState knowledge = KnownState.NODTA;
  public enum ConnState { NEW, CONNECTINGLAN, LAN, CONNECTINGWAN, SCENARIO, WAITSMS, WAN, ERROR }
  public ConnState config;
  public enum RunMode { TESTWAN_STEPLAN(1), SCENARIORUN(2), TESTWAN_STEPWAN(3); 
  	public final int id;
	private RunMode(int id) {
		this.id = id;
	}
}
  CookieManager cookies = null;
  String token;
  FormRequest state;
  public FormStep stage;
  int pollIndex = -1, pollCount = -1;
  /**
   * Updates the session with a new scan result if it belongs to the
   * same BSSID as this session (or the session has no result yet).
   * The signal level is averaged over all accepted results.
   * @param newResult the result pursuant to a scan
   * @return true if the result was accepted
   */
  public final boolean update(ScanResult newResult) {
    // A null result is rejected. Once a result is held, only scans of the same BSSID are accepted.
    if (newResult != null && (scanResult == null || scanResult.BSSID.equals(newResult.BSSID))) {
      // Set only on the first accepted result, unlike lastSeen which moves on every update.
      if (firstSeen_ == 0L)
        firstSeen_ = System.currentTimeMillis();
      lastSeen = System.currentTimeMillis();
      scanResult = newResult;
      // With 5 levels the value is 0 to 4, so -1 can't be a real average.
      int calc = WifiManager.calculateSignalLevel(scanResult.level, 5);
      if (avgSignal == -1) {
        avgSignal = calc;
      } else {
        // Integer running mean that truncates, e.g. average 3 over 2 samples plus a new 0 gives
        // (3*2+0)/3 = 2.
        avgSignal = (avgSignal * sampleCount + calc) / (sampleCount + 1);
      }
      sampleCount++;
      // Order matters. A capability string like "[WPA2-PSK-CCMP]" contains "WPA" and maps to WPA,
      // not PSK.
      security = 
        scanResult.capabilities.contains("WPA")  ? Security.WPA :
          scanResult.capabilities.contains("WEP")  ? Security.WEP :
            scanResult.capabilities.contains("PSK")  ? Security.PSK :
              scanResult.capabilities.contains("EAP")  ? Security.EAP :
                Security.OPEN ;
      return true;
    } else {
      return false;
    }
  }
  /**
   * Replaces any existing cookie store, discarding its cookies.
   */
  public final void initCookies() {
    cookies = new CookieManager();
  }
  /**
   * Scan data, signal average, cookies, state and stage survive a reset.
   */
  public final void reset() {
    attributes = null;
    token = null;
    config = null;
    pollIndex = -1;
    pollCount = -1;
  }

  private Map<String,Object>  attributes;
  /**
   * Created lazily, so this never returns null even after reset.
   */
  public final Map<String,Object> getAttributes() {
    if (attributes == null)
      attributes = new HashMap<String, Object>(0);
    return attributes;
  }
}
