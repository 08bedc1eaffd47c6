package com.cyrotia.model;

/**
 * The area of a POI.
 */
public class PoiArea {
}
