/*
 * Scales a pedestrian's desired free speed while it is inside the activity area and ends the
 * activity as soon as it is outside. On arrival reachedArea sets v0 to the default speed times
 * speedFraction. serve keeps the pedestrian walking towards the destination of the next scheduled
 * activity. isFinished reports true once the inherited area test fails.
 */
package nl.tudelft.pedestrians.activities;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;

/**
 * Activity that scales the pedestrian's desired speed while inside its area.
 */
public class ChangeSpeedActivity extends NomadActivity {
	private static final long serialVersionUID = -2663080070681534041L;
	/**
	 * Multiplier on the default v0; for example, 0.5 with a default of 1.2 gives 0.6.
	 */
	private double speedFraction;

	public ChangeSpeedActivity(String name, ArrayList<String> destinationNames,
			DestinationChoiceInterface choice, int[] colour,
			double speedFraction, boolean isAnyArea) {
		super(name, destinationNames, choice, colour,
				isAnyArea);
		this.speedFraction = speedFraction;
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
		// Finishing depends only on leaving the area, tested by the inherited reachedArea, not on
		// time; isFinishedActions runs before true is returned.
		if (!super.reachedArea(pedestrian)) {
			super.isFinishedActions(pedestrian);
			return true;
		}
		return false;
	}

	@Override
	public boolean reachedArea(Pedestrian pedestrian) {
		if (super.reachedArea(pedestrian)) {
			pedestrian.setTimer(0);
			changePedestrianColour(pedestrian);
			pedestrian.resetWalkingBehaviour();
			updateSpeed(pedestrian);
			return true;
		} else {
			return false;
		}
	}

	private void updateSpeed(Pedestrian pedestrian) {
		// Based on the default rather than the current v0, so repeated arrivals do not compound:
		// applying 0.5 twice still gives half the default.
		pedestrian.setV0(pedestrian.getV0Default() * speedFraction);
	}

	@Override
	public void serve(Pedestrian pedestrian, double timeStep, int time) {
		super.serve(pedestrian, timeStep, time);
		movePedestrian(pedestrian, timeStep, time);
	}

	private void movePedestrian(Pedestrian pedestrian, double timeStep, int time) {
		// get next candidate:
		int nextDestinationIndex = 0;
		// Look ahead: the head of the schedule is removed so the next activity can choose its
		// destination, then put back at index 0, leaving the order unchanged. For example, [this,
		// shop] becomes [shop], shop chooses 3, and [this, shop] is restored. With only one
		// activity left, the current destination is kept.
		if (pedestrian.getActivitySchedule().size() > 1) {
			NomadActivity activity = pedestrian.getActivitySchedule()
					.remove(0);
			nextDestinationIndex = pedestrian.getActivitySchedule().get(0)
					.chooseNextDestinationIndex(pedestrian);
			pedestrian.getActivitySchedule().add(0, activity);
		} else {
			nextDestinationIndex = pedestrian.getCurrentDestinationIndex();
		}
		// The desired speed points towards the next destination, so the pedestrian keeps moving
		// through the area at the scaled speed rather than stopping.
		Pedestrian.updateDesiredSpeed(pedestrian, time,nextDestinationIndex);
		pedestrian.getCurrentWalkable().getWalkingBehaviour()
				.movePedestrian(pedestrian, timeStep);
		pedestrian.setUpdateWalkingData(true);
	}

	@Override
	public void step(int time) {
		super.step(time);
	}

}
