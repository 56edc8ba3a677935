package nl.tudelft.pedestrians.evacuation;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.demand.DemandManager;
import nl.tudelft.pedestrians.input.SimParametersXML;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;

public class EvacuationManager {
	
	/**
	 * Large default, so step() keeps calling the demand manager for any step below it until
	 * initLoaded sets a time.
	 */
	private double evacuationTime = 999999;
	private boolean isEvacuation = false;
	private NomadModel nomadModel;
	
	private ArrayList<String> destinationNames;
	private  int[] colour;
	private ArrayList<Pedestrian> pedestriansInSimulation;
	private NomadActivity evacuationActivity;
	
	/**
	 * a field to control the demand manager
	 * if true, the demand manager (e.g. generation of agents in the simulation )
	 * will stop after evacuation time is reached
	 * if false, the demand manager will continue generate agents after evacuation time is reached
	 */
	private boolean stopDemand;
	
	
	public EvacuationManager(NomadModel theNomadModel){
		this.nomadModel = theNomadModel;
		
	}
	
	public void initLoaded(SimParametersXML simPars){
		
		// Converted because step() compares this value directly with the integer step number.
		this.evacuationTime = SimulationTime.convertSeconds(simPars.getEvacuationPars().getEvacuationTime());
		this.isEvacuation = simPars.getEvacuationPars().isEvacuation();
		this.stopDemand = simPars.getEvacuationPars().isStopDemand();
		destinationNames = simPars.getEvacuationPars().getDestinationNames();
		colour = simPars.getEvacuationPars().getColour();
		
		// The activity is only built when evacuation is enabled; otherwise evacuationActivity
		// stays null.
		if(this.isEvacuation){
			this.evacuationActivity = NomadActivity.makeNewActivity(
					"evacuationActivity", "simpleStatic", 
					nomadModel.getActivityManager().getChoice("evacuation"), 
					destinationNames, colour, 0, 
					0, new Coordinate(), 0, 0.,false);		
			// Built and initialised once here; step() hands this same instance to every evacuating
			// pedestrian.
			this.evacuationActivity.initialise();
			
		}
		
	}
	
	
	public void setupNewSimulation(){
		//TODO check for the destinations that is defined for evacuations
	}
	
	/**
	 * this code is run at the beginning of each step
	 * @param step the number of time step 
	 * @param demandManager the demand manager of nomadModel
	 */
	public void step(int step, DemandManager demandManager) {
		
		// From the evacuation step on, demand continues only when stopDemand is false.
		if(step >= this.evacuationTime){
			
			if(this.stopDemand == false){
				demandManager.step(step);
				
			}
			

			// The list is read again on every step, after demand has run, so pedestrians it has
			// added to this list are switched in the same step.
			pedestriansInSimulation = this.nomadModel.getPedestrianManager().getPedestriansInSimulation();
			
			for(Pedestrian ped : pedestriansInSimulation){
				
				// The flag limits initialiseEvacuation to one call per pedestrian, even though
				// this block runs on every later step.
				if(ped.isEvacuating == false){
					ped.setEvacuating(true);
					ped.initialiseEvacuation(step, this.evacuationActivity);
					
				}
				
			}
			
		}else{
			
			demandManager.step(step);
		}
		
		
		
	}
	

	
	public double getEvacuationTime() {
		return evacuationTime;
	}

	public void setEvacuationTime(double evacuationTime) {
		this.evacuationTime = evacuationTime;
	}

	public boolean isEvacuation() {
		return isEvacuation;
	}

	public void setEvacuation(boolean isEvacuation) {
		this.isEvacuation = isEvacuation;
	}
	
	public boolean isStopDemand() {
		return stopDemand;
	}

	public void setStopDemand(boolean stopDemand) {
		this.stopDemand = stopDemand;
	}

}
