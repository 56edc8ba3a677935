package nl.tudelft.pedestrians.choices;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.PairIntInt;
import nl.tudelft.pedestrians.infrastructures.Queue;
import nl.tudelft.pedestrians.infrastructures.QueueFormation;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.infrastructures.Turnstile;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Chooses a server of a turnstile by estimated time: current occupant, people queued or in
 * formation ahead, and walking time to the queue tail.
 */
public class LocalServerChoice implements ServerChoiceInterface {

	private static final long serialVersionUID = -7471622650054959573L;
	
	
	/**
	 * Assumes that the pedestrian is NOT currently in this area, and that such an area was found in front of the pedestrian
	 * @param ped
	 * @param insidePosition PairIntInt.first contains the turnstile index in questions and .second contains the place in the queue
	 * that the pedestrian has in the corresponding queue (or formation)
	 * may be -1 if pedestrian is not in a queue in that turnstile or if the server has a formation
	 * @param inQueue
	 * @param inFormation
	 * @param turnstile
	 * @param turnstileIDsInVision The servers the pedestrian can see in front of him
	 * @return The index of the chosen server
	 */
	public static int getChoiceIndex(Pedestrian ped, PairIntInt insidePosition, boolean inQueue, boolean inFormation, Turnstile turnstile, ArrayList<Integer> turnstileIDsInVision) {

		/*Fastest path calculated using turnstile areas that pedestrian actually can see in front of him*/
		
		double best = Double.MAX_VALUE;
		double totalCost = Double.MAX_VALUE;
		int index = -1;
		double avrgQueueSizeNotInserted = 0.0;
		double myTurnsize = 0.0;
		double myFormationSize = 0.0;
		
		double serviceTime;
		double myTurnstileTimesTime;
		
		double otherTurnstileTimesTime = 0.0;
		
		
		/*Consider the time required if the pedestrian is just inside the selected area (if not "insidePosition" is NULL)*/
		if(insidePosition != null){
			
			/*calc time in my server*/
			serviceTime = turnstile.getServers()[insidePosition.first].getAverageServiceTime();
			
			myTurnstileTimesTime = getTimeInServer(turnstile.getServers()[insidePosition.first]);
			
			
			/*increase the timeInQueue*/
			
			if(inQueue)
				myTurnsize = getTimeInQueue(null, insidePosition.second, serviceTime);
			
			/*do the same thing for formation, but in a different way*/
			if(inFormation){
				
				myTurnsize = getTimeInQueue(turnstile.getQueues()[insidePosition.first], -1, serviceTime);
				
				myFormationSize = getTimeInFormation(turnstile.getFormations()[insidePosition.first], insidePosition.second, serviceTime, ped);
				
			}
			
			
			/*the current server is the one to beat*/
			best = myTurnstileTimesTime + myTurnsize + myFormationSize;
			
			
			
			
		}

		
		
		for(int id : turnstileIDsInVision){
			
			/*calc time in other server*/
			//other turnstile service time
			serviceTime = turnstile.getServers()[id].getAverageServiceTime();
			
			otherTurnstileTimesTime = getTimeInServer(turnstile.getServers()[id]);
			
			
			/*Determine the time to get to the tail of the queue*/
			
			//distance to the turnstile body passing through all the formation that exists before that point
			int positionInFormation = -1;
			double distanceToTailOfQueue = ped.getPosition().distance(turnstile.getQueues()[id].getTail());
			
			//if a pedestrian enters the formation here or before it (now), then we will consider it to be before him
			positionInFormation = turnstile.getFormations()[id].distanceIndexOf(distanceToTailOfQueue);
			
			// positionInFormation is used as the number of formation members ahead; when positive,
			// the distance to the future queue spot of the member just ahead is added.
			if(positionInFormation > 0){
				
				distanceToTailOfQueue += ped.getPosition().distance(
						turnstile.getFormations()[id].getPedestriansInFormation().get(positionInFormation - 1).getFuturePositionInQueue()
						);
				
			}
			
			
			
			/*Determine the number of people waiting in that queue in front of him/her*/
			avrgQueueSizeNotInserted = (positionInFormation + turnstile.getQueues()[id].getPedestriansInQueue().size()) 
					* (serviceTime + 
					  (turnstile.getServers()[id].getQueueSpacing() + turnstile.getServers()[id].getServiceDistance() + turnstile.getServers()[id].getQueueDistance()) / 0.1
					);
			
			
			
			// the time to travel from your position to the tail of the queue -- if you were to leaving that is...
			double timeToCover;
			
			// State 4 uses half the default desired speed; otherwise the current speed is used,
			// and a standing pedestrian gets an infinite or NaN time, so that server can never
			// win.
			if(ped.getState() == NOMAD.PED_QUEIUNG)
				timeToCover = distanceToTailOfQueue / (ped.getV0Default() / 2);
			else
				timeToCover = distanceToTailOfQueue / ped.getSpeed().length();
			
			//this is what we get when turning for some service
			totalCost = otherTurnstileTimesTime + avrgQueueSizeNotInserted + timeToCover + NomadRandom.nextDoubleFromTo(-0.01, 0.01);
				
			
			if(totalCost < best){
				
				best = totalCost;
				index = id;
				
			}
			
			
		}//end for 
		
		/*I know there is no server that I am entering that is better */
		if(index < 0)
			index = insidePosition != null ? insidePosition.first : turnstileIDsInVision.get(0);
		
		return index;
		
	}
	
	
	/**
	 * This method is very similar to the one above but, this one is a bit more comprehensive
	 * It assumes that the pedestrian must pass a server to reach his destination
	 * This allows for the user to choose any target area as long as its only to go thruogh a server.
	 * @param ped
	 * @param insidePosition PairIntInt.first contains the turnstile index in questions and .second contains the place in the queue
	 * that the pedestrian has in the corresponding queue (or formation)
	 * may be -1 if pedestrian is not in a queue in that turnstile or if the server has a formation
	 * @param inQueue
	 * @param inFormation
	 * @param turnstile
	 * @return The index of the chosen server
	 */
	public static int getChoiceIndex(Pedestrian ped, PairIntInt insidePosition, boolean inQueue, boolean inFormation, Turnstile turnstile) {

		double best = Double.MAX_VALUE;
		double totalCost = Double.MAX_VALUE;
		int index = -1;
		int crossedTurnstileIndex = -1;
		double avrgQueueSizeNotInserted = 0.0;
		double myTurnsize = 0.0;
		double myFormationSize = 0.0;
		
		double serviceTime;
		double myTurnstileTimesTime;
		
		double otherTurnstileTimesTime = 0.0;
		
		
		/*Consider the time required if the pedestrian is just inside the selected area (if not "insidePosition" is NULL)*/
		if(insidePosition != null){
			
			crossedTurnstileIndex = insidePosition.first;
			
			/*calc time in my server*/
			serviceTime = turnstile.getServers()[insidePosition.first].getAverageServiceTime();
			
			myTurnstileTimesTime = getTimeInServer(turnstile.getServers()[insidePosition.first]);
			
			
			/*increase the timeInQueue*/
			
			if(inQueue)
				myTurnsize = getTimeInQueue(null, insidePosition.second, serviceTime);
			
			/*do the same thing for formation, but in a different way*/
			if(inFormation){
				
				myTurnsize = getTimeInQueue(turnstile.getQueues()[insidePosition.first], -1, serviceTime);
				
				myFormationSize = getTimeInFormation(turnstile.getFormations()[insidePosition.first], insidePosition.second, serviceTime, ped);
				
			}
			

			/*the current server is the one to beat*/
			best = myTurnstileTimesTime + myTurnsize + myFormationSize;
			
			
			
			
		}

		
		
		int id;
		// Unlike the overload above, every server of the turnstile is considered, not only those
		// in vision.
		for(int i = 0; i < turnstile.getAmountOfServers(); i++){
			
			/*Dont calc about the server you are already entering*/
			if(i != crossedTurnstileIndex){
				
				id = i;
				
				/*calc time in other server*/
				//other turnstile service time
				serviceTime = turnstile.getServers()[id].getAverageServiceTime();
				
				otherTurnstileTimesTime = getTimeInServer(turnstile.getServers()[id]);
				
				
				/*Determine the time to get to the tail of the queue*/
				
				//distance to the turnstile body passing through all the formation that exists before that point
				int positionInFormation = -1;
				double distanceToTailOfQueue = ped.getPosition().distance(turnstile.getQueues()[id].getTail());
				
				positionInFormation = turnstile.getFormations()[id].distanceIndexOf(distanceToTailOfQueue);
				
				if(positionInFormation > 0){
					
					distanceToTailOfQueue += ped.getPosition().distance(
							turnstile.getFormations()[id].getPedestriansInFormation().get(positionInFormation - 1).getFuturePositionInQueue()
							);
					
				}
				
				
				
				/*Determine the number of people waiting in that queue in front of him/her*/
				avrgQueueSizeNotInserted = (positionInFormation + turnstile.getQueues()[id].getPedestriansInQueue().size()) 
						* (serviceTime + 
						  (turnstile.getServers()[id].getQueueSpacing() + turnstile.getServers()[id].getServiceDistance() + turnstile.getServers()[id].getQueueDistance()) / 0.1
						);
				
				
				
				// the time to travel from your position to the tail of the queue -- if you were to leaving that is...
				double timeToCover;
				if(ped.getState() == NOMAD.PED_QUEIUNG)
					timeToCover = distanceToTailOfQueue / (ped.getV0Default() / 2);
				else
					timeToCover = distanceToTailOfQueue / ped.getSpeed().length();
				
				//this is what we get when turning for some service
				totalCost = otherTurnstileTimesTime + avrgQueueSizeNotInserted + timeToCover + NomadRandom.nextDoubleFromTo(-0.01, 0.01);
					
				
				if(totalCost < best){
					
					best = totalCost;
					index = id;
					
				}
				
				
			}
			
			
		}//end for 
		
		/*I know there is no server that I am entering that is better */
		if(index < 0)
			index = insidePosition != null ? insidePosition.first : 0;
		
		return index;
		
	}
		

	
	/**
	 * Returns the time in the queue for another server
	 * @param queue
	 * @param positionInQueue
	 * @param serviceTime
	 * @return
	 */
	private static double getTimeInQueue(Queue queue, int positionInQueue, double serviceTime){
		
		// A negative position switches to the whole queue length, so queue must be non-null then.
		if(positionInQueue >= 0)
			return ( positionInQueue * serviceTime );
		else
			return ( queue.getPedestriansInQueue().size() * serviceTime );
		
	}
	
	
	/**
	 * The time for you to wait for someone at a turnstile and do the required payment
	 * @param t The turnstile we are interested
	 * @return The time in the turnstile area
	 */
	private static double getTimeInServer(Server t){
		
		/*If the server is occupied by someone else when we get there*/
		if(t.getPedestrianInServer() != null){
			
			return t.getAverageServiceTime();
			
		}else
			return 0.0;
		
	}
	
	
	/**
	 * A known place costs the walk to the queue at the current planar speed plus one service time
	 * per member ahead; otherwise the walk to the tail at default speed plus one service time per
	 * formation member.
	 */
	private static double getTimeInFormation(QueueFormation form, int positionAtFormation, double serviceTime, Pedestrian p){
		
		
		if(positionAtFormation >= 0){
			return (form.getPedestriansInFormation().get(positionAtFormation).getDistanceToQueue() / 
					 GeometryUtils.lengthxy(p.getSpeed()) +
					 positionAtFormation * serviceTime);
		}else{
			
			//estimate the time as the distance to the tail + the space consumed in the formation
			return (p.getPosition().distance(form.getQueue().getTail()) / p.getV0Default() +
					form.getPedestriansInFormation().size() * serviceTime);
			
		}
		
	}

	
	
}
