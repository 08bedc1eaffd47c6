/*
 * Adapts a libGDX Camera to VTM. setPosition stores a map position and the map size, and
 * update(GLViewport) rebuilds the view, combined matrix, inverse and frustum from the viewport's
 * position.
 */
package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;

import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;

public class MapCamera extends Camera {

    MapPosition mMapPosition = new MapPosition();
    private final Map mMap;

    public MapCamera(Map m) {
        this.mMap = m;
        near = 1;
        far = 8;
    }

    public void setMapPosition(double x, double y, double scale) {
        mMapPosition.setScale(scale);
        mMapPosition.x = x;
        mMapPosition.y = y;
    }

    /**
     * Both libGDX update methods do nothing, so the matrices change only through
     * update(GLViewport).
     */
    @Override
    public void update() {
    }

    @Override
    public void update(boolean b) {
    }

    public void setPosition(MapPosition pos) {
        mMapPosition.copy(pos);
        viewportWidth = mMap.getWidth();
        viewportHeight = mMap.getHeight();
    }

    public void update(GLViewport vp) {
        double d = vp.pos.scale * Tile.SIZE;
        float fx = (float) ((mMapPosition.x - vp.pos.x) * d);
        float fy = (float) ((mMapPosition.y - vp.pos.y) * d);
        // s is the ratio of viewport scale to stored scale. At twice the stored scale, s is 2, and
        // fx and fy are pixel offsets at the viewport's scale.
        float s = (float) (vp.pos.scale / mMapPosition.scale);
        vp.proj.get(projection.getValues());
        vp.mvp.setTransScale(fx, fy, s);
        // Index 10 is the z diagonal of the 4x4 matrix, so depth scales by s like x and y.
        vp.mvp.setValue(10, s);
        vp.mvp.multiplyLhs(vp.view);
        vp.mvp.get(view.getValues());
        combined.set(projection);
        Matrix4.mul(combined.val, view.val);
        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);

    }


}
