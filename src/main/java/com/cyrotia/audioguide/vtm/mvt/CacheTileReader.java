/*
 * Wraps the stored bytes of one tile so a tile cache can return them as a stream. getInputStream
 * passes the bytes through a gzip decoder only when the cache's isZip() returns true.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class CacheTileReader implements ITileCache.TileReader {
    final MemoryTileCache cache;
    final Tile tile;
    final byte[] bytes;

    public CacheTileReader(MemoryTileCache cache, Tile tile, byte[] bytes) {
        this.cache = cache;
        this.tile = tile;
        this.bytes = bytes;
    }

    @Override
    public InputStream getInputStream() {
        // With no stored bytes there is nothing to read, so callers get a null stream and must
        // check for it.
        if (bytes == null) return null;
        InputStream is = new ByteArrayInputStream(bytes);
        try {
            // The GZIPInputStream constructor reads the gzip header at once, so bytes that are not
            // gzip throw here and the reader returns null.
            return new BufferedInputStream(cache.isZip() ? new GZIPInputStream(is) : is);
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public Tile getTile() {
        return tile;
    }
}
