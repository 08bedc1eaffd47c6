/*
 * Turns route events into spoken instructions and audio playback. The single instance is created
 * by init. Its constructor registers handlers on the RouteController singleton for direction
 * changes, route steps, waypoints, POI list updates, text and flag events, and adds a TTS idle
 * listener. Most handlers build SpeechInstruction or PlayRequest objects and hand them to
 * SpeechQueue. The instance methods read the current player of the AudioFocusManager to stop,
 * advance or pause audio, and nearbyQueued links the waypoint handler to the idle listener.
 */
package com.cyrotia.audioguide.ui.playback;

import android.content.Context;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.AudioFocusManager;
import com.cyrotia.audioguide.hardware.speech.AudioPlayerControl;
import com.cyrotia.audioguide.hardware.speech.NotificationSink;
import com.cyrotia.audioguide.hardware.player.ControllerRunner;
import com.cyrotia.audioguide.hardware.player.Coordinator;
import com.cyrotia.audioguide.hardware.player.HardwareController;
import com.cyrotia.audioguide.hardware.player.PlaybackItem;
import com.cyrotia.audioguide.hardware.player.Playable;
import com.cyrotia.audioguide.hardware.player.SimpleCoordinator;
import com.cyrotia.audioguide.hardware.progress.PlayRequest;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.progress.SpeechInstruction;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.event.ClearEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.FlagEvent;
import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.event.ParamEvent;
import com.cyrotia.audioguide.ui.event.PoiListUpdateEvent;
import com.cyrotia.audioguide.ui.event.ResetEvent;
import com.cyrotia.audioguide.ui.event.RouteStateEvent;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.event.StepChangeEvent;
import com.cyrotia.audioguide.ui.event.StopEvent;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.audioguide.ui.event.VisibilityEvent;
import com.cyrotia.audioguide.ui.event.WaypointEvent;
import com.cyrotia.mtg.codec.LanguageCode;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class PlaybackController {

	/**
	 * listSeparator joins POI titles in the waypoint announcement, so POIs titled A and B are read
	 * as "A,B".
	 */
	private final String listSeparator = ",", wordSeparator = " ";
	/**
	 * Source of the current player; currentTask, hasPlayer and currentAudio all read its
	 * currentPlayer field.
	 */
	private final AudioFocusManager hardware;
	private Context context;
	/**
	 * Notification sink that the POI list update handler starts when an autoplay title was queued
	 * and the sink is not enabled.
	 */
	public NotificationSink player;

	/**
	 * Volatile so that a thread calling getInstance without locking sees the instance that init
	 * fully built inside the synchronized block.
	 */
	private static volatile PlaybackController instance;

	static boolean enabled = true;

	/**
	 * Returns null until init has run, so callers must not use it before init.
	 */
	public static PlaybackController getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the controller; later calls are ignored even with other
	 * arguments, and the first sink, focus manager and context stay in use.
	 */
	public static void init(NotificationSink player, AudioFocusManager hw, Context context) {
		if (instance == null) { // double-checked locking singleton
			synchronized (PlaybackController.class) {
				if (instance == null) { // double check inside synchronized
					instance = new PlaybackController(player, hw, context);
				}
			}
		}
	}

	/**
	 * The handlers are registered here, and init builds only one instance, so each handler is
	 * added once; RouteController must already be available.
	 */
	private PlaybackController(final NotificationSink player, final AudioFocusManager hardware, Context context) {
		this.player = player;
		this.context = context;
		this.hardware = hardware;

		RouteController.getInstance().addListener(ResetEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
			}
		});

		RouteController.getInstance().addListener(VisibilityEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
			}
		});

		RouteController.getInstance().addListener(ModelEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
			}
		});

		/**
		 * User changed walk direction
		 */
		RouteController.getInstance().addListener(RouteStateEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				// The text comes from the package locale resource for the stored context, not from
				// the destination language used for step instructions.
				String text = ResourceProvider.getInstance().getPackageLocaleResource(PlaybackController.this.context,
						R.string.directionChanged);
				SpeechQueue.getInstance().enqueueInstruction(new SpeechInstruction(text));
			}
		});

		/**
		 * Route instructions changed, new routing information becomes available to user
		 */
		RouteController.getInstance().addListener(StepChangeEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				// The cast relies on RouteController passing only StepChangeEvent instances to the
				// handler registered for that class.
				final StepChangeEvent cast = (StepChangeEvent) event;

				HtmlInstructions instr = cast.to.getHtmlInstructions();
				new StringBuilder("handleEvent - instr=").append(instr);

				// The text is chosen through a chain of fallbacks: the destination language, then
				// English if that lookup throws, then English again if the result is null, and
				// finally the raw instruction body.
				if (instr != null) {
					String result = null;
					if (instr.isParsed()) {
						try {
							// Any exception here falls back to English, including valueOf
							// rejecting a language string that names no Language constant.
							String lang = AppData.getInstance().getDestination().getLanguage();
							result = instr.makeText(Language.valueOf(lang).getLanguageCode());
						} catch (Exception e) {
							result = instr.makeText(Language.en.getLanguageCode());
						}
					} else {
						AppLog.wtf("PlayerController", "NOT PARSED HtmlInstructions DETECTED: " + instr.getBody());
					}

					// Also reached for unparsed instructions, because result is still null;
					// makeText with English is then tried on them as well.
					if (result == null) {
						AppLog.wtf("PlayerController", "HtmlInstructions makeText failed: " + instr.toString());
						result = instr.makeText(LanguageCode.EN);
					}

					if (result == null) {
						result = instr.getBody();
					}

					// Only non-empty text is queued, so an empty body produces no speech.
					if (result != null && !result.isEmpty()) {
						SpeechQueue.getInstance().enqueueInstruction(new SpeechInstruction(result));
					}
				}

			}
		});

		/**
		 * User walked near POI user interested in.
		 */
		RouteController.getInstance().addListener(WaypointEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				final WaypointEvent cast = (WaypointEvent) event;
				// hasPois and the size check below test the same condition, so the inner block
				// runs only for a waypoint with at least one POI id.
				boolean hasPois = !cast.waypoint.getPois().isEmpty();
				if (hasPois) {
					StringBuffer nearPoiTitles = new StringBuffer();
					Queue<PlayRequest> poisQueue = new LinkedList<PlayRequest>();

					// size counts every id, including ids with no POI data, so the singular or
					// plural announcement depends on the id count and not on how many POIs were
					// found.
					int size = cast.waypoint.getPois().size();
					if (size > 0) {
						final Iterator<String> iterator = cast.waypoint.getPois().iterator();

						while (iterator.hasNext()) {
							String poiId = iterator.next();

							final AGPoi poi = AppData.getInstance().getPoiById(poiId);

							if (poi != null) {
								nearPoiTitles.append(poi.poi.getTitle());

								// The separator is appended only when another id follows in the
								// iterator.
								if (iterator.hasNext()) {
									nearPoiTitles.append(listSeparator);
								} // if

								new StringBuilder("listener.handleEvent(WaypointEvent) - adding poi to the poisQueue. POI:").append(poi.poi.getTitle());

								// In free mode only autoplay POIs get a request; in any other mode
								// every POI that was found is queued.
								PlayRequest req = null;
								if (RouteController.getInstance().routeController.getPlaybackMode() == RouteTypeEvent.RouteType.free) {
									if (poi.poi.isAutoPlay())
										req = new PlayRequest(poi);
								} else {
									req = new PlayRequest(poi);
								}
								if (req != null)
									poisQueue.add(req);
							} else {
								// we don't wanna
								// crash/jump
								AppLog.wtf("PlayerController", "poi with id=" + poiId + " has no detaled data!");
							}
						} // while

						// The announcement is made outside free mode only; in free mode only the
						// requests built above are queued.
						if (RouteController.getInstance().routeController.getPlaybackMode() != RouteTypeEvent.RouteType.free) {
							String poisTitles;
							// One id selects the nearPOI format and more ids select nearPOIs; the
							// joined titles fill the format's argument.
							if (size == 1)
								poisTitles = String.format(ResourceProvider.getInstance().getPackageLocaleResource(context, R.string.nearPOI), nearPoiTitles);
							else
								poisTitles = String.format(ResourceProvider.getInstance().getPackageLocaleResource(context, R.string.nearPOIs), nearPoiTitles);

							new StringBuilder("listener.handleEvent(WaypointEvent) - adding poi to the nearPois AudioQueue. POIS:[").append(nearPoiTitles).append("]");
							// The announcement goes in through addCallback, and then the POI
							// requests are appended directly to callbackQueue.
							PlayRequest nearPoiAnnounce = new PlayRequest(poisTitles);

							SpeechQueue audio = SpeechQueue.getInstance();
							audio.addCallback(nearPoiAnnounce);

							// add pois to the playq
							new StringBuilder("addAll(").append(CommonUtils.listToStringByGetter(Arrays.asList(poisQueue.toArray()), "getTtsText")).append(")");
							// notifyIdle runs only when addAll reports a change, so an empty
							// poisQueue does not wake the queue.
							if (audio.callbackQueue.addAll(poisQueue))
								audio.notifyIdle();

							// Stays set until the TTS idle listener clears it.
							PlaybackController.this.nearbyQueued = true;
						} else {
							SpeechQueue audio = SpeechQueue.getInstance();
							// In free mode nothing is announced; only the autoplay requests are
							// appended, and the queue is notified only if some were added.
							if (audio.callbackQueue.addAll(poisQueue))
								audio.notifyIdle();
						}
					} // if
				} // if

			}
		});

		
		
		RouteController.getInstance().addListener(PoiListUpdateEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				final PoiListUpdateEvent cast = (PoiListUpdateEvent) event;

				// Records whether at least one title was queued, so the sink is started at most
				// once per event.
				boolean hasAutoplay = false;
				if (cast.added.size() > 0) {
					for (final AGPoi poi : cast.added) {

						new StringBuilder(" event.getter.isEnabled(poi)=").append(cast.presenterState.isNotHidden(poi)).append(" poi=").append(poi.poi.getTitle());
						new StringBuilder(" event.getter.isFirstShown(poi)=").append(cast.presenterState.isNotRemoved(poi));
						new StringBuilder(" Preferences.getInstance().getRepeatPoiNotificationProperty()=").append(AppPreferences.getInstance().isRepeatPoiNotification());
						new StringBuilder(" event.getter.isEnabled(poi) && (event.getter.isFirstShown(poi) || Preferences.getInstance().getRepeatPoiNotificationProperty())=").append(cast.presenterState.isNotHidden(poi) && (cast.presenterState.isNotRemoved(poi) || AppPreferences.getInstance().isRepeatPoiNotification()));
						new StringBuilder(" poi.isAutoPlay()=").append(poi.poi.isAutoPlay());

						// A title is spoken only when all of these hold: the POI is autoplay, it
						// is not hidden, it is either not removed or repeat notifications are on,
						// playWithScreenOn is set or the screen is off, and journal playback mode
						// is off. For example, with the screen on and playWithScreenOn false,
						// nothing is spoken.
						if (poi.poi.isAutoPlay() &&

						cast.presenterState.isNotHidden(poi) && (cast.presenterState.isNotRemoved(poi) || AppPreferences.getInstance().isRepeatPoiNotification())

						&& (DeviceUtils.getInstance().playWithScreenOn || (!DeviceUtils.getInstance().powerManager.isScreenOn())) && !AppData.getInstance().isJournalPlaybackMode()) {

							hasAutoplay = true;

							SpeechQueue.getInstance().enqueueInstruction(new SpeechInstruction(poi.poi.getTitle()));

						}
					}

					if (hasAutoplay) {
						// The sink is started only when it is not already enabled and the
						// speech-always preference is off.
						if (!PlaybackController.this.player.isEnabled() && !AppPreferences.getInstance().isSpeechAlways()) {
							PlaybackController.this.player.play();
						}
					}
				}

			}
		});

		TtsPlayer.getInstance().getIdleListeners().add(new TtsPlayer.TtsIdleListener() {
			@Override
			public void onIdle() {
				// Clears nearbyQueued whenever TTS goes idle, except in drive mode, where the flag
				// stays set.
				if (RouteController.getInstance().walkMode != RouteController.WalkMode.MODE_DRIVE) {
					if (PlaybackController.this.nearbyQueued)
						PlaybackController.this.nearbyQueued = false;
				}
			}
		});
		

		// Track Event
		RouteController.getInstance().addListener(TextEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				final TextEvent cast = (TextEvent) event;
				// A null or empty text keeps the current POI. Otherwise the POI is replaced by the
				// lookup result for that id, and the toggle then acts on it.
				if (cast.text != null && !cast.text.isEmpty()) {
					PoiPlayer.INSTANCE.currentPoi = AppData.getInstance().getPoiById(cast.text);
				}

				PoiPlayer.INSTANCE.togglePauseOrPlayCurrentPoi();
			}
		});

		RouteController.getInstance().addListener(FlagEvent.class, new EventHandler() {
			@Override
			public void handle(UiEvent event) {
				final FlagEvent cast = (FlagEvent) event;

				// Pauses only when a player exists, its item is a PlaybackItem, the event flag is
				// true and the audio is playing.
				if (hasPlayer()) {
					if (isPlayable(currentTask()) && cast.enabled && currentAudio().isPlaying()) {
						currentAudio().pause();
					}
				}

			}
		});

	}
	
	private boolean nearbyQueued = false;

	/**
	 * Wraps the POI in a Coordinator, builds a HardwareController from it and queues it on the
	 * AudioFocusManager singleton rather than on the hardware field.
	 */
	private static void playPoi(final AGPoi poi) {
		final Coordinator inst = new Coordinator(poi);
		final HardwareController runner = ControllerRunner.build(inst);
		AudioFocusManager.getInstance().enqueue(runner);
	}

	/**
	 * Same as playPoi, but uses a SimpleCoordinator.
	 */
	private static void enqueueAudio(final AGPoi poi) {
		final SimpleCoordinator inst = new SimpleCoordinator(poi);
		final HardwareController ruunera = ControllerRunner.build(inst);
		AudioFocusManager.getInstance().enqueue(ruunera);
	}

	/**
	 * True only for PlaybackItem tasks; the callers cast to PlaybackItem only after this returns
	 * true.
	 */
	private static boolean isPlayable(Playable item) {
		return item != null && item instanceof PlaybackItem;
	}

	/**
	 * True when the current PlaybackItem still has audio files; this gates playNext.
	 */
	private boolean hasPendingQueue() {
		return isPlayable(currentTask()) && !((PlaybackItem) currentTask()).getAudioFiles().isEmpty();
	}

	/**
	 * True when the current PlaybackItem still has bodies; this gates playNearby.
	 */
	private boolean hasQueuedItems() {
		return isPlayable(currentTask()) && !((PlaybackItem) currentTask()).bodies.isEmpty();
	}

	/**
	 * Once the current task is a PlaybackItem, onPlayRequested is called even when the audio was
	 * not playing.
	 */
	public void stopCurrent() {
		if (hasPlayer()) {
			final Playable task = currentTask();
			if (isPlayable(task)) {
				final AudioPlayerControl audio = currentAudio();
				if (audio.isPlaying()) {
					audio.pause();
				}
				AudioFocusManager.getInstance().onPlayRequested();
			}
		}

	}

	public final void playNext() {
		if (hasPendingQueue()) {
			// The task is captured before stopCurrent, so its stop can still be played after the
			// current audio is paused.
			final PlaybackItem task = (PlaybackItem) currentTask();
			stopCurrent();
			playPoi(task.stop);
			RouteController.getInstance().dispatch(new ClearEvent());
		}
	}

	public final void playNearby() {
		if (hasQueuedItems()) {
			// Like playNext, but it queues the stop through SimpleCoordinator and dispatches
			// StopEvent instead of ClearEvent.
			final PlaybackItem task = (PlaybackItem) currentTask();
			stopCurrent();
			enqueueAudio(task.stop);
			RouteController.getInstance().dispatch(new StopEvent());
		}
	}

	public final Playable currentTask() {
		// Null when there is no current player, and also whenever getItem returns null.
		final Playable task = hardware.currentPlayer != null ? hardware.currentPlayer.getItem() : null;
		return task;
	}

	public final boolean hasPlayer() {
		return hardware.currentPlayer != null;

	}

	public final AudioPlayerControl currentAudio() {
		// Null without a player; the callers check hasPlayer or isPlayable before they use the
		// result.
		return !hasPlayer() ? null : hardware.currentPlayer.device;
	}

	/**
	 * User pressed on POI circle on the map.
	 */
	public static void onPoiMarkerPressed(String poiId) {
		final AGPoi poi = AppData.getInstance().getPoiById(poiId);
		PlayRequest poiReq = new PlayRequest(poi,PlayRequest.Kind.PATH);

		// There are three cases. When no instruction is current, the request is only queued. When
		// something else is playing (not stop mode, or a different stop id), the queue is cleared,
		// the request is added and playback resumes. When this same stop is already current, a
		// ParamEvent is posted instead.
		if (TtsPlayer.getInstance().currentInstruction != null) {
			new StringBuilder("userPressedPOIMarker: currentTask!=null: [").append(TtsPlayer.getInstance().currentInstruction.path).append("]");
			if (!TtsPlayer.getInstance().currentInstruction.isStopMode() || !TtsPlayer.getInstance().currentInstruction.stop.getId().equals(poiId)) {

				TtsPlayer p = TtsPlayer.getInstance();

				SpeechQueue.getInstance().callbackQueue.clear();
				SpeechQueue.getInstance().addCallback(poiReq);
				p.playOrResume();

			} else {
				if (TtsPlayer.getInstance().currentInstruction.stop.getId().equals(poiId)) {
					RouteController.getInstance().post(new ParamEvent(0, poi.getId()));
				}
			}
		} else {
			// The request is queued but playback is not started here.
			SpeechQueue.getInstance().addCallback(poiReq);
		}
	}

}
