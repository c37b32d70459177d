/*
 * Times a game entry with two static timestamps. The start is set on begin, the end is either set
 * explicitly or taken when timing ends, and both reset to 0 after each reading.
 */
package net.evneza.instapoker.DataSources;

public class PerfomanceDataSource {
	
		static Long startTime = new Long(0);
		static Long endTime = new Long(0);
		
		
		/*
		 *  Timing Functions for collecting perfomance data
		 */
	public static void startTimingGameEntry() {
			startTime = System.currentTimeMillis();
	}
	
	public static Long endTimingGameEntry() {
		// Example: a start of 1000 ms and an end set to 1500 give 500; with no end set, the
		// current time is used.
		if (endTime == 0) {
			PerfomanceDataSource.endTime = System.currentTimeMillis();
		}
		Long result = endTime - startTime;
		startTime = new Long(0);
		endTime = new Long(0);
		return result;	
	}
	
	public static void setEndGameEntry(Long value) {
		endTime = value;
	}
}
