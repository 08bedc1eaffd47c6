package com.cyrotia.audioguide.model;

/**
 * One picture of a picture-type Poi.
 */
public class PoiPicture {
}
