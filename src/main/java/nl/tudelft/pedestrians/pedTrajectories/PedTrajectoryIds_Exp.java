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
 * Pedestrian trajectories per pedestrian id, read from an experiment data file.
 */
public class PedTrajectoryIds_Exp
{

	/** the names of all columns read from the data file */
	private static ArrayList<String> 	columnNames;

	/**
	 * pedTrajectories.get(k) holds the points of pedestrian idArray.get(k). idArray stays
	 * ascending because ids are inserted at their binarySearch insertion point.
	 */
	private ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajectories;

	private ArrayList<Integer> idArray;


	public PedTrajectoryIds_Exp(String observationFileName, Coordinate[] geometryCoundaries,
	boolean adjustFlag) {
		init(observationFileName, geometryCoundaries, adjustFlag);
	}
	
	public void init(String observationFileName, Coordinate[] geometryCoundaries,
		boolean adjustFlag)
	{
        System.out.println("READING file: " + observationFileName);

        // READ the observation file & SEPARATE the points per pedestrian
        separateTrajectories(getPedTrajecsAll(observationFileName, adjustFlag), geometryCoundaries);
	}

	/**
	 * The first point of each id is kept even if it lies outside the geometry, and only later
	 * points are filtered. So every list holds at least one point.
	 */
	private void separateTrajectories(ArrayList<PedTrajectoryPoint> allPedTrajectories, Coordinate[] geometryCoundaries) {
		idArray = new ArrayList<Integer>();
		pedTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();
		
		for (int i = 0; i < allPedTrajectories.size(); i++) {
			int index = Collections.binarySearch(idArray, allPedTrajectories.get(i).pedId);

			if (index >= 0) {
				// For a known id, add the point only if it lies inside the geometry (when given)
				if (geometryCoundaries != null) {
					Coordinate coord = new Coordinate(allPedTrajectories.get(i).x, allPedTrajectories.get(i).y, 0.00);
					if (JTSUtils.isCoordinateInternal(geometryCoundaries, coord))
						pedTrajectories.get(index).add(allPedTrajectories.get(i));
				}
				else
					pedTrajectories.get(index).add(allPedTrajectories.get(i));
			}
			else {
				// The first point of a new id is always added
				idArray.add(-index-1, allPedTrajectories.get(i).pedId);

				ArrayList<PedTrajectoryPoint> temp = new ArrayList<PedTrajectoryPoint>(1);
				temp.add(allPedTrajectories.get(i));
				pedTrajectories.add(-index-1, temp);
			}
        }
		
        idArray.trimToSize();
	}

	/**
	 * Read the observation file & get a list with all points of all peds from all times
	 */
	public static ArrayList<PedTrajectoryPoint> getPedTrajecsAll(
			String observationFileName, boolean adjustFlag)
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
		        ped 	= new PedTrajectoryPoint(false, trimmed, columnNames);
		        // Each point is passed through adjustOldExperiments with adjustFlag before
		        // storing. No time window is applied here.
		        AdjustTrajectoriesToCameraDistortions.adjustOldExperiments(ped, adjustFlag);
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
	        if (fr != null) {
	            try {
	                fr.close();
	            } catch (IOException ex) {
	                ex.printStackTrace();
	            }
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
	 * This returns one list per pedestrian in idArray order. A pedestrian with no inside points
	 * gives an empty list, so indexes stay aligned.
	 */
	public ArrayList<ArrayList<PedTrajectoryPoint>> getTrajectoriesLinesInsideGeometry(Coordinate[] exterior)
	{
		ArrayList<ArrayList<PedTrajectoryPoint>> retained = new ArrayList<ArrayList<PedTrajectoryPoint>>(0);
		
		for (int i = 0; i < pedTrajectories.size(); i++) {
			retained.add(getTrajectoriesLinesInsideGeometry(pedTrajectories.get(i), exterior));
		}

		return retained;
	}

	/**
	 * This returns the names from the last file read by any instance.
	 */
	public static ArrayList<String> getColumnNames() {
		return columnNames;
	}
	
	public ArrayList<ArrayList<PedTrajectoryPoint>> getPedTrajectories() {
		return pedTrajectories;
	}

}
