package nl.tudelft.pedestrians.choices;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Picks a destination for the first activity from activity cost plus noisy route cost, preferring
 * destinations with free space.
 */
public class LocalDestChoice implements DestinationChoiceInterface {
	
	private static final long serialVersionUID = 6471217505145675222L;

	/*The index of the destination from which the pedestrian chose it*/
	protected static int nextDestinationIndex;
	
	/*The index of the cell where the pedestrian has to go*/
	protected static int currentRouteCellIndex;
	
	/*The index of the destination where the pedestrian has to go*/
	protected static int currentDestinationIndex;

	@Override
	public int chooseNextDestinationIndex(Pedestrian p) {
		
		NomadActivity current = p.getActivitySchedule().get(0);
		
		int result = chooseDestination(current.getDestinations(), p, true);
		
		/*If there wasn't enough space in the destination we pick occupying a place if needed*/
		if(result == Integer.MIN_VALUE){
			
			result = chooseDestination(current.getDestinations(), p, false);
			NomadDestination d = NomadModel.model.infrastructureXML.getDestination(result);
			
			NomadMessage.alertSilentlyRun("There were not enough free places in the activity areas for " + p.getName() 
					+ " performing " + current.getName() + ".  The activity area " + d.getName() + " which was fully occupied was chosen");
			
		}
		
		return result;
		
	}
	
	
	/**
	 * Choose the destination of the new activity
	 * If free is true only destinations that have free space will be chosen, else
	 * the pedestrian will pick the cheapest one regardless of space availability
	 * @param destinations
	 * @param p
	 * @param free
	 */
	private static int chooseDestination(NomadDestination[] destinations, Pedestrian p, boolean free){
		
		int index = Integer.MIN_VALUE;
		double best = Double.MAX_VALUE;
		double cost = Double.MAX_VALUE;
		// This local shadows the static field of the same name.
		int currentDestinationIndex = p.getCurrentDestinationIndex();
		
		if(free){/*Only consider non-full (free) destinations*/
			
			// With one destination it is taken only if free, even when it is the current
			// destination, and no cost is computed.
			if(destinations.length > 1){
				
				for(int j = 0; j < destinations.length; j++){
					
					if(destinations[j].getIndex() != currentDestinationIndex && destinations[j].isFree()){
						
						cost = destinations[j].getActivityCosts() + p.getLevel().getRouteChoice().getCost(p.getPosition(), destinations[j].getIndex());
						
						// Noise scales the whole cost, activity part included: a cost of 20 with
						// COST_NOISE 0.1 ends up between 18 and 22.
						cost = cost + cost * NomadRandom.nextDoubleFromTo(-NOMAD.defaults.COST_NOISE, NOMAD.defaults.COST_NOISE);
						
						if(cost < best){
							
							best = cost;
							index = destinations[j].getIndex();
							
						}
						
					}
					
				}
				
			}else{
				
				if(free && destinations[0].isFree()){
					
					index = destinations[0].getIndex();
					
				}
				
			}
			
		}else{/*Consider all destinations (use non-free destinations when forced to)*/
			
			if(destinations.length > 1){
				
				for(int j = 0; j < destinations.length; j++){
					
					if(destinations[j].getIndex() != currentDestinationIndex){
						
						cost = destinations[j].getActivityCosts() + p.getLevel().getRouteChoice().getCost(p.getPosition(), destinations[j].getIndex());
						
						cost = cost + cost * NomadRandom.nextDoubleFromTo(-NOMAD.defaults.COST_NOISE, NOMAD.defaults.COST_NOISE);
						
						if(cost < best){
							
							best = cost;
							index = destinations[j].getIndex();
							
						}
						
					}
					
				}
				
			}else{
				
				// In the forced pass a single destination is always taken; an empty array throws
				// ArrayIndexOutOfBoundsException here.
				index = destinations[0].getIndex();
				
			}
			
		}
		
		return index;
	}
	

}
