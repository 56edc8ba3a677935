/*
 * Reads a named list of time intervals for a destination and turns each inner list of the
 * intervals_List parameter into a start-end pair. Any bound of 99999 or more is stored as
 * Integer.MAX_VALUE.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.PairDoubleDouble;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

/**
 * Defines times at which a Destination is open
 */
public class DestinationTimes {

	private String name;
	private ArrayList<PairDoubleDouble> timePairs;

	public DestinationTimes(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int index) {

		this.name = ReadNm6Parameters.readString("name", "demandOverTime_" + index, defaultsLines, fileLines, fileName,
				defaultsName);
		final ArrayList<ArrayList<Double>> intervals = ReadNm6Parameters
				.readListOfDoubleList("intervals_List", new ArrayList<ArrayList<Double>>(), defaultsLines, fileLines,
						fileName, defaultsName);
		this.timePairs = new ArrayList<PairDoubleDouble>(intervals.size());
		for (int j = 0; j < intervals.size(); j++) {
			// Each inner list needs at least two values, or get(1) throws, and entries after the
			// second are ignored. For example, [10, 99999] becomes (10.0, 2147483647.0).
			PairDoubleDouble pdd = new PairDoubleDouble(adjustValue(intervals.get(j).get(0)),
					adjustValue(intervals.get(j).get(1)));
			timePairs.add(j, pdd);
		}
	}

	private double adjustValue(double value) {
		// Values of 99999 and above are treated as unbounded
		if (value >= 99999) {
			value = Integer.MAX_VALUE;
		}
		return value;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PairDoubleDouble> getTimePairs() {
		return timePairs;
	}
}
