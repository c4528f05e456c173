package de.AllaLia;

/**
 * One position sample with its coordinates and time; everything defaults to zero.
 */
public class SpeedPoint {
	public double latitude = 0;
	public double longitude = 0;
	public long timestamp = 0;
}
