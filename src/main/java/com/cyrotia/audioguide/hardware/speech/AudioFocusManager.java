/*
 * Arbitrates Android audio focus among HardwareController players using a small state machine of
 * idle, paused and playing policies. Callers enqueue players and signal play requests. The current
 * FocusState decides whether to grant focus at once, queue the player in pendingQueue or stop the
 * current one, and it moves the state field to the next policy. Granted players are started
 * through playHandler (onFinish) or resumed through pauseHandler (onUpdate), so those calls arrive
 * later on the handler's looper. An IndexFlagEvent from RouteController sets the current player
 * aside as previousPlayer and hands focus to the next queued one, and system focus changes are
 * forwarded to currentPlayer.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.cyrotia.audioguide.hardware.player.HardwareController;
import com.cyrotia.audioguide.hardware.player.IdleController;
import com.cyrotia.audioguide.hardware.player.SimpleController;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.IndexFlagEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * AudioFocusManager class is designed to provide a simple way to manage the concurrent audio focus requests by the devices.
 *
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    // Singleton pattern reference for this class;
    private static AudioFocusManager instance;
    /**
     * Initializes the shared instance.
     */
    public static void init(Context context) {
        // Double-checked creation: only the first call builds the instance and later calls ignore
        // their context. getInstance returns null until this has run.
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager(context);
                }
            }
        }
    }
    /**
     * Accesses the shared instance.
     * @return AudioFocusManager.
     */
    public static AudioFocusManager getInstance() {
        return instance;
    }
    // Player currently holding the audio focus.
    public HardwareController currentPlayer;
    /**
     * Player set aside by an IndexFlagEvent. A later play request tries to restore it with focus
     * and onUpdate, and resetPending completes its device and drops it.
     */
    HardwareController previousPlayer;
    /**
     * Static handlers bind to the looper of the thread that loads this class, so their onFinish
     * and onUpdate calls run there, after the posting method has returned.
     */
    private static Handler playHandler = new Handler() {
        @Override
        public final void handleMessage(Message m) {
            ((HardwareController) m.obj).onFinish();
        };
    };
    private static Handler pauseHandler = new Handler() {
        @Override
        public final void handleMessage(Message m) {
            ((HardwareController) m.obj).onUpdate();
        };
    };
    /**
     * Policy for one focus state; each implementation may replace the outer state field.
     */
    static interface FocusState {
        public void onPlayRequested();
        public void enqueue(HardwareController target);
    }
    /**
     * Field initializers, including the three policies and focusListener, run before this body.
     * Both are therefore ready when the body registers the listener and starts in the idle state.
     */
    private AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RouteController.getInstance().addListener(IndexFlagEvent.class, focusListener);
        state = idleState;
    }
    private AudioManager audioManager;
    private FocusState state;
    // Idle state focus policy.
    final class IdleFocusState implements FocusState {
        @Override
        public final void onPlayRequested() {
            // Restores a player set aside by an IndexFlagEvent. previousPlayer is cleared whether
            // or not focus was granted, and with none set nothing happens.
            if (previousPlayer != null) {
                if (requestFocusFor(previousPlayer)) {
                    currentPlayer = previousPlayer;
                    state = pausedState;
                    Message m = new Message();
                    m.obj = previousPlayer;
                    pauseHandler.sendMessage(m);
                }
                previousPlayer = null;
            }
        }
        @Override
        public final void enqueue(HardwareController target) {
            // Moves to paused before asking for focus. If focus is refused, the target is neither
            // current nor queued.
            state = pausedState;
            if (requestFocusFor(target)) {
                currentPlayer = target;
                Message m = new Message();
                m.obj = target;
                playHandler.sendMessage(m);
            }
        }
    }
    // Paused state focus policy.
    final class PausedFocusState implements FocusState {
        @Override
        public final void onPlayRequested() {
            // Gives up the focus held for the finished player before the next one requests it.
            if (currentPlayer != null) {
                audioManager.abandonAudioFocus(AudioFocusManager.this);
            }
            if (!pendingQueue.isEmpty()) {
                HardwareController target = takeNextPlayer();
                if (requestFocusFor(target)) {
                    currentPlayer = target;
                    Message m = new Message();
                    m.obj = target;
                    playHandler.sendMessage(m);
                }
                // A foreground SimpleController yields to an IdleController waiting at the head of
                // the queue: the state becomes playing and the player just started is stopped.
                if (isForegroundPlayer(currentPlayer) && !pendingQueue.isEmpty() &&
                        pendingQueue.getFirst() != null && pendingQueue.getFirst() instanceof IdleController) {
                    state = playingState;
                    currentPlayer.stop();
                }
            } else {
                // Queue empty: restore the set-aside player, or else fall back to idle with no
                // current player.
                if (previousPlayer != null) {
                    if (requestFocusFor(previousPlayer)) {
                        currentPlayer = previousPlayer;
                        state = pausedState;
                        Message m = new Message();
                        m.obj = previousPlayer;
                        pauseHandler.sendMessage(m);
                    }
                    previousPlayer = null;
                } else {
                    if (isForegroundPlayer(currentPlayer)) {
                        foregroundPlayer = (SimpleController) currentPlayer;
                    }
                    state = idleState;
                    currentPlayer = null;
                }
            }
        }
        @Override
        public final void enqueue(HardwareController target) {
            synchronized (pendingQueue) {
                // An IdleController not at Stage.THREE replaces any queued Stage.ONE or Stage.TWO
                // IdleControllers. Matches are collected first because removing while iterating
                // would throw ConcurrentModificationException. Example: queue [Idle ONE, Simple,
                // Idle THREE] plus a Stage.TWO target gives [Simple, Idle THREE, Idle TWO], while
                // a Stage.THREE target is simply appended.
                if (target instanceof IdleController && ((IdleController) target).position != IdleController.Stage.THREE) {
                    List<HardwareController> newQueue = new ArrayList<HardwareController>();
                    for(HardwareController controller : pendingQueue){
                        if(controller instanceof IdleController && (((IdleController) controller).position == IdleController.Stage.ONE
                            || ((IdleController) controller).position == IdleController.Stage.TWO)){
                            newQueue.add(controller);
                        }
                    }
                    pendingQueue.removeAll(newQueue);

                }
                pendingQueue.add(target);
            }
            // Unlike the playing policy, an arriving IdleController here interrupts a foreground
            // player right away.
            if (isForegroundPlayer(currentPlayer) && target != null && target instanceof IdleController) {
                state = playingState;
                currentPlayer.stop();
            }
        }
    }
    // Playing state focus policy.
    final class PlayingFocusState implements FocusState {
        @Override
        public final void onPlayRequested() {
            if (currentPlayer != null) {
                audioManager.abandonAudioFocus(AudioFocusManager.this);
            }
            if (!pendingQueue.isEmpty()) {
                HardwareController target = takeNextPlayer();
                // Starting a foreground player first completes and drops any set-aside player, and
                // resetPending also sets the state to paused.
                if (isForegroundPlayer(target)) {
                    resetPending();
                }
                if (requestFocusFor(target)) {
                    currentPlayer = target;
                    Message m = new Message();
                    m.obj = target;
                    playHandler.sendMessage(m);
                }
                // With nothing left queued, the next request is handled by the paused policy.
                // Otherwise the state stays as set above unless the head-of-queue check below
                // applies.
                if (pendingQueue.isEmpty()) {
                    state = pausedState;
                } else {
                    if (isForegroundPlayer(currentPlayer) && !pendingQueue.isEmpty() &&
                            pendingQueue.getFirst() != null && pendingQueue.getFirst() instanceof IdleController) {
                        state = playingState;
                        currentPlayer.stop();
                    }
                }
            } else {
                if (previousPlayer != null) {
                    if (requestFocusFor(previousPlayer)) {
                        currentPlayer = previousPlayer;
                        state = pausedState;
                        Message m = new Message();
                        m.obj = previousPlayer;
                        pauseHandler.sendMessage(m);
                    }
                    previousPlayer = null;
                } else {
                    if (isForegroundPlayer(currentPlayer)) {
                        foregroundPlayer = (SimpleController) currentPlayer;
                    }
                    state = idleState;
                    currentPlayer = null;
                }
            }
        }
        @Override
        public final void enqueue(HardwareController target) {
            synchronized (pendingQueue) {
                // Same pruning of queued Stage.ONE and Stage.TWO IdleControllers as in the paused
                // policy, but the current player is not stopped here.
                if (target instanceof IdleController && ((IdleController) target).position != IdleController.Stage.THREE) {
                    List<HardwareController> newQueue = new ArrayList<HardwareController>();
                    for(HardwareController controller : pendingQueue){
                        if(controller instanceof IdleController && (((IdleController) controller).position == IdleController.Stage.ONE
                                || ((IdleController) controller).position == IdleController.Stage.TWO)){
                            newQueue.add(controller);
                        }
                    }
                    pendingQueue.removeAll(newQueue);
                }
                pendingQueue.add(target);
            }
        }
    }
    private final FocusState idleState = new IdleFocusState();
    private final FocusState pausedState = new PausedFocusState();
    private final FocusState playingState = new PlayingFocusState();
    /**
     * Players waiting for focus in arrival order. The list is guarded by its own lock in enqueue
     * and takeNextPlayer, separate from the manager's monitor.
     */
    private final LinkedList<HardwareController> pendingQueue = new LinkedList<HardwareController>();
    // Takes the next pending player from the queue.
    private HardwareController takeNextPlayer() {
        synchronized (pendingQueue) {
            // poll returns null on an empty queue, which requestFocusFor turns into a refusal.
            return pendingQueue.poll();
        }
    }
    // Requests the audio focus.
    private boolean requestFocusFor(HardwareController player) {
        // Null short-circuits to false without touching AudioManager; otherwise the result is true
        // only when full music-stream focus is granted.
        return player != null && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // Pending request methods
    public final synchronized void enqueue(HardwareController player) {
        state.enqueue(player);
    }
    public final synchronized void onPlayRequested() {
        state.onPlayRequested();
    }
    /**
     * Completes the set-aside player's device and clears it, then forces the paused policy; it
     * does not take the manager's lock.
     */
    public final void resetPending() {
        if (previousPlayer != null) {
            previousPlayer.device.markComplete();
            previousPlayer = null;
        }
        state = pausedState;
    }
    // Moves the current player aside and starts the next pending one
    private EventHandler<IndexFlagEvent> focusListener = new EventHandler<IndexFlagEvent>() {
        @Override
        public final void handle(IndexFlagEvent event) {
            // The current player is handed the event's index and flag as it moves aside; the state
            // field is left unchanged.
            previousPlayer = currentPlayer;
            previousPlayer.start(event.index, event.enabled);
            if (!pendingQueue.isEmpty()) {
                HardwareController target = takeNextPlayer();
                // A foreground target completes and drops the player just set aside, through
                // resetPending.
                if (isForegroundPlayer(target)) {
                    resetPending();
                }
                if (requestFocusFor(target)) {
                    currentPlayer = target;
                    Message m = new Message();
                    m.obj = target;
                    playHandler.sendMessage(m);
                }
            }
        };
    };
    /**
     * Notify an object that the audio focus changed.
     *
     * @param focusState
     *            the current audio focus state.
     */
    @Override
    public void onAudioFocusChange(int focusState) {
        if (currentPlayer == null) {
            return;
        }
        // Permanent and transient losses both release the current player, a regain calls onUpdate,
        // and other codes such as a duckable loss are ignored.
        if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            currentPlayer.release();
        } else if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
            currentPlayer.onUpdate();
        } else if (focusState == AudioManager.AUDIOFOCUS_LOSS) {
            currentPlayer.release();
        }
    }
    // Checks if it is a foreground player object.
    private static boolean isForegroundPlayer(HardwareController controller) {
        return controller != null && controller instanceof SimpleController;
    }
    private SimpleController foregroundPlayer;
}
