package com.cyrotia.audioguide.hardware.progress;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores the queue of play requests and the pending spoken instruction.
 */
public final class SpeechQueue
{
    private static SpeechQueue instance;

    /**
     * The queued play requests.
     */
    public LinkedList<PlayRequest> callbackQueue = new LinkedList<>();

    /**
     * The instruction waiting to be spoken; enqueuing replaces the previous one.
     */
    public LinkedList<SpeechInstruction> instructionQueue = new LinkedList<>();

    /**
     * Notified when a play request is added.
     */
    private List<QueueIdleListener> idleListeners;
    private List<QueueChangedListener> queueChangedListeners;

    /**
     * Listener which gets notified when an instruction is enqueued.
     */
    public interface QueueChangedListener
    {
        void onQueueChanged();
    }

    /**
     * Listener which gets notified when a play request is added.
     */
    public interface QueueIdleListener
    {
        void onIdle();
    }

    /**
     * The TtsPlayer singleton is registered for both notifications, so adding a request or an
     * instruction can start playback synchronously on the caller's thread.
     */
    private SpeechQueue()
    {
        // connect to TtsPlayer
        TtsPlayer player = TtsPlayer.getInstance();
        getIdleListeners().add(player);

        TtsPlayer player1 = TtsPlayer.getInstance();
        getQueueChangedListeners().add(player1);
    }

    /**
     * Lazy singleton; only creation is synchronized, the listener lists and queues are not.
     */
    public static synchronized SpeechQueue getInstance()
    {
        if (instance == null)
        {
            instance = new SpeechQueue();
        }

        return instance;
    }

    private List<QueueIdleListener> getIdleListeners()
    {
        if (idleListeners == null)
        {
            idleListeners = new ArrayList<>();
        }
        return idleListeners;
    }

    private List<QueueChangedListener> getQueueChangedListeners()
    {
        if (queueChangedListeners == null)
        {
            queueChangedListeners = new ArrayList<>();
        }
        return queueChangedListeners;
    }

    private void notifyQueueChanged()
    {
        for (QueueChangedListener listener : getQueueChangedListeners())
        {
            listener.onQueueChanged();
        }
    }

    public final void enqueueInstruction(SpeechInstruction instruction)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("addInstruction(").append(instruction.text).append(")");

        // Dropping the head before adding keeps at most one pending instruction when entries
        // arrive only through here; the newest one wins.
        instructionQueue.poll();
        if (instructionQueue.add(instruction))
        {
            notifyQueueChanged();
        }
    }

    public final void addCallback(PlayRequest callback)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("add(").append(callback.path).append(")");

        // LinkedList.add always returns true, so listeners hear of every request; TtsPlayer starts
        // it only if it is idle.
        if (callbackQueue.add(callback))
        {
            notifyIdle();
        }
    }

    public final PlayRequest pollCallback()
    {
        return callbackQueue.poll();
    }

    public final SpeechInstruction pollInstruction()
    {
        return instructionQueue.poll();
    }

    /**
     * True when the head request has index PATH; throws NoSuchElementException when no request is
     * queued.
     */
    public final boolean isNextCallbackFinal()
    {
        return callbackQueue.getFirst().index == PlayRequest.Kind.PATH;
    }

    public final void notifyIdle()
    {
        for (QueueIdleListener listener : getIdleListeners())
        {
            listener.onIdle();
        }
    }
}
