/*
 * Loads vector map tiles for a tile layer. The query method first tries to decode the tile from
 * the tile source's cache. Only on a cache miss or a failed decode does it request the tile over
 * the HttpEngine, copying the received bytes into a new cache entry while decoding. Both paths can
 * unwrap gzip first. A query that returns normally reports exactly one result to sink.completed.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.HttpEngine;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.tiling.source.UrlTileSource;
import org.oscim.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlTileGZIPDataSource implements ITileDataSource {
    static final Logger log = LoggerFactory.getLogger(UrlTileGZIPDataSource.class);

    protected final ITileDecoder mTileDecoder;
    protected final HttpEngine mConn;
    protected final UrlTileSource mTileSource;
    /**
     * Set once at construction from whether the tile source has a cache. Query reads tileCache
     * again on each call but uses it only when this flag is true.
     */
    protected final boolean mUseCache;
    /**
     * When true, both cached and downloaded bytes pass through GZIPInputStream before decoding, so
     * cache entries are expected in the same compressed form the server sends.
     */
    protected boolean gZip;

    public UrlTileGZIPDataSource(UrlTileSource tileSource, ITileDecoder tileDecoder, HttpEngine connection, boolean gZip) {
        mTileDecoder = tileDecoder;
        mTileSource = tileSource;
        mUseCache = tileSource.tileCache != null;
        mConn = connection;
        this.gZip = gZip;
    }

    @Override
    public void cancel() {
        // Cancelling closes the shared connection, exactly as dispose does.
        mConn.close();
    }

    @Override
    public void dispose() {
        mConn.close();
    }

    @Override
    public void query(MapTile tile, ITileDataSink sink) {
        ITileCache cacheHandler = mTileSource.tileCache;
        if (mUseCache) {
            ITileCache.TileReader c = cacheHandler.getTile(tile);
            // A null reader means a cache miss. A decode that returns false or throws IOException
            // also falls through to the network request below.
            if (c != null) {
                InputStream cis = c.getInputStream();
                try {
                    InputStream is = gZip ? new GZIPInputStream((cis)) : cis;
                    if (mTileDecoder.decode(tile, sink, is)) {
                        sink.completed(QueryResult.SUCCESS);
                        return;
                    }
                } catch (IOException e) {
                    log.debug("{} Cache read: {}", tile, e);
                } finally {
                    // Only the raw cache stream is closed, and this runs after a successful decode
                    // as well as after a failed one.
                    IOUtils.closeQuietly(cis);
                }
            }
        }

        // Starts as FAILED, so every path that doesn't reach a successful decode reports failure,
        // unless a timeout changes it to DELAYED.
        QueryResult result = QueryResult.FAILED;
        ITileCache.TileWriter cacheWriter = null;

        boolean success = false;
        // SocketException, SocketTimeoutException and UnknownHostException are all IOException
        // subclasses, so their catch clauses must stay ahead of the IOException clause.
        try {
            mConn.sendRequest(tile);
            InputStream in = mConn.read();

            // write received data to cacheWriter
            if (mUseCache) {
                cacheWriter = cacheHandler.writeTile(tile);
                // The cache output stream is attached before the decoder reads the response, so
                // the bytes consumed while decoding can be copied into the new entry.
                mConn.setCache(cacheWriter.getOutputStream());
            }

            InputStream is = gZip ? new GZIPInputStream((in)) : in;

            if (mTileDecoder.decode(tile, sink, is)) {
                success = true;
                result = QueryResult.SUCCESS;
            }

        } catch (SocketException e) {
            log.debug("{} Socket Error: {}", tile, e.getMessage());

        } catch (SocketTimeoutException e) {
            log.debug("{} Socket Timeout", tile);
            // Only a timeout maps to DELAYED; every other error keeps FAILED.
            result = QueryResult.DELAYED;

        } catch (UnknownHostException e) {
            log.debug("{} Unknown host: {}", tile, e.getMessage());

        } catch (IOException e) {
            log.debug("{} Network Error: {}", tile, e.getMessage());

        } catch (Exception e) {
            log.debug("{} Error: {}", tile, e.getMessage());
        } finally {

            success &= result == QueryResult.SUCCESS;

            // If the engine says the request did not complete cleanly, a decoded tile is still
            // downgraded to FAILED. The same success flag then decides whether the cache entry is
            // committed.
            if (!mConn.requestCompleted(success) && success)
                result = QueryResult.FAILED;

            if (cacheWriter != null) {
                cacheWriter.complete(success);
            }
            // The sink is completed last, after the cache writer has been finalized.
            sink.completed(result);
        }
    }

}
