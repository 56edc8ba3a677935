package nl.tudelft.pedestrians.demand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

public class DemandOverTime implements Serializable {
	private static final long serialVersionUID = 2968824857722791470L;
	public String name;
	private ArrayList<Double> demandFractions;
	private ArrayList<Double> demandTimes;
	
	public DemandOverTime(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter ) {
		this.demandFractions = new ArrayList<Double>();
		this.demandTimes = new ArrayList<Double>();	
		
		this.name = ReadNm6Parameters.readString("name", "demandOverTime_"+counter, keys, values, section, rawLine);
		
		// every row holds the time and the demand fraction starting at that time
		ArrayList<ArrayList<Double>> timeFractions = ReadNm6Parameters.readListOfDoubleList("demandPerTime_List", new ArrayList<>(), keys, values, section, rawLine);	
		for(int i=0; i<timeFractions.size(); i++ ) {
			this.demandTimes.add(timeFractions.get(i).get(0));
			this.demandFractions.add(timeFractions.get(i).get(1));
		}
	}
	
	public ArrayList<Double> getDemandFractions() {
		return demandFractions;
	}
	
	public ArrayList<Double> getDemandTimes() {
		return demandTimes;
	}
	
	/**
	 * Give the fraction of the demand expected in the input 
	 * time span. 
	 * @param demandTime
	 * @return the demand fraction
	 */
	public double getFraction(double demandTime) {
		// A null comparator means natural ordering, so demandTimes must be ascending. An exact
		// match returns that row's fraction; times before the first or after the last give 0.0.
		int fractionIndex = Collections.binarySearch(this.demandTimes, demandTime,  null);
		if (fractionIndex < 0){
			fractionIndex = Math.abs(fractionIndex)-1;
			// thus it is between the last element in the arrayList
			// and before the end
			if (fractionIndex<demandFractions.size() && fractionIndex>0){
				return demandFractions.get(fractionIndex-1);
			} else {
				return 0.0;
			}
				
		} else {
			return demandFractions.get(fractionIndex);
		}	
	}
	public String getName() {
		return name;
	}
	
}
