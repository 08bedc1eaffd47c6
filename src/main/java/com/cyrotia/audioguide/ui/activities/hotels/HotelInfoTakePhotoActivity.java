/*
 * Captures one JPEG with the legacy Camera API into the file named by the "output" Uri extra and
 * returns that path as the "filename" result extra. onCreate reads the extra, starts the preview,
 * and starts an orientation listener whose degree readings keep the orientation field current.
 * autoFocusCallback and autoFocusRunnable form a loop that refocuses once a second until
 * focusEnabled is cleared. onTakePicture sets the picture parameters and triggers the capture, and
 * pictureCallback writes the bytes with an EXIF orientation tag. The back, toolbar, cancel and
 * capture paths all end in onBackPressed, which stops focusing, releases the camera, sets the
 * result and finishes.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.animation.AnimationEndListener;
import com.cyrotia.audioguide.ui.components.hotels.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Activity that takes a photo with the camera and returns the file path as result.
 */
public class HotelInfoTakePhotoActivity extends AGActionBarActivity {
    protected final static String logTag = null;
    protected Activity activity = this;
    private OrientationEventListener orientationListener;
    /**
     * Value for the EXIF orientation tag; 0 until the first updateExifOrientation call, then one
     * of 1 to 4.
     */
    private int orientation;

    /**
     * Updates the EXIF orientation value from the device orientation
     *
     * @param to the new orientation in degrees
     */
    void updateExifOrientation(int to) {
        if (this.activity == null) return;
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        // At ROTATION_0, readings map this way: 315 to 44 goes to 3 (this includes -1 for an
        // unknown orientation), 46 to 134 goes to 1, 135 to 224 goes to 4, and 225 to 314 goes to
        // 2. Exactly 45 leaves the value unchanged. For example, to = 100 fails the first test,
        // passes to < 225 and to < 135, and sets 1.
        if (display.getRotation() == Surface.ROTATION_0) {
            if (to >= 315 || to < 45) {
                if (this.orientation != 3) {
                    this.orientation = 3;
                    return;
                }
            } else if (to >= 315 || to < 225) {
                if (to >= 225 || to < 135) {
                    // Reached only for to from 45 to 134, so this returns early only for exactly
                    // 45 or when the value is already 1.
                    if (to >= 135 || to <= 45 || this.orientation == 1) {
                        return;
                    }
                    this.orientation = 1;
                    return;
                } else if (this.orientation == 4) {
                    return;
                } else {
                    this.orientation = 4;
                    return;
                }
            } else if (this.orientation == 2) {
                return;
            } else {
                this.orientation = 2;
                return;
            }
        } else if (to >= 315 || to < 45) {
            if (this.orientation != 1) {
                this.orientation = 1;
            }
        } else if (to >= 315 || to < 225) {
            if (to >= 225 || to < 135) {
                if (to >= 135 || to <= 45 || this.orientation == 4) {
                    return;
                }
                this.orientation = 4;
                return;
            } else if (this.orientation == 2) {
                return;
            } else {
                this.orientation = 2;
                return;
            }
        } else if (this.orientation == 3) {
            return;
        } else {
            this.orientation = 3;
            return;
        }
    }

    /**
     * Uses the launching intent itself as the result, with outputUri's path added under
     * "filename". outputUri must already be set from the "output" extra.
     */
    protected final void setPathResult() {
        Intent intent = getIntent();
        String path = this.outputUri.getPath();
        intent.putExtra("filename", path);
        // The path is returned even when writing the file failed.
        setResult(RESULT_OK, intent);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // focusEnabled is cleared first so autoFocusRunnable issues no further autoFocus call on
        // the camera released below.
        this.focusEnabled = false;
        // Falls back to CameraPreview.getCameraInstance() when the preview holds no camera, and
        // releases whichever camera it gets.
        Camera camera = cameraPreview.getCamera() != null ? cameraPreview.getCamera() : CameraPreview.getCameraInstance();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        // The result is set on every back exit, so cancelling also returns the path with
        // RESULT_OK.
        setPathResult();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        super.onBackPressed();
    }

    FloatingActionButton cancelButton;
    private FloatingActionButton takePictureButton;
    private CameraPreview cameraPreview;
    protected Uri outputUri;
    LinearLayout acceptedLayout;

    private Handler autoFocusHandler;

    /**
     * Becomes true only when the cancel button's appear animation ends; until then onCancelPicture
     * ignores taps.
     */
    private boolean cancelEnabled = false;

    /**
     * Set after the JPEG is written; from then on onTakePicture refuses another capture.
     */
    private boolean pictureTaken = false;
    private boolean focusEnabled = true;

    /**
     * Each run requests one autoFocus, and autoFocusCallback reposts this runnable afterwards. A
     * null or released camera throws, and because the exception is swallowed without a repost, the
     * loop ends.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            try {
                if (HotelInfoTakePhotoActivity.this.focusEnabled) {
                    HotelInfoTakePhotoActivity.this.cameraPreview.getCamera().autoFocus(autoFocusCallback);
                }
            } catch (Exception e) {
            }
        }
    };

    public void onCancelPicture(View view) {
        if (cancelEnabled) {
            onBackPressed();
        }
    }

    /**
     * Plays a 150 ms full-volume tone on the music stream, then releases the ToneGenerator from a
     * handler after the same 150 ms.
     */
    public static void playShutterBeep() {
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 150);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tg.release();
            }
        }, 150);
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFile = new File(HotelInfoTakePhotoActivity.this.outputUri.getPath());
            // Preview restarts before the write, because takePicture stops the preview on this
            // API.
            camera.startPreview();
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                // EXIF errors are caught on their own, so a written JPEG without the tag still
                // counts as taken.
                try {
                    ExifInterface exif = new ExifInterface(pictureFile.getPath());
                    // Uses whatever updateExifOrientation last stored when this callback runs, not
                    // when the shutter was pressed.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                HotelInfoTakePhotoActivity.this.pictureTaken = true;
                HotelInfoTakePhotoActivity.playShutterBeep();

                setPathResult();
            } catch (Exception e) {
                setPathResult();
            }
            HotelInfoTakePhotoActivity.this.onBackPressed();
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus attempt one second after this one finishes, whether or not
            // it succeeded.
            autoFocusHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    @Override
    public void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_hotel_info_take_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.app_actionbar));
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hotel_info_btn_back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().show();

        // getOrientation returns a rotation constant from 0 to 3, not degrees. Every such value is
        // below 45, so this seeds 3 at ROTATION_0 and 1 otherwise.
        updateExifOrientation(getWindowManager().getDefaultDisplay().getOrientation());
        if (orientationListener == null) {
            orientationListener = new HotelOrientationListener(this, this.activity);
        }

        // Without a usable sensor the listener stays off and the seeded value is kept.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        autoFocusHandler = new Handler();

        // CameraPreview also receives autoFocusCallback, so any focus it starts feeds the
        // one-second loop.
        cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
        FrameLayout preview = (FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview);
        preview.addView(cameraPreview);

        final Animation appear = AnimationUtils.loadAnimation(this, R.anim.appear);
        appear.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                cancelEnabled = true;
            }
        });

        cancelButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraCancelPicture);
        takePictureButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraTakePicture);
        cancelButton.startAnimation(appear);

        acceptedLayout = (LinearLayout) findViewById(R.id.hotelInfoScanAcceptedLayout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outputUri = (Uri) extras.getParcelable("output");
        }
    }

    public void onTakePicture(View view) {
        // The buttons are hidden before any check, so they stay hidden even when this returns
        // without capturing.
        cancelButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.GONE);

        if (pictureTaken) return;
        System.gc();
        Camera camera = cameraPreview.getCamera() != null ? cameraPreview.getCamera() : CameraPreview.getCameraInstance();
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.setOneShotPreviewCallback(null);

        Camera.Parameters parameters = camera.getParameters();

        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setExposureCompensation(0);

        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);
        // A fixed 90-degree rotation is requested here; the tracked orientation is added only
        // afterwards as the EXIF tag.
        parameters.setRotation(90);

        // pick the supported picture size with the largest width
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size bestSize = sizes.get(0);
        // The strict > keeps the first of equal widths and ignores height. For example, sizes
        // 640x480, 4032x3024 and 4032x2268 yield 4032x3024.
        for (int i = 0; i < sizes.size(); ++i) {
            if (sizes.get(i).width > bestSize.width) {
                bestSize = sizes.get(i);
            }
        }
        parameters.setPictureSize(bestSize.width, bestSize.height);
        camera.setParameters(parameters);

        // Only the JPEG callback is supplied; pictureCallback finishes the whole flow.
        camera.takePicture(null, null, null, pictureCallback);
    }
}
