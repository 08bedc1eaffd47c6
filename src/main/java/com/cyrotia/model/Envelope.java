/*
 * An axis-aligned box over longitude (index 0) and latitude (index 1). It is parsed from "minX,
 * minY, maxX, maxY" text, grown point by point with extend, and resized about its centre with
 * scale, which clamps to world bounds.
 */
package com.cyrotia.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Envelope
{
	/**
	 * Matches four comma-separated groups of optional minus, digits and dots. A group such as
	 * "1.2.3" matches here but fails parsing, and valueOf turns that into null.
	 */
	protected static Pattern patternEnvelope = Pattern.compile( " *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *, *(\\-?[0-9\\.]*) *" );

	public static Envelope valueOf( String env_s )
	{
		if ( env_s == null )
			return null;

		Matcher m = patternEnvelope.matcher( env_s );
		if ( !m.matches() )
			return null;

		try
		{
			double minX = Double.parseDouble( m.group( 1 ) );
			double minY = Double.parseDouble( m.group( 2 ) );

			double maxX = Double.parseDouble( m.group( 3 ) );
			double maxY = Double.parseDouble( m.group( 4 ) );

			// The text order is minX, minY, maxX, maxY, while the constructor takes minX, maxX,
			// minY, maxY; so "1,2,3,4" gives x 1..3 and y 2..4.
			return new Envelope( minX, maxX, minY, maxY );
		}
		catch ( NumberFormatException e )
		{
			return null;
		}
	}

	public Envelope( double minX, double maxX, double minY, double maxY )
	{
		minimum[0] = minX;
		minimum[1] = minY;

		this.maximum[0] = maxX;
		this.maximum[1] = maxY;
	}
	private double[] minimum = new double[2];
	private double[] maximum = new double[2];

	/**
	 * @return {{minimum[0],minimum[1]},{maximum[0],maximum[1]}}
	 */
	public double[][] asList()
	{
		// Returns the live arrays, so writing into them changes this envelope.
		return new double[][] { this.minimum, this.maximum };
	}
	
	public Envelope copy()
	{
		return new Envelope( getMinimum( 0 ), getMaximum( 0 ), getMinimum( 1 ), getMaximum( 1 ) );
	}
	
	public void extend( double longitude, double latitude )
	{
		this.minimum[0] = Math.min( this.minimum[0], longitude );
		this.minimum[1] = Math.min( this.minimum[1], latitude );

		this.maximum[0] = Math.max( this.maximum[0], longitude );
		this.maximum[1] = Math.max( this.maximum[1], latitude );
	}

	public double getMaximum( int idx )
	{
		return this.maximum[idx];
	}

	public double getMinimum( int idx )
	{
		return this.minimum[idx];
	}

	/**
	 * Example: x 0..10 with factor 2 has centre 5 and half-width 10, giving -5..15; results beyond
	 * ±180 or ±90 are clipped.
	 */
	public void scale( double factor )
	{
		double[] center = new double[] { ( minimum[0] + maximum[0] ) / 2, ( minimum[1] + maximum[1] ) / 2 };
		double[] size = new double[] { maximum[0] - minimum[0], maximum[1] - minimum[1] };
		this.minimum[0] = Math.max( center[0] - size[0] / 2 * factor, -180 );
		this.maximum[0] = Math.min( center[0] + size[0] / 2 * factor, 180 );

		this.minimum[1] = Math.max( center[1] - size[1] / 2 * factor, -90 );
		this.maximum[1] = Math.min( center[1] + size[1] / 2 * factor, 90 );

	}
}
