/*
 * Waiting activity in which a pedestrian whose arrival at its destination area is accepted walks
 * to a spot inside that destination and stands there until its expected time is up. reachedArea
 * starts the wait by resetting the timer, applying the waiting colour and resetting walking
 * behaviour. On each step, serve either steers the pedestrian toward the spot or, when it is not
 * inside the area, lets the walkable move it. The spot comes from a free key that the pedestrian
 * takes from the destination on first use and keeps until isFinished hands it back and sets the
 * pedestrian's key to -1.
 */
package nl.tudelft.pedestrians.activities;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class RandomWaitingActivity extends NomadActivity implements
		WaitingInterface {
	private static final long serialVersionUID = -3614359015303043432L;

	public RandomWaitingActivity(final String name,
			final ArrayList<String> destinationNames,
			final DestinationChoiceInterface choiceType, final int[] colour,
			final boolean isAnyArea) {
		super(name, destinationNames, choiceType, colour, isAnyArea);
	}

	@Override
	public void finalise(final Pedestrian pedestrian, final int time) {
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
	public int chooseNextDestinationIndex(final Pedestrian pedestrian) {
		return choiceType.chooseNextDestinationIndex(pedestrian);
	}

	@Override
	public double calcPedestrianExpectedTimeInActivity(
			final int destinationIndex) {
		return super.calcPedestrianExpectedTimeInActivity(destinationIndex);
	}

	@Override
	public boolean isFinished(final Pedestrian pedestrian, final int time) {
		// The key goes back to the destination before the pedestrian's key is cleared, because
		// setFreeKey reads it from the pedestrian. While the key is 0 or more, the base
		// reachedThisArea and reachedAnyArea return false.
		if (super.isFinished(pedestrian, time)) {
			// reached the expected duration
			destinations[Arrays.binarySearch(destinationsIndexes,
					pedestrian.getCurrentDestinationIndex())]
					.setFreeKey(pedestrian.getCurrentDestinationFreeKey());
			pedestrian.setCurrentDestinationFreeKey(-1);
			pedestrian.setRotate(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean reachedArea(final Pedestrian pedestrian) {
		if (super.reachedArea(pedestrian)) {
			pedestrian.setTimer(0d);
			changePedestrianColour(pedestrian);
			pedestrian.resetWalkingBehaviour();
			return true;
		}
		return false;
	}

	@Override
	public void serve(final Pedestrian pedestrian, final double timeStep,
			final int time) {
		super.serve(pedestrian, timeStep, time);
		// The pedestrian is steered to its spot only when isInsideThisArea holds for its current
		// destination; otherwise it walks as usual.
		if (super.isInsideThisArea(pedestrian))
			movePedestrianInside(pedestrian, timeStep, time);
		else
			movePedestrianOutside(pedestrian, timeStep, time);
	}

	private void movePedestrianInside(final Pedestrian pedestrian,
			final double timeStep, final int time) {
		final Coordinate desiredPosition = getDesiredPosition(pedestrian,
				getDestination(pedestrian));
		// Within 0.1 of the spot counts as arrived. For example, 0.3 away sets a relaxation time
		// of 0.1 and a desired speed toward the spot. At 0.05 away it switches to 0.5 with its own
		// position as target, so it slows to a stop and walking data are not refreshed.
		if (desiredPosition.distance(pedestrian.getPosition()) > 0.1) {
			// if it's not reached to the desiredposition yet....
			pedestrian.setTau(0.1);
			pedestrian.calculateSetDesiredSpeed(desiredPosition);
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
					.movePedestrian(pedestrian, timeStep);
			/*
			 * Tell the pedestrian.timeStep which features of WalkingBehaviour
			 * to be updated.
			 */
			pedestrian.setUpdateWalkingData(true);
		} else {
			pedestrian.setTau(0.5);
			pedestrian.calculateSetDesiredSpeed(pedestrian.getPosition());
			// also, update speed=0
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
					.movePedestrian(pedestrian, timeStep);
			pedestrian.setUpdateWalkingData(false);
		}
	}

	/**
	 * movePedestrianOutside should follow the following steps: 1.
	 * pedestrian.getCurrentWalkable().movePedestrian(pedestrian, timeStep,
	 * time);
	 */
	private void movePedestrianOutside(final Pedestrian pedestrian,
			final double timeStep, final int time) {
		pedestrian.getCurrentWalkable().movePedestrian(pedestrian, timeStep,
				time);
	}

	private static Coordinate getDesiredPosition(final Pedestrian pedestrian,
			final NomadDestination destination) {
		int currentDestinationFreeKey = pedestrian
				.getCurrentDestinationFreeKey();
		// (get A FreeKey is possible that freeKey=-1)
		if (currentDestinationFreeKey < 0) {
			currentDestinationFreeKey = destination.getFreeKey();
			pedestrian.setCurrentDestinationFreeKey(currentDestinationFreeKey);
		}

		// For example, key 3 gives the centre of cell 3, while key 0, or a key still negative
		// after asking the destination, gives the internal coordinate.
		final Coordinate coordinate;
		// a positive freeKey selects a cell; otherwise use the internal coordinate.
		if (currentDestinationFreeKey > 0)
			coordinate = destination.getCellCenterCoordinate(currentDestinationFreeKey);
		else
			coordinate = destination.getInternalCoordinate();

		return coordinate;
	}

	@Override
	public void step(final int time) {
		super.step(time);
	}

	@Override
	public void changePedestrianColour(final Pedestrian pedestrian) {
		super.changePedestrianColour(pedestrian,
				NOMAD.defaults.COLOURS.WAITING_ACTIVITY);
	}
}
