/*
 * Plain activity in which a pedestrian whose arrival at its destination area is accepted stands
 * still until the base class reports that its expected time in the activity has passed. On
 * arrival, reachedArea resets the timer, applies the simple-activity colour and resets walking
 * behaviour. Each served step then zeroes the speed, and the choice of destination is passed to
 * the configured choiceType.
 */
package nl.tudelft.pedestrians.activities;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class SimpleActivity extends NomadActivity implements
		SimpleActivityInterface {

	private static final long serialVersionUID = -7170602632576124608L;

	public SimpleActivity(final String name,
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
		// The choice is handed to the strategy read from the activity's choiceType setting.
		return choiceType.chooseNextDestinationIndex(pedestrian);
	}

	@Override
	public double calcPedestrianExpectedTimeInActivity(
			final int destinationIndex) {
		return super.calcPedestrianExpectedTimeInActivity(destinationIndex);
	}

	@Override
	public boolean isFinished(final Pedestrian pedestrian, final int time) {
		if (super.isFinished(pedestrian, time)) {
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
		// Setting the speed to a zero vector on every step keeps the pedestrian standing where it
		// arrived for the whole wait, with no steering toward a spot inside the destination.
		super.serve(pedestrian, timeStep, time);
		// also, make speed=0
		pedestrian.setSpeed(new Vector3d());
	}

	@Override
	public void step(final int time) {
		super.step(time);
	}

	@Override
	public void changePedestrianColour(final Pedestrian pedestrian) {
		super.changePedestrianColour(pedestrian,
				NOMAD.defaults.COLOURS.RANDOM_SIMPLE_ACTIVITY);
	}

}
