/*
 * Listener for journal open and close events, on top of the inherited tracking and change
 * callbacks.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.model.Journal;

public interface JournalCallbacks extends TrackedJournalCallbacks {
    void onJournalOpened(Journal journal);
    void onJournalClosed(Journal journal);
}
