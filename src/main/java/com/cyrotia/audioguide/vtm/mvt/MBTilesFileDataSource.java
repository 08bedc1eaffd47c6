/*
 * Loads each vector tile from its own file under the device storage path, laid out as
 * map/zoom/column/row.pbf.pict. The row is flipped when inverted is set, and the file is decoded
 * directly, through a gzip stream when useGZIP is set. Every query ends with exactly one completed
 * call on the sink, SUCCESS only when the decoder returned true. The constructor opens an sqlite
 * database through a helper and dispose closes it.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads vector tiles from single tile files in the storage "map" folder.
 */
public class MBTilesFileDataSource implements ITileDataSource {

    static final Logger log = LoggerFactory.getLogger(MBTilesFileDataSource.class);

    protected final ITileDecoder mTileDecoder;
    protected final TileSource mTileSource;
    protected final boolean mUseCache;
    protected final boolean mInverted;
    protected final boolean mUseGZIP;

    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase mDatabase;

    public MBTilesFileDataSource(TileSource tileSource, ITileDecoder tileDecoder,
                                 String fileName, boolean inverted, boolean useGZIP) {
        mTileDecoder = tileDecoder;
        mTileSource = tileSource;
        mUseCache = tileSource.tileCache != null;
        mInverted = inverted;
        mUseGZIP = useGZIP;

        dbHelper = new MBTilesFileDataSource.SQLiteMapHelper(AGApplication.getContext(), fileName);
        mDatabase = dbHelper.getReadableDatabase();
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        QueryResult queryResult = QueryResult.FAILED;

        try {
            long row = tile.tileY;
            if (mInverted) {
                // Same bottom-up row flip as the database source: at zoom 2, tileY 0 becomes 4 - 1
                // - 0 = 3.
                row = (int) Math.pow(2, tile.zoomLevel) - 1 - row;
            }

            DeviceUtils.getInstance();

            // For example, zoom 14, column 8800 and row 10300 give
            // <storage>/map/14/8800/10300.pbf.pict.
            File file = new File(DeviceUtils.getStoragePath() + File.separator +
                    "map" + File.separator + (int)tile.zoomLevel + File.separator + tile.tileX + File.separator + row + ".pbf.pict");

            // A missing file throws FileNotFoundException, an IOException, so it is logged and the
            // tile is reported as FAILED.
            FileInputStream fileStream = new FileInputStream(file);
            try {
                // Success is recorded only when decode returns true.
                if (mTileDecoder.decode(tile, mapDataSink, mUseGZIP ? new GZIPInputStream(fileStream) :
                        fileStream))
                    queryResult = QueryResult.SUCCESS;
            } finally {
                // The file is closed even if decode throws.
                fileStream.close();
            }

        } catch (IOException e) {
            log.error("{} IO Error: {}", e);
        } finally {
            // Runs on every path, so the sink gets exactly one completion per query.
            boolean success = queryResult == QueryResult.SUCCESS;
            if (!success)
                queryResult = QueryResult.FAILED;
            mapDataSink.completed(queryResult);
        }
    }


    /**
     * Reads are synchronous, so there is nothing to cancel.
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
