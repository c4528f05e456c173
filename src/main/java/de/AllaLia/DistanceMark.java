package de.AllaLia;

/**
 * Pairs a time with the distance reached then; both default to zero.
 */
public class DistanceMark {
	public int time = 0;
	public double distance = 0;
}
