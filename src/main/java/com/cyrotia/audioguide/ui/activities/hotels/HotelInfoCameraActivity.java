/*
 * Takes a photo through a camera preview for an offer. When a special offer was passed in, the
 * picture is stored as that offer's invoice in the user database; otherwise it is written as a
 * JPEG under the public Pictures directory. onCreate builds the preview and wires the callbacks:
 * auto-focus repeats every second while the preview is active, and a tap on the capture button
 * hides the buttons and triggers pictureCallback. A successful save shows the accepted state,
 * beeps, and fades out; at the end of the fade the camera is released and the offers list is
 * opened. releaseCamera also runs on back and ends the focus loop.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.animation.AnimationEndListener;
import com.cyrotia.audioguide.ui.components.hotels.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class HotelInfoCameraActivity extends AGActionBarActivity {
    protected static final String logTag = null;

    ImageView backgroundImage;
    TextView infoText;
    TextView acceptedText;
    ImageView acceptedImage;
    LinearLayout acceptedLayout;
    FloatingActionButton cancelButton;
    private FloatingActionButton takePictureButton;

    private CameraPreview cameraPreview;
    /**
     * Main-thread handler used for the delayed auto-focus repeat and for releasing the beep tone.
     */
    private Handler delayHandler;
    private boolean cancelEnabled = false;
    private boolean pictureTaken = false;
    /**
     * Gates the auto-focus loop. releaseCamera clears it, and nothing here sets it back to true.
     */
    private boolean previewActive = true;
    private SpecialOffer specialOffer;
    private Animation fadeOutAnimation;
    /**
     * Requests one focus pass. Its callback schedules this runnable again, so focusing repeats
     * until previewActive is false. Any exception from the camera is swallowed.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (previewActive) {
                    cameraPreview.getCamera().autoFocus(autoFocusCallback);
                }
            } catch (Exception ex) {
            }
        }

    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Without a special offer, the image goes to a file instead of the user database.
            if (specialOffer == null) {
                File pictureFileDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                        "OffersPictures");
                if (!pictureFileDir.exists()
                        && !pictureFileDir.mkdirs()) {
                    Toast.makeText(getBaseContext(),
                            "Can't create directory to save image.",
                            Toast.LENGTH_LONG).show();
                    return;

                }

                // Names the file from the current local time down to the second, as
                // Picture_yyyyMMddHHmmss.jpg. Two shots in the same second would get the same
                // name.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String timestamp = dateFormat.format(new Date());
                String photoFile = "Picture_" + timestamp + ".jpg";
                String filename = pictureFileDir.getPath() + File.separator
                        + photoFile;
                File pictureFile = new File(filename);
                // The preview stops after takePicture, so it is restarted before the file is
                // written.
                camera.startPreview();
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // The accepted state is shown only after a successful write. A failed write
                    // shows a message and the buttons again.
                    pictureTaken = true;
                    showPictureAccepted();
                    beepAndFadeOut();
                } catch (Exception error) {
                    Toast.makeText(getBaseContext(),
                            "Can't save image.",
                            Toast.LENGTH_LONG).show();
                    cancelButton.setVisibility(View.VISIBLE);
                    takePictureButton.setVisibility(View.VISIBLE);
                }
                return;
            }

            // If no UserDb instance is available, nothing is saved, no accepted state is shown,
            // and pictureTaken stays false.
            if (UserDb.getInstance(AGApplication.e()) != null) {
                UserDb.getInstance(AGApplication.e()).saveInvoice(specialOffer, data);
                pictureTaken = true;
                showPictureAccepted();
                beepAndFadeOut();
            }
        }
    };

    /**
     * The next focus pass is scheduled one second after each result, whether or not focusing
     * succeeded.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            delayHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    public final void showPictureAccepted() {
        infoText.setVisibility(View.GONE);
        backgroundImage.setImageResource(R.drawable.bg_check);
        acceptedText.setVisibility(View.VISIBLE);
        acceptedImage.setVisibility(View.VISIBLE);
    }

    public final void beepAndFadeOut() {
        // Confirmation beep once the picture is stored
        final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC,
                ToneGenerator.MAX_VOLUME);
        toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 150);
        // The generator is released after 150 ms, once the 150 ms tone has had time to play.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGen.release();
            }
        }, 150);
        // The fade's end listener, set in onCreate, releases the camera and leaves for the offers
        // list.
        acceptedLayout.startAnimation(fadeOutAnimation);
    }

    /**
     * Stops the focus loop first, then detaches the frame callback, stops the preview and releases
     * the camera. When the preview holds no camera, the one from CameraPreview.getCameraInstance()
     * is released instead.
     */
    public final void releaseCamera() {
        previewActive = false;
        Camera camera = cameraPreview.getCamera() != null ? cameraPreview.getCamera() : CameraPreview.getCameraInstance();
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onBackPressed() {
        // The camera is released before the activity finishes.
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_camera);
        setSupportActionBar((Toolbar) findViewById(R.id.app_actionbar));

        getSupportActionBar().setTitle(getString(R.string.camera_toolbar_title));
        getSupportActionBar().setSubtitle("");
        setSupportActionBar((Toolbar) findViewById(R.id.app_actionbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hotel_info_btn_back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().show();

        // Locks the screen to portrait for the camera preview.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View backButtonToolbar = findViewById(R.id.back_toolbar);
        backButtonToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        delayHandler = new Handler();
        cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
        FrameLayout cameraPreviewLayout = (FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview);
        cameraPreviewLayout.addView(cameraPreview);
        Animation appearAnimation = AnimationUtils.loadAnimation(this,
                R.anim.appear);
        // Cancel only works after the cancel button's appear animation has finished, so taps
        // during the animation are ignored.
        appearAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelEnabled = true;
            }
        });
        cancelButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraCancelPicture);
        takePictureButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraTakePicture);
        cancelButton.startAnimation(appearAnimation);
        infoText = ((TextView) findViewById(R.id.hotelInfoOfferCameraInfotmation));
        acceptedText = (TextView) findViewById(R.id.hotelInfoScanAcceptedText);
        backgroundImage = ((ImageView) findViewById(R.id.hotelInfoScanBackground));
        acceptedImage = (ImageView) findViewById(R.id.hotelInfoScanAcceptedImage);
        acceptedLayout = ((LinearLayout) findViewById(R.id.hotelInfoScanAcceptedLayout));
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
        fadeOutAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                releaseCamera();
                Intent intent = new Intent(HotelInfoCameraActivity.this,
                        HotelInfoOffersListActivity.class);
                // CLEAR_TOP brings back an existing offers list and closes the screens above it,
                // including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // specialOffer stays null when no extras are passed, which selects the file-saving
            // path in pictureCallback.
            specialOffer = extras.getParcelable("specialOffer");
        }
    }

    public void onCancelPicture(View view) {
        if (cancelEnabled) {
            onBackPressed();
        }
    }

    public void onTakePicture(View view) {
        cancelButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.GONE);
        // The buttons are hidden even when a picture has already been taken, but no second capture
        // is started.
        if (pictureTaken) {
            return;
        }
        System.gc();
        Camera camera = cameraPreview.getCamera() != null ? cameraPreview.getCamera() : CameraPreview.getCameraInstance();
        if (camera == null) return;
        // Frame callbacks are cleared before capture, so only pictureCallback receives data from
        // this shot.
        camera.setPreviewCallback(null);
        camera.setOneShotPreviewCallback(null);
        camera.takePicture(null, null, pictureCallback);
    }
}
