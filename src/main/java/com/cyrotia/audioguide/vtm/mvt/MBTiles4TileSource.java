/*
 * Builds tile data sources for an MBTiles sqlite file, configured through a self-typed builder.
 * getDataSource opens the database, reads the JSON value of the "overzoomDescriptors" row in the
 * metadata table with Gson, then closes that connection. It falls back to a fresh descriptor
 * object when the read or parse fails. The result is an MBTilesDataSource wrapped in an
 * MBTilesOverzoomTileDataSource, so every query goes through overzoom resolution before it reaches
 * the database. Each call builds a new helper and a new pair of data sources.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.TileSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tile source reading vector tiles from an MBTiles sqlite database,
 * with overzoom descriptors taken from its metadata table.
 */
public class MBTiles4TileSource extends TileSource {
    public final static Logger log = LoggerFactory.getLogger(MBTiles4TileSource.class);

    private final String locale;

    private final String fileName;

    private final boolean inverted;

    private final boolean useGZIP;

    /**
     * Nothing is held at this level; each data source opens its own database and closes it in
     * dispose.
     */
    @Override
    public void close() {

    }

    /**
     * Reports success without touching the file, so any problem with it only shows up once
     * getDataSource opens the database.
     */
    @Override
    public OpenResult open() {
        return OpenResult.SUCCESS;
    }

    /**
     * Zoom level above which the overzoom wrapper may serve a tile from lower-zoom data.
     */
    private final int defaultOverzoom;

    public MBTiles4TileSource() {
        this(builder());
    }

    protected MBTiles4TileSource(MBTiles4TileSource.Builder<?> builder) {
        super(builder);
        this.locale = builder.locale;
        this.fileName = builder.fileName;
        this.inverted = builder.inverted;
        this.useGZIP = builder.useGZIP;
        this.defaultOverzoom = builder.defaultOverzoom;
    }

    public MBTiles4TileSource(String fileName) {
        this(builder().fileName(fileName));
    }

    public static MBTiles4TileSource.Builder<?> builder() {
        return new MBTiles4TileSource.Builder<>();
    }

    @Override
    public ITileDataSource getDataSource() {
        SQLiteOpenHelper dbHelper = new SQLiteMetadataHelper(AGApplication.getContext(), fileName);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // try read overzoomDescriptors from db
        Cursor metadataCursor = null;
        OverzoomDescriptors overzoomDescriptors = null;
        try {
            // SQLiteOpenHelper returns its already open database here, so the finally block below
            // closes this same connection.
            metadataCursor = dbHelper.getReadableDatabase().rawQuery("select value from metadata where name  =  ?",
                    new String[] { "overzoomDescriptors" });
            // With no matching row, moveToFirst returns false and the getString call throws; the
            // catch below then leaves the descriptors null.
            metadataCursor.moveToFirst();

            String overzoomStr = metadataCursor.getString(metadataCursor.getColumnIndex("value"));
            overzoomDescriptors = new Gson().fromJson(overzoomStr, OverzoomDescriptors.class);
        }catch (Exception e){
            log.error("{} DB Error: {}", e);
        } finally {
            if(metadataCursor!=null){
                metadataCursor.close();
            }
            // The metadata connection is closed before the data source is built; MBTilesDataSource
            // opens its own connection through a separate helper.
            database.close();
        }

        // The overzoom wrapper calls methods on the descriptors without a null check, so a missing
        // row or bad JSON must still yield an object.
        if(overzoomDescriptors == null){
            overzoomDescriptors = new OverzoomDescriptors();
        }

        return new MBTilesOverzoomTileDataSource(
                new MBTilesDataSource(this, new MvtTileDecoder(locale), fileName, inverted, useGZIP),
                defaultOverzoom, overzoomDescriptors);
    }

    /**
     * Self-typed generic parameter, so setters called on a subclass builder keep returning that
     * subclass type.
     */
    public static class Builder<T extends MBTiles4TileSource.Builder<T>> extends TileSource.Builder<T> {
        private String locale;

        private String fileName;

        private boolean inverted;

        private boolean useGZIP;

        private int defaultOverzoom;

        public Builder() {
            locale = "";
            fileName = "";
            // defaultOverzoom is still 0 at this point, so the inherited overZoom setting is 0;
            // calling defaultOverzoom later changes only this builder's field.
            overZoom(defaultOverzoom);
        }

        @Override
        public MBTiles4TileSource build() {
            return new MBTiles4TileSource(this);
        }

        public T defaultOverzoom(int defaultOverzoom) {
            this.defaultOverzoom = defaultOverzoom;
            return self();
        }

        public T fileName(String fileName) {
            this.fileName = fileName;
            return self();
        }

        public T inverted(boolean inverted) {
            this.inverted = inverted;
            return self();
        }

        public T locale(String locale) {
            this.locale = locale;
            return self();
        }

        public T useGZIP(boolean useGZIP) {
            this.useGZIP = useGZIP;
            return self();
        }

    }

    /**
     * Opens an existing file as it is: onCreate adds no schema, and a downgrade goes to the empty
     * onUpgrade instead of the platform's default, which throws.
     */
    class SQLiteMetadataHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMetadataHelper(Context context, String dbName) {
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
