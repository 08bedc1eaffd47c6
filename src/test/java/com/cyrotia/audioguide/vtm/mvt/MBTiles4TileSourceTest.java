package com.cyrotia.audioguide.vtm.mvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MBTiles4TileSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static byte[] gzippedTile() throws Exception {
        Point chapel = new GeometryFactory().createPoint(new Coordinate(2000, 600));
        Map<String, Object> tags = new LinkedHashMap<>();
        tags.put("name", "Chapel");
        chapel.setUserData(tags);
        MvtLayerParams params = new MvtLayerParams();
        VectorTile.Tile.Layer.Builder layer = MvtLayerBuild.newLayerBuilder("poi", params);
        MvtLayerProps props = new MvtLayerProps();
        layer.addAllFeatures(JtsAdapter.toFeatures(Collections.singletonList(chapel), props, new UserDataKeyValueMapConverter()));
        MvtLayerBuild.writeProps(layer, props);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(VectorTile.Tile.newBuilder().addLayers(layer.build()).build().toByteArray());
        }
        return out.toByteArray();
    }

    @Test
    public void readsAndDecodesATileOfTheMbtilesFileWithTheTmsRow() throws Exception {
        File file = new File(folder.getRoot(), "x7_2.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // tile y 20 at zoom 14 is TMS row 2^14 - 1 - 20
        db.execSQL("INSERT INTO tiles VALUES (14, 10, ?, ?)", new Object[] { (1 << 14) - 1 - 20, gzippedTile() });
        db.close();

        ITileDataSource source = MBTiles4TileSource.builder().fileName(file.getAbsolutePath())
                .inverted(true).useGZIP(true).defaultOverzoom(14).build().getDataSource();
        List<MapElement> elements = new ArrayList<>();

        assertEquals(QueryResult.SUCCESS, query(source, new MapTile(null, 10, 20, 14), elements));
        assertEquals(1, elements.size());
        assertTrue(elements.get(0).isPoint());
        assertEquals("Chapel", elements.get(0).tags.getValue("name"));
        assertEquals(2000f * Tile.SIZE / 4096, elements.get(0).getPointX(0), 0.01f);
    }

    private static QueryResult query(ITileDataSource source, MapTile tile, final List<MapElement> elements) {
        final QueryResult[] result = new QueryResult[1];
        source.query(tile, new ITileDataSink() {
            @Override
            public void process(MapElement element) {
                elements.add(new MapElement(element));
            }

            @Override
            public void setTileImage(Bitmap bitmap) {
            }

            @Override
            public void completed(QueryResult r) {
                result[0] = r;
            }
        });
        source.dispose();
        return result[0];
    }

    @Test
    public void aTileTheSparseMbtilesFileLacksFailsQuietly() throws Exception {
        File file = new File(folder.getRoot(), "x7_2.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.close();

        ITileDataSource source = MBTiles4TileSource.builder().fileName(file.getAbsolutePath())
                .inverted(true).useGZIP(true).defaultOverzoom(14).build().getDataSource();
        assertEquals(QueryResult.FAILED, query(source, new MapTile(null, 10, 20, 14), new ArrayList<MapElement>()));
    }

    @Test
    public void aZoomDescriptorWithNullBoxesLeavesTheTileToTheDefaultOverzoom() throws Exception {
        File file = new File(folder.getRoot(), "x7_2.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('overzoomDescriptors', ?)", new Object[] { "{\"overzoomDescriptors\":{\"15\":{\"boxes\":null}}}" });
        db.execSQL("INSERT INTO tiles VALUES (14, 10, ?, ?)", new Object[] { (1 << 14) - 1 - 20, gzippedTile() });
        db.close();

        ITileDataSource source = MBTiles4TileSource.builder().fileName(file.getAbsolutePath())
                .inverted(true).useGZIP(true).defaultOverzoom(14).build().getDataSource();
        List<MapElement> elements = new ArrayList<>();
        assertEquals(QueryResult.SUCCESS, query(source, new MapTile(null, 41, 82, 16), elements));
        assertEquals(1, elements.size());
    }
}
