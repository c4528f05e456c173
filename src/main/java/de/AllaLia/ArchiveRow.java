/*
 * Holds one run's time, km/h speed, date text and run id.
 */
package de.AllaLia;

public class ArchiveRow {
	public float seconds;
	public float kmh;
	public String date;
	public int runId;

}
