package com.cyrotia.audioguide.vtm.mvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MvtTileDecoderTest {

    /** A tile with layer "poi": a named chapel at (2000, 600) and a road from (0, 0) to (4096, 4096). */
    private static byte[] tile() {
        GeometryFactory gf = new GeometryFactory();
        Point chapel = gf.createPoint(new Coordinate(2000, 600));
        Map<String, Object> chapelTags = new LinkedHashMap<>();
        chapelTags.put("name", "Chapel");
        chapelTags.put("name:de", "Kapelle");
        chapelTags.put("amenity", "place_of_worship");
        chapel.setUserData(chapelTags);
        LineString road = gf.createLineString(new Coordinate[] { new Coordinate(0, 0), new Coordinate(4096, 4096) });
        Map<String, Object> roadTags = new LinkedHashMap<>();
        roadTags.put("highway", "path");
        road.setUserData(roadTags);

        MvtLayerParams params = new MvtLayerParams();
        VectorTile.Tile.Layer.Builder layer = MvtLayerBuild.newLayerBuilder("poi", params);
        MvtLayerProps props = new MvtLayerProps();
        layer.addAllFeatures(JtsAdapter.toFeatures(Arrays.<Geometry>asList(chapel, road), props,
                new UserDataKeyValueMapConverter()));
        MvtLayerBuild.writeProps(layer, props);
        return VectorTile.Tile.newBuilder().addLayers(layer.build()).build().toByteArray();
    }

    private static final class CollectingSink implements ITileDataSink {
        final List<MapElement> elements = new ArrayList<>();
        QueryResult result;

        @Override
        public void process(MapElement element) {
            elements.add(new MapElement(element));
        }

        @Override
        public void setTileImage(Bitmap bitmap) {
        }

        @Override
        public void completed(QueryResult result) {
            this.result = result;
        }
    }

    @Test
    public void decodesFeaturesIntoMapElementsWithLocalizedNamesAndTileCoordinates() throws IOException {
        CollectingSink sink = new CollectingSink();
        boolean ok = new MvtTileDecoder("de").decode(new MapTile(null, 0, 0, 14), sink, new ByteArrayInputStream(tile()));

        assertTrue(ok);
        assertEquals(2, sink.elements.size());
        MapElement chapel = sink.elements.get(0);
        assertTrue(chapel.isPoint());
        assertEquals("poi", chapel.tags.getValue("layer"));
        assertEquals("Kapelle", chapel.tags.getValue("name"));
        assertEquals("place_of_worship", chapel.tags.getValue("amenity"));
        // extent 4096 scaled to the tile's pixels
        assertEquals(2000f * Tile.SIZE / 4096, chapel.getPointX(0), 0.01f);
        assertEquals(600f * Tile.SIZE / 4096, chapel.getPointY(0), 0.01f);
        assertTrue(sink.elements.get(1).isLine());
    }

    @Test
    public void overzoomServesAChildTileFromItsAncestorMappedIntoChildPixels() {
        final byte[] data = tile();
        final List<MapTile> asked = new ArrayList<>();
        ITileDataSource z14 = new ITileDataSource() {
            @Override
            public void query(MapTile tile, ITileDataSink sink) {
                asked.add(tile);
                try {
                    new MvtTileDecoder().decode(tile, sink, new ByteArrayInputStream(data));
                    sink.completed(QueryResult.SUCCESS);
                } catch (IOException e) {
                    sink.completed(QueryResult.FAILED);
                }
            }

            @Override
            public void dispose() {
            }

            @Override
            public void cancel() {
            }
        };
        CollectingSink sink = new CollectingSink();
        // zoom 16 tile (4*10+1, 4*20) lies in the upper half, second quarter from the left, of tile (10, 20)
        new MBTilesOverzoomTileDataSource(z14, 14, new OverzoomDescriptors())
                .query(new MapTile(null, 41, 80, 16), sink);

        assertEquals(1, asked.size());
        assertEquals(14, asked.get(0).zoomLevel);
        assertEquals(10, asked.get(0).tileX);
        assertEquals(20, asked.get(0).tileY);
        assertEquals(QueryResult.SUCCESS, sink.result);
        MapElement chapel = null;
        for (MapElement e : sink.elements) {
            if (e.isPoint())
                chapel = e;
        }
        // parent pixel scaled by 4 and moved by the child's offset (one tile to the right)
        assertEquals(2000f * Tile.SIZE / 4096 * 4 - Tile.SIZE, chapel.getPointX(0), 0.01f);
        assertEquals(600f * Tile.SIZE / 4096 * 4, chapel.getPointY(0), 0.01f);
    }
}
