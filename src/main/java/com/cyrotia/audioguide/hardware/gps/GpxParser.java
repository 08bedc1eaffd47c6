/*
 * Reads the wpt elements of a GPX XML stream and keeps each one as a Waypoint2. parse first turns
 * every element into a WaypointData, then converts and appends them all, and only then sets
 * loaded. A later call adds to what earlier calls stored instead of replacing it.
 */
package com.cyrotia.audioguide.hardware.gps;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import crash.log.util.gpx.WaypointData;

public final class GpxParser {

    private List<Waypoint2> waypoints = new ArrayList<>();
    private boolean loaded = false;

    public final void parse(InputStream inputStream) throws IOException {
        Document document = Jsoup.parse(inputStream, "UTF-8", "", Parser.xmlParser());
        Elements  elements = document.select("wpt");
        // Collecting into a local list first means a number-format error in this loop is thrown
        // before anything reaches waypoints, so a failed call leaves the stored list and loaded
        // unchanged.
        List<WaypointData> waypointDataList = new ArrayList<>();
        for (Element element : elements) {
            double lat = Double.parseDouble(element.attr("lat"));
            double lon = Double.parseDouble(element.attr("lon"));
            Element name = element.children().select("name").first();
            waypointDataList.add(new WaypointData(lat, lon, name.text()));
        }

        for (WaypointData wp : waypointDataList) {
            waypoints.add(new Waypoint2(wp));
        }

        loaded = true;
    }

}
