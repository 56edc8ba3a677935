package nl.tudelft.pedestrians.routes;

import com.vividsolutions.jts.geom.Coordinate;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;

/**
 * Adds local route choices (obstacle avoidance) to the global ones
 */
public class LocalRoutes {

	/**
	 * Has no effect: the pedestrian's desired speed is left unchanged.
	 */
	public static void calculateSetDesiredSpeed(Pedestrian p, Coordinate nextRouteVertex, NomadDestination destination) {

	}

}
