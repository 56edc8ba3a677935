/*
 * Loads simulated trajectories. The argument constructor reads experimentPath + experimentName
 * through PedTrajectoryTimes_Sim, clipped to the given polygon, and keeps only the time-grouped
 * points in trajectoriesTimes. trajectoriesIds and times are not set by either constructor. main
 * calls makeReadOldExperiments, which reads an experiment file into a ReadOldExperiments instance
 * rather than into this class.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryIds_Exp;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Exp;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Sim;

public class ReadSimulation {
	
	public ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesIds;
	public ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesTimes;
	public ArrayList<Double> times;
	
	public ReadSimulation(){
		
		NOMAD.initJTS_StandingAlone();
		
		
	}
	
	public static void main(String args[]){
		
		ReadSimulation.makeReadOldExperiments();
	}
	
	public ReadSimulation(String experimentPath, String experimentName, Coordinate[] walkablePolygonCoordiates){
			
		NOMAD.initJTS_StandingAlone();	
		
		// The path is plain concatenation, so experimentPath must end with a separator.
		this.trajectoriesTimes = new PedTrajectoryTimes_Sim(experimentPath + experimentName, walkablePolygonCoordiates).getPedTrajectoryTimes();
	}
	
	private static void makeReadOldExperiments(){
		 
		// The results are stored in a ReadOldExperiments instance and are discarded when the
		// method returns.
		ReadOldExperiments readOldExperiments = new ReadOldExperiments();
		
		Coordinate[] walkablePolygonCoordiates = null;
		
		ArrayList<String> experimentNames = new ArrayList<String>();
		experimentNames.add("D:/USER/PHD/NomadJ/CALIBRATION/experiments result PersonA and PersonB/trajectories_exp4a.dat");
		
		for(int i=0;i<experimentNames.size();i++){
			
			PedTrajectoryIds_Exp pedTrajectoryIds_Exp = new PedTrajectoryIds_Exp(experimentNames.get(i), walkablePolygonCoordiates, true);
			
			readOldExperiments.trajectoriesIds = pedTrajectoryIds_Exp.getPedTrajectories();
			
			readOldExperiments.trajectoriesTimes = new PedTrajectoryTimes_Exp(pedTrajectoryIds_Exp).getPedTrajectories();
			
		}
	}

}
