/*
 * Adapts a Route to the item model and adds duration and distance totals and the waypoint path.
 * When the route is a RouteDocWrapper, both totals are read from and written to the wrapper.
 * Otherwise they live in fields where -1 means not yet known, and the first getter call that sees
 * -1 fills both totals by summing the route's direction steps. The text forms of the totals come
 * from the same getters.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.mobile.DirectionsLeg;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.Distance;
import com.cyrotia.mtg.model.mobile.Duration;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RouteItem extends BaseItem implements IRoute {
    public Route route;
    private int durationMinutes;
    private int distanceMeters;

    public RouteItem() {
        this.route = null;
        this.durationMinutes = -1;
        this.distanceMeters = -1;
    }

    /**
     * Takes the title, summary and photo from the route; the totals stay -1 until they are first
     * read.
     */
    public RouteItem(Route route, int code) {
        this.route = null;
        this.durationMinutes = -1;
        this.distanceMeters = -1;
        this.route = route;
        this.code = code;
        this.photo = new ImageSet(route.getPhoto());
        this.name = route.getName();
        this.summary = route.getSummary();
    }

    /**
     * Builds an item with no route from totals that are already known, so the getters return them
     * without computing.
     */
    public RouteItem(int code, String name, String summary, ImageSet photo, int distanceMeters, int durationMinutes) {
        this.route = null;
        this.durationMinutes = -1;
        this.distanceMeters = -1;
        this.code = code;
        this.name = name;
        this.summary = summary;
        this.photo = photo;
        this.durationMinutes = durationMinutes;
        this.distanceMeters = distanceMeters;
    }

    // sums duration and distance over all steps of all waypoint legs
    private void computeTotals() {
        int seconds = 0;
        int meters = 0;
        Iterator<Waypoint> it = this.route.getWaypoints().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            RouteStop waypointRouteStop = it.next().getRouteStop();
            // A waypoint with no stop, leg or steps array adds nothing to the totals.
            if (waypointRouteStop != null) {
                DirectionsLeg leg = waypointRouteStop.getLeg();
                if (leg != null) {
                    DirectionsStep[] steps = leg.getSteps();
                    if (steps != null) {
                        for (int i = 0; i < steps.length; i++) {
                            Duration duration = steps[i].getDuration();
                            Distance distance = steps[i].getDistance();
                            seconds += duration.getInSeconds();
                            meters += distance.getInMeters();
                        }
                    }
                }
            }
        }
        // Integer division floors to whole minutes, so 150 s gives 2 min; both totals are stored
        // in the same pass.
        setDurationMinutes(seconds / 60);
        setDistanceMeters(meters);
    }

    public final void setDurationMinutes(int remainMinutes) {
        Route route = this.route;
        // A wrapped route keeps the value in the wrapper, where getDurationMinutes reads it; the
        // local field is left as it was.
        if (route instanceof RouteDocWrapper) {
            ((RouteDocWrapper) route).setDurationMin(new Long(remainMinutes));
        } else {
            this.durationMinutes = remainMinutes;
        }
    }

    @Override
    public final int getDurationMinutes() {
        Route route = this.route;
        if (route instanceof RouteDocWrapper) {
            return Long.valueOf(((RouteDocWrapper) route).getDurationMin()).intValue();
        }
        // Computing fills the distance too, so a later getDistanceMeters call does not sum the
        // steps again.
        if (this.durationMinutes == -1) {
            computeTotals();
        }
        return this.durationMinutes;
    }

    @Override
    public final String getDurationText() {
        // Hours and minutes, each at least two digits: 135 minutes gives "02:15" and 6000 gives
        // "100:00".
        return String.format("%02d:%02d", new Object[]{Integer.valueOf(getDurationMinutes() / 60), Integer.valueOf(getDurationMinutes() % 60)});
    }

    public final void setDistanceMeters(int remainMeters) {
        Route route = this.route;
        if (route instanceof RouteDocWrapper) {
            ((RouteDocWrapper) route).setDistanceMeters(new Long(remainMeters));
        } else {
            this.distanceMeters = remainMeters;
        }
    }

    @Override
    public final int getDistanceMeters() {
        Route route = this.route;
        if (route instanceof RouteDocWrapper) {
            return Long.valueOf(((RouteDocWrapper) route).getDistanceMeters()).intValue();
        }
        if (this.distanceMeters == -1) {
            computeTotals();
        }
        return this.distanceMeters;
    }

    @Override
    public final String getDistanceText(Locale locale) {
        // Russian locales get the Cyrillic unit and every other language gets "m"; the number
        // itself is never converted.
        if (locale.getLanguage().equals("ru")) {
            return getDistanceMeters() + " м";
        }
        return getDistanceMeters() + " m";
    }

    @Override
    public final List<Waypoint> getWaypoints() {
        Route route = this.route;
        // An item with no route returns a fresh empty list rather than null.
        if (route == null) {
            return new ArrayList();
        }
        return route.getWaypoints();
    }

    @Override
    public final LatLng[] getPath() {
        List<LatLng> res = new ArrayList<>();
        // Gives one point per waypoint in list order, or null when the route has no waypoint list.
        if (this.route.getWaypoints() == null) {
            return null;
        }
        this.route.getWaypoints().size();
        for (Waypoint point : this.route.getWaypoints()) {
            res.add(point.getLocation());
        }
        return res.toArray(new LatLng[res.size()]);
    }

    @Override
    public final String toString() {
        // Name followed by the code, e.g. "Old Town [3]".
        return this.name + " [" + this.code + "]";
    }
}
