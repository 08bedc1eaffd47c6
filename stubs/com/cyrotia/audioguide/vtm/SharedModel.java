/*
 * Stand-in for the renderer's shared 3D model instance (the VTM gdx model renderer part, which
 * draws with OpenGL and is not served): the model and its placement on the map.
 */
package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;

public class SharedModel {

    public final Model model;
    public final Matrix4 transform = new Matrix4();

    public SharedModel(Model model) {
        this.model = model;
    }
}
