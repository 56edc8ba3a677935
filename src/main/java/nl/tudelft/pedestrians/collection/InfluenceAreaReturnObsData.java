/*
 * Pairs an obstacle with a starting coordinate in public, mutable fields.
 */
package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Coordinate;

import nl.tudelft.pedestrians.infrastructures.NomadObstacle;

public class InfluenceAreaReturnObsData{
	public NomadObstacle obstacle;
	public Coordinate coordinate;
	
	public InfluenceAreaReturnObsData(NomadObstacle obstacle,Coordinate startingPoint) {
		this.obstacle = obstacle;
		this.coordinate = startingPoint;
	}
}
