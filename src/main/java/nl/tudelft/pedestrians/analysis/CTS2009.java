/*
 * Turns simulated pedestrian trajectory files into speed–density data. readSimulations initialises
 * JTS through NOMAD and builds a closed rectangle. It gets the trajectory file names from
 * ReadPedTrajectoriesManager, then passes each file's time-grouped points, clipped to that
 * rectangle, to TrajectoryUtils.getAverageSpeedDensity_Time together with one density list shared
 * by all files. That list is finally written to the Results folder. readOldExperiments does the
 * same kind of work for recorded experiments: it reads each one through ReadOldExperiments and
 * hands its time-grouped points to makeAnalysis.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Sim;
import nl.tudelft.pedestrians.pedTrajectories.ReadPedTrajectoriesManager;
import nl.tudelft.pedestrians.pedTrajectories.TrajectoryUtils;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

public class CTS2009 {
	
	public static void main(String args[]){
		
			CTS2009.readSimulations();

	}

	private static void readSimulations(){
		
		NOMAD.initJTS_StandingAlone();
		
		 String experimentPath = "D:/USER/PHD/papers/cts09/experiments/newModel/bidirectional/";
		 
		// JTS needs a closed ring, so the fifth point repeats the first; the ring spans x 16–26
		// and y 2–6.
		Coordinate[] walkablePolygonCoordiates = new Coordinate[5];
		walkablePolygonCoordiates[0] = new Coordinate(16,6,0);
		walkablePolygonCoordiates[1] = new Coordinate(26,6,0);
		walkablePolygonCoordiates[2] = new Coordinate(26,2,0);
		walkablePolygonCoordiates[3] = new Coordinate(16,2,0);
		walkablePolygonCoordiates[4] = new Coordinate(16,6,0);
		
		// For the 10 by 4 rectangle above this gives an area of 40, used to turn pedestrian counts
		// into densities.
		double area = JTSUtils.createJTSPolygonWithoutHoles(walkablePolygonCoordiates).getArea();
				
		double initWindow = 0.0;
		
		String prefixName = "PedestrianTrajectories_";
			
		// The base path uses forward slashes while this suffix uses a backslash, so the resulting
		// string mixes both separators.
		String resultsPath = experimentPath + "\\Results";
		
		ReadPedTrajectoriesManager readPedTrajectoriesManager = new ReadPedTrajectoriesManager(experimentPath, resultsPath, true, prefixName);
		ArrayList<String> trajectoriesNames = readPedTrajectoriesManager.getTrajectoriesNames();
		
		if(trajectoriesNames!=null){

			// The same list is passed for every file, so results from all runs end up in one
			// output.
			ArrayList<Double> density = new ArrayList<Double>();
			for(int i=0;i<trajectoriesNames.size();i++){
				
				PedTrajectoryTimes_Sim times = new PedTrajectoryTimes_Sim(trajectoriesNames.get(i),walkablePolygonCoordiates);
				TrajectoryUtils.getAverageSpeedDensity_Time(times.getPedTrajectoryTimes(), area, density, initWindow);
			
			}
			
			// The flat list is written as two columns with size/2 rows, so six values give three
			// rows of pairs.
			CollectionUtils.printDoubleListToFile(density, 2, density.size()/2, resultsPath + "\\speedDensity.dat");
			
		}
		
	}
	
	private static void readOldExperiments(){
		
		NOMAD.initJTS_StandingAlone();
		
		ArrayList<String> experiments = new ArrayList<String>(6);
		
		ArrayList<Double> bottleneckWidth = new ArrayList<Double>(6);
		
		experiments.add("trajectories_narrow");
		bottleneckWidth.add(25.0);
				
		String experimentPath = "D:/USER/PHD/NomadJ/CALIBRATION/oldExperiments/";
		
		for(int i=0;i<experiments.size();i++){
			// A null polygon is passed here, so the experiment file is read without any region
			// passed in.
			ReadOldExperiments readOldExperiments = new ReadOldExperiments(experimentPath, experiments.get(i) + ".dat", null);
			
				makeAnalysis(readOldExperiments.trajectoriesTimes, bottleneckWidth.get(i), experimentPath, experiments.get(i));
		}
	}
	
		private static void makeAnalysis(ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesTimes, double bottleneckWidth, String experimentPath, String experimentName){
			
			ArrayList<Double> density = new ArrayList<Double>();
			
			CollectionUtils.printDoubleListToFile(density, 2, density.size()/2, experimentPath + "\\" + experimentName + "_speedDensity.dat");
			
		}
}
