package com.cyrotia.audioguide.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {

    @Test
    public void aNearDeviceBecomesAContactAndAFarOneDoesNot() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        // The system scanner hands these results to the callback that startScan registers, so
        // they reach the app's own callback and no callback is picked out of a set.
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, new byte[] {2, 1, 6}));
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), record, -70, 0L));
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:CC"), record, -90, 0L));
        new BleScanner().startScan();
        ShadowLooper.idleMainLooper();

        List<SelfProtectionData> contacts = PushHistoryDB.getInstance().getAllSelfProtectionItems("contact");
        assertEquals(1, contacts.size());
        assertEquals(CommonUtils.md5Hex("00:11:22:33:AA:BB"), contacts.get(0).getId());
        assertEquals("-70", contacts.get(0).getParam6());
    }
}
