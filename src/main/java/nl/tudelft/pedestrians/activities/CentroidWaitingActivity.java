/*
 * Waiting activity that steers a pedestrian to the centroid of its current destination and holds
 * it there until the inherited finish test passes. On arrival reachedArea restarts the timer,
 * applies the waiting colour and resets walking behaviour. serve runs the inherited step and then
 * either walks the pedestrian towards the centroid or freezes it in place. isFinished turns
 * rotation back on, because freezing turned it off.
 */
package nl.tudelft.pedestrians.activities;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class CentroidWaitingActivity extends NomadActivity implements
WaitingInterface {

	private static final long serialVersionUID = 5327617252044090592L;

	private void initFields() {
	}

	public CentroidWaitingActivity(String name,
			ArrayList<String> destinationNames, DestinationChoiceInterface choice,
			int[] colour, boolean isAnyArea) {
		super(name, destinationNames, choice, colour, isAnyArea);
		initFields();
	}

	@Override
	public void finalise(Pedestrian pedestrian, int time) {
		super.finalise(pedestrian, time);
	}

	@Override
	public void initialise() {
		super.initialise();
	}

	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();
	}

	@Override
	public int chooseNextDestinationIndex(Pedestrian pedestrian) {
		return choiceType.chooseNextDestinationIndex(pedestrian);
	}

	@Override
	public double calcPedestrianExpectedTimeInActivity(int destinationIndex) {
		return super.calcPedestrianExpectedTimeInActivity(destinationIndex);
	}

	@Override
	public boolean isFinished(Pedestrian pedestrian, int time) {
		if (super.isFinished(pedestrian, time)) {
			// Undo the setRotate(false) set by the stand-still branch of movePedestrianInside
			// before the pedestrian leaves.
			pedestrian.setRotate(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean reachedArea(Pedestrian pedestrian) {
		if (super.reachedArea(pedestrian)) {
			// The timer restarts at zero each time the pedestrian enters the area.
			pedestrian.setTimer(0);
			changePedestrianColour(pedestrian);
			pedestrian.resetWalkingBehaviour();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void serve(Pedestrian pedestrian, double timeStep, int time) {
		super.serve(pedestrian, timeStep, time);
		movePedestrianInside(pedestrian, timeStep, time);
	}

	private void movePedestrianInside(Pedestrian pedestrian, double timeStep, int time) {
		// destinationsIndexes must be sorted ascending and contain the pedestrian's current
		// destination index. Otherwise binarySearch returns a negative value and indexing
		// destinations throws ArrayIndexOutOfBoundsException. The found position picks the
		// matching entry in destinations.
		Coordinate desiredPosition = getDesiredPosition(pedestrian, destinations[Arrays.binarySearch(destinationsIndexes,
				pedestrian.getCurrentDestinationIndex())]);
		pedestrian.calculateSetDesiredSpeed(desiredPosition);
		// keep walking while far from the target and still moving; otherwise stand still
		if (desiredPosition.distance(pedestrian.getPosition()) > pedestrian
				.getRadius() / 2.0
				&& pedestrian.getSpeed().length() / pedestrian.getV0() > 0.3) {
			// Example: with radius 0.4 the threshold is 0.2, so a pedestrian 0.3 from the centroid
			// moving at half its v0 (ratio 0.5 > 0.3) keeps walking, while one 0.1 away or moving
			// at a ratio of 0.2 is stopped.
			pedestrian.setRotate(true);
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
				.movePedestrian(pedestrian, timeStep);
			pedestrian.setUpdateWalkingData(true);
		} else {
			// Speed is zeroed before the move call, and the false flag together with
			// setUpdateWalkingData(false) keep a stationary pedestrian from being moved as a
			// walker.
			pedestrian.setRotate(false);
			pedestrian.setSpeed(0.0, 0.0);
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
				.movePedestrian(pedestrian, timeStep, false);
			pedestrian.setUpdateWalkingData(false);
		}
	}

	/**
	 * The pedestrian argument is unused, so every pedestrian at the same destination aims at the
	 * same centroid.
	 */
	private Coordinate getDesiredPosition(Pedestrian pedestrian, NomadDestination destination) {
		return destination.getCentroidCoordinate();
	}

	@Override
	public void step(int time) {
		super.step(time);
	}

	@SuppressWarnings("unused")
	private void movePedestrianOutside(Pedestrian pedestrian, int time) {
	}

	@Override
	public void changePedestrianColour(Pedestrian pedestrian) {
		super.changePedestrianColour(pedestrian,
				NOMAD.defaults.COLOURS.WAITING_ACTIVITY);
	}

}
