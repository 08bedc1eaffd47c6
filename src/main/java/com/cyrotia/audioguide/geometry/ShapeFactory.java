/*
 * Turns area descriptions into geometry shapes: circle areas become Circle objects and polygon
 * areas become PointInPolygon objects. Each center or vertex is wrapped in a LocatedBase.
 */
package com.cyrotia.audioguide.geometry;

import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;
import com.cyrotia.mtg.model.mobile.geometry.PolygonArea;

import java.util.ArrayList;
import java.util.List;

public final class ShapeFactory {

    private static Shape toShape(IArea m) {
        Shape shape = null;
        if(m instanceof CircleArea) {
            CircleArea area = (CircleArea) m;
            LocatedBase center = new LocatedBase(area.getCenter());
            Double radius = area.getRadius();
            // A radius of zero or below is replaced by 30.0, so every circle built here has a
            // positive radius.
            shape = new Circle(center, radius <= 0 ? 30.0d : radius);
        } else if(m instanceof PolygonArea) {
            PolygonArea area = (PolygonArea) m;
            LatLng[] points = area.getPoints();
            List<LocatedBase> list = new ArrayList<LocatedBase>();
            for (int j=0; j<points.length; j++)
                list.add(new LocatedBase(points[j]));
            shape = new PointInPolygon(list.toArray(new LocatedBase[1]));
        }
        return shape;
    }

    public static List<Shape> fromAreas(List<IArea> markers) {
        // A null list gives null rather than an empty list, so callers must check for it.
        if (markers==null) return null;

        List<Shape> shapes = new ArrayList<Shape>();
        // Convert shapes.
        for(IArea m : markers) {
            Shape shape = toShape(m);
            // Areas of any other type give no shape and are dropped, so the result can be shorter
            // than the input.
            if (shape!=null) shapes.add(shape);
        }
        return shapes;
    }
}
