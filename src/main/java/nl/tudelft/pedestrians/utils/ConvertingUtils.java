/*
 * Formats a duration as text by taking the largest unit that fits (day, hour, minute, then
 * second), printing how many whole units it holds, and recursing on what is left. There are six
 * formatters in three styles: colon-joined, unit-labelled down to milliseconds, and unit-labelled
 * stopping at seconds. Each style appears twice, once using the SimulationTime constants and once
 * using literal multiples of 1000. All six split off the remainder with Math.IEEEremainder and
 * correct it when it comes out negative. A separate helper returns fractional seconds as a double.
 */
package nl.tudelft.pedestrians.utils;

import nl.tudelft.pedestrians.main.SimulationTime;

/**
 * Holds only static methods and no fields, so calls share no state and may run in any order or
 * concurrently.
 */
public class ConvertingUtils {
	// Convert milliseconds to a string in the form "hour:minute:second"
	public static String convertSimTimeToTime(long sim_time_long) {
		// This is the recursion base case: any value below ONE_SECOND, including zero and negative
		// input, is printed as a bare number.
		if (sim_time_long < SimulationTime.ONE_SECOND) {
			return Long.toString(sim_time_long);
		} else if (sim_time_long < SimulationTime.ONE_MINUTE) {
			// Math.IEEEremainder rounds the quotient to the nearest integer (ties to even) instead
			// of truncating it, so the remainder lies within half a unit of zero and may be
			// negative; this test decides whether it can be passed on unchanged.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_SECOND)) >=0) {
				// The unit count comes from dividing by the constant; Math.floor yields a double,
				// so Double.toString prints it with a trailing ".0", e.g. "2.0".
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_SECOND))
						+ ":"
						+ convertSimTimeToTime((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_SECOND));	
			} else {
				// A negative remainder means the value was rounded up to the next unit, so adding
				// one unit restores the true leftover: with a 1000 unit, 2700 gives -300, and 1000
				// + -300 = 700, while the printed count stays at 2.
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_SECOND))
					+ ":"
					+ convertSimTimeToTime((long) (1000 + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_SECOND)));		
			}
		} else if (sim_time_long < SimulationTime.ONE_HOUR) {
			// Minutes use the same remainder scheme, with ONE_MINUTE added back when the remainder
			// is negative.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_MINUTE)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_MINUTE))
						+ ":"
						+ convertSimTimeToTime((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_MINUTE));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_MINUTE))
					+ ":"
					+ convertSimTimeToTime((long) (SimulationTime.ONE_MINUTE + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_MINUTE)));			
			}
		} else if (sim_time_long < SimulationTime.ONE_DAY) {
			// The recursion jumps straight to the range the remainder falls in, so an empty middle
			// unit is dropped rather than printed as zero; with millisecond units, 3,600,004
			// becomes "1.0:4", not "1.0:0.0:0.0:4".
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_HOUR)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_HOUR))
						+ ":"
						+ convertSimTimeToTime((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_HOUR));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_HOUR))
					+ ":"
					+ convertSimTimeToTime((long) (SimulationTime.ONE_HOUR + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_HOUR)));				
			}
		} else {
			// This branch has no upper bound, so days are the largest unit and the day count can
			// grow without limit.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_DAY)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_DAY))
						+ ":"
						+ convertSimTimeToTime((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_DAY));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_DAY))
					+ ":"
					+ convertSimTimeToTime((long) (SimulationTime.ONE_DAY + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_DAY)));				
			}
		}

	}

	// Convert milliseconds to a string in the form "1.0 days  2.0 hours  ... milliseconds"
	public static String convertSimTimeToTimeStringRelative(long sim_time_long) {
		// The recursion ends at this millisecond tail, so an exact number of seconds still ends in
		// "0 milliseconds": 2000 gives remainder 0 and the text "2.0 seconds  0 milliseconds".
		if (sim_time_long < SimulationTime.ONE_SECOND) {
			return Long.toString(sim_time_long) + " milliseconds";
		} else if (sim_time_long < SimulationTime.ONE_MINUTE) {
			// The same negative-remainder correction as in convertSimTimeToTime applies at each
			// unit, so every recursive call receives a leftover between zero and one unit.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_SECOND)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_SECOND))
						+ " seconds  "
						+ convertSimTimeToTimeStringRelative((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_SECOND));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_SECOND))
					+ " seconds  "
					+ convertSimTimeToTimeStringRelative((long) (SimulationTime.ONE_SECOND + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_SECOND)));		
			}
		} else if (sim_time_long < SimulationTime.ONE_HOUR) {
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_MINUTE)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_MINUTE))
						+ " minutes  "
						+ convertSimTimeToTimeStringRelative((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_MINUTE));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_MINUTE))
					+ " minutes  "
					+ convertSimTimeToTimeStringRelative((long) (SimulationTime.ONE_MINUTE + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_MINUTE)));				
			}
		} else if (sim_time_long < SimulationTime.ONE_DAY) {
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_HOUR)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_HOUR))
						+ " hours  "
						+ convertSimTimeToTimeStringRelative((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_HOUR));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_HOUR))
					+ " hours  "
					+ convertSimTimeToTimeStringRelative((long) (SimulationTime.ONE_HOUR + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_HOUR)));			
			}
		} else {
			// Days are the open-ended top unit here as well; each label is followed by two spaces
			// to separate it from the next part.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_DAY)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_DAY))
						+ " days  "
						+ convertSimTimeToTimeStringRelative((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_DAY));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_DAY))
					+ " days  "
					+ convertSimTimeToTimeStringRelative((long) (SimulationTime.ONE_DAY + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_DAY)));				
			}
		}
	}

	// Convert milliseconds to a string in the form "1.0 days  2.0 hours  ... seconds  "
	// but don't display milliseconds
	public static String convertSimTimeToTimeStringSeconds(long sim_time_long) {
		// Returning an empty string drops any sub-second leftover, so an input below ONE_SECOND
		// yields "" and every other result ends with the two spaces after its last label.
		if (sim_time_long < SimulationTime.ONE_SECOND) {
			return "";
		} else if (sim_time_long < SimulationTime.ONE_MINUTE) {
			// The remainder passed on here is below ONE_SECOND, so it always reaches the empty
			// base case.
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_SECOND)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_SECOND))
						+ " seconds  "
						+ convertSimTimeToTimeStringSeconds((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_SECOND));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_SECOND))
					+ " seconds  "
					+ convertSimTimeToTimeStringSeconds((long) (SimulationTime.ONE_SECOND + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_SECOND)));		
			}
		} else if (sim_time_long < SimulationTime.ONE_HOUR) {
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_MINUTE)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_MINUTE))
						+ " minutes  "
						+ convertSimTimeToTimeStringSeconds((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_MINUTE));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_MINUTE))
					+ " minutes  "
					+ convertSimTimeToTimeStringSeconds((long) (SimulationTime.ONE_MINUTE + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_MINUTE)));				
			}
		} else if (sim_time_long < SimulationTime.ONE_DAY) {
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_HOUR)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_HOUR))
						+ " hours  "
						+ convertSimTimeToTimeStringSeconds((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_HOUR));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_HOUR))
					+ " hours  "
					+ convertSimTimeToTimeStringSeconds((long) (SimulationTime.ONE_HOUR + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_HOUR)));			
			}
		} else {
			if (((long) Math.IEEEremainder(sim_time_long, SimulationTime.ONE_DAY)) >= 0) {
				return Double.toString(Math.floor(sim_time_long
						/ SimulationTime.ONE_DAY))
						+ " days  "
						+ convertSimTimeToTimeStringSeconds((long) Math.IEEEremainder(
								sim_time_long, SimulationTime.ONE_DAY));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ SimulationTime.ONE_DAY))
					+ " days  "
					+ convertSimTimeToTimeStringSeconds((long) (SimulationTime.ONE_DAY + Math.IEEEremainder(
							sim_time_long, SimulationTime.ONE_DAY)));				
			}
		}

	}

	/**
	 * Works like convertSimTimeToTime but with literal units of 1000, 60,000, 3,600,000 and
	 * 86,400,000 milliseconds, all within int range. Example: 3,723,004 leaves 123,004 after one
	 * hour, 3004 after two minutes and 4 after three seconds, giving "1.0:2.0:3.0:4".
	 */
	public static String convertMilliSecondsToTime(long sim_time_long) {
		if (sim_time_long < 1000) {
			return Long.toString(sim_time_long);
		} else if (sim_time_long < 1000 * 60) {
			// Dividing a long by the int 1000 is integer division, so Math.floor only turns the
			// whole count into a double.
			if (((long) Math.IEEEremainder(sim_time_long, 1000)) >=0) {
				return Double.toString(Math.floor(sim_time_long / 1000))
						+ ":"
						+ convertMilliSecondsToTime((long) Math.IEEEremainder(
								sim_time_long, 1000));
			} else {
				// 2700 takes this branch: IEEEremainder returns -300, and adding 1000 passes 700
				// to the recursion, so the output is "2.0:700".
				return Double.toString(Math.floor(sim_time_long / 1000))
					+ ":"
					+ convertMilliSecondsToTime((long) (1000 + Math.IEEEremainder(
							sim_time_long, 1000)));				
			}
		} else if (sim_time_long < 1000 * 60 * 60) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
						+ ":"
						+ convertMilliSecondsToTime((long) Math.IEEEremainder(
								sim_time_long, 1000 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
					+ ":"
					+ convertMilliSecondsToTime((long) (1000 * 60 + Math.IEEEremainder(
							sim_time_long, 1000 * 60)));				
			}
		} else if (sim_time_long < 1000 * 60 * 60 * 24) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60)))
						+ ":"
						+ convertMilliSecondsToTime((long) Math.IEEEremainder(
								sim_time_long, 1000 * 60 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60)))
					+ ":"
					+ convertMilliSecondsToTime((long) (1000 * 60 * 60 + Math.IEEEremainder(
							sim_time_long, 1000 * 60 * 60)));				
			}
		} else {
			// Here the day count is the integer quotient of the input by 86,400,000, and no larger
			// unit exists.
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60 * 24)))
						+ ":"
						+ convertMilliSecondsToTime((long) Math.IEEEremainder(
								sim_time_long, 1000 * 60 * 60 * 24));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60 * 24)))
					+ ":"
					+ convertMilliSecondsToTime((long) (1000 * 60 * 60 * 24 + Math.IEEEremainder(
							sim_time_long, 1000 * 60 * 60 * 24)));				
			}
		}
	}

	/**
	 * Same labelled format as convertSimTimeToTimeStringRelative, using literal millisecond units.
	 * Example with a tie: 61,500 leaves 1500 after one minute; 1500 / 1000 = 1.5 rounds to the
	 * even 2, giving -500, which is corrected to 500. The result is "1.0 minutes  1.0 seconds  500
	 * milliseconds".
	 */
	public static String convertMilliSecondsToTimeStringRelative(
			long sim_time_long) {
		if (sim_time_long < 1000) {
			return Long.toString(sim_time_long) + " milliseconds";
		} else if (sim_time_long < 1000 * 60) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000)) >=0) {
				return Double.toString(Math.floor(sim_time_long / 1000))
						+ " seconds  "
						+ convertMilliSecondsToTimeStringRelative((long) Math
								.IEEEremainder(sim_time_long, 1000));
			} else {
				return Double.toString(Math.floor(sim_time_long / 1000))
					+ " seconds  "
					+ convertMilliSecondsToTimeStringRelative((long) (1000 + Math
							.IEEEremainder(sim_time_long, 1000)));				
			}
		} else if (sim_time_long < 1000 * 60 * 60) {
			// Each minute branch passes on a leftover between 0 and 59,999.
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
						+ " minutes  "
						+ convertMilliSecondsToTimeStringRelative((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
					+ " minutes  "
					+ convertMilliSecondsToTimeStringRelative((long) (1000 * 60 + Math
							.IEEEremainder(sim_time_long,1000 * 60)));
			}
		} else if (sim_time_long < 1000 * 60 * 60 * 24) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60)))
						+ " hours  "
						+ convertMilliSecondsToTimeStringRelative((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60)))
					+ " hours  "
					+ convertMilliSecondsToTimeStringRelative((long) (1000 * 60 * 60 + Math
							.IEEEremainder(sim_time_long, 1000 * 60 * 60)));				
			}
		} else {
			// Inputs of 86,400,000 or more start with a "days" part.
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60 * 24)))
						+ " days  "
						+ convertMilliSecondsToTimeStringRelative((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60 * 24)))
					+ " days  "
					+ convertMilliSecondsToTimeStringRelative((long) (1000 * 60 * 60 * 24 + Math
							.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24)));				
			}
		}
	}

	/**
	 * Same as convertMilliSecondsToTimeStringRelative except that the millisecond tail is dropped.
	 * For example, 59,999 gives IEEEremainder -1, corrected to 999, which then becomes "", so the
	 * result is "59.0 seconds  ".
	 */
	public static String convertMilliSecondsToTimeStringSeconds(
			long sim_time_long) {
		if (sim_time_long < 1000) {
			return "";
		} else if (sim_time_long < 1000 * 60) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000)) >=0) {
				return Double.toString(Math.floor(sim_time_long / 1000))
						+ " seconds  "
						+ convertMilliSecondsToTimeStringSeconds((long) Math
								.IEEEremainder(sim_time_long, 1000));
			} else {
				return Double.toString(Math.floor(sim_time_long / 1000))
					+ " seconds  "
					+ convertMilliSecondsToTimeStringSeconds((long) (1000 + Math
							.IEEEremainder(sim_time_long, 1000)));			
			}
		} else if (sim_time_long < 1000 * 60 * 60) {
			// Even when the seconds part is zero, the output still ends after "minutes  " because
			// of the empty base case.
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
						+ " minutes  "
						+ convertMilliSecondsToTimeStringSeconds((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long / (1000 * 60)))
					+ " minutes  "
					+ convertMilliSecondsToTimeStringSeconds((long) (1000 * 60 + Math
							.IEEEremainder(sim_time_long, 1000 * 60)));			
			}
		} else if (sim_time_long < 1000 * 60 * 60 * 24) {
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60)))
						+ " hours  "
						+ convertMilliSecondsToTimeStringSeconds((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60 * 60));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60)))
					+ " hours  "
					+ convertMilliSecondsToTimeStringSeconds((long) (1000 * 60 * 60 + Math
							.IEEEremainder(sim_time_long, 1000 * 60 * 60)));				
			}
		} else {
			// Any input from 86,400,000 up starts with a day count here.
			if (((long) Math.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24)) >=0) {
				return Double.toString(Math.floor(sim_time_long
						/ (1000 * 60 * 60 * 24)))
						+ " days  "
						+ convertMilliSecondsToTimeStringSeconds((long) Math
								.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24));
			} else {
				return Double.toString(Math.floor(sim_time_long
					/ (1000 * 60 * 60 * 24)))
					+ " days  "
					+ convertMilliSecondsToTimeStringSeconds((long) (1000 * 60 * 60 * 24 + Math
							.IEEEremainder(sim_time_long, 1000 * 60 * 60 * 24)));				
			}
		}
	}

	/**
	 * Unlike the formatters, this keeps the fractional part: 1500 becomes 1.5, and negative input
	 * gives a negative result.
	 */
	public static double convertMilliSecondsToSeconds(long sim_time_long) {
			return sim_time_long / 1000.0;
		}


}
