/*
 * Parses a list of text tokens into a pedestrian count, a time window and planar points. The first
 * token is an integer, the next two are doubles, and the rest are read pairwise as x, y with z set
 * to 0.
 */
package nl.tudelft.pedestrians.demand;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

public class Init {
	private double minTime, maxTime;
	private int numberOfPedestrians;
	private ArrayList<Coordinate> coordinates = new ArrayList<>();
	

	
	public Init(ArrayList<String> stringList) {
		
		double[] coord = new double[3];
		
		// A malformed number ends parsing silently, keeping fields and points already set. Fewer
		// than three tokens throws IndexOutOfBoundsException, which this catch does not handle.
		try {
			numberOfPedestrians = Integer.parseInt(stringList.get(0));
			minTime = Double.parseDouble(stringList.get(1));
			maxTime = Double.parseDouble(stringList.get(2));
			
			// Runs only while two tokens remain. With 8 tokens, pairs 3–4 and 5–6 are read and
			// token 7 is dropped.
			for (int i = 3; stringList.size() > i + 1; i += 2) {
				
				coord[0] = Double.parseDouble(stringList.get(i));
				coord[1] = Double.parseDouble(stringList.get(i + 1));
				
				Coordinate coordinate = new Coordinate(coord[0], coord[1], 0.);
				coordinates.add(coordinate);
				
			}
		} catch (NumberFormatException e) {
			
		}
		
		
	}

	/**
	 * @return the maxTime
	 */
	public double getMaxTime() {
		return maxTime;
	}

	/**
	 * @param maxTime the maxTime to set
	 */
	public void setMaxTime(double maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * @return the minTime
	 */
	public double getMinTime() {
		return minTime;
	}

	/**
	 * @param minTime the minTime to set
	 */
	public void setMinTime(double minTime) {
		this.minTime = minTime;
	}

	/**
	 * @return the numberOfPedestrians
	 */
	public double getNumberOfPedestrians() {
		return numberOfPedestrians;
	}

	/**
	 * @param numberOfPedestrians the numberOfPedestrians to set
	 */
	public void setNumberOfPedestrians(int numberOfPedestrians) {
		this.numberOfPedestrians = numberOfPedestrians;
	}
	
	
	
}
