/*
 * Keeps tile bytes in memory, keyed by x, y and zoom, under a byte limit, and drops the least
 * recently used tiles first. The LinkedHashMap keeps insertion order: getTile re-inserts each hit
 * so the oldest-used key stays at the front, and saveTileBytes evicts from the front. Writers made
 * by writeTile call back into saveTileBytes, and check isZip to decide whether to gzip.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class MemoryTileCache implements ITileCache {

    /**
     * Byte limit; the default is replaced by the two-argument constructor or by setCacheSize.
     */
    private long totalSize = 5_000_000;
    private long size = 0;
    private final boolean zip;
    private final Map<String, byte[]> db = new LinkedHashMap<>();

    public MemoryTileCache() {
        this.zip = false;
    }

    MemoryTileCache(long cacheSize, boolean zip) {
        totalSize = cacheSize;
        this.zip = zip;
    }

    MemoryTileCache(boolean zip) {
        this.zip = zip;
    }

    @Override
    public synchronized TileReader getTile(Tile tile) {
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        if (db.containsKey(key)) {
            byte[] res = db.get(key);
            // Remove then put moves the key to the end. With keys A, B, C, a hit on A leaves B, C,
            // A, so B is evicted next.
            db.remove(key);
            db.put(key, res);
            return new CacheTileReader(this, tile, res);
        }

        return null;
    }

    public boolean isZip() {
        return zip;
    }

    public synchronized void saveTileBytes(Tile tile, byte[] data) {
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        // Replacing a tile first takes its old length off the running size, so it is not counted
        // twice.
        byte[] oldData = db.remove(key);
        if (oldData != null) {
            size -= oldData.length;
        }
        // Evicts oldest entries until the new bytes fit or the map is empty. With a limit of 10
        // and entries of 4 and 4 bytes, saving 5 bytes evicts only the first entry: 4 + 5 = 9. A
        // tile larger than the limit is still stored, after every other entry is evicted.
        if (size + data.length > totalSize && !db.isEmpty()) {
            List<String> keyList = new ArrayList<>(db.keySet());
            do {
                String keyToRemove = keyList.get(0);
                byte[] dataToRemove = db.get(keyToRemove);
                db.remove(keyToRemove);
                keyList.remove(0);
                size -= dataToRemove.length;
            } while (size + data.length > totalSize && !keyList.isEmpty());
        }
        size += data.length;
        db.put(key, data);
    }

    @Override
    public void setCacheSize(long bytes) {
        // The new limit takes effect at the next save; nothing is evicted here.
        totalSize = bytes;
    }

    @Override
    public TileWriter writeTile(Tile tile) {
        return new MemoryCacheTileWriter(this, tile);
    }
}
