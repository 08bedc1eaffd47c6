package com.cyrotia.audioguide.alarm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public final class BleScanner {

    private static final String TAG = "BleClient2";

    private static PushHistoryDB historyDb = PushHistoryDB.getInstance();

    private BluetoothLeScannerCompat scanner;
    private ScanSettings settings;
    private List<ScanFilter> filters = new ArrayList<>();
    private List<String> seenAddresses = new ArrayList<>();

    /**
     * If building the settings throws, settings stays null and the error is only logged.
     */
    public BleScanner() {
        try {
            ScanSettings.Builder s = new ScanSettings.Builder();
            settings = s
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                    .build();
        } catch (final Throwable e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    public synchronized void startScan() {
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            // Without an enabled adapter the scanner is dropped and nothing is scanned.
            if (ba == null || !ba.isEnabled()) {
                scanner = null;
                return;
            }

            if (scanner == null) {
                scanner = BluetoothLeScannerCompat.getScanner();
            }

            // Reset per start, so each address is recorded at most once per scan session.
            seenAddresses.clear();
            scanner.startScan(filters, settings, scanCallback);
        } catch (final Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    public synchronized void stopScan() {
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba == null || !ba.isEnabled()) {
                scanner = null;
                return;
            }

            // A scanner is fetched again if needed so the callback can still be unregistered after
            // it was dropped.
            if (scanner == null) {
                scanner = BluetoothLeScannerCompat.getScanner();
            }

            scanner.stopScan(scanCallback);
            // Dropped so the next startScan fetches a fresh scanner.
            scanner = null;
        } catch (final Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            if (results.isEmpty()) {
                return;
            }

        }

        @Override
        public void onScanResult(final int method, final ScanResult scanResult) {
            // Results without a scan record are ignored before any other field is read.
            if (scanResult.getScanRecord() == null) {
                return;
            }

            try {
                int rssi = scanResult.getRssi();
                // Only readings at -83 or stronger are stored; -84 and weaker are skipped.
                if (rssi < -83) {
                    return;
                }

                BluetoothDevice btDevice = scanResult.getDevice();
                String addr = btDevice.getAddress();

                // Marks the address before the database write, so a failed insert is not retried
                // in this session.
                if (seenAddresses.contains(addr)) {
                    return;
                }
                seenAddresses.add(addr);

                // The stored id is the MD5 hex of the address, or the raw address if hashing
                // returns null.
                String accId = CommonUtils.md5Hex(addr);
                if (accId == null) {
                    accId = addr;
                }

                SelfProtectionData item = new SelfProtectionData();
                item.setId(accId);
                // Local time to the second, e.g. "2024-01-05 14:03:09" style.
                item.setParam2(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                item.setParam3(btDevice.getName());
                item.setParam5("contact");
                item.setParam6(String.valueOf(rssi));

                // Same device in a later session has the same id, so its row is updated rather
                // than duplicated.
                historyDb.insertOrUpdateSelfProtectionItem(item);

                // The contact also goes to the contacts an illness report sends, at most once a
                // day per device.
                BTContactData contact = new BTContactData();
                contact.setTime(item.getParam2());
                contact.setData1(accId);
                historyDb.insertBTContact(contact, 1);
            } catch (final Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
        }
    };
}
