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

/**
 * Pedestrian trajectories per pedestrian id, read from a simulation data file.
 */
public class PedTrajectoryIds_Sim
{

	/** the names of all columns read from the data file */
	private static ArrayList<String> 	columnNames;

	/**
	 * pedTrajectories.get(k) belongs to idArray.get(k), with ids ascending. timeArray holds each
	 * distinct time of a kept point.
	 */
	private ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajectories;

	private ArrayList<Integer> idArray;
	private ArrayList<Double> timeArray;


	public PedTrajectoryIds_Sim(String observationFileName, Coordinate[] geometryCoundaries,
	double startTime, double endTime) {
		init(observationFileName, geometryCoundaries, startTime, endTime);
		
	}
	
	public void init(String observationFileName, Coordinate[] geometryCoundaries,
		double startTime, double endTime)
	{
        System.out.println("READING file: " + observationFileName);

        // READ the observation file & get a list with all pedestrians from all times
        ArrayList<PedTrajectoryPoint> pedTrajectsAll = getPedTrajecsAll(observationFileName, startTime, endTime);

        // SEPARATE the points per pedestrian
        separateTrajectories(pedTrajectsAll, geometryCoundaries);

	}

	/**
	 * Unlike the experiment reader, this filters before grouping. An id with no point inside the
	 * geometry never appears, and every stored list is non-empty.
	 */
	private void separateTrajectories(ArrayList<PedTrajectoryPoint> allPedTrajectories, Coordinate[] geometryCoundaries) {
		idArray = new ArrayList<Integer>();
		pedTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();
		timeArray = new ArrayList<Double>();
		
		for (int i = 0; i < allPedTrajectories.size(); i++) {
			//If geometryBoundaries given then add only appropriate points inside them
			if (geometryCoundaries == null) {
				// Add the ids and points to the arrayLists
				int index = Collections.binarySearch(idArray, allPedTrajectories.get(i).pedId);

				if (index >= 0) {
					pedTrajectories.get(index).add(allPedTrajectories.get(i));
					// Only times of kept points are recorded.
					insertTime(allPedTrajectories.get(i).time);
				}
				else {
					idArray.add(-index-1, allPedTrajectories.get(i).pedId);

					ArrayList<PedTrajectoryPoint> temp = new ArrayList<PedTrajectoryPoint>();
					temp.add(allPedTrajectories.get(i));
					pedTrajectories.add(-index-1, temp);
					insertTime(allPedTrajectories.get(i).time);
				}
			}
			else {
				// Create a coordinate for the current point
				Coordinate coord = new Coordinate(allPedTrajectories.get(i).x, allPedTrajectories.get(i).y, 0.00);
				
				// Keep only points inside the geometry
				if (JTSUtils.isCoordinateInternal(geometryCoundaries, coord)) {
					// Add the ids to the appropriate array and put the points in the appropriate ArrayLists
					int index = Collections.binarySearch(idArray, allPedTrajectories.get(i).pedId);
	
					if (index >= 0) {
						pedTrajectories.get(index).add(allPedTrajectories.get(i));
						insertTime(allPedTrajectories.get(i).time);
					}
					else {
						idArray.add(-index-1, allPedTrajectories.get(i).pedId);
						
						ArrayList<PedTrajectoryPoint> temp = new ArrayList<PedTrajectoryPoint>();
						temp.add(allPedTrajectories.get(i));
						pedTrajectories.add(-index-1, temp);
						insertTime(allPedTrajectories.get(i).time);
					}
				}
			}
        }
		
        idArray.trimToSize();
        timeArray.trimToSize();
        pedTrajectories.trimToSize();

        // insertTime appends unsorted, so the times are ordered once here at the end.
        Collections.sort(timeArray);
	}


	/**
	 * indexOf is a linear scan with exact double equality. Times that differ only by rounding are
	 * recorded twice.
	 */
	private void insertTime(double time) {
		if (timeArray.indexOf(time) < 0)
			timeArray.add(time);
	}

	/**
	 * Read the observation file & get a list with all points of all peds between startTime and endTime
	 */
	public static ArrayList<PedTrajectoryPoint> getPedTrajecsAll(
			String observationFileName, double startTime, double endTime)
	{
		FileReader 							fr		 = null;
	    BufferedReader 						obsFile = null;

        String 								line;
        String 								trimmed;
        
        ArrayList<PedTrajectoryPoint> 	pedTrajectories = new ArrayList<PedTrajectoryPoint>();
        PedTrajectoryPoint 				ped;

	    try 
	    {
	        fr = new FileReader(observationFileName);
	        obsFile = new BufferedReader(fr);
	        
	        // The first line is the title
	        line = obsFile.readLine();

		        // Get the column names (the second line of the observation file)
		        line = obsFile.readLine();
				// columnNames is static, so each file read overwrites it for every instance.
				columnNames = ParsingUtils.eliminateOnlyOneSeparator(line, ";");

	        // Get the values of the coordinates, for each pedestrian, at each time
	        line = obsFile.readLine();

	        while (line != null)
	        {
		        trimmed = line.trim();
		        // true selects the simulation-file parsing in PedTrajectoryPoint.
		        ped 	= new PedTrajectoryPoint(true, trimmed, columnNames);
		        
		        // Create a list for all the pedestrians from all the times between startTime and endTime
		        if (ped.time >= startTime && ped.time <= endTime)
		        	pedTrajectories.add(ped);
		        
				line = obsFile.readLine();				
	        }
	        obsFile.close();

	    } 
	    catch (FileNotFoundException ex) 
	    {
	        ex.printStackTrace();
	        throw new RuntimeException("Cannot read observation file: " + observationFileName, ex);
	    } 
	    catch (IOException ex) 
	    {
	        ex.printStackTrace();
	        throw new RuntimeException("Cannot read observation file: " + observationFileName, ex);
	    }
	    finally
	    {
	        try {
	            if (obsFile != null)
	                obsFile.close();
	            else if (fr != null)
	                fr.close();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	    }
	    
	    return pedTrajectories;
	}

	/**
	 * Keep all the trajectory Points that are located inside the input geometry
	 */
	public ArrayList<PedTrajectoryPoint> getTrajectoriesLinesInsideGeometry(ArrayList<PedTrajectoryPoint> list,
	                                                                        Coordinate[] exterior)
	{
		
		ArrayList<PedTrajectoryPoint> retained = new ArrayList<PedTrajectoryPoint>(0);
		
		for (int i = 0; i < list.size(); i++) {
			// Create a coordinate for ped's location 
			Coordinate coord = new Coordinate(list.get(i).x, list.get(i).y, 0.00);
			
			if (JTSUtils.isCoordinateInternal(exterior, coord))
					retained.add(list.get(i));
		}
		
		return retained;
	}

	/**
	 * This gives one list per pedestrian in idArray order and can contain empty lists.
	 */
	public ArrayList<ArrayList<PedTrajectoryPoint>> getTrajectoriesLinesInsideGeometry(Coordinate[] exterior)
	{
		ArrayList<ArrayList<PedTrajectoryPoint>> retained = new ArrayList<ArrayList<PedTrajectoryPoint>>(0);
		
		for (int i = 0; i < pedTrajectories.size(); i++) {
			retained.add(getTrajectoriesLinesInsideGeometry(pedTrajectories.get(i), exterior));
		}

		return retained;
	}

	public static ArrayList<String> getColumnNames() {
		return columnNames;
	}
	
	public ArrayList<ArrayList<PedTrajectoryPoint>> getPedTrajectories() {
		return pedTrajectories;
	}
	
	public ArrayList<Integer> getIdArray() {
		return idArray;
	}
	
	public ArrayList<Double> getTimeArray() {
		return timeArray;
	}

}
