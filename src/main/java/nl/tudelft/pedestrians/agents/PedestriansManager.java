package nl.tudelft.pedestrians.agents;

import java.util.ArrayList;
import java.util.Collection;

import nl.tudelft.pedestrians.calibration.CalibrateTravelTime;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.Queue;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Owns the pedestrians in the simulation and advances them each step. With variable stepping,
 * pedestrians in range or in collision are walked in smaller sub-steps within the base step.
 */
public class PedestriansManager {
	
	/**
	 * pedestriansToChangeColour is not reset by clearLists. It lives until the start of the next
	 * step, so it can still be read after step returns.
	 */
	private ArrayList<Pedestrian> pedestriansInSimulation,	pedestriansToExit, pedestriansToChangeColour;
	private boolean setCongestionCosts = false, overRuleColour;
	private ArrayList<Pedestrian> pedestrianToMoveInIsolation,	pedestrianToMoveInRange, pedestrianToMoveInCollision;
	private int collisionTimeStepMillis, rangeTimeStepMillis, isolatedTimeStepMillis, 
		remainderInRangeMillis, remainderInCollisionMillis;
	private double collisionTimeStepSeconds, rangeTimeStepSeconds, isolatedTimeStepSeconds, 
		remainderInRangeSeconds, remainderInCollisionSeconds;
	
	public PedestriansManager(NomadModel model) {
		pedestriansInSimulation = new ArrayList<Pedestrian>();
		pedestriansToExit = new ArrayList<Pedestrian>();
		pedestrianToMoveInIsolation = new ArrayList<Pedestrian>();
		pedestrianToMoveInRange = new ArrayList<Pedestrian>();
		pedestrianToMoveInCollision = new ArrayList<Pedestrian>();
		pedestriansToChangeColour = new ArrayList<Pedestrian>();
	}
	
	/**
	 * Every pedestrian steps before any pedestrian moves, and pedestrians flagged to exit are not
	 * moved. Removal runs after the loop because exitPedestrianFromSimulation removes from
	 * pedestriansInSimulation, which would throw ConcurrentModificationException inside the
	 * for-each.
	 */
	public void step(int time) {
		pedestriansToChangeColour.clear();
		
		//Call the pedestrians step
		for (Pedestrian pedestrian: pedestriansInSimulation) {
			pedestrian.step(time);
			
			if(!pedestrian.isToExit()) {
				insertPedInMoveList(pedestrian);
			} else {
				pedestriansToExit.add(pedestrian);
			}
		}
		
		
		// Passing true defers the 3D update; the collected list stays available through
		// getPedestriansToChangeColour.
		if(Pedestrian.isDynamicColour()) changePedestriansColours(true);
		
		movePedestrians(time);
		
		//Remove pedestrians that were not removed from the simulation
		for (Pedestrian pedestrian: pedestriansToExit) exitPedestrianFromSimulation(pedestrian, time);
		
		clearLists();
	}

	public void initLoaded() {}
	
	/**
	 * Reads simTime, so it must run after the simulation time is set. Example: base 100 ms and a
	 * fraction of 0.3 give a 30 ms range step and a 10 ms remainder. Each fraction must round to
	 * at least 1 ms, or the modulo throws ArithmeticException.
	 */
	private void iniTimeSteps() {
		//Initiate time steps
		isolatedTimeStepMillis = NomadModel.model.simTime.getTimeStep();
		isolatedTimeStepSeconds = NomadModel.model.simTime.getTimeStepSeconds();
		
		rangeTimeStepMillis = Math.round(isolatedTimeStepMillis*NOMAD.defaults.IN_RANGE_FRACTION);
		rangeTimeStepSeconds = SimulationTime.convertSimTime(rangeTimeStepMillis);
		// The remainder covers what whole sub-steps miss, so the sub-steps plus the remainder add
		// up to exactly the base step.
		remainderInRangeMillis = isolatedTimeStepMillis % rangeTimeStepMillis;
		remainderInRangeSeconds = SimulationTime.convertSimTime(remainderInRangeMillis);
		
		collisionTimeStepMillis = Math.round(isolatedTimeStepMillis*NOMAD.defaults.IN_COLLISION_FRACTION);
		collisionTimeStepSeconds = SimulationTime.convertSimTime(collisionTimeStepMillis);
		remainderInCollisionMillis = isolatedTimeStepMillis % collisionTimeStepMillis;
		remainderInCollisionSeconds = SimulationTime.convertSimTime(remainderInCollisionMillis);
	}
	
	/**
	 * The lists are replaced rather than cleared, so a reference taken during the step keeps its
	 * contents.
	 */
	private void clearLists() {
		//Reset the lists for the next step
		pedestriansToExit = new ArrayList<Pedestrian>();
		pedestrianToMoveInIsolation = new ArrayList<Pedestrian>();
		pedestrianToMoveInRange = new ArrayList<Pedestrian>();
		pedestrianToMoveInCollision = new ArrayList<Pedestrian>();
	}
	
	/**
	 * Collision wins over range, and either the pedestrian type or the obstacle type can place a
	 * pedestrian in a class. Without variable stepping everyone goes in the collision list, which
	 * is then walked with the full step.
	 */
	private void insertPedInMoveList(Pedestrian pedestrian){
		if(Pedestrian.isVariableStep()) {
			//Allocate pedestrian in a move array list (2 = collision, 1 = range)
			if(pedestrian.getIsolationTypePed()==2 || 
					pedestrian.getIsolationTypeObs()==2) {
				pedestrianToMoveInCollision.add(pedestrian);
			} else if(pedestrian.getIsolationTypePed()==1 || 
					pedestrian.getIsolationTypeObs()==1) {
				pedestrianToMoveInRange.add(pedestrian);
			} else {
				pedestrianToMoveInIsolation.add(pedestrian);
			}
		} else {
			pedestrianToMoveInCollision.add(pedestrian);
		}
	}

	/**
	 * Reads the colour checkbox from the GUI and then derives the sub-steps, so both the interface
	 * and simTime must exist first.
	 */
	public void setupNewSimulation() {
		pedestriansInSimulation = new ArrayList<Pedestrian>();
		pedestriansToExit = new ArrayList<Pedestrian>();
		pedestrianToMoveInIsolation = new ArrayList<Pedestrian>();
		pedestrianToMoveInRange = new ArrayList<Pedestrian>();
		pedestrianToMoveInCollision = new ArrayList<Pedestrian>();
		pedestriansToChangeColour = new ArrayList<Pedestrian>();
		
		overRuleColour = Interface.getInterfaceGui().getChangeColour().getSelection();
		
		iniTimeSteps();
		
		//Setup pedestrian before simulation
		Pedestrian.setupNewSimulation();
	}
	
	/**
	 * The most demanding class present picks one regime for the whole step, and the other classes
	 * are walked inside it. Accelerations are then updated only for the collision list, which in
	 * fixed-step mode holds every moving pedestrian.
	 */
	private void movePedestrians(int time) {
		//Move pedestrians, depending on the isolation state
		if(Pedestrian.isVariableStep()) {
			if(!pedestrianToMoveInCollision.isEmpty()) moveInCollisionStep(time);
			else if(!pedestrianToMoveInRange.isEmpty()) moveInRangeStep(time);
			else moveInIsolationStep(time);
		} else {
			movePedestriansInQueues(isolatedTimeStepSeconds, time);
			walkPedestrians(pedestrianToMoveInCollision, isolatedTimeStepSeconds, time);
			
			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInCollision);
		}
		
		//Update the accelerations of the pedestrian that has moved
		Pedestrian.updateAccelerations(pedestrianToMoveInCollision, NomadModel.model.simTime.getTimeStepSeconds());
	}
	
	private void moveInIsolationStep(int time) {
		//If there are no pedestrians in range or collision - Move all the pedestrians using the same time step (default time step)
		movePedestriansInQueues(isolatedTimeStepSeconds, time);
		walkPedestrians(pedestrianToMoveInIsolation, isolatedTimeStepSeconds, time);
		
		//Update the parallel of the pedestrian that has moved
		if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInIsolation);
	}

	/**
	 * Isolated pedestrians walk once with the full step, while queues advance in range sub-steps.
	 * Example: base 100 ms, range 30 ms gives sub-steps at 30, 60 and 90, then a 10 ms remainder.
	 */
	private void moveInRangeStep(int time) {
		//If there are pedestrians in range but no pedestrians in collision - Move pedestrians already isolated
		walkPedestrians(pedestrianToMoveInIsolation, isolatedTimeStepSeconds, time);
		
		double i = rangeTimeStepMillis;
		//Move pedestrians in range
		while(i<=isolatedTimeStepMillis) {
			movePedestriansInQueues(rangeTimeStepSeconds, time);
			walkPedestrians(pedestrianToMoveInRange, rangeTimeStepSeconds, time);
			
			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInRange);
			
			i += rangeTimeStepMillis;
		}
		
		//Move pedestrians with a remainder time step
		if(remainderInRangeMillis>0) {
			movePedestriansInQueues(remainderInRangeSeconds, time);
			walkPedestrians(pedestrianToMoveInRange, remainderInRangeSeconds, time);
			
			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInRange);
		}
			
		//Update the parallel of the pedestrian that has moved
		if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInIsolation);
	}
	
	/**
	 * Queues advance with the collision sub-step. Range pedestrians walk once each time the
	 * collision clock reaches their next range boundary, so there is at most one range sub-step
	 * per collision sub-step, which assumes the range step is at least the collision step.
	 * Example: base 100, collision 10, range 30: collision walks 10 times, range walks at 30, 60
	 * and 90, then takes a 10 ms remainder.
	 */
	private void moveInCollisionStep(int time) {
		//If there are pedestrians in range and collision:
		
		//Pedestrians range index and step
		int rangeIndex = rangeTimeStepMillis;
		
		//Move pedestrians already isolated
		walkPedestrians(pedestrianToMoveInIsolation, isolatedTimeStepSeconds, time);

		//Move pedestrians in collision
		int i = collisionTimeStepMillis;
		while(i<=isolatedTimeStepMillis) {

			movePedestriansInQueues(collisionTimeStepSeconds, time);
			walkPedestrians(pedestrianToMoveInCollision, collisionTimeStepSeconds, time);
			
			//Move pedestrians in range if they match the range index
			if(rangeIndex <= i) {
				walkPedestrians(pedestrianToMoveInRange, rangeTimeStepSeconds, time);
				
				//Update count
				rangeIndex += rangeTimeStepMillis;
			}
			
			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) {
				Pedestrian.updateParallel(pedestrianToMoveInCollision);
				Pedestrian.updateParallel(pedestrianToMoveInRange);
			}
			
			i += collisionTimeStepMillis;
		}
		
		//Move pedestrians with a remainder time step
		if(remainderInCollisionMillis>0) {
			// A range boundary that falls after the last whole collision sub-step is still taken
			// here. Example: base 100, collision 40, range 90: the boundary at 90 is reached only
			// in this block.
			movePedestriansInQueues(remainderInCollisionSeconds, time);
			walkPedestrians(pedestrianToMoveInCollision, remainderInCollisionSeconds, time);

			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInCollision);
			
			//Move pedestrians in range if they match the range index
			if(rangeIndex <= isolatedTimeStepMillis) {
				walkPedestrians(pedestrianToMoveInRange, rangeTimeStepSeconds, time);
				
				//Update the parallel of the pedestrian that has moved
				if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInRange);
			}
		}
		
		//Move pedestrians in range with a remainder time step
		if(remainderInRangeMillis>0) {
			// Range remainder; queues do not move in this part.
			walkPedestrians(pedestrianToMoveInRange, remainderInRangeSeconds, time);
			
			//Update the parallel of the pedestrian that has moved
			if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInRange);
		}
		
		//Update the parallel of the pedestrian that has moved
		if(Pedestrian.isParallel) Pedestrian.updateParallel(pedestrianToMoveInIsolation);
	}
	
	private static void walkPedestrians(ArrayList<Pedestrian> pedsToWalk, double timeStep, int time) {
		//Walk pedestrians in this simulation step
		for (Pedestrian pedestrian: pedsToWalk) pedestrian.walk(timeStep, time);
	}
	
	/**
	 * Only servers in use move their queues, and the second queue moves only on bidirectional
	 * servers.
	 */
	private static void movePedestriansInQueues(double timeStep, int time) {
		for (Server server: NomadModel.model.infrastructureXML.getServers()) {
			//Move the pedestrians in the queues of each server in use
			if(server.isInUse()) {
				server.getQueue1().movePedestrians(timeStep, time);
				if(server.isBidirectional()) server.getQueue2().movePedestrians(timeStep, time);
			}
		}
	}
	
	public boolean noPedestriansInSimulation(){
		return pedestriansInSimulation.isEmpty();
	}

	/**
	 * Returns the live list. Adding to or removing from it during step throws
	 * ConcurrentModificationException.
	 */
	public Collection<? extends NomadAgent> getPedAgentsInSimulation(){
		return pedestriansInSimulation;
	}
	
	public ArrayList<Pedestrian> getPedestriansInSimulation() {
		return pedestriansInSimulation;
	}

	/**
	 * Removal is deferred until the end of the step that processes pedestriansToExit.
	 */
	public void exitPedestrian(Pedestrian pedestrian) {
		pedestriansToExit.add(pedestrian);
	}
	
	/**
	 * Does nothing while colour overruling is off.
	 */
	public void overruleColourOfPedestrian(Pedestrian pedestrian, int[] colour) {
		if(overRuleColour) {
			pedestrian.setColour(colour);
			addPedestrianToChangeColour(pedestrian);
		}
	}
	
	public void changeColourOfPedestrian(Pedestrian pedestrian) {
		addPedestrianToChangeColour(pedestrian);
	}
	
	/**
	 * States other than 1, 2, 4 and 5 keep their colour. State 2 takes its colour from the first
	 * scheduled activity and is skipped when the schedule is empty. With overruling off, every
	 * pedestrian returns to its initial colour.
	 */
	public void changePedestriansColours(boolean deferGraphicsUpdate) {
		//Colour the pedestrians according to their state
		if(overRuleColour) {
			for (Pedestrian pedestrian: pedestriansInSimulation) {
				switch (pedestrian.getState()) {
					case 1:
						pedestrian.initColour();
						addPedestrianToChangeColour(pedestrian);
						break;
					case 2:
						if(!pedestrian.getActivitySchedule().isEmpty()) pedestrian.getActivitySchedule().get(0).changePedestrianColour(pedestrian);
						break;
					case 4:	
						Queue.changePedestrianColour(pedestrian);
						break;
					case 5:	
						Server.changePedestrianColour(pedestrian);
						break;
				}
			}
		} else {
			for (Pedestrian pedestrian: pedestriansInSimulation) {
				pedestrian.initColour();
				addPedestrianToChangeColour(pedestrian);
			}
		}
		
		if(!deferGraphicsUpdate) NomadGraphics3dManager.changePedestrianColour(pedestriansToChangeColour, true);
	}

	/**
	 * The contains check keeps each pedestrian listed once. It is a linear scan, so recolouring
	 * everyone costs quadratic time.
	 */
	public void addPedestrianToChangeColour(Pedestrian pedestrian) {
		if(!pedestriansToChangeColour.contains(pedestrian)) pedestriansToChangeColour.add(pedestrian);
	}
	
	public void addPedestrianToSimulation(Pedestrian pedestrian) {
		//Add the pedestrian to the simulation
		pedestriansInSimulation.add(pedestrian);

		//Write pedestrian trajectory
		if(NomadModel.model.getOutputManager().isPedTrajectories()) {
			NomadModel.model.getOutputManager().getExportPedTrajectoriesManager().writePedestrian(pedestrian, NomadModel.model.simTime.getCurrentTime());
		}
		
		//Add pedestrian to the 3D engine
		NomadGraphics3dManager.addPedestrian(pedestrian);
	}
	
	/**
	 * The destination counter is found by the current destination index. Travel time is leave time
	 * minus enter time, converted from simulation time.
	 */
	public void exitPedestrianFromSimulation(Pedestrian pedestrian, int time) {
		//Remove the pedestrian
		pedestriansInSimulation.remove(pedestrian);
		
		//Remove the pedestrian from the destination
		NomadModel.model.infrastructureXML.getDestination(pedestrian.getCurrentDestinationIndex()).decreasePedestrianCounter();

		//Remove the pedestrian from infrastructures
		NomadModel.model.infrastructureManager.removePedestrian(pedestrian);
		
		//Remove pedestrian from the 3D engine
		NomadGraphics3dManager.removePedestrian(pedestrian);
		
		//Increment statistics
		NomadModel.model.getOutputManager().getPedStatisticsManager().step(pedestrian);
		
		//Record the travel time for calibration
		NomadModel.model.calibrationManager.pedExited = true;
		CalibrateTravelTime.travelTimes.add(SimulationTime.convertSimTime(pedestrian.getTimeLeaveSimulation() - pedestrian.getTimeEnterSimulation()));
	}

	/**
	 * A second call adds the prefix again.
	 */
	public void stopSimulation(){		
		//Prefix the name of the pedestrians still in simulation
		for (Pedestrian pedestrian: pedestriansInSimulation) pedestrian.setName("SIMUL_" + pedestrian.getName());
	}
	
	private void compactLists() {
		pedestriansInSimulation.trimToSize();
		pedestrianToMoveInIsolation.trimToSize();
		pedestrianToMoveInRange.trimToSize();
		pedestrianToMoveInCollision.trimToSize();
	}
	
	public int getPedestrianInSimulation(){
		return pedestriansInSimulation.size();
	}

	public boolean isSetCongestionCosts() {
		return setCongestionCosts;
	}

	public void setSetCongestionCosts(boolean setCongestionCosts) {
		this.setCongestionCosts = setCongestionCosts;
	}

	public ArrayList<Pedestrian> getPedestriansToChangeColour() {
		return pedestriansToChangeColour;
	}
	
	public void setOverRuleColour(boolean overRuleColour) {
		this.overRuleColour = overRuleColour;
	}
	
	public double getCollisionTimeStepMillis() {
		return collisionTimeStepMillis;
	}

	/**
	 * The millisecond setters do not recompute the seconds or remainder values. Those change only
	 * when setupNewSimulation runs iniTimeSteps.
	 */
	public void setCollisionTimeStepMillis(int collisionTimeStepMillis) {
		this.collisionTimeStepMillis = collisionTimeStepMillis;
	}

	public double getRangeTimeStepMillis() {
		return rangeTimeStepMillis;
	}

	public void setRangeTimeStepMillis(int rangeTimeStepMillis) {
		this.rangeTimeStepMillis = rangeTimeStepMillis;
	}

	public double getIsolatedTimeStepMillis() {
		return isolatedTimeStepMillis;
	}

	public void setIsolatedTimeStepMillis(int isolatedTimeStepMillis) {
		this.isolatedTimeStepMillis = isolatedTimeStepMillis;
	}

	public double getCollisionTimeStepSeconds() {
		return collisionTimeStepSeconds;
	}

	public double getRangeTimeStepSeconds() {
		return rangeTimeStepSeconds;
	}

	public double getIsolatedTimeStepSeconds() {
		return isolatedTimeStepSeconds;
	}

	public double getRemainderInRangeSeconds() {
		return remainderInRangeSeconds;
	}

	public double getRemainderInCollisionSeconds() {
		return remainderInCollisionSeconds;
	}
}
