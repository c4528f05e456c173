package de.AllaLia;

/**
 * Holds one computed sample; every field starts at zero.
 */
public class GpsFix {
	public long timestamp = 0;
	public double speed = 0;
	public double distance = 0;
	public double velocity = 0;
	public double acceleration = 0;
}
