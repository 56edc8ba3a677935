/*
 * Holds the escalator a pedestrian is on and computes escalator speeds, while its per-step move
 * does nothing.
 */
package nl.tudelft.pedestrians.agents;

import nl.tudelft.pedestrians.infrastructures.WalkableLevelEscalator;

public class WalkingBehaviourEscalators extends WalkingBehavior {

	private static final long serialVersionUID = -64553505108247200L;
	private WalkableLevelEscalator walkable;
	
	public WalkingBehaviourEscalators(WalkableLevelEscalator walkable) {
		this.walkable = walkable;
	}

	@Override
	public void movePedestrian(Pedestrian pedestrian, double timeStep) {}
	
	/**
	 * This is the stair speed divided by cos(angle), with the angle in radians as Math.cos
	 * expects. At angle 0 it equals the stair speed, and a steeper angle gives a larger value.
	 */
	public static double getEscalatorSpeed(Pedestrian pedestrian, boolean isUp, double angle) {
		if (isUp) {
			return WalkingBehaviorStairs.SPEED_UP * pedestrian.getV0Default() / 1.34 / Math.cos(angle);
		} else {
			return WalkingBehaviorStairs.SPEED_DOWN * pedestrian.getV0Default() / 1.34 / Math.cos(angle);
		}
	}

	public WalkableLevelEscalator getWalkable() {
		return walkable;
	}
}
