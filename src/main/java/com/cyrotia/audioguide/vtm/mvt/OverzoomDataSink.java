/*
 * Lets map elements decoded for a lower-zoom parent tile be shown in one of its descendant tiles.
 * Each element is clipped to the child's area in parent coordinates: buildings go through the
 * separator, everything else through the clipper. Survivors are scaled up and shifted into the
 * child's pixel space, then forwarded; completion and tile images pass straight through.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.utils.geom.TileClipper;
import org.oscim.utils.geom.TileSeparator;

public class OverzoomDataSink implements ITileDataSink {
    private final ITileDataSink sink;
    private final float dx;
    private final float dy;
    private final float scale;
    private final TileClipper clipper;
    private final TileSeparator separator;

    public OverzoomDataSink(ITileDataSink sink, Tile parentTile, Tile tile) {
        this.sink = sink;

        // For parent (1, 1, zoom 10) and child (5, 6, zoom 12): z = 2, dx = (5 - 4) · SIZE = SIZE,
        // dy = 2 · SIZE, scale = 4. Divided by scale, the child covers parent x from SIZE/4 to
        // SIZE/2.
        int z = tile.zoomLevel - parentTile.zoomLevel;
        dx = (tile.tileX - (parentTile.tileX << z)) * Tile.SIZE;
        dy = (tile.tileY - (parentTile.tileY << z)) * Tile.SIZE;
        scale = 1 << z;

        // Clip margin of 32 pixels times the canvas scale, in child pixels. It lets clipped
        // geometry run slightly past the visible child tile.
        float buffer = CanvasAdapter.getScale() * 32;
        clipper = new TileClipper(
                (dx - buffer) / scale,
                (dy - buffer) / scale,
                (dx + Tile.SIZE + buffer) / scale,
                (dy + Tile.SIZE + buffer) / scale
        );

        separator = new TileSeparator(
                dx / scale,
                dy / scale,
                (dx + Tile.SIZE) / scale,
                (dy + Tile.SIZE) / scale
        );
    }

    @Override
    public void completed(QueryResult result) {
        sink.completed(result);
    }

    @Override
    public void process(MapElement element) {
        // Elements the separator or clipper rejects are dropped and not forwarded.
        if (element.isBuilding() || element.isBuildingPart()) {
            if (!separator.separate(element))
                return;
        } else {
            if (!clipper.clip(element))
                return;
        }

        // Scaling comes before translating, because dx and dy are in child-scale pixels.
        element.scale(scale, scale);
        element.translate(-dx, -dy);
        sink.process(element);
    }

    @Override
    public void setTileImage(Bitmap bitmap) {
        sink.setTileImage(bitmap);
    }
}
