package com.cyrotia.audioguide.data.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotia.mtg.model.mobile.LatLng;

import crash.log.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class that holds information on rectangular region in the map	
 */
public final class BoundingBox implements Parcelable, Serializable {

	private static final String TAG = "BoundingBox";
	
	/** mechanism used for parcelling this object, needed for creating a bundle pair */
	public static final Parcelable.Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
		@Override
		public final BoundingBox createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}
		@Override
		public final BoundingBox[] newArray(int size) {
			return new BoundingBox[size];
		}
	};

	/**
	 * Changing this value makes previously serialized boxes fail to deserialize.
	 */
	static final long serialVersionUID = 2L;
	private final double mLatNorth;
    private final double mLonEast;
    private final double mLatSouth;
    private final double mLonWest;

    /** whether this object has been constructed correctly */
    private final boolean mIsValid;
    
	/**
	 * All four edges are zero, so this box never passes the validity check and its creation is
	 * logged.
	 */
	public BoundingBox() {
		this(0, 0, 0, 0);
	}
	
    /**
     * Creates a new bounding box from its edges. The box is valid only if the western edge lies
     * west of the eastern edge and the northern edge lies north of the southern one; otherwise
     * this is logged.
     * 
     * @param latNorth latitude of the northern edge
     * @param lonEast longitude of the eastern edge
     * @param latSouth latitude of the southern edge
     * @param lonWest longitude of the western edge
     */
    public BoundingBox(final double latNorth, final double lonEast, final double latSouth, final double lonWest) {
        this.mLatNorth = latNorth;
        this.mLonEast  = lonEast;
        this.mLatSouth = latSouth;
        this.mLonWest  = lonWest;
        
        // Comparisons are strict: a box of zero width or height is invalid, and so is one whose
        // west edge is numerically greater than its east edge.
        this.mIsValid = (lonWest < lonEast) && (latNorth > latSouth);
        
        // An invalid box is still built and usable; callers that care must check isValid().
        if (!mIsValid){
        	AppLog.wtf(TAG, "BoundingBox is not valid!!!");
        }
    }
    
    /**
     * Creates a copy of the given bounding box, including its validity flag
     * 
     * @param b bounding box to copy
     */
    public BoundingBox(BoundingBox b) {
    	this.mLatNorth = b.getLatNorth();
    	this.mLonEast  = b.getLonEast();
    	this.mLatSouth = b.getLatSouth();
    	this.mLonWest  = b.getLonWest();
    	this.mIsValid  = b.isValid();
    }
    
    /**
     * Creates a bounding box from the edges of the model's bounding box
     * 
     * @param b model bounding box
     */
    public BoundingBox(com.cyrotia.mtg.model.mobile.BoundingBox b) {
    	this(b.getNorth(), b.getEast(), b.getSouth(), b.getWest());
    }

    /**
     * Creates the smallest bounding box that holds all the given points
     * 
     * @param list points to enclose
     * @return the enclosing bounding box
     */
    public static BoundingBox  fromLatLngs(ArrayList<? extends LatLng> list){
    	// find the most dominant peaks among the points, using these values all the points are guaranteed to be within the
    	// bounding box
    	double north = -90;
    	// Each bound starts at the opposite extreme, so the first point replaces all four. With an
    	// empty list they stay inverted (north -90, south 90), and the result is invalid.
    	double south = 90;
    	double east  = -180;
    	double west  = 180;
    	// find the norteastern and southwestern bounds
    	for (LatLng ll : list){
    		double lat = ll.getLat();
    		double lng = ll.getLng();
    		
    		north = Math.max(north, lat);
    		south = Math.min(south, lat);
    		east = Math.max(east, lng);
    		west = Math.min(west, lng);
    		
    	}
    	// A single point, or points that all share a latitude or a longitude, give zero span and
    	// so an invalid box.
    	return new BoundingBox(north, east, south, west);
    }
    
    /**
     * Reads north, east, south, west, the same order writeToParcel writes them; validity is
     * recomputed rather than read.
     */
    private static BoundingBox readFromParcel(Parcel parcel) {
    	return new BoundingBox(
    			parcel.readDouble(),
    			parcel.readDouble(),
    			parcel.readDouble(),
    			parcel.readDouble()
    	);
	}

    /**
     * Returns true if the given bounding-box fully lies within this box
     * 
     * @param b bounding box to check (the smaller bounding box)
     * @return true if the given bounding-box fully lies within this box
     */
    public final boolean contains(BoundingBox b) {
    	if(b==null){
    		return false;
    	}
    	
    	// All four corners are checked against the strict point test, so a box that shares an edge
    	// with this one is not contained.
    	try {
        	return
        			contains(new LatLng(b.getLatNorth(), b.getLonWest())) &&
        			contains(new LatLng(b.getLatSouth(), b.getLonEast())) &&
        			contains(new LatLng(b.getLatNorth(), b.getLonEast())) &&
        			contains(new LatLng(b.getLatSouth(), b.getLonWest()));
    	}catch (NullPointerException e){
    		return false;
    	}
    }

    /**
     * Check if the given latitude,longitude point is contained inside the box
     * 
     * @param latLng point to check if it is inside this box
     * @return true if the point is within the boundries of the box
     */
    public final boolean contains(LatLng latLng) {
        final double latitude = latLng.getLat();
        final double longitude = latLng.getLng();
        // Points lying exactly on an edge count as outside.
        return latitude < mLatNorth && latitude > mLatSouth && longitude < mLonEast && longitude > mLonWest;
    }

    @Override
	public final int describeContents() {
		// Only doubles are written, with no file descriptors, hence 0.
		return 0;
	}

    /**
     * Check if this object is equal to another one.<br>
     * For two Boundingboxes to be equal, all 4 points need to be equal
     * 
     * @param b object to check
     * @return true if the two boundingboxes are equal according to the described contract
     */
    public final boolean equals(BoundingBox b){
    	if (b == null){
    		return false;
    	}
    	if (b == this){
    		return true;
    	}
    	// Compares exact double values of the four edges; the validity flag is not compared.
    	return this.mLatNorth == b.getLatNorth() &&
		this.mLatSouth == b.getLatSouth() &&
		this.mLonEast == b.getLonEast() &&
		this.mLonWest == b.getLonWest();
    }

    @Override
    public final boolean equals(Object o){
    	return (o instanceof BoundingBox) && equals((BoundingBox) o);
    }
    
    /**
     * Gets this bounding box's expanded version, that will contain all of the points of this box (obviously), as well
     * as a given portion of this box outside
     * the new box will share the same center
     * 
     * @param  percentage how much to expand
     * 
     * @return this bounding box's expanded differences
     */
    public final BoundingBox expand(float percentage) {
    	// The margin is added on every side. With a span of 2 degrees and percentage 10, each edge
    	// moves out by 0.2, so the span becomes 2.4.
    	double latDiff = getLatitudeSpan() * percentage / 100d;
    	double lngDiff = getLongitudeSpan() * percentage / 100d;
    	
    	return new BoundingBox(
    			this.mLatNorth + latDiff, 
    			this.mLonEast  + lngDiff,
    			this.mLatSouth - latDiff,
    			this.mLonWest  - lngDiff
    	);
    }
    
    /**
     * Gets the Location of the center of the bounding box. Note that this might be outside of the map area for
     * certain abnormal bounding boxes
     * 
     * @return the location of the center of the bounding box
     */
    public final LatLng getCenter() { 
    	// Example: N 10, S 4, E 20, W 16 gives a center of (7, 18).
    	return new LatLng((mLatNorth + mLatSouth) / 2D, (mLonEast + mLonWest) / 2D);
    }
    
    /**
     * Gets the most northerly latitude span
     * 
     * @return the most northerly latitude span
     */
    public final double getLatNorth() {
		return mLatNorth;
	}

    /**
     * Gets the most southerly latitude span
     * 
     * @return the most southerly latitude span
     */
    public final double getLatSouth() {
		return mLatSouth;
	}

    /**
     * Gets the vertical latitude span of the Bounding Box, in degrees
     * 
     * @return the vertical, latitude span of the bounding-box, in degrees
     */
    final public double getLatitudeSpan() {
        // The absolute value keeps the span positive even for a box whose edges are inverted.
        return Math.abs(mLatNorth - mLatSouth);
    }
    
    /**
     * Gets the most easterly longitude span
     * @return the most easterly longitude span
     */
    public final double getLonEast() {
		return mLonEast;
	}

    /**
     * Gets the most westerly longitude span
     * @return the most westerly longitude span
     */
    public final double getLonWest() {
		return mLonWest;
	}
    
    /**
     * Gets the horizontal longitude span of the Bounding Box, in degrees
     * 
     * @return the horizontal longitude span of the bounding-box, in degrees
     */
    final public double getLongitudeSpan() {
        // The absolute value keeps the span positive even for a box whose edges are inverted.
        return Math.abs(mLonEast - mLonWest);
    }

    /**
     * Gets the hashcode for the bonding box object
     * 
     * @return the hashcode for this object
     */
	@Override
	public final int hashCode() {
		// shifts the coordinates so they are non-negative regardless of hemisphere
		double north = mLatNorth + 90D;
		double south = mLatSouth + 90D;
		double east  = mLonEast  + 180D;

		final int SOUTH_SHIFT     = 1000;       // = 10^3
		final int EAST_SHIFT_LOW  = 1000000;    // = 10^6
		final int EAST_SHIFT_HIGH = 1000000000; // = 10^9

		// The west edge is not hashed; boxes equal under equals still share north, south and east,
		// so they hash alike.
		return (int)(north + south * SOUTH_SHIFT + east * EAST_SHIFT_LOW + east * EAST_SHIFT_HIGH);
	}
	
    /**
     * Calculates and return the new bounding box resulting from the intersection of the provided bounding box
     * and this one.<br>Note intersections that result in polygons or points will still always be converted to
     * a rectangular representation
     * 
     * @param latNorth latitude of the northern edge of the bounding box to intersect with
     * @param lonEast longitude of the eastern edge of the bounding box to intersect with
     * @param latSouth latitude of the southern edge of the bounding box to intersect with
     * @param lonWest longitude of the western edge of the bounding box to intersect with
     * @return the Bounding box resulting from the intersection of the provided bounding box and this one
     * */
    public final BoundingBox intersect(double latNorth,  double lonEast, double latSouth, double lonWest) {
    	// The temporary box is validated too, so inverted edges here are logged before
    	// intersecting.
    	return intersect(new BoundingBox(latNorth, lonEast, latSouth, lonWest));
    }
    
    /**
     * Calculates and return the new bounding box resulting from the intersection of two bounding boxes
     * @param b bounding box to intersect
     * @return a bounding box resulting from the intersection of this and the given bounding box
     */
    public final BoundingBox intersect(BoundingBox b) {
        // If the boxes do not overlap, west ends up east of east or south north of north, and the
        // result is invalid.
        double newWest 	 = Math.max(this.mLonWest, b.getLonWest());
        double newEast 	 = Math.min(this.mLonEast, b.getLonEast());
        double newNorth	 = Math.min(this.mLatNorth,b.getLatNorth());
        double newSouth	 = Math.max(this.mLatSouth,b.getLatSouth());
        
        return new BoundingBox(newNorth, newEast, newSouth, newWest);
    }

    
    /**
     * Whether the object is valid
     * @return true if the object is valid
     */
    public final boolean isValid(){
    	
        return mIsValid;
    }
    

    /**
     * Creates a string representation of the bounding box object in the form:
     * N:(north); E:(east); S:(south); W:(west)
     * @return the string representation of the bounding box object
     */
    @Override
	public final String toString () {
    	StringBuffer b = new StringBuffer();
    	b.append("N:");
    	b.append(this.mLatNorth);
    	b.append("; E:");
    	b.append(this.mLonEast);
    	b.append("; S:");
    	b.append(this.mLatSouth);
    	b.append("; W:");
    	b.append(this.mLonWest);
    	return b.toString();
    }
    
    
	/**
	 * Combine a new bounding-box with the current bounding-box, expanding the
	 * bounding box boundaries as necessary to contain all points of both boxes
	 * 
	 * @param latNorth the latitude of the most northern point of the new bounding box
	 * @param lonEast  longitude of the most eastern point of the new bounding box
	 * @param latSouth latitude of the most southern point of the new bounding box
	 * @param lonWest the longitude of the most western point of the new bounding box
	 * 
	 * @return the union of the two bounding boxes as a new BoundingBox object
	 */
	public final BoundingBox union(final double latNorth,
			final double lonEast, final double latSouth, final double lonWest) {
		// Each edge takes whichever value lies farther out. Union with the default all-zero box
		// pulls edges to zero: N10 E20 S5 W15 becomes N10 E20 S0 W0.
		double myLatNorth = mLatNorth;
		double myLonEast  = mLonEast;
		double myLatSouth = mLatSouth;
		double myLonWest  = mLonWest;

		return new BoundingBox(
				myLatNorth < latNorth ? latNorth : myLatNorth,
				myLonEast < lonEast ? lonEast : myLonEast,
				myLatSouth > latSouth ? latSouth : myLatSouth,
				myLonWest > lonWest ? lonWest : myLonWest
		);
	}

	/**
	 * Combine a new bounding-box with the current bounding-box, expanding the
	 * bounding box boundaries as necessary to contain all points of both boxes
	 * 
	 * @param b the bounding-box to include in this bounding-box
	 * @return the union of the two bounding-boxes
	 */
	public final BoundingBox union(BoundingBox b){
		// b must not be null; its getters are called directly.
		return union(b.getLatNorth(), b.getLonEast(), b.getLatSouth(), b.getLonWest());
	}

    @Override
	public final void writeToParcel(Parcel parcel, int flags) {
    	// The write order must match readFromParcel exactly, or edges are swapped on unparcelling.
    	parcel.writeDouble(mLatNorth);
    	parcel.writeDouble(mLonEast);
    	parcel.writeDouble(mLatSouth);
    	parcel.writeDouble(mLonWest);
	}
}
