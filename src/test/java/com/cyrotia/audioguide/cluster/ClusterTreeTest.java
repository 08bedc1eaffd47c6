package com.cyrotia.audioguide.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.cluster.impl.ClusterFactoryImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterImpl;
import com.cyrotia.audioguide.cluster.impl.ClusterTreeBuilder;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Circle;
import com.cyrotia.audioguide.geometry.Point2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ClusterTreeTest {

    private static int leaves(ClusterImpl<Point2> c, int max) {
        if (c.getChildren() == null || c.getChildren().isEmpty()) {
            assertTrue(c.size() <= max);
            return 1;
        }
        int n = 0;
        for (ClusterImpl<Point2> child : c.getChildren()) n += leaves(child, max);
        return n;
    }

    @Test
    public void findsThePointsWithinARadiusInATreeOfSplitClusters() {
        List<Point2> points = new ArrayList<>();
        // a 40 x 40 grid, 0.001 degrees apart, around the equator: longitude is X, latitude Y
        for (int i = 0; i < 40; i++)
            for (int j = 0; j < 40; j++)
                points.add(new Point2(i * 0.001, j * 0.001));
        BoundingBox2 frame = new BoundingBox2(0.0, 0.0, 0.04, 0.04);
        ClusterImpl<Point2> root = new ClusterTreeBuilder<Point2, ClusterImpl<Point2>, ClusterFactoryImpl<Point2>>()
                .build(frame, new ClusterFactoryImpl<Point2>(), points);
        assertEquals(1600, root.size());
        assertTrue(leaves(root, 500) >= 4);

        // 150 m around (0.02, 0.02): one grid step is about 111 m, so the centre and its 4 neighbours
        List<Point2> near = root.findNear(new Circle(new Point2(0.02, 0.02), 150.0));
        assertEquals(5, near.size());
    }

    @Test
    public void findsPointsEastAndWestAtHighLatitudes() {
        // at latitude 47 one degree of longitude is about 75.8 km: 0.0015 degrees east is about 114 m
        List<Point2> points = new ArrayList<>();
        points.add(new Point2(8.4015, 47.0));
        points.add(new Point2(8.3985, 47.0));
        points.add(new Point2(8.4030, 47.0));
        ClusterImpl<Point2> root = new ClusterFactoryImpl<Point2>().create(new BoundingBox2(8.0, 46.5, 9.0, 47.5), points);
        assertEquals(2, root.findNear(new Circle(new Point2(8.4, 47.0), 150.0)).size());
    }
}
