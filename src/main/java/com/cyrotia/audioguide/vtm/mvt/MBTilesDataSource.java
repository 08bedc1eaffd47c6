/*
 * Answers tile queries from an MBTiles sqlite database that is opened in the constructor and kept
 * until dispose. A query first tries the source's tile cache and decodes the cached stream. If
 * that yields nothing, it reads the tile_data blob for the tile's zoom, column and row, copies the
 * raw blob into the cache, and decodes it, gunzipping when useGZIP is set. Both paths report to
 * the sink through completed: the cache path on success, the database path in its finally block.
 * Shared static maps count how often, and from which threads, each tile is loaded from the
 * database.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads vector tiles from an MBTiles sqlite database.
 */
public class MBTilesDataSource implements ITileDataSource {

    static final Logger log = LoggerFactory.getLogger(MBTilesDataSource.class);

    protected final ITileDecoder mTileDecoder;
    protected final TileSource mTileSource;
    /**
     * Fixed at construction, so a cache attached to the source later is never consulted.
     */
    protected final boolean mUseCache;
    protected final boolean mInverted;
    protected final boolean mUseGZIP;

    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase mDatabase;

    public MBTilesDataSource(TileSource tileSource, ITileDecoder tileDecoder,
                             String fileName, boolean inverted, boolean useGZIP) {
        mTileDecoder = tileDecoder;
        mTileSource = tileSource;
        mUseCache = tileSource.tileCache != null;
        mInverted = inverted;
        mUseGZIP = useGZIP;

        dbHelper = new MBTilesDataSource.SQLiteMapHelper(AGApplication.getContext(), fileName);
        mDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Shared by every instance and only changed while holding the tileLoads lock; entries are
     * never removed.
     */
    public static Map<String, Integer> tileLoads = new HashMap<>();
    public static Map<String, Set<String>> tileThreads = new HashMap<>();

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        // check cache
        ITileCache tileCache = mTileSource.tileCache;
        if (mUseCache) {
            ITileCache.TileReader cacheTile = tileCache.getTile(tile);

            if (cacheTile != null) {
                InputStream is = cacheTile.getInputStream();
                try {
                    // Cached bytes are the raw database blob, so they get the same gzip handling
                    // as a fresh read. If decode returns false or throws, the method falls through
                    // to the database.
                    if (mTileDecoder.decode(tile, mapDataSink, mUseGZIP ? new GZIPInputStream(is) : is)) {
                        mapDataSink.completed(QueryResult.SUCCESS);
                        return;
                    }
                } catch (IOException e) {
                    log.error("{} Cache read: {}", tile, e);
                } finally {
                    // Closes the cached stream whether the decode succeeded or not.
                    IOUtils.closeQuietly(is);
                }
            }
        }

        ITileCache.TileWriter cacheWriter = null;
        QueryResult queryResult = QueryResult.FAILED;
        Cursor c = null;

        try {
            long row = tile.tileY;
            if (mInverted) {
                // MBTiles rows count up from the bottom of the map, so the row is flipped: at zoom
                // 3, tileY 1 becomes 8 - 1 - 1 = 6.
                row = (int) Math.pow(2, tile.zoomLevel) - 1 - row;
            }
            // count how often and from which threads each tile gets loaded
            String tileKey = tile.toString();
            // Synchronising on tileLoads also guards tileThreads, which is only changed inside
            // this block.
            synchronized (tileLoads) {
                if (!tileLoads.containsKey(tileKey)) {
                    tileLoads.put(tileKey, 1);
                    Set<String> threads = new HashSet<>();
                    threads.add(String.valueOf(Thread.currentThread().getId()));
                    tileThreads.put(tileKey, threads);
                } else {
                    tileLoads.put(tileKey, tileLoads.get(tileKey) + 1);
                    tileThreads.get(tileKey).add(String.valueOf(Thread.currentThread().getId()));
                }
            }

            c = mDatabase.query("tiles", new String[] {"tile_data"},
                    "zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[] { tile.zoomLevel + "", "" + tile.tileX, String.valueOf(row) }, null, null, null);

            // No stored tile: the finally block still runs and reports FAILED, because queryResult
            // has not been changed.
            if (!c.moveToFirst())
                return;
            byte[] tileData = c.getBlob(c.getColumnIndex("tile_data"));

            if (mUseCache) {
                // The raw blob is written before decoding; complete(success) in the finally block
                // tells the cache whether the entry is good.
                cacheWriter = tileCache.writeTile(tile);
                if (mTileSource.tileCache != null)
                    cacheWriter.getOutputStream().write(tileData);
            }

            if (mTileDecoder.decode(tile, mapDataSink, mUseGZIP ?
                    new GZIPInputStream(new ByteArrayInputStream(tileData)) :
                    new ByteArrayInputStream(tileData)))
                queryResult = QueryResult.SUCCESS;
        } catch (IOException e) {
            log.error("{} IO Error: {}", e);
        } finally {
            if (c != null)
                c.close();

            // Success is recorded only when decode returned true; every other outcome, including
            // an IOException, is reported as FAILED.
            boolean success = queryResult == QueryResult.SUCCESS;
            if (!success)
                queryResult = QueryResult.FAILED;

            if (cacheWriter != null)
                cacheWriter.complete(success);
            // Runs on every database path, so the sink always gets exactly one completion when the
            // cache did not answer.
            mapDataSink.completed(queryResult);
        }
    }


    /**
     * Queries run to completion; there is nothing to interrupt.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void dispose() {
        // The open check lets dispose be called more than once.
        if(mDatabase.isOpen()){
            mDatabase.close();
        }
    }

    /**
     * Opens the existing file without creating or migrating a schema, and sends downgrades to the
     * empty onUpgrade.
     */
    class SQLiteMapHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMapHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
