/*
 * Singleton that routes UI events to registered handlers and passes location fixes to the active
 * guide controller. startRoute or startWalkRoute replaces the current GuideController. onLocation
 * then hands each accepted fix to it, and getCurrentRoutePosition builds a filter from its queue.
 * Handlers are stored under the exact event class, and dispatch calls them in the order they were
 * registered. The constructor's own handlers keep walkMode in step with reset and visibility
 * events.
 */
package com.cyrotia.audioguide.ui.playback;

import android.location.Location;

import com.cyrotia.audioguide.hardware.AudioSink;
import com.cyrotia.audioguide.hardware.AudioSource;
import com.cyrotia.audioguide.hardware.gps.LocationObserver;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.ParamEvent;
import com.cyrotia.audioguide.ui.event.ResetEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.audioguide.ui.event.VisibilityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import crash.log.AppLog;

public class RouteController implements AudioSource, AudioSink, LocationObserver {

    private static volatile RouteController instance;

    public static final class WalkMode {
        public static final int MODE_WALK = 1;
        public static final int MODE_DRIVE = 2;
    }

    /**
     * Starts as drive. A ResetEvent sets it back to drive, and a visible VisibilityEvent switches
     * it to walk; a hidden one leaves it unchanged.
     */
    int walkMode = WalkMode.MODE_DRIVE;

    public GuideController routeController;
    private Map<Class<? extends UiEvent>, List<EventHandler<? extends UiEvent>>> listeners = new HashMap<>();

    public static RouteController getInstance() {
        if (instance == null) {
            synchronized (RouteController.class) {
                if (instance == null) {
                    instance = new RouteController();
                }
            }
        }
        return instance;
    }

    /**
     * Each call drops the previous controller; the player starts as the state that the new
     * controller's getListener returns.
     */
    public void startRoute(IPoiSummary summary) {
        routeController = new GuideController(this);
        routeController.dataSource = summary;
        routeController.player = routeController.getListener();
    }

    public void startWalkRoute(IRoute route) {
        routeController = new WalkRouteController(this);
        routeController.dataSource = route;
        // Unlike startRoute, the walk route starts from outOfRouteState rather than from
        // getListener, which for WalkRouteController would give fastState.
        routeController.player = ((WalkRouteController) routeController).outOfRouteState;
    }

    public <T extends UiEvent> void post(T event) {
        dispatch(event);
    }

    private RouteController() {
        addListener(ResetEvent.class, new EventHandler<ResetEvent>() {
            @Override
            public void handle(ResetEvent event) {
                walkMode = WalkMode.MODE_DRIVE;
            }
        });
        addListener(VisibilityEvent.class, new EventHandler<VisibilityEvent>() {
            @Override
            public void handle(VisibilityEvent event) {
                if(event.visible) {
                    walkMode = WalkMode.MODE_WALK;
                }
            }
        });
    }

    public <T extends UiEvent> void addListener(Class<T> clazz, EventHandler<T> handler) {
        List<EventHandler<? extends UiEvent>> list = listeners.get(clazz);
        if (list == null) {
            list = new ArrayList<EventHandler<? extends UiEvent>>();
            listeners.put(clazz, list);
        }

        // Duplicates are found by equals, so registering the same handler twice for one class
        // keeps one entry.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    @Override
    public void start() {
    }

    public <T extends UiEvent> void dispatch(T event) {
        // The lookup uses the runtime class, so an event of a subclass does not reach handlers
        // registered for its superclass.
        List<EventHandler<? extends UiEvent>> eventListeners = listeners.get(event.getClass());

        if (eventListeners == null) {
            return;
        }

        for (EventHandler<? extends UiEvent> eventHandler : eventListeners) {
            new StringBuilder("registered listener: ").append(eventHandler != null ? eventHandler.getClass().getName() : " listener is null!!!");
        }
        for (EventHandler<? extends UiEvent> listener : eventListeners) {
            // Each handler runs in its own try, so an exception is logged and the remaining
            // handlers still get the event.
            try {
                new StringBuilder("call listener: ").append(listener != null ? listener.getClass().getName() : " listener is null!!!");

                ((EventHandler<T>) listener).handle(event);
            } catch (Exception e) {
                AppLog.error("RouteController",
                        "call listener error: " + (listener != null ? listener.getClass().getName() : " listener is null!!!"), e);
            }
        }
    }

    public <T extends UiEvent> void removeListener(Class<T> clazz, EventHandler<T> handler) {
        List<EventHandler<? extends UiEvent>> list = listeners.get(clazz);
        if (list != null) {
            list.remove(handler);
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void open() {
        // open detaches locationListener from ParamEvent and close attaches it again; with no
        // listener set, both do nothing.
        if(locationListener != null) {
            removeListener(ParamEvent.class, locationListener);
        }
    }

    @Override
    public void close() {
        if(locationListener != null) {
            addListener(ParamEvent.class, locationListener);
        }
    }

    public PoiList.PoiFilter2 getCurrentRoutePosition() {
        return routeController != null ? routeController.queue.createFilter() : null;
    }

    public EventHandler<ParamEvent> locationListener;

    @Override
    public void onLocation(Location location, boolean accept) {
        // Fixes flagged as not accepted are dropped, and without an active route nothing happens.
        if (!accept) return;

        if (routeController != null) {
            routeController.onLocation(location);
        }
    }
}
