/*
 * Event carrying one of four route type constants in a public field.
 */
package com.cyrotia.audioguide.ui.event;

public class RouteTypeEvent implements UiEvent {
    public static enum RouteType {
        free, route, fast, out_of_route
    }

    public RouteType routeType;

    public RouteTypeEvent(RouteType type) {
        this.routeType = type;
    }


}
