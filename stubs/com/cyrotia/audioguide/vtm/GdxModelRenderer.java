/*
 * Stand-in for the renderer of 3D models on the map (the VTM gdx model renderer, which draws with
 * OpenGL and is not served): it keeps the placed model instances and draws nothing.
 */
package com.cyrotia.audioguide.vtm;

import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LayerRenderer;

import java.util.ArrayList;
import java.util.List;

public class GdxModelRenderer extends LayerRenderer {

    public final List<SharedModel> instances = new ArrayList<>();
    public GdxModelRenderer(Map map) {
    }

    @Override
    public void update(GLViewport viewport) {
    }

    @Override
    public void render(GLViewport viewport) {
    }
}
