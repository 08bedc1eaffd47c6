/*
 * Wraps another tile data source so that tiles deeper than defaultOverZoom can be served from an
 * ancestor tile. For such a tile, query looks from the tile's own zoom downward for the highest
 * zoom whose descriptor contains the ancestor coordinate. If none matches, it falls back to
 * defaultOverZoom. It then queries that ancestor tile instead, through an OverzoomDataSink that
 * also holds the original tile. cancel and dispose go straight to the wrapped source.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;

public class MBTilesOverzoomTileDataSource implements ITileDataSource {

    private final ITileDataSource tileDataSource;

    private final int defaultOverZoom;

    private final OverzoomDescriptors overzoomDescriptors;

    public MBTilesOverzoomTileDataSource(ITileDataSource tileDataSource, int defaultOverZoom, OverzoomDescriptors overzoomDescriptors) {
        this.tileDataSource = tileDataSource;
        this.defaultOverZoom = defaultOverZoom;
        this.overzoomDescriptors = overzoomDescriptors;
    }

    @Override
    public void cancel() {
        tileDataSource.cancel();
    }

    @Override
    public void dispose() {
        tileDataSource.dispose();
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        MapTile query = tile;
        int defzoom = defaultOverZoom;

        if(query.zoomLevel > defzoom){

            int zoom = query.zoomLevel;
            int defaultZoom = this.defaultOverZoom;

            // highest zoom level between tile and default that has data for this tile's area
            while (zoom > defaultZoom){
                if(overzoomDescriptors.hasOverzoomDescriptor(zoom)) {
                    // Shifting by the zoom difference gives the ancestor coordinate: tileX 35000
                    // at zoom 16, checked at zoom 14, becomes 35000 >> 2 = 8750.
                    if (overzoomDescriptors.getOverzoomDescriptor(zoom).hasCoord(query.tileX >> query.zoomLevel - zoom, query.tileY >> query.zoomLevel - zoom)) {
                        defzoom = zoom;
                        break;
                    }
                }
                zoom--;
            }
        }

        // At or below the chosen zoom, dz is 0 or negative and the tile passes through unchanged;
        // for example, zoom 17 resolved to 14 gives dz 3, so the query uses x >> 3 and y >> 3.
        int dz = query.zoomLevel - defzoom;
        if (dz > 0) {
            query = new MapTile(tile.node, query.tileX >> dz, query.tileY >> dz, defzoom);
            mapDataSink = new OverzoomDataSink(mapDataSink, query, tile);
        }

        tileDataSource.query(query, mapDataSink);
    }
}
