/*
 * Loads recorded experiment trajectories in two layouts. The constructor reads a file with
 * PedTrajectoryIds_Exp and stores its trajectories in trajectoriesIds. It then builds a
 * PedTrajectoryTimes_Exp from that same reader and stores the result in trajectoriesTimes. CTS2009
 * uses trajectoriesTimes from this class.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryIds_Exp;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Exp;

public class ReadOldExperiments {
	
	public ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesIds;
	public ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesTimes;
	public ArrayList<Double> times;
	
	/**
	 * Only initialises JTS; trajectoriesIds, trajectoriesTimes and times stay null until assigned
	 * from outside.
	 */
	public ReadOldExperiments(){
		
		NOMAD.initJTS_StandingAlone();
		
		
	}
	
	public static void main(String args[]){
		
		ReadOldExperiments.makeReadOldExperiments();
	}
	
	public ReadOldExperiments(String experimentPath, String experimentName, Coordinate[] walkablePolygonCoordiates){
			
		NOMAD.initJTS_StandingAlone();	
		
		// The flag is true only when experimentName equals trajectories_exp4a.dat or
		// trajectories_exp1a.dat, ignoring case. experimentName must therefore be the bare file
		// name, with the folder given in experimentPath.
		boolean exp4aOr1a = false;
		
		if(experimentName.compareToIgnoreCase("trajectories_exp4a.dat")==0 ||
		   experimentName.compareToIgnoreCase("trajectories_exp1a.dat")==0){
			exp4aOr1a = true;
		}
		
		// The path is plain concatenation, so experimentPath needs a trailing separator, as in the
		// "…/oldExperiments/" path that CTS2009 passes.
		PedTrajectoryIds_Exp pedTrajectoryIds_Exp = new PedTrajectoryIds_Exp(experimentPath + experimentName, walkablePolygonCoordiates, exp4aOr1a);
		
		this.trajectoriesIds = pedTrajectoryIds_Exp.getPedTrajectories();
		
		this.trajectoriesTimes = new PedTrajectoryTimes_Exp(pedTrajectoryIds_Exp).getPedTrajectories();
	}
	
	/**
	 * Uses the no-argument constructor and fills the public fields directly. It passes a null
	 * polygon and a flag fixed to true for every listed file.
	 */
	private static void makeReadOldExperiments(){
		 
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
