package de.AllaLia;

/**
 * One speed sample with its time and G-force; everything defaults to zero.
 */
public class SpeedPoint {
	public double speed = 0;
	public double gForce = 0;
	public long time = 0;
}
