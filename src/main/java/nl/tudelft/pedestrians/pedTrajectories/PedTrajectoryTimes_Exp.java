/*
 * Reads experiment trajectory rows, or takes them from a PedTrajectoryIds_Exp, and regroups them
 * by timestamp into two parallel lists. The list times is kept sorted ascending, and entry i of
 * pedTrajectories holds every point sampled at times.get(i). When polygon bounds are given, only
 * points whose x and y fall inside are kept, and a time gets an entry only once an inside point
 * exists. The column labels of the file read last are stored in a static field shared by all
 * instances.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

public class PedTrajectoryTimes_Exp {
	private static ArrayList<String> labelNames;
	private ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajectories;
	private ArrayList<Double> times;
	
	public PedTrajectoryTimes_Exp(PedTrajectoryIds_Exp pedTrajecIds_Exp) {		
		separateTrajectories(makePedTrajectsAll(pedTrajecIds_Exp), null);
	}
	
	/**
	 * Flattens the per-pedestrian lists into one list in pedestrian order; separateTrajectories
	 * does not need that list in time order, since it inserts by binary search.
	 */
	private ArrayList<PedTrajectoryPoint> makePedTrajectsAll(PedTrajectoryIds_Exp pedTrajecIds_Exp) {
		ArrayList<PedTrajectoryPoint> res = new ArrayList<PedTrajectoryPoint>();
		ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajec = pedTrajecIds_Exp.getPedTrajectories();
		for (int i = 0; i < pedTrajec.size(); i++) {
			res.addAll(pedTrajec.get(i));
		}
		return res;
	}

	public PedTrajectoryTimes_Exp(String fileSectionGeometry, Coordinate[] bounds) {			
		init(fileSectionGeometry, bounds);
	}
	
	public void init(String fileSectionGeometry, Coordinate[] bounds) {
		System.out.println("READING file: "+ fileSectionGeometry);

		boolean isExperiment4a = false; 
		// Only one specific hard-coded path sets the flag, which is then passed to the
		// camera-distortion adjustment for every point of that file.
		if(fileSectionGeometry.compareToIgnoreCase("D:/USER_A/PHD/NomadJ/CALIBRATION/experiments result Person One and Person Two/trajectories_exp4a.dat")==0)
			isExperiment4a = true;
		separateTrajectories(getPedTrajectsAll(fileSectionGeometry, isExperiment4a), bounds);
	}

	private void separateTrajectories(ArrayList<PedTrajectoryPoint> allPedTrajec, Coordinate[] bounds) {	
		times = new ArrayList<Double>();
		pedTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();
		
		for (int i = 0; i < allPedTrajec.size(); i++) {
			double currentTime = allPedTrajec.get(i).time; 
			// times is sorted, so binarySearch returns either the bucket index or a negative
			// insertion point; pedTrajectories is always changed at the same index, which keeps
			// both lists aligned.
			int indexOf = Collections.binarySearch(times, currentTime);
			
			if(indexOf>=0) {
				if(bounds != null) {
					if(JTSUtils.isCoordinateInternal(bounds, new Coordinate(allPedTrajec.get(i).x, allPedTrajec.get(i).y, 0.0))) {
						pedTrajectories.get(indexOf).add(allPedTrajec.get(i));
					}
				} else
					pedTrajectories.get(indexOf).add(allPedTrajec.get(i));
			} else
				if(bounds == null || JTSUtils.isCoordinateInternal(bounds, new Coordinate(allPedTrajec.get(i).x, allPedTrajec.get(i).y, 0.0))) {
					// Decodes the insertion point: with times [0.1, 0.3] and currentTime 0.2 the
					// search returns -2, so the new time and its one-point bucket go to index 1.
					times.add(-indexOf-1, currentTime);
					
					ArrayList<PedTrajectoryPoint> aPedRow = new ArrayList<PedTrajectoryPoint>(1);
					aPedRow.add(allPedTrajec.get(i));
					
					pedTrajectories.add(-indexOf-1, aPedRow);
				}
		}
		times.trimToSize();
	}
	
	public static ArrayList<PedTrajectoryPoint> getPedTrajectsAll(String fileSectionGeometry, boolean isExperiment4a) {
		BufferedReader fileSectionGeometryReader = null;
		FileReader fileSectionGeometryStream = null;
		String line=null;
	
		ArrayList<PedTrajectoryPoint> allPedTrajec = new ArrayList<PedTrajectoryPoint>();

		try {
			fileSectionGeometryStream = new FileReader(fileSectionGeometry);
			fileSectionGeometryReader = new BufferedReader(fileSectionGeometryStream);
			
			// The first line is discarded and the second supplies the semicolon-separated column
			// labels; every further line is parsed as a fixed-layout experiment row.
			fileSectionGeometryReader.readLine(); // skip the title line
			String labelLine = fileSectionGeometryReader.readLine();
			
			labelNames = ParsingUtils.eliminateOnlyOneSeparator(labelLine, ";");
			line = fileSectionGeometryReader.readLine();
			while(line != null) {
				line = line.trim();
				PedTrajectoryPoint trajecPoint = new PedTrajectoryPoint(false, line, labelNames);
				AdjustTrajectoriesToCameraDistortions.adjustOldExperiments(trajecPoint, isExperiment4a);
				
				allPedTrajec.add(trajecPoint);
				line = fileSectionGeometryReader.readLine();
			}

			fileSectionGeometryReader.close();

		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only printed, so the caller receives the rows read
			// so far, possibly none.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileSectionGeometryStream != null) {
				try {
					fileSectionGeometryStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return allPedTrajec;
	}

	/**
	 * Filters by x and y alone, with z set to 0 for the containment test; the input list is not
	 * changed.
	 */
	public ArrayList<PedTrajectoryPoint> getPointsInsideGeometry(ArrayList<PedTrajectoryPoint> inputPoints, Coordinate[] bounds) {
		ArrayList<PedTrajectoryPoint> boundedPoints = new ArrayList<PedTrajectoryPoint>(0);
		
		for (int i = 0; i < inputPoints.size(); i++) {
			if(JTSUtils.isCoordinateInternal(bounds, new Coordinate(inputPoints.get(i).x, inputPoints.get(i).y, 0.0)))
				boundedPoints.add(inputPoints.get(i));
		}
		return boundedPoints;
	}
	
	/**
	 * Returns the labels from the file this class read last, or null before any read.
	 */
	public static ArrayList<String> getColumnNames() {
		return labelNames;
	}

	public ArrayList<ArrayList<PedTrajectoryPoint>> getPedTrajectories() {
		return pedTrajectories;
	}
}
