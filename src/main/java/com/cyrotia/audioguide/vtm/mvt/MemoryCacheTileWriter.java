/*
 * Buffers one tile's encoded bytes in memory and hands them to the owning MemoryTileCache when the
 * write finishes. The caller writes through getOutputStream, which gzips into the buffer when the
 * cache is in zip mode, then calls complete.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class MemoryCacheTileWriter implements ITileCache.TileWriter {
    final MemoryTileCache cache;
    final Tile tile;
    final ByteArrayOutputStream baos;

    MemoryCacheTileWriter(MemoryTileCache cache, Tile tile) {
        this.cache = cache;
        this.tile = tile;
        baos = new ByteArrayOutputStream();
    }

    @Override
    public void complete(boolean success) {
        if (success) {
            // Bytes only reach baos after the caller flushes or closes the returned stream. The
            // gzip trailer is written only on close, so close must come before complete(true). A
            // failed write stores nothing.
            byte[] res = baos.toByteArray();
            cache.saveTileBytes(tile, res);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            // A fresh wrapper is built on each call around the same buffer.
            return new BufferedOutputStream(cache.isZip() ? new GZIPOutputStream(baos) : baos);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Tile getTile() {
        return tile;
    }
}
