/*
 * Bundles a pedestrian with the coordinate and speed vector it is to take next, as a plain mutable
 * holder without checks.
 */
package nl.tudelft.pedestrians.agents;

import com.vividsolutions.jts.geom.Coordinate;

import javax.vecmath.Vector3d;

public class WalkingStateStructure {
	/**
	 * These fields are package-private, so classes in this package can read or replace them
	 * directly instead of through the setters.
	 */
	Pedestrian pedestrian;
	Coordinate nextCoordinate;
	Vector3d nextSpeed;
	
	public WalkingStateStructure(Pedestrian pedestrian, Coordinate nextCoordinate, Vector3d nextSpeed) {
		this.pedestrian = pedestrian;
		this.nextCoordinate = nextCoordinate;
		this.nextSpeed = nextSpeed;
	}

	public Pedestrian getPedestrian() {
		return pedestrian;
	}

	public void setPedestrian(Pedestrian pedestrian) {
		this.pedestrian = pedestrian;
	}

	public Coordinate getNextCoordinate() {
		return nextCoordinate;
	}

	public void setNextCoordinate(Coordinate nextCoordinate) {
		this.nextCoordinate = nextCoordinate;
	}

	public Vector3d getNextSpeed() {
		return nextSpeed;
	}

	public void setNextSpeed(Vector3d nextSpeed) {
		this.nextSpeed = nextSpeed;
	}
}
