/*
 * Makes pedestrians walk around a fixed centre for a set number of full turns. The constructor
 * splits the signed rounds into a count and a direction, and reachedArea restarts the timer at
 * zero. serve sets a desired direction tangent to the circle, turned further by spiral according
 * to radius and distance. isFinished adds the angle turned since the previous position to the
 * timer and finishes at rounds times 2π. Because the timer only advances inside isFinished,
 * progress depends on it being called each step.
 */
package nl.tudelft.pedestrians.activities;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.utils.GeometryUtils;

public class CircularWalkingActivity extends NomadActivity {
	private Coordinate rotatingCentre;
	/**
	 * Its sign chooses how the spiral turn scales with distance from the centre; zero gives a
	 * constant turn.
	 */
	private double radius;
	private int rounds;
	/**
	 * Scales the extra turn away from the tangent; 0 gives a pure tangent.
	 */
	private double spiral;
	/**
	 * +1 or -1, taken from the sign of the constructor's rounds.
	 */
	private int clockwise;

	private static final long serialVersionUID = -8907877499885247892L;

	public CircularWalkingActivity(String name,
			ArrayList<String> destinationNames, DestinationChoiceInterface choice,
			int[] colour, double radius, int rounds,
			Coordinate rotatingCentre, double spiral, boolean isAnyArea) {
		super(name, destinationNames, choice, colour, isAnyArea);

		this.rotatingCentre = rotatingCentre;
		this.radius = radius;
		// a negative number of rounds means walking in the opposite direction
		if (rounds < 0) {
			// For example, rounds -3 gives three rounds with clockwise -1.
			this.rounds = -rounds;
			clockwise = -1;
		} else {
			this.rounds = rounds;
			clockwise = 1;
		}
		this.spiral = spiral;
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
		// For example, rounds 2 finishes once the timer reaches 4π ≈ 12.57. rounds 0 finishes on
		// the first check after arrival, since the timer is then 0.
		if (pedestrian.getTimer() >= rounds * 2 * Math.PI) {
			super.isFinishedActions(pedestrian);
			return true;
		} else {
			updateTimer(pedestrian);
			return false;
		}
	}

	// the timer accumulates the angle walked around the centre
	private void updateTimer(Pedestrian pedestrian) {
		double angle = GeometryUtils.findAngleRadians2D(
				pedestrian.getPreviousPosition(), rotatingCentre,
				pedestrian.getPosition());
		// The timer stores accumulated radians, not time, while this activity runs.
		pedestrian.setTimer(pedestrian.getTimer() + angle);
	}

	@Override
	public boolean reachedArea(Pedestrian pedestrian) {
		if (super.reachedArea(pedestrian)) {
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
		movePedestrianInCircles(pedestrian, timeStep, time);
	}

	private void movePedestrianInCircles(Pedestrian pedestrian, double timeStep, int time) {
		pedestrian.setDesiredSpeed(calculateCircularSpeed(pedestrian));
		pedestrian.getCurrentWalkable().getWalkingBehaviour()
				.movePedestrian(pedestrian, timeStep);
		pedestrian.setUpdateWalkingData(true);
	}

	private Vector3d calculateCircularSpeed(Pedestrian pedestrian) {
		// Vector from the pedestrian to the centre in xy; z is the centre's own z, not a
		// difference.
		Vector3d direction = new Vector3d(rotatingCentre.x
				- pedestrian.getPosition().x, rotatingCentre.y
				- pedestrian.getPosition().y, rotatingCentre.z
		);
		// Quarter turn of the centre-pointing vector gives the tangent. For a pedestrian at (1,0)
		// around the origin, (-1,0) becomes (0,-1), moving clockwise with y pointing up; the other
		// branch gives (0,1), counterclockwise.
		if (clockwise > 0) {
			double x = direction.x;
			direction.x = -direction.y;
			direction.y = x;
		} else {
			double x = direction.x;
			direction.x = direction.y;
			direction.y = -x;
		}
		// Here the turn is largest at the centre and 0 at distance |radius|. For example, radius
		// -2, distance 1 and spiral 1 give -π/4 times clockwise.
		if (radius < 0.0) {
			GeometryUtils.rotate2D(
					direction,
					new Coordinate(0.0, 0.0, 0.0),
					-0.5 * Math.PI
							* (1.0 - GeometryUtils.lengthxy(direction)
									/ Math.abs(radius)) * spiral * clockwise);
		} else if (radius > 0.0) {
			// Here the turn is 0 at the centre and reaches -π/2·spiral·clockwise at distance
			// |radius|. For example, radius 2 and distance 1 give half of that.
			GeometryUtils.rotate2D(
					direction,
					new Coordinate(0.0, 0.0, 0.0),
					-0.5 * Math.PI
							* (GeometryUtils.lengthxy(direction) / Math
									.abs(radius)) * spiral * clockwise);
		} else {
			GeometryUtils.rotate2D(direction, new Coordinate(0.0, 0.0, 0.0),
					-0.5 * Math.PI * spiral * clockwise);
		}
		// Only a direction is passed on, with xy length 1.
		GeometryUtils.normalizexy(direction);
		return direction;
	}

	@Override
	public void step(int time) {
		super.step(time);
	}
}
