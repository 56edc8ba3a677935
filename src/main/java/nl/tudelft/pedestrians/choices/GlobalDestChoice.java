package nl.tudelft.pedestrians.choices;

import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Works backwards over the whole schedule: each pass turns the costs from one activity's
 * destinations to the end into costs from the previous activity's destinations, and the last pass
 * starts from the pedestrian's own position.
 */
public class GlobalDestChoice implements DestinationChoiceInterface {

	private static final long serialVersionUID = 8021536688576699547L;
	protected static int nextDestinationIndex;
	
	protected static NomadDestination[] destinationsLastActivity = null;
	protected static ArrayList<ArrayList<Integer>> originCellIndexes;
	protected static int[] originIndexes;
	protected static double[] acumulatedCosts = null;
	

	/**
	 * All working state is static and is reset at the start of every call.
	 */
	@Override
	public int chooseNextDestinationIndex(final Pedestrian p) {
		
		/*Reset variables*/
		nextDestinationIndex = Integer.MIN_VALUE;
		destinationsLastActivity = null;
		originCellIndexes = null;
		originIndexes = null;
		acumulatedCosts =  null;
		
		// Activities are removed from this copy below, so the clone keeps the pedestrian's own
		// schedule intact.
		ArrayList<NomadActivity> activities = (ArrayList<NomadActivity>) p.getActivitySchedule().clone();
		
		
		
		int activityIndex = activities.size() - 1;
		
		// With an empty schedule the loop never runs and Integer.MIN_VALUE is returned.
		if(activityIndex >= 0){
			acumulatedCosts = new double[activities.get(activityIndex).getDestinations().length];
			Arrays.fill(acumulatedCosts, 0);
		}

		while(activityIndex >= 0){
			
			NomadActivity a = activities.get(activityIndex);
			// After removal the list holds only earlier activities, so index activityIndex - 1 is
			// the previous one.
			activities.remove(activityIndex);
			
			/*This is where I get the destinations to choose from*/
			destinationsLastActivity = new NomadDestination[a.getDestinations().length];
			System.arraycopy(a.getDestinations(), 0, destinationsLastActivity, 0, a.getDestinations().length);
			
			/*Calculate the coordinates of the previous activity*/
			calcOriginCoordinates(activityIndex, activities, p);
			
			/*Do the chosing*/
			acumulatedCosts = chooseDestinations(p,acumulatedCosts);
			
			activityIndex--;
			
		}

		// the first activity's only destination is the current one, which the choice skips
		if (nextDestinationIndex == Integer.MIN_VALUE && destinationsLastActivity != null)
			nextDestinationIndex = destinationsLastActivity[0].getIndex();

		return nextDestinationIndex;
		
	}
	
	
	
	/**
	 * This method will fill out index (which is the next destination
	 * to go to, and before that the index is equals to Integer.MIN_VALUE)
	 * and update the accumulatedCosts
	 * @param p The pedestrian who is choosing
	 * @param accumulatedCosts The cost until the next activity, one cost for each possible destination of the next activity
	 * @return The accumulated costs plus the costs of performing the next activity
	 */
	private static double[] chooseDestinations(Pedestrian p, double[] accumulatedCosts){
			
		double bestCost = Double.MAX_VALUE;
		nextDestinationIndex = Integer.MIN_VALUE;
		double candidateCost = Double.MAX_VALUE;
		double minimumCumulatedCost = Double.MAX_VALUE;
		double cost = 0.0;
		double[] acumulatedAuxiliaryCosts = new double[originIndexes.length];
		
		
		/*Add the cost of the activity at the destination of the current destination to the accumulated costs*/
		for(int i = 0; i < destinationsLastActivity.length; i++){
			
			// Each destination's activity cost is added before travel is. Example: activity costs
			// 5 and 3, and route costs 10 and 14 from one origin, give 15 and 17 before noise, so
			// that origin carries 15.
			accumulatedCosts[i] += destinationsLastActivity[i].getActivityCosts();
			
		}
		
		for(int originIndex = 0; originIndex < originIndexes.length; originIndex++){
			
			minimumCumulatedCost = Double.MAX_VALUE;
			
			for(int destinationIndex = 0; destinationIndex < destinationsLastActivity.length; destinationIndex++){
				
				// A destination equal to the origin is skipped; if all are skipped, that origin
				// keeps Double.MAX_VALUE.
				if(destinationsLastActivity[destinationIndex].getIndex() != originIndexes[originIndex]){
					
					cost = p.getLevel().getRouteChoice().getMinCost(originCellIndexes.get(originIndex), destinationsLastActivity[destinationIndex].getIndex());
					
					// Only the route cost is scaled by a uniform factor in 1 ± COST_NOISE; the
					// accumulated part is not perturbed.
					candidateCost = accumulatedCosts[destinationIndex] + cost + cost * NomadRandom.nextDoubleFromTo(-NOMAD.defaults.COST_NOISE, NOMAD.defaults.COST_NOISE);
					
					if(candidateCost < minimumCumulatedCost){
						
						minimumCumulatedCost = candidateCost;
						
						// bestCost is the lowest over all origins of this pass, so a later pass
						// overwrites the chosen index.
						if(candidateCost < bestCost){
							
							bestCost = candidateCost;
							nextDestinationIndex = destinationsLastActivity[destinationIndex].getIndex();
							
						}
						
					}
					
				}
								
			}
			
			acumulatedAuxiliaryCosts[originIndex] = minimumCumulatedCost;
			
		}	
		
		return acumulatedAuxiliaryCosts;
		
	}

	
	/**
	 * Calculate the parameters originIndexes, originCellIndexes and set them so the they
	 * represent the last activity.
	 * If the current activity is the first in the schedule the parameters will represent
	 * the location of the pedestrian right now.
	 * @param i The index of the current activity in the activity list
	 * @param activities The activity schedule of the pedestrian
	 * @param p The pedestrian
	 */
	private static void calcOriginCoordinates(final int i, final ArrayList<NomadActivity> activities, final Pedestrian p){
		
		// i == 0 means the first activity is being chosen, so the origin is the pedestrian's
		// current cell, and its current destination index is excluded at the skip above.
		if(i == 0){

			/*Get my current position and destination*/
			originCellIndexes = new ArrayList<>(1);
			originIndexes = new int[1];
			ArrayList<Integer> aux = new ArrayList<>(1);
			aux.add(0, p.getLevel().getRouteChoice().getKey(p.getPosition()));
			originCellIndexes.add(0, aux);
			originIndexes[0] = p.getCurrentDestinationIndex();
			
		}else{
			
			/*The previous activity*/
			NomadDestination[] ori = activities.get(i - 1).getDestinations();
			
			originCellIndexes = new ArrayList<>(ori.length);
			originIndexes = new int[ori.length];
			
			for(int j = 0; j < ori.length; j++){
				
				// Each origin is the list of route-choice keys of a destination, passed whole to
				// getMinCost.
				originCellIndexes.add(ori[j].getRouteChoiceKeys());
				originIndexes[j] = ori[j].getIndex();
				
			}
			
		}
		
	}
	
}
