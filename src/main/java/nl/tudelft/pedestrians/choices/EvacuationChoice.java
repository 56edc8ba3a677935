/*
 * Picks, for the pedestrian's first scheduled activity, the destination with the lowest
 * route-choice cost from the current position, without noise or occupancy checks. It returns
 * Integer.MIN_VALUE when the list is empty or no cost falls below Double.MAX_VALUE.
 */
package nl.tudelft.pedestrians.choices;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;

public class EvacuationChoice implements DestinationChoiceInterface {

	private static final long serialVersionUID = 9188441618539129781L;

	@Override
	public int chooseNextDestinationIndex(Pedestrian p) {
		
		return chooseDestination(p.getActivitySchedule().get(0).getDestinations(), p);
		
	}
	
	
	/**
	 * Chooses the destination index of the cell
	 * @param destinations 
	 * @param p
	 * @return The chosen destination index
	 */
	private static int chooseDestination(NomadDestination[] destinations, Pedestrian p){
		
		int index = Integer.MIN_VALUE;
		double best = Double.MAX_VALUE;
		double cost;

		for(int j = 0; j < destinations.length; j++){
			
			cost = p.getLevel().getRouteChoice().getCost(p.getPosition(), destinations[j].getIndex());
			
			// Strict comparison keeps the earlier destination when two costs tie.
			if(cost < best){
				
				best = cost;
				index = destinations[j].getIndex();
				
			}
			
		}
		
		return index;
	}
	
}
