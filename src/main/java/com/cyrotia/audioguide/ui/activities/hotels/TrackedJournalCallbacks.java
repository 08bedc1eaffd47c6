/*
 * Listener for a journal being tracked or untracked by a tracker, or otherwise changed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

public interface TrackedJournalCallbacks {
  void onJournalTracked(Journal journal, Tracker tracker);
  void onJournalUntracked(Journal journal, Tracker tracker);
  void onJournalChanged(Journal journal);
}
