/*
 * Represents an agent replayed from recorded trajectory points instead of being simulated. The
 * constructor seeds its id, position and speed from one point. Because initialise and step are
 * empty, it moves only through walk, which updates all three axes and derives speed from
 * displacement when a point has no recorded speed.
 */
package nl.tudelft.pedestrians.agents;

import com.vividsolutions.jts.geom.Coordinate;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;

public class PedestrianFromTrajectory extends NomadAgent {

	public PedestrianFromTrajectory(PedTrajectoryPoint tp) {
		// For example, recorded id 7 becomes pedId 1000007.
		setNameAndID(tp.getPedId() + 1000000);
		this.position = new Coordinate(tp.getX(), tp.getY(), tp.getZ());
		this.speed = new Vector3d(tp.getVx(), tp.getVy(), tp.getVz());

		this.radius = PedestrianType.calculateRadius(
				NOMAD.defaults.PEDESTRIAN_MIN_RADIUS,
				NOMAD.defaults.PEDESTRIAN_MAX_RADIUS,
				0.1,
				0.3);
		// The drawn size equals the computed physical radius.
		this.vRadius = this.radius;
		this.colour = NOMAD.defaults.COLOURS.PED_FROM_TRAJECTORY;
		this.shape = 0;		
	}

	@Override
	public void initialise(Coordinate p, int time) {
	}

	@Override
	public void step(int time) {
	}

	public void walk(PedTrajectoryPoint tp) {
		// Double.MAX_VALUE in Vx marks a point with no recorded speed. The speed is then the
		// displacement, so it is computed before the position is overwritten.
		if (tp.getVx() == Double.MAX_VALUE)
			calculateSpeed(tp.getX(), tp.getY(), tp.getZ());
		else {
			// Unlike walkTP, all three speed components are copied.
			speed.x = tp.getVx(); speed.y = tp.getVy(); speed.z = tp.getVz();
		}		
		position.x = tp.getX(); position.y = tp.getY(); position.z = tp.getZ();
	}
	
	public void walk(double x, double y, double z) {
		calculateSpeed(x, y, z);
		// Speed comes from the old position, so it must be computed before the position is
		// overwritten. For example, moving from z 0 to z 3 gives a z speed of 3.
		position.x = x; position.y = y; position.z = z; 
	}

	private void calculateSpeed(double x, double y, double z) {
		speed.x = x - position.x;
		speed.y = y - position.y;
		speed.z = z - position.z;
	}

}
