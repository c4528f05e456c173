package de.AllaLia;

/**
 * Pairs an index with a value; both default to zero.
 */
public class DistanceMark {
	public int index = 0;
	public double value = 0;
}
