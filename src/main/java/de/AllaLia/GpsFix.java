package de.AllaLia;

/**
 * Holds one GPS fix: its time of day in ms, speed in km/h, position and the G-force at that
 * moment; every field starts at zero.
 */
public class GpsFix {
	public long time = 0;
	public double speed = 0;
	public double latitude = 0;
	public double longitude = 0;
	public double gForce = 0;
}
