/*
 * Reads simulation output rows within an optional time window and groups them by timestamp into
 * two parallel lists, times and pedTrajectoryTimes, where entry i holds the rows sampled at
 * times.get(i). Grouping follows file order: each run of consecutive rows sharing a time becomes
 * one entry, so the file is expected to list its rows time by time. With polygon bounds, each
 * per-time list keeps only the rows whose position lies inside, but every time keeps its entry,
 * possibly empty, so the indices stay aligned with times. Static helpers also read a file as one
 * flat list or split it into experiment and simulation rows by inSimulation.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

public class PedTrajectoryTimes_Sim {
	private static ArrayList<String> labelNames;
	private ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajectoryTimes;
	private ArrayList<Double> times;
	
	public PedTrajectoryTimes_Sim(String fileSectionGeometry, Coordinate[] bounds) {
		// Double.MIN_VALUE is the smallest positive double, so this default window admits only
		// times above zero, up to Double.MAX_VALUE.
		init(fileSectionGeometry, bounds, Double.MIN_VALUE, Double.MAX_VALUE);
	}
	
	public PedTrajectoryTimes_Sim(String fileSectionGeometry, Coordinate[] bounds, double startTime, double endTime) {			
		init(fileSectionGeometry, bounds, startTime, endTime);
	}
	
	public void init(String fileSectionGeometry, Coordinate[] bounds, double startTime, double endTime) {
		System.out.println("READING file: "+ fileSectionGeometry);
		
		makeAndFillArrays(getPedTrajecsAll(fileSectionGeometry, startTime,endTime), bounds);
	}
	
	private void makeAndFillArrays(ArrayList<PedTrajectoryPoint> pedTrajec, Coordinate[] bounds) {		
		//get the times array first
		times = new ArrayList<Double>();		
		// Sentinel for the previous time: an entry is added whenever a row's time differs from the
		// row before, so rows at 0.5, 0.5 and 0.6 give times [0.5, 0.6].
		double aTime = Double.MIN_VALUE;
		for (int i = 0; i < pedTrajec.size(); i++) {
			double eachTime = pedTrajec.get(i).time; 
			if(eachTime != aTime) {
				times.add(eachTime);				
				aTime = eachTime;
			}
		}
		times.trimToSize();
		//then the pedTrajectoryTimes
		pedTrajectoryTimes = new ArrayList<ArrayList<PedTrajectoryPoint>>(times.size());
		
		//then fill arrays one by one
		int lineNumber = 0;
		for (int i = 0; i < times.size(); i++) {
			//get all the lines within a given time and then separate
			ArrayList<PedTrajectoryPoint> pedsLines = new ArrayList<PedTrajectoryPoint>();
			
			// Consumes the next run of rows whose time equals times.get(i); lineNumber carries
			// over between iterations, so each row is visited once.
			while (lineNumber < pedTrajec.size() && pedTrajec.get(lineNumber).getTime() == times.get(i)) {
				pedsLines.add(pedTrajec.get(lineNumber)); lineNumber++;
			}

			//keep only the lines inside the geometry, if one is given
			if(bounds!=null)
				pedTrajectoryTimes.add(getTrajectoriesLinesInsideGeometry(pedsLines, bounds));
			else 
				pedTrajectoryTimes.add(pedsLines);
		}
	}


	/**
	 * Appends to the two caller-supplied lists instead of replacing them; rows whose id lacked the
	 * "SIMUL_" part go to experimentPedTrajec.
	 */
	public static void getPedTrajecs(String fileSectionGeometry, ArrayList<PedTrajectoryPoint> experimentPedTrajec, 
									ArrayList<PedTrajectoryPoint> simulationPedTrajec) {
		ArrayList<PedTrajectoryPoint> pedTrajecsAll = getPedTrajecsAll(fileSectionGeometry);
		
		for (int i = 0; i < pedTrajecsAll.size(); i++) {
			PedTrajectoryPoint aLine = pedTrajecsAll.get(i);
			if(!aLine.inSimulation) {
				experimentPedTrajec.add(aLine);
			} else {
				simulationPedTrajec.add(aLine);
			}			
		}		
	}
	
	public static ArrayList<PedTrajectoryPoint> getPedTrajecsAll(String fileSectionGeometry) {		
		// Uses the same window as the two-argument constructor, so times of zero or below are
		// dropped.
		return getPedTrajecsAll(fileSectionGeometry, Double.MIN_VALUE, Double.MAX_VALUE);
	}
	
	public static ArrayList<PedTrajectoryPoint> getPedTrajecsAll(String fileSectionGeometry, double startTime, double endTime) {
		BufferedReader fileSectionGeometryReader = null;
		FileReader fileSectionGeometryStream = null;
		String line=null;
	
		ArrayList<PedTrajectoryPoint> allPedTrajec = new ArrayList<PedTrajectoryPoint>();

		try {
			fileSectionGeometryStream = new FileReader(fileSectionGeometry);
			fileSectionGeometryReader = new BufferedReader(fileSectionGeometryStream);
			
			fileSectionGeometryReader.readLine(); // skip the title line
			String labelLine = fileSectionGeometryReader.readLine();
			
			// Overwrites the static labels shared by all instances; each data line is parsed in
			// the simulation layout and kept only if its time lies within startTime and endTime,
			// both ends inclusive.
			labelNames = ParsingUtils.eliminateOnlyOneSeparator(labelLine, ";");
			line = fileSectionGeometryReader.readLine();
			while(line != null) {
				line = line.trim();
				PedTrajectoryPoint trajecPoint = new PedTrajectoryPoint(true, line, labelNames);
				
				if(trajecPoint.time >= startTime && trajecPoint.time <= endTime)
					allPedTrajec.add(trajecPoint);
				line = fileSectionGeometryReader.readLine();
			}

			fileSectionGeometryReader.close();

		} catch (FileNotFoundException e) {
			// Errors are printed, and the rows read so far are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (fileSectionGeometryStream != null) fileSectionGeometryStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return allPedTrajec;
	}

	public ArrayList<PedTrajectoryPoint> getTrajectoriesLinesInsideGeometry(ArrayList<PedTrajectoryPoint> inputParsedPoints,
																			Coordinate[] bounds) {
		ArrayList<PedTrajectoryPoint> boundedParsedPoints = new ArrayList<PedTrajectoryPoint>();
		
		for (int i = 0; i < inputParsedPoints.size(); i++) {
			// Unlike the experiment reader, this passes the point's z into the containment test
			// along with x and y.
			if(JTSUtils.isCoordinateInternal(bounds, new Coordinate(inputParsedPoints.get(i).x, inputParsedPoints.get(i).y, inputParsedPoints.get(i).z))) {
				boundedParsedPoints.add(inputParsedPoints.get(i));
			}
		}
		return boundedParsedPoints;
	}
	
	/**
	 * Builds new per-time lists filtered by bounds and leaves pedTrajectoryTimes unchanged; the
	 * result stays index-aligned with times.
	 */
	public ArrayList<ArrayList<PedTrajectoryPoint>> getTrajectoriesLinesInsideGeometry(Coordinate[] bounds) {
		ArrayList<ArrayList<PedTrajectoryPoint>> boundedPedTrajectoryTimes = new ArrayList<ArrayList<PedTrajectoryPoint>>(0);
		for (int i = 0; i < pedTrajectoryTimes.size(); i++) {
			boundedPedTrajectoryTimes.add(getTrajectoriesLinesInsideGeometry(pedTrajectoryTimes.get(i), bounds));
		}
		return boundedPedTrajectoryTimes;
	}
	
	public static ArrayList<String> getColumnNames() {
		return labelNames;
	}

	public ArrayList<ArrayList<PedTrajectoryPoint>> getPedTrajectoryTimes() {
		return pedTrajectoryTimes;
	}
	
	/**
	 * Pairs one time with the rows recorded at that time.
	 */
	private class PedTrajectoryData {
		private double time;
		private ArrayList<PedTrajectoryPoint> pedsLines;
		
		public PedTrajectoryData(double time, ArrayList<PedTrajectoryPoint> pedsLines) {
			this.time = time;
			this.pedsLines = pedsLines;
		}
		
		public double getTime() {
			return time;
		}
		
		public ArrayList<PedTrajectoryPoint> getPedsLines() {
			return pedsLines;
		}		
	}

	/**
	 * Returns the internal list itself, so changes the caller makes affect this object.
	 */
	public ArrayList<Double> getTimeArray() {
		return times;
	}
}
