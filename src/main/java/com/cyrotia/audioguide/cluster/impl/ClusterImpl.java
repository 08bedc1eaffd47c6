package com.cyrotia.audioguide.cluster.impl;

import com.cyrotia.audioguide.cluster.SplittableCluster;
import com.cyrotia.audioguide.geo.CollectionFilter;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.geo.Predicate2;
import com.cyrotia.audioguide.geometry.BoundingBox2;
import com.cyrotia.audioguide.geometry.Circle;
import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.audioguide.geometry.Point2;
import com.cyrotia.audioguide.geometry.PointXComparator;
import com.cyrotia.audioguide.geometry.PointYComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A node in a tree built by binary splits. A leaf keeps its points twice, once sorted by X and
 * once by Y. A branch drops both lists and keeps two children whose frames together cover its own
 * frame. Splitting a leaf turns it into a branch in place.
 */
public class ClusterImpl<P extends Coordinate2> implements SplittableCluster<P, BoundingBox2, ClusterImpl<P>> {

    private final static String tag = "a";

    private BoundingBox2 bounds;
    private ArrayList<ClusterImpl<P>> children;

    private List<P> pointsByLatitude;
    private List<P> pointsByLongitude;

    private ClusterSupport splitter = new ClusterSupport();
    private RectangleIntersector intersector = new RectangleIntersector();

    /**
     * The input is copied twice, so the caller's list is never reordered. The frame is taken as
     * given and is not checked against the points.
     */
    public ClusterImpl(BoundingBox2 bounds, List<P> points) {
        this.pointsByLatitude = new ArrayList<P>(points);
        Collections.sort(this.pointsByLatitude, new PointXComparator());

        this.pointsByLongitude = new ArrayList<P>(points);
        Collections.sort(this.pointsByLongitude, new PointYComparator());

        this.bounds = bounds;
    }

    /**
     * Used for children. Both lists must already be sorted, by X and by Y, and must hold the same
     * points. They are stored as given, and the split passes subList views of the parent's lists.
     */
    private ClusterImpl(BoundingBox2 bounds, List<P> pointsByLatitude, List<P> pointsByLongitude) {
        this.pointsByLatitude = pointsByLatitude;
        this.pointsByLongitude = pointsByLongitude;
        this.bounds = bounds;
    }

    /**
     * This is a coarse query: it returns every point of each leaf whose frame meets rect, without
     * testing single points. A leaf returns its own list, so callers must not modify the result.
     */
    private List<P> pointsInRect(final BoundingBox2 rect) {
        List<P> result = new ArrayList<P>();

        // Passing false lets the intersector also test the swapped pair, which catches rect lying
        // wholly inside bounds.
        boolean doIntersect = intersector.intersects(rect, bounds, false);
        // message is built but not logged
        new StringBuilder("intersecting cluster").append(bounds).append("with rectangle: ").append(rect)
                .append(", result: ").append(doIntersect);

        if (doIntersect) {
            if (isLeaf()) {
                // return leaf
                result = pointsByLatitude;
            } else {
                // return filtered children points
                for (ClusterImpl<P> child : children) {
                    List<P> childResult = child.pointsInRect(rect);
                    result.addAll(childResult);
                }
            }
        }

        return result;
    }

    private boolean isLeaf() {
        // A node is a leaf exactly while its point lists are non-null, and becomeBranch clears
        // them.
        return pointsByLatitude != null;
    }

    /**
     * Call this only after both halves have been taken from the point lists, because it nulls
     * them.
     */
    private void becomeBranch() {
        pointsByLatitude = null;
        pointsByLongitude = null;
        children = new ArrayList<ClusterImpl<P>>(2);
    }

    /**
     * Precondition: this is a leaf with at least one point, since get throws on an empty list. The
     * split is at the median X, and runs of equal X move wholly into the second half. Example: X =
     * [1, 2, 2, 2, 5] gives medianIndex 2, medianX 2 and half1Last 0, so the halves are [1] and
     * [2, 2, 2, 5] and the cut is at X = 1.
     */
    public final Collection<ClusterImpl<P>> splitByLatitude() {
        int medianIndex = pointsByLatitude.size() / 2;

        // select median point and select two point collections by median latitude X
        // the middle index point could have other "equal" points below, so we select the first point on the left
        // (with greatest X) that is different from median by epsilon
        final double medianX = pointsByLatitude.get(medianIndex).getX();
        final int half1Last = CollectionFilter.findLastIndex(pointsByLatitude, new Predicate2<P>() {
            public boolean test(P c) {
                return Math.abs(c.getX() - medianX) > 0.000001;
            }
        }, medianIndex);

        // select lat-sorted points for each children
        List<P> half1ByLatitude = pointsByLatitude.subList(0, half1Last + 1);
        // When half1Last is -1, the first half is empty and the cut falls on the frame's min X,
        // giving a zero-width first frame.
        Double half1MaxX = (half1Last >= 0) ? half1ByLatitude.get(half1Last).getX() : bounds.minCorner.getX();
        List<P> half2ByLatitude = pointsByLatitude.subList(half1Last + 1,  pointsByLatitude.size());

        // get lon-sorted points
        final Double cutX = half1MaxX;
        // Filtering keeps the Y order, so no re-sort is needed. It yields the same sets as the
        // subLists, because every point after half1Last has X above cutX, and an empty first
        // half takes no point.
        List<P> half1ByLongitude = CollectionFilter.filter(pointsByLongitude, new Predicate2<P>() {
            public boolean test(P c) {
                return half1Last >= 0 && c.getX() <= cutX;
            }
        });
        List<P> half2ByLongitude = CollectionFilter.filter(pointsByLongitude, new Predicate2<P>() {
            public boolean test(P c) {
                return half1Last < 0 || c.getX() > cutX;
            }
        });

        // become branch node
        becomeBranch();

        // create left sub-cluster - always [include-exclude] !!
        BoundingBox2 frame1 = new BoundingBox2(bounds.minCorner, new Point2(half1MaxX, bounds.maxCorner.getY()));
        // Both frames share the edge X = half1MaxX. Points on that edge go only to the first
        // child, following the <= and > filters, unless the first half is empty.
        children.add(new ClusterImpl<P>(frame1, half1ByLatitude, half1ByLongitude));

        // create right sub-cluster
        BoundingBox2 frame2 = new BoundingBox2(new Point2(half1MaxX, bounds.minCorner.getY()), bounds.maxCorner);
        children.add(new ClusterImpl<P>(frame2, half2ByLatitude, half2ByLongitude));

        // This returns the live children list of this node.
        return children;
    }

    public final Collection<ClusterImpl<P>> splitByLongitude() {
        // This mirrors splitByLatitude on Y, with the same precondition and the same handling of
        // equal-Y runs and of an empty first half.
        int medianIndex = pointsByLongitude.size() / 2;

        final double medianY = pointsByLongitude.get(medianIndex).getY();
        final int half1Last = CollectionFilter.findLastIndex(pointsByLongitude, new Predicate2<P>() {
            public boolean test(P c) {
                return Math.abs(c.getY() - medianY) > 0.000001;
            }
        }, medianIndex);

        // select lon-sorted points for each children
        List<P> half1ByLongitude = pointsByLongitude.subList(0, half1Last + 1);
        Double half1MaxY = (half1Last >= 0) ? half1ByLongitude.get(half1Last).getY() : bounds.minCorner.getY();
        List<P> half2ByLongitude = pointsByLongitude.subList(half1Last + 1, pointsByLongitude.size());

        // get lat-sorted points
        final Double cutY = half1MaxY;
        // Filtering keeps the X order and gives the same sets as the Y-sorted subLists.
        List<P> half1ByLatitude = CollectionFilter.filter(pointsByLatitude, new Predicate2<P>() {
            public boolean test(P c) {
                return half1Last >= 0 && c.getY() <= cutY;
            }
        });
        List<P> half2ByLatitude = CollectionFilter.filter(pointsByLatitude, new Predicate2<P>() {
            public boolean test(P c) {
                return half1Last < 0 || c.getY() > cutY;
            }
        });

        // become branch node
        becomeBranch();

        // create left sub-cluster -- always [include-exclude] !!
        BoundingBox2 frame1 = new BoundingBox2(bounds.minCorner, new Point2(bounds.maxCorner.getX(), half1MaxY));
        // The first frame is the lower band up to Y = half1MaxY, and the second frame starts on
        // that same edge.
        children.add(new ClusterImpl<P>(frame1, half1ByLatitude, half1ByLongitude));

        // create right sub-cluster
        BoundingBox2 frame2 = new BoundingBox2(new Point2(bounds.minCorner.getX(), half1MaxY), bounds.maxCorner);
        children.add(new ClusterImpl<P>(frame2, half2ByLatitude, half2ByLongitude));

        return children;
    }

    public final List<P> findNear(final Circle circle) {
        // Mean Earth radius in metres, so circle.radius must be in metres too.
        final double earthRadius = 6371008.8;

        // This is the angular radius in degrees. For example, 1000 m / 6371008.8 m ≈ 1.5696e-4 rad
        // ≈ 0.008993°.
        Double latMaxDeg = circle.center.getY() + Math.toDegrees(circle.radius / earthRadius);
        Double latMinDeg = circle.center.getY() - Math.toDegrees(circle.radius / earthRadius);
        // A degree of longitude shrinks with cos(latitude), so the band is wider away from the equator.
        Double lonMaxDeg = circle.center.getX() + Math.toDegrees(circle.radius / earthRadius) / Math.cos(Math.toRadians(circle.center.getY()));
        Double lonMinDeg = circle.center.getX() - Math.toDegrees(circle.radius / earthRadius) / Math.cos(Math.toRadians(circle.center.getY()));
        // The box around the circle is in degrees, with longitude as X and latitude as Y.
        BoundingBox2 boundingRect = new BoundingBox2(lonMinDeg, latMinDeg, lonMaxDeg, latMaxDeg);

        // messages are built but not logged
        new StringBuilder("bounding rectangle: ").append(boundingRect);

        // These are candidates only and may include points outside the circle.
        List<P> pres = pointsInRect(boundingRect);

        new StringBuilder("pre result size: ").append(pres.size());

        // This is the exact test by great-circle distance, and points exactly at the radius are
        // kept.
        List<P> result = CollectionFilter.filter(pres, new Predicate2<P>() {
            public boolean test(P point) {

                double latitude = point.getY();
                double longitude = point.getX();
                double centerLatitude = circle.center.getY();
                double centerLongitude = circle.center.getX();

                Double distance = GeoMath.haversineDistance(latitude, longitude, centerLatitude, centerLongitude);

                return distance <= circle.radius;
            }
        });

        return result;
    }

    @Override
    public final List<ClusterImpl<P>> getChildren() {
        return this.children;
    }

    @Override
    public final int size() {
        // A branch's size is the sum of the leaf sizes below it.
        if (isLeaf())
            return pointsByLatitude.size();
        else {
            int result = 0;
            for (ClusterImpl<P> child : children)
                result += child.size();
            return result;
        }
    }

}
