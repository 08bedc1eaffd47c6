/*
 * Plays a short notification sound on demand, creating a fresh MediaPlayer per call and releasing
 * it when playback ends or setup fails. Its enabled flag is seeded from the mute preference, then
 * updated by RouteController FlagEvents, and suppresses playback while true. Volume and sound
 * choice are read from preferences on every call.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.FlagEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;

public class NotificationSoundPlayer implements MediaPlayer.OnCompletionListener, NotificationSink {
    private volatile static NotificationSoundPlayer instance;
    private Context context;
    /**
     * While true, play returns without making a sound.
     */
    boolean enabled = false;

    private  NotificationSoundPlayer(Context applicationContext) {
        context = applicationContext;
        enabled = AppPreferences.getInstance().isMute();
        listenEvents();
    }
    private void listenEvents() {
        RouteController.getInstance().addListener(FlagEvent.class, new EventHandler<FlagEvent>() {
            @Override
            public void handle(FlagEvent event) {
                enabled = event.enabled;
            }
        });
    }

    /**
     * Initializes the shared instance.
     */
    public static void init(Context context) {
        // Only the first call creates the instance; getInstance returns null before it runs.
        if (instance == null) {
            synchronized (NotificationSoundPlayer.class) {
                if (instance == null) {
                    instance = new NotificationSoundPlayer(context);
                }
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public void play() {

        if(enabled) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        // A missing preference defaults to 100, full volume.
        int volume = AppPreferences.getInstance().preferences.getInt("notification_volume",100);
        //volume level is calculated in the way to preserve logarithmic scale
        float log = (float) (1 - Math.log(Math.max(1, 100 - volume))/ Math.log(100));
        // The max with 1 avoids log 0: volume 100 gives 1 - 0 = 1.0, and volume 90 gives 1 - log
        // 10/log 100 = 0.5.
        mp.setVolume(log,log);
        // The completion callback releases each one-shot player once its sound ends.
        mp.setOnCompletionListener(this);

        try {
            String ringtoneName = AppPreferences.getInstance().preferences.getString("notification_type", "default_notification");
            Uri ringtoneLoc = null;
            // The stored value is either the marker for the system default notification sound or a
            // URI string parsed as is.
            if(ringtoneName.equals("default_notification")) {
                ringtoneLoc  = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                ringtoneLoc = Uri.parse(ringtoneName);
            }
            mp.setDataSource(context, ringtoneLoc);
            // Synchronous prepare; any failure in this block releases the player and skips the
            // sound.
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            return;
        }
        mp.start();
    }

    public static NotificationSoundPlayer getInstance() {
        return instance;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
