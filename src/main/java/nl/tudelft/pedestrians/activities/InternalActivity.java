/*
 * Internal activity that takes a pedestrian out of the walking flow and parks it in a free cell of
 * its destination. After the inherited area test, reachedArea takes a free key, hides the
 * pedestrian from walking, moves it to that cell's centre and stops it. When the inherited finish
 * test passes, isFinished flags an exit position and hands the key back. Between the two calls the
 * pedestrian holds the key; -1 means it holds none.
 */
package nl.tudelft.pedestrians.activities;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class InternalActivity extends NomadActivity implements InternalInterface {

	private static final long serialVersionUID = 5523012404135404430L;

	public InternalActivity(String name, ArrayList<String> destinationNames,
			DestinationChoiceInterface choice, int[] colour,
			boolean isAnyArea) {
		super(name, destinationNames, choice, colour,
				isAnyArea);
		initFields();
	}

	private void initFields() {

	}

	@Override
	public double calcPedestrianExpectedTimeInActivity(int destinationIndex) {
		return super.calcPedestrianExpectedTimeInActivity(destinationIndex);
	}


	@Override
	public int chooseNextDestinationIndex(Pedestrian pedestrian) {
		return choiceType.chooseNextDestinationIndex(pedestrian);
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
	public boolean isFinished(Pedestrian pedestrian, int time) {
		if (super.isFinished(pedestrian, time)) {
			// As in reachedArea, destinationsIndexes must be sorted and contain the current
			// destination index, or the array access throws.
			NomadDestination destination = destinations[Arrays.binarySearch(destinationsIndexes,
					pedestrian.getCurrentDestinationIndex())];
			pedestrian.setExitPositionFromActivity(true);
			// release the cell taken by the pedestrian
			destination.setFreeKey(pedestrian
					.getCurrentDestinationFreeKey());
			// Mark that the pedestrian no longer holds a cell, so a later release cannot return
			// the same key twice.
			pedestrian.setCurrentDestinationFreeKey(-1);
			return true;
		}
		return false;
	}

	@Override
	public boolean reachedArea(Pedestrian pedestrian) {
		if(super.reachedArea(pedestrian)) {
		NomadDestination destination = destinations[Arrays.binarySearch(destinationsIndexes,
				pedestrian.getCurrentDestinationIndex())];
		// Only keys above 0 count as a free cell. With none free, reachedArea returns false and
		// the pedestrian is not placed.
		int freeKey = destination.getFreeKey();
		// place the pedestrian in a free cell of the destination, if any
		if (freeKey > 0) {
			changePedestrianColour(pedestrian);
			pedestrian.makeInvisibleForWalking();
			pedestrian.setCurrentDestinationFreeKey(freeKey);
			// The pedestrian jumps straight to the cell centre rather than walking there, and
			// zeroing its speed keeps it there.
			pedestrian.setPosition(destination
					.getCellCenterCoordinate(freeKey));
			pedestrian.setSpeed(new Vector3d(0.0, 0.0, 0.0));
			return true;
		} else {
			return false;
		}
		} else {
			return false;
		}
	}

	@Override
	public void serve(Pedestrian pedestrian, double timeStep, int time) {
		// No movement is added here, so a parked pedestrian stays in its cell until isFinished
		// releases it.
		super.serve(pedestrian, timeStep, time);
	}

	@Override
	public void step(int time) {
		super.step(time);
	}

	@Override
	public void changePedestrianColour(Pedestrian pedestrian) {
		super.changePedestrianColour(pedestrian,
				NOMAD.defaults.COLOURS.RANDOM_INTERNAL_ACTIVITY);
	}

}
