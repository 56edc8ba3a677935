package nl.tudelft.pedestrians.pedTrajectories;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.collection.ComparatorTrajectoryID;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Pedestrian trajectories read from the observed data file,
 * grouped per time step and per pedestrian id.
 */
public class PedTrajectories
{
    /**
     * This comparator is shared by all instances. It orders the points inside each time bin by
     * pedestrian id.
     */
    private static ComparatorTrajectoryID idComparator = new ComparatorTrajectoryID();

    /**
     * 0: first, 1: 2secs, 2: mean, else: max 
     */
    public int freeSpeedType = 2;
    
    /** the names of all columns read from the data file */
    private static ArrayList<String> 					columnNames;
    
    /**
     * trajectoriesPerTime.get(k) holds every point whose time equals times.get(k). times is kept
     * ascending, and both lists always have the same length.
     */
    private ArrayList<ArrayList<PedTrajectoryPoint>>	trajectoriesPerTime;
    private ArrayList<Double>							times;
    
    /**
     * trajectoriesPerId.get(k) holds the points of pedestrian ids.get(k) in file order. ids is
     * kept ascending.
     */
    private ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesPerId;
    private ArrayList<Integer> ids;
    
    /**
     * Only the first point of each pedestrian is stored here, grouped by that point's time.
     */
    private ArrayList<ArrayList<PedTrajectoryPoint>> entryTrajectoriesPerTime;
    private ArrayList<Double> entryTimes;
    
    /**
     * There is one free speed per pedestrian, at the same index as ids.
     */
    private ArrayList<Double> freeSpeedsPerId;
    
    /** true if speeds are given in the data file */
    protected boolean isSpeeds;
    
    /** true if accelerations are given in the data file */
    protected boolean isAccelerations;
    
    
    /**
     * The steps run in order. Entry grouping and speed calculation both read trajectoriesPerId, so
     * initialisePedTrajectoriesPerId must come before them.
     */
    public void initialise(String observationFileName, Coordinate[] internalCoordinates, double startTime, double endTime,
		double xDelta, double yDelta)
	{

    	System.out.println("READING file: " + observationFileName);
    	
        // Read the observation file & get a list with all pedestrians from all times    	
    	ArrayList<PedTrajectoryPoint> pedTrajectsAll = getPedTrajectsAll(observationFileName, startTime, endTime, 
    		internalCoordinates, xDelta, yDelta);
    
    	// Add all pedestrians in this list to the appropriate trajectoriesPerTime (a pedestrian may exist in more than one time)
    	initialisePedTrajectoriesPerTime(pedTrajectsAll);
    	initialisePedTrajectoriesPerId(pedTrajectsAll);
    	// This must follow initialisePedTrajectoriesPerId because it reads the first point of each
    	// per-id list.
    	initialiseEntryPedTrajectoriesPerTime();

    	// Set speeds and accelerations (if they don't exist in the data)
    	setSpeedsAndAccelerations();
    	
    	// Calculate the free speeds per pedestrian
    	calculateFreeSpeeds(freeSpeedType);
	}
      
    
    /**
     * 0 gives the first speed, 1 the speed over 2 seconds, 2 the mean speed, and any other value
     * the max speed.
     */
    private void calculateFreeSpeeds(int speedType) {
    	freeSpeedsPerId = new ArrayList<>();
    	
    	switch (speedType) {
    		case 0: freeSpeedsPerId = calculateFirstSpeeds(); break;
        	case 1: freeSpeedsPerId = calculateTwoSecondSpeeds(); break;
        	case 2: freeSpeedsPerId = calculateMeanSpeeds(); break;
        	default: freeSpeedsPerId = calculateMaxSpeeds(); break;
    	}
	}


    /**
     * Calculate the speed at the first position of the pedestrian
     */
	private ArrayList<Double> calculateFirstSpeeds() {
		double vx, vy, v;
		ArrayList<Double> firstSpeeds = new ArrayList<Double>(ids.size());
		
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			vx = trajectoriesPerId.get(i).get(0).getVx();
			vy = trajectoriesPerId.get(i).get(0).getVy();
			
			v = Math.pow(Math.pow(vx, 2) + Math.pow(vy, 2), 0.5);
			firstSpeeds.add(MathUtils.round4Decimals(v));
		}
		
		return firstSpeeds;
	}


	/**
	 * Calculate the speed of the pedestrian 2sec after he's entered the system
	 * The time difference between the first two trajectory points is taken as the dt
	 */
	private ArrayList<Double> calculateTwoSecondSpeeds() {
		double dx, dy, vx, vy, v, dt;
		int index;
		ArrayList<Double> secondsSpeeds = new ArrayList<Double>(ids.size());
		
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			// This needs at least two points per pedestrian. The sampling step comes from the
			// first two points, e.g. dt = 0.1 gives index = round(2 / 0.1) = 20.
			dt = (trajectoriesPerId.get(i).get(1).getTime() - trajectoriesPerId.get(i).get(0).getTime());
			index = (int) Math.round(2 / dt);
			
			// the trajectory is shorter than 2sec: use the first recorded speed
			if (index >= (trajectoriesPerId.get(i).size())) {
				vx = trajectoriesPerId.get(i).get(0).getVx();
				vy = trajectoriesPerId.get(i).get(0).getVy();
				v = Math.pow(Math.pow(vx, 2) + Math.pow(vy, 2), 0.5);
			}
			else {
				// the distance covered in 2sec, divided by the 2sec
				dx = trajectoriesPerId.get(i).get(index).getX() - trajectoriesPerId.get(i).get(0).getX();
				dy = trajectoriesPerId.get(i).get(index).getY() - trajectoriesPerId.get(i).get(0).getY();
				
				// The displacement is divided by the nominal 2 seconds, not by the time difference
				// between the two points.
				dx = dx / 2.0;
				dy = dy / 2.0;
				
				v = Math.pow(Math.pow(dx, 2) + Math.pow(dy, 2), 0.5);
			}
			
			secondsSpeeds.add(MathUtils.round4Decimals(v));
		}
			
		return secondsSpeeds;
	}


	/**
	 * Calculate the mean speed of a pedestrian from entry to exit
	 * dt = t_out - t_in
	 * dx = x_out  - x_in
	 * vx_mean = dx / dt
	 * v_mean = (vx_mean^2 + vy_mean^2) ^ 0.5
	 */
	private ArrayList<Double> calculateMeanSpeeds() {
		double dx, dy, vx, vy, v, dt;
		ArrayList<Double> meanSpeeds = new ArrayList<Double>(ids.size());
		
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			// Only the straight-line displacement from the first point to the last is used, so a
			// curved path gives a lower speed than its path length would.
			dt = trajectoriesPerId.get(i).get(trajectoriesPerId.get(i).size() - 1).getTime() - trajectoriesPerId.get(i).get(0).getTime();
			dx = trajectoriesPerId.get(i).get(trajectoriesPerId.get(i).size() - 1).getX() - trajectoriesPerId.get(i).get(0).getX();
			dy = trajectoriesPerId.get(i).get(trajectoriesPerId.get(i).size() - 1).getY() - trajectoriesPerId.get(i).get(0).getY();
			
			vx = dx / dt;
			vy = dy / dt;
			v = Math.pow(Math.pow(vx, 2) + Math.pow(vy, 2), 0.5);
			meanSpeeds.add(MathUtils.round4Decimals(v));
		}
		
		return meanSpeeds;
	}


	/**
	 * Get the max speed from all listed (recorded) speeds for one pedestrian
	 * based on the available vx, vy of pedestrian Trajectories
	 */
	private ArrayList<Double> calculateMaxSpeeds() {
		double v, vmax;
		ArrayList<Double> maxSpeeds = new ArrayList<Double>(ids.size());
		
		// takes each trajectory and finds the max speed
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			ArrayList<PedTrajectoryPoint> ptList = trajectoriesPerId.get(i);
			
			// Unlike the other types, the maximum is stored without rounding to 4 decimals.
			vmax = Double.MIN_VALUE;
			for (int j = 0; j < ptList.size(); j++) {
				v = Math.pow(Math.pow(ptList.get(j).getVx(), 2)
						+  Math.pow(ptList.get(j).getVy(), 2), 0.5);
								
				if (v > vmax)
					vmax = v;
			}
			
			maxSpeeds.add(vmax);
		}
		
		return maxSpeeds;
	}


	private void roundMicroEstimators() {
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			ArrayList<PedTrajectoryPoint> ptList = trajectoriesPerId.get(i);
			
			for (int j = 0; j < ptList.size(); j++) {
				MathUtils.roundTrajectoryPoint(ptList.get(j));
			}
		}
	}

		
	/**
	 * The speed of point j is derived from point j-1. Point 0 has no predecessor, so it copies
	 * point 1 when there is one.
	 */
	private void calculateSpeeds(ArrayList<PedTrajectoryPoint> ptList) {
		//calculate speeds
		for (int j = 1; j < ptList.size(); j++) {
			ptList.get(j).setSpeeds(ptList.get(j - 1));
		}
		// set the first speeds equal to the second ones
		if (ptList.size() > 1) {
		ptList.get(0).vx = ptList.get(1).vx;
		ptList.get(0).vy = ptList.get(1).vy;
		ptList.get(0).vz = ptList.get(1).vz;
		}
	}

	
	/**
	 * Values read from a vx or ax column are left as they are. Otherwise they are derived per
	 * pedestrian from consecutive points.
	 */
	private void setSpeedsAndAccelerations() {
		for (int i = 0; i < trajectoriesPerId.size(); i++) {
			ArrayList<PedTrajectoryPoint> ptList = trajectoriesPerId.get(i);
			
			if (!isSpeeds)
				calculateSpeeds(ptList);
			
			if (!isAccelerations)
				calculateAccelerations(ptList);
		}
	}


	/**
	 * The loop starts at 2 because point 0's speed is only a copy. Points 1 and 0 then take point
	 * 2's acceleration when there are at least three points.
	 */
	private void calculateAccelerations(ArrayList<PedTrajectoryPoint> ptList) {
		//calculate accelerations
		for (int j = 2; j < ptList.size(); j++) {
			ptList.get(j).setAcceleration(ptList.get(j - 1));
		}
		// set the first accelerations equal to the third ones
		if (ptList.size() > 2) {
		ptList.get(1).ax = ptList.get(2).ax;
		ptList.get(1).ay = ptList.get(2).ay;
		ptList.get(1).az = ptList.get(2).az;
		
		ptList.get(0).ax = ptList.get(1).ax;
		ptList.get(0).ay = ptList.get(1).ay;
		ptList.get(0).az = ptList.get(1).az;
		}
	}


	/**
	 * Line 1 is a title, line 2 holds ';'-separated column names, and each later line is one
	 * point. Points outside [startTime, endTime] (inclusive) are dropped. When internalCoordinates
	 * is given, points outside that area are dropped too. On a read error the stack trace is
	 * printed and the points read so far are returned.
	 */
	public ArrayList<PedTrajectoryPoint> getPedTrajectsAll(
			String observationFileName, double startTime, double endTime, Coordinate[] internalCoordinates, double xDelta, double yDelta)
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
			columnNames = ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			// These flags are only ever set to true here, never reset to false.
			if(CollectionUtils.getListIndex(columnNames, "vx") != -1)
				isSpeeds = true;
			if(CollectionUtils.getListIndex(columnNames, "ax") != -1)
				isAccelerations = true;

        	// Get the values of the coordinates, for each pedestrian, at each time
	        line = obsFile.readLine();

	        while (line != null)
	        {
		        trimmed = line.trim();
		        ped 	= new PedTrajectoryPoint(trimmed, columnNames,
	        		xDelta, yDelta);
	        
		        // Create a list for all the pedestrians from all the times between startTime and endTime
		        if (ped.time >= startTime && ped.time <= endTime) {
		        	
		        	if (internalCoordinates != null) {
			        	// Create a coordinate for ped's location 
		        		Coordinate coord = new Coordinate(ped.x, ped.y, 0.00);
			        	if (JTSUtils.isCoordinateInternal(internalCoordinates, coord))
			        		pedTrajectories.add(ped);
		        	}
		        	else
		        		pedTrajectories.add(ped);
		        }
		        
				line = obsFile.readLine();				
	        }
	        obsFile.close();

	    } 
	    catch (FileNotFoundException ex) 
	    {
	        ex.printStackTrace();
	    } 
	    catch (IOException ex) 
	    {
	        ex.printStackTrace();
	    }
	    finally
	    {
	        if (obsFile != null) {
	            try { obsFile.close(); } catch (IOException ex) { ex.printStackTrace(); }
	        }
	    }
	    
	    return pedTrajectories;
	}

	
	/**
	 * Group the trajectory points per time, sorted by time
	 */
	private void initialisePedTrajectoriesPerTime(ArrayList<PedTrajectoryPoint> pedTrajectsAll) {

		times = new ArrayList<Double>();
		trajectoriesPerTime = new ArrayList<ArrayList<PedTrajectoryPoint>>();

		// add pedestrians to the appropriate trajectoriesPerTime
		// (a pedestrian may exist in more than one time)
		for (int j = 0; j < pedTrajectsAll.size(); j++) {
			// binarySearch needs times ascending. This holds because new times are inserted at
			// their insertion point.
			double time = pedTrajectsAll.get(j).time;

			// If time doesnot exist in times, insert it in the appropriate position
			int index = Collections.binarySearch(times, time);
			if (index >= 0)
				trajectoriesPerTime.get(index).add(pedTrajectsAll.get(j));
			else {
				// -index - 1 is the insertion point, e.g. searching 0.1 in [0.0, 0.2] gives -2, so
				// it goes at index 1. The bin is inserted at the same index to keep both lists
				// aligned.
				times.add(-index - 1, time);
				ArrayList<PedTrajectoryPoint> al = new ArrayList<PedTrajectoryPoint>(1);
				al.add(pedTrajectsAll.get(j));
				trajectoriesPerTime.add(-index - 1, al);
			}
		}
		// Sort the array of Peds (in each time bin) w.r.t the id 
		sortTrajectoriesPerTime(trajectoriesPerTime);
			
		// Remove any remaining unnecessary memory
		times.trimToSize();
	}


	private void initialisePedTrajectoriesPerId(ArrayList<PedTrajectoryPoint> pedTrajectsAll) {
		ids = new ArrayList<Integer>();
		trajectoriesPerId = new ArrayList<ArrayList<PedTrajectoryPoint>>();
		
		// fill the arrays for each Ped with all appropriate trajectory Points 
			// (each pedestrian may pertain to different times)
		for (int j = 0; j < pedTrajectsAll.size(); j++) {
			int id = pedTrajectsAll.get(j).pedId;

			// If pedId doesn't exist in ids 
			// insert it in the appropriate position
			int index = Collections.binarySearch(ids, id);
			if (index >= 0)
				trajectoriesPerId.get(index).add(pedTrajectsAll.get(j));
			else {
				// Add the new Id
				ids.add(-index - 1, id);
				
				// Also add the new ArrayList of trajectory points
				ArrayList<PedTrajectoryPoint> al = new ArrayList<PedTrajectoryPoint>(1);
				al.add(pedTrajectsAll.get(j));
				trajectoriesPerId.add(-index - 1, al);
			}
		}
			
		// Remove any remaining unnecessary memory
		ids.trimToSize();
	}
	
	
	private void initialiseEntryPedTrajectoriesPerTime() {
		entryTimes = new ArrayList<>();
		entryTrajectoriesPerTime = new ArrayList<>();
		
		// group the first trajectory point of each Ped by its entry time
		for (int j = 0; j < trajectoriesPerId.size(); j++) {
			// The earliest point in file order is taken as the entry point.
			PedTrajectoryPoint ptp = trajectoriesPerId.get(j).get(0);
			
			// If time doesnot exist in times, insert it in the appropriate position
			int index = Collections.binarySearch(entryTimes, ptp.getTime());
			if (index >= 0)
				entryTrajectoriesPerTime.get(index).add(ptp);
			else {
				entryTimes.add(-index - 1, ptp.getTime());
				ArrayList<PedTrajectoryPoint> al = new ArrayList<PedTrajectoryPoint>(1);
				al.add(ptp);
				entryTrajectoriesPerTime.add(-index - 1, al);
			}
		}
		// Sort the array of Peds (in each time bin) w.r.t the id 
		sortTrajectoriesPerTime(entryTrajectoriesPerTime);
	}


	/**
	 * Sort the Array of Peds (in each time bin) w.r.t the id 
	 */
	private void sortTrajectoriesPerTime(ArrayList<ArrayList<PedTrajectoryPoint>> aTrajectoriesPerTime) {
		for (ArrayList<PedTrajectoryPoint> each: aTrajectoriesPerTime)
			Collections.sort(each, idComparator);
	}


	public ArrayList<ArrayList<PedTrajectoryPoint>> getTrajectoriesPerTime() {
		return trajectoriesPerTime;
	}


	public ArrayList<Double> getTimes() {
		return times;
	}

	
	public ArrayList<ArrayList<PedTrajectoryPoint>> getTrajectoriesPerId() {
		return trajectoriesPerId;
	}
	
	
	public ArrayList<Integer> getIds() {
		return ids;
	}
	
	
	public int[] getIdsArray() {
		return CollectionUtils.makeIntegerArray(ids);
	}
		

	public ArrayList<Double> getEntryTimes() {
		return entryTimes;
	}


	public ArrayList<ArrayList<PedTrajectoryPoint>> getEntryTrajectoriesPerTime() {
		return entryTrajectoriesPerTime;
	}


	public ArrayList<Double> getFreeSpeedsPerId() {
		return freeSpeedsPerId;
	}


	public void setTrajectoriesPerId(ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesPerId) {
		this.trajectoriesPerId = trajectoriesPerId;
	}

}
