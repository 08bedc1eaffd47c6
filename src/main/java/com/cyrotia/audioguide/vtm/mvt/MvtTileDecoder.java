/*
 * Turns vector-tile bytes into map elements and pushes each one to a tile data sink. decode loads
 * the layers with MvtReader. For every JTS geometry, parseGeometry refills the single reused
 * MapElement with tags and scaled coordinates, then hands it to the sink. Because the element is
 * cleared at the start of the next geometry, the sink must finish with it or copy it inside
 * process. Name tags resolve to a locale-specific variant when one matches.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.wdtinc.mapbox_vector_tile.adapt.jts.MvtReader;
import com.wdtinc.mapbox_vector_tile.adapt.jts.TagKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.model.JtsLayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.oscim.core.MapElement;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.source.ITileDecoder;

public class MvtTileDecoder implements ITileDecoder {

    // coordinate extent of the vector tiles
    private static final float REF_TILE_SIZE = 4096.0f;
    /**
     * Compared with the part of a name key after its fifth character, such as de in name:de.
     */
    private final String mLocale;
    private final GeometryFactory mGeomFactory;
    /**
     * A single instance is shared by every geometry of every decode.
     */
    private final MapElement mMapElement;
    /**
     * Both fields are set at the start of decode; the parse methods read them, so they are valid
     * only during a decode call.
     */
    private ITileDataSink mTileDataSink;

    private float mScale;

    public MvtTileDecoder() {
        this("");
    }

    public MvtTileDecoder(String locale) {
        mLocale = locale;
        mGeomFactory = new GeometryFactory();
        mMapElement = new MapElement();
        mMapElement.layer = 5;
    }

    private void parseGeometry(String layerName, Geometry geom, Map<String, Object> tags) {
        boolean error = false;
        mMapElement.clear();
        mMapElement.tags.clear();
        parseTags(tags, layerName);
        if (mMapElement.tags.size() == 0) {
            return;
        }
        // Each kind of geometry opens its own point, line or polygon run before adding
        // coordinates. A MultiPoint starts a new point run per member.
        if (geom instanceof Point) {
            mMapElement.startPoints();
            processCoordinateArray(geom.getCoordinates(), false);
        } else if (geom instanceof MultiPoint) {
            MultiPoint _multiPoint = (MultiPoint) geom;
            for (int i = 0; i < _multiPoint.getNumGeometries(); i++) {
                mMapElement.startPoints();
                processCoordinateArray(_multiPoint.getGeometryN(i).getCoordinates(), false);
            }
        } else if (geom instanceof LineString) {
            processLineString((LineString) geom);
        } else if (geom instanceof MultiLineString) {
            MultiLineString _multiLineString = (MultiLineString) geom;
            for (int i = 0; i < _multiLineString.getNumGeometries(); i++) {
                LineString _string = (LineString) _multiLineString.getGeometryN(i);
                processLineString(_string);
            }
        } else if (geom instanceof Polygon) {
            processPolygon((Polygon) geom);
        } else if (geom instanceof MultiPolygon) {
            MultiPolygon _multiPolygon = (MultiPolygon) geom;
            for (int i = 0; i < _multiPolygon.getNumGeometries(); i++) {
                Polygon _polygon = (Polygon) _multiPolygon.getGeometryN(i);
                processPolygon(_polygon);
            }
        } else {
            // Any other geometry type, such as a GeometryCollection, is dropped and never reaches
            // the sink.
            error = true;
        }

        if (!error) {
            mTileDataSink.process(mMapElement);
        }
    }

    /**
     * Parse tags from the property map, adding the layer name as a tag
     *
     * @param properties - the feature properties
     */
    private void parseTags(Map<String, Object> properties, String layerName) {
        // Every element carries its source layer name as a "layer" tag.
        mMapElement.tags.add(new Tag("layer", layerName));
        String nameDefault = null;
        boolean nameTranslationFound = false;
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            String key = property.getKey();
            Object fieldObject = property.getValue();
            // Non-string values are converted with String.valueOf, so a number 3 becomes "3" and a
            // null value becomes "null".
            String value = fieldObject instanceof String ? (String) fieldObject : String.valueOf(fieldObject);
            if (key.startsWith("name")) {
                final int length = key.length();
                // Exactly "name" is the default name. Keys of 7 or more characters, such as
                // name:de, are translations. Other name-prefixed keys of length 5 or 6 are
                // dropped, not copied as plain tags.
                if (length == 4) {
                    // choose default value only if no localized value will be found
                    nameDefault = value;
                } else if (length >= 7) {
                    String locale = key.substring(5);
                    if (mLocale.equals(locale)) {
                        nameTranslationFound = true;
                        mMapElement.tags.add(new Tag("name", value, false));
                    }
                }
            } else {
                mMapElement.tags.add(new Tag(key, value));
            }
        }
        // The default name is added only after the loop, so a matching translation wins whatever
        // the key order.
        if (!nameTranslationFound && nameDefault != null) {
            mMapElement.tags.add(new Tag("name", nameDefault, false));
        }
    }

    private void processCoordinateArray(Coordinate[] coordinates, boolean skipLastPoint) {
        int length = coordinates.length;
        // JTS rings repeat their first coordinate at the end, so polygons skip that closing point.
        if (skipLastPoint) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            // Divides tile-extent coordinates down to Tile.SIZE pixels. If Tile.SIZE were 512,
            // mScale would be 8, and x = 2048 would become 256.
            mMapElement.addPoint((float) coordinates[i].x / mScale, (float) coordinates[i].y / mScale);
        }
    }

    private void processLineString(LineString lineString) {
        mMapElement.startLine();
        processCoordinateArray(lineString.getCoordinates(), false);
    }

    /**
     * @param polygon - a jts Polygon
     */
    private void processPolygon(Polygon polygon) {
        // The exterior ring comes first, then each interior ring as a hole of that polygon.
        mMapElement.startPolygon();
        processCoordinateArray(polygon.getExteriorRing().getCoordinates(), true);
        for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
            mMapElement.startHole();
            processCoordinateArray(polygon.getInteriorRingN(i).getCoordinates(), true);
        }
    }

    @Override
    public boolean decode(Tile tile, ITileDataSink mapDataSink, InputStream inputStream) throws IOException {
        mTileDataSink = mapDataSink;
        // Set before any geometry is parsed, because processCoordinateArray divides by it.
        mScale = REF_TILE_SIZE / Tile.SIZE;
        for (JtsLayer layer : MvtReader.loadMvt(inputStream, mGeomFactory, new TagKeyValueMapConverter(),
                MvtReader.RING_CLASSIFIER_V1).getLayers()) {
            for (Geometry geometry : layer.getGeometries()) {
                // Each geometry's user data holds its feature properties as a map, built by the
                // TagKeyValueMapConverter passed to loadMvt.
                parseGeometry(layer.getName(), geometry, (Map<String, Object>) geometry.getUserData());
            }
        }
        // Returns true for any tile that loads; read errors surface as the IOException from
        // loadMvt.
        return true;
    }
}
