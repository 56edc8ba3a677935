/*
 * Waiting activity that holds each pedestrian at the spot where it stood when reachedArea was
 * called. reachedArea always succeeds and records that spot both in a per-pedestrian identity map
 * and in the shared desiredPosition field. serve steers the pedestrian back towards its spot if it
 * is pushed away, and otherwise freezes it. isFinished drops the pedestrian's entry once the
 * inherited finish test passes.
 */
package nl.tudelft.pedestrians.activities;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class InPlaceWaitingActivity extends NomadActivity implements
WaitingInterface {
	private static final long serialVersionUID = -225385882818730608L;

	public InPlaceWaitingActivity(String name,
			ArrayList<String> destinationNames, DestinationChoiceInterface choice,
			int[] colour, boolean isAnyArea) {
		super(name, destinationNames, choice, colour, isAnyArea);

		initFields();
	}

	/**
	 * Spot recorded by the most recent reachedArea call for any pedestrian; used only when the map
	 * has no entry for the pedestrian being served.
	 */
	Coordinate desiredPosition = null;

	/**
	 * Spot recorded by reachedArea for each pedestrian.
	 */
	private transient Map<Pedestrian, Coordinate> desiredPositions = null;

	private void initFields() {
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
			pedestrian.setRotate(true);
			// The map exists only after the first reachedArea call.
			if (desiredPositions != null) {
				// Removing the entry keeps the map from holding finished pedestrians, so a later
				// arrival records a fresh spot.
				desiredPositions.remove(pedestrian);
			}
			return true;
		}
		return false;
	}

	// the pedestrian waits wherever it currently stands
	@Override
	public boolean reachedArea(Pedestrian pedestrian) {
		desiredPosition = pedestrian.getPosition();
		// Created lazily because the field starts null and, being transient, is null again after
		// deserialisation.
		if (desiredPositions == null) {
			// Keys are compared by reference, so each Pedestrian object gets its own entry
			// whatever its equals method does.
			desiredPositions = new IdentityHashMap<Pedestrian, Coordinate>();
		}
		desiredPositions.put(pedestrian, desiredPosition);
		// No area test is made, so arrival is immediate.
		return true;
	}

	@Override
	public void serve(Pedestrian pedestrian, double timeStep, int time) {
		super.serve(pedestrian, timeStep, time);
		movePedestrianInside(pedestrian, timeStep, time);
	}

	private void movePedestrianInside(Pedestrian pedestrian, double timeStep, int time) {
		Coordinate desiredPosition = this.desiredPosition;
		// Without an entry, the pedestrian falls back to the last spot recorded by any pedestrian.
		if (desiredPositions != null && desiredPositions.containsKey(pedestrian)) {
			desiredPosition = desiredPositions.get(pedestrian);
		}
		pedestrian.calculateSetDesiredSpeed(desiredPosition);
		// Example: with radius 0.5, a pedestrian pushed 0.4 from its spot while moving at 0.6 of
		// v0 walks back, but one within 0.25 is frozen.
		if (desiredPosition.distance(pedestrian.getPosition()) > pedestrian
				.getRadius() / 2.0
				&& pedestrian.getSpeed().length() / pedestrian.getV0() > 0.3) {
			pedestrian.setRotate(true);
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
			.movePedestrian(pedestrian, timeStep);
			pedestrian.setUpdateWalkingData(true);
		} else {
			// Frozen: rotation is off, speed is zero and walking data is not updated until it is
			// pushed away again.
			pedestrian.setRotate(false);
			pedestrian.setSpeed(0.0, 0.0);
			pedestrian.getCurrentWalkable().getWalkingBehaviour()
			.movePedestrian(pedestrian, timeStep, false);
			pedestrian.setUpdateWalkingData(false);
		}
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
