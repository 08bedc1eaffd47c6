package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.CameraPreview;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the camera. A footprint code is stored and returned as RESULT_OK; any other
 * code is validated as a partner code for the current destination and, when accepted, its partner
 * is loaded.
 */
@SuppressWarnings("deprecation")
public class HotelInfoQRScanActivity extends HotelInfoParentForLoadPartnerActivity {

    private CameraPreview cameraPreview;
    private Handler handler;
    private boolean scanned = false;

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (scanned || data == null || camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            String code = decode(data, size.width, size.height);
            if (code != null) {
                scanned = true;
                onCodeScanned(code);
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(() -> {
                try {
                    if (!scanned && cameraPreview.getCamera() != null) {
                        cameraPreview.getCamera().autoFocus(autoFocusCallback);
                    }
                } catch (Exception ex) {
                }
            }, 1000);
        }
    };

    /**
     * Reads a QR code from the luminance plane of a preview frame; null when the frame holds none.
     */
    static String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    void onCodeScanned(String code) {
        if (FootprintHelper.checkFootprintQr(code)) {
            FootprintHelper.storeFootprintQR(code);
            releaseCamera();
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        resolveQrCode(AppPreferences.getInstance().getDestinationId(), code);
    }

    private void releaseCamera() {
        Camera camera = cameraPreview != null ? cameraPreview.getCamera() : null;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }

    @Override
    public void onBackPressed() {
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_scan);
        chooseFilter(getString(R.string.scan_qr_code_2));
        handler = new Handler();
        cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
        ((FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview)).addView(cameraPreview);
    }

    @Override
    public void onPostExecute(ResponseHolder<Object> response, String tag) {
        if (response == null || response.getResponseCode() != null || response.getResponse() == null) {
            showToast(getString(R.string.wrong_response));
            scanned = false;
            return;
        }
        if (tag.equals("R_A")) {
            TokenHolder token = (TokenHolder) response.getResponse();
            HotelInfoPreferences.storeToken(token.getToken());
            HotelInfoPreferences.storeUserId(token.getUserId());
            String[] data = token.getAuxiliaryData().split("\\|", 2);
            validateQrCode(data[0], data[1]);
        } else if (tag.equals("scan")) {
            releaseCamera();
            AppData.getInstance().setSkipAskingAfterScan(false);
            applyQrResponse((QRResponseDataHolder) response.getResponse());
        }
    }
}
